/*
 * Keeps at most one Room handle to the error log database, built lazily from the application
 * context and closable, so that a later call builds a fresh one.
 */
package de.zalreza.poweralarm.dao;

import android.content.Context;

import androidx.room.Database;
import androidx.room.Room;
import androidx.room.RoomDatabase;

/**
 * The error log's database. Callers close it with destroyInstance after use; the next
 * getDatabaseInstance opens it again.
 */
@Database(entities = {Error.class}, version = 1, exportSchema = false)
public abstract class ErrorDatabase extends RoomDatabase {

    private static ErrorDatabase instance;

    public abstract ErrorDao errorDao();

    // Synchronized, so two threads can't both see null and each build an instance.
    public static synchronized ErrorDatabase getDatabaseInstance(Context context) {
        if (instance == null) {
            // Queries are allowed on the main thread, so callers need no background executor.
            instance = Room.databaseBuilder(context.getApplicationContext(), ErrorDatabase.class, "error_database")
                    .allowMainThreadQueries()
                    .build();
        }
        return instance;
    }

    public static synchronized void destroyInstance() {
        if (instance != null) {
            instance.close();
            instance = null;
        }
    }
}
