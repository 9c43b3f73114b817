/*
 * A short-lived activity that clears OneSignal notifications and starts a current-trip request for
 * the stored driver. It then sets the shared flags to an in-trip state (driver_status 2,
 * onoffbtnId 3), stops MainActivity's location loop flag, and finishes within onCreate.
 */
package com.quadero.keke_g_driver.Support;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.quadero.keke_g_driver.Activity.MainActivity;
import com.quadero.keke_g_driver.R;
import com.onesignal.OneSignal;

public class Another extends AppCompatActivity {

    CurrentTrip_Response cr;
    CommonFunction cf;
    String bookingid,pickuploc,dist,droploc,time;
    getDb gdb;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_another);

        // The callback only logs the response text.
        cr=new CurrentTrip_Response() {
            @Override
            public void processFinish(String out) {
                System.out.println("processfinish "+out);

            }
        };

        cf=new CommonFunction(Another.this);
         gdb=new getDb(this);

        bookingid=getIntent().getStringExtra("id");
        pickuploc=getIntent().getStringExtra("pickloc");
        droploc=getIntent().getStringExtra("droploc");
        time=getIntent().getStringExtra("time");
        dist=getIntent().getStringExtra("dist");

        System.out.println("anotherbookid- "+bookingid);

        OneSignal.clearOneSignalNotifications();
        // The request object gets the callback and driver id and is not kept.
        new CurrentTripTaskVolley(Another.this, cr, gdb.getdriverid());


        System.out.println("Another working");

        // The status service posts driver_status 2 from its next pass onward.
        CommonFunction.process=1;
        CommonFunction.onoffbtnId=3;
        CommonFunction.driver_status=2;
        MainActivity.locthdrun=false;
        CommonFunction.anothersound=0;
        finish();
    }

    /**
     * Left empty so a back press does nothing.
     */
    @Override
    public void onBackPressed() {
    }
}
