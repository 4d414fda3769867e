package com.novoda.oyster.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

public class WidgetTextView extends TextView {
   /**
    * Every constructor ends in the three-argument one, with -1 as defStyle when none is given.
    */
   public WidgetTextView(Context context) {
      this(context, null);
   }

   public WidgetTextView(Context context, AttributeSet attrs) {
      this(context, attrs, -1);
   }

   public WidgetTextView(Context context, AttributeSet attrs, int defStyle) {
      super(context, attrs, defStyle);
   }

}
