/*
 * Tests editing a card after a long press on its row, using carol's account, whose third card is
 * THIRD. The long press narrows the list to that card with an alias field, hides the tabs and
 * stops the pager taking touches, and Done saves and restores the full list. Favourite moves the
 * card to the top and marks it default. Alarm opens a dialog whose pickers and check box set or
 * clear a low-balance alarm. The first long press fills main and list, and later calls reuse them.
 */
package com.novoda.oyster.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.support.v4.app.FragmentActivity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckedTextView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.TextView;

import androidhost.Host;

import com.novoda.oyster.R;
import com.novoda.oyster.Site;
import com.novoda.oyster.database.DatabaseCardReader;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class EditCardsTest {

    private static final String THIRD = "300000000003";

    @Rule
    public final Site site = new Site();

    private final DatabaseCardReader cards = new DatabaseCardReader();
    private Activity main;
    private ListView list;

    private void longPressTheThirdCard() {
        // Logs in only on first use, so a second long press in the same test works on the same
        // screen and list.
        if (main == null) {
            main = Site.logIn("carol", "oyster789");
            list = (ListView) main.findViewById(android.R.id.list);
        }
        // Row 2 is the third card, and its child index equals its position because this three-card
        // list has not scrolled.
        list.getOnItemLongClickListener().onItemLongClick(list, list.getChildAt(2), 2, list.getItemIdAtPosition(2));
        Host.settle();
    }

    @Test
    public void aCardFurtherDownAScrolledListIsTheOneRenamed() throws Exception {
        // Adds lines for cards ending 4 to 9 after THIRD's line, which gives nine cards so the
        // list can scroll. Position 7 is card 300000000008.
        StringBuilder more = new StringBuilder(THIRD + " 30.00");
        for (int card = 4; card <= 9; card++) {
            more.append("\ncard 30000000000").append(card).append(" 1.00");
        }
        site.change(THIRD + " 30.00", more.toString());
        main = Site.logIn("carol", "oyster789");
        list = (ListView) main.findViewById(android.R.id.list);
        list.setSelection(6);
        Host.settle();
        int first = list.getFirstVisiblePosition();
        assertTrue(first > 0);
        // Only visible rows are children, so position 7 sits at child 7 minus the first visible
        // position.
        list.getOnItemLongClickListener().onItemLongClick(list, list.getChildAt(7 - first), 7, list.getItemIdAtPosition(7));
        Host.settle();

        ((TextView) list.getChildAt(0).findViewById(R.id.card_selection_list_alias_edit)).setText("Eighth card");
        Host.tap(main, "Done");

        assertEquals("Eighth card", cards.getOysterCardAlias("300000000008"));
    }

    private boolean pagerTakesTouches() {
        // Sends a touch-down at (10, 10) straight to the pager, and the return value tells whether
        // the pager handled it.
        return main.findViewById(R.id.main_pager).onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
    }

    private void rename(String alias) {
        longPressTheThirdCard();
        ((TextView) list.getChildAt(0).findViewById(R.id.card_selection_list_alias_edit)).setText(alias);
        Host.tap(main, "Done");
    }

    @Test
    public void renamingShowsOnlyTheCardWhileEditingAndAnEmptyAliasFallsBackToTheNumber() {
        longPressTheThirdCard();
        assertEquals(1, list.getCount());
        assertTrue(list.getChildAt(0).findViewById(R.id.card_selection_list_alias_edit).isShown());
        assertEquals(View.GONE, main.findViewById(android.R.id.tabs).getVisibility());
        assertFalse(pagerTakesTouches());
        ((TextView) list.getChildAt(0).findViewById(R.id.card_selection_list_alias_edit)).setText("Season card");
        Host.tap(main, "Done");

        // Done brings back all three cards, with the new alias on the third row and the tabs and
        // pager restored.
        assertEquals(3, list.getCount());
        assertEquals("Season card", ((TextView) list.getChildAt(2).findViewById(R.id.card_selection_list_alias)).getText().toString());
        assertEquals(View.VISIBLE, main.findViewById(android.R.id.tabs).getVisibility());
        assertTrue(pagerTakesTouches());

        // An empty alias reads back as the card number.
        rename("");
        assertEquals(THIRD, cards.getOysterCardAlias(THIRD));
    }

    @Test
    public void theStarMakesTheChosenCardTheFavouriteAtTheTop() {
        longPressTheThirdCard();

        Host.tap(main, "Favourite");

        assertEquals(THIRD, cards.getCardNumber(0));
        assertEquals(1, cards.isDefaultCard(THIRD));
        assertEquals(THIRD, ((TextView) list.getChildAt(0).findViewById(R.id.card_selection_list_number)).getText().toString());
        ImageView image = (ImageView) list.getChildAt(0).findViewById(R.id.card_selection_list_item_card_image);
        // The favourite's card image must be created from the oystercard_fave drawable.
        assertEquals(R.drawable.oystercard_fave, shadowOf(image.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void theAlarmIsSetShownAgainAndSwitchedOffKeepingItsAmount() {
        longPressTheThirdCard();
        View dialog = openAlarmDialog();
        ((NumberPicker) dialog.findViewById(R.id.number_picker_pounds)).setValue(7);
        ((NumberPicker) dialog.findViewById(R.id.number_picker_pence)).setValue(3);
        // The check box toggles: this click turns the alarm on, and the later click on the same
        // box turns it off.
        dialog.findViewById(R.id.dialog_card_alarm_check).performClick();
        dialog.findViewById(R.id.dialog_card_alarm_done).performClick();
        Host.settle();

        assertTrue(cards.isCardWithAlarm(THIRD));
        assertEquals("£7.30", ((TextView) list.getChildAt(0).findViewById(R.id.card_selection_list_item_alarm_amount)).getText().toString());

        dialog = openAlarmDialog();
        assertEquals(7, ((NumberPicker) dialog.findViewById(R.id.number_picker_pounds)).getValue());
        assertEquals(3, ((NumberPicker) dialog.findViewById(R.id.number_picker_pence)).getValue());
        assertTrue(((CheckedTextView) dialog.findViewById(R.id.dialog_card_alarm_check)).isChecked());
        dialog.findViewById(R.id.dialog_card_alarm_check).performClick();
        dialog.findViewById(R.id.dialog_card_alarm_done).performClick();
        Host.settle();

        assertFalse(cards.isCardWithAlarm(THIRD));
        // Switching the alarm off keeps its stored amount.
        assertEquals("£7.30", cards.getCardAlarmAmount(THIRD));
    }

    private View openAlarmDialog() {
        Host.tap(main, "Alarm");
        // The dialog is found by its TAG in the fragment manager, and its view is read directly.
        return ((FragmentActivity) main).getSupportFragmentManager().findFragmentByTag(CardAlarmDialog.TAG).getView();
    }
}
