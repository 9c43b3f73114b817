/*
 * Shows a notice, on the shared OK-dialog layout, that the app is too old, with the title in red;
 * OK opens the store's details page for this app's own package id. Outside touches and back do
 * nothing, and OK does not finish the activity, so the notice is still there when the driver comes
 * back from the store.
 */
package com.quadero.keke_g_driver.Activity;

import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.quadero.keke_g_driver.R;

/**
 * Opened when the server answers 9: this version is too old. OK opens the app's store page.
 */
public class Appupdate extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.custom_dialog_ok);
        setFinishOnTouchOutside(false);
        TextView text1 = (TextView) findViewById(R.id.textView1);
        TextView text3 = (TextView) findViewById(R.id.textView3);
        text1.setText(R.string.updatetitle);
        text1.setTextColor(Color.RED);
        text3.setText(R.string.updatemsg);
        Button btn = (Button) findViewById(R.id.okbtn);
        btn.setText(R.string.ok);
        btn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + getPackageName()));
                startActivity(intent);
            }
        });
    }

    /**
     * Left empty so back cannot dismiss the notice.
     */
    @Override
    public void onBackPressed() {
    }
}
