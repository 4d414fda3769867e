/*
 * Edits the alarm setting of one card: whether its alarm is on and the amount it is set to.
 * newInstance stores the card number in the fragment arguments; onCreateView reads the saved alarm
 * state and amount from the database, or a default amount, and seeds the tick box and the pound
 * and pence pickers. Done writes the choice through DatabaseCardWriter and dismisses, Cancel
 * dismisses without writing. Amounts are read and written in the same currency-symbol, pounds,
 * dot, pence text form.
 */
package com.novoda.oyster.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckedTextView;

import com.novoda.oyster.R;
import com.novoda.oyster.database.DatabaseCardReader;
import com.novoda.oyster.database.DatabaseCardWriter;
import com.novoda.oyster.util.AnalyticsEventTracker;
import com.novoda.oyster.view.holoeverywhere.numberpicker.NumberPicker;

public class CardAlarmDialog extends BaseDialogFragment implements View.OnClickListener {

    /**
     * The pound picker's range, 1 to 25.
     */
    private static final int MIN_POUND_VALUE = 1;
    private static final int MAX_POUND_VALUE = 25;
    /**
     * Used when the card has no alarm; it parses to 5 pounds and pence index 5, shown as "50".
     */
    private static final String DEFAULT_ALARM_BALANCE = "£5.50";

    private CheckedTextView alarmCheck;

    public static final String TAG = "card_alarm_dialog_fragment";
    public static final String EXTRA_CARD_NUMBER = "extra_card_number";

    public static CardAlarmDialog newInstance(String cardNumber) {

        CardAlarmDialog fragment = new CardAlarmDialog();

        Bundle args = new Bundle();
        args.putString(EXTRA_CARD_NUMBER, cardNumber);
        fragment.setArguments(args);

        // STYLE_NO_TITLE drops the dialog's title bar.
        fragment.setStyle(STYLE_NO_TITLE, 0);

        return fragment;
    }

    public String getCardNumber() {
        return getArguments().getString(EXTRA_CARD_NUMBER);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.dialog_card_alarm, container, false);
        initListeners(v);
        initTickBox(v);
        // Must follow initTickBox, since getAlarmBalance sets the checked state of alarmCheck.
        initBalancePicker(v, getAlarmBalance());
        return v;
    }

    private void initListeners(View v) {
        v.findViewById(R.id.dialog_card_alarm_done).setOnClickListener(this);
        v.findViewById(R.id.dialog_card_alarm_cancel).setOnClickListener(this);

    }

    private void initTickBox(View v) {
        alarmCheck = (CheckedTextView) v.findViewById(R.id.dialog_card_alarm_check);
        alarmCheck.setOnClickListener(this);
    }

    private String getAlarmBalance() {
        DatabaseCardReader cardReader = new DatabaseCardReader();
        String cardAlarmAmount;

        if (cardReader.isCardWithAlarm(getCardNumber())) {
            alarmCheck.setChecked(true);
            cardAlarmAmount = cardReader.getCardAlarmAmount(getCardNumber());
        } else {
            alarmCheck.setChecked(false);
            cardAlarmAmount = DEFAULT_ALARM_BALANCE;
        }

        return cardAlarmAmount;
    }

    private void initBalancePicker(View view, String balance) {
        initPoundPicker((NumberPicker) view.findViewById(R.id.number_picker_pounds), getPounds(balance));
        initPencePicker((NumberPicker) view.findViewById(R.id.number_picker_pence), getPence(balance));
    }

    private int getPounds(String balance) {
        // Skips the first character and reads up to the dot, e.g. "£5.50" gives "5", so 5; a
        // string without a dot or with non-digits throws.
        return Integer.valueOf(balance.substring(1, balance.indexOf(".")));
    }

    private int getPence(String balance) {
        int penceStart = balance.indexOf(".") + 1;
        // Reads only the first digit after the dot, used as an index into the pence values, e.g.
        // "£12.30" gives 3, shown as "30".
        return Integer.valueOf(balance.substring(penceStart, penceStart + 1));
    }

    private void initPoundPicker(NumberPicker picker, int poundValue) {
        // Blocking descendant focus keeps the picker's inner text field from taking focus.
        picker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
        picker.setMinValue(MIN_POUND_VALUE);
        picker.setMaxValue(MAX_POUND_VALUE);
        picker.setValue(poundValue);
    }

    private void initPencePicker(NumberPicker picker, int penceValue) {
        picker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);

        String[] pencePickerValues = createPencePickerValues();
        picker.setDisplayedValues(pencePickerValues);
        // The value is an index from 0 to 9 into the displayed strings rather than a pence amount.
        picker.setMaxValue(pencePickerValues.length - 1);
        picker.setValue(penceValue);
    }

    private String[] createPencePickerValues() {
        int penceMultiple = 10;
        // Builds "00", "10", ... "90"; index i shows 10 times i, with 0 padded to "00".
        String[] values = new String[penceMultiple];
        for (int i = 0; i < penceMultiple; i++) {
            if (i == 0) {
                values[i] = "00";
            } else {
                values[i] = Integer.toString(penceMultiple * i);
            }
        }
        return values;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.dialog_card_alarm_check:
                setChecked();
                break;
            case R.id.dialog_card_alarm_cancel:
                dismiss();
                break;
            case R.id.dialog_card_alarm_done:
                deliverResults();
                dismiss();
                break;
            default:
                break;
        }
    }

    private void setChecked() {
        // The label is set to the opposite action, so once checked the label offers turning the
        // alarm off.
        if (!alarmCheck.isChecked()) {

            alarmCheck.setChecked(true);
            alarmCheck.setText(R.string.dialog_card_alarm_turn_off);

        } else {

            alarmCheck.setChecked(false);
            alarmCheck.setText(R.string.dialog_card_alarm_turn_on);

        }
    }

    private void deliverResults() {
        DatabaseCardWriter cardWriter = new DatabaseCardWriter();
        // Turning the alarm off only clears its status and leaves the stored amount as it was, so
        // it is offered again next time.
        if (alarmCheck.isChecked()) {

            AnalyticsEventTracker.addAlarm();
            cardWriter.setCardAlarmStatus(getCardNumber(), true);
            cardWriter.setCardAlarmAmount(getCardNumber(), getAlarmBalanceFromPickers());

        } else {

            cardWriter.setCardAlarmStatus(getCardNumber(), false);

        }
    }

    private String getAlarmBalanceFromPickers() {
        String pounds = String.valueOf(((NumberPicker) getView().findViewById(R.id.number_picker_pounds)).getValue());
        // Maps the pence index back through the same table, e.g. pounds 7 and index 3 give
        // "£7.30", which getPounds and getPence parse back to 7 and 3.
        String pence = createPencePickerValues()[((NumberPicker) getView().findViewById(R.id.number_picker_pence))
                .getValue()];
        return "£" + pounds + "." + pence;
    }

}
