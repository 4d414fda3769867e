/*
 * Supplies the single-card balance layout, the shared WIDGET_PREFS preferences name and
 * MultiBalanceWidget as the provider class for the single-card widget variant.
 */
package com.novoda.oyster.appwidget.property;

import com.novoda.oyster.R;
import com.novoda.oyster.appwidget.widget.MultiBalanceWidget;

public class SingleWidgetProperties implements OysterWidgetProperties {

	@Override
	public String prefsLocation() {
		return "WIDGET_PREFS";
	}
	
	@Override
	public Class widgetClass() {
		return MultiBalanceWidget.class;
	}

	@Override
	public int layoutId() {
		return R.layout.widget_balance_single;
	}

}
