/*
 * Shows a registration form that collects mail and password and enables submit once both are long
 * enough. It sends the credentials as an "ACTION_REGISTER" local broadcast. Results come back as
 * local broadcasts, handled by five receivers that onCreate registers and onDestroy removes.
 * Success shows a message and closes the screen; errors show red messages and usually clear the
 * password. A max-devices reply fills a radio list of existing devices, and the id of the chosen
 * device is sent with the next submit. Back is blocked when the screen was started as the initial
 * login.
 */
package de.zalreza.poweralarm;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import org.json.JSONArray;
import org.json.JSONObject;

public class RegisterActivity extends Activity {

    /**
     * True only when the starting intent carries "initial_login" set to true; it blocks back
     * navigation.
     */
    private boolean is_inital_login=false;
    private EditText register_mail;
    private EditText register_password;
    /**
     * Compared after trimming: the mail must be longer than 7 characters, so at least 8, and the
     * password must have at least 10.
     */
    private int min_length_mail = 7;
    private int min_length_password=10;
    private Button register_submit;
    private RadioGroup register_rg_devices;
    private TextView register_tv_replace_with;
    private TextView register_tv_response;

    @Override
    public Intent getIntent() {
        return super.getIntent();
    }

    /**
     * Forwards the message and this class name to ErrorLoggingService; if starting that service
     * fails, the error goes only to Logcat.
     */
    private void logError(String mess) {
        try {
            Intent serviceIntent = new Intent(getBaseContext(), ErrorLoggingService.class);
            serviceIntent.setAction("ACTION_INSERT_DATA");
            serviceIntent.putExtra("DATA_INSERT_DATA", mess);
            serviceIntent.putExtra("DATA_CLASSNAME", this.getClass().getName());
            startService(serviceIntent);
        } catch (Exception e) {
            Log.e(getClass().getName(), "logError:" + e.getMessage() );
        }
    }


    /**
     * During initial login the back press is swallowed, so the screen can only be left through
     * finish() after a successful registration.
     */
    @Override
    public void onBackPressed() {
        if (!is_inital_login) {
            super.onBackPressed();
        }
    }

    /**
     * LocalBroadcastManager.getInstance resolves to one application-wide instance, so
     * unregistering through this activity reaches the receivers that onCreate registered through
     * getBaseContext.
     */
    @Override public void onDestroy(){
        try {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(br_register_success);
            LocalBroadcastManager.getInstance(this).unregisterReceiver(br_register_error);
            LocalBroadcastManager.getInstance(this).unregisterReceiver(br_register_max_devices);
            LocalBroadcastManager.getInstance(this).unregisterReceiver(br_register_max_licensing);
            LocalBroadcastManager.getInstance(this).unregisterReceiver(br_register_offline);

        }catch( Exception ee ) {
            Log.e(getClass().getName(), "onCreate Error:" + ee.getMessage() );
            logError("onDestroy Error:" + ee.getMessage());
        }
        super.onDestroy();
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d(getClass().getName(), "onCreate");
        // Must come before setContentView, which is called further down.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        // The hasExtra check avoids calling getExtras on an intent without extras; the boolean
        // defaults to false.
        if (this.getIntent().hasExtra("initial_login")) {
            is_inital_login = this.getIntent().getExtras().getBoolean("initial_login", false);
            Log.d(getClass().getName(), "initial_login:true");
        } else {
            Log.d(getClass().getName(), "initial_login:false");
        }

        this.setContentView(R.layout.register_layout);
        TextView app_version_view = (TextView) this.findViewById(R.id.register_app_version);
        TextView os_version_view = (TextView) this.findViewById(R.id.register_os_version);
        register_mail = (EditText)this.findViewById(R.id.register_mail);
        register_password= (EditText)this.findViewById(R.id.register_password);
        register_submit= (Button)this.findViewById(R.id.register_submit);
        register_rg_devices=(RadioGroup)this.findViewById(R.id.register_rg_devices);
        register_tv_replace_with= (TextView)this.findViewById(R.id.register_tv_replace_with);
        register_tv_response= (TextView)this.findViewById(R.id.register_response);
        register_submit.setOnClickListener(SubmitClick);
        register_rg_devices.setOnCheckedChangeListener(rradiogroup_change);

        // Every edit in either field re-runs check_alarm_allowed, which clears old responses and
        // toggles the submit button.
        register_mail.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable s) {
            }

            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {
            }
            public void onTextChanged(CharSequence s, int start,
                                      int before, int count) {
                check_alarm_allowed();

            }
        });
        register_password.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable s) {
            }

            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {
            }
            public void onTextChanged(CharSequence s, int start,
                                      int before, int count) {
                check_alarm_allowed();

            }
        });

        os_version_view.setText(String.format("Android: %s  (%s)", android.os.Build.VERSION.RELEASE, Build.VERSION.SDK_INT));
        app_version_view.setText(String.format("Version: %s  (%s)", getVersionName(this), getVersionCode(this) ));
        app_version_view.setText(String.format("Version: %s  (%s)   Huawei Edition", getVersionName(this), getVersionCode(this) ));

        // The receivers update this activity's views, so they are registered for the activity's
        // lifetime and removed in onDestroy.
        LocalBroadcastManager.getInstance(getBaseContext()).registerReceiver(br_register_success,new IntentFilter("REGISTER_OK"));
        LocalBroadcastManager.getInstance(getBaseContext()).registerReceiver(br_register_error,new IntentFilter("REGISTER_ERROR"));
        LocalBroadcastManager.getInstance(getBaseContext()).registerReceiver(br_register_max_devices,new IntentFilter("REGISTER_ERROR_MAX_DEVICES"));
        LocalBroadcastManager.getInstance(getBaseContext()).registerReceiver(br_register_max_licensing,new IntentFilter("REGISTER_ERROR_MAX_LICENSING"));
        LocalBroadcastManager.getInstance(getBaseContext()).registerReceiver(br_register_offline,new IntentFilter("de.zalreza.poweralarm.WEBSOCKET_OFFLINE"));

    }

    private void check_alarm_allowed() {
        if (register_password.getText().toString().trim().length() >= 1) {
            setResponseClear();
        }

        if (register_mail.getText().toString().trim().length() > min_length_mail && register_password.getText().toString().trim().length() >= min_length_password) {
            enableSubmitButton();
        } else {
            disableSubmitButton();
        }
    }

    /**
     * The button is enabled or disabled through its clickable flag; the background color only
     * shows the state.
     */
    private void disableSubmitButton() {
        register_submit.setClickable(false);
        register_submit.setBackgroundResource(R.color.lightgreyColor);
    }
    private void enableSubmitButton() {
        register_submit.setClickable(true);
        register_submit.setBackgroundResource(R.color.yellow);
    }
    /**
     * On success the message is shown and the activity finishes, which ends the flow and, during
     * initial login, is the only way out.
     */
    private void setResponseOK() {
        register_tv_response.setVisibility(View.VISIBLE);
        register_tv_response.setText(R.string.register_response_ok);
        register_tv_response.setTextColor(Color.BLACK);
        register_tv_replace_with.setVisibility(View.GONE);
        register_rg_devices.setVisibility(View.GONE);
        register_password.setText("");
        finish();
    }
    /**
     * The password is cleared last. That fires the text watcher with empty text, which leaves this
     * message visible and disables submit.
     */
    private void setResponseError() {
        register_tv_response.setVisibility(View.VISIBLE);
        register_tv_response.setText(R.string.register_response_error);
        register_tv_response.setTextColor(Color.RED);
        register_tv_replace_with.setVisibility(View.GONE);
        register_rg_devices.setVisibility(View.GONE);
        register_password.setText("");
    }
    /**
     * Unlike setResponseError, this leaves the device list and its label as they are.
     */
    private void setResponseErrorMaxModel() {
        register_tv_response.setVisibility(View.VISIBLE);
        register_tv_response.setText(R.string.register_response_error_max_licensing);
        register_tv_response.setTextColor(Color.RED);
        register_password.setText("");
    }

    private void setResponseClear() {
        register_tv_response.setVisibility(View.GONE);
        register_tv_response.setText("");
        register_tv_response.setTextColor(Color.BLACK);
    }
    /**
     * Leaves the password and device list untouched; submit stays disabled from the click until a
     * field or the radio selection changes.
     */
    private void setResponseHttpError() {
        register_tv_response.setVisibility(View.VISIBLE);
        register_tv_response.setText(R.string.register_response_connect_error);
        register_tv_response.setTextColor(Color.RED);
    }

    /**
     * Submit is disabled first so repeated taps do not send again while a reply is pending; it is
     * re-enabled only when check_alarm_allowed runs again. Mail and password are sent untrimmed.
     */
    public View.OnClickListener SubmitClick = new View.OnClickListener() {
        public void onClick(View v) {
            Log.d(getClass().getName(), "SubmitClick:");
            disableSubmitButton();
            setResponseClear();
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
            String mail=register_mail.getText().toString();
            String password=register_password.getText().toString();
            try {
                Intent intent = new Intent("ACTION_REGISTER");
                intent.putExtra("PARAMETER_MAIL", mail );
                intent.putExtra("PARAMETER_PASSWORD", password);
                // A device id is attached only when the list has buttons and one is checked;
                // getCheckedRadioButtonId returns -1 when none is. The tag holds the "id" taken
                // from the server's device JSON.
                if (register_rg_devices.getChildCount() > 0) {
                    int regChecked = register_rg_devices.getCheckedRadioButtonId();
                    if (regChecked > -1) {
                        RadioButton radioButton = (RadioButton) register_rg_devices.findViewById(regChecked);
                        String deviceid = (String) radioButton.getTag();
                        Log.d(getClass().getName(), "register click deviceid:" + deviceid+ " id:" + regChecked );
                        intent.putExtra("PARAMETER_DEVICEID", deviceid );
                    }
                }
                LocalBroadcastManager.getInstance(getBaseContext()).sendBroadcast(intent);
            } catch (Exception e) {
                Log.e(getClass().getName(), "broadcast Error:"+e.getMessage());
                logError(e.getMessage());
            }

        }

    };

    /**
     * Selecting a device re-runs the submit check; the selection itself does not affect the
     * result.
     */
    private RadioGroup.OnCheckedChangeListener rradiogroup_change =new RadioGroup.OnCheckedChangeListener() {
        public void onCheckedChanged(RadioGroup group, int checkedId) {
            check_alarm_allowed();
        }
    };


    private BroadcastReceiver br_register_success = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.d(getClass().getName(), "br_register_success");
            setResponseOK();
        }
    };

    private BroadcastReceiver br_register_error = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.d(getClass().getName(), "br_register_error");
            setResponseError();
        }
    };

    private BroadcastReceiver br_register_offline= new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.d(getClass().getName(), "br_register_offline");
            setResponseHttpError();
        }
    };


    private BroadcastReceiver br_register_max_licensing = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.d(getClass().getName(), "br_register_max_licensing");
            setResponseErrorMaxModel();

        }
    };


    /**
     * Rebuilds the radio list from the JSON array in the "json_devices" extra; removeAllViews runs
     * first so repeated replies do not stack buttons. Each label joins the non-empty fields,
     * separated by spaces. For example, {"identifier":"A1","model":"X7","id":"5"} gives the label
     * "A1 X7" and the tag "5".
     */
    private BroadcastReceiver br_register_max_devices = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.d(getClass().getName(), "br_register_max_devices");
            if (intent.hasExtra("json_devices")) {
                register_tv_replace_with.setVisibility(View.VISIBLE);
                register_rg_devices.setVisibility(View.VISIBLE);
                register_rg_devices.removeAllViews();
                String devices = intent.getStringExtra("json_devices");
                JSONArray deviceArray = null;
                try {
                    deviceArray = new JSONArray(devices);
                    for (int i = 0; i < deviceArray.length(); i++) {
                        JSONObject deviceObject = null;
                        try {
                            deviceObject = deviceArray.getJSONObject(i);
                        } catch (Exception e) {
                            Log.e(getClass().getName(), "DeviceObject ERROR:" + e.getMessage() );
                        }
                        String txt = "";
                        if (deviceObject.optString("identifier").length() > 0) {
                            txt += deviceObject.optString("identifier");
                        }
                        if (deviceObject.optString("manufacturer").length() > 0) {
                            txt += " " + deviceObject.optString("manufacturer");
                        }
                        if (deviceObject.optString("model").length() > 0) {
                            txt += " " + deviceObject.optString("model");
                        }
                        if (deviceObject.optString("name").length() > 0) {
                            txt += " " + deviceObject.optString("name");
                        }
                        // "letzte Verbindung" is German for "last connection".
                        if (deviceObject.optString("lastupdate").length() > 0) {
                            txt += " letzte Verbindung: " + deviceObject.optString("lastupdate");
                        }
                        String txt_id= deviceObject.optString("id");
                        RadioButton rb = new RadioButton(getBaseContext());
                        rb.setTag(txt_id);
                        rb.setText(txt);
                        rb.setPadding(0,20,0,20);
                        register_rg_devices.addView(rb);
                    }
                } catch (Exception e) {
                    Log.e(getClass().getName(), "replacedeviceArray ERROR:" + e.getMessage() );
                }

                // Logs the parsed array, or "null" if the JSON string could not be parsed at all.
                Log.d(getClass().getName(), "replacedeviceArray Array:" + String.valueOf(deviceArray) );
            }


        }
    };


    /**
     * Returns an empty string if the package lookup fails.
     */
    private static String getVersionName(Context context) {
        String versionName = "";
        try {
            versionName = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (Exception e) {
            // do nothing
        }

        return versionName;
    }

    /**
     * Returns "0" if the package lookup fails; otherwise the integer versionCode as text.
     */
    private static String getVersionCode(Context context) {
        int versionCode = 0;
        try {
            versionCode = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (Exception e) {
            // do nothing
        }

        return String.valueOf(versionCode);
    }
}
