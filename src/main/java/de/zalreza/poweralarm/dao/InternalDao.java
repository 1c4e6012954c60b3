/*
 * Declares the storage calls for the app's per-unit tables: events and their files, kdnr records,
 * FMS, status, trigger-alarm and messenger groups, feedbacks, appointments and appointment groups,
 * messenger messages, and data-update marks. Most tables follow one pattern: an insert, an update
 * keyed by id that replaces an iv and blob pair together with lastupdate, deletes by kdnr, by id
 * or of the whole table, and reads of either full rows or short index rows. The index reads return
 * ids and lastupdate values without the blob.
 */
package de.zalreza.poweralarm.dao;

import java.util.List;

/**
 * Access to the app's local tables; InternalDao_Impl holds the SQL. The *Index classes are the
 * short rows the lastupdate queries return, filled by column position.
 */
public interface InternalDao {
    /**
     * Event and event-file inserts return a primitive long, while the other inserts return a boxed
     * Long.
     */
    long insertEvents(DbEvent event);
    long insertEventFiles(DbEventFile eventfile);
    Long insertKdnr(DbKdnr config);
    Long insertFmsGruppe(DbFmsGruppe fmsgruppe);
    Long insertStatusGruppen(DbStatusGruppe status);
    Long insertTriggerAlarm(DbTriggerAlarm triggeralarm);
    Long insertFeedBack(DbFeedback feedbacks);
    Long insertMessengerMessage(DbMessengerMessage config);
    Long insertMessengerGruppe(DbMessengerGruppe config);
    Long insertTermin(DbTermin termine);
    Long insertTerminGruppe(DbTerminGruppe termingruppe);
    Long insertDataUpdates(DbDataUpdate dataupdate);
    /**
     * Unlike the other updates, this one also rewrites datum along with the iv, blob and
     * lastupdate.
     */
    int updateEvent(String uid, byte[] iv, byte[] blob, String lastupdate, Long datum);
    void deleteAllEventsKDNR(String kdnr);
    /**
     * Two ways to prune one unit's events: by a datum cutoff or by a row limit, each returning an
     * int.
     */
    int deleteOldEventsKDNRByDatum(String kdnr, long datum);
    int deleteOldEventsKDNRByLimit(String kdnr, long limit);
    void deleteEventsTable();
    void deleteAllEventFilesKDNR(String kdnr);
    /**
     * Takes no kdnr, so it works across all units at once.
     */
    int deleteOldEventFiles();
    void deleteEventFilesTable();
    int updateKdnr(String kdnr, byte[] iv, byte[] blob, String lastupdate);
    void deleteAllKDNR(String kdnr);
    void deleteKdnrTable();
    /**
     * FMS and status group updates take kdnr alongside the id, while trigger-alarm and
     * messenger-group updates take only the id.
     */
    int updateFmsgruppe(String gruppenid, byte[] iv, byte[] blob, String kdnr, String lastupdate);
    void deleteAllFmsGruppenKDNR(String kdnr);
    void deleteFmsGruppenTable();
    int deleteFmsgruppe(String gruppenid);
    int updateStatusGruppe(String id, byte[] iv, byte[] blob, String lastupdate, String kdnr);
    void deleteAllStatusGruppenKDNR(String kdnr);
    void deleteStatusGruppenTable();
    int deleteStatusgruppe(String gruppenid);
    int updateTriggerAlarm(String id, byte[] iv, byte[] blob, String lastupdate);
    void deleteAllTriggerAlarmKDNR(String kdnr);
    void deleteTriggerAlarmTable();
    int deleteTriggerAlarmId(String id);
    /**
     * Feedbacks, appointments and appointment groups need kdnr together with id for both update
     * and single delete.
     */
    int updateFeedback(String kdnr, String id, byte[] iv, byte[] blob, String lastupdate);
    int deleteAllFeedbacksKDNR(String kdnr);
    int deleteFeedbackId(String kdnr, String id);
    void deleteFeedbacksTable();
    /**
     * Messenger messages have no update call; old rows are dropped by ttl instead of by kdnr and
     * datum.
     */
    int deleteOldMessengerMessagesByTtl(long ttl);
    void deleteAllMessengerMessagesKDNR(String kdnr);
    void deleteMessengerMessagesTable();
    int updateMessengerGruppe(String id, byte[] iv, byte[] blob, String lastupdate);
    void deleteAllMessengerGruppenKDNR(String kdnr);
    void deleteMessengerGruppenTable();
    int deleteMessengerGruppe(String id);
    int updateTermin(String kdnr, String id, byte[] iv, byte[] blob, String lastupdate);
    int deleteAllTermineKDNR(String kdnr);
    int deleteTerminId(String kdnr, String id);
    void deleteTermineTable();
    int updateTerminGruppe(String kdnr, String id, byte[] iv, byte[] blob, String lastupdate);
    int deleteAllTerminGruppeKDNR(String kdnr);
    int deleteTerminGruppeId(String kdnr, String id);
    void deleteTerminGruppeTable();
    /**
     * Data-update marks are keyed by kdnr plus type and hold only lastupdate; removing a unit's
     * TRIGGERALARMS mark makes the next sync send that unit's trigger alarms again.
     */
    int updateDataUpdates(String kdnr, String type, String lastupdate);
    void deleteAllDataUpdatesKDNR(String kdnr);
    void deleteAllDataUpdates_TYPE_KDNR(String kdnr, String type);
    void deleteDataUpdatesTable();
    Long getCountEventsKdnr(String kdnr);
    /**
     * Returns kdnr and datum as well, unlike getAllLastUpdateEvents, which returns only lastupdate
     * and uid.
     */
    List<LastEventsIndex> getLastUpdateEvents();
    List<EventsIndex> getAllLastUpdateEvents();
    /**
     * Reads events one page at a time: limit rows, starting after offset rows.
     */
    List<DbEvent> getAllEvents(long limit, long offset);
    List<DbEventFile> findEventFiles(String eventfileuid);
    List<KdnrsIndex> getAllLastUpdateKdnrs();
    List<DbKdnr> getAllKdnrs();
    List<FmsgruppenIndex> getAllLastUpdateFmsgruppen();
    List<FmsgruppenIndex> getAllLastUpdateFmsgruppenKdnr(String kdnr);
    List<DbFmsGruppe> getAllFmsGruppen();
    List<StatusgruppenIndex> getAllLastUpdateStatusgruppen(String kdnr);
    Long getCountStatusGruppenKDNR(String kdnr);
    List<DbStatusGruppe> getAllStatusGruppen();
    List<TriggerAlarmIndex> getAllLastUpdateTriggerAlarms();
    List<TriggerAlarmIndex> getAllLastUpdateTriggerAlarmsKdnr(String kdnr);
    List<DbTriggerAlarm> getAllTriggerAlarm();
    List<FeedbacksIndex> getAllLastUpdateFeedbacks(String kdnr);
    List<DbFeedback> getAllFeedbacks();
    List<MessengerMessageIndex> getAllLastUpdateMessengerMessages();
    List<DbMessengerMessage> getAllMessengerMessages();
    List<MessengerGruppeIndex> getAllLastUpdateMessengerGruppen(String kdnr);
    List<DbMessengerGruppe> getAllMessengerGruppen();
    Long getCountMessengerGruppenKDNR(String kdnr);
    List<TermineIndex> getAllLastUpdateTermine(String kdnr);
    List<DbTermin> getAllTermine();
    List<TerminGruppeIndex> getAllLastUpdateTerminGruppe(String kdnr);
    List<DbTerminGruppe> getAllTerminGruppe();
    List<DbDataUpdate> getAllDataUpdates();
    List<DbDataUpdate> getDataUpdates(String kdnr, String type);

    /**
     * Adds kdnr and datum to the usual uid and lastupdate pair.
     */
    class LastEventsIndex {
        public String uid, kdnr, datum, lastupdate;
    }

    class EventsIndex {
        public String lastupdate, uid;
    }

    class KdnrsIndex {
        public String lastupdate, kdnr;
    }

    class FmsgruppenIndex {
        public String lastupdate, id;
    }

    class StatusgruppenIndex {
        public String lastupdate, id;
    }

    class TriggerAlarmIndex {
        public String lastupdate, id;
    }

    class FeedbacksIndex {
        public String lastupdate, id;
    }

    /**
     * The only index row without lastupdate; it identifies a message by remoteid and kdnr.
     */
    class MessengerMessageIndex {
        public String remoteid, kdnr;
    }

    /**
     * Declares id first, unlike the other two-field index rows, which begin with lastupdate.
     */
    class MessengerGruppeIndex {
        public String id, kdnr, lastupdate;
    }

    class TermineIndex {
        public String lastupdate, id;
    }

    class TerminGruppeIndex {
        public String lastupdate, id;
    }
}
