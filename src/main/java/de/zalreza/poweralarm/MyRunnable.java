/*
 * Writes one error entry into the error database: its text, its class name and the current time in
 * seconds. If the table already holds 100 or more entries, the entry is dropped and only logged.
 * The database instance comes from PowerAlarm.mContext and is destroyed after each run; any
 * exception is logged.
 */
package de.zalreza.poweralarm;

import android.util.Log;

import de.zalreza.poweralarm.dao.ErrorDao;
import de.zalreza.poweralarm.dao.ErrorDatabase;

class MyRunnable implements Runnable {

    private String data = null;
    private String classname = null;


    public MyRunnable(String _data, String _classname) {

        this.data = _data;
        this.classname=_classname;

    }

    public void run() {
        try {
            long tsLong = System.currentTimeMillis() / 1000;
            //Abspeichern
            ErrorDao pushDao = ErrorDatabase.getDatabaseInstance(PowerAlarm.mContext).errorDao();



            // With 99 stored entries the insert still happens and brings the count to 100; every
            // later call is skipped.
            if (pushDao.getCount() >= 100) {
                Log.e(getClass().getName(), "zu viele Einträge");
            } else {

                de.zalreza.poweralarm.dao.Error pushData = new    de.zalreza.poweralarm.dao.Error();

                pushData.errorData = this.data;
                pushData.errorCreateDate = tsLong;
                pushData.errorClassName = this.classname;

                pushDao.insert(pushData);
            }

            ErrorDatabase.destroyInstance();

        } catch (Exception ex) {
            Log.e(getClass().getName(), "Error:" + ex.getMessage());
        }
    }
}
