/*
 * Shows a one-button alert telling the driver a trip was cancelled, plays a buzz sound, and stops
 * the driver status service while the alert is up. The "message" extra picks which cancellation
 * text is shown. On OK the sound is released, the shared driver flags in CommonFunction are set
 * back to 1, and MainActivity is opened.
 */
package com.quadero.keke_g_driver.Activity;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.StrictMode;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.quadero.keke_g_driver.R;
import com.quadero.keke_g_driver.Service.Driverstatustaskservice;
import com.quadero.keke_g_driver.Support.CommonFunction;

public class Customercancel extends Activity{

    MediaPlayer mediaPlayer;
    String message="";
    CommonFunction cf;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder().detectAll().penaltyLog().build());
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.custom_dialog_ok);
        // Extras are read only on a fresh start; after recreation message keeps its empty default,
        // so neither branch below sets the second text line.
        if (savedInstanceState == null) {
            Bundle extras = getIntent().getExtras();
            message= extras.getString("message");
            System.out.println("customer cancel getdata=" + message);
        }
        cf=new CommonFunction(Customercancel.this);
        // Both the static running flag and the service are turned off here, and nothing in this
        // class turns them back on.
        Driverstatustaskservice.running = false;
        stopService(new Intent(Customercancel.this,Driverstatustaskservice.class));
        setFinishOnTouchOutside(false);
        mediaPlayer = MediaPlayer.create(Customercancel.this, R.raw.buzz);
        mediaPlayer.start();
        TextView text1 = (TextView) findViewById(R.id.textView1);
        TextView text3 = (TextView) findViewById(R.id.textView3);
        text1.setText(R.string.sry);
        // Only these two exact strings are matched; any other message leaves the second text view
        // with its layout text.
        if(message.equals("Trip Cancel"))
        {
            text3.setText(getResources().getString(R.string.cancelbycus));
        }
        else
        {
            if(message.equals("Trip Cancelled by Admin"))
            {
                text3.setText(getResources().getString(R.string.cancelbyportal));
            }
        }
        Button btn = (Button) findViewById(R.id.okbtn);
        btn.setText(R.string.ok);
        btn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The player is stopped and released only here; with back ignored and outside
                // touches not finishing the activity, OK is the one way out.
                mediaPlayer.stop();
                mediaPlayer.release();
                CommonFunction.onoffbtnId = 1;
                CommonFunction.driver_status = 1;
                Intent i = new Intent(Customercancel.this, MainActivity.class);
                startActivity(i);
                Customercancel.this.finish();
            }
        });
    }
    /**
     * Left empty so the back key cannot dismiss the alert.
     */
    @Override
    public void onBackPressed()
    {

    }


}
