package com.novoda.oyster.view.holoeverywhere.numberpicker;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The platform's number picker, under the name the layouts and dialogs use.
 */
public class NumberPicker extends android.widget.NumberPicker {

    public NumberPicker(Context context) {
        super(context);
    }

    public NumberPicker(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

}
