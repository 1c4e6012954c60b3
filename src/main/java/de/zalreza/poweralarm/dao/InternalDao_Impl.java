/*
 * Stores and reads the app's local tables through Room. Each write method runs one SQL statement
 * in its own transaction and returns the new rowid, the number of rows changed, or nothing. Each
 * read method runs one pooled query and copies every cursor row into a new object. The constructor
 * prepares, once per instance, an insertion adapter per entity type and a shared statement per
 * fixed UPDATE or DELETE, and each method acquires, binds, executes and releases these inside
 * try/finally blocks. Arguments are bound by placeholder position, so the bind order inside a
 * method follows the SQL text, not the Java parameter list. Most tables share the kdnr,
 * lastupdate, blob, iv and encrypttype columns, and reads come in two shapes: a narrow projection
 * into small index objects and a full SELECT * onto the entity classes.
 */
package de.zalreza.poweralarm.dao;

import android.database.Cursor;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Implements InternalDao against one RoomDatabase. Every field is final and assigned only in the
 * constructor, so the state that changes between calls lives in the database, in the pooled
 * statements and query objects, and in each method's local variables. Each overridden method
 * blocks the calling thread and first calls assertNotSuspendingTransaction, which throws when the
 * thread carries a coroutine context inherited from a suspending transaction that it does not
 * itself hold.
 */
public final class InternalDao_Impl implements InternalDao {
    
    /**
     * The database that owns the connection and the transaction state. Every adapter and shared
     * statement below is tied to it, and every method opens and ends its transaction through it,
     * so all calls on one instance share its transaction rules, including nesting inside a
     * transaction the caller already holds.
     */
    private final RoomDatabase __db;
    
    /**
     * Backs insertEvents with a seven-column INSERT into DbEvent. The adapter keeps its compiled
     * statement between calls, so each call only binds values and executes.
     */
    private final EntityInsertionAdapter<DbEvent> __insertionAdapterOfDbEvent;
    
    /**
     * Backs insertEventFiles with a six-column INSERT into DbEventFile. The eventuid column it
     * writes is the link that deleteOldEventFiles checks against DbEvent.
     */
    private final EntityInsertionAdapter<DbEventFile> __insertionAdapterOfDbEventFile;
    
    /**
     * Backs insertKdnr. It is the only adapter that writes the bemerkung and sorting columns, and
     * getAllKdnrs orders by sorting.
     */
    private final EntityInsertionAdapter<DbKdnr> __insertionAdapterOfDbKdnr;
    
    /**
     * Backs insertFmsGruppe with the six-column id, kdnr, lastupdate, blob, iv, encrypttype shape
     * that several group tables share.
     */
    private final EntityInsertionAdapter<DbFmsGruppe> __insertionAdapterOfDbFmsGruppe;
    
    /**
     * Backs insertStatusGruppen. It has the same six-column shape as the DbFmsGruppe adapter but
     * targets DbStatusGruppe.
     */
    private final EntityInsertionAdapter<DbStatusGruppe> __insertionAdapterOfDbStatusGruppe;
    
    /**
     * Backs insertTriggerAlarm, writing DbTriggerAlarm rows in the shared six-column shape.
     */
    private final EntityInsertionAdapter<DbTriggerAlarm> __insertionAdapterOfDbTriggerAlarm;
    
    /**
     * Backs insertFeedBack. It adds a position column, which getAllFeedbacks uses as its first
     * sort key.
     */
    private final EntityInsertionAdapter<DbFeedback> __insertionAdapterOfDbFeedback;
    
    /**
     * Backs insertMessengerMessage, the widest INSERT here at nine columns. It writes the ttl that
     * deleteOldMessengerMessagesByTtl later compares against and the remoteid that
     * getAllLastUpdateMessengerMessages lists.
     */
    private final EntityInsertionAdapter<DbMessengerMessage> __insertionAdapterOfDbMessengerMessage;
    
    /**
     * Backs insertMessengerGruppe, writing DbMessengerGruppe rows in the shared six-column shape.
     */
    private final EntityInsertionAdapter<DbMessengerGruppe> __insertionAdapterOfDbMessengerGruppe;
    
    /**
     * Backs insertTermin, writing DbTermin rows in the shared six-column shape.
     */
    private final EntityInsertionAdapter<DbTermin> __insertionAdapterOfDbTermin;
    
    /**
     * Backs insertTerminGruppe, writing DbTerminGruppe rows in the shared six-column shape.
     */
    private final EntityInsertionAdapter<DbTerminGruppe> __insertionAdapterOfDbTerminGruppe;
    
    /**
     * Backs insertDataUpdates. DbDataUpdate has only type, kdnr and lastupdate, with no blob, iv
     * or encrypttype.
     */
    private final EntityInsertionAdapter<DbDataUpdate> __insertionAdapterOfDbDataUpdate;
    
    /**
     * Backs updateEvent. It rewrites iv, blob, lastupdate and datum on the DbEvent rows whose uid
     * matches.
     */
    private final SharedSQLiteStatement __preparedStmtOfUpdateEvent;
    
    /**
     * Backs deleteAllEventsKDNR. It removes every DbEvent row that carries one kdnr.
     */
    private final SharedSQLiteStatement __preparedStmtOfDeleteAllEventsKDNR;
    
    /**
     * Backs deleteOldEventsKDNRByDatum. It is an inclusive datum cutoff applied within one kdnr.
     */
    private final SharedSQLiteStatement __preparedStmtOfDeleteOldEventsKDNRByDatum;
    
    /**
     * Backs deleteOldEventsKDNRByLimit. It keeps only the newest N events of one kdnr, ranked by
     * datum.
     */
    private final SharedSQLiteStatement __preparedStmtOfDeleteOldEventsKDNRByLimit;
    
    /**
     * Backs deleteEventsTable. It removes every DbEvent row, whatever the kdnr.
     */
    private final SharedSQLiteStatement __preparedStmtOfDeleteEventsTable;
    
    /**
     * Backs deleteAllEventFilesKDNR. It removes every DbEventFile row of one kdnr, whichever event
     * each belongs to.
     */
    private final SharedSQLiteStatement __preparedStmtOfDeleteAllEventFilesKDNR;
    
    /**
     * Backs deleteOldEventFiles. It removes file rows whose eventuid names no remaining DbEvent.
     */
    private final SharedSQLiteStatement __preparedStmtOfDeleteOldEventFiles;
    
    /**
     * Backs deleteEventFilesTable. It removes every DbEventFile row.
     */
    private final SharedSQLiteStatement __preparedStmtOfDeleteEventFilesTable;
    
    /**
     * Backs updateKdnr. It rewrites iv, blob and lastupdate on the DbKdnr rows with the given
     * kdnr.
     */
    private final SharedSQLiteStatement __preparedStmtOfUpdateKdnr;
    
    /**
     * Backs deleteAllKDNR. It removes the DbKdnr rows for one kdnr and leaves that kdnr's rows in
     * other tables alone.
     */
    private final SharedSQLiteStatement __preparedStmtOfDeleteAllKDNR;
    
    /**
     * Backs deleteKdnrTable. It removes every DbKdnr row.
     */
    private final SharedSQLiteStatement __preparedStmtOfDeleteKdnrTable;
    
    /**
     * Backs updateFmsgruppe. It matches rows on both kdnr and id.
     */
    private final SharedSQLiteStatement __preparedStmtOfUpdateFmsgruppe;
    
    /**
     * Backs deleteAllFmsGruppenKDNR. It removes every DbFmsGruppe row of one kdnr.
     */
    private final SharedSQLiteStatement __preparedStmtOfDeleteAllFmsGruppenKDNR;
    
    /**
     * Backs deleteFmsGruppenTable. It removes every DbFmsGruppe row.
     */
    private final SharedSQLiteStatement __preparedStmtOfDeleteFmsGruppenTable;
    
    /**
     * Backs deleteFmsgruppe. It matches rows on id alone.
     */
    private final SharedSQLiteStatement __preparedStmtOfDeleteFmsgruppe;
    
    /**
     * Backs updateStatusGruppe. Its WHERE clause names id before kdnr.
     */
    private final SharedSQLiteStatement __preparedStmtOfUpdateStatusGruppe;
    
    /**
     * Backs deleteAllStatusGruppenKDNR. It removes every DbStatusGruppe row of one kdnr.
     */
    private final SharedSQLiteStatement __preparedStmtOfDeleteAllStatusGruppenKDNR;
    
    /**
     * Backs deleteStatusGruppenTable. It removes every DbStatusGruppe row.
     */
    private final SharedSQLiteStatement __preparedStmtOfDeleteStatusGruppenTable;
    
    /**
     * Backs deleteStatusgruppe. It matches rows on id alone.
     */
    private final SharedSQLiteStatement __preparedStmtOfDeleteStatusgruppe;
    
    /**
     * Backs updateTriggerAlarm. It matches rows on id alone, not on kdnr.
     */
    private final SharedSQLiteStatement __preparedStmtOfUpdateTriggerAlarm;
    
    /**
     * Backs deleteAllTriggerAlarmKDNR. It removes every DbTriggerAlarm row of one kdnr.
     */
    private final SharedSQLiteStatement __preparedStmtOfDeleteAllTriggerAlarmKDNR;
    
    /**
     * Backs deleteTriggerAlarmTable. It removes every DbTriggerAlarm row.
     */
    private final SharedSQLiteStatement __preparedStmtOfDeleteTriggerAlarmTable;
    
    /**
     * Backs deleteTriggerAlarmId. It matches rows on id alone.
     */
    private final SharedSQLiteStatement __preparedStmtOfDeleteTriggerAlarmId;
    
    /**
     * Backs updateFeedback. It matches rows on kdnr and id.
     */
    private final SharedSQLiteStatement __preparedStmtOfUpdateFeedback;
    
    /**
     * Backs deleteAllFeedbacksKDNR. It removes every DbFeedback row of one kdnr.
     */
    private final SharedSQLiteStatement __preparedStmtOfDeleteAllFeedbacksKDNR;
    
    /**
     * Backs deleteFeedbackId. It matches rows on the kdnr and id pair.
     */
    private final SharedSQLiteStatement __preparedStmtOfDeleteFeedbackId;
    
    /**
     * Backs deleteFeedbacksTable. It removes every DbFeedback row.
     */
    private final SharedSQLiteStatement __preparedStmtOfDeleteFeedbacksTable;
    
    /**
     * Backs deleteOldMessengerMessagesByTtl. It is an inclusive ttl cutoff applied across every
     * kdnr.
     */
    private final SharedSQLiteStatement __preparedStmtOfDeleteOldMessengerMessagesByTtl;
    
    /**
     * Backs deleteAllMessengerMessagesKDNR. It removes every DbMessengerMessage row of one kdnr.
     */
    private final SharedSQLiteStatement __preparedStmtOfDeleteAllMessengerMessagesKDNR;
    
    /**
     * Backs deleteMessengerMessagesTable. It removes every DbMessengerMessage row.
     */
    private final SharedSQLiteStatement __preparedStmtOfDeleteMessengerMessagesTable;
    
    /**
     * Backs updateMessengerGruppe. It matches rows on id alone.
     */
    private final SharedSQLiteStatement __preparedStmtOfUpdateMessengerGruppe;
    
    /**
     * Backs deleteAllMessengerGruppenKDNR. It removes every DbMessengerGruppe row of one kdnr.
     */
    private final SharedSQLiteStatement __preparedStmtOfDeleteAllMessengerGruppenKDNR;
    
    /**
     * Backs deleteMessengerGruppenTable. It removes every DbMessengerGruppe row.
     */
    private final SharedSQLiteStatement __preparedStmtOfDeleteMessengerGruppenTable;
    
    /**
     * Backs deleteMessengerGruppe. It matches rows on id alone.
     */
    private final SharedSQLiteStatement __preparedStmtOfDeleteMessengerGruppe;
    
    /**
     * Backs updateTermin. It matches rows on kdnr and id.
     */
    private final SharedSQLiteStatement __preparedStmtOfUpdateTermin;
    
    /**
     * Backs deleteAllTermineKDNR. It removes every DbTermin row of one kdnr.
     */
    private final SharedSQLiteStatement __preparedStmtOfDeleteAllTermineKDNR;
    
    /**
     * Backs deleteTerminId. It matches rows on the kdnr and id pair.
     */
    private final SharedSQLiteStatement __preparedStmtOfDeleteTerminId;
    
    /**
     * Backs deleteTermineTable. It removes every DbTermin row.
     */
    private final SharedSQLiteStatement __preparedStmtOfDeleteTermineTable;
    
    /**
     * Backs updateTerminGruppe. It matches rows on kdnr and id.
     */
    private final SharedSQLiteStatement __preparedStmtOfUpdateTerminGruppe;
    
    /**
     * Backs deleteAllTerminGruppeKDNR. It removes every DbTerminGruppe row of one kdnr.
     */
    private final SharedSQLiteStatement __preparedStmtOfDeleteAllTerminGruppeKDNR;
    
    /**
     * Backs deleteTerminGruppeId. It matches rows on the kdnr and id pair.
     */
    private final SharedSQLiteStatement __preparedStmtOfDeleteTerminGruppeId;
    
    /**
     * Backs deleteTerminGruppeTable. It removes every DbTerminGruppe row.
     */
    private final SharedSQLiteStatement __preparedStmtOfDeleteTerminGruppeTable;
    
    /**
     * Backs updateDataUpdates. It sets lastupdate on the rows matched by kdnr and type.
     */
    private final SharedSQLiteStatement __preparedStmtOfUpdateDataUpdates;
    
    /**
     * Backs deleteAllDataUpdatesKDNR. It removes every type's row for one kdnr.
     */
    private final SharedSQLiteStatement __preparedStmtOfDeleteAllDataUpdatesKDNR;
    
    /**
     * Backs deleteAllDataUpdates_TYPE_KDNR. It removes rows for one kdnr and type pair.
     */
    private final SharedSQLiteStatement __preparedStmtOfDeleteAllDataUpdates_TYPE_KDNR;
    
    /**
     * Backs deleteDataUpdatesTable. It removes every DbDataUpdate row.
     */
    private final SharedSQLiteStatement __preparedStmtOfDeleteDataUpdatesTable;
    
    /**
     * Wires every adapter and shared statement to the given database. No SQL runs here: each
     * createQuery only supplies text, and the statement is compiled when it is first acquired.
     * Building them once per instance lets later calls reuse compiled statements instead of
     * parsing SQL on each call.
     */
    public InternalDao_Impl(RoomDatabase __db) {
        this.__db = __db;
        // Adapter for DbEvent. createQuery gives the column list, and bind must fill exactly those
        // placeholders in the same order.
        this.__insertionAdapterOfDbEvent = new EntityInsertionAdapter<DbEvent>(__db) {
            @Override
            protected String createQuery() {
                // OR ABORT makes a row that breaks a table constraint fail the statement with an
                // exception and leave the table as it was, rather than replacing the old row.
                // Changing an existing event is done through updateEvent.
                return "INSERT OR ABORT INTO `DbEvent` (`uid`,`kdnr`,`datum`,`lastupdate`,`blob`,`iv`,`encrypttype`) VALUES (?,?,?,?,?,?,?)";
            }
            
            @Override
            protected void bind(SupportSQLiteStatement stmt, DbEvent value) {
                // Placeholders are filled 1 to 7 in column-list order. A null field is bound as
                // SQL NULL instead of being skipped, because the compiled statement is reused and
                // a skipped index would keep the value bound for the previous row.
                if (value.uid == null) {
                    stmt.bindNull(1);
                } else {
                    stmt.bindString(1, value.uid);
                }
                if (value.kdnr == null) {
                    stmt.bindNull(2);
                } else {
                    stmt.bindString(2, value.kdnr);
                }
                // The entity field is named date but fills the datum column. It is bound as an
                // integer, and the Long is unboxed only after the null check, so a null date
                // cannot throw here.
                if (value.date == null) {
                    stmt.bindNull(3);
                } else {
                    stmt.bindLong(3, value.date);
                }
                if (value.lastupdate == null) {
                    stmt.bindNull(4);
                } else {
                    stmt.bindString(4, value.lastupdate);
                }
                // blob and iv are byte arrays and go in as SQL blobs. They are not converted, so
                // reads return the same bytes.
                if (value.blob == null) {
                    stmt.bindNull(5);
                } else {
                    stmt.bindBlob(5, value.blob);
                }
                if (value.iv == null) {
                    stmt.bindNull(6);
                } else {
                    stmt.bindBlob(6, value.iv);
                }
                if (value.encrypttype == null) {
                    stmt.bindNull(7);
                } else {
                    stmt.bindString(7, value.encrypttype);
                }
            }
        };
        // Adapter for DbEventFile. It follows the same bind-every-column pattern, with six
        // placeholders.
        this.__insertionAdapterOfDbEventFile = new EntityInsertionAdapter<DbEventFile>(__db) {
            @Override
            protected String createQuery() {
                // eventuid is written as given. Nothing here checks that a DbEvent with that uid
                // exists; deleteOldEventFiles removes files whose event is gone.
                return "INSERT OR ABORT INTO `DbEventFile` (`uid`,`eventuid`,`kdnr`,`blob`,`iv`,`encrypttype`) VALUES (?,?,?,?,?,?)";
            }
            
            @Override
            protected void bind(SupportSQLiteStatement stmt, DbEventFile value) {
                if (value.uid == null) {
                    stmt.bindNull(1);
                } else {
                    stmt.bindString(1, value.uid);
                }
                if (value.eventuid == null) {
                    stmt.bindNull(2);
                } else {
                    stmt.bindString(2, value.eventuid);
                }
                if (value.kdnr == null) {
                    stmt.bindNull(3);
                } else {
                    stmt.bindString(3, value.kdnr);
                }
                if (value.blob == null) {
                    stmt.bindNull(4);
                } else {
                    stmt.bindBlob(4, value.blob);
                }
                if (value.iv == null) {
                    stmt.bindNull(5);
                } else {
                    stmt.bindBlob(5, value.iv);
                }
                if (value.encrypttype == null) {
                    stmt.bindNull(6);
                } else {
                    stmt.bindString(6, value.encrypttype);
                }
            }
        };
        // Adapter for DbKdnr. Here kdnr is the first column, and updateKdnr and deleteAllKDNR
        // select rows by kdnr alone.
        this.__insertionAdapterOfDbKdnr = new EntityInsertionAdapter<DbKdnr>(__db) {
            @Override
            protected String createQuery() {
                // bemerkung and sorting exist only on this table. The other group tables carry
                // only id, kdnr, lastupdate and the encrypted payload columns.
                return "INSERT OR ABORT INTO `DbKdnr` (`kdnr`,`bemerkung`,`sorting`,`lastupdate`,`blob`,`iv`,`encrypttype`) VALUES (?,?,?,?,?,?,?)";
            }
            
            @Override
            protected void bind(SupportSQLiteStatement stmt, DbKdnr value) {
                if (value.kdnr == null) {
                    stmt.bindNull(1);
                } else {
                    stmt.bindString(1, value.kdnr);
                }
                if (value.bemerkung == null) {
                    stmt.bindNull(2);
                } else {
                    stmt.bindString(2, value.bemerkung);
                }
                // sorting is held and bound as a String, and getAllKdnrs sorts on this column
                // ascending.
                if (value.sorting == null) {
                    stmt.bindNull(3);
                } else {
                    stmt.bindString(3, value.sorting);
                }
                if (value.lastupdate == null) {
                    stmt.bindNull(4);
                } else {
                    stmt.bindString(4, value.lastupdate);
                }
                if (value.blob == null) {
                    stmt.bindNull(5);
                } else {
                    stmt.bindBlob(5, value.blob);
                }
                if (value.iv == null) {
                    stmt.bindNull(6);
                } else {
                    stmt.bindBlob(6, value.iv);
                }
                if (value.encrypttype == null) {
                    stmt.bindNull(7);
                } else {
                    stmt.bindString(7, value.encrypttype);
                }
            }
        };
        // Adapter for DbFmsGruppe. The same six-column binding pattern is repeated for
        // DbStatusGruppe, DbTriggerAlarm, DbMessengerGruppe, DbTermin and DbTerminGruppe.
        this.__insertionAdapterOfDbFmsGruppe = new EntityInsertionAdapter<DbFmsGruppe>(__db) {
            @Override
            protected String createQuery() {
                // In this table id is a string, bound with bindString. DbMessengerMessage is the
                // table whose id is bound as a number.
                return "INSERT OR ABORT INTO `DbFmsGruppe` (`id`,`kdnr`,`lastupdate`,`blob`,`iv`,`encrypttype`) VALUES (?,?,?,?,?,?)";
            }
            
            @Override
            protected void bind(SupportSQLiteStatement stmt, DbFmsGruppe value) {
                if (value.id == null) {
                    stmt.bindNull(1);
                } else {
                    stmt.bindString(1, value.id);
                }
                if (value.kdnr == null) {
                    stmt.bindNull(2);
                } else {
                    stmt.bindString(2, value.kdnr);
                }
                if (value.lastupdate == null) {
                    stmt.bindNull(3);
                } else {
                    stmt.bindString(3, value.lastupdate);
                }
                if (value.blob == null) {
                    stmt.bindNull(4);
                } else {
                    stmt.bindBlob(4, value.blob);
                }
                if (value.iv == null) {
                    stmt.bindNull(5);
                } else {
                    stmt.bindBlob(5, value.iv);
                }
                if (value.encrypttype == null) {
                    stmt.bindNull(6);
                } else {
                    stmt.bindString(6, value.encrypttype);
                }
            }
        };
        // Adapter for DbStatusGruppe. Apart from the table name, its bind order is the same as the
        // DbFmsGruppe adapter.
        this.__insertionAdapterOfDbStatusGruppe = new EntityInsertionAdapter<DbStatusGruppe>(__db) {
            @Override
            protected String createQuery() {
                return "INSERT OR ABORT INTO `DbStatusGruppe` (`id`,`kdnr`,`lastupdate`,`blob`,`iv`,`encrypttype`) VALUES (?,?,?,?,?,?)";
            }
            
            @Override
            protected void bind(SupportSQLiteStatement stmt, DbStatusGruppe value) {
                if (value.id == null) {
                    stmt.bindNull(1);
                } else {
                    stmt.bindString(1, value.id);
                }
                if (value.kdnr == null) {
                    stmt.bindNull(2);
                } else {
                    stmt.bindString(2, value.kdnr);
                }
                if (value.lastupdate == null) {
                    stmt.bindNull(3);
                } else {
                    stmt.bindString(3, value.lastupdate);
                }
                if (value.blob == null) {
                    stmt.bindNull(4);
                } else {
                    stmt.bindBlob(4, value.blob);
                }
                if (value.iv == null) {
                    stmt.bindNull(5);
                } else {
                    stmt.bindBlob(5, value.iv);
                }
                if (value.encrypttype == null) {
                    stmt.bindNull(6);
                } else {
                    stmt.bindString(6, value.encrypttype);
                }
            }
        };
        // Adapter for DbTriggerAlarm. It uses the same six-column layout and bind order as the
        // other group adapters.
        this.__insertionAdapterOfDbTriggerAlarm = new EntityInsertionAdapter<DbTriggerAlarm>(__db) {
            @Override
            protected String createQuery() {
                return "INSERT OR ABORT INTO `DbTriggerAlarm` (`id`,`kdnr`,`lastupdate`,`blob`,`iv`,`encrypttype`) VALUES (?,?,?,?,?,?)";
            }
            
            @Override
            protected void bind(SupportSQLiteStatement stmt, DbTriggerAlarm value) {
                if (value.id == null) {
                    stmt.bindNull(1);
                } else {
                    stmt.bindString(1, value.id);
                }
                if (value.kdnr == null) {
                    stmt.bindNull(2);
                } else {
                    stmt.bindString(2, value.kdnr);
                }
                if (value.lastupdate == null) {
                    stmt.bindNull(3);
                } else {
                    stmt.bindString(3, value.lastupdate);
                }
                if (value.blob == null) {
                    stmt.bindNull(4);
                } else {
                    stmt.bindBlob(4, value.blob);
                }
                if (value.iv == null) {
                    stmt.bindNull(5);
                } else {
                    stmt.bindBlob(5, value.iv);
                }
                if (value.encrypttype == null) {
                    stmt.bindNull(6);
                } else {
                    stmt.bindString(6, value.encrypttype);
                }
            }
        };
        // Adapter for DbFeedback. It is the six-column group layout with position inserted as the
        // third column, which shifts lastupdate, blob, iv and encrypttype to indexes 4 to 7.
        this.__insertionAdapterOfDbFeedback = new EntityInsertionAdapter<DbFeedback>(__db) {
            @Override
            protected String createQuery() {
                return "INSERT OR ABORT INTO `DbFeedback` (`id`,`kdnr`,`position`,`lastupdate`,`blob`,`iv`,`encrypttype`) VALUES (?,?,?,?,?,?,?)";
            }
            
            @Override
            protected void bind(SupportSQLiteStatement stmt, DbFeedback value) {
                if (value.id == null) {
                    stmt.bindNull(1);
                } else {
                    stmt.bindString(1, value.id);
                }
                if (value.kdnr == null) {
                    stmt.bindNull(2);
                } else {
                    stmt.bindString(2, value.kdnr);
                }
                // position is bound as a String. getAllFeedbacks later sorts rows by this column
                // before kdnr.
                if (value.position == null) {
                    stmt.bindNull(3);
                } else {
                    stmt.bindString(3, value.position);
                }
                if (value.lastupdate == null) {
                    stmt.bindNull(4);
                } else {
                    stmt.bindString(4, value.lastupdate);
                }
                if (value.blob == null) {
                    stmt.bindNull(5);
                } else {
                    stmt.bindBlob(5, value.blob);
                }
                if (value.iv == null) {
                    stmt.bindNull(6);
                } else {
                    stmt.bindBlob(6, value.iv);
                }
                if (value.encrypttype == null) {
                    stmt.bindNull(7);
                } else {
                    stmt.bindString(7, value.encrypttype);
                }
            }
        };
        // Adapter for DbMessengerMessage. Its nine placeholders run id, kdnr, datum, ttl,
        // remoteid, lastupdate, blob, iv, encrypttype, and bind must keep that order.
        this.__insertionAdapterOfDbMessengerMessage = new EntityInsertionAdapter<DbMessengerMessage>(__db) {
            @Override
            protected String createQuery() {
                return "INSERT OR ABORT INTO `DbMessengerMessage` (`id`,`kdnr`,`datum`,`ttl`,`remoteid`,`lastupdate`,`blob`,`iv`,`encrypttype`) VALUES (?,?,?,?,?,?,?,?,?)";
            }
            
            @Override
            protected void bind(SupportSQLiteStatement stmt, DbMessengerMessage value) {
                // This is the only adapter whose id is bound with bindLong. A null id is still
                // bound explicitly as NULL.
                if (value.id == null) {
                    stmt.bindNull(1);
                } else {
                    stmt.bindLong(1, value.id);
                }
                if (value.kdnr == null) {
                    stmt.bindNull(2);
                } else {
                    stmt.bindString(2, value.kdnr);
                }
                if (value.date == null) {
                    stmt.bindNull(3);
                } else {
                    stmt.bindLong(3, value.date);
                }
                // ttl is stored as an integer. deleteOldMessengerMessagesByTtl deletes rows whose
                // ttl is at or below its argument, so a NULL ttl keeps a row out of that cleanup.
                if (value.ttl == null) {
                    stmt.bindNull(4);
                } else {
                    stmt.bindLong(4, value.ttl);
                }
                if (value.remoteid == null) {
                    stmt.bindNull(5);
                } else {
                    stmt.bindString(5, value.remoteid);
                }
                if (value.lastupdate == null) {
                    stmt.bindNull(6);
                } else {
                    stmt.bindString(6, value.lastupdate);
                }
                if (value.blob == null) {
                    stmt.bindNull(7);
                } else {
                    stmt.bindBlob(7, value.blob);
                }
                if (value.iv == null) {
                    stmt.bindNull(8);
                } else {
                    stmt.bindBlob(8, value.iv);
                }
                if (value.encrypttype == null) {
                    stmt.bindNull(9);
                } else {
                    stmt.bindString(9, value.encrypttype);
                }
            }
        };
        // Adapter for DbMessengerGruppe. It uses the shared six-column layout with a string id.
        this.__insertionAdapterOfDbMessengerGruppe = new EntityInsertionAdapter<DbMessengerGruppe>(__db) {
            @Override
            protected String createQuery() {
                return "INSERT OR ABORT INTO `DbMessengerGruppe` (`id`,`kdnr`,`lastupdate`,`blob`,`iv`,`encrypttype`) VALUES (?,?,?,?,?,?)";
            }
            
            @Override
            protected void bind(SupportSQLiteStatement stmt, DbMessengerGruppe value) {
                if (value.id == null) {
                    stmt.bindNull(1);
                } else {
                    stmt.bindString(1, value.id);
                }
                if (value.kdnr == null) {
                    stmt.bindNull(2);
                } else {
                    stmt.bindString(2, value.kdnr);
                }
                if (value.lastupdate == null) {
                    stmt.bindNull(3);
                } else {
                    stmt.bindString(3, value.lastupdate);
                }
                if (value.blob == null) {
                    stmt.bindNull(4);
                } else {
                    stmt.bindBlob(4, value.blob);
                }
                if (value.iv == null) {
                    stmt.bindNull(5);
                } else {
                    stmt.bindBlob(5, value.iv);
                }
                if (value.encrypttype == null) {
                    stmt.bindNull(6);
                } else {
                    stmt.bindString(6, value.encrypttype);
                }
            }
        };
        // Adapter for DbTermin. It uses the shared six-column layout with a string id.
        this.__insertionAdapterOfDbTermin = new EntityInsertionAdapter<DbTermin>(__db) {
            @Override
            protected String createQuery() {
                return "INSERT OR ABORT INTO `DbTermin` (`id`,`kdnr`,`lastupdate`,`blob`,`iv`,`encrypttype`) VALUES (?,?,?,?,?,?)";
            }
            
            @Override
            protected void bind(SupportSQLiteStatement stmt, DbTermin value) {
                if (value.id == null) {
                    stmt.bindNull(1);
                } else {
                    stmt.bindString(1, value.id);
                }
                if (value.kdnr == null) {
                    stmt.bindNull(2);
                } else {
                    stmt.bindString(2, value.kdnr);
                }
                if (value.lastupdate == null) {
                    stmt.bindNull(3);
                } else {
                    stmt.bindString(3, value.lastupdate);
                }
                if (value.blob == null) {
                    stmt.bindNull(4);
                } else {
                    stmt.bindBlob(4, value.blob);
                }
                if (value.iv == null) {
                    stmt.bindNull(5);
                } else {
                    stmt.bindBlob(5, value.iv);
                }
                if (value.encrypttype == null) {
                    stmt.bindNull(6);
                } else {
                    stmt.bindString(6, value.encrypttype);
                }
            }
        };
        // Adapter for DbTerminGruppe. It uses the shared six-column layout with a string id.
        this.__insertionAdapterOfDbTerminGruppe = new EntityInsertionAdapter<DbTerminGruppe>(__db) {
            @Override
            protected String createQuery() {
                return "INSERT OR ABORT INTO `DbTerminGruppe` (`id`,`kdnr`,`lastupdate`,`blob`,`iv`,`encrypttype`) VALUES (?,?,?,?,?,?)";
            }
            
            @Override
            protected void bind(SupportSQLiteStatement stmt, DbTerminGruppe value) {
                if (value.id == null) {
                    stmt.bindNull(1);
                } else {
                    stmt.bindString(1, value.id);
                }
                if (value.kdnr == null) {
                    stmt.bindNull(2);
                } else {
                    stmt.bindString(2, value.kdnr);
                }
                if (value.lastupdate == null) {
                    stmt.bindNull(3);
                } else {
                    stmt.bindString(3, value.lastupdate);
                }
                if (value.blob == null) {
                    stmt.bindNull(4);
                } else {
                    stmt.bindBlob(4, value.blob);
                }
                if (value.iv == null) {
                    stmt.bindNull(5);
                } else {
                    stmt.bindBlob(5, value.iv);
                }
                if (value.encrypttype == null) {
                    stmt.bindNull(6);
                } else {
                    stmt.bindString(6, value.encrypttype);
                }
            }
        };
        // Adapter for DbDataUpdate, which has three string columns and no payload.
        this.__insertionAdapterOfDbDataUpdate = new EntityInsertionAdapter<DbDataUpdate>(__db) {
            @Override
            protected String createQuery() {
                // Each row pairs a type and a kdnr with a lastupdate string. updateDataUpdates,
                // getDataUpdates and deleteAllDataUpdates_TYPE_KDNR all address rows by that same
                // pair.
                return "INSERT OR ABORT INTO `DbDataUpdate` (`type`,`kdnr`,`lastupdate`) VALUES (?,?,?)";
            }
            
            @Override
            protected void bind(SupportSQLiteStatement stmt, DbDataUpdate value) {
                if (value.type == null) {
                    stmt.bindNull(1);
                } else {
                    stmt.bindString(1, value.type);
                }
                if (value.kdnr == null) {
                    stmt.bindNull(2);
                } else {
                    stmt.bindString(2, value.kdnr);
                }
                if (value.lastupdate == null) {
                    stmt.bindNull(3);
                } else {
                    stmt.bindString(3, value.lastupdate);
                }
            }
        };
        // Shared UPDATE for updateEvent. The statement is compiled once and reused by later calls.
        this.__preparedStmtOfUpdateEvent = new SharedSQLiteStatement(__db) {
            @Override
            public String createQuery() {
                // The placeholder order is iv, blob, lastupdate, datum, uid. updateEvent must bind
                // in this order, whatever the order of its parameters.
                String _query = "UPDATE DbEvent SET iv=?, blob=?, lastupdate=?, datum=? WHERE uid=?";
                return _query;
            }
        };
        this.__preparedStmtOfDeleteAllEventsKDNR = new SharedSQLiteStatement(__db) {
            @Override
            public String createQuery() {
                // With a NULL argument, kdnr=? matches no row, because a comparison with NULL is
                // never true in SQL. A null kdnr therefore deletes nothing.
                String _query = "DELETE FROM DbEvent WHERE kdnr=?";
                return _query;
            }
        };
        this.__preparedStmtOfDeleteOldEventsKDNRByDatum = new SharedSQLiteStatement(__db) {
            @Override
            public String createQuery() {
                // The datum bound here is an inclusive cutoff. With 1000, rows with datum 999 or
                // 1000 are deleted and 1001 stays, and rows whose datum is NULL stay because NULL
                // <= 1000 is not true.
                String _query = "DELETE FROM DbEvent WHERE kdnr=? AND datum <= ?";
                return _query;
            }
        };
        this.__preparedStmtOfDeleteOldEventsKDNRByLimit = new SharedSQLiteStatement(__db) {
            @Override
            public String createQuery() {
                // ?1 appears twice but is one numbered parameter, so one bind fills both places.
                // The subquery picks the ?2 newest uids of that kdnr by datum, and every other
                // event of the kdnr is deleted. Among rows with equal datum at the boundary, which
                // ones are kept is not fixed by this query.
                String _query = "DELETE FROM DbEvent WHERE kdnr=?1 AND uid NOT IN (SELECT uid FROM DbEvent WHERE kdnr=?1 ORDER BY datum DESC LIMIT ?2)";
                return _query;
            }
        };
        this.__preparedStmtOfDeleteEventsTable = new SharedSQLiteStatement(__db) {
            @Override
            public String createQuery() {
                // Without a WHERE clause this empties DbEvent for every kdnr. DbEventFile rows are
                // left in place.
                String _query = "DELETE FROM DbEvent";
                return _query;
            }
        };
        this.__preparedStmtOfDeleteAllEventFilesKDNR = new SharedSQLiteStatement(__db) {
            @Override
            public String createQuery() {
                String _query = "DELETE FROM DbEventFile WHERE kdnr= ?";
                return _query;
            }
        };
        this.__preparedStmtOfDeleteOldEventFiles = new SharedSQLiteStatement(__db) {
            @Override
            public String createQuery() {
                // This deletes files whose eventuid is absent from DbEvent. Under SQL NOT IN
                // rules, a file with a NULL eventuid is never deleted here, and a NULL uid
                // anywhere in DbEvent makes the condition NULL for every file, so nothing is
                // deleted in that case.
                String _query = "DELETE FROM DbEventFile WHERE eventuid not in (select uid from DbEvent)";
                return _query;
            }
        };
        this.__preparedStmtOfDeleteEventFilesTable = new SharedSQLiteStatement(__db) {
            @Override
            public String createQuery() {
                String _query = "DELETE FROM DbEventFile";
                return _query;
            }
        };
        this.__preparedStmtOfUpdateKdnr = new SharedSQLiteStatement(__db) {
            @Override
            public String createQuery() {
                // Rows are selected by kdnr alone, so every DbKdnr row with that kdnr receives the
                // new iv, blob and lastupdate.
                String _query = "UPDATE DbKdnr SET iv=?, blob=?, lastupdate=? WHERE kdnr=?";
                return _query;
            }
        };
        this.__preparedStmtOfDeleteAllKDNR = new SharedSQLiteStatement(__db) {
            @Override
            public String createQuery() {
                String _query = "DELETE FROM DbKdnr WHERE kdnr= ?";
                return _query;
            }
        };
        this.__preparedStmtOfDeleteKdnrTable = new SharedSQLiteStatement(__db) {
            @Override
            public String createQuery() {
                String _query = "DELETE FROM DbKdnr";
                return _query;
            }
        };
        this.__preparedStmtOfUpdateFmsgruppe = new SharedSQLiteStatement(__db) {
            @Override
            public String createQuery() {
                // After the three SET values, kdnr fills placeholder 4 and id fills 5.
                String _query = "UPDATE DbFmsGruppe SET iv=?, blob=?, lastupdate=? WHERE kdnr=? AND id=?";
                return _query;
            }
        };
        this.__preparedStmtOfDeleteAllFmsGruppenKDNR = new SharedSQLiteStatement(__db) {
            @Override
            public String createQuery() {
                String _query = "DELETE FROM DbFmsGruppe WHERE kdnr= ?";
                return _query;
            }
        };
        this.__preparedStmtOfDeleteFmsGruppenTable = new SharedSQLiteStatement(__db) {
            @Override
            public String createQuery() {
                String _query = "DELETE FROM DbFmsGruppe";
                return _query;
            }
        };
        this.__preparedStmtOfDeleteFmsgruppe = new SharedSQLiteStatement(__db) {
            @Override
            public String createQuery() {
                String _query = "DELETE FROM DbFmsGruppe WHERE id=?";
                return _query;
            }
        };
        this.__preparedStmtOfUpdateStatusGruppe = new SharedSQLiteStatement(__db) {
            @Override
            public String createQuery() {
                // The WHERE clause names id before kdnr, the reverse of the DbFmsGruppe update, so
                // id fills placeholder 4 and kdnr fills 5.
                String _query = "UPDATE DbStatusGruppe SET iv=?, blob=?, lastupdate=? WHERE id=? AND kdnr=?";
                return _query;
            }
        };
        this.__preparedStmtOfDeleteAllStatusGruppenKDNR = new SharedSQLiteStatement(__db) {
            @Override
            public String createQuery() {
                String _query = "DELETE FROM DbStatusGruppe WHERE kdnr=?";
                return _query;
            }
        };
        this.__preparedStmtOfDeleteStatusGruppenTable = new SharedSQLiteStatement(__db) {
            @Override
            public String createQuery() {
                String _query = "DELETE FROM DbStatusGruppe";
                return _query;
            }
        };
        this.__preparedStmtOfDeleteStatusgruppe = new SharedSQLiteStatement(__db) {
            @Override
            public String createQuery() {
                // Rows are matched by id with no kdnr condition.
                String _query = "DELETE FROM DbStatusGruppe WHERE id=?";
                return _query;
            }
        };
        this.__preparedStmtOfUpdateTriggerAlarm = new SharedSQLiteStatement(__db) {
            @Override
            public String createQuery() {
                // Rows are matched by id only, so an id present under several kdnr values updates
                // all of those rows.
                String _query = "UPDATE DbTriggerAlarm SET iv=?, blob=?, lastupdate=? WHERE id=?";
                return _query;
            }
        };
        this.__preparedStmtOfDeleteAllTriggerAlarmKDNR = new SharedSQLiteStatement(__db) {
            @Override
            public String createQuery() {
                String _query = "DELETE FROM DbTriggerAlarm WHERE kdnr=?";
                return _query;
            }
        };
        this.__preparedStmtOfDeleteTriggerAlarmTable = new SharedSQLiteStatement(__db) {
            @Override
            public String createQuery() {
                String _query = "DELETE FROM DbTriggerAlarm";
                return _query;
            }
        };
        this.__preparedStmtOfDeleteTriggerAlarmId = new SharedSQLiteStatement(__db) {
            @Override
            public String createQuery() {
                String _query = "DELETE FROM DbTriggerAlarm WHERE id=?";
                return _query;
            }
        };
        this.__preparedStmtOfUpdateFeedback = new SharedSQLiteStatement(__db) {
            @Override
            public String createQuery() {
                // kdnr fills placeholder 4 and id fills 5. The same pattern is used by DbTermin
                // and DbTerminGruppe.
                String _query = "UPDATE DbFeedback SET iv=?, blob=?, lastupdate=? WHERE kdnr=? AND id=?";
                return _query;
            }
        };
        this.__preparedStmtOfDeleteAllFeedbacksKDNR = new SharedSQLiteStatement(__db) {
            @Override
            public String createQuery() {
                String _query = "DELETE FROM DbFeedback WHERE kdnr=?";
                return _query;
            }
        };
        this.__preparedStmtOfDeleteFeedbackId = new SharedSQLiteStatement(__db) {
            @Override
            public String createQuery() {
                // Both keys must match, and a NULL for either one matches nothing.
                String _query = "DELETE FROM DbFeedback WHERE kdnr=? AND id=?";
                return _query;
            }
        };
        this.__preparedStmtOfDeleteFeedbacksTable = new SharedSQLiteStatement(__db) {
            @Override
            public String createQuery() {
                String _query = "DELETE FROM DbFeedback";
                return _query;
            }
        };
        this.__preparedStmtOfDeleteOldMessengerMessagesByTtl = new SharedSQLiteStatement(__db) {
            @Override
            public String createQuery() {
                // This is an inclusive cutoff applied to every kdnr at once. Rows with a NULL ttl
                // are kept, because NULL <= value is not true.
                String _query = "DELETE FROM DbMessengerMessage WHERE ttl<= ?";
                return _query;
            }
        };
        this.__preparedStmtOfDeleteAllMessengerMessagesKDNR = new SharedSQLiteStatement(__db) {
            @Override
            public String createQuery() {
                String _query = "DELETE FROM DbMessengerMessage WHERE kdnr= ?";
                return _query;
            }
        };
        this.__preparedStmtOfDeleteMessengerMessagesTable = new SharedSQLiteStatement(__db) {
            @Override
            public String createQuery() {
                String _query = "DELETE FROM DbMessengerMessage";
                return _query;
            }
        };
        this.__preparedStmtOfUpdateMessengerGruppe = new SharedSQLiteStatement(__db) {
            @Override
            public String createQuery() {
                // Rows are matched by id alone; kdnr plays no part.
                String _query = "UPDATE DbMessengerGruppe SET iv=?, blob=?, lastupdate=? WHERE id=?";
                return _query;
            }
        };
        this.__preparedStmtOfDeleteAllMessengerGruppenKDNR = new SharedSQLiteStatement(__db) {
            @Override
            public String createQuery() {
                String _query = "DELETE FROM DbMessengerGruppe WHERE kdnr=?";
                return _query;
            }
        };
        this.__preparedStmtOfDeleteMessengerGruppenTable = new SharedSQLiteStatement(__db) {
            @Override
            public String createQuery() {
                String _query = "DELETE FROM DbMessengerGruppe";
                return _query;
            }
        };
        this.__preparedStmtOfDeleteMessengerGruppe = new SharedSQLiteStatement(__db) {
            @Override
            public String createQuery() {
                String _query = "DELETE FROM DbMessengerGruppe WHERE id=?";
                return _query;
            }
        };
        this.__preparedStmtOfUpdateTermin = new SharedSQLiteStatement(__db) {
            @Override
            public String createQuery() {
                // kdnr fills placeholder 4 and id fills 5, the same layout as the DbFeedback
                // update.
                String _query = "UPDATE DbTermin SET iv=?, blob=?, lastupdate=? WHERE kdnr=? AND id=?";
                return _query;
            }
        };
        this.__preparedStmtOfDeleteAllTermineKDNR = new SharedSQLiteStatement(__db) {
            @Override
            public String createQuery() {
                String _query = "DELETE FROM DbTermin WHERE kdnr=?";
                return _query;
            }
        };
        this.__preparedStmtOfDeleteTerminId = new SharedSQLiteStatement(__db) {
            @Override
            public String createQuery() {
                // Deletes only the row matching both kdnr and id.
                String _query = "DELETE FROM DbTermin WHERE kdnr=? AND id=?";
                return _query;
            }
        };
        this.__preparedStmtOfDeleteTermineTable = new SharedSQLiteStatement(__db) {
            @Override
            public String createQuery() {
                String _query = "DELETE FROM DbTermin";
                return _query;
            }
        };
        this.__preparedStmtOfUpdateTerminGruppe = new SharedSQLiteStatement(__db) {
            @Override
            public String createQuery() {
                // kdnr fills placeholder 4 and id fills 5, the same layout as the DbTermin update.
                String _query = "UPDATE DbTerminGruppe SET iv=?, blob=?, lastupdate=? WHERE kdnr=? AND id=?";
                return _query;
            }
        };
        this.__preparedStmtOfDeleteAllTerminGruppeKDNR = new SharedSQLiteStatement(__db) {
            @Override
            public String createQuery() {
                String _query = "DELETE FROM DbTerminGruppe WHERE kdnr=?";
                return _query;
            }
        };
        this.__preparedStmtOfDeleteTerminGruppeId = new SharedSQLiteStatement(__db) {
            @Override
            public String createQuery() {
                // Deletes only the row matching both kdnr and id.
                String _query = "DELETE FROM DbTerminGruppe WHERE kdnr=? AND id=?";
                return _query;
            }
        };
        this.__preparedStmtOfDeleteTerminGruppeTable = new SharedSQLiteStatement(__db) {
            @Override
            public String createQuery() {
                String _query = "DELETE FROM DbTerminGruppe";
                return _query;
            }
        };
        this.__preparedStmtOfUpdateDataUpdates = new SharedSQLiteStatement(__db) {
            @Override
            public String createQuery() {
                // lastupdate is the only SET value, so it fills placeholder 1, with kdnr at 2 and
                // type at 3.
                String _query = "UPDATE DbDataUpdate SET lastupdate=? WHERE kdnr=? AND type=?";
                return _query;
            }
        };
        this.__preparedStmtOfDeleteAllDataUpdatesKDNR = new SharedSQLiteStatement(__db) {
            @Override
            public String createQuery() {
                String _query = "DELETE FROM DbDataUpdate WHERE kdnr= ?";
                return _query;
            }
        };
        this.__preparedStmtOfDeleteAllDataUpdates_TYPE_KDNR = new SharedSQLiteStatement(__db) {
            @Override
            public String createQuery() {
                // kdnr fills placeholder 1 and type fills 2, the same pair getDataUpdates reads.
                String _query = "DELETE FROM DbDataUpdate WHERE kdnr= ? AND type=?";
                return _query;
            }
        };
        this.__preparedStmtOfDeleteDataUpdatesTable = new SharedSQLiteStatement(__db) {
            @Override
            public String createQuery() {
                String _query = "DELETE FROM DbDataUpdate";
                return _query;
            }
        };
    }
    
    /**
     * Inserts one event in its own transaction and returns the rowid that insertAndReturnId
     * reports for it. If the insert breaks a constraint it throws out of this method, and
     * endTransaction undoes the transaction.
     */
    @Override
    public long insertEvents(DbEvent event) {
        // Throws before any statement is touched if the thread carries a coroutine context
        // inherited from a suspending transaction while no transaction is open on this thread.
        __db.assertNotSuspendingTransaction();
        // If the caller already holds a transaction on this thread, this one nests inside it, and
        // the insert becomes permanent only when the outer transaction commits.
        __db.beginTransaction();
        try {
            // insertAndReturnId borrows the adapter's compiled INSERT, binds the entity through
            // bind, executes it, and releases the statement again.
            long _result = __insertionAdapterOfDbEvent.insertAndReturnId(event);
            // Reached only after the insert has returned. An exception skips it, so endTransaction
            // rolls back instead of committing.
            __db.setTransactionSuccessful();
            return _result;
        } finally {
            // Runs on every path, so the transaction always ends: it commits if marked successful
            // and rolls back otherwise.
            __db.endTransaction();
        }
    }
    
    /**
     * Inserts one event file row the same way. eventuid is stored as given, with no check that the
     * event exists, so a file can be written before its event or without one.
     */
    @Override
    public long insertEventFiles(DbEventFile eventfile) {
        __db.assertNotSuspendingTransaction();
        __db.beginTransaction();
        try {
            long _result = __insertionAdapterOfDbEventFile.insertAndReturnId(eventfile);
            __db.setTransactionSuccessful();
            return _result;
        } finally {
            __db.endTransaction();
        }
    }
    
    /**
     * Inserts one DbKdnr row and returns its rowid as a Long. The value is boxed from the
     * primitive long that insertAndReturnId returns, so it is never null even though the type
     * allows it.
     */
    @Override
    public Long insertKdnr(DbKdnr config) {
        __db.assertNotSuspendingTransaction();
        __db.beginTransaction();
        try {
            Long _result = __insertionAdapterOfDbKdnr.insertAndReturnId(config);
            __db.setTransactionSuccessful();
            return _result;
        } finally {
            __db.endTransaction();
        }
    }
    
    /**
     * Inserts one DbFmsGruppe row in its own transaction and returns its rowid. An existing row is
     * not replaced, so changing a group's payload goes through updateFmsgruppe.
     */
    @Override
    public Long insertFmsGruppe(DbFmsGruppe fmsgruppe) {
        __db.assertNotSuspendingTransaction();
        __db.beginTransaction();
        try {
            Long _result = __insertionAdapterOfDbFmsGruppe.insertAndReturnId(fmsgruppe);
            __db.setTransactionSuccessful();
            return _result;
        } finally {
            __db.endTransaction();
        }
    }
    
    /**
     * Inserts one DbStatusGruppe row and returns its rowid. A constraint failure throws and leaves
     * DbStatusGruppe as it was, because the transaction is not marked successful.
     */
    @Override
    public Long insertStatusGruppen(DbStatusGruppe status) {
        __db.assertNotSuspendingTransaction();
        __db.beginTransaction();
        try {
            Long _result = __insertionAdapterOfDbStatusGruppe.insertAndReturnId(status);
            __db.setTransactionSuccessful();
            return _result;
        } finally {
            __db.endTransaction();
        }
    }
    
    /**
     * Inserts one DbTriggerAlarm row and returns its rowid. Like the other inserts it commits only
     * its own statement, so a failure rolls back this row alone.
     */
    @Override
    public Long insertTriggerAlarm(DbTriggerAlarm triggeralarm) {
        __db.assertNotSuspendingTransaction();
        __db.beginTransaction();
        try {
            Long _result = __insertionAdapterOfDbTriggerAlarm.insertAndReturnId(triggeralarm);
            __db.setTransactionSuccessful();
            return _result;
        } finally {
            __db.endTransaction();
        }
    }
    
    /**
     * Inserts one DbFeedback row, including its position, and returns its rowid. updateFeedback
     * later changes only iv, blob and lastupdate, so the position written here stays unless the
     * row is deleted and inserted again.
     */
    @Override
    public Long insertFeedBack(DbFeedback feedbacks) {
        __db.assertNotSuspendingTransaction();
        __db.beginTransaction();
        try {
            Long _result = __insertionAdapterOfDbFeedback.insertAndReturnId(feedbacks);
            __db.setTransactionSuccessful();
            return _result;
        } finally {
            __db.endTransaction();
        }
    }
    
    /**
     * Inserts one DbMessengerMessage row and returns its rowid. The row's ttl, as written here,
     * decides when deleteOldMessengerMessagesByTtl removes it.
     */
    @Override
    public Long insertMessengerMessage(DbMessengerMessage config) {
        __db.assertNotSuspendingTransaction();
        __db.beginTransaction();
        try {
            Long _result = __insertionAdapterOfDbMessengerMessage.insertAndReturnId(config);
            __db.setTransactionSuccessful();
            return _result;
        } finally {
            __db.endTransaction();
        }
    }
    
    /**
     * Inserts one DbMessengerGruppe row and returns its rowid. Changes to the row afterwards go
     * through updateMessengerGruppe, which matches on id alone.
     */
    @Override
    public Long insertMessengerGruppe(DbMessengerGruppe config) {
        __db.assertNotSuspendingTransaction();
        __db.beginTransaction();
        try {
            Long _result = __insertionAdapterOfDbMessengerGruppe.insertAndReturnId(config);
            __db.setTransactionSuccessful();
            return _result;
        } finally {
            __db.endTransaction();
        }
    }
    
    /**
     * Inserts one DbTermin row and returns its rowid. The insert is wrapped in its own begin,
     * mark-successful, end sequence.
     */
    @Override
    public Long insertTermin(DbTermin termine) {
        __db.assertNotSuspendingTransaction();
        __db.beginTransaction();
        try {
            Long _result = __insertionAdapterOfDbTermin.insertAndReturnId(termine);
            __db.setTransactionSuccessful();
            return _result;
        } finally {
            __db.endTransaction();
        }
    }
    
    /**
     * Inserts one DbTerminGruppe row and returns its rowid. A failed insert throws and rolls back.
     */
    @Override
    public Long insertTerminGruppe(DbTerminGruppe termingruppe) {
        __db.assertNotSuspendingTransaction();
        __db.beginTransaction();
        try {
            Long _result = __insertionAdapterOfDbTerminGruppe.insertAndReturnId(termingruppe);
            __db.setTransactionSuccessful();
            return _result;
        } finally {
            __db.endTransaction();
        }
    }
    
    /**
     * Inserts one DbDataUpdate row and returns its rowid. When updateDataUpdates returns 0 because
     * a kdnr and type pair has no row yet, this is the method that creates the row.
     */
    @Override
    public Long insertDataUpdates(DbDataUpdate dataupdate) {
        __db.assertNotSuspendingTransaction();
        __db.beginTransaction();
        try {
            Long _result = __insertionAdapterOfDbDataUpdate.insertAndReturnId(dataupdate);
            __db.setTransactionSuccessful();
            return _result;
        } finally {
            __db.endTransaction();
        }
    }
    
    /**
     * Overwrites iv, blob, lastupdate and datum on the DbEvent rows whose uid matches and returns
     * how many rows changed. A result of 0 means no row has that uid, since this method never
     * inserts.
     */
    @Override
    public int updateEvent(String uid, byte[] iv, byte[] blob, String lastupdate, Long datum) {
        __db.assertNotSuspendingTransaction();
        // acquire hands out the shared compiled statement. If another call is holding it at the
        // moment, a separate statement is compiled for this call instead. release in the outer
        // finally hands it back.
        final SupportSQLiteStatement _stmt = __preparedStmtOfUpdateEvent.acquire();
        // Binding follows the placeholder order of the UPDATE, so uid, the first Java parameter,
        // is bound last at index 5.
        int _argIndex = 1;
        if (iv == null) {
            _stmt.bindNull(_argIndex);
        } else {
            _stmt.bindBlob(_argIndex, iv);
        }
        _argIndex = 2;
        if (blob == null) {
            _stmt.bindNull(_argIndex);
        } else {
            _stmt.bindBlob(_argIndex, blob);
        }
        _argIndex = 3;
        if (lastupdate == null) {
            _stmt.bindNull(_argIndex);
        } else {
            _stmt.bindString(_argIndex, lastupdate);
        }
        // datum is a nullable Long, so passing null writes NULL into datum.
        // deleteOldEventsKDNRByDatum then never deletes that event.
        _argIndex = 4;
        if (datum == null) {
            _stmt.bindNull(_argIndex);
        } else {
            _stmt.bindLong(_argIndex, datum);
        }
        _argIndex = 5;
        if (uid == null) {
            _stmt.bindNull(_argIndex);
        } else {
            _stmt.bindString(_argIndex, uid);
        }
        // Binding happens before the transaction opens. The outer finally releases the statement
        // even if beginTransaction or the update throws; otherwise the shared statement would stay
        // marked as taken and every later call would compile a new one.
        try {
            __db.beginTransaction();
            try {
                // executeUpdateDelete returns the number of rows the UPDATE changed, which is
                // returned only after the commit has been arranged.
                final int _result = _stmt.executeUpdateDelete();
                __db.setTransactionSuccessful();
                return _result;
            } finally {
                __db.endTransaction();
            }
        } finally {
            __preparedStmtOfUpdateEvent.release(_stmt);
        }
    }
    
    /**
     * Deletes every DbEvent row of one kdnr and returns no count. Files of those events stay until
     * deleteAllEventFilesKDNR or deleteOldEventFiles runs.
     */
    @Override
    public void deleteAllEventsKDNR(String kdnr) {
        __db.assertNotSuspendingTransaction();
        final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteAllEventsKDNR.acquire();
        int _argIndex = 1;
        // A null kdnr is bound as NULL, and kdnr=NULL never holds, so this call then deletes
        // nothing rather than every row.
        if (kdnr == null) {
            _stmt.bindNull(_argIndex);
        } else {
            _stmt.bindString(_argIndex, kdnr);
        }
        try {
            __db.beginTransaction();
            try {
                // executeUpdateDelete still reports how many rows went, but the count is dropped
                // because the method returns void.
                _stmt.executeUpdateDelete();
                __db.setTransactionSuccessful();
            } finally {
                __db.endTransaction();
            }
        } finally {
            __preparedStmtOfDeleteAllEventsKDNR.release(_stmt);
        }
    }
    
    /**
     * Deletes the events of one kdnr whose datum is at or below the cutoff and returns how many
     * were deleted. For a kdnr whose events have datum 5, 10 and 15 and a cutoff of 10, two rows
     * are deleted and 2 is returned.
     */
    @Override
    public int deleteOldEventsKDNRByDatum(String kdnr, long datum) {
        __db.assertNotSuspendingTransaction();
        final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteOldEventsKDNRByDatum.acquire();
        int _argIndex = 1;
        if (kdnr == null) {
            _stmt.bindNull(_argIndex);
        } else {
            _stmt.bindString(_argIndex, kdnr);
        }
        _argIndex = 2;
        // datum is a primitive long here, so there is no null branch and the cutoff is always a
        // concrete number.
        _stmt.bindLong(_argIndex, datum);
        try {
            __db.beginTransaction();
            try {
                final int _result = _stmt.executeUpdateDelete();
                __db.setTransactionSuccessful();
                return _result;
            } finally {
                __db.endTransaction();
            }
        } finally {
            __preparedStmtOfDeleteOldEventsKDNRByDatum.release(_stmt);
        }
    }
    
    /**
     * Trims one kdnr down to its newest limit events by datum and returns how many rows were
     * removed. With 25 events and limit 20 it deletes the 5 oldest and returns 5; with 12 events
     * it deletes nothing and returns 0.
     */
    @Override
    public int deleteOldEventsKDNRByLimit(String kdnr, long limit) {
        __db.assertNotSuspendingTransaction();
        final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteOldEventsKDNRByLimit.acquire();
        int _argIndex = 1;
        if (kdnr == null) {
            _stmt.bindNull(_argIndex);
        } else {
            _stmt.bindString(_argIndex, kdnr);
        }
        _argIndex = 2;
        // kdnr appears twice in the SQL but only two binds are made, because both uses are the
        // numbered ?1 and limit fills ?2. A limit of 0 keeps nothing and deletes every event of
        // the kdnr, while a negative limit means no bound to SQLite and deletes nothing.
        _stmt.bindLong(_argIndex, limit);
        try {
            __db.beginTransaction();
            try {
                final int _result = _stmt.executeUpdateDelete();
                __db.setTransactionSuccessful();
                return _result;
            } finally {
                __db.endTransaction();
            }
        } finally {
            __preparedStmtOfDeleteOldEventsKDNRByLimit.release(_stmt);
        }
    }
    
    /**
     * Empties DbEvent for every kdnr. DbEventFile is not touched, so its eventuid values point at
     * missing events until deleteOldEventFiles or deleteEventFilesTable runs.
     */
    @Override
    public void deleteEventsTable() {
        __db.assertNotSuspendingTransaction();
        final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteEventsTable.acquire();
        try {
            __db.beginTransaction();
            try {
                _stmt.executeUpdateDelete();
                __db.setTransactionSuccessful();
            } finally {
                __db.endTransaction();
            }
        } finally {
            __preparedStmtOfDeleteEventsTable.release(_stmt);
        }
    }
    
    /**
     * Deletes every DbEventFile row with this kdnr, whichever event each file belongs to, and
     * returns no count. A null kdnr matches nothing.
     */
    @Override
    public void deleteAllEventFilesKDNR(String kdnr) {
        __db.assertNotSuspendingTransaction();
        final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteAllEventFilesKDNR.acquire();
        int _argIndex = 1;
        if (kdnr == null) {
            _stmt.bindNull(_argIndex);
        } else {
            _stmt.bindString(_argIndex, kdnr);
        }
        try {
            __db.beginTransaction();
            try {
                _stmt.executeUpdateDelete();
                __db.setTransactionSuccessful();
            } finally {
                __db.endTransaction();
            }
        } finally {
            __preparedStmtOfDeleteAllEventFilesKDNR.release(_stmt);
        }
    }
    
    /**
     * Removes event files whose eventuid no longer names any DbEvent uid and returns the count.
     * Run after deleting events, it clears the files left behind: with events a and b and files
     * pointing at a, a and c, it deletes one row and returns 1.
     */
    @Override
    public int deleteOldEventFiles() {
        __db.assertNotSuspendingTransaction();
        final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteOldEventFiles.acquire();
        try {
            __db.beginTransaction();
            try {
                final int _result = _stmt.executeUpdateDelete();
                __db.setTransactionSuccessful();
                return _result;
            } finally {
                __db.endTransaction();
            }
        } finally {
            __preparedStmtOfDeleteOldEventFiles.release(_stmt);
        }
    }
    
    /**
     * Empties DbEventFile for every kdnr. DbEvent is left unchanged.
     */
    @Override
    public void deleteEventFilesTable() {
        __db.assertNotSuspendingTransaction();
        final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteEventFilesTable.acquire();
        try {
            __db.beginTransaction();
            try {
                _stmt.executeUpdateDelete();
                __db.setTransactionSuccessful();
            } finally {
                __db.endTransaction();
            }
        } finally {
            __preparedStmtOfDeleteEventFilesTable.release(_stmt);
        }
    }
    
    /**
     * Rewrites iv, blob and lastupdate on the DbKdnr rows with this kdnr and returns the number
     * changed. bemerkung and sorting keep their values because the UPDATE does not name them.
     */
    @Override
    public int updateKdnr(String kdnr, byte[] iv, byte[] blob, String lastupdate) {
        __db.assertNotSuspendingTransaction();
        final SupportSQLiteStatement _stmt = __preparedStmtOfUpdateKdnr.acquire();
        int _argIndex = 1;
        if (iv == null) {
            _stmt.bindNull(_argIndex);
        } else {
            _stmt.bindBlob(_argIndex, iv);
        }
        _argIndex = 2;
        if (blob == null) {
            _stmt.bindNull(_argIndex);
        } else {
            _stmt.bindBlob(_argIndex, blob);
        }
        _argIndex = 3;
        if (lastupdate == null) {
            _stmt.bindNull(_argIndex);
        } else {
            _stmt.bindString(_argIndex, lastupdate);
        }
        // kdnr is the first Java parameter but the WHERE value, so it binds at index 4, after the
        // three SET values.
        _argIndex = 4;
        if (kdnr == null) {
            _stmt.bindNull(_argIndex);
        } else {
            _stmt.bindString(_argIndex, kdnr);
        }
        try {
            __db.beginTransaction();
            try {
                final int _result = _stmt.executeUpdateDelete();
                __db.setTransactionSuccessful();
                return _result;
            } finally {
                __db.endTransaction();
            }
        } finally {
            __preparedStmtOfUpdateKdnr.release(_stmt);
        }
    }
    
    /**
     * Deletes the DbKdnr rows for one kdnr. That kdnr's rows in the event, group, message,
     * appointment and data-update tables stay until each table's own per-kdnr delete runs.
     */
    @Override
    public void deleteAllKDNR(String kdnr) {
        __db.assertNotSuspendingTransaction();
        final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteAllKDNR.acquire();
        int _argIndex = 1;
        if (kdnr == null) {
            _stmt.bindNull(_argIndex);
        } else {
            _stmt.bindString(_argIndex, kdnr);
        }
        try {
            __db.beginTransaction();
            try {
                _stmt.executeUpdateDelete();
                __db.setTransactionSuccessful();
            } finally {
                __db.endTransaction();
            }
        } finally {
            __preparedStmtOfDeleteAllKDNR.release(_stmt);
        }
    }
    
    /**
     * Empties DbKdnr. The other tables keep their rows, including rows whose kdnr now has no
     * DbKdnr entry.
     */
    @Override
    public void deleteKdnrTable() {
        __db.assertNotSuspendingTransaction();
        final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteKdnrTable.acquire();
        try {
            __db.beginTransaction();
            try {
                _stmt.executeUpdateDelete();
                __db.setTransactionSuccessful();
            } finally {
                __db.endTransaction();
            }
        } finally {
            __preparedStmtOfDeleteKdnrTable.release(_stmt);
        }
    }
    
    /**
     * Rewrites one group's iv, blob and lastupdate, matching on both kdnr and id, and returns the
     * changed-row count. The same id under a different kdnr is not touched.
     */
    @Override
    public int updateFmsgruppe(String gruppenid, byte[] iv, byte[] blob, String kdnr,
            String lastupdate) {
        __db.assertNotSuspendingTransaction();
        final SupportSQLiteStatement _stmt = __preparedStmtOfUpdateFmsgruppe.acquire();
        int _argIndex = 1;
        if (iv == null) {
            _stmt.bindNull(_argIndex);
        } else {
            _stmt.bindBlob(_argIndex, iv);
        }
        _argIndex = 2;
        if (blob == null) {
            _stmt.bindNull(_argIndex);
        } else {
            _stmt.bindBlob(_argIndex, blob);
        }
        _argIndex = 3;
        if (lastupdate == null) {
            _stmt.bindNull(_argIndex);
        } else {
            _stmt.bindString(_argIndex, lastupdate);
        }
        // kdnr binds at 4 because it is the first WHERE value, even though it is the fourth Java
        // parameter.
        _argIndex = 4;
        if (kdnr == null) {
            _stmt.bindNull(_argIndex);
        } else {
            _stmt.bindString(_argIndex, kdnr);
        }
        // gruppenid, the first Java parameter, binds last at 5 to fill id=?. Swapping these two
        // binds would look up the id in the kdnr column.
        _argIndex = 5;
        if (gruppenid == null) {
            _stmt.bindNull(_argIndex);
        } else {
            _stmt.bindString(_argIndex, gruppenid);
        }
        try {
            __db.beginTransaction();
            try {
                final int _result = _stmt.executeUpdateDelete();
                __db.setTransactionSuccessful();
                return _result;
            } finally {
                __db.endTransaction();
            }
        } finally {
            __preparedStmtOfUpdateFmsgruppe.release(_stmt);
        }
    }
    
    /**
     * Deletes every DbFmsGruppe row of one kdnr and returns no count. A null kdnr matches nothing.
     */
    @Override
    public void deleteAllFmsGruppenKDNR(String kdnr) {
        __db.assertNotSuspendingTransaction();
        final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteAllFmsGruppenKDNR.acquire();
        int _argIndex = 1;
        if (kdnr == null) {
            _stmt.bindNull(_argIndex);
        } else {
            _stmt.bindString(_argIndex, kdnr);
        }
        try {
            __db.beginTransaction();
            try {
                _stmt.executeUpdateDelete();
                __db.setTransactionSuccessful();
            } finally {
                __db.endTransaction();
            }
        } finally {
            __preparedStmtOfDeleteAllFmsGruppenKDNR.release(_stmt);
        }
    }
    
    /**
     * Empties DbFmsGruppe for every kdnr.
     */
    @Override
    public void deleteFmsGruppenTable() {
        __db.assertNotSuspendingTransaction();
        final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteFmsGruppenTable.acquire();
        try {
            __db.beginTransaction();
            try {
                _stmt.executeUpdateDelete();
                __db.setTransactionSuccessful();
            } finally {
                __db.endTransaction();
            }
        } finally {
            __preparedStmtOfDeleteFmsGruppenTable.release(_stmt);
        }
    }
    
    /**
     * Deletes DbFmsGruppe rows by id alone and returns the count. Unlike updateFmsgruppe it does
     * not narrow by kdnr, so an id present under two kdnr values loses both rows.
     */
    @Override
    public int deleteFmsgruppe(String gruppenid) {
        __db.assertNotSuspendingTransaction();
        final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteFmsgruppe.acquire();
        int _argIndex = 1;
        if (gruppenid == null) {
            _stmt.bindNull(_argIndex);
        } else {
            _stmt.bindString(_argIndex, gruppenid);
        }
        try {
            __db.beginTransaction();
            try {
                final int _result = _stmt.executeUpdateDelete();
                __db.setTransactionSuccessful();
                return _result;
            } finally {
                __db.endTransaction();
            }
        } finally {
            __preparedStmtOfDeleteFmsgruppe.release(_stmt);
        }
    }
    
    /**
     * Rewrites iv, blob and lastupdate for the status group matched by id and kdnr and returns the
     * changed-row count, which is 0 when the pair is absent.
     */
    @Override
    public int updateStatusGruppe(String id, byte[] iv, byte[] blob, String lastupdate, String kdnr) {
        __db.assertNotSuspendingTransaction();
        final SupportSQLiteStatement _stmt = __preparedStmtOfUpdateStatusGruppe.acquire();
        int _argIndex = 1;
        if (iv == null) {
            _stmt.bindNull(_argIndex);
        } else {
            _stmt.bindBlob(_argIndex, iv);
        }
        _argIndex = 2;
        if (blob == null) {
            _stmt.bindNull(_argIndex);
        } else {
            _stmt.bindBlob(_argIndex, blob);
        }
        _argIndex = 3;
        if (lastupdate == null) {
            _stmt.bindNull(_argIndex);
        } else {
            _stmt.bindString(_argIndex, lastupdate);
        }
        // Here the WHERE clause names id before kdnr, so id binds at 4 and kdnr at 5, the reverse
        // of updateFmsgruppe. Reordering the SQL without reordering these binds would swap the two
        // keys.
        _argIndex = 4;
        if (id == null) {
            _stmt.bindNull(_argIndex);
        } else {
            _stmt.bindString(_argIndex, id);
        }
        _argIndex = 5;
        if (kdnr == null) {
            _stmt.bindNull(_argIndex);
        } else {
            _stmt.bindString(_argIndex, kdnr);
        }
        try {
            __db.beginTransaction();
            try {
                final int _result = _stmt.executeUpdateDelete();
                __db.setTransactionSuccessful();
                return _result;
            } finally {
                __db.endTransaction();
            }
        } finally {
            __preparedStmtOfUpdateStatusGruppe.release(_stmt);
        }
    }
    
    /**
     * Deletes every DbStatusGruppe row of one kdnr. getCountStatusGruppenKDNR returns 0 for that
     * kdnr afterwards.
     */
    @Override
    public void deleteAllStatusGruppenKDNR(String kdnr) {
        __db.assertNotSuspendingTransaction();
        final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteAllStatusGruppenKDNR.acquire();
        int _argIndex = 1;
        if (kdnr == null) {
            _stmt.bindNull(_argIndex);
        } else {
            _stmt.bindString(_argIndex, kdnr);
        }
        try {
            __db.beginTransaction();
            try {
                _stmt.executeUpdateDelete();
                __db.setTransactionSuccessful();
            } finally {
                __db.endTransaction();
            }
        } finally {
            __preparedStmtOfDeleteAllStatusGruppenKDNR.release(_stmt);
        }
    }
    
    /**
     * Empties DbStatusGruppe for every kdnr.
     */
    @Override
    public void deleteStatusGruppenTable() {
        __db.assertNotSuspendingTransaction();
        final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteStatusGruppenTable.acquire();
        try {
            __db.beginTransaction();
            try {
                _stmt.executeUpdateDelete();
                __db.setTransactionSuccessful();
            } finally {
                __db.endTransaction();
            }
        } finally {
            __preparedStmtOfDeleteStatusGruppenTable.release(_stmt);
        }
    }
    
    /**
     * Deletes DbStatusGruppe rows by id alone, across all kdnr values, and returns how many went.
     */
    @Override
    public int deleteStatusgruppe(String gruppenid) {
        __db.assertNotSuspendingTransaction();
        final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteStatusgruppe.acquire();
        int _argIndex = 1;
        if (gruppenid == null) {
            _stmt.bindNull(_argIndex);
        } else {
            _stmt.bindString(_argIndex, gruppenid);
        }
        try {
            __db.beginTransaction();
            try {
                final int _result = _stmt.executeUpdateDelete();
                __db.setTransactionSuccessful();
                return _result;
            } finally {
                __db.endTransaction();
            }
        } finally {
            __preparedStmtOfDeleteStatusgruppe.release(_stmt);
        }
    }
    
    /**
     * Rewrites iv, blob and lastupdate on trigger alarms matched by id alone, across all kdnr
     * values, and returns the number changed.
     */
    @Override
    public int updateTriggerAlarm(String id, byte[] iv, byte[] blob, String lastupdate) {
        __db.assertNotSuspendingTransaction();
        final SupportSQLiteStatement _stmt = __preparedStmtOfUpdateTriggerAlarm.acquire();
        int _argIndex = 1;
        if (iv == null) {
            _stmt.bindNull(_argIndex);
        } else {
            _stmt.bindBlob(_argIndex, iv);
        }
        _argIndex = 2;
        if (blob == null) {
            _stmt.bindNull(_argIndex);
        } else {
            _stmt.bindBlob(_argIndex, blob);
        }
        _argIndex = 3;
        if (lastupdate == null) {
            _stmt.bindNull(_argIndex);
        } else {
            _stmt.bindString(_argIndex, lastupdate);
        }
        // id is the only WHERE value, so it takes index 4 right after the SET values.
        _argIndex = 4;
        if (id == null) {
            _stmt.bindNull(_argIndex);
        } else {
            _stmt.bindString(_argIndex, id);
        }
        try {
            __db.beginTransaction();
            try {
                final int _result = _stmt.executeUpdateDelete();
                __db.setTransactionSuccessful();
                return _result;
            } finally {
                __db.endTransaction();
            }
        } finally {
            __preparedStmtOfUpdateTriggerAlarm.release(_stmt);
        }
    }
    
    /**
     * Deletes every DbTriggerAlarm row of one kdnr and returns no count.
     */
    @Override
    public void deleteAllTriggerAlarmKDNR(String kdnr) {
        __db.assertNotSuspendingTransaction();
        final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteAllTriggerAlarmKDNR.acquire();
        int _argIndex = 1;
        if (kdnr == null) {
            _stmt.bindNull(_argIndex);
        } else {
            _stmt.bindString(_argIndex, kdnr);
        }
        try {
            __db.beginTransaction();
            try {
                _stmt.executeUpdateDelete();
                __db.setTransactionSuccessful();
            } finally {
                __db.endTransaction();
            }
        } finally {
            __preparedStmtOfDeleteAllTriggerAlarmKDNR.release(_stmt);
        }
    }
    
    /**
     * Empties DbTriggerAlarm for every kdnr.
     */
    @Override
    public void deleteTriggerAlarmTable() {
        __db.assertNotSuspendingTransaction();
        final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteTriggerAlarmTable.acquire();
        try {
            __db.beginTransaction();
            try {
                _stmt.executeUpdateDelete();
                __db.setTransactionSuccessful();
            } finally {
                __db.endTransaction();
            }
        } finally {
            __preparedStmtOfDeleteTriggerAlarmTable.release(_stmt);
        }
    }
    
    /**
     * Deletes trigger alarms by id alone and returns how many rows went, 0 when the id is unknown
     * or null.
     */
    @Override
    public int deleteTriggerAlarmId(String id) {
        __db.assertNotSuspendingTransaction();
        final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteTriggerAlarmId.acquire();
        int _argIndex = 1;
        if (id == null) {
            _stmt.bindNull(_argIndex);
        } else {
            _stmt.bindString(_argIndex, id);
        }
        try {
            __db.beginTransaction();
            try {
                final int _result = _stmt.executeUpdateDelete();
                __db.setTransactionSuccessful();
                return _result;
            } finally {
                __db.endTransaction();
            }
        } finally {
            __preparedStmtOfDeleteTriggerAlarmId.release(_stmt);
        }
    }
    
    /**
     * Rewrites a feedback's iv, blob and lastupdate, matching on kdnr and id. position is not in
     * the UPDATE, so it keeps the value written at insert.
     */
    @Override
    public int updateFeedback(String kdnr, String id, byte[] iv, byte[] blob, String lastupdate) {
        __db.assertNotSuspendingTransaction();
        final SupportSQLiteStatement _stmt = __preparedStmtOfUpdateFeedback.acquire();
        int _argIndex = 1;
        if (iv == null) {
            _stmt.bindNull(_argIndex);
        } else {
            _stmt.bindBlob(_argIndex, iv);
        }
        _argIndex = 2;
        if (blob == null) {
            _stmt.bindNull(_argIndex);
        } else {
            _stmt.bindBlob(_argIndex, blob);
        }
        _argIndex = 3;
        if (lastupdate == null) {
            _stmt.bindNull(_argIndex);
        } else {
            _stmt.bindString(_argIndex, lastupdate);
        }
        // Both keys follow the three SET values: kdnr binds at 4 and id at 5, matching "WHERE
        // kdnr=? AND id=?".
        _argIndex = 4;
        if (kdnr == null) {
            _stmt.bindNull(_argIndex);
        } else {
            _stmt.bindString(_argIndex, kdnr);
        }
        _argIndex = 5;
        if (id == null) {
            _stmt.bindNull(_argIndex);
        } else {
            _stmt.bindString(_argIndex, id);
        }
        try {
            __db.beginTransaction();
            try {
                final int _result = _stmt.executeUpdateDelete();
                __db.setTransactionSuccessful();
                return _result;
            } finally {
                __db.endTransaction();
            }
        } finally {
            __preparedStmtOfUpdateFeedback.release(_stmt);
        }
    }
    
    /**
     * Deletes every DbFeedback row of one kdnr and, unlike the event and group variants, returns
     * how many rows were removed.
     */
    @Override
    public int deleteAllFeedbacksKDNR(String kdnr) {
        __db.assertNotSuspendingTransaction();
        final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteAllFeedbacksKDNR.acquire();
        int _argIndex = 1;
        if (kdnr == null) {
            _stmt.bindNull(_argIndex);
        } else {
            _stmt.bindString(_argIndex, kdnr);
        }
        try {
            __db.beginTransaction();
            try {
                final int _result = _stmt.executeUpdateDelete();
                __db.setTransactionSuccessful();
                return _result;
            } finally {
                __db.endTransaction();
            }
        } finally {
            __preparedStmtOfDeleteAllFeedbacksKDNR.release(_stmt);
        }
    }
    
    /**
     * Deletes the feedback with this kdnr and id pair and returns the count, usually 0 or 1.
     * Passing null for either key matches nothing.
     */
    @Override
    public int deleteFeedbackId(String kdnr, String id) {
        __db.assertNotSuspendingTransaction();
        final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteFeedbackId.acquire();
        int _argIndex = 1;
        if (kdnr == null) {
            _stmt.bindNull(_argIndex);
        } else {
            _stmt.bindString(_argIndex, kdnr);
        }
        _argIndex = 2;
        if (id == null) {
            _stmt.bindNull(_argIndex);
        } else {
            _stmt.bindString(_argIndex, id);
        }
        try {
            __db.beginTransaction();
            try {
                final int _result = _stmt.executeUpdateDelete();
                __db.setTransactionSuccessful();
                return _result;
            } finally {
                __db.endTransaction();
            }
        } finally {
            __preparedStmtOfDeleteFeedbackId.release(_stmt);
        }
    }
    
    /**
     * Empties DbFeedback for every kdnr.
     */
    @Override
    public void deleteFeedbacksTable() {
        __db.assertNotSuspendingTransaction();
        final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteFeedbacksTable.acquire();
        try {
            __db.beginTransaction();
            try {
                _stmt.executeUpdateDelete();
                __db.setTransactionSuccessful();
            } finally {
                __db.endTransaction();
            }
        } finally {
            __preparedStmtOfDeleteFeedbacksTable.release(_stmt);
        }
    }
    
    /**
     * Deletes messenger messages of every kdnr whose ttl is at or below the argument and returns
     * the count. With ttl values 100, 200 and 300 and an argument of 200, two rows go; rows with a
     * NULL ttl are never deleted here.
     */
    @Override
    public int deleteOldMessengerMessagesByTtl(long ttl) {
        __db.assertNotSuspendingTransaction();
        final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteOldMessengerMessagesByTtl.acquire();
        int _argIndex = 1;
        // ttl is a primitive long, so the cutoff is always bound as a number.
        _stmt.bindLong(_argIndex, ttl);
        try {
            __db.beginTransaction();
            try {
                final int _result = _stmt.executeUpdateDelete();
                __db.setTransactionSuccessful();
                return _result;
            } finally {
                __db.endTransaction();
            }
        } finally {
            __preparedStmtOfDeleteOldMessengerMessagesByTtl.release(_stmt);
        }
    }
    
    /**
     * Deletes every DbMessengerMessage row of one kdnr and returns no count.
     */
    @Override
    public void deleteAllMessengerMessagesKDNR(String kdnr) {
        __db.assertNotSuspendingTransaction();
        final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteAllMessengerMessagesKDNR.acquire();
        int _argIndex = 1;
        if (kdnr == null) {
            _stmt.bindNull(_argIndex);
        } else {
            _stmt.bindString(_argIndex, kdnr);
        }
        try {
            __db.beginTransaction();
            try {
                _stmt.executeUpdateDelete();
                __db.setTransactionSuccessful();
            } finally {
                __db.endTransaction();
            }
        } finally {
            __preparedStmtOfDeleteAllMessengerMessagesKDNR.release(_stmt);
        }
    }
    
    /**
     * Empties DbMessengerMessage for every kdnr.
     */
    @Override
    public void deleteMessengerMessagesTable() {
        __db.assertNotSuspendingTransaction();
        final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteMessengerMessagesTable.acquire();
        try {
            __db.beginTransaction();
            try {
                _stmt.executeUpdateDelete();
                __db.setTransactionSuccessful();
            } finally {
                __db.endTransaction();
            }
        } finally {
            __preparedStmtOfDeleteMessengerMessagesTable.release(_stmt);
        }
    }
    
    /**
     * Rewrites iv, blob and lastupdate on messenger groups matched by id alone and returns the
     * number changed. kdnr is not part of the match.
     */
    @Override
    public int updateMessengerGruppe(String id, byte[] iv, byte[] blob, String lastupdate) {
        __db.assertNotSuspendingTransaction();
        final SupportSQLiteStatement _stmt = __preparedStmtOfUpdateMessengerGruppe.acquire();
        int _argIndex = 1;
        if (iv == null) {
            _stmt.bindNull(_argIndex);
        } else {
            _stmt.bindBlob(_argIndex, iv);
        }
        _argIndex = 2;
        if (blob == null) {
            _stmt.bindNull(_argIndex);
        } else {
            _stmt.bindBlob(_argIndex, blob);
        }
        _argIndex = 3;
        if (lastupdate == null) {
            _stmt.bindNull(_argIndex);
        } else {
            _stmt.bindString(_argIndex, lastupdate);
        }
        _argIndex = 4;
        if (id == null) {
            _stmt.bindNull(_argIndex);
        } else {
            _stmt.bindString(_argIndex, id);
        }
        try {
            __db.beginTransaction();
            try {
                final int _result = _stmt.executeUpdateDelete();
                __db.setTransactionSuccessful();
                return _result;
            } finally {
                __db.endTransaction();
            }
        } finally {
            __preparedStmtOfUpdateMessengerGruppe.release(_stmt);
        }
    }
    
    /**
     * Deletes every DbMessengerGruppe row of one kdnr. getCountMessengerGruppenKDNR reports 0 for
     * it afterwards.
     */
    @Override
    public void deleteAllMessengerGruppenKDNR(String kdnr) {
        __db.assertNotSuspendingTransaction();
        final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteAllMessengerGruppenKDNR.acquire();
        int _argIndex = 1;
        if (kdnr == null) {
            _stmt.bindNull(_argIndex);
        } else {
            _stmt.bindString(_argIndex, kdnr);
        }
        try {
            __db.beginTransaction();
            try {
                _stmt.executeUpdateDelete();
                __db.setTransactionSuccessful();
            } finally {
                __db.endTransaction();
            }
        } finally {
            __preparedStmtOfDeleteAllMessengerGruppenKDNR.release(_stmt);
        }
    }
    
    /**
     * Empties DbMessengerGruppe for every kdnr.
     */
    @Override
    public void deleteMessengerGruppenTable() {
        __db.assertNotSuspendingTransaction();
        final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteMessengerGruppenTable.acquire();
        try {
            __db.beginTransaction();
            try {
                _stmt.executeUpdateDelete();
                __db.setTransactionSuccessful();
            } finally {
                __db.endTransaction();
            }
        } finally {
            __preparedStmtOfDeleteMessengerGruppenTable.release(_stmt);
        }
    }
    
    /**
     * Deletes messenger groups by id alone, across all kdnr values, and returns how many rows
     * went.
     */
    @Override
    public int deleteMessengerGruppe(String id) {
        __db.assertNotSuspendingTransaction();
        final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteMessengerGruppe.acquire();
        int _argIndex = 1;
        if (id == null) {
            _stmt.bindNull(_argIndex);
        } else {
            _stmt.bindString(_argIndex, id);
        }
        try {
            __db.beginTransaction();
            try {
                final int _result = _stmt.executeUpdateDelete();
                __db.setTransactionSuccessful();
                return _result;
            } finally {
                __db.endTransaction();
            }
        } finally {
            __preparedStmtOfDeleteMessengerGruppe.release(_stmt);
        }
    }
    
    /**
     * Rewrites iv, blob and lastupdate on the DbTermin row matched by kdnr and id and returns the
     * count changed. 0 means the pair is not stored.
     */
    @Override
    public int updateTermin(String kdnr, String id, byte[] iv, byte[] blob, String lastupdate) {
        __db.assertNotSuspendingTransaction();
        final SupportSQLiteStatement _stmt = __preparedStmtOfUpdateTermin.acquire();
        int _argIndex = 1;
        if (iv == null) {
            _stmt.bindNull(_argIndex);
        } else {
            _stmt.bindBlob(_argIndex, iv);
        }
        _argIndex = 2;
        if (blob == null) {
            _stmt.bindNull(_argIndex);
        } else {
            _stmt.bindBlob(_argIndex, blob);
        }
        _argIndex = 3;
        if (lastupdate == null) {
            _stmt.bindNull(_argIndex);
        } else {
            _stmt.bindString(_argIndex, lastupdate);
        }
        // kdnr, the first Java parameter, binds at 4 and id at 5, after iv, blob and lastupdate.
        _argIndex = 4;
        if (kdnr == null) {
            _stmt.bindNull(_argIndex);
        } else {
            _stmt.bindString(_argIndex, kdnr);
        }
        _argIndex = 5;
        if (id == null) {
            _stmt.bindNull(_argIndex);
        } else {
            _stmt.bindString(_argIndex, id);
        }
        try {
            __db.beginTransaction();
            try {
                final int _result = _stmt.executeUpdateDelete();
                __db.setTransactionSuccessful();
                return _result;
            } finally {
                __db.endTransaction();
            }
        } finally {
            __preparedStmtOfUpdateTermin.release(_stmt);
        }
    }
    
    /**
     * Deletes every DbTermin row of one kdnr and returns how many were removed.
     */
    @Override
    public int deleteAllTermineKDNR(String kdnr) {
        __db.assertNotSuspendingTransaction();
        final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteAllTermineKDNR.acquire();
        int _argIndex = 1;
        if (kdnr == null) {
            _stmt.bindNull(_argIndex);
        } else {
            _stmt.bindString(_argIndex, kdnr);
        }
        try {
            __db.beginTransaction();
            try {
                final int _result = _stmt.executeUpdateDelete();
                __db.setTransactionSuccessful();
                return _result;
            } finally {
                __db.endTransaction();
            }
        } finally {
            __preparedStmtOfDeleteAllTermineKDNR.release(_stmt);
        }
    }
    
    /**
     * Deletes the DbTermin row matching this kdnr and id and returns the count. A null for either
     * key matches nothing.
     */
    @Override
    public int deleteTerminId(String kdnr, String id) {
        __db.assertNotSuspendingTransaction();
        final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteTerminId.acquire();
        int _argIndex = 1;
        if (kdnr == null) {
            _stmt.bindNull(_argIndex);
        } else {
            _stmt.bindString(_argIndex, kdnr);
        }
        _argIndex = 2;
        if (id == null) {
            _stmt.bindNull(_argIndex);
        } else {
            _stmt.bindString(_argIndex, id);
        }
        try {
            __db.beginTransaction();
            try {
                final int _result = _stmt.executeUpdateDelete();
                __db.setTransactionSuccessful();
                return _result;
            } finally {
                __db.endTransaction();
            }
        } finally {
            __preparedStmtOfDeleteTerminId.release(_stmt);
        }
    }
    
    /**
     * Empties DbTermin for every kdnr.
     */
    @Override
    public void deleteTermineTable() {
        __db.assertNotSuspendingTransaction();
        final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteTermineTable.acquire();
        try {
            __db.beginTransaction();
            try {
                _stmt.executeUpdateDelete();
                __db.setTransactionSuccessful();
            } finally {
                __db.endTransaction();
            }
        } finally {
            __preparedStmtOfDeleteTermineTable.release(_stmt);
        }
    }
    
    /**
     * Rewrites iv, blob and lastupdate on the DbTerminGruppe row matched by kdnr and id and
     * returns the count changed.
     */
    @Override
    public int updateTerminGruppe(String kdnr, String id, byte[] iv, byte[] blob,
            String lastupdate) {
        __db.assertNotSuspendingTransaction();
        final SupportSQLiteStatement _stmt = __preparedStmtOfUpdateTerminGruppe.acquire();
        int _argIndex = 1;
        if (iv == null) {
            _stmt.bindNull(_argIndex);
        } else {
            _stmt.bindBlob(_argIndex, iv);
        }
        _argIndex = 2;
        if (blob == null) {
            _stmt.bindNull(_argIndex);
        } else {
            _stmt.bindBlob(_argIndex, blob);
        }
        _argIndex = 3;
        if (lastupdate == null) {
            _stmt.bindNull(_argIndex);
        } else {
            _stmt.bindString(_argIndex, lastupdate);
        }
        // This follows the same layout as updateTermin: the three SET values first, then kdnr at 4
        // and id at 5.
        _argIndex = 4;
        if (kdnr == null) {
            _stmt.bindNull(_argIndex);
        } else {
            _stmt.bindString(_argIndex, kdnr);
        }
        _argIndex = 5;
        if (id == null) {
            _stmt.bindNull(_argIndex);
        } else {
            _stmt.bindString(_argIndex, id);
        }
        try {
            __db.beginTransaction();
            try {
                final int _result = _stmt.executeUpdateDelete();
                __db.setTransactionSuccessful();
                return _result;
            } finally {
                __db.endTransaction();
            }
        } finally {
            __preparedStmtOfUpdateTerminGruppe.release(_stmt);
        }
    }
    
    /**
     * Deletes every DbTerminGruppe row of one kdnr and returns how many were removed.
     */
    @Override
    public int deleteAllTerminGruppeKDNR(String kdnr) {
        __db.assertNotSuspendingTransaction();
        final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteAllTerminGruppeKDNR.acquire();
        int _argIndex = 1;
        if (kdnr == null) {
            _stmt.bindNull(_argIndex);
        } else {
            _stmt.bindString(_argIndex, kdnr);
        }
        try {
            __db.beginTransaction();
            try {
                final int _result = _stmt.executeUpdateDelete();
                __db.setTransactionSuccessful();
                return _result;
            } finally {
                __db.endTransaction();
            }
        } finally {
            __preparedStmtOfDeleteAllTerminGruppeKDNR.release(_stmt);
        }
    }
    
    /**
     * Deletes the DbTerminGruppe row matching this kdnr and id and returns the count.
     */
    @Override
    public int deleteTerminGruppeId(String kdnr, String id) {
        __db.assertNotSuspendingTransaction();
        final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteTerminGruppeId.acquire();
        int _argIndex = 1;
        if (kdnr == null) {
            _stmt.bindNull(_argIndex);
        } else {
            _stmt.bindString(_argIndex, kdnr);
        }
        _argIndex = 2;
        if (id == null) {
            _stmt.bindNull(_argIndex);
        } else {
            _stmt.bindString(_argIndex, id);
        }
        try {
            __db.beginTransaction();
            try {
                final int _result = _stmt.executeUpdateDelete();
                __db.setTransactionSuccessful();
                return _result;
            } finally {
                __db.endTransaction();
            }
        } finally {
            __preparedStmtOfDeleteTerminGruppeId.release(_stmt);
        }
    }
    
    /**
     * Empties DbTerminGruppe for every kdnr.
     */
    @Override
    public void deleteTerminGruppeTable() {
        __db.assertNotSuspendingTransaction();
        final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteTerminGruppeTable.acquire();
        try {
            __db.beginTransaction();
            try {
                _stmt.executeUpdateDelete();
                __db.setTransactionSuccessful();
            } finally {
                __db.endTransaction();
            }
        } finally {
            __preparedStmtOfDeleteTerminGruppeTable.release(_stmt);
        }
    }
    
    /**
     * Sets lastupdate on the DbDataUpdate rows for one kdnr and type and returns how many changed.
     * A result of 0 means the pair has no row yet, and insertDataUpdates is the call that creates
     * one.
     */
    @Override
    public int updateDataUpdates(String kdnr, String type, String lastupdate) {
        __db.assertNotSuspendingTransaction();
        final SupportSQLiteStatement _stmt = __preparedStmtOfUpdateDataUpdates.acquire();
        // lastupdate, the last Java parameter, binds first because it is the SET value. kdnr and
        // type follow in WHERE order.
        int _argIndex = 1;
        if (lastupdate == null) {
            _stmt.bindNull(_argIndex);
        } else {
            _stmt.bindString(_argIndex, lastupdate);
        }
        _argIndex = 2;
        if (kdnr == null) {
            _stmt.bindNull(_argIndex);
        } else {
            _stmt.bindString(_argIndex, kdnr);
        }
        _argIndex = 3;
        if (type == null) {
            _stmt.bindNull(_argIndex);
        } else {
            _stmt.bindString(_argIndex, type);
        }
        try {
            __db.beginTransaction();
            try {
                final int _result = _stmt.executeUpdateDelete();
                __db.setTransactionSuccessful();
                return _result;
            } finally {
                __db.endTransaction();
            }
        } finally {
            __preparedStmtOfUpdateDataUpdates.release(_stmt);
        }
    }
    
    /**
     * Deletes the DbDataUpdate rows of one kdnr for every type and returns no count.
     */
    @Override
    public void deleteAllDataUpdatesKDNR(String kdnr) {
        __db.assertNotSuspendingTransaction();
        final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteAllDataUpdatesKDNR.acquire();
        int _argIndex = 1;
        if (kdnr == null) {
            _stmt.bindNull(_argIndex);
        } else {
            _stmt.bindString(_argIndex, kdnr);
        }
        try {
            __db.beginTransaction();
            try {
                _stmt.executeUpdateDelete();
                __db.setTransactionSuccessful();
            } finally {
                __db.endTransaction();
            }
        } finally {
            __preparedStmtOfDeleteAllDataUpdatesKDNR.release(_stmt);
        }
    }
    
    /**
     * Deletes the DbDataUpdate rows for one kdnr and type pair and leaves that kdnr's other types
     * in place.
     */
    @Override
    public void deleteAllDataUpdates_TYPE_KDNR(String kdnr, String type) {
        __db.assertNotSuspendingTransaction();
        final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteAllDataUpdates_TYPE_KDNR.acquire();
        int _argIndex = 1;
        if (kdnr == null) {
            _stmt.bindNull(_argIndex);
        } else {
            _stmt.bindString(_argIndex, kdnr);
        }
        _argIndex = 2;
        if (type == null) {
            _stmt.bindNull(_argIndex);
        } else {
            _stmt.bindString(_argIndex, type);
        }
        try {
            __db.beginTransaction();
            try {
                _stmt.executeUpdateDelete();
                __db.setTransactionSuccessful();
            } finally {
                __db.endTransaction();
            }
        } finally {
            __preparedStmtOfDeleteAllDataUpdates_TYPE_KDNR.release(_stmt);
        }
    }
    
    /**
     * Empties DbDataUpdate for every kdnr and type.
     */
    @Override
    public void deleteDataUpdatesTable() {
        __db.assertNotSuspendingTransaction();
        final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteDataUpdatesTable.acquire();
        try {
            __db.beginTransaction();
            try {
                _stmt.executeUpdateDelete();
                __db.setTransactionSuccessful();
            } finally {
                __db.endTransaction();
            }
        } finally {
            __preparedStmtOfDeleteDataUpdatesTable.release(_stmt);
        }
    }
    
    /**
     * Counts the events stored for one kdnr. COUNT(uid) skips rows whose uid is NULL, so such rows
     * are not included.
     */
    @Override
    public Long getCountEventsKdnr(String kdnr) {
        final String _sql = "SELECT COUNT(uid) FROM DbEvent WHERE kdnr=?";
        // acquire borrows a query object sized for one argument from a shared pool. release in the
        // finally below returns it, after which this reference must not be used.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
        int _argIndex = 1;
        if (kdnr == null) {
            _statement.bindNull(_argIndex);
        } else {
            _statement.bindString(_argIndex, kdnr);
        }
        __db.assertNotSuspendingTransaction();
        // false asks DBUtil not to copy the cursor into memory first, and null means no
        // cancellation signal, so the query runs to completion on this thread.
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
            final Long _result;
            // COUNT without GROUP BY always yields one row, so this branch is taken and a kdnr
            // with no events gives 0. The null results only cover a missing row or a NULL value.
            if (_cursor.moveToFirst()) {
                final Long _tmp;
                if (_cursor.isNull(0)) {
                    _tmp = null;
                } else {
                    _tmp = _cursor.getLong(0);
                }
                _result = _tmp;
            } else {
                _result = null;
            }
            return _result;
        } finally {
            // The cursor is closed and the query returned to its pool even if reading throws. Both
            // steps are needed, because an unclosed cursor holds database resources and an
            // unreleased query leaves the pool short.
            _cursor.close();
            _statement.release();
        }
    }
    
    /**
     * Returns up to 20 events across all kdnr values, newest datum first, as LastEventsIndex
     * objects without blob, iv or encrypttype. An empty table gives an empty list.
     */
    @Override
    public List<LastEventsIndex> getLastUpdateEvents() {
        // The projection lists uid twice, and only the first four columns are read below. LIMIT 20
        // caps the list, so older events are left out of this index.
        final String _sql = "SELECT uid, kdnr, datum, lastupdate, uid FROM DbEvent ORDER BY datum DESC LIMIT 20";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
        __db.assertNotSuspendingTransaction();
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
            // Column positions come from the projection order rather than a name lookup. Changing
            // the SELECT list requires updating these four indexes to match.
            final int _cursorIndexOfUid = 0;
            final int _cursorIndexOfKdnr = 1;
            final int _cursorIndexOfDatum = 2;
            final int _cursorIndexOfLastupdate = 3;
            // The list is pre-sized from the cursor's row count, at most 20 here. It is never
            // null: with no rows the loop never runs and the list is empty.
            final List<LastEventsIndex> _result = new ArrayList<LastEventsIndex>(_cursor.getCount());
            while (_cursor.moveToNext()) {
                final LastEventsIndex _item;
                _item = new LastEventsIndex();
                if (_cursor.isNull(_cursorIndexOfUid)) {
                    _item.uid = null;
                } else {
                    _item.uid = _cursor.getString(_cursorIndexOfUid);
                }
                if (_cursor.isNull(_cursorIndexOfKdnr)) {
                    _item.kdnr = null;
                } else {
                    _item.kdnr = _cursor.getString(_cursorIndexOfKdnr);
                }
                if (_cursor.isNull(_cursorIndexOfDatum)) {
                    _item.datum = null;
                } else {
                    // datum is read with getString, so an integer datum arrives as its decimal
                    // text; 1700 becomes "1700".
                    _item.datum = _cursor.getString(_cursorIndexOfDatum);
                }
                if (_cursor.isNull(_cursorIndexOfLastupdate)) {
                    _item.lastupdate = null;
                } else {
                    _item.lastupdate = _cursor.getString(_cursorIndexOfLastupdate);
                }
                _result.add(_item);
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }
    
    /**
     * Lists lastupdate and uid for every event, newest datum first, with no row limit, so the list
     * grows with the table.
     */
    @Override
    public List<EventsIndex> getAllLastUpdateEvents() {
        final String _sql = "SELECT lastupdate, uid FROM DbEvent ORDER BY datum DESC";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
        __db.assertNotSuspendingTransaction();
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
            // As in getLastUpdateEvents, the positions are fixed by the SELECT list, with
            // lastupdate at 0 and uid at 1.
            final int _cursorIndexOfLastupdate = 0;
            final int _cursorIndexOfUid = 1;
            final List<EventsIndex> _result = new ArrayList<EventsIndex>(_cursor.getCount());
            while (_cursor.moveToNext()) {
                final EventsIndex _item;
                _item = new EventsIndex();
                if (_cursor.isNull(_cursorIndexOfLastupdate)) {
                    _item.lastupdate = null;
                } else {
                    _item.lastupdate = _cursor.getString(_cursorIndexOfLastupdate);
                }
                if (_cursor.isNull(_cursorIndexOfUid)) {
                    _item.uid = null;
                } else {
                    _item.uid = _cursor.getString(_cursorIndexOfUid);
                }
                _result.add(_item);
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }
    
    /**
     * Returns one page of full DbEvent rows, newest datum first, decoded back into entities
     * including blob and iv.
     */
    @Override
    public List<DbEvent> getAllEvents(long limit, long offset) {
        // LIMIT ? OFFSET ? pages through the newest-first order: limit 20 with offset 40 returns
        // the 41st to 60th events. An offset past the end gives an empty list, and a negative
        // limit returns everything from the offset on.
        final String _sql = "SELECT * FROM DbEvent ORDER BY datum DESC LIMIT ? OFFSET ?";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
        int _argIndex = 1;
        _statement.bindLong(_argIndex, limit);
        _argIndex = 2;
        _statement.bindLong(_argIndex, offset);
        __db.assertNotSuspendingTransaction();
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
            // SELECT * leaves column order to the table definition, so each index is looked up by
            // name. A missing column throws instead of filling the wrong field.
            final int _cursorIndexOfUid = CursorUtil.getColumnIndexOrThrow(_cursor, "uid");
            final int _cursorIndexOfKdnr = CursorUtil.getColumnIndexOrThrow(_cursor, "kdnr");
            final int _cursorIndexOfDate = CursorUtil.getColumnIndexOrThrow(_cursor, "datum");
            final int _cursorIndexOfLastupdate = CursorUtil.getColumnIndexOrThrow(_cursor, "lastupdate");
            final int _cursorIndexOfBlob = CursorUtil.getColumnIndexOrThrow(_cursor, "blob");
            final int _cursorIndexOfIv = CursorUtil.getColumnIndexOrThrow(_cursor, "iv");
            final int _cursorIndexOfEncrypttype = CursorUtil.getColumnIndexOrThrow(_cursor, "encrypttype");
            final List<DbEvent> _result = new ArrayList<DbEvent>(_cursor.getCount());
            while (_cursor.moveToNext()) {
                final DbEvent _item;
                _item = new DbEvent();
                if (_cursor.isNull(_cursorIndexOfUid)) {
                    _item.uid = null;
                } else {
                    _item.uid = _cursor.getString(_cursorIndexOfUid);
                }
                if (_cursor.isNull(_cursorIndexOfKdnr)) {
                    _item.kdnr = null;
                } else {
                    _item.kdnr = _cursor.getString(_cursorIndexOfKdnr);
                }
                if (_cursor.isNull(_cursorIndexOfDate)) {
                    _item.date = null;
                } else {
                    // The datum column is read with getLong into the entity's date field, the
                    // reverse of the bindLong done on insert.
                    _item.date = _cursor.getLong(_cursorIndexOfDate);
                }
                if (_cursor.isNull(_cursorIndexOfLastupdate)) {
                    _item.lastupdate = null;
                } else {
                    _item.lastupdate = _cursor.getString(_cursorIndexOfLastupdate);
                }
                if (_cursor.isNull(_cursorIndexOfBlob)) {
                    _item.blob = null;
                } else {
                    _item.blob = _cursor.getBlob(_cursorIndexOfBlob);
                }
                if (_cursor.isNull(_cursorIndexOfIv)) {
                    _item.iv = null;
                } else {
                    _item.iv = _cursor.getBlob(_cursorIndexOfIv);
                }
                if (_cursor.isNull(_cursorIndexOfEncrypttype)) {
                    _item.encrypttype = null;
                } else {
                    _item.encrypttype = _cursor.getString(_cursorIndexOfEncrypttype);
                }
                _result.add(_item);
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }
    
    /**
     * Returns the DbEventFile rows whose own uid equals the argument. eventuid is not searched.
     * The list is empty when nothing matches or the argument is null.
     */
    @Override
    public List<DbEventFile> findEventFiles(String eventfileuid) {
        // Matches on the file row's uid column; finding the files of one event would need a
        // condition on eventuid.
        final String _sql = "SELECT * FROM DbEventFile WHERE uid=?";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
        int _argIndex = 1;
        if (eventfileuid == null) {
            _statement.bindNull(_argIndex);
        } else {
            _statement.bindString(_argIndex, eventfileuid);
        }
        __db.assertNotSuspendingTransaction();
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
            final int _cursorIndexOfUid = CursorUtil.getColumnIndexOrThrow(_cursor, "uid");
            final int _cursorIndexOfEventuid = CursorUtil.getColumnIndexOrThrow(_cursor, "eventuid");
            final int _cursorIndexOfKdnr = CursorUtil.getColumnIndexOrThrow(_cursor, "kdnr");
            final int _cursorIndexOfBlob = CursorUtil.getColumnIndexOrThrow(_cursor, "blob");
            final int _cursorIndexOfIv = CursorUtil.getColumnIndexOrThrow(_cursor, "iv");
            final int _cursorIndexOfEncrypttype = CursorUtil.getColumnIndexOrThrow(_cursor, "encrypttype");
            final List<DbEventFile> _result = new ArrayList<DbEventFile>(_cursor.getCount());
            while (_cursor.moveToNext()) {
                final DbEventFile _item;
                _item = new DbEventFile();
                if (_cursor.isNull(_cursorIndexOfUid)) {
                    _item.uid = null;
                } else {
                    _item.uid = _cursor.getString(_cursorIndexOfUid);
                }
                if (_cursor.isNull(_cursorIndexOfEventuid)) {
                    _item.eventuid = null;
                } else {
                    _item.eventuid = _cursor.getString(_cursorIndexOfEventuid);
                }
                if (_cursor.isNull(_cursorIndexOfKdnr)) {
                    _item.kdnr = null;
                } else {
                    _item.kdnr = _cursor.getString(_cursorIndexOfKdnr);
                }
                if (_cursor.isNull(_cursorIndexOfBlob)) {
                    _item.blob = null;
                } else {
                    _item.blob = _cursor.getBlob(_cursorIndexOfBlob);
                }
                if (_cursor.isNull(_cursorIndexOfIv)) {
                    _item.iv = null;
                } else {
                    _item.iv = _cursor.getBlob(_cursorIndexOfIv);
                }
                if (_cursor.isNull(_cursorIndexOfEncrypttype)) {
                    _item.encrypttype = null;
                } else {
                    _item.encrypttype = _cursor.getString(_cursorIndexOfEncrypttype);
                }
                _result.add(_item);
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }
    
    /**
     * Lists lastupdate and kdnr for every DbKdnr row, ordered by kdnr descending. Ordering by the
     * key gives a stable order for comparing lists between runs.
     */
    @Override
    public List<KdnrsIndex> getAllLastUpdateKdnrs() {
        final String _sql = "SELECT lastupdate, kdnr FROM DbKdnr ORDER BY kdnr DESC";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
        __db.assertNotSuspendingTransaction();
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
            final int _cursorIndexOfLastupdate = 0;
            final int _cursorIndexOfKdnr = 1;
            final List<KdnrsIndex> _result = new ArrayList<KdnrsIndex>(_cursor.getCount());
            while (_cursor.moveToNext()) {
                final KdnrsIndex _item;
                _item = new KdnrsIndex();
                if (_cursor.isNull(_cursorIndexOfLastupdate)) {
                    _item.lastupdate = null;
                } else {
                    _item.lastupdate = _cursor.getString(_cursorIndexOfLastupdate);
                }
                if (_cursor.isNull(_cursorIndexOfKdnr)) {
                    _item.kdnr = null;
                } else {
                    _item.kdnr = _cursor.getString(_cursorIndexOfKdnr);
                }
                _result.add(_item);
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }
    
    /**
     * Returns every DbKdnr row with all columns, ascending by sorting. Rows whose sorting is NULL
     * come first, since SQLite orders NULL before any value.
     */
    @Override
    public List<DbKdnr> getAllKdnrs() {
        final String _sql = "SELECT * FROM DbKdnr ORDER BY sorting asc";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
        __db.assertNotSuspendingTransaction();
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
            final int _cursorIndexOfKdnr = CursorUtil.getColumnIndexOrThrow(_cursor, "kdnr");
            final int _cursorIndexOfBemerkung = CursorUtil.getColumnIndexOrThrow(_cursor, "bemerkung");
            final int _cursorIndexOfSorting = CursorUtil.getColumnIndexOrThrow(_cursor, "sorting");
            final int _cursorIndexOfLastupdate = CursorUtil.getColumnIndexOrThrow(_cursor, "lastupdate");
            final int _cursorIndexOfBlob = CursorUtil.getColumnIndexOrThrow(_cursor, "blob");
            final int _cursorIndexOfIv = CursorUtil.getColumnIndexOrThrow(_cursor, "iv");
            final int _cursorIndexOfEncrypttype = CursorUtil.getColumnIndexOrThrow(_cursor, "encrypttype");
            final List<DbKdnr> _result = new ArrayList<DbKdnr>(_cursor.getCount());
            while (_cursor.moveToNext()) {
                final DbKdnr _item;
                _item = new DbKdnr();
                if (_cursor.isNull(_cursorIndexOfKdnr)) {
                    _item.kdnr = null;
                } else {
                    _item.kdnr = _cursor.getString(_cursorIndexOfKdnr);
                }
                if (_cursor.isNull(_cursorIndexOfBemerkung)) {
                    _item.bemerkung = null;
                } else {
                    _item.bemerkung = _cursor.getString(_cursorIndexOfBemerkung);
                }
                if (_cursor.isNull(_cursorIndexOfSorting)) {
                    _item.sorting = null;
                } else {
                    _item.sorting = _cursor.getString(_cursorIndexOfSorting);
                }
                if (_cursor.isNull(_cursorIndexOfLastupdate)) {
                    _item.lastupdate = null;
                } else {
                    _item.lastupdate = _cursor.getString(_cursorIndexOfLastupdate);
                }
                if (_cursor.isNull(_cursorIndexOfBlob)) {
                    _item.blob = null;
                } else {
                    _item.blob = _cursor.getBlob(_cursorIndexOfBlob);
                }
                if (_cursor.isNull(_cursorIndexOfIv)) {
                    _item.iv = null;
                } else {
                    _item.iv = _cursor.getBlob(_cursorIndexOfIv);
                }
                if (_cursor.isNull(_cursorIndexOfEncrypttype)) {
                    _item.encrypttype = null;
                } else {
                    _item.encrypttype = _cursor.getString(_cursorIndexOfEncrypttype);
                }
                _result.add(_item);
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }
    
    /**
     * Lists lastupdate and id for every DbFmsGruppe row across all kdnr values, highest lastupdate
     * first. getAllLastUpdateFmsgruppenKdnr is the same query narrowed to one kdnr.
     */
    @Override
    public List<FmsgruppenIndex> getAllLastUpdateFmsgruppen() {
        final String _sql = "SELECT lastupdate, id FROM DbFmsGruppe ORDER BY lastupdate DESC";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
        __db.assertNotSuspendingTransaction();
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
            final int _cursorIndexOfLastupdate = 0;
            final int _cursorIndexOfId = 1;
            final List<FmsgruppenIndex> _result = new ArrayList<FmsgruppenIndex>(_cursor.getCount());
            while (_cursor.moveToNext()) {
                final FmsgruppenIndex _item;
                _item = new FmsgruppenIndex();
                if (_cursor.isNull(_cursorIndexOfLastupdate)) {
                    _item.lastupdate = null;
                } else {
                    _item.lastupdate = _cursor.getString(_cursorIndexOfLastupdate);
                }
                if (_cursor.isNull(_cursorIndexOfId)) {
                    _item.id = null;
                } else {
                    _item.id = _cursor.getString(_cursorIndexOfId);
                }
                _result.add(_item);
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }
    
    /**
     * Lists lastupdate and id for the DbFmsGruppe rows of one kdnr, highest lastupdate first. A
     * null kdnr returns an empty list.
     */
    @Override
    public List<FmsgruppenIndex> getAllLastUpdateFmsgruppenKdnr(String kdnr) {
        final String _sql = "SELECT lastupdate, id FROM DbFmsGruppe WHERE kdnr= ? ORDER BY lastupdate DESC";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
        int _argIndex = 1;
        if (kdnr == null) {
            _statement.bindNull(_argIndex);
        } else {
            _statement.bindString(_argIndex, kdnr);
        }
        __db.assertNotSuspendingTransaction();
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
            final int _cursorIndexOfLastupdate = 0;
            final int _cursorIndexOfId = 1;
            final List<FmsgruppenIndex> _result = new ArrayList<FmsgruppenIndex>(_cursor.getCount());
            while (_cursor.moveToNext()) {
                final FmsgruppenIndex _item;
                _item = new FmsgruppenIndex();
                if (_cursor.isNull(_cursorIndexOfLastupdate)) {
                    _item.lastupdate = null;
                } else {
                    _item.lastupdate = _cursor.getString(_cursorIndexOfLastupdate);
                }
                if (_cursor.isNull(_cursorIndexOfId)) {
                    _item.id = null;
                } else {
                    _item.id = _cursor.getString(_cursorIndexOfId);
                }
                _result.add(_item);
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }
    
    /**
     * Returns every DbFmsGruppe row with its payload, ordered by kdnr ascending so each kdnr's
     * groups come out together.
     */
    @Override
    public List<DbFmsGruppe> getAllFmsGruppen() {
        final String _sql = "SELECT * FROM DbFmsGruppe ORDER BY kdnr asc";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
        __db.assertNotSuspendingTransaction();
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
            final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
            final int _cursorIndexOfKdnr = CursorUtil.getColumnIndexOrThrow(_cursor, "kdnr");
            final int _cursorIndexOfLastupdate = CursorUtil.getColumnIndexOrThrow(_cursor, "lastupdate");
            final int _cursorIndexOfBlob = CursorUtil.getColumnIndexOrThrow(_cursor, "blob");
            final int _cursorIndexOfIv = CursorUtil.getColumnIndexOrThrow(_cursor, "iv");
            final int _cursorIndexOfEncrypttype = CursorUtil.getColumnIndexOrThrow(_cursor, "encrypttype");
            final List<DbFmsGruppe> _result = new ArrayList<DbFmsGruppe>(_cursor.getCount());
            while (_cursor.moveToNext()) {
                final DbFmsGruppe _item;
                _item = new DbFmsGruppe();
                if (_cursor.isNull(_cursorIndexOfId)) {
                    _item.id = null;
                } else {
                    _item.id = _cursor.getString(_cursorIndexOfId);
                }
                if (_cursor.isNull(_cursorIndexOfKdnr)) {
                    _item.kdnr = null;
                } else {
                    _item.kdnr = _cursor.getString(_cursorIndexOfKdnr);
                }
                if (_cursor.isNull(_cursorIndexOfLastupdate)) {
                    _item.lastupdate = null;
                } else {
                    _item.lastupdate = _cursor.getString(_cursorIndexOfLastupdate);
                }
                if (_cursor.isNull(_cursorIndexOfBlob)) {
                    _item.blob = null;
                } else {
                    _item.blob = _cursor.getBlob(_cursorIndexOfBlob);
                }
                if (_cursor.isNull(_cursorIndexOfIv)) {
                    _item.iv = null;
                } else {
                    _item.iv = _cursor.getBlob(_cursorIndexOfIv);
                }
                if (_cursor.isNull(_cursorIndexOfEncrypttype)) {
                    _item.encrypttype = null;
                } else {
                    _item.encrypttype = _cursor.getString(_cursorIndexOfEncrypttype);
                }
                _result.add(_item);
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }
    
    /**
     * Lists lastupdate and id for the DbStatusGruppe rows of one kdnr, highest lastupdate first,
     * without reading blob, iv or encrypttype.
     */
    @Override
    public List<StatusgruppenIndex> getAllLastUpdateStatusgruppen(String kdnr) {
        final String _sql = "SELECT lastupdate, id FROM DbStatusGruppe WHERE kdnr=? ORDER BY lastupdate DESC";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
        int _argIndex = 1;
        if (kdnr == null) {
            _statement.bindNull(_argIndex);
        } else {
            _statement.bindString(_argIndex, kdnr);
        }
        __db.assertNotSuspendingTransaction();
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
            final int _cursorIndexOfLastupdate = 0;
            final int _cursorIndexOfId = 1;
            final List<StatusgruppenIndex> _result = new ArrayList<StatusgruppenIndex>(_cursor.getCount());
            while (_cursor.moveToNext()) {
                final StatusgruppenIndex _item;
                _item = new StatusgruppenIndex();
                if (_cursor.isNull(_cursorIndexOfLastupdate)) {
                    _item.lastupdate = null;
                } else {
                    _item.lastupdate = _cursor.getString(_cursorIndexOfLastupdate);
                }
                if (_cursor.isNull(_cursorIndexOfId)) {
                    _item.id = null;
                } else {
                    _item.id = _cursor.getString(_cursorIndexOfId);
                }
                _result.add(_item);
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }
    
    /**
     * Counts the DbStatusGruppe rows of one kdnr. For the same reason as getCountEventsKdnr, an
     * unknown kdnr gives 0 rather than null.
     */
    @Override
    public Long getCountStatusGruppenKDNR(String kdnr) {
        // COUNT(*) counts rows, including any whose id is NULL, unlike the COUNT(uid) used for
        // events.
        final String _sql = "SELECT COUNT(*) FROM DbStatusGruppe WHERE kdnr=?";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
        int _argIndex = 1;
        if (kdnr == null) {
            _statement.bindNull(_argIndex);
        } else {
            _statement.bindString(_argIndex, kdnr);
        }
        __db.assertNotSuspendingTransaction();
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
            final Long _result;
            if (_cursor.moveToFirst()) {
                final Long _tmp;
                if (_cursor.isNull(0)) {
                    _tmp = null;
                } else {
                    _tmp = _cursor.getLong(0);
                }
                _result = _tmp;
            } else {
                _result = null;
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }
    
    /**
     * Returns every DbStatusGruppe row with its payload, ordered by kdnr ascending.
     */
    @Override
    public List<DbStatusGruppe> getAllStatusGruppen() {
        final String _sql = "SELECT * FROM DbStatusGruppe ORDER BY kdnr asc";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
        __db.assertNotSuspendingTransaction();
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
            final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
            final int _cursorIndexOfKdnr = CursorUtil.getColumnIndexOrThrow(_cursor, "kdnr");
            final int _cursorIndexOfLastupdate = CursorUtil.getColumnIndexOrThrow(_cursor, "lastupdate");
            final int _cursorIndexOfBlob = CursorUtil.getColumnIndexOrThrow(_cursor, "blob");
            final int _cursorIndexOfIv = CursorUtil.getColumnIndexOrThrow(_cursor, "iv");
            final int _cursorIndexOfEncrypttype = CursorUtil.getColumnIndexOrThrow(_cursor, "encrypttype");
            final List<DbStatusGruppe> _result = new ArrayList<DbStatusGruppe>(_cursor.getCount());
            while (_cursor.moveToNext()) {
                final DbStatusGruppe _item;
                _item = new DbStatusGruppe();
                if (_cursor.isNull(_cursorIndexOfId)) {
                    _item.id = null;
                } else {
                    _item.id = _cursor.getString(_cursorIndexOfId);
                }
                if (_cursor.isNull(_cursorIndexOfKdnr)) {
                    _item.kdnr = null;
                } else {
                    _item.kdnr = _cursor.getString(_cursorIndexOfKdnr);
                }
                if (_cursor.isNull(_cursorIndexOfLastupdate)) {
                    _item.lastupdate = null;
                } else {
                    _item.lastupdate = _cursor.getString(_cursorIndexOfLastupdate);
                }
                if (_cursor.isNull(_cursorIndexOfBlob)) {
                    _item.blob = null;
                } else {
                    _item.blob = _cursor.getBlob(_cursorIndexOfBlob);
                }
                if (_cursor.isNull(_cursorIndexOfIv)) {
                    _item.iv = null;
                } else {
                    _item.iv = _cursor.getBlob(_cursorIndexOfIv);
                }
                if (_cursor.isNull(_cursorIndexOfEncrypttype)) {
                    _item.encrypttype = null;
                } else {
                    _item.encrypttype = _cursor.getString(_cursorIndexOfEncrypttype);
                }
                _result.add(_item);
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }
    
    /**
     * Lists lastupdate and id for the trigger alarms of one kdnr, highest lastupdate first.
     * getAllLastUpdateTriggerAlarms runs the same projection over every kdnr.
     */
    @Override
    public List<TriggerAlarmIndex> getAllLastUpdateTriggerAlarmsKdnr(String kdnr) {
        final String _sql = "SELECT lastupdate, id FROM DbTriggerAlarm WHERE kdnr= ? ORDER BY lastupdate DESC";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
        int _argIndex = 1;
        if (kdnr == null) {
            _statement.bindNull(_argIndex);
        } else {
            _statement.bindString(_argIndex, kdnr);
        }
        __db.assertNotSuspendingTransaction();
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
            final int _cursorIndexOfLastupdate = 0;
            final int _cursorIndexOfId = 1;
            final List<TriggerAlarmIndex> _result = new ArrayList<TriggerAlarmIndex>(_cursor.getCount());
            while (_cursor.moveToNext()) {
                final TriggerAlarmIndex _item;
                _item = new TriggerAlarmIndex();
                if (_cursor.isNull(_cursorIndexOfLastupdate)) {
                    _item.lastupdate = null;
                } else {
                    _item.lastupdate = _cursor.getString(_cursorIndexOfLastupdate);
                }
                if (_cursor.isNull(_cursorIndexOfId)) {
                    _item.id = null;
                } else {
                    _item.id = _cursor.getString(_cursorIndexOfId);
                }
                _result.add(_item);
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }

    /**
     * Lists lastupdate and id for every trigger alarm, whatever the kdnr, highest lastupdate
     * first. Because kdnr is not returned, equal ids under different kdnr values cannot be told
     * apart in this list.
     */
    @Override
    public List<TriggerAlarmIndex> getAllLastUpdateTriggerAlarms() {
        final String _sql = "SELECT lastupdate, id FROM DbTriggerAlarm ORDER BY lastupdate DESC";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
        __db.assertNotSuspendingTransaction();
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
            final int _cursorIndexOfLastupdate = 0;
            final int _cursorIndexOfId = 1;
            final List<TriggerAlarmIndex> _result = new ArrayList<TriggerAlarmIndex>(_cursor.getCount());
            while (_cursor.moveToNext()) {
                final TriggerAlarmIndex _item;
                _item = new TriggerAlarmIndex();
                if (_cursor.isNull(_cursorIndexOfLastupdate)) {
                    _item.lastupdate = null;
                } else {
                    _item.lastupdate = _cursor.getString(_cursorIndexOfLastupdate);
                }
                if (_cursor.isNull(_cursorIndexOfId)) {
                    _item.id = null;
                } else {
                    _item.id = _cursor.getString(_cursorIndexOfId);
                }
                _result.add(_item);
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }
    
    /**
     * Returns every DbTriggerAlarm row with its payload, ordered by kdnr ascending.
     */
    @Override
    public List<DbTriggerAlarm> getAllTriggerAlarm() {
        final String _sql = "SELECT * FROM DbTriggerAlarm ORDER BY kdnr asc";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
        __db.assertNotSuspendingTransaction();
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
            final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
            final int _cursorIndexOfKdnr = CursorUtil.getColumnIndexOrThrow(_cursor, "kdnr");
            final int _cursorIndexOfLastupdate = CursorUtil.getColumnIndexOrThrow(_cursor, "lastupdate");
            final int _cursorIndexOfBlob = CursorUtil.getColumnIndexOrThrow(_cursor, "blob");
            final int _cursorIndexOfIv = CursorUtil.getColumnIndexOrThrow(_cursor, "iv");
            final int _cursorIndexOfEncrypttype = CursorUtil.getColumnIndexOrThrow(_cursor, "encrypttype");
            final List<DbTriggerAlarm> _result = new ArrayList<DbTriggerAlarm>(_cursor.getCount());
            while (_cursor.moveToNext()) {
                final DbTriggerAlarm _item;
                _item = new DbTriggerAlarm();
                if (_cursor.isNull(_cursorIndexOfId)) {
                    _item.id = null;
                } else {
                    _item.id = _cursor.getString(_cursorIndexOfId);
                }
                if (_cursor.isNull(_cursorIndexOfKdnr)) {
                    _item.kdnr = null;
                } else {
                    _item.kdnr = _cursor.getString(_cursorIndexOfKdnr);
                }
                if (_cursor.isNull(_cursorIndexOfLastupdate)) {
                    _item.lastupdate = null;
                } else {
                    _item.lastupdate = _cursor.getString(_cursorIndexOfLastupdate);
                }
                if (_cursor.isNull(_cursorIndexOfBlob)) {
                    _item.blob = null;
                } else {
                    _item.blob = _cursor.getBlob(_cursorIndexOfBlob);
                }
                if (_cursor.isNull(_cursorIndexOfIv)) {
                    _item.iv = null;
                } else {
                    _item.iv = _cursor.getBlob(_cursorIndexOfIv);
                }
                if (_cursor.isNull(_cursorIndexOfEncrypttype)) {
                    _item.encrypttype = null;
                } else {
                    _item.encrypttype = _cursor.getString(_cursorIndexOfEncrypttype);
                }
                _result.add(_item);
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }
    
    /**
     * Lists lastupdate and id for the feedbacks of one kdnr, highest lastupdate first.
     */
    @Override
    public List<FeedbacksIndex> getAllLastUpdateFeedbacks(String kdnr) {
        final String _sql = "SELECT lastupdate, id FROM DbFeedback WHERE kdnr=? ORDER BY lastupdate DESC";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
        int _argIndex = 1;
        if (kdnr == null) {
            _statement.bindNull(_argIndex);
        } else {
            _statement.bindString(_argIndex, kdnr);
        }
        __db.assertNotSuspendingTransaction();
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
            final int _cursorIndexOfLastupdate = 0;
            final int _cursorIndexOfId = 1;
            final List<FeedbacksIndex> _result = new ArrayList<FeedbacksIndex>(_cursor.getCount());
            while (_cursor.moveToNext()) {
                final FeedbacksIndex _item;
                _item = new FeedbacksIndex();
                if (_cursor.isNull(_cursorIndexOfLastupdate)) {
                    _item.lastupdate = null;
                } else {
                    _item.lastupdate = _cursor.getString(_cursorIndexOfLastupdate);
                }
                if (_cursor.isNull(_cursorIndexOfId)) {
                    _item.id = null;
                } else {
                    _item.id = _cursor.getString(_cursorIndexOfId);
                }
                _result.add(_item);
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }
    
    /**
     * Returns every DbFeedback row with its payload, sorted by position first and by kdnr second.
     */
    @Override
    public List<DbFeedback> getAllFeedbacks() {
        // position is the primary sort key and kdnr only orders rows with equal position. Both run
        // ascending, because the bare position takes the default direction.
        final String _sql = "SELECT * FROM DbFeedback ORDER BY position, kdnr asc";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
        __db.assertNotSuspendingTransaction();
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
            final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
            final int _cursorIndexOfKdnr = CursorUtil.getColumnIndexOrThrow(_cursor, "kdnr");
            final int _cursorIndexOfPosition = CursorUtil.getColumnIndexOrThrow(_cursor, "position");
            final int _cursorIndexOfLastupdate = CursorUtil.getColumnIndexOrThrow(_cursor, "lastupdate");
            final int _cursorIndexOfBlob = CursorUtil.getColumnIndexOrThrow(_cursor, "blob");
            final int _cursorIndexOfIv = CursorUtil.getColumnIndexOrThrow(_cursor, "iv");
            final int _cursorIndexOfEncrypttype = CursorUtil.getColumnIndexOrThrow(_cursor, "encrypttype");
            final List<DbFeedback> _result = new ArrayList<DbFeedback>(_cursor.getCount());
            while (_cursor.moveToNext()) {
                final DbFeedback _item;
                _item = new DbFeedback();
                if (_cursor.isNull(_cursorIndexOfId)) {
                    _item.id = null;
                } else {
                    _item.id = _cursor.getString(_cursorIndexOfId);
                }
                if (_cursor.isNull(_cursorIndexOfKdnr)) {
                    _item.kdnr = null;
                } else {
                    _item.kdnr = _cursor.getString(_cursorIndexOfKdnr);
                }
                if (_cursor.isNull(_cursorIndexOfPosition)) {
                    _item.position = null;
                } else {
                    _item.position = _cursor.getString(_cursorIndexOfPosition);
                }
                if (_cursor.isNull(_cursorIndexOfLastupdate)) {
                    _item.lastupdate = null;
                } else {
                    _item.lastupdate = _cursor.getString(_cursorIndexOfLastupdate);
                }
                if (_cursor.isNull(_cursorIndexOfBlob)) {
                    _item.blob = null;
                } else {
                    _item.blob = _cursor.getBlob(_cursorIndexOfBlob);
                }
                if (_cursor.isNull(_cursorIndexOfIv)) {
                    _item.iv = null;
                } else {
                    _item.iv = _cursor.getBlob(_cursorIndexOfIv);
                }
                if (_cursor.isNull(_cursorIndexOfEncrypttype)) {
                    _item.encrypttype = null;
                } else {
                    _item.encrypttype = _cursor.getString(_cursorIndexOfEncrypttype);
                }
                _result.add(_item);
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }
    
    /**
     * Lists remoteid and kdnr for every messenger message, ordered by kdnr descending. This
     * projection carries no lastupdate, and no id.
     */
    @Override
    public List<MessengerMessageIndex> getAllLastUpdateMessengerMessages() {
        final String _sql = "SELECT remoteid, kdnr FROM DbMessengerMessage ORDER BY kdnr DESC";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
        __db.assertNotSuspendingTransaction();
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
            // Positions are fixed by the SELECT list: remoteid at 0 and kdnr at 1.
            final int _cursorIndexOfRemoteid = 0;
            final int _cursorIndexOfKdnr = 1;
            final List<MessengerMessageIndex> _result = new ArrayList<MessengerMessageIndex>(_cursor.getCount());
            while (_cursor.moveToNext()) {
                final MessengerMessageIndex _item;
                _item = new MessengerMessageIndex();
                if (_cursor.isNull(_cursorIndexOfRemoteid)) {
                    _item.remoteid = null;
                } else {
                    _item.remoteid = _cursor.getString(_cursorIndexOfRemoteid);
                }
                if (_cursor.isNull(_cursorIndexOfKdnr)) {
                    _item.kdnr = null;
                } else {
                    _item.kdnr = _cursor.getString(_cursorIndexOfKdnr);
                }
                _result.add(_item);
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }
    
    /**
     * Returns every DbMessengerMessage row with all nine columns, ordered by kdnr ascending.
     */
    @Override
    public List<DbMessengerMessage> getAllMessengerMessages() {
        final String _sql = "SELECT * FROM DbMessengerMessage ORDER BY kdnr asc";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
        __db.assertNotSuspendingTransaction();
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
            final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
            final int _cursorIndexOfKdnr = CursorUtil.getColumnIndexOrThrow(_cursor, "kdnr");
            final int _cursorIndexOfDate = CursorUtil.getColumnIndexOrThrow(_cursor, "datum");
            final int _cursorIndexOfTtl = CursorUtil.getColumnIndexOrThrow(_cursor, "ttl");
            final int _cursorIndexOfRemoteid = CursorUtil.getColumnIndexOrThrow(_cursor, "remoteid");
            final int _cursorIndexOfLastupdate = CursorUtil.getColumnIndexOrThrow(_cursor, "lastupdate");
            final int _cursorIndexOfBlob = CursorUtil.getColumnIndexOrThrow(_cursor, "blob");
            final int _cursorIndexOfIv = CursorUtil.getColumnIndexOrThrow(_cursor, "iv");
            final int _cursorIndexOfEncrypttype = CursorUtil.getColumnIndexOrThrow(_cursor, "encrypttype");
            final List<DbMessengerMessage> _result = new ArrayList<DbMessengerMessage>(_cursor.getCount());
            while (_cursor.moveToNext()) {
                final DbMessengerMessage _item;
                _item = new DbMessengerMessage();
                if (_cursor.isNull(_cursorIndexOfId)) {
                    _item.id = null;
                } else {
                    // The message id is numeric and read with getLong, unlike the string ids of
                    // the other tables.
                    _item.id = _cursor.getLong(_cursorIndexOfId);
                }
                if (_cursor.isNull(_cursorIndexOfKdnr)) {
                    _item.kdnr = null;
                } else {
                    _item.kdnr = _cursor.getString(_cursorIndexOfKdnr);
                }
                if (_cursor.isNull(_cursorIndexOfDate)) {
                    _item.date = null;
                } else {
                    _item.date = _cursor.getLong(_cursorIndexOfDate);
                }
                if (_cursor.isNull(_cursorIndexOfTtl)) {
                    _item.ttl = null;
                } else {
                    _item.ttl = _cursor.getLong(_cursorIndexOfTtl);
                }
                if (_cursor.isNull(_cursorIndexOfRemoteid)) {
                    _item.remoteid = null;
                } else {
                    _item.remoteid = _cursor.getString(_cursorIndexOfRemoteid);
                }
                if (_cursor.isNull(_cursorIndexOfLastupdate)) {
                    _item.lastupdate = null;
                } else {
                    _item.lastupdate = _cursor.getString(_cursorIndexOfLastupdate);
                }
                if (_cursor.isNull(_cursorIndexOfBlob)) {
                    _item.blob = null;
                } else {
                    _item.blob = _cursor.getBlob(_cursorIndexOfBlob);
                }
                if (_cursor.isNull(_cursorIndexOfIv)) {
                    _item.iv = null;
                } else {
                    _item.iv = _cursor.getBlob(_cursorIndexOfIv);
                }
                if (_cursor.isNull(_cursorIndexOfEncrypttype)) {
                    _item.encrypttype = null;
                } else {
                    _item.encrypttype = _cursor.getString(_cursorIndexOfEncrypttype);
                }
                _result.add(_item);
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }
    
    /**
     * Lists id, kdnr and lastupdate for the messenger groups of one kdnr. Every returned row has
     * the same kdnr, so ORDER BY kdnr leaves their order to SQLite.
     */
    @Override
    public List<MessengerGruppeIndex> getAllLastUpdateMessengerGruppen(String kdnr) {
        final String _sql = "SELECT id, kdnr, lastupdate FROM DbMessengerGruppe WHERE kdnr=? ORDER BY kdnr DESC";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
        int _argIndex = 1;
        if (kdnr == null) {
            _statement.bindNull(_argIndex);
        } else {
            _statement.bindString(_argIndex, kdnr);
        }
        __db.assertNotSuspendingTransaction();
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
            // The positions follow the SELECT list here, which has three columns: id at 0, kdnr at
            // 1, lastupdate at 2.
            final int _cursorIndexOfId = 0;
            final int _cursorIndexOfKdnr = 1;
            final int _cursorIndexOfLastupdate = 2;
            final List<MessengerGruppeIndex> _result = new ArrayList<MessengerGruppeIndex>(_cursor.getCount());
            while (_cursor.moveToNext()) {
                final MessengerGruppeIndex _item;
                _item = new MessengerGruppeIndex();
                if (_cursor.isNull(_cursorIndexOfId)) {
                    _item.id = null;
                } else {
                    _item.id = _cursor.getString(_cursorIndexOfId);
                }
                if (_cursor.isNull(_cursorIndexOfKdnr)) {
                    _item.kdnr = null;
                } else {
                    _item.kdnr = _cursor.getString(_cursorIndexOfKdnr);
                }
                if (_cursor.isNull(_cursorIndexOfLastupdate)) {
                    _item.lastupdate = null;
                } else {
                    _item.lastupdate = _cursor.getString(_cursorIndexOfLastupdate);
                }
                _result.add(_item);
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }
    
    /**
     * Returns every DbMessengerGruppe row with its payload, ordered by kdnr ascending.
     */
    @Override
    public List<DbMessengerGruppe> getAllMessengerGruppen() {
        final String _sql = "SELECT * FROM DbMessengerGruppe ORDER BY kdnr asc";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
        __db.assertNotSuspendingTransaction();
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
            final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
            final int _cursorIndexOfKdnr = CursorUtil.getColumnIndexOrThrow(_cursor, "kdnr");
            final int _cursorIndexOfLastupdate = CursorUtil.getColumnIndexOrThrow(_cursor, "lastupdate");
            final int _cursorIndexOfBlob = CursorUtil.getColumnIndexOrThrow(_cursor, "blob");
            final int _cursorIndexOfIv = CursorUtil.getColumnIndexOrThrow(_cursor, "iv");
            final int _cursorIndexOfEncrypttype = CursorUtil.getColumnIndexOrThrow(_cursor, "encrypttype");
            final List<DbMessengerGruppe> _result = new ArrayList<DbMessengerGruppe>(_cursor.getCount());
            while (_cursor.moveToNext()) {
                final DbMessengerGruppe _item;
                _item = new DbMessengerGruppe();
                if (_cursor.isNull(_cursorIndexOfId)) {
                    _item.id = null;
                } else {
                    _item.id = _cursor.getString(_cursorIndexOfId);
                }
                if (_cursor.isNull(_cursorIndexOfKdnr)) {
                    _item.kdnr = null;
                } else {
                    _item.kdnr = _cursor.getString(_cursorIndexOfKdnr);
                }
                if (_cursor.isNull(_cursorIndexOfLastupdate)) {
                    _item.lastupdate = null;
                } else {
                    _item.lastupdate = _cursor.getString(_cursorIndexOfLastupdate);
                }
                if (_cursor.isNull(_cursorIndexOfBlob)) {
                    _item.blob = null;
                } else {
                    _item.blob = _cursor.getBlob(_cursorIndexOfBlob);
                }
                if (_cursor.isNull(_cursorIndexOfIv)) {
                    _item.iv = null;
                } else {
                    _item.iv = _cursor.getBlob(_cursorIndexOfIv);
                }
                if (_cursor.isNull(_cursorIndexOfEncrypttype)) {
                    _item.encrypttype = null;
                } else {
                    _item.encrypttype = _cursor.getString(_cursorIndexOfEncrypttype);
                }
                _result.add(_item);
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }
    
    /**
     * Counts the DbMessengerGruppe rows of one kdnr with COUNT(*), so an unknown kdnr gives 0.
     */
    @Override
    public Long getCountMessengerGruppenKDNR(String kdnr) {
        final String _sql = "SELECT COUNT(*) FROM DbMessengerGruppe WHERE kdnr=?";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
        int _argIndex = 1;
        if (kdnr == null) {
            _statement.bindNull(_argIndex);
        } else {
            _statement.bindString(_argIndex, kdnr);
        }
        __db.assertNotSuspendingTransaction();
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
            final Long _result;
            if (_cursor.moveToFirst()) {
                final Long _tmp;
                if (_cursor.isNull(0)) {
                    _tmp = null;
                } else {
                    _tmp = _cursor.getLong(0);
                }
                _result = _tmp;
            } else {
                _result = null;
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }
    
    /**
     * Lists lastupdate and id for the DbTermin rows of one kdnr, highest lastupdate first.
     */
    @Override
    public List<TermineIndex> getAllLastUpdateTermine(String kdnr) {
        final String _sql = "SELECT lastupdate, id FROM DbTermin WHERE kdnr=? ORDER BY lastupdate DESC";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
        int _argIndex = 1;
        if (kdnr == null) {
            _statement.bindNull(_argIndex);
        } else {
            _statement.bindString(_argIndex, kdnr);
        }
        __db.assertNotSuspendingTransaction();
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
            final int _cursorIndexOfLastupdate = 0;
            final int _cursorIndexOfId = 1;
            final List<TermineIndex> _result = new ArrayList<TermineIndex>(_cursor.getCount());
            while (_cursor.moveToNext()) {
                final TermineIndex _item;
                _item = new TermineIndex();
                if (_cursor.isNull(_cursorIndexOfLastupdate)) {
                    _item.lastupdate = null;
                } else {
                    _item.lastupdate = _cursor.getString(_cursorIndexOfLastupdate);
                }
                if (_cursor.isNull(_cursorIndexOfId)) {
                    _item.id = null;
                } else {
                    _item.id = _cursor.getString(_cursorIndexOfId);
                }
                _result.add(_item);
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }
    
    /**
     * Returns every DbTermin row with its payload, ordered by kdnr ascending.
     */
    @Override
    public List<DbTermin> getAllTermine() {
        final String _sql = "SELECT * FROM DbTermin ORDER BY kdnr asc";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
        __db.assertNotSuspendingTransaction();
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
            final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
            final int _cursorIndexOfKdnr = CursorUtil.getColumnIndexOrThrow(_cursor, "kdnr");
            final int _cursorIndexOfLastupdate = CursorUtil.getColumnIndexOrThrow(_cursor, "lastupdate");
            final int _cursorIndexOfBlob = CursorUtil.getColumnIndexOrThrow(_cursor, "blob");
            final int _cursorIndexOfIv = CursorUtil.getColumnIndexOrThrow(_cursor, "iv");
            final int _cursorIndexOfEncrypttype = CursorUtil.getColumnIndexOrThrow(_cursor, "encrypttype");
            final List<DbTermin> _result = new ArrayList<DbTermin>(_cursor.getCount());
            while (_cursor.moveToNext()) {
                final DbTermin _item;
                _item = new DbTermin();
                if (_cursor.isNull(_cursorIndexOfId)) {
                    _item.id = null;
                } else {
                    _item.id = _cursor.getString(_cursorIndexOfId);
                }
                if (_cursor.isNull(_cursorIndexOfKdnr)) {
                    _item.kdnr = null;
                } else {
                    _item.kdnr = _cursor.getString(_cursorIndexOfKdnr);
                }
                if (_cursor.isNull(_cursorIndexOfLastupdate)) {
                    _item.lastupdate = null;
                } else {
                    _item.lastupdate = _cursor.getString(_cursorIndexOfLastupdate);
                }
                if (_cursor.isNull(_cursorIndexOfBlob)) {
                    _item.blob = null;
                } else {
                    _item.blob = _cursor.getBlob(_cursorIndexOfBlob);
                }
                if (_cursor.isNull(_cursorIndexOfIv)) {
                    _item.iv = null;
                } else {
                    _item.iv = _cursor.getBlob(_cursorIndexOfIv);
                }
                if (_cursor.isNull(_cursorIndexOfEncrypttype)) {
                    _item.encrypttype = null;
                } else {
                    _item.encrypttype = _cursor.getString(_cursorIndexOfEncrypttype);
                }
                _result.add(_item);
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }
    
    /**
     * Lists lastupdate and id for the DbTerminGruppe rows of one kdnr, highest lastupdate first.
     */
    @Override
    public List<TerminGruppeIndex> getAllLastUpdateTerminGruppe(String kdnr) {
        final String _sql = "SELECT lastupdate, id FROM DbTerminGruppe WHERE kdnr=? ORDER BY lastupdate DESC";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
        int _argIndex = 1;
        if (kdnr == null) {
            _statement.bindNull(_argIndex);
        } else {
            _statement.bindString(_argIndex, kdnr);
        }
        __db.assertNotSuspendingTransaction();
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
            final int _cursorIndexOfLastupdate = 0;
            final int _cursorIndexOfId = 1;
            final List<TerminGruppeIndex> _result = new ArrayList<TerminGruppeIndex>(_cursor.getCount());
            while (_cursor.moveToNext()) {
                final TerminGruppeIndex _item;
                _item = new TerminGruppeIndex();
                if (_cursor.isNull(_cursorIndexOfLastupdate)) {
                    _item.lastupdate = null;
                } else {
                    _item.lastupdate = _cursor.getString(_cursorIndexOfLastupdate);
                }
                if (_cursor.isNull(_cursorIndexOfId)) {
                    _item.id = null;
                } else {
                    _item.id = _cursor.getString(_cursorIndexOfId);
                }
                _result.add(_item);
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }
    
    /**
     * Returns every DbTerminGruppe row with its payload, ordered by kdnr ascending.
     */
    @Override
    public List<DbTerminGruppe> getAllTerminGruppe() {
        final String _sql = "SELECT * FROM DbTerminGruppe ORDER BY kdnr asc";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
        __db.assertNotSuspendingTransaction();
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
            final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
            final int _cursorIndexOfKdnr = CursorUtil.getColumnIndexOrThrow(_cursor, "kdnr");
            final int _cursorIndexOfLastupdate = CursorUtil.getColumnIndexOrThrow(_cursor, "lastupdate");
            final int _cursorIndexOfBlob = CursorUtil.getColumnIndexOrThrow(_cursor, "blob");
            final int _cursorIndexOfIv = CursorUtil.getColumnIndexOrThrow(_cursor, "iv");
            final int _cursorIndexOfEncrypttype = CursorUtil.getColumnIndexOrThrow(_cursor, "encrypttype");
            final List<DbTerminGruppe> _result = new ArrayList<DbTerminGruppe>(_cursor.getCount());
            while (_cursor.moveToNext()) {
                final DbTerminGruppe _item;
                _item = new DbTerminGruppe();
                if (_cursor.isNull(_cursorIndexOfId)) {
                    _item.id = null;
                } else {
                    _item.id = _cursor.getString(_cursorIndexOfId);
                }
                if (_cursor.isNull(_cursorIndexOfKdnr)) {
                    _item.kdnr = null;
                } else {
                    _item.kdnr = _cursor.getString(_cursorIndexOfKdnr);
                }
                if (_cursor.isNull(_cursorIndexOfLastupdate)) {
                    _item.lastupdate = null;
                } else {
                    _item.lastupdate = _cursor.getString(_cursorIndexOfLastupdate);
                }
                if (_cursor.isNull(_cursorIndexOfBlob)) {
                    _item.blob = null;
                } else {
                    _item.blob = _cursor.getBlob(_cursorIndexOfBlob);
                }
                if (_cursor.isNull(_cursorIndexOfIv)) {
                    _item.iv = null;
                } else {
                    _item.iv = _cursor.getBlob(_cursorIndexOfIv);
                }
                if (_cursor.isNull(_cursorIndexOfEncrypttype)) {
                    _item.encrypttype = null;
                } else {
                    _item.encrypttype = _cursor.getString(_cursorIndexOfEncrypttype);
                }
                _result.add(_item);
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }
    
    /**
     * Returns every DbDataUpdate row. There is no ORDER BY, so callers cannot rely on any row
     * order.
     */
    @Override
    public List<DbDataUpdate> getAllDataUpdates() {
        final String _sql = "SELECT * FROM DbDataUpdate";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
        __db.assertNotSuspendingTransaction();
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
            final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "type");
            final int _cursorIndexOfKdnr = CursorUtil.getColumnIndexOrThrow(_cursor, "kdnr");
            final int _cursorIndexOfLastupdate = CursorUtil.getColumnIndexOrThrow(_cursor, "lastupdate");
            final List<DbDataUpdate> _result = new ArrayList<DbDataUpdate>(_cursor.getCount());
            while (_cursor.moveToNext()) {
                final DbDataUpdate _item;
                _item = new DbDataUpdate();
                if (_cursor.isNull(_cursorIndexOfType)) {
                    _item.type = null;
                } else {
                    _item.type = _cursor.getString(_cursorIndexOfType);
                }
                if (_cursor.isNull(_cursorIndexOfKdnr)) {
                    _item.kdnr = null;
                } else {
                    _item.kdnr = _cursor.getString(_cursorIndexOfKdnr);
                }
                if (_cursor.isNull(_cursorIndexOfLastupdate)) {
                    _item.lastupdate = null;
                } else {
                    _item.lastupdate = _cursor.getString(_cursorIndexOfLastupdate);
                }
                _result.add(_item);
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }
    
    /**
     * Returns the DbDataUpdate rows for one kdnr and type pair as a list. It is empty when
     * updateDataUpdates would find nothing to change, and it may hold more than one row if the
     * pair was inserted twice.
     */
    @Override
    public List<DbDataUpdate> getDataUpdates(String kdnr, String type) {
        final String _sql = "SELECT * FROM DbDataUpdate WHERE kdnr=? AND type=?";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
        int _argIndex = 1;
        if (kdnr == null) {
            _statement.bindNull(_argIndex);
        } else {
            _statement.bindString(_argIndex, kdnr);
        }
        _argIndex = 2;
        if (type == null) {
            _statement.bindNull(_argIndex);
        } else {
            _statement.bindString(_argIndex, type);
        }
        __db.assertNotSuspendingTransaction();
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
            final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "type");
            final int _cursorIndexOfKdnr = CursorUtil.getColumnIndexOrThrow(_cursor, "kdnr");
            final int _cursorIndexOfLastupdate = CursorUtil.getColumnIndexOrThrow(_cursor, "lastupdate");
            final List<DbDataUpdate> _result = new ArrayList<DbDataUpdate>(_cursor.getCount());
            while (_cursor.moveToNext()) {
                final DbDataUpdate _item;
                _item = new DbDataUpdate();
                if (_cursor.isNull(_cursorIndexOfType)) {
                    _item.type = null;
                } else {
                    _item.type = _cursor.getString(_cursorIndexOfType);
                }
                if (_cursor.isNull(_cursorIndexOfKdnr)) {
                    _item.kdnr = null;
                } else {
                    _item.kdnr = _cursor.getString(_cursorIndexOfKdnr);
                }
                if (_cursor.isNull(_cursorIndexOfLastupdate)) {
                    _item.lastupdate = null;
                } else {
                    _item.lastupdate = _cursor.getString(_cursorIndexOfLastupdate);
                }
                _result.add(_item);
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }
    
    /**
     * Returns an empty, immutable list, because every column maps straight to a SQLite type
     * through bindString, bindLong or bindBlob and none needs a type converter.
     */
    public static List<Class<?>> getRequiredConverters() {
        return Collections.emptyList();
    }
}
