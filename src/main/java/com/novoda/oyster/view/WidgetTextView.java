package com.novoda.oyster.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

public class WidgetTextView extends TextView {
   /**
    * Every constructor ends in the three-argument one, with the theme's text view style as
    * defStyle when none is given.
    */
   public WidgetTextView(Context context) {
      this(context, null);
   }

   public WidgetTextView(Context context, AttributeSet attrs) {
      this(context, attrs, android.R.attr.textViewStyle);
   }

   public WidgetTextView(Context context, AttributeSet attrs, int defStyle) {
      super(context, attrs, defStyle);
   }

}
