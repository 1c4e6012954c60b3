package de.zalreza.poweralarm;

import android.app.Service;
import android.util.Log;

import de.zalreza.poweralarm.dao.DbDataUpdate;
import de.zalreza.poweralarm.dao.InternalDao;
import java.util.List;
import org.json.JSONArray;
import org.json.JSONObject;

public class BackendService extends Service {

	// InternalDao
	public static InternalDao sinternaldao;

	/**
	 * Converts one trigger group with its nested texts. The given kdnr is stamped on the group and
	 * on every text, because the texts carry none of their own.
	 */
	private TriggerGruppen triggergruppenObject_to_TriggerGruppen(JSONObject triggergruppenObject, String kdnr){
		TriggerGruppen TG = new TriggerGruppen();
		try{
			if(triggergruppenObject.has("id") == true)
				TG.setId(triggergruppenObject.getString("id"));
			if(triggergruppenObject.has("name") == true)
				TG.setName(triggergruppenObject.getString("name"));
			if(triggergruppenObject.has("kuerzel") == true)
				TG.setKuerzel(triggergruppenObject.getString("kuerzel"));
			TG.setKDNR(kdnr);

			if(triggergruppenObject.has("texte") == true){
				JSONArray _texte = triggergruppenObject.getJSONArray("texte");
				for(int e2=0; e2<_texte.length(); e2++){
					JSONObject _text = _texte.getJSONObject(e2);
					Alarmtexte _alarmtext = new Alarmtexte();
					if(_text.has("id") == true)
						_alarmtext.setId(_text.getString("id"));
					if(_text.has("nachricht") == true)
						_alarmtext.setName(_text.getString("nachricht"));
					if(_text.has("kuerzel") == true)
						_alarmtext.setKuerzel(_text.getString("kuerzel"));
					_alarmtext.setKDNR(kdnr);
					// Texts built here are marked to ignore the group kuerzel.
					_alarmtext.set_ignore_gruppenkuerzel(true);
					TG._alarmtexte.add(_alarmtext);
				}
			}
		}catch(Exception e){
			Log.e(getClass().getName(), "triggergruppenObject_to_TriggerGruppen Error:" + e.getMessage());
    		logError("triggergruppenObject_to_TriggerGruppen Error:" + e.getMessage());
		}
		return TG;
	}

	/**
	 * Converts one FMS group. Unlike the other converters it takes no kdnr, and none is set.
	 */
	private FmsGruppen fmsgruppenObject_to_FmsGruppe(JSONObject fmsgruppenObject){
		FmsGruppen FG = new FmsGruppen();
		try{
			if(fmsgruppenObject.has("id") == true)
				FG.setId(fmsgruppenObject.getString("id"));
			if(fmsgruppenObject.has("name") == true)
				FG.setName(fmsgruppenObject.getString("name"));
			if(fmsgruppenObject.has("fms") == true){
				JSONArray _fms = fmsgruppenObject.getJSONArray("fms");
				for(int e2=0; e2<_fms.length(); e2++){
					JSONObject _fm = _fms.getJSONObject(e2);
					Fms f_m = new Fms();
					if(_fm.has("id") == true)
						f_m.setId(_fm.getString("id"));
					if(_fm.has("status") == true)
						f_m.setStatus(_fm.getString("status"));
					if(_fm.has("kennung") == true)
						f_m.setKennung(_fm.getString("kennung"));
					if(_fm.has("bezeichnung") == true)
						f_m.setBezeichnung(_fm.getString("bezeichnung"));
					// Only a true value sets the flag. False or absent leaves the Fms at its
					// default.
					if(_fm.has("angefordert") == true){
						if(_fm.getBoolean("angefordert") == true)
							f_m.setAngefordert();
					}
					if(_fm.has("datum") == true)
						f_m.setDatum(_fm.getString("datum"));
					FG.set_fms(f_m);
				}
			}
		}catch(Exception e){
			Log.e(getClass().getName(), "fmsgruppenObject_to_FmsGruppe Error:" + e.getMessage());
    		logError("fmsgruppenObject_to_FmsGruppe Error:" + e.getMessage());
		}
		return FG;
	}

	/**
	 * Converts one feedback text. The kdnr is set first, so it survives even if a later field
	 * throws.
	 */
	private FeedbackText feedbackObject_to_FeedbackText(JSONObject feedbackObject, String kdnr){
		FeedbackText ft = new FeedbackText();
		try{
			ft.set_kdnr(kdnr);
			if(feedbackObject.has("id") == true)
				ft.set_id(feedbackObject.getString("id"));
			if(feedbackObject.has("text") == true)
				ft.set_text(feedbackObject.getString("text"));
			if(feedbackObject.has("color") == true)
				ft.set_color_string(feedbackObject.getString("color"));
			if(feedbackObject.has("yes_group") == true)
				ft.set_yes_group(feedbackObject.getBoolean("yes_group"));
		}catch(Exception e){
			Log.e(getClass().getName(), "feedbackObject_to_FeedbackText Error:" + e.getMessage());
    		logError("feedbackObject_to_FeedbackText Error:" + e.getMessage());
		}
		return ft;
	}

	/**
	 * Converts one messenger group and its members. Member fields use optString, so a member
	 * object is added even when its values are not strings.
	 */
	private MessengerGruppen messengergruppeObject_to_MessengerGruppe(JSONObject messengergruppeObject, String kdnr){
		MessengerGruppen mg = new MessengerGruppen();
		try{
			mg.set_kdnr(kdnr);
			if(messengergruppeObject.has("id") == true)
				mg.set_id(messengergruppeObject.getString("id"));
			if(messengergruppeObject.has("name") == true)
				mg.set_name(messengergruppeObject.getString("name"));
			if(messengergruppeObject.has("members") == true){
				JSONArray _mitglieder = messengergruppeObject.getJSONArray("members");
				for(int e2=0; e2<_mitglieder.length(); e2++){
					JSONObject _mitgliedobject = _mitglieder.getJSONObject(e2);
					MessengerMember _mitglied = new MessengerMember();
					if(_mitgliedobject.has("name") == true)
						_mitglied.set_name(_mitgliedobject.optString("name"));
					if(_mitgliedobject.has("deviceid") == true)
						_mitglied.set_deviceid(_mitgliedobject.optString("deviceid"));
					if(_mitgliedobject.has("publickey") == true)
						_mitglied.set_publickey(_mitgliedobject.optString("publickey"));
					mg._members.add(_mitglied);
				}
			}
		}catch(Exception e){
			Log.e(getClass().getName(), "messengergruppeObject_to_MessengerGruppe Error:" + e.getMessage());
    		logError("messengergruppeObject_to_MessengerGruppe Error:" + e.getMessage());
		}
		return mg;
	}

	/**
	 * Converts one messenger message. The server "uid" is stored as the remote id, and "own" goes
	 * through optBoolean, so a non-boolean value becomes false.
	 */
	private MessengerMessage messengermessageObject_to_MessengerMessage(JSONObject messengermessageObject, String kdnr){
		MessengerMessage mm = new MessengerMessage();
		try{
			mm.set_kdnr(kdnr);
			if(messengermessageObject.has("uid") == true)
				mm.set_remoteid(messengermessageObject.getString("uid"));
			if(messengermessageObject.has("gruppenid") == true)
				mm.set_gruppenid(messengermessageObject.getString("gruppenid"));
			if(messengermessageObject.has("text") == true)
				mm.set_text(messengermessageObject.getString("text"));
			if(messengermessageObject.has("sender") == true)
				mm.set_sender(messengermessageObject.getString("sender"));
			if(messengermessageObject.has("own") == true)
				mm.set_own(messengermessageObject.optBoolean("own"));
		}catch(Exception e){
			Log.e(getClass().getName(), "messengermessageObject_to_MessengerMessage Error:" + e.getMessage());
    		logError("messengermessageObject_to_MessengerMessage Error:" + e.getMessage());
		}
		return mm;
	}

	/**
	 * Converts one appointment. Integer flags follow the rule 1 means true and any other integer
	 * means false. A non-integer value throws and leaves the remaining fields unset.
	 */
	private TerminData terminObject_to_TerminText(JSONObject termindobject, String kdnr){
		TerminData td = new TerminData();
		try{
			td.set_kdnr(kdnr);
			if(termindobject.has("id") == true)
				td.set_id(termindobject.getString("id"));
			if(termindobject.has("titel") == true)
				td.set_titel(termindobject.getString("titel"));
			if(termindobject.has("nachricht") == true)
				td.set_nachricht(termindobject.getString("nachricht"));
			if(termindobject.has("ort") == true)
				td.set_ort(termindobject.getString("ort"));
			if(termindobject.has("begindate") == true)
				td.set_begindate(termindobject.getString("begindate"));
			if(termindobject.has("enddate") == true)
				td.set_enddate(termindobject.getString("enddate"));
			if(termindobject.has("gruppen_bezeichnung") == true)
				td.set_gruppen_bezeichnung(termindobject.getString("gruppen_bezeichnung"));
			// Both "gruppenid" and "gruppen_id" fill the same field. "gruppen_id" is read later,
			// so it wins when both keys are present.
			if(termindobject.has("gruppenid") == true)
				td.set_gruppen_id(termindobject.getString("gruppenid"));
			if(termindobject.has("typ") == true)
				td.set_typ(termindobject.getString("typ"));
			if(termindobject.has("freigabe") == true){
				if(termindobject.getInt("freigabe") == 1)
					td.set_freigabe(true);
				else
					td.set_freigabe(false);
			}
			if(termindobject.has("feedback") == true)
				td.set_feedback(termindobject.getInt("feedback"));
			if(termindobject.has("feedback_own") == true){
				td.set_feedback_own(termindobject.getInt("feedback_own"));
			}
			if(termindobject.has("feedback_config") == true)
				td.set_feedback_config(termindobject.getJSONObject("feedback_config"));
			if(termindobject.has("feedback_results") == true)
				td.set_feedback_results(termindobject.getJSONArray("feedback_results"));
			if(termindobject.has("reminder_1h") == true){
				if(termindobject.getInt("reminder_1h") == 1)
					td.set_reminder_1h(true);
				else
					td.set_reminder_1h(false);
			}
			if(termindobject.has("reminder_24h") == true){
				if(termindobject.getInt("reminder_24h") == 1)
					td.set_reminder_24h(true);
				else
					td.set_reminder_24h(false);
			}
			if(termindobject.has("reminder_48h") == true){
				if(termindobject.getInt("reminder_48h") == 1)
					td.set_reminder_48h(true);
				else
					td.set_reminder_48h(false);
			}
			if(termindobject.has("gruppen_id") == true)
				td.set_gruppen_id(termindobject.getString("gruppen_id"));
			if(termindobject.has("freigabe_days") == true)
				td.set_freigabe_days(termindobject.getInt("freigabe_days"));
		}catch(Exception e){
			Log.e(getClass().getName(), "terminObject_to_TerminText Error:" + e.getMessage());
    		logError("terminObject_to_TerminText Error:" + e.getMessage());
		}
		return td;
	}

	/**
	 * Converts one appointment group. The kdnr is set before parsing so it is present even on
	 * failure.
	 */
	private TerminGruppe termingruppeObject_to_TerminGruppeText(JSONObject gruppenobject, String kdnr){
		TerminGruppe tg = new TerminGruppe();
		try{
			tg.setKDNR(kdnr);
			if(gruppenobject.has("id") == true)
				tg.setId(gruppenobject.getString("id"));
			if(gruppenobject.has("name") == true)
				tg.setName(gruppenobject.getString("name"));
		}catch(Exception e){
			Log.e(getClass().getName(), "termingruppeObject_to_TerminGruppeText Error:" + e.getMessage());
    		logError("termingruppeObject_to_TerminGruppeText Error:" + e.getMessage());
		}
		return tg;
	}

	/**
	 * Builds an Events from one alarm object. The result is always returned, even when parsing
	 * fails partway, so callers get whatever was filled in before the exception.
	 */
	private Events alarmObject_to_Event(JSONObject alarmObject){
		Events evt = new Events();
		try{
			if(alarmObject.has("datum") == true)
				evt.setDatum(alarmObject.getString("datum"));
			if(alarmObject.has("gruppe") == true)
				evt.setKuerzel(alarmObject.getString("gruppe"));
			if(alarmObject.has("id") == true)
				evt.setId(alarmObject.getString("id"));
			if(alarmObject.has("uid") == true)
				evt.setUid(alarmObject.getString("uid"));
			if(alarmObject.has("kdnr") == true)
				evt.setKDNR(alarmObject.getString("kdnr"));
			if(alarmObject.has("versender") == true)
				evt.setVersender(alarmObject.getString("versender"));
			if(alarmObject.has("lat") == true)
				evt.setLat(alarmObject.getString("lat"));
			if(alarmObject.has("lng") == true)
				evt.setLng(alarmObject.getString("lng"));
			if(alarmObject.has("land") == true)
				evt.setLand(alarmObject.getString("land"));
			if(alarmObject.has("plz") == true)
				evt.setPLZ(alarmObject.getString("plz"));
			if(alarmObject.has("ort") == true)
				evt.setOrt(alarmObject.getString("ort"));
			if(alarmObject.has("strasse") == true)
				evt.setStrasse(alarmObject.getString("strasse"));
			if(alarmObject.has("hsnr") == true)
				evt.setHsNr(alarmObject.getString("hsnr"));
			if(alarmObject.has("zusatz") == true)
				evt.setZusatz(alarmObject.getString("zusatz"));
			if(alarmObject.has("stichwort") == true)
				evt.setStichwort(alarmObject.getString("stichwort"));
			if(alarmObject.has("schlagwort") == true)
				evt.setSchlagwort(alarmObject.getString("schlagwort"));
			if(alarmObject.has("send_feedback") == true)
				evt.set_send_Feedback(alarmObject.getBoolean("send_feedback"));
			// optBoolean yields false when "feedback" is absent or not a boolean, so the status
			// counts below are only read for alarms that explicitly enable feedback.
			if(alarmObject.optBoolean("feedback") == true){
				evt.set_show_Feedback(true);
				if(alarmObject.has("status_ja") == true)
					evt.setStatusJa(alarmObject.getInt("status_ja"));
				if(alarmObject.has("status_nein") == true)
					evt.setStatusNein(alarmObject.getInt("status_nein"));
				if(alarmObject.has("status_unbekannt") == true)
					evt.setStatusUnbekannt(alarmObject.getInt("status_unbekannt"));
				if(alarmObject.has("ignore_unbekannt") == true)
					evt.setIgnoreUnbekannt(alarmObject.getBoolean("ignore_unbekannt"));
			}else
				evt.set_show_Feedback(false);
			// "text" is read without a has() check, so a missing text throws. Parsing jumps to the
			// catch, and kontakte, files and feedbacks stay empty, while the scalar fields above
			// are already set.
			evt.setText(alarmObject.getString("text"));

			if(alarmObject.has("kontakte") == true){
				JSONArray a2 = alarmObject.getJSONArray("kontakte");
				for(int i2=0; i2<a2.length(); i2++){
					JSONObject k1 = a2.getJSONObject(i2);
					Kontakte k = new Kontakte();
					if(k1.has("name") == true)
						k.setName(k1.getString("name"));
					if(k1.has("kontaktid") == true)
						k.setId(k1.getInt("kontaktid"));
					// Empty strings are skipped for zusatz, delivery and feedback, so the contact
					// keeps its default instead of an empty value.
					if(k1.has("zusatz") == true)
						if(k1.getString("zusatz").length() > 0)
							k.setZusatz(k1.getString("zusatz"));
					if(k1.has("delivery") == true)
						if(k1.getString("delivery").length() > 0)
							k.setDelivery(k1.getString("delivery"));
					if(k1.has("feedback") == true)
						if(k1.getString("feedback").length() > 0)
							k.setFeedback(k1.getString("feedback"));
					// These three group flags depend only on the key being present. Their JSON
					// value is never read, so even false sets the flag.
					if(k1.has("feedback_group_yes") == true)
						k.set_FeedBack_Group_Yes();
					if(k1.has("feedback_group_no") == true)
						k.set_FeedBack_Group_No();
					if(k1.has("feedback_group_unknown") == true)
						k.set_FeedBack_Group_Unknown();
					if(k1.has("feedback_group_id") == true)
						k.set_FeedBack_Group_Id(k1.getInt("feedback_group_id"));
					evt.kontakte.add(k);
				}
			}

			// Every file entry must carry id, uid, name and ext. One missing key throws and ends
			// parsing of all later files and all feedbacks.
			if(alarmObject.has("files") == true){
				JSONArray a4 = alarmObject.getJSONArray("files");
				for(int i4=0; i4<a4.length(); i4++){
					JSONObject k1 = a4.getJSONObject(i4);
					Files fil = new Files();
					fil.setId(k1.getString("id"));
					fil.setUid(k1.getString("uid"));
					fil.setName(k1.getString("name"));
					fil.setExtension(k1.getString("ext"));
					evt.files.add(fil);
				}
			}

			if(alarmObject.has("feedbacks") == true){
				JSONArray a3 = alarmObject.getJSONArray("feedbacks");
				for(int i3=0; i3<a3.length(); i3++){
					JSONObject f1 = a3.getJSONObject(i3);
					Feedbacks fb = new Feedbacks();
					if(f1.has("text") == true)
						fb.set_name(f1.getString("text"));
					if(f1.has("data") == true){
						JSONArray a4 = f1.getJSONArray("data");
						for(int i4=0; i4<a4.length(); i4++){
							JSONObject f2 = a4.getJSONObject(i4);
							FeedbackData fd = new FeedbackData();
							if(f2.has("id") == true)
								fd.set_id(f2.getInt("id"));
							if(f2.has("text") == true)
								fd.set_bezeichnung(f2.getString("text"));
							if(f2.has("color") == true)
								fd.set_color(f2.getString("color"));
							if(f2.has("count") == true)
								fd.set_count(f2.getInt("count"));
							if(f2.has("kontaktids") == true){
								JSONArray k2 = f2.getJSONArray("kontaktids");
								// Each id in "kontaktids" is handed to set_kontaktid one at a
								// time, in array order.
								for(int i5=0; i5<k2.length(); i5++){
									fd.set_kontaktid(k2.getInt(i5));
								}
							}
							fb._feedbackdata.add(fd);
						}
					}
					// Percentages are computed only after every FeedbackData of this block has
					// been added, so the totals cover the whole "data" array.
					fb.calculate_prozent();
					evt.feedbacks.add(fb);
				}
			}
		}catch(Exception e){
			Log.e(getClass().getName(), "JSONObject alarmObject_to_Event Error:" + e.getMessage());
    		logError("JSONObject alarmObject_to_Event Error:" + e.getMessage());
		}
		return evt;
	}

	/**
	 * Records the last update time for a kdnr and type pair. It updates first and inserts a new
	 * row only when no existing row was changed, so repeated calls keep at most the rows the
	 * update can reach.
	 */
	private void setDataUpdate(String kdnr, String type, String lastupdate){
		try{
			List<DbDataUpdate> dblistedu = sinternaldao.getAllDataUpdates();
			JSONArray dataarray = new JSONArray();
			if(dblistedu.size() > 0){
				for(int i=0; i<dblistedu.size(); i++){
					DbDataUpdate _datedu = dblistedu.get(i);
					JSONObject dateobject = new JSONObject();
					dateobject.put("kdnr", _datedu.kdnr);
					dateobject.put("lastupdate", _datedu.lastupdate);
					dateobject.put("type", _datedu.type);
					dataarray.put(dateobject);
				}
			}
		}catch(Exception e){
			Log.e(getClass().getName(), "setDataUpdate Error:" + e.getMessage());
    		logError("setDataUpdate Error:" + e.getMessage());
		}

		// The returned insert id is not used further; failures are only logged.
		long id = 0L;
		try{
			int update = 0;
			update = sinternaldao.updateDataUpdates(kdnr, type, lastupdate);
			// Zero changed rows means no entry exists yet for this kdnr and type.
			if(update == 0){
				DbDataUpdate _dateupdate = new DbDataUpdate();
				_dateupdate.kdnr = kdnr;
				_dateupdate.lastupdate = lastupdate;
				_dateupdate.type = type;

				id = sinternaldao.insertDataUpdates(_dateupdate);
			}
		}catch(Exception e2){
			Log.e(getClass().getName(), "setDataUpdate:" + e2.getMessage());
    		logError("setDataUpdate Error:" + e2.getMessage());
		}
	}

	/**
	 * Returns the stored update time for kdnr and type. It gives "" when no row exists or the
	 * lookup fails, so callers must treat "" as never updated.
	 */
	private String getLastUpdate_DataUpdate(String kdnr, String type){
		String lastupdate = "";
		try{
			List<DbDataUpdate> listedu = sinternaldao.getDataUpdates(kdnr, type);
			if(listedu.size() > 0){
				// Only the first matching row is used if several exist.
				DbDataUpdate dblistedu = listedu.get(0);
				lastupdate = dblistedu.lastupdate;
				Log.d(getClass().getName(), "lastupdate:" + lastupdate);
			}
		}catch(Exception e){
			// Unlike the other methods, this failure goes only to the Android log and not to
			// logError.
			Log.e(getClass().getName(), "getLastUpdate_DataUpdate:" + e.getMessage());
		}
		return lastupdate;
	}

}
