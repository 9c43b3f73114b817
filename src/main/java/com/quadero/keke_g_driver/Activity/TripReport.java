/*
 * Shows the last trip's summary, read from the "Trip Report" shared preferences: distance,
 * duration, the fare share followed by CommonFunction's currency code, and waiting time, each
 * after its label. A missing key shows nothing after the label instead of failing. OK sets
 * CommonFunction's shared status fields and returns to the home screen.
 */
package com.quadero.keke_g_driver.Activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.quadero.keke_g_driver.R;
import com.quadero.keke_g_driver.Support.CommonFunction;

/**
 * Shows the summary DetailsTripELMVolley saved in the "Trip Report" preferences after a trip
 * ended; OK puts the driver back online on the home screen.
 */
public class TripReport extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tripreport);
        // Key spellings must match the writer's exactly ("TotalTaveledDistance" included),
        // otherwise the default "" is shown.
        SharedPreferences report = getSharedPreferences("Trip Report", MODE_PRIVATE);
        ((TextView) findViewById(R.id.tr_distance)).setText(getString(R.string.distance) + ": " + report.getString("TotalTaveledDistance", ""));
        ((TextView) findViewById(R.id.tr_time)).setText(getString(R.string.duration) + ": " + report.getString("TotalTravelledTime", ""));
        // "FinalFare" holds the driver's share of the fare.
        ((TextView) findViewById(R.id.tr_fare)).setText(getString(R.string.yourshare) + ": " + report.getString("FinalFare", "") + " " + CommonFunction.currency_code);
        ((TextView) findViewById(R.id.tr_waiting)).setText(getString(R.string.waiting) + ": " + report.getString("waiting", ""));
        Button ok = (Button) findViewById(R.id.tr_ok);
        ok.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // These are the values HomeTest reads as online with no trip (button id 1, status
                // 1), so MainActivity starts out online.
                CommonFunction.onoffbtnId = 1;
                CommonFunction.driver_status = 1;
                startActivity(new Intent(TripReport.this, MainActivity.class));
                // Finishing stops back from home from returning to this report.
                finish();
            }
        });
    }
}
