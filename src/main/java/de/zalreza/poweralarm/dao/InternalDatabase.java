package de.zalreza.poweralarm.dao;

import android.content.Context;

import androidx.room.Room;
import androidx.room.RoomDatabase;

/**
 * The app's local database; the schema and its version live in InternalDatabase_Impl. One
 * instance per process, queried on the main thread too, as the receivers and screens do.
 */
public abstract class InternalDatabase extends RoomDatabase {

    private static InternalDatabase instance;

    public abstract InternalDao internalDao();

    /**
     * synchronized, so one instance is built per process. Nothing in this class closes it or
     * clears it.
     */
    public static synchronized InternalDatabase getDatabaseInstance(Context context) {
        if (instance == null) {
            // Uses the application context, so the shared instance holds no activity.
            instance = Room.databaseBuilder(context.getApplicationContext(), InternalDatabase.class, "internal_database")
                    .allowMainThreadQueries()
                    .build();
        }
        return instance;
    }
}
