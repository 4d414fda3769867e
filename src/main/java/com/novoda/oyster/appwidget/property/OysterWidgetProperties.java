/*
 * Describes a widget variant by its preferences name, provider class and layout resource.
 */
package com.novoda.oyster.appwidget.property;

public interface OysterWidgetProperties {

	public abstract String prefsLocation();
	public abstract Class widgetClass();
	public abstract int layoutId();

}
