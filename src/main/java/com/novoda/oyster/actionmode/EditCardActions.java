/*
 * Runs the contextual action mode for one card in the card list. On creation it reads the checked
 * row's number and alias, switches the adapter to show only that card, and offers favourite and
 * alarm actions while the view pager is locked. When the mode ends, it restores the list and the
 * original check. If the alias edit field now holds different text, it saves that alias and
 * refreshes the home-screen widgets. The position captured in the constructor keys every database
 * action, because the list's own check moves to 0 during the mode.
 */
package com.novoda.oyster.actionmode;

import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.actionbarsherlock.view.ActionMode;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.novoda.oyster.R;
import com.novoda.oyster.adapter.CardListAdapter;
import com.novoda.oyster.application.Oyster;
import com.novoda.oyster.appwidget.util.WidgetUpdater;
import com.novoda.oyster.database.DatabaseCardReader;
import com.novoda.oyster.database.DatabaseCardWriter;
import com.novoda.oyster.interfaces.OnViewPagerStateChange;
import com.novoda.oyster.provider.LocalOysterCard;
import com.novoda.oyster.util.AnalyticsEventTracker;

public final class EditCardActions implements ActionMode.Callback {

    private static final int MENU_ITEM_FAVOURITE	= 0;
    private static final int MENU_ITEM_ALARM		= 1;

    private final int checkedPosition;

    private final CardSelectionCallback callback;
    private final OnViewPagerStateChange viewPagerCallback;

    private final ListView listView;

    /**
     * Snapshot of the card as shown before editing; its alias is the baseline that applyNewAlias
     * compares against, and its number is the key the new alias is written under.
     */
    private final LocalOysterCard localOysterCard;

    private final DatabaseCardReader cardReader;
    private final DatabaseCardWriter cardWriter;

    /**
     * Must be built while a row is checked and on screen, because the constructor reads that row's
     * child views directly.
     */
    public EditCardActions(final ListView listView, CardSelectionCallback callback, OnViewPagerStateChange viewPagerCallback) {
        this.listView = listView;
        this.callback = callback;
        this.viewPagerCallback = viewPagerCallback;

        cardReader = new DatabaseCardReader();
        cardWriter = new DatabaseCardWriter();

        // Number and alias are read from the checked row before hideListItems switches the adapter
        // to single-card mode. Children are counted from the first visible row.
        View v = listView.getChildAt(listView.getCheckedItemPosition() - listView.getFirstVisiblePosition());
        localOysterCard = createOysterCardFromList(v);

        // Kept so the favourite and alarm items and finishActionMode still have the original
        // position after hideListItems resets the check to 0.
        checkedPosition = listView.getCheckedItemPosition();

        hideListItems();
    }

    private LocalOysterCard createOysterCardFromList(View layout) {

        LocalOysterCard card = new LocalOysterCard();
        card.setCardNumber(((TextView) layout.findViewById(R.id.card_selection_list_number)).getText().toString());
        card.setCardAlias(((TextView) layout.findViewById(R.id.card_selection_list_alias)).getText().toString());

        return card;
    }

    @Override
    public boolean onCreateActionMode(ActionMode mode, Menu menu) {
        callback.updateCardsVisualState(true);

        addMenuItem(menu, MENU_ITEM_FAVOURITE, getString(R.string.action_mode_favourite), R.drawable.ic_action_star);
        addMenuItem(menu, MENU_ITEM_ALARM, getString(R.string.action_mode_alarm), R.drawable.ic_action_alarm);

        // Disables paging through the pager callback; finishActionMode passes true to restore it.
        viewPagerCallback.onViewPagerStateChange(false);

        return true;
    }

    private void addMenuItem(Menu menu, int item, CharSequence title, int icon) {
        // The item id doubles as the sort order, so favourite comes before alarm.
        menu.add(0, item, item, title).setIcon(icon).setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
    }

    private String getString(int res) {
        return Oyster.getInstance().getString(res);
    }

    @Override
    public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
        // The favourite action is offered only when more than one card is stored.
        if(cardReader.getCardCount() == 1) {
            menu.removeItem(MENU_ITEM_FAVOURITE);
        }
        return false;
    }

    private void hideListItems() {
        ((CardListAdapter) listView.getAdapter()).initAndStartSingleCardMode(listView.getCheckedItemPosition());
        ((CardListAdapter) listView.getAdapter()).notifyDataSetChanged();
        callback.setChecked(0);
    }

    @Override
    public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
        switch (item.getItemId()) {
            case MENU_ITEM_FAVOURITE:
                // Writes by the saved position, resets the check to 0, then finishes the mode,
                // which runs onDestroyActionMode and so finishActionMode.
                AnalyticsEventTracker.makeCardDefault();
                cardWriter.makeCardDefault(checkedPosition);
                callback.setChecked(0);
                mode.finish();
                break;

            case MENU_ITEM_ALARM:
                // The mode stays open here; the host shows a dialog for the card number looked up
                // by the saved position.
                callback.showCardAlarmDialog(cardReader.getCardNumber(checkedPosition));
                break;

            default:
                break;
        }
        return true;
    }

    @Override
    public void onDestroyActionMode(ActionMode mode) {
        // finishActionMode restores the check, shows the full list, saves any alias change and
        // re-enables paging, in that order.
        callback.updateCardsVisualState(false);
        finishActionMode();
    }

    private void finishActionMode() {
        callback.setChecked(checkedPosition);
        showList();
        applyNewAlias();
        viewPagerCallback.onViewPagerStateChange(true);
    }

    private void showList() {
        ((CardListAdapter) listView.getAdapter()).finishSingleCardMode();
        ((CardListAdapter) listView.getAdapter()).notifyDataSetChanged();
    }

    private void applyNewAlias() {
        CharSequence cardAlias = validateAlias();

        if (aliasIsDifferent(cardAlias)) {
            updateWithNewAlias(cardAlias);
        }
    }

    /**
     * The edit text is turned into a String first, since String.equals returns false for any other
     * CharSequence type even with the same characters.
     */
    private boolean aliasIsDifferent(CharSequence newAlias) {
        return !localOysterCard.getCardAlias().equals(newAlias.toString());
    }

    private void updateWithNewAlias(CharSequence cardAlias) {
        AnalyticsEventTracker.renameCard();

        cardWriter.setOysterCardAlias(localOysterCard.getCardNumber(), cardAlias.toString());

        callback.updateCardsVisualState(false);
        // Widgets are redrawn so they pick up the alias just written.
        WidgetUpdater.updateAllWidgets(Oyster.getInstance());
    }

    private CharSequence validateAlias() {
        // The edit field is read from the list's first child, the row that holds the single card
        // during the mode.
        EditText cardAlias = (EditText) listView.getChildAt(0).findViewById(R.id.card_selection_list_alias_edit);

        // A cleared field falls back to the card number; for example, emptying an alias of "Work"
        // puts the number in the field, which differs from "Work" and so is saved as the new
        // alias.
        if (TextUtils.isEmpty(cardAlias.getText())) {
            cardAlias.setText(localOysterCard.getCardNumber());
        }

        return cardAlias.getText();
    }

}
