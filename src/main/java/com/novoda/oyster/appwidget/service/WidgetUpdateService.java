/*
 * Refreshes one app widget per intent. It reads the widget id extra, picks layout properties from
 * the stored widget type, loads the card assigned to that widget from the database, and pushes
 * either a balance view or a logged-out view. Lock-screen widgets, detected through the host
 * category, use the lock-screen layouts, so widgetProperties matters only for home-screen widgets.
 * widgetProperties is an instance field that initWidget sets before updateWidget reads it, within
 * the same onHandleIntent call. A null WidgetCardData marks the logged-out case.
 */
package com.novoda.oyster.appwidget.service;

import android.app.IntentService;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProviderInfo;
import android.content.Intent;

import com.novoda.oyster.R;
import com.novoda.oyster.application.Oyster;
import com.novoda.oyster.appwidget.property.MultiWidgetProperties;
import com.novoda.oyster.appwidget.property.OysterWidgetProperties;
import com.novoda.oyster.appwidget.property.SingleWidgetProperties;
import com.novoda.oyster.appwidget.util.LoggedOutWidgetViewCreator;
import com.novoda.oyster.appwidget.util.WidgetCardData;
import com.novoda.oyster.appwidget.util.WidgetViewCreator;
import com.novoda.oyster.appwidget.widget.MultiBalanceWidget;
import com.novoda.oyster.database.DatabaseCardReader;
import com.novoda.oyster.util.SharedPrefsHelper;

public class WidgetUpdateService extends IntentService {

	/**
	 * Key of the int extra naming the widget to refresh.
	 */
	public static final String EXTRA_WIDGET_ID = "widget_id";
	private OysterWidgetProperties widgetProperties;
	
	public WidgetUpdateService(String name) {
		super(name);
	}
	
	/**
	 * A no-argument constructor lets the platform create the service from its manifest
	 * declaration.
	 */
	public WidgetUpdateService() {
		super("Update Service");
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		if (intent != null) {
			// A missing extra yields INVALID_APPWIDGET_ID, which is still passed through the
			// lookups below.
			int widgetId = intent.getIntExtra(EXTRA_WIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);
			initWidget(SharedPrefsHelper.getWidgetType(widgetId));
			WidgetCardData widgetCardData = getWidgetValues(widgetId);
			updateWidget(widgetId, widgetCardData);
		}
	}

	/**
	 * Types other than SINGLE or MULTI leave widgetProperties unchanged, so a home-screen update
	 * needs one of those types to have been seen.
	 */
	private void initWidget(int widgetType) {
		switch (widgetType) {
		case MultiBalanceWidget.SINGLE:
			widgetProperties = new SingleWidgetProperties();
			break;
		case MultiBalanceWidget.MULTI:
			widgetProperties = new MultiWidgetProperties();
			break;
		default: break;
		}
	}

	private WidgetCardData getWidgetValues(int widgetId) {
		String cardNumber = getCardNumber(widgetId);
		// A stored card number of "0", or an empty card table, yields null and therefore a
		// logged-out view. For example, a widget stored with "0" never reaches the database read
		// for balance or alias.
		return (!"0".equals(cardNumber) && hasCards()) ? createWidgetCard(cardNumber) : null;
	}

	private boolean hasCards() {
		return new DatabaseCardReader().getCardCount() > 0;
	}

	private WidgetCardData createWidgetCard(String cardNumber) {
		DatabaseCardReader cardReader = new DatabaseCardReader();
		// Balance, alias and default flag are read separately for the same card number and bundled
		// for the view creator.
		return new WidgetCardData(cardReader.getCardBalance(cardNumber), cardReader.getOysterCardAlias(cardNumber), cardNumber, cardReader.isDefaultCard(cardNumber));
	}

	private String getCardNumber(int widgetId) {
		// Per-widget card numbers are stored under the widget id as a string, so widget 42 is
		// looked up as "42".
		return SharedPrefsHelper.getWidgetCardNumber(Integer.toString(widgetId));
	}

	private void updateWidget(int widgetId, WidgetCardData widgetCardData) {		
		if (!isLockScreen(widgetId)) {
			if (isLoggedIn(widgetCardData)) {
				// Home-screen layout and provider class come from the variant chosen in
				// initWidget.
				WidgetViewCreator widgetViewCreator = new WidgetViewCreator(widgetProperties.layoutId(), widgetProperties.widgetClass());
				widgetViewCreator.updateViews(this, widgetId, widgetCardData);
			} else {
				createLoggedOutWidget(widgetId);
			}
		} else {
			if (isLoggedIn(widgetCardData)) {
				WidgetViewCreator widgetViewCreator = new WidgetViewCreator(R.layout.widget_lockscreen, MultiBalanceWidget.class);
				widgetViewCreator.updateViews(this, widgetId, widgetCardData);
			} else {
				createLoggedOutLockscreenWidget(widgetId);
			}
		}
	}

	/**
	 * Null means no card data, either because no card is assigned or because no cards are stored.
	 */
	private boolean isLoggedIn(WidgetCardData data) {
		return data != null;
	}

	protected boolean isLockScreen(int widgetId) {
		boolean lockScreen = false;
		try {
			// A host that does not report a category yields -1, which never equals the keyguard
			// category, so the widget counts as a home-screen one.
			int category = AppWidgetManager.getInstance(Oyster.getInstance()).getAppWidgetOptions(widgetId).getInt(AppWidgetManager.OPTION_APPWIDGET_HOST_CATEGORY, -1);
			lockScreen = (category == AppWidgetProviderInfo.WIDGET_CATEGORY_KEYGUARD);
		} catch (NoSuchMethodError e) {
		} // getAppWidgetOptions needs API 16; on older devices the widget is treated as a normal one
		return lockScreen;
	}

	private void createLoggedOutWidget(int widgetId) {
		LoggedOutWidgetViewCreator loggedOutWidgetViewCreator = new LoggedOutWidgetViewCreator(R.layout.widget_balance_logged_out);
		// createViews builds the logged-out layout and manualWidgetUpdate pushes it to this widget
		// id.
		loggedOutWidgetViewCreator.manualWidgetUpdate(loggedOutWidgetViewCreator.createViews(this, widgetId), this, widgetId);
	}

	private void createLoggedOutLockscreenWidget(int widgetId) {
		// Same as the home-screen logged-out path, but with the lock-screen logged-out layout.
		LoggedOutWidgetViewCreator loggedOutWidgetViewCreator = new LoggedOutWidgetViewCreator(R.layout.widget_lockscreen_logged_out);
		loggedOutWidgetViewCreator.manualWidgetUpdate(loggedOutWidgetViewCreator.createViews(this, widgetId), this, widgetId);
	}

}
