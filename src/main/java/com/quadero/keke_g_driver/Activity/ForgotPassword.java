/*
 * Lets a driver recover a password by phone number. The number is normalized with the picked
 * country code and sent to the server in a GET, and the returned password is texted to that same
 * number through Sms_Global_Mobily before the login screen opens. clicker builds the URL in
 * JSON_URL_FPWD, which FPWDUsingVOLLEY then reads, so they must run in that order. Back returns to
 * LoginActivity with FLAG_ACTIVITY_CLEAR_TOP.
 */
package com.quadero.keke_g_driver.Activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.NoConnectionError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.quadero.keke_g_driver.R;
import com.quadero.keke_g_driver.Support.CommonFunction;
import com.quadero.keke_g_driver.Support.MyApplication;
import com.quadero.keke_g_driver.Support.Sms_Global_Mobily;
import com.hbb20.CountryCodePicker;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ForgotPassword extends AppCompatActivity {

	EditText et_mobnum;
	LinearLayout fgt_lay;
	/**
	 * After a send press, mob holds the full number with country code, and the response handler
	 * reuses it as the SMS recipient.
	 */
	String code="",mob="",strpwd="",JSON_URL_FPWD="";
	CommonFunction cf;
	Sms_Global_Mobily sms;
	CountryCodePicker ccp;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_forgotpassword);
		cf=new CommonFunction(ForgotPassword.this);
		sms=new Sms_Global_Mobily(ForgotPassword.this);
		ccp = (CountryCodePicker) findViewById(R.id.ccp);
		et_mobnum=(EditText) findViewById(R.id.et_mobnum);
		fgt_lay=(LinearLayout) findViewById(R.id.new_fgt);
	}

	@Override
	public void onBackPressed() {
		Intent reg=new Intent(ForgotPassword.this,LoginActivity.class);
		reg.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(reg);
		finish();
	}

	/**
	 * Only btnsend is handled; other view ids fall to the empty default.
	 */
	public void clicker(View v) {
		switch (v.getId()) {
			case R.id.btnsend:
				code=ccp.getSelectedCountryCode();
				mob=et_mobnum.getText().toString();
				// One leading zero is removed before the code is prefixed; for example code "91"
				// and input "0987" give "91987". Input "0" becomes empty and hits the check below,
				// while "00987" keeps one zero.
				if(mob.startsWith("0"))
				{
					mob=mob.substring(1);
					System.out.println("newfgtpwd mobnum"+mob);
				}
				// The check trims, but the untrimmed text is what gets joined to the code.
				if(mob.trim().equals("")){
					Snackbar.make(fgt_lay,getResources().getString(R.string.pleaseentermobnum), Snackbar.LENGTH_SHORT).show();
				}
				else{
					mob=code+mob;
					System.out.println("FGT PWD MOB CODE"+mob);
					if (cf.IsInternetOn()) {
						JSON_URL_FPWD =
								cf.api+cf.php_FPWD+Uri.encode(mob);
						System.out.println("FPWD URL "+JSON_URL_FPWD);
						FPWDUsingVOLLEY();
					}
					else{
						Snackbar.make(fgt_lay,getResources().getString(R.string.pleaseenableinternetconnection), Snackbar.LENGTH_SHORT).show();

					}
				}
				break;

			default:
				break;
		}
	}

	private void FPWDUsingVOLLEY()
	{
		String tag_string_req = "req_fpwd";

		cf.showTProgress(this);

		StringRequest strReq = new StringRequest(Request.Method.GET,
				JSON_URL_FPWD, new Response.Listener<String>() {

			@Override
			public void onResponse(String response) {
				cf.dismissTProgress();
				// the reply carries the password, so it stays out of the log
				System.out.println("FPWD resp received");

				try {

					JSONObject jObject = new JSONObject(response);

					String success = jObject.getString("success");
					// A "success" of 0 means the request was refused; the server's message is
					// shown in a snackbar.
					if(Integer.parseInt(success) == 0)
					{
						System.out.println("FPWD FAILURE" + jObject.getString("message"));
						Snackbar.make(fgt_lay,jObject.getString("message"), Snackbar.LENGTH_SHORT).show();
					}
					else
					{
						// Each element of "product" must carry a "password"; with one element, one
						// SMS is sent and the login screen opened.
						JSONArray driverArray = jObject.getJSONArray("product");
						for (int i = 0; i < driverArray.length(); i++) {

							JSONObject driverObject = driverArray.getJSONObject(i);

							strpwd= driverObject.getString("password");
							System.out.println("fgtpwd received");
							try {
								// The SMS text is the msg_fgtpwd string, a space, then the
								// password.
								String mystring=getResources().getString(R.string.msg_fgtpwd)+" "+strpwd;
								System.out.println("mystring " + mob);
								sms.sendSms(mystring,mob);
								startActivity(new Intent(ForgotPassword.this, LoginActivity.class));
								finish();

							}
							catch (Exception e) {
								// A failed send shows the retry text and leaves the user on this
								// screen to press send again.
								System.out.println("forgot password "+e.getMessage());
								Snackbar.make(fgt_lay,getResources().getString(R.string.tryagain), Snackbar.LENGTH_SHORT).show();
							}

						}



					}

				} catch (JSONException e) {
					e.printStackTrace();
					// Invalid JSON, or a missing "success", "product" or "password" key, lands
					// here and shows the retry text.
					System.out.println("FPWD Excep " + e.getMessage());
					Snackbar.make(fgt_lay,getResources().getString(R.string.tryagain), Snackbar.LENGTH_SHORT).show();
				}

			}
		}, new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				cf.dismissTProgress();

				// Network loss gets its own message, and every other Volley error shows the
				// generic retry text.
				if(error instanceof NoConnectionError)
				{
					Toast.makeText(ForgotPassword.this,getResources().getString(R.string.pleaseenableinternetconnection), Toast.LENGTH_SHORT).show();
				}
				else
				{
					Toast.makeText(ForgotPassword.this,getResources().getString(R.string.tryagain), Toast.LENGTH_SHORT).show();
				}
			}
		}){

			// send Headers parameters
			@Override
			public Map<String, String> getHeaders() throws AuthFailureError {
				Map<String, String>  params = new HashMap<String, String>();
				params.put("Content-Type", "application/json");

				return params;}

		};

		// Adding request to request queue
		MyApplication.getInstance().addToRequestQueue(strReq, tag_string_req);
	}

}
