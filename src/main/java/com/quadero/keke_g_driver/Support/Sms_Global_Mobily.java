/*
 * Sends one SMS in two HTTP steps on a background AsyncTask. First it posts the message text to an
 * encoding endpoint and takes the "result" of the last item in the returned "product" array. Then
 * it posts that encoded text and the phone number to the SMS gateway. The gateway reply is stored
 * in the static responsef and handed to onPostExecute, which only logs it as success or failure.
 * The task writes the per-instance ecodedMsg between its two steps, and every instance shares
 * responsef.
 */
package com.quadero.keke_g_driver.Support;

import android.content.Context;
import android.net.Uri;
import android.os.AsyncTask;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.ResponseHandler;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.BasicResponseHandler;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

public class Sms_Global_Mobily {
    Context con;
    CommonFunction cf;
    /**
     * Holds the output of the encoding step for the gateway URL. It starts as "" and keeps its
     * last value across sends from the same instance.
     */
    private String ecodedMsg= "";
    /**
     * Static, so every send overwrites it; each send clears it first.
     */
    public static String responsef = "";
    public Sms_Global_Mobily(Context con) {
        this.con = con;
    }

    public void sendSms(String str_msg, String str_phn) {
        new CommonFunction(con);
        System.out.println("sms=sms_mobily_sendsms");

        // If either argument is null, no task starts and responsef keeps whatever value it had
        // before.
        if (str_msg != null && str_phn!= null) {
            smstask task = new smstask();
            // The message arrives in doInBackground as params[0] and the phone number as
            // params[1].
            task.execute(str_msg,str_phn);
        }
    }

    class smstask extends AsyncTask<String, Void, String> {

        @Override
        protected void onPreExecute() {

        }

        @Override
        protected String doInBackground(String... params) {
            // A send that fails before the gateway answers returns "", not an earlier send's result.
            responsef = "";
            try {
                System.out.println("sms=sms_mobily_sendsms doinback try");
                HttpClient httpclient = new DefaultHttpClient();
                // Step one sends the raw message as the form field "input", URL-encoded as UTF-8.
                HttpPost httppost = new HttpPost(CommonFunction.api+CommonFunction.php_ENCODE_SMS);

                List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
                nameValuePairs.add(new BasicNameValuePair("input",params[0]));
                // The message may hold a password, so it is masked in the log, as below.
                System.out.println("sms=p0=****");

                httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs, "UTF-8"));
                ResponseHandler<String> responseHandler = new BasicResponseHandler();
                System.out.println("sms=before res");
                String response1 = httpclient.execute(httppost,
                        responseHandler);
                System.out.println("sms=responsesecond received");
                JSONObject obj = new JSONObject(response1);

                String data1 = obj.getString("success");
                System.out.println("sms=result="+data1);
                // The gateway is called only when "success" is the string "1". Any other value
                // leaves responsef as "".
                if(data1.equals("1")){
                    JSONArray jArray = obj.getJSONArray("product");
                    System.out.println("sms=data="+jArray.length());
                    // Each item overwrites ecodedMsg, so the last item's "result" is used. An
                    // empty array leaves ecodedMsg unchanged.
                    for (int i = 0; i < jArray.length(); i++) {
                        JSONObject obj1 = jArray.getJSONObject(i);
                        ecodedMsg = obj1.getString("result");
                        System.out.println("sms=ecodedMsg=****");
                    }

                    HttpClient httpclient1 = new DefaultHttpClient();
                    System.out.println("sms=num="+params[1]);
                    // the SMS gateway expects the number without its leading zero
                    if(params[1].startsWith("0")){
                        System.out.println("sms=insidestart");
                        // Only one zero is removed, for example "08031234567" becomes "8031234567"
                        // and "0080" becomes "080".
                        params[1] = params[1].substring(1);
                        System.out.println("sms=num="+params[1]);
                    }

                    // Uri.encode escapes characters such as "+" or spaces so the number survives
                    // as one query parameter.
                    String numbers = Uri.encode(params[1]);
                    HttpPost httppost1 = new HttpPost(CommonFunction.php_SMS+"?mobile=YOUR_SMS_USERNAME&password=YOUR_SMS_PASSWORD&numbers="+numbers+"&sender=kekeg%20&msg="+ecodedMsg+"&dateSend=mm:dd:yyyy&timeSend=0&msgId=0&applicationType=24");
                    System.out.println(CommonFunction.php_SMS+"?mobile=YOUR_SMS_USERNAME&password=****&numbers="+numbers+"&sender=kekeg%20&msg=****&dateSend=mm:dd:yyyy&timeSend=0&msgId=0&applicationType=24");

                    ResponseHandler<String> handler = new BasicResponseHandler();
                    // BasicResponseHandler throws for an HTTP status of 300 or above, and the
                    // catch below then leaves responsef as "".
                    responsef = httpclient1.execute(httppost1,handler);

                    System.out.println("sms=newoutputt="+responsef);
                }


            } catch (Exception e) {
                e.printStackTrace();
            }
            // Any exception in either step yields "" here, because responsef was cleared at the
            // start.
            return responsef;
        }

        @Override
        protected void onPostExecute(String result) {
            // A null result is skipped entirely.
            if(result!= null){
                System.out.println("sms=="+"sms response=="+result);
                // Only the listed codes are logged as a failure and only "1" as a success. "" and
                // any other value log nothing further.
                if (result.equals("-2") || result.equals("-1") || result.equals("2") || result.equals("3") || result.equals("4") || result.equals("5") || result.equals("6") || result.equals("13") || result.equals("14") || result.equals("15") || result.equals("16") || result.equals("17") ){
                    System.out.println("sms=msg failed");
                }else if(result.equals("1")){
                    System.out.println("sms=msg success");
                }
            }

        }

    }

}
