/*
 * Declares the SQLite schema of twelve tables at schema version 4, hooks it into Room's open,
 * create, drop and validation steps, and hands out the one data access object. createOpenHelper
 * wraps an anonymous RoomOpenHelper.Delegate in a RoomOpenHelper and passes it as the callback of
 * the platform open helper, so table creation, schema checks and the onOpen bookkeeping all run
 * from there. The same twelve table names are listed in createAllTables, dropAllTables,
 * onValidateSchema, createInvalidationTracker and clearAllTables, and these lists must be changed
 * together. Every table except DbDataUpdate carries blob, iv and encrypttype columns beside its
 * keys. internalDao builds InternalDao_Impl lazily and caches it in a volatile field shared by all
 * callers.
 */
package de.zalreza.poweralarm.dao;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomDatabase;
import androidx.room.RoomOpenHelper;
import androidx.room.migration.AutoMigrationSpec;
import androidx.room.migration.Migration;
import androidx.room.util.DBUtil;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Fills in RoomDatabase's abstract hooks for InternalDatabase. Apart from the cached DAO, the
 * class holds no state of its own; the open database handle and callbacks live in the RoomDatabase
 * fields it writes and reads.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class InternalDatabase_Impl extends InternalDatabase {
  // Stays null until the first internalDao call. It is volatile so that the unlocked null check in
  // internalDao sees either null or a fully built InternalDao_Impl, never one that is half
  // constructed.
  private volatile InternalDao _internalDao;

  // Runs when Room first needs the helper. It builds the schema callback, attaches it together
  // with the database name from config, and lets the configured factory create the helper that
  // opens the file.
  @Override
  protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration config) {
    // The 4 passed to the Delegate is the schema version. RoomOpenHelper compares it with the
    // version stored in the file to decide whether to create, migrate or only open. The two
    // strings after the delegate are the identity hash and the legacy hash, which RoomOpenHelper
    // checks against the hash stored in room_master_table.
    final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(config, new RoomOpenHelper.Delegate(4) {
      // Called only for a file with no schema yet. Each statement uses IF NOT EXISTS, so running
      // the method again over tables that already exist leaves them unchanged.
      @Override
      public void createAllTables(SupportSQLiteDatabase _db) {
        // The composite key lists kdnr first and uid second. onValidateSchema encodes this order
        // as key positions 1 and 2, and the separate unique index on uid also bars the same uid
        // under two different kdnr values.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `DbEvent` (`uid` TEXT NOT NULL, `kdnr` TEXT NOT NULL, `datum` INTEGER, `lastupdate` TEXT, `blob` BLOB, `iv` BLOB, `encrypttype` TEXT, PRIMARY KEY(`kdnr`, `uid`))");
        _db.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS `index_DbEvent_uid` ON `DbEvent` (`uid`)");
        _db.execSQL("CREATE INDEX IF NOT EXISTS `index_DbEvent_datum` ON `DbEvent` (`datum`)");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `DbEventFile` (`uid` TEXT NOT NULL, `eventuid` TEXT, `kdnr` TEXT NOT NULL, `blob` BLOB, `iv` BLOB, `encrypttype` TEXT, PRIMARY KEY(`kdnr`, `uid`))");
        _db.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS `index_DbEventFile_uid` ON `DbEventFile` (`uid`)");
        _db.execSQL("CREATE INDEX IF NOT EXISTS `index_DbEventFile_eventuid` ON `DbEventFile` (`eventuid`)");
        // DbKdnr is the only table keyed by kdnr alone, so each kdnr value can appear in at most
        // one row.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `DbKdnr` (`kdnr` TEXT NOT NULL, `bemerkung` TEXT, `sorting` TEXT, `lastupdate` TEXT, `blob` BLOB, `iv` BLOB, `encrypttype` TEXT, PRIMARY KEY(`kdnr`))");
        _db.execSQL("CREATE INDEX IF NOT EXISTS `index_DbKdnr_kdnr` ON `DbKdnr` (`kdnr`)");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `DbFmsGruppe` (`id` TEXT NOT NULL, `kdnr` TEXT NOT NULL, `lastupdate` TEXT, `blob` BLOB, `iv` BLOB, `encrypttype` TEXT, PRIMARY KEY(`kdnr`, `id`))");
        _db.execSQL("CREATE INDEX IF NOT EXISTS `index_DbFmsGruppe_id` ON `DbFmsGruppe` (`id`)");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `DbStatusGruppe` (`id` TEXT NOT NULL, `kdnr` TEXT NOT NULL, `lastupdate` TEXT, `blob` BLOB, `iv` BLOB, `encrypttype` TEXT, PRIMARY KEY(`kdnr`, `id`))");
        _db.execSQL("CREATE INDEX IF NOT EXISTS `index_DbStatusGruppe_kdnr` ON `DbStatusGruppe` (`kdnr`)");
        // DbDataUpdate has no blob, iv or encrypttype columns. Its key puts type before kdnr, the
        // reverse of the other composite keys, and its validation block below must keep that
        // order.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `DbDataUpdate` (`type` TEXT NOT NULL, `kdnr` TEXT NOT NULL, `lastupdate` TEXT, PRIMARY KEY(`type`, `kdnr`))");
        _db.execSQL("CREATE INDEX IF NOT EXISTS `index_DbDataUpdate_type` ON `DbDataUpdate` (`type`)");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `DbFeedback` (`id` TEXT NOT NULL, `kdnr` TEXT NOT NULL, `position` TEXT, `lastupdate` TEXT, `blob` BLOB, `iv` BLOB, `encrypttype` TEXT, PRIMARY KEY(`kdnr`, `id`))");
        _db.execSQL("CREATE INDEX IF NOT EXISTS `index_DbFeedback_kdnr` ON `DbFeedback` (`kdnr`)");
        // Only DbTriggerAlarm and DbMessengerMessage allow a null kdnr; here id alone is the key,
        // so kdnr is not required.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `DbTriggerAlarm` (`id` TEXT NOT NULL, `kdnr` TEXT, `lastupdate` TEXT, `blob` BLOB, `iv` BLOB, `encrypttype` TEXT, PRIMARY KEY(`id`))");
        _db.execSQL("CREATE INDEX IF NOT EXISTS `index_DbTriggerAlarm_kdnr` ON `DbTriggerAlarm` (`kdnr`)");
        // id is an INTEGER PRIMARY KEY AUTOINCREMENT without NOT NULL, so SQLite assigns the next
        // rowid when an insert leaves it null. The validation entry for id therefore has notNull
        // set to false.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `DbMessengerMessage` (`id` INTEGER PRIMARY KEY AUTOINCREMENT, `kdnr` TEXT, `datum` INTEGER, `ttl` INTEGER, `remoteid` TEXT, `lastupdate` TEXT, `blob` BLOB, `iv` BLOB, `encrypttype` TEXT)");
        // This unique index repeats the uniqueness the primary key already gives id. It must still
        // exist, because onValidateSchema expects index_DbMessengerMessage_id and reports a
        // mismatch without it.
        _db.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS `index_DbMessengerMessage_id` ON `DbMessengerMessage` (`id`)");
        _db.execSQL("CREATE INDEX IF NOT EXISTS `index_DbMessengerMessage_kdnr_datum` ON `DbMessengerMessage` (`kdnr`, `datum`)");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `DbMessengerGruppe` (`id` TEXT NOT NULL, `kdnr` TEXT NOT NULL, `lastupdate` TEXT, `blob` BLOB, `iv` BLOB, `encrypttype` TEXT, PRIMARY KEY(`kdnr`, `id`))");
        _db.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS `index_DbMessengerGruppe_id` ON `DbMessengerGruppe` (`id`)");
        _db.execSQL("CREATE INDEX IF NOT EXISTS `index_DbMessengerGruppe_lastupdate` ON `DbMessengerGruppe` (`lastupdate`)");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `DbTermin` (`id` TEXT NOT NULL, `kdnr` TEXT NOT NULL, `lastupdate` TEXT, `blob` BLOB, `iv` BLOB, `encrypttype` TEXT, PRIMARY KEY(`kdnr`, `id`))");
        _db.execSQL("CREATE INDEX IF NOT EXISTS `index_DbTermin_kdnr` ON `DbTermin` (`kdnr`)");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `DbTerminGruppe` (`id` TEXT NOT NULL, `kdnr` TEXT NOT NULL, `lastupdate` TEXT, `blob` BLOB, `iv` BLOB, `encrypttype` TEXT, PRIMARY KEY(`kdnr`, `id`))");
        _db.execSQL("CREATE INDEX IF NOT EXISTS `index_DbTerminGruppe_kdnr` ON `DbTerminGruppe` (`kdnr`)");
        // RoomOpenHelper reads room_master_table on later opens to compare the stored identity
        // hash with the one passed to its constructor.
        _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // The hash stored here must equal the first hash string passed to RoomOpenHelper. If the
        // two differ, Room rejects the file on the next open.
        _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '5d46260f10d5a9a7a5949a26e83a23c2')");
      }

      // Used for destructive migration. It drops the same twelve tables and no indexes by name,
      // since SQLite drops a table's indexes with the table, and room_master_table is left in
      // place.
      @Override
      public void dropAllTables(SupportSQLiteDatabase _db) {
        _db.execSQL("DROP TABLE IF EXISTS `DbEvent`");
        _db.execSQL("DROP TABLE IF EXISTS `DbEventFile`");
        _db.execSQL("DROP TABLE IF EXISTS `DbKdnr`");
        _db.execSQL("DROP TABLE IF EXISTS `DbFmsGruppe`");
        _db.execSQL("DROP TABLE IF EXISTS `DbStatusGruppe`");
        _db.execSQL("DROP TABLE IF EXISTS `DbDataUpdate`");
        _db.execSQL("DROP TABLE IF EXISTS `DbFeedback`");
        _db.execSQL("DROP TABLE IF EXISTS `DbTriggerAlarm`");
        _db.execSQL("DROP TABLE IF EXISTS `DbMessengerMessage`");
        _db.execSQL("DROP TABLE IF EXISTS `DbMessengerGruppe`");
        _db.execSQL("DROP TABLE IF EXISTS `DbTermin`");
        _db.execSQL("DROP TABLE IF EXISTS `DbTerminGruppe`");
        // mCallbacks comes from RoomDatabase and may be null when no callbacks were registered.
        // Each callback runs in list order after every table has been dropped.
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onDestructiveMigration(_db);
          }
        }
      }

      // Runs after createAllTables on a new file. The callbacks see the full schema already
      // created.
      @Override
      public void onCreate(SupportSQLiteDatabase _db) {
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onCreate(_db);
          }
        }
      }

      // Runs on every open, after creation or migration has finished.
      @Override
      public void onOpen(SupportSQLiteDatabase _db) {
        // mDatabase must be set before the tracker starts, because the rest of RoomDatabase reads
        // the open handle from this field.
        mDatabase = _db;
        // The invalidation tracker is set up before the user callbacks run, so table-change
        // tracking is already in place when the callbacks run.
        internalInitInvalidationTracker(_db);
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onOpen(_db);
          }
        }
      }

      // Removes the triggers that keep FTS tables in sync before migrations alter tables. None of
      // the tables created above is an FTS table.
      @Override
      public void onPreMigrate(SupportSQLiteDatabase _db) {
        DBUtil.dropFtsSyncTriggers(_db);
      }

      // Builds the expected shape of each table and compares it with what TableInfo.read finds in
      // the file. It returns at the first table that differs, so later tables are not checked in
      // that pass. A false result carries the expected and found descriptions, and Room treats it
      // as a failed schema check.
      @Override
      public RoomOpenHelper.ValidationResult onValidateSchema(SupportSQLiteDatabase _db) {
        // The HashMap is sized to the column count, 7 here. Only the put calls decide which
        // columns are expected.
        final HashMap<String, TableInfo.Column> _columnsDbEvent = new HashMap<String, TableInfo.Column>(7);
        // The arguments are the column name, its declared type, whether it is NOT NULL, its
        // position in the primary key (0 if not part of it), its default value, and the origin
        // flag. Here uid is position 2 and kdnr is position 1, which matches PRIMARY KEY(`kdnr`,
        // `uid`). Swapping the two numbers would make validation fail against a table created by
        // createAllTables.
        _columnsDbEvent.put("uid", new TableInfo.Column("uid", "TEXT", true, 2, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDbEvent.put("kdnr", new TableInfo.Column("kdnr", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDbEvent.put("datum", new TableInfo.Column("datum", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDbEvent.put("lastupdate", new TableInfo.Column("lastupdate", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDbEvent.put("blob", new TableInfo.Column("blob", "BLOB", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDbEvent.put("iv", new TableInfo.Column("iv", "BLOB", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDbEvent.put("encrypttype", new TableInfo.Column("encrypttype", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        // No foreign keys are declared for any table. For that reason the DELETE order in
        // clearAllTables does not depend on table relations.
        final HashSet<TableInfo.ForeignKey> _foreignKeysDbEvent = new HashSet<TableInfo.ForeignKey>(0);
        // The index names, uniqueness flags, columns and ASC orders must match the CREATE INDEX
        // statements exactly, or the table fails validation.
        final HashSet<TableInfo.Index> _indicesDbEvent = new HashSet<TableInfo.Index>(2);
        _indicesDbEvent.add(new TableInfo.Index("index_DbEvent_uid", true, Arrays.asList("uid"), Arrays.asList("ASC")));
        _indicesDbEvent.add(new TableInfo.Index("index_DbEvent_datum", false, Arrays.asList("datum"), Arrays.asList("ASC")));
        final TableInfo _infoDbEvent = new TableInfo("DbEvent", _columnsDbEvent, _foreignKeysDbEvent, _indicesDbEvent);
        // This reads the table as it exists on disk, including columns, keys and indexes. A
        // missing table yields a description that does not equal the expected one, so validation
        // fails.
        final TableInfo _existingDbEvent = TableInfo.read(_db, "DbEvent");
        // TableInfo.equals compares the table name, columns, foreign keys and indexes. An extra
        // column or index in the file is also enough to make it fail.
        if (!_infoDbEvent.equals(_existingDbEvent)) {
          return new RoomOpenHelper.ValidationResult(false, "DbEvent(de.zalreza.poweralarm.dao.DbEvent).\n"
                  + " Expected:\n" + _infoDbEvent + "\n"
                  + " Found:\n" + _existingDbEvent);
        }
        final HashMap<String, TableInfo.Column> _columnsDbEventFile = new HashMap<String, TableInfo.Column>(6);
        _columnsDbEventFile.put("uid", new TableInfo.Column("uid", "TEXT", true, 2, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDbEventFile.put("eventuid", new TableInfo.Column("eventuid", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDbEventFile.put("kdnr", new TableInfo.Column("kdnr", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDbEventFile.put("blob", new TableInfo.Column("blob", "BLOB", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDbEventFile.put("iv", new TableInfo.Column("iv", "BLOB", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDbEventFile.put("encrypttype", new TableInfo.Column("encrypttype", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysDbEventFile = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesDbEventFile = new HashSet<TableInfo.Index>(2);
        _indicesDbEventFile.add(new TableInfo.Index("index_DbEventFile_uid", true, Arrays.asList("uid"), Arrays.asList("ASC")));
        _indicesDbEventFile.add(new TableInfo.Index("index_DbEventFile_eventuid", false, Arrays.asList("eventuid"), Arrays.asList("ASC")));
        final TableInfo _infoDbEventFile = new TableInfo("DbEventFile", _columnsDbEventFile, _foreignKeysDbEventFile, _indicesDbEventFile);
        final TableInfo _existingDbEventFile = TableInfo.read(_db, "DbEventFile");
        if (!_infoDbEventFile.equals(_existingDbEventFile)) {
          return new RoomOpenHelper.ValidationResult(false, "DbEventFile(de.zalreza.poweralarm.dao.DbEventFile).\n"
                  + " Expected:\n" + _infoDbEventFile + "\n"
                  + " Found:\n" + _existingDbEventFile);
        }
        final HashMap<String, TableInfo.Column> _columnsDbKdnr = new HashMap<String, TableInfo.Column>(7);
        _columnsDbKdnr.put("kdnr", new TableInfo.Column("kdnr", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDbKdnr.put("bemerkung", new TableInfo.Column("bemerkung", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDbKdnr.put("sorting", new TableInfo.Column("sorting", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDbKdnr.put("lastupdate", new TableInfo.Column("lastupdate", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDbKdnr.put("blob", new TableInfo.Column("blob", "BLOB", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDbKdnr.put("iv", new TableInfo.Column("iv", "BLOB", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDbKdnr.put("encrypttype", new TableInfo.Column("encrypttype", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysDbKdnr = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesDbKdnr = new HashSet<TableInfo.Index>(1);
        _indicesDbKdnr.add(new TableInfo.Index("index_DbKdnr_kdnr", false, Arrays.asList("kdnr"), Arrays.asList("ASC")));
        final TableInfo _infoDbKdnr = new TableInfo("DbKdnr", _columnsDbKdnr, _foreignKeysDbKdnr, _indicesDbKdnr);
        final TableInfo _existingDbKdnr = TableInfo.read(_db, "DbKdnr");
        if (!_infoDbKdnr.equals(_existingDbKdnr)) {
          return new RoomOpenHelper.ValidationResult(false, "DbKdnr(de.zalreza.poweralarm.dao.DbKdnr).\n"
                  + " Expected:\n" + _infoDbKdnr + "\n"
                  + " Found:\n" + _existingDbKdnr);
        }
        final HashMap<String, TableInfo.Column> _columnsDbFmsGruppe = new HashMap<String, TableInfo.Column>(6);
        _columnsDbFmsGruppe.put("id", new TableInfo.Column("id", "TEXT", true, 2, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDbFmsGruppe.put("kdnr", new TableInfo.Column("kdnr", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDbFmsGruppe.put("lastupdate", new TableInfo.Column("lastupdate", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDbFmsGruppe.put("blob", new TableInfo.Column("blob", "BLOB", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDbFmsGruppe.put("iv", new TableInfo.Column("iv", "BLOB", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDbFmsGruppe.put("encrypttype", new TableInfo.Column("encrypttype", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysDbFmsGruppe = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesDbFmsGruppe = new HashSet<TableInfo.Index>(1);
        _indicesDbFmsGruppe.add(new TableInfo.Index("index_DbFmsGruppe_id", false, Arrays.asList("id"), Arrays.asList("ASC")));
        final TableInfo _infoDbFmsGruppe = new TableInfo("DbFmsGruppe", _columnsDbFmsGruppe, _foreignKeysDbFmsGruppe, _indicesDbFmsGruppe);
        final TableInfo _existingDbFmsGruppe = TableInfo.read(_db, "DbFmsGruppe");
        if (!_infoDbFmsGruppe.equals(_existingDbFmsGruppe)) {
          return new RoomOpenHelper.ValidationResult(false, "DbFmsGruppe(de.zalreza.poweralarm.dao.DbFmsGruppe).\n"
                  + " Expected:\n" + _infoDbFmsGruppe + "\n"
                  + " Found:\n" + _existingDbFmsGruppe);
        }
        final HashMap<String, TableInfo.Column> _columnsDbStatusGruppe = new HashMap<String, TableInfo.Column>(6);
        _columnsDbStatusGruppe.put("id", new TableInfo.Column("id", "TEXT", true, 2, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDbStatusGruppe.put("kdnr", new TableInfo.Column("kdnr", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDbStatusGruppe.put("lastupdate", new TableInfo.Column("lastupdate", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDbStatusGruppe.put("blob", new TableInfo.Column("blob", "BLOB", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDbStatusGruppe.put("iv", new TableInfo.Column("iv", "BLOB", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDbStatusGruppe.put("encrypttype", new TableInfo.Column("encrypttype", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysDbStatusGruppe = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesDbStatusGruppe = new HashSet<TableInfo.Index>(1);
        _indicesDbStatusGruppe.add(new TableInfo.Index("index_DbStatusGruppe_kdnr", false, Arrays.asList("kdnr"), Arrays.asList("ASC")));
        final TableInfo _infoDbStatusGruppe = new TableInfo("DbStatusGruppe", _columnsDbStatusGruppe, _foreignKeysDbStatusGruppe, _indicesDbStatusGruppe);
        final TableInfo _existingDbStatusGruppe = TableInfo.read(_db, "DbStatusGruppe");
        if (!_infoDbStatusGruppe.equals(_existingDbStatusGruppe)) {
          return new RoomOpenHelper.ValidationResult(false, "DbStatusGruppe(de.zalreza.poweralarm.dao.DbStatusGruppe).\n"
                  + " Expected:\n" + _infoDbStatusGruppe + "\n"
                  + " Found:\n" + _existingDbStatusGruppe);
        }
        // DbDataUpdate's key positions are type = 1 and kdnr = 2, following PRIMARY KEY(`type`,
        // `kdnr`) rather than the kdnr-first order of the other tables.
        final HashMap<String, TableInfo.Column> _columnsDbDataUpdate = new HashMap<String, TableInfo.Column>(3);
        _columnsDbDataUpdate.put("type", new TableInfo.Column("type", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDbDataUpdate.put("kdnr", new TableInfo.Column("kdnr", "TEXT", true, 2, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDbDataUpdate.put("lastupdate", new TableInfo.Column("lastupdate", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysDbDataUpdate = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesDbDataUpdate = new HashSet<TableInfo.Index>(1);
        _indicesDbDataUpdate.add(new TableInfo.Index("index_DbDataUpdate_type", false, Arrays.asList("type"), Arrays.asList("ASC")));
        final TableInfo _infoDbDataUpdate = new TableInfo("DbDataUpdate", _columnsDbDataUpdate, _foreignKeysDbDataUpdate, _indicesDbDataUpdate);
        final TableInfo _existingDbDataUpdate = TableInfo.read(_db, "DbDataUpdate");
        if (!_infoDbDataUpdate.equals(_existingDbDataUpdate)) {
          return new RoomOpenHelper.ValidationResult(false, "DbDataUpdate(de.zalreza.poweralarm.dao.DbDataUpdate).\n"
                  + " Expected:\n" + _infoDbDataUpdate + "\n"
                  + " Found:\n" + _existingDbDataUpdate);
        }
        final HashMap<String, TableInfo.Column> _columnsDbFeedback = new HashMap<String, TableInfo.Column>(7);
        _columnsDbFeedback.put("id", new TableInfo.Column("id", "TEXT", true, 2, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDbFeedback.put("kdnr", new TableInfo.Column("kdnr", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDbFeedback.put("position", new TableInfo.Column("position", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDbFeedback.put("lastupdate", new TableInfo.Column("lastupdate", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDbFeedback.put("blob", new TableInfo.Column("blob", "BLOB", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDbFeedback.put("iv", new TableInfo.Column("iv", "BLOB", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDbFeedback.put("encrypttype", new TableInfo.Column("encrypttype", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysDbFeedback = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesDbFeedback = new HashSet<TableInfo.Index>(1);
        _indicesDbFeedback.add(new TableInfo.Index("index_DbFeedback_kdnr", false, Arrays.asList("kdnr"), Arrays.asList("ASC")));
        final TableInfo _infoDbFeedback = new TableInfo("DbFeedback", _columnsDbFeedback, _foreignKeysDbFeedback, _indicesDbFeedback);
        final TableInfo _existingDbFeedback = TableInfo.read(_db, "DbFeedback");
        if (!_infoDbFeedback.equals(_existingDbFeedback)) {
          return new RoomOpenHelper.ValidationResult(false, "DbFeedback(de.zalreza.poweralarm.dao.DbFeedback).\n"
                  + " Expected:\n" + _infoDbFeedback + "\n"
                  + " Found:\n" + _existingDbFeedback);
        }
        // For DbTriggerAlarm, id is the sole key column at position 1. kdnr is nullable with
        // position 0, as in its CREATE TABLE.
        final HashMap<String, TableInfo.Column> _columnsDbTriggerAlarm = new HashMap<String, TableInfo.Column>(6);
        _columnsDbTriggerAlarm.put("id", new TableInfo.Column("id", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDbTriggerAlarm.put("kdnr", new TableInfo.Column("kdnr", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDbTriggerAlarm.put("lastupdate", new TableInfo.Column("lastupdate", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDbTriggerAlarm.put("blob", new TableInfo.Column("blob", "BLOB", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDbTriggerAlarm.put("iv", new TableInfo.Column("iv", "BLOB", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDbTriggerAlarm.put("encrypttype", new TableInfo.Column("encrypttype", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysDbTriggerAlarm = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesDbTriggerAlarm = new HashSet<TableInfo.Index>(1);
        _indicesDbTriggerAlarm.add(new TableInfo.Index("index_DbTriggerAlarm_kdnr", false, Arrays.asList("kdnr"), Arrays.asList("ASC")));
        final TableInfo _infoDbTriggerAlarm = new TableInfo("DbTriggerAlarm", _columnsDbTriggerAlarm, _foreignKeysDbTriggerAlarm, _indicesDbTriggerAlarm);
        final TableInfo _existingDbTriggerAlarm = TableInfo.read(_db, "DbTriggerAlarm");
        if (!_infoDbTriggerAlarm.equals(_existingDbTriggerAlarm)) {
          return new RoomOpenHelper.ValidationResult(false, "DbTriggerAlarm(de.zalreza.poweralarm.dao.DbTriggerAlarm).\n"
                  + " Expected:\n" + _infoDbTriggerAlarm + "\n"
                  + " Found:\n" + _existingDbTriggerAlarm);
        }
        // DbMessengerMessage is the only table whose key is an integer. Its nine columns include
        // ttl and remoteid, which no other table has.
        final HashMap<String, TableInfo.Column> _columnsDbMessengerMessage = new HashMap<String, TableInfo.Column>(9);
        // notNull is false because the DDL for id has no NOT NULL. Setting it to true would make
        // validation fail against a table created by createAllTables.
        _columnsDbMessengerMessage.put("id", new TableInfo.Column("id", "INTEGER", false, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDbMessengerMessage.put("kdnr", new TableInfo.Column("kdnr", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDbMessengerMessage.put("datum", new TableInfo.Column("datum", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDbMessengerMessage.put("ttl", new TableInfo.Column("ttl", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDbMessengerMessage.put("remoteid", new TableInfo.Column("remoteid", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDbMessengerMessage.put("lastupdate", new TableInfo.Column("lastupdate", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDbMessengerMessage.put("blob", new TableInfo.Column("blob", "BLOB", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDbMessengerMessage.put("iv", new TableInfo.Column("iv", "BLOB", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDbMessengerMessage.put("encrypttype", new TableInfo.Column("encrypttype", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysDbMessengerMessage = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesDbMessengerMessage = new HashSet<TableInfo.Index>(2);
        _indicesDbMessengerMessage.add(new TableInfo.Index("index_DbMessengerMessage_id", true, Arrays.asList("id"), Arrays.asList("ASC")));
        // For a composite index, the column list and the order list run in parallel: kdnr then
        // datum, each ascending, as in index_DbMessengerMessage_kdnr_datum.
        _indicesDbMessengerMessage.add(new TableInfo.Index("index_DbMessengerMessage_kdnr_datum", false, Arrays.asList("kdnr", "datum"), Arrays.asList("ASC", "ASC")));
        final TableInfo _infoDbMessengerMessage = new TableInfo("DbMessengerMessage", _columnsDbMessengerMessage, _foreignKeysDbMessengerMessage, _indicesDbMessengerMessage);
        final TableInfo _existingDbMessengerMessage = TableInfo.read(_db, "DbMessengerMessage");
        if (!_infoDbMessengerMessage.equals(_existingDbMessengerMessage)) {
          return new RoomOpenHelper.ValidationResult(false, "DbMessengerMessage(de.zalreza.poweralarm.dao.DbMessengerMessage).\n"
                  + " Expected:\n" + _infoDbMessengerMessage + "\n"
                  + " Found:\n" + _existingDbMessengerMessage);
        }
        final HashMap<String, TableInfo.Column> _columnsDbMessengerGruppe = new HashMap<String, TableInfo.Column>(6);
        _columnsDbMessengerGruppe.put("id", new TableInfo.Column("id", "TEXT", true, 2, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDbMessengerGruppe.put("kdnr", new TableInfo.Column("kdnr", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDbMessengerGruppe.put("lastupdate", new TableInfo.Column("lastupdate", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDbMessengerGruppe.put("blob", new TableInfo.Column("blob", "BLOB", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDbMessengerGruppe.put("iv", new TableInfo.Column("iv", "BLOB", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDbMessengerGruppe.put("encrypttype", new TableInfo.Column("encrypttype", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysDbMessengerGruppe = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesDbMessengerGruppe = new HashSet<TableInfo.Index>(2);
        _indicesDbMessengerGruppe.add(new TableInfo.Index("index_DbMessengerGruppe_id", true, Arrays.asList("id"), Arrays.asList("ASC")));
        _indicesDbMessengerGruppe.add(new TableInfo.Index("index_DbMessengerGruppe_lastupdate", false, Arrays.asList("lastupdate"), Arrays.asList("ASC")));
        final TableInfo _infoDbMessengerGruppe = new TableInfo("DbMessengerGruppe", _columnsDbMessengerGruppe, _foreignKeysDbMessengerGruppe, _indicesDbMessengerGruppe);
        final TableInfo _existingDbMessengerGruppe = TableInfo.read(_db, "DbMessengerGruppe");
        if (!_infoDbMessengerGruppe.equals(_existingDbMessengerGruppe)) {
          return new RoomOpenHelper.ValidationResult(false, "DbMessengerGruppe(de.zalreza.poweralarm.dao.DbMessengerGruppe).\n"
                  + " Expected:\n" + _infoDbMessengerGruppe + "\n"
                  + " Found:\n" + _existingDbMessengerGruppe);
        }
        final HashMap<String, TableInfo.Column> _columnsDbTermin = new HashMap<String, TableInfo.Column>(6);
        _columnsDbTermin.put("id", new TableInfo.Column("id", "TEXT", true, 2, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDbTermin.put("kdnr", new TableInfo.Column("kdnr", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDbTermin.put("lastupdate", new TableInfo.Column("lastupdate", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDbTermin.put("blob", new TableInfo.Column("blob", "BLOB", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDbTermin.put("iv", new TableInfo.Column("iv", "BLOB", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDbTermin.put("encrypttype", new TableInfo.Column("encrypttype", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysDbTermin = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesDbTermin = new HashSet<TableInfo.Index>(1);
        _indicesDbTermin.add(new TableInfo.Index("index_DbTermin_kdnr", false, Arrays.asList("kdnr"), Arrays.asList("ASC")));
        final TableInfo _infoDbTermin = new TableInfo("DbTermin", _columnsDbTermin, _foreignKeysDbTermin, _indicesDbTermin);
        final TableInfo _existingDbTermin = TableInfo.read(_db, "DbTermin");
        if (!_infoDbTermin.equals(_existingDbTermin)) {
          return new RoomOpenHelper.ValidationResult(false, "DbTermin(de.zalreza.poweralarm.dao.DbTermin).\n"
                  + " Expected:\n" + _infoDbTermin + "\n"
                  + " Found:\n" + _existingDbTermin);
        }
        final HashMap<String, TableInfo.Column> _columnsDbTerminGruppe = new HashMap<String, TableInfo.Column>(6);
        _columnsDbTerminGruppe.put("id", new TableInfo.Column("id", "TEXT", true, 2, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDbTerminGruppe.put("kdnr", new TableInfo.Column("kdnr", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDbTerminGruppe.put("lastupdate", new TableInfo.Column("lastupdate", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDbTerminGruppe.put("blob", new TableInfo.Column("blob", "BLOB", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDbTerminGruppe.put("iv", new TableInfo.Column("iv", "BLOB", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDbTerminGruppe.put("encrypttype", new TableInfo.Column("encrypttype", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysDbTerminGruppe = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesDbTerminGruppe = new HashSet<TableInfo.Index>(1);
        _indicesDbTerminGruppe.add(new TableInfo.Index("index_DbTerminGruppe_kdnr", false, Arrays.asList("kdnr"), Arrays.asList("ASC")));
        final TableInfo _infoDbTerminGruppe = new TableInfo("DbTerminGruppe", _columnsDbTerminGruppe, _foreignKeysDbTerminGruppe, _indicesDbTerminGruppe);
        final TableInfo _existingDbTerminGruppe = TableInfo.read(_db, "DbTerminGruppe");
        if (!_infoDbTerminGruppe.equals(_existingDbTerminGruppe)) {
          return new RoomOpenHelper.ValidationResult(false, "DbTerminGruppe(de.zalreza.poweralarm.dao.DbTerminGruppe).\n"
                  + " Expected:\n" + _infoDbTerminGruppe + "\n"
                  + " Found:\n" + _existingDbTerminGruppe);
        }
        // This is reached only when all twelve tables matched.
        return new RoomOpenHelper.ValidationResult(true, null);
      }

      // This is left empty; no work runs after migrations finish.
      @Override
      public void onPostMigrate(SupportSQLiteDatabase _db) {
      }
    }, "5d46260f10d5a9a7a5949a26e83a23c2", "78a416c85129a77a2ffe5b9021f3c5f2");
    // The callback built above is the only link between the platform helper and this schema. If
    // config.name is null, SupportSQLiteOpenHelper opens an in-memory database.
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(config.context).name(config.name).callback(_openCallback).build();
    // The factory comes from the database configuration, so the actual helper class is chosen
    // there and not in this method.
    final SupportSQLiteOpenHelper _helper = config.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  // The tracker watches only the tables named here. A change to any other table does not notify
  // observers.
  @Override
  protected InvalidationTracker createInvalidationTracker() {
    // Both maps are empty because the schema declares no FTS shadow tables and no views.
    final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    final HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    // The names must be spelled exactly as in createAllTables. A misspelled or missing name would
    // leave observers of that table without change notices.
    return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "DbEvent","DbEventFile","DbKdnr","DbFmsGruppe","DbStatusGruppe","DbDataUpdate","DbFeedback","DbTriggerAlarm","DbMessengerMessage","DbMessengerGruppe","DbTermin","DbTerminGruppe");
  }

  // Deletes all rows from all twelve tables in one transaction, then checkpoints the write-ahead
  // log and compacts the file. The tables, their indexes and room_master_table stay in place.
  @Override
  public void clearAllTables() {
    // This must not run on the main thread. RoomDatabase's check raises an error there unless the
    // configuration allows main-thread queries.
    super.assertNotMainThread();
    // The writable database is fetched before the transaction, because the finally block uses _db
    // even when a DELETE fails.
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      // The transaction goes through RoomDatabase rather than _db directly, so Room's own
      // transaction bookkeeping, including invalidation tracking, takes part.
      super.beginTransaction();
      _db.execSQL("DELETE FROM `DbEvent`");
      _db.execSQL("DELETE FROM `DbEventFile`");
      _db.execSQL("DELETE FROM `DbKdnr`");
      _db.execSQL("DELETE FROM `DbFmsGruppe`");
      _db.execSQL("DELETE FROM `DbStatusGruppe`");
      _db.execSQL("DELETE FROM `DbDataUpdate`");
      _db.execSQL("DELETE FROM `DbFeedback`");
      _db.execSQL("DELETE FROM `DbTriggerAlarm`");
      _db.execSQL("DELETE FROM `DbMessengerMessage`");
      _db.execSQL("DELETE FROM `DbMessengerGruppe`");
      _db.execSQL("DELETE FROM `DbTermin`");
      _db.execSQL("DELETE FROM `DbTerminGruppe`");
      // This is reached only if all twelve DELETEs succeed. If one throws, the flag stays unset
      // and endTransaction rolls every deletion back.
      super.setTransactionSuccessful();
    } finally {
      // endTransaction runs in finally so the transaction is closed on both success and failure.
      // The checkpoint and VACUUM below also run after a rollback.
      super.endTransaction();
      // A FULL checkpoint copies the write-ahead log back into the main file. The cursor the query
      // returns is closed at once, because only the side effect is needed.
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      // SQLite refuses VACUUM inside a transaction. If a caller still holds an outer transaction,
      // the compaction is skipped and the deletions stay in effect.
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  // Maps each DAO class to the type converter classes it needs. Room checks these against the
  // converters supplied in the configuration.
  @Override
  protected Map<Class<?>, List<Class<?>>> getRequiredTypeConverters() {
    final HashMap<Class<?>, List<Class<?>>> _typeConvertersMap = new HashMap<Class<?>, List<Class<?>>>();
    // The converter list comes from InternalDao_Impl itself, so adding a converter to the DAO
    // needs no change here.
    _typeConvertersMap.put(InternalDao.class, InternalDao_Impl.getRequiredConverters());
    return _typeConvertersMap;
  }

  // Returns an empty set, since no auto-migration specs are declared.
  @Override
  public Set<Class<? extends AutoMigrationSpec>> getRequiredAutoMigrationSpecs() {
    final HashSet<Class<? extends AutoMigrationSpec>> _autoMigrationSpecsSet = new HashSet<Class<? extends AutoMigrationSpec>>();
    return _autoMigrationSpecsSet;
  }

  // Returns an empty list, so no automatic migrations are registered. Moving an existing file to
  // version 4 depends on the migrations or destructive fallback set in the configuration.
  @Override
  public List<Migration> getAutoMigrations(
      Map<Class<? extends AutoMigrationSpec>, AutoMigrationSpec> autoMigrationSpecs) {
    final List<Migration> _autoMigrations = new ArrayList<Migration>();
    return _autoMigrations;
  }

  // Uses double-checked locking so that every caller receives the same InternalDao_Impl, and lock
  // overhead is paid only until it exists.
  @Override
  public InternalDao internalDao() {
    // On the fast path, reading the volatile field without a lock is enough once the instance has
    // been published.
    if (_internalDao != null) {
      return _internalDao;
    } else {
      // The lock is this database object, so it is shared with any other code that synchronizes on
      // the instance.
      synchronized(this) {
        // This second check stops two threads that both saw null from building two DAOs. The
        // thread that arrives second finds the first thread's instance and returns it.
        if(_internalDao == null) {
          _internalDao = new InternalDao_Impl(this);
        }
        return _internalDao;
      }
    }
  }
}
