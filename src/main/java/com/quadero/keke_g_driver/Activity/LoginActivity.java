/*
 * Signs a driver in. A tap on the login button first asks Google Play services whether
 * high-accuracy location settings are met. Only once they are, either at once or after the user
 * accepts the settings dialog that returns through onActivityResult, are the country code, phone
 * number and password read, checked and sent as a Volley GET request. The JSON reply decides the
 * outcome: success code 1 stores the driver's details in Driver_Credentials and opens
 * MainActivity, 0 or 2 shows the server's message, and 3 opens Driverblock. The fields carry state
 * between these callbacks, chiefly str_login and str_password, which LOGINUSINGVOLLEY reads when
 * it builds the request.
 */
package com.quadero.keke_g_driver.Activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.design.widget.Snackbar;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.NoConnectionError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.quadero.keke_g_driver.Database.DataBaseHelper;
import com.quadero.keke_g_driver.R;
import com.quadero.keke_g_driver.Support.CommonFunction;
import com.quadero.keke_g_driver.Support.MyApplication;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResult;
import com.google.android.gms.location.LocationSettingsStatusCodes;
import com.hbb20.CountryCodePicker;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends Activity{
    EditText et_login,et_password;
    LinearLayout loginlayout;
    Button btnlogin;
    TextView tv_fgt,tv_Reg;
    CommonFunction cf;

    /**
     * str_login ends up holding the selected country code followed by the typed number without its
     * leading zero; it is both sent as the username and stored as userid.
     */
    String str_code="",str_login="",str_password="";
    DataBaseHelper db;
    String str_message="",success1="",result="";
    /**
     * These and the str_plt/str_capnum/str_city/str_fid fields are filled from the product array
     * of a successful reply and then written into Driver_Credentials.
     */
    String str_DName="",str_driverid="",str_vehicleNo="",deviceId="",str_carType="";
    String str_url="";
    String str_phone="";
    String str_result="";
    String response="";
    String str_city="";
    public static int back_key=0;
    RadioGroup rd;
    RadioButton prod,test;
    int show_handler=0;
    String str_capnum="",str_pltleft="",str_pltright="",str_pltmiddle="",str_pltnum="",str_plttype="";
    String str_fid="";
    CountryCodePicker ccp;
    /**
     * Links the settings dialog started in displayLocationSettingsRequest to the matching branch
     * of onActivityResult.
     */
    protected static final int REQUEST_CHECK_SETTINGS_LOGIN = 0x1;
    /**
     * Rebuilt by LOGINUSINGVOLLEY on every attempt, with both username and password in the query
     * string.
     */
    String JSON_URL_LOGIN="";
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // Must run before setContentView, otherwise the window feature request fails.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);

        cf = new CommonFunction(this);
        db = new DataBaseHelper(this);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.CUPCAKE)
        {
            getWindow().setSoftInputMode (WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        }
        setContentView(R.layout.activity_login);
        ccp=(CountryCodePicker) findViewById(R.id.ccp);
        et_login=(EditText)findViewById(R.id.et_username);
        et_password=(EditText)findViewById(R.id.et_password);
        loginlayout=(LinearLayout)findViewById(R.id.new_login);
        btnlogin=(Button)findViewById(R.id.btnlogin);
        tv_fgt=(TextView)findViewById(R.id.tvfgtpwd);
        // The login does not start here: the location settings check runs first, and its callback
        // does the validation and sends the request.
        btnlogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Check whether location setting are satisfied and then
                // location settings     dialog will come

                displayLocationSettingsRequest(LoginActivity.this);
            }
        });


        // finish() removes the login screen so it is not left underneath the forgot-password
        // screen.
        tv_fgt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent reg = new Intent(LoginActivity.this, ForgotPassword.class);
                reg.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(reg);
                finish();
            }
        });

    }
    /**
     * Builds a client for this one check and asks for high-accuracy updates every 10000 ms, never
     * faster than every 5000 ms. It then checks whether the device settings allow that; the answer
     * arrives later in onResult.
     */
    private void displayLocationSettingsRequest(Context context) {
        GoogleApiClient googleApiClient = new GoogleApiClient.Builder(context)
                .addApi(LocationServices.API).build();
        googleApiClient.connect();

        LocationRequest locationRequest = LocationRequest.create();
        locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
        locationRequest.setInterval(10000);
        locationRequest.setFastestInterval(5000);

        LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder().addLocationRequest(locationRequest);
        builder.setAlwaysShow(true);
        PendingResult<LocationSettingsResult> result = LocationServices.SettingsApi.checkLocationSettings(googleApiClient, builder.build());
        result.setResultCallback(new ResultCallback<LocationSettingsResult>() {
            @Override
            public void onResult(LocationSettingsResult result) {
                // the client was only needed for this check
                googleApiClient.disconnect();
                final Status status = result.getStatus();
                // Only the three status codes below are handled; any other code leaves the screen
                // unchanged.
                switch (status.getStatusCode()) {
                    case LocationSettingsStatusCodes.SUCCESS:
                        System.out.println("All location settings are satisfied.");
                        // The form is read only now, after the check, so whatever the user typed
                        // while it ran is what gets validated.
                        str_code = ccp.getSelectedCountryCode();
                        str_login=et_login.getText().toString();
                        str_password=et_password.getText().toString();
                        // removes '0' if the number starts with 0
                        if(str_login.startsWith("0"))
                        {
                            // Only one zero is removed: "08031234567" becomes "8031234567", while
                            // "008..." becomes "08...".
                            str_login=str_login.substring(1);

                            // To print on console

                            System.out.println("newlog mobnum"+str_login);
                        }

                        // Checked after the zero is stripped, so an entry of just "0" becomes
                        // empty and is rejected here. Whitespace-only input is rejected because of
                        // trim, while non-blank input is used untrimmed.
                        if(str_login.trim().equals(""))
                        {
                            Snackbar.make(loginlayout, getResources().getString(R.string.pleaseentermobnum), Snackbar.LENGTH_LONG).show();
                        }
                        else if (str_password.trim().equals(""))
                        {
                            Snackbar.make(loginlayout, getResources().getString(R.string.pleaseenterpassword), Snackbar.LENGTH_LONG).show();
                        }
                        else
                        {
                            // With code "234" and "8031234567" this gives "2348031234567". The
                            // fields are re-read on each attempt, so the prefix is never added
                            // twice.
                            str_login = str_code + str_login;
                            System.out.println("MOB CODE"+str_login);

                            // ask to on the Internet Connection


                            if (cf.IsInternetOn())
                            {

                                // The request reads the str_login and str_password values set just
                                // above.
                                LOGINUSINGVOLLEY();
                            }
                            else
                            {
                                Snackbar.make(loginlayout, getResources().getString(R.string.pleaseenableinternetconnection), Snackbar.LENGTH_LONG).show();
                            }



                        }
                        break;
                    case LocationSettingsStatusCodes.RESOLUTION_REQUIRED:
                        System.out.println("Location settings are not satisfied. Show the user a dialog to upgrade location settings ");
                        try {
                            // Shows the system dialog; the user's choice comes back to
                            // onActivityResult with REQUEST_CHECK_SETTINGS_LOGIN.
                            status.startResolutionForResult(LoginActivity.this, REQUEST_CHECK_SETTINGS_LOGIN);
                        } catch (IntentSender.SendIntentException e) {
                            System.out.println("PendingIntent unable to execute request.");
                        }
                        break;
                    // Nothing can be resolved from here, so the tap ends with only a console
                    // message and nothing shown to the user.
                    case LocationSettingsStatusCodes.SETTINGS_CHANGE_UNAVAILABLE:
                        System.out.println("Location settings are inadequate, and cannot be fixed here. Dialog not created.");
                        break;
                }
            }
        });

    }

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        // Only the location settings request is handled; other request codes fall through with no
        // action.
        switch (requestCode) {

            case REQUEST_CHECK_SETTINGS_LOGIN:
                switch (resultCode) {
                    case Activity.RESULT_OK:
                        System.out.println("User agreed to make required location settings changes.");
                        // Repeats the SUCCESS branch step for step, so any change to the
                        // validation has to be made in both places.
                        str_code = ccp.getSelectedCountryCode();
                        str_login=et_login.getText().toString();
                        str_password=et_password.getText().toString();
                        // removes '0' if the number starts with 0
                        if(str_login.startsWith("0"))
                        {
                            str_login=str_login.substring(1);

                            // To print on console

                            System.out.println("newlog mobnum"+str_login);
                        }

                        if(str_login.trim().equals(""))
                        {
                            Snackbar.make(loginlayout, getResources().getString(R.string.pleaseentermobnum), Snackbar.LENGTH_LONG).show();
                        }
                        else if (str_password.trim().equals(""))
                        {
                            Snackbar.make(loginlayout, getResources().getString(R.string.pleaseenterpassword), Snackbar.LENGTH_LONG).show();
                        }
                        else
                        {
                            str_login = str_code + str_login;
                            System.out.println("MOB CODE"+str_login);

                            // ask to on the Internet Connection


                            if (cf.IsInternetOn())
                            {

                                LOGINUSINGVOLLEY();
                            }
                            else
                            {
                                Snackbar.make(loginlayout, getResources().getString(R.string.pleaseenableinternetconnection), Snackbar.LENGTH_LONG).show();
                            }



                        }
                        break;
                    // Declining leaves the form as it is, and the user must tap login again to
                    // retry.
                    case Activity.RESULT_CANCELED:
                        System.out.println("User chose not to make required location settings changes.");
                        break;
                }
                break;
        }
    }

    private void LOGINUSINGVOLLEY() {

        // Uri.encode escapes characters such as '&', '+' or spaces so they cannot split or change
        // the query; for example, a password a&b is sent as a%26b.
        JSON_URL_LOGIN = cf.api+ cf.php_LOGIN +"username="+Uri.encode(str_login)+"&password="+Uri.encode(str_password);
        // The logged URL leaves out the password part.
        System.out.println("LOGIN URL "+cf.api+ cf.php_LOGIN +"username="+str_login);
        // Tag used to cancel the request
        String tag_string_req = "req_login";
        // Paired with cf.dismissTProgress(), which is the first call in both the response and the
        // error listener.
        cf.showTProgress(LoginActivity.this);

        StringRequest strReq = new StringRequest(Request.Method.GET,
                JSON_URL_LOGIN, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                cf.dismissTProgress();
                System.out.println("LOGIN resp"+response);
                try {

                    JSONObject obj = new JSONObject(response);

                    // success arrives as a string and is compared as an integer: 1 logs in, 0 and
                    // 2 show the server's message, 3 opens Driverblock, and any other number does
                    // nothing.
                    String s= obj.getString("success");
                    if(Integer.parseInt(s)==0){
                        System.out.println("LOGIN FAILURE 0 "+obj.getString("message"));
                        Snackbar.make(loginlayout, obj.getString("message"), Snackbar.LENGTH_LONG).show(); }
                    else if(Integer.parseInt(s)==1)
                    {
                        System.out.println("LOGIN SUCCESS");

                        // Each entry overwrites the same fields, so with several entries the last
                        // one is stored. With an empty array the fields keep their earlier values
                        // (empty strings on a first attempt), and the insert below still runs.
                        JSONArray driverArray = obj.getJSONArray("product");
                        for (int i = 0; i < driverArray.length(); i++) {
                            // Get current json object
                            JSONObject driverObject = driverArray.getJSONObject(i);

                            str_DName=driverObject.getString("drivername");
                            str_driverid=driverObject.getString("driverid");
                            str_vehicleNo=driverObject.getString("vehicleno");
                            str_carType=driverObject.getString("cartype");
                            str_url=driverObject.getString("url");
                            // The device's ANDROID_ID from the system settings provider is stored
                            // in the deviceid column.
                            deviceId=Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
                            str_phone=driverObject.getString("phone");


                            str_capnum=driverObject.getString("captainnum");
                            str_pltleft=driverObject.getString("pltleft");
                            str_pltmiddle=driverObject.getString("pltmiddle");
                            str_pltright=driverObject.getString("pltright");
                            str_pltnum=driverObject.getString("pltnum");
                            str_plttype=driverObject.getString("Plttype");
                            str_city=driverObject.getString("city");
                            str_fid=driverObject.getString("fid");

                            System.out.println("drivername="+str_DName+"driverid="+str_driverid+"vehicleno"+str_vehicleNo+"deviceId="+deviceId+"CARTYPE"+str_carType+"MOBNUM"+str_phone);
                            System.out.println("str_url"+str_url);
                            System.out.println("driver det="+str_capnum+" "+str_pltleft+" "+str_pltmiddle+" "+str_pltright+" "+str_pltnum+" "+str_plttype+str_city+" FID= "+str_fid);



                        }
                        try {


                            db.CreateTable(1);
                            // Twelve bound values fill the ? placeholders in column order, while
                            // drstatus and logstatus are written as the literal '1'. The logged-in
                            // number with country code goes into userid, and the phone from the
                            // reply goes into mobile.
                            db.stdriver_db.execSQL("INSERT INTO Driver_Credentials"
                                    + " (drivername,vehicleno,cartype,driverid,deviceid,userid,password,mobile,url,drstatus, captainno,city,franchise, logstatus)"
                                    + " VALUES (?,?,?,?,?,?,?, ?, ?, '1', ?, ?, ?, '1')",
                                    new Object[]{str_DName, str_vehicleNo, str_carType, str_driverid, deviceId,
                                            str_login, null, str_phone, str_url, str_capnum, str_city, str_fid});
                            System.out.println("login value"+str_vehicleNo+" "+str_capnum);
                            Snackbar.make(loginlayout, getResources().getString(R.string.succesfullylogin), Snackbar.LENGTH_LONG).show();
                            // MainActivity opens and this screen closes only if the database steps
                            // above succeed. An exception there is only logged, and the user stays
                            // here with no message.
                            Intent reg = new Intent(LoginActivity.this, MainActivity.class);
                            startActivity(reg);
                            finish();

                        }catch (Exception e)
                        {
                            System.out.println("loginresp="+e.getMessage());
                        }


                    }
                    else if(Integer.parseInt(s)==2)
                    {
                        System.out.println("LOGIN FAILURE 2 "+obj.getString("message"));
                        Snackbar.make(loginlayout, obj.getString("message"), Snackbar.LENGTH_LONG).show(); }


                    else if(Integer.parseInt(s)==3){

                        System.out.println("LOGIN FAILURE 3 "+obj.getString("message"));
                        // Unlike the success path, this does not call finish(), so the login
                        // screen stays beneath Driverblock.
                        Intent inti=new Intent(LoginActivity.this,Driverblock.class);
                        inti.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(inti);}


                } catch (JSONException e) {
                    // Reached when the reply is not JSON or lacks any key read above, including
                    // any field missing from a product entry.
                    e.printStackTrace();
                    System.out.println("LOGIN Excep "+e.getMessage());
                    Snackbar.make(loginlayout, getResources().getString(R.string.tryagain), Snackbar.LENGTH_LONG).show();
                }

            }}, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                cf.dismissTProgress();
                System.out.println("LOGIN VE "+error.getMessage());
                // NoConnectionError gets the enable-internet message; every other Volley error
                // gets the generic try-again text.
                if (error instanceof NoConnectionError)
                    Toast.makeText(LoginActivity.this, getResources().getString(R.string.pleaseenableinternetconnection), Toast.LENGTH_SHORT).show();
                else
                    Toast.makeText(LoginActivity.this, getResources().getString(R.string.tryagain), Toast.LENGTH_SHORT).show();

            }
        })
        {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> headers = new HashMap<String, String>();
                // Added to the GET even though all data travels in the URL and the request has no
                // body.
                headers.put("Content-Type", "application/json");
                return headers;
            }
        };
        // Queued with tag req_login through MyApplication.getInstance(); the listeners above run
        // when the request completes or fails.
        MyApplication.getInstance().addToRequestQueue(strReq,tag_string_req);
    }

    @Override
    public void onBackPressed() {

        // Back simply closes this screen with no further check.
        finish();

    }
}
