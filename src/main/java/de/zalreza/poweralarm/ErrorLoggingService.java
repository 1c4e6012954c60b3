/*
 * Background IntentService that accepts error texts sent by logError and hands each one, with the
 * sender's class name, to a MyRunnable. The runnable is posted on PowerAlarm.handler, so the
 * recording runs on that handler's thread and not on the service's worker thread. Extras that are
 * missing are passed on as empty strings.
 */
package de.zalreza.poweralarm;

import android.app.IntentService;
import android.content.Intent;
import android.util.Log;

public class ErrorLoggingService extends IntentService {

	public static final String ACTION_INSERT_DATA         = "ACTION_INSERT_DATA";
	public static final String DATA_INSERT                = "DATA_INSERT_DATA";
	public static final String DATA_CLASSNAME             = "DATA_CLASSNAME";

	public ErrorLoggingService() {
	    super("");
    }

	@Override
    protected void onHandleIntent(final Intent intent) {
		// The intent's action is not checked: any non-null intent is treated as an insert request.
		if(intent != null){
	        String DATA_TEMP = "";
	        String CLASSNAME = "";
	        if(intent.hasExtra(DATA_INSERT)) DATA_TEMP = intent.getStringExtra(DATA_INSERT);
	        if(intent.hasExtra(DATA_CLASSNAME)) CLASSNAME = intent.getStringExtra(DATA_CLASSNAME);
	        
	        insertError(DATA_TEMP,CLASSNAME);
		}
    }
    
    
	/**
	 * Fehler ueber MyRunnable am Handler von PowerAlarm erfassen
	 */
	private void insertError(String text,String classname){
		try{
			final MyRunnable myRun = new MyRunnable(text,classname);
			// If posting fails, including when PowerAlarm.handler is null, the error text is lost
			// and only a logcat line remains.
			PowerAlarm.handler.post(myRun);
		}catch(Exception e){
			Log.e(getClass().getName(),"insertError:" + e.getMessage());
		}
	}  
}
