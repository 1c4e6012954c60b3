/*
 * Runs the Room DAOs against Robolectric's application: InternalDao for events and their update
 * markers, ErrorDao for the error log. Each test opens its database through getDatabaseInstance.
 * The first test round-trips an event and a marker, the second checks the per-unit event limit,
 * and the third checks that error rows survive reopening the database.
 */
package de.zalreza.poweralarm.dao;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The local tables as BackendService stores an event and its update marker, and the error log as
 * MyRunnable and send_errors use it; all on the main thread, as the app queries.
 */
@RunWith(RobolectricTestRunner.class)
public class DataLayerTest {

    @Test
    public void eventAndDataUpdateRoundTrip() {
        InternalDao dao = InternalDatabase.getDatabaseInstance(RuntimeEnvironment.getApplication()).internalDao();

        DbEvent event = new DbEvent();
        event.uid = "e1";
        event.kdnr = "4711";
        event.date = 1000L;
        event.lastupdate = "t1";
        event.blob = new byte[] {1, 2};
        event.iv = new byte[] {3};
        // One event for unit 4711 with update marker t1.
        dao.insertEvents(event);

        // The index pairs each uid with its lastupdate, without the blob.
        List<InternalDao.EventsIndex> index = dao.getAllLastUpdateEvents();
        assertEquals(1, index.size());
        assertEquals("e1", index.get(0).uid);
        assertEquals("t1", index.get(0).lastupdate);

        // Returns the number of rows changed; the arguments go iv then blob, as stored.iv {4} and
        // stored.blob {5, 6} show.
        assertEquals(1, dao.updateEvent("e1", new byte[] {4}, new byte[] {5, 6}, "t2", 2000L));
        DbEvent stored = dao.getAllEvents(10, 0).get(0);
        // The unit number is kept; only date, blob, iv and lastupdate change.
        assertEquals("4711", stored.kdnr);
        assertEquals(Long.valueOf(2000L), stored.date);
        assertArrayEquals(new byte[] {5, 6}, stored.blob);
        assertArrayEquals(new byte[] {4}, stored.iv);
        // datum reads the date as text, so 2000L comes back as "2000".
        assertEquals("2000", dao.getLastUpdateEvents().get(0).datum);
        assertEquals(Long.valueOf(1), dao.getCountEventsKdnr("4711"));

        // setDataUpdate: update first, insert when no row was there.
        assertEquals(0, dao.updateDataUpdates("4711", "events", "t2"));
        // The update above changed 0 rows, so the marker has to be inserted.
        DbDataUpdate marker = new DbDataUpdate();
        marker.kdnr = "4711";
        marker.type = "events";
        marker.lastupdate = "t2";
        dao.insertDataUpdates(marker);
        // The second update finds the inserted row and returns 1, and no second marker is added.
        assertEquals(1, dao.updateDataUpdates("4711", "events", "t3"));
        List<DbDataUpdate> markers = dao.getDataUpdates("4711", "events");
        assertEquals(1, markers.size());
        assertEquals("t3", markers.get(0).lastupdate);

        // Deleting by unit empties both tables here, since only unit 4711 has rows.
        dao.deleteAllEventsKDNR("4711");
        dao.deleteAllDataUpdatesKDNR("4711");
        assertEquals(0, dao.getAllEvents(10, 0).size());
        assertEquals(0, dao.getAllDataUpdates().size());
    }

    /** delete_old_events keeps each unit's newest events up to its own limit. */
    @Test
    public void theEventLimitCountsOnlyTheUnitsOwnEvents() {
        InternalDao dao = InternalDatabase.getDatabaseInstance(RuntimeEnvironment.getApplication()).internalDao();
        // Two events each for units 4711 and 0815, with ascending dates.
        String[][] rows = {{"a1", "4711", "1000"}, {"a2", "4711", "2000"}, {"b1", "0815", "3000"}, {"b2", "0815", "4000"}};
        for (String[] row : rows) {
            DbEvent event = new DbEvent();
            event.uid = row[0];
            event.kdnr = row[1];
            event.date = Long.valueOf(row[2]);
            dao.insertEvents(event);
        }

        // 4711 already has 2 events with a limit of 2, so nothing is deleted and 0 is returned.
        assertEquals(0, dao.deleteOldEventsKDNRByLimit("4711", 2));
        // 0815 has 2 events with a limit of 1, so one, the older b1, is deleted.
        assertEquals(1, dao.deleteOldEventsKDNRByLimit("0815", 1));
        assertEquals(Long.valueOf(2), dao.getCountEventsKdnr("4711"));
        // b2 (date 4000) is the newest remaining event and is expected first.
        assertEquals("b2", dao.getAllEvents(10, 0).get(0).uid);
    }

    @Test
    public void errorLogInsertCountDelete() {
        ErrorDao errors = ErrorDatabase.getDatabaseInstance(RuntimeEnvironment.getApplication()).errorDao();
        Error error = new Error();
        error.errorData = "timeout";
        error.errorCreateDate = 1700000000L;
        error.errorClassName = "BackendService";
        errors.insert(error);
        // Inserting the same object twice must give two rows, as the count of 2 shows.
        errors.insert(error);
        // The instance is destroyed and reopened, so the count is read from the stored database,
        // not from an open instance.
        ErrorDatabase.destroyInstance();

        errors = ErrorDatabase.getDatabaseInstance(RuntimeEnvironment.getApplication()).errorDao();
        assertEquals(2, errors.getCount());
        // Both rows hold the same values, so it does not matter which one is first.
        Error stored = errors.getAll().get(0);
        assertEquals("timeout", stored.errorData);
        assertEquals(1700000000L, stored.errorCreateDate);
        assertEquals("BackendService", stored.errorClassName);

        errors.deleteAll();
        assertEquals(0, errors.getCount());
        // The instance is destroyed again so the next use reopens the database.
        ErrorDatabase.destroyInstance();
    }
}
