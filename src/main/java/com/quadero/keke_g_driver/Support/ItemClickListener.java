/*
 * Callback receiving the tapped view and its list position.
 */
package com.quadero.keke_g_driver.Support;

import android.view.View;

public interface ItemClickListener {
    void onClick(View view, int position);
}
