/*
 * Shows one card's number and lets the user edit its alias. newInstance looks up the card number
 * for a list position once and keeps it in the fragment arguments. Pressing the editor's null
 * action stores the alias, refreshes all home screen widgets and removes this fragment.
 */
package com.novoda.oyster.fragment;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockFragment;
import com.novoda.oyster.R;
import com.novoda.oyster.application.Oyster;
import com.novoda.oyster.appwidget.util.WidgetUpdater;
import com.novoda.oyster.database.DatabaseCardReader;
import com.novoda.oyster.database.DatabaseCardWriter;

public class CardDetailFragment extends SherlockFragment implements TextView.OnEditorActionListener {

    private static final String EXTRA_CARD_NUMBER = "card_number";

    private EditText editAlias;

    public static CardDetailFragment newInstance(int cardPosition) {
        CardDetailFragment fragment = new CardDetailFragment();

        Bundle args = new Bundle();
        // The number is resolved at creation, so the fragment keeps showing that card even if
        // positions change later.
        args.putString(EXTRA_CARD_NUMBER, new DatabaseCardReader().getCardNumber(cardPosition));
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View layout = inflater.inflate(R.layout.fragment_card_detail, container, false);
        initViews(layout);
        return layout;
    }

    public String getCardNumber() {
        return getArguments().getString(EXTRA_CARD_NUMBER);
    }

    private void initViews(View view) {
        TextView cardNumberText = (TextView) view.findViewById(R.id.card_detail_number);
        cardNumberText.setText(getCardNumber());
        initEditText(view);
    }

    private void initEditText(View view) {
        editAlias = (EditText) view.findViewById(R.id.card_detail_alias_edit);
        editAlias.setText(getAlias());
        editAlias.setOnEditorActionListener(this);
    }

    private String getAlias() {
        String alias = new DatabaseCardReader().getOysterCardAlias(getCardNumber());
        // An alias equal to the card number counts as no alias and shows an empty field.
        if (alias.equals(getCardNumber())) {
            alias = "";
        }
        return alias;
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // Only IME_NULL saves; returning false lets the editor's default handling go on.
        if (v.getId() == R.id.card_detail_alias_edit && actionId == EditorInfo.IME_NULL) {
            updateAlias();
        }
        return false;
    }

    private void updateAlias() {
        // The field's text is stored as typed, including an empty string.
        storeAliasToDatabase(getCardNumber(), editAlias.getText().toString());
        WidgetUpdater.updateAllWidgets(Oyster.getInstance());
        removeFragment();
    }

    private void storeAliasToDatabase(String cardNumber, String alias) {
        new DatabaseCardWriter().setOysterCardAlias(cardNumber, alias);
    }

    private void removeFragment() {
        FragmentTransaction transaction = getFragmentManager().beginTransaction();
        // Pops the back stack and also removes this fragment in its own transaction.
        getFragmentManager().popBackStack();
        transaction.remove(this);
        transaction.commit();
    }

}
