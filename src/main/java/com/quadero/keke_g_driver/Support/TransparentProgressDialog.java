/*
 * Modal spinner on a transparent, untitled dialog, centred on screen, that the caller must
 * dismiss.
 */
package com.quadero.keke_g_driver.Support;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.Window;
import android.widget.ProgressBar;

/**
 * Spinning progress indicator on a transparent, borderless dialog, shown while a request runs.
 */
public class TransparentProgressDialog extends Dialog {

    public TransparentProgressDialog(Context context) {
        super(context);
        // A window feature must be requested before content is set, hence first.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        getWindow().setGravity(Gravity.CENTER);
        // Not cancelable, so back and outside touches leave it showing until dismiss() is called.
        setCancelable(false);
        setContentView(new ProgressBar(context));
    }
}
