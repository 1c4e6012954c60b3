/*
 * Builds a per-customer status overview in a scrollable table and rebuilds it when a local
 * "MESSAGE_PROCESSED" broadcast arrives while the activity is in the foreground. showData clears
 * the table and walks PowerAlarm's static customer list and status group list. For each customer
 * it adds a header row and passes each chosen group to statusGruppeInOneLine. That method draws a
 * horizontal bar of coloured count cells and, below it, a hidden contacts block that a tap on the
 * bar shows or hides. On every coloured background the text is white or black, chosen through
 * PerceivedBrightness.
 */
package de.zalreza.poweralarm;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

// ! Mit dieser Activity wird die Statusuebersicht pro Kunde erzeugt
public class StatusUebersichtDetailActivity extends Activity {

	/**
	 * Table that showData empties and refills on every rebuild; it is assigned in onCreate, so
	 * showData must not run before that.
	 */
	TableLayout tablelayout;
	ScrollView scrollview;

	/**
	 * Registers the receiver on every resume and pairs it with the removal in onPause, so rebuilds
	 * happen only while the activity is in the foreground; resuming itself does not call showData.
	 */
	@Override
	public void onResume() {
		// Receiver registrieren
		LocalBroadcastManager.getInstance(getBaseContext()).registerReceiver(br_onreceive, new IntentFilter("de.zalreza.poweralarm.MESSAGE_PROCESSED"));
		super.onResume();
	}

	/**
	 * Broadcasts that arrive while paused are not drawn; the table shows the last rebuild until
	 * another broadcast arrives after the next resume.
	 */
	@Override
	public void onPause() {
		super.onPause();
		// Receiver deregistrieren
		LocalBroadcastManager.getInstance(getBaseContext()).unregisterReceiver(br_onreceive);
	}

	/**
	 * One shared instance so that unregisterReceiver in onPause finds the receiver that onResume
	 * registered; each broadcast rebuilds the whole table.
	 */
	private BroadcastReceiver br_onreceive = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			showData();
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.d(StatusUebersichtDetailActivity.class.getName(),"onCreate");
		setContentView(R.layout.status_uebersichtdetail);
		setTitle("Statusübersicht Details");
		// Both views are looked up before the first showData, which uses the table without a null
		// check.
		scrollview = (ScrollView) findViewById(R.id.status_uebersichtdetail_scrollView);
		tablelayout = (TableLayout) findViewById(R.id.status_uebersichtdetail_tableLayout);
		// Einträge mit Layout erzeugen
		showData();
	}

	/**
	 * Weighted root of squared channels with weights summing to 1, giving roughly 0 to 255; pure
	 * red gives 255·√0.241 ≈ 125, below the 127 threshold, so white text, while pure green gives
	 * 255·√0.691 ≈ 212, so black text.
	 */
	private double PerceivedBrightness(int color){
		return Math.sqrt(Color.red(color)*Color.red(color)*0.241 + Color.green(color)*Color.green(color)*0.691 + Color.blue(color)*Color.blue(color)*0.068);
	}

	/**
	 * Returns an empty, unattached row whose top padding equals the given height, used by the
	 * caller as vertical spacing.
	 */
	private TableRow insertBlankLine(int height){
		TableRow detailbz = new TableRow(this);
		detailbz.setPadding(5,(int)height,5,0);
		TableRow.LayoutParams tableRowParams = new TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT, TableRow.LayoutParams.WRAP_CONTENT);
		detailbz.setLayoutParams(tableRowParams);
		detailbz.setGravity(8);
		return detailbz;
	}

	/**
	 * Appends a full-width row with the centred header text on the given background; the text
	 * colour contrasts with that background by the 127 brightness threshold.
	 */
	private void insertStatusHeader(String s_header, int color_background){
		// Header
		TableRow.LayoutParams params = new TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT, TableRow.LayoutParams.WRAP_CONTENT);
		params.setMargins(20, 10, 10, 10);
		int color = (PerceivedBrightness(color_background) < 127)?Color.WHITE:Color.BLACK;
		TextView textview_2 = new TextView(this);
		textview_2.setText(s_header);
		textview_2.setLayoutParams(params);
		textview_2.setTextAppearance(R.style.StatusHeaderText);
		textview_2.setTextColor(color);
        TableRow detailbz = new TableRow(this);
        detailbz.addView(textview_2);
        detailbz.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL);
        detailbz.setBackgroundColor(color_background);
        tablelayout.addView(detailbz,new TableLayout.LayoutParams(TableLayout.LayoutParams.WRAP_CONTENT, TableRow.LayoutParams.WRAP_CONTENT));
	}

	/**
	 * Builds, but does not attach, a vertical block for one status: a "Status <label>" row, then
	 * one row per contact. Every row uses the status colour with the same contrasting text colour;
	 * an empty contact list yields only the header row.
	 */
	private LinearLayout insertStatusDetails(StatusdetailsData statusdetailsData){
		LinearLayout llh_details = new LinearLayout(this);
		llh_details.setOrientation(LinearLayout.VERTICAL);
		int color = Color.WHITE;
		TableRow.LayoutParams params = new TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT, TableRow.LayoutParams.WRAP_CONTENT);
		params.setMargins(20, 10, 10, 10);
		TableRow.LayoutParams params_kontakt = new TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT, TableRow.LayoutParams.WRAP_CONTENT);
		params_kontakt.setMargins(30, 5, 10, 5);
		color = (PerceivedBrightness(statusdetailsData.getColor()) < 127)?Color.WHITE:Color.BLACK;
		// Header
		TextView textview_2 = new TextView(this);
		textview_2.setText("Status " + statusdetailsData.getStatus());
		textview_2.setLayoutParams(params);
		textview_2.setTextAppearance(R.style.StatusHeaderText);
		textview_2.setTextColor(color);
        TableRow detailbz = new TableRow(this);
        detailbz.addView(textview_2);
        detailbz.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL);
        detailbz.setBackgroundColor(statusdetailsData.getColor());
		llh_details.addView(detailbz);
		for(int k=0;k<statusdetailsData.kontakte.size();k++){
			Kontakte kontakt = statusdetailsData.kontakte.get(k);
			TextView textview_kontakt = new TextView(this);
			// A contact with a non-empty zusatz is shown as "Name [zusatz]", otherwise by its name
			// alone.
			if (kontakt.getZusatz().isEmpty()){
				textview_kontakt.setText(kontakt.getName());
			}
			else {
				textview_kontakt.setText(kontakt.getName() + " [" + kontakt.getZusatz() + "]");
			}
			textview_kontakt.setLayoutParams(params_kontakt);
			textview_kontakt.setTextAppearance(R.style.boldText);
			textview_kontakt.setTextColor(color);
			detailbz = new TableRow(this);
			detailbz.addView(textview_kontakt);
			detailbz.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL);
			detailbz.setBackgroundColor(statusdetailsData.getColor());
			llh_details.addView(detailbz);
		}

		return llh_details;
	}

	/**
	 * Appends one status group to the table. Tapping the bar toggles the contacts block, and
	 * tapping the block forwards the tap to the bar, so a tap on the open block hides it again.
	 */
	private void statusGruppeInOneLine(final Statusdetails statusdetails){
	    LinearLayout detailbz;
	    final LinearLayout tr_kdnr_count_status_one_line = new LinearLayout(this);
	    final LinearLayout ll_statusgruppe_details_contacts = new LinearLayout(this);
	    ll_statusgruppe_details_contacts.setOrientation(LinearLayout.VERTICAL);
	    ll_statusgruppe_details_contacts.setVisibility(View.GONE);
	    ll_statusgruppe_details_contacts.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				tr_kdnr_count_status_one_line.performClick();
			}
		});
		// Statusbezeichnung im TableLayout
	    if (statusdetails.getName().length() > 0){
			// Statusgruppenbezeichnung linksbündig
			TextView textview_1 = new TextView(this);
			textview_1.setText(String.format("%s", statusdetails.getName()));
			textview_1.setPadding(15,10,5,0);
			textview_1.setTextAppearance(R.style.boldText);
			detailbz = new TableRow(this);
			detailbz.addView(textview_1);
			detailbz.setGravity(Gravity.LEFT | Gravity.TOP);
			tablelayout.addView(detailbz, new TableLayout.LayoutParams(TableLayout.LayoutParams.MATCH_PARENT, TableRow.LayoutParams.WRAP_CONTENT));
		}
		// Linearlayout horizontal für die Container
		tr_kdnr_count_status_one_line.setOrientation(LinearLayout.HORIZONTAL);
		tr_kdnr_count_status_one_line.setBackgroundResource(R.color.container_status_background);
		tr_kdnr_count_status_one_line.setPadding(5,0,5,0);
		tr_kdnr_count_status_one_line.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The toggle tests isShown rather than the visibility flag.
				if (ll_statusgruppe_details_contacts.isShown()) {
					ll_statusgruppe_details_contacts.setVisibility(View.GONE);
				}
				else {
					ll_statusgruppe_details_contacts.setVisibility(View.VISIBLE);
				}
			}
		});
		// Summenberechnung
		int sum_count_statusgruppe = 0;
		for (int i = 0; i < statusdetails.data.size(); i++) {
			StatusdetailsData statusdetailsData = statusdetails.data.get(i);
			if (statusdetailsData.getCount() > 0){
				sum_count_statusgruppe += statusdetailsData.getCount();
			}
		}

		// If no count is positive, neither the bar nor the contacts block reaches the table.
		if (sum_count_statusgruppe > 0){
			// Einzeldaten für Container
			for (int i = 0; i < statusdetails.data.size(); i++) {
				StatusdetailsData statusdetailsData = statusdetails.data.get(i);
				if (statusdetailsData.getCount() > 0){
					// Each cell's layout weight is its share of the sum; counts 3 and 1 give
					// weights 0.75 and 0.25, so the bar's spare width is split 3:1.
					double height_percent = (double)statusdetailsData.getCount()/(double)sum_count_statusgruppe; // Verhältnis

					int color = statusdetailsData.getColor();
					TextView textview_2 = new TextView(this);
					textview_2.setText(String.format("%d",statusdetailsData.getCount()));
					textview_2.setBackgroundColor(color);
					textview_2.setTextAppearance(R.style.boldText);
					textview_2.setGravity(Gravity.CENTER);
					color = (PerceivedBrightness(color) < 127)?Color.WHITE:Color.BLACK;
					textview_2.setTextColor(color);
					LinearLayout.LayoutParams lparams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, TableRow.LayoutParams.WRAP_CONTENT, (float)height_percent);
					textview_2.setLayoutParams(lparams);
					tr_kdnr_count_status_one_line.addView(textview_2);
				}
			}
			// The bar is added before the contacts block, so the block appears directly below it.
			tablelayout.addView(tr_kdnr_count_status_one_line);
			// Add kontakte in Layout hidden
			for (int i = 0; i < statusdetails.data.size(); i++) {
				StatusdetailsData statusdetailsData = statusdetails.data.get(i);
				// Einzeldaten für ein Status Summenzahl
				if (statusdetailsData.getCount() > 0){
					// Each status block is preceded by a 20-pixel spacer, and one more spacer
					// closes the list after the loop.
					ll_statusgruppe_details_contacts.addView(insertBlankLine(20));
					ll_statusgruppe_details_contacts.addView(insertStatusDetails(statusdetailsData));
				}
			}
			ll_statusgruppe_details_contacts.addView(insertBlankLine(20));
			tablelayout.addView(ll_statusgruppe_details_contacts);
		}
	}

	/**
	 * Rebuilds the table from scratch; if there are no status groups at all, the table stays
	 * empty, even when customers exist.
	 */
	public void showData(){
		tablelayout.removeAllViews();
		// Untergruppen
		TableRow detailbz = null;
		TableRow.LayoutParams params = new TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT, TableRow.LayoutParams.WRAP_CONTENT);
		params.setMargins(20, 10, 10, 10);
		// Any exception during the rebuild is only logged, and the rows built up to that point
		// remain in the table.
		try {
			if (PowerAlarm.statusdetails.size() > 0) {
				// Wenn vorhanden Daten da immer KDNR + Namen
				for (int j = 0; j < PowerAlarm.kunden.size(); j++) {
					KundenNr kunde= PowerAlarm.kunden.get(j);
					// Header
					TextView textview_1 = new TextView(this);
					if(kunde.getName().equals("")){
						textview_1.setText("Status-Übersicht " + kunde.getKDNR());
					}
					else {
						textview_1.setText("Status-Übersicht " + kunde.getKDNR() + " [" + kunde.getName() + "]");
					}
					//assign the layout params to this text view
					TableRow.LayoutParams params_1 = new TableRow.LayoutParams(TableRow.LayoutParams.WRAP_CONTENT, TableRow.LayoutParams.WRAP_CONTENT);
					textview_1.setLayoutParams(params_1);
					textview_1.setTextAppearance(R.style.boldText);
					textview_1.setBackgroundResource(R.color.lightgreyColor);
					textview_1.setPadding(15,10,10,10);
					detailbz = new TableRow(this);
					detailbz.addView(textview_1);
					detailbz.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL);
					detailbz.setPadding(0,10,0,10);
					tablelayout.addView(detailbz, new TableLayout.LayoutParams(TableLayout.LayoutParams.WRAP_CONTENT, TableRow.LayoutParams.WRAP_CONTENT));
					// Prüfung ob Gruppen vorhanden
					boolean statusgroup = false;
					// If a customer has at least one group whose id is not "0", only those groups
					// are drawn; otherwise only its "0" groups are drawn. For ids "0", "4" and
					// "7", groups 4 and 7 appear and "0" is skipped.
					for (int i = 0; i < PowerAlarm.statusdetails.size(); i++)
					{
						Statusdetails details = PowerAlarm.statusdetails.get(i);
						if (details.getKDNR().contentEquals(kunde.getKDNR())){
							if (!details.getId().contentEquals("0")){
								statusgroup = true;
							}
						}
					}
					for (int i = 0; i < PowerAlarm.statusdetails.size(); i++)
					{
						Statusdetails statusdetails = PowerAlarm.statusdetails.get(i);
						if (statusdetails.getKDNR().contentEquals(kunde.getKDNR())){
							if ((statusdetails.getId().contentEquals("0") && statusgroup == false) || (!statusdetails.getId().contentEquals("0") && statusgroup == true)){
								// in One Line darstellen
								statusGruppeInOneLine(statusdetails);
							}
						}
					}
				}
			}
		} catch (Exception e) {
			Log.d(StatusUebersichtDetailActivity.class.getName(), "Exception:" + e.getMessage());
		}
	}
}
