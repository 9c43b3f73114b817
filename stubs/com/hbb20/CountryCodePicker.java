/* Stand-in for com.hbb20:ccp, which the registry serves only for androidx, which this
 * support-library app cannot host; see README. The driver types or picks the dialling code; the
 * layout sets the starting one. */
package com.hbb20;

import android.content.Context;
import android.text.InputType;
import android.util.AttributeSet;
import android.widget.EditText;

public class CountryCodePicker extends EditText {

    public CountryCodePicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        setInputType(InputType.TYPE_CLASS_PHONE);
    }

    /** The dialling code's digits, without '+'. */
    public String getSelectedCountryCode() {
        return getText().toString().replaceAll("[^0-9]", "");
    }
}
