/*
 * Renders a list of LocalOysterCard objects into the same card row layout used for cursor rows,
 * reading each field from the object instead of a column. getCount and getItem go straight to the
 * list given to the constructor, which is also passed to the superclass. getView reuses a recycled
 * row when one is given, looks up its child views on every call, and shows either the alias text
 * or the edit field depending on isEditing. It picks the favourite image when the card number
 * equals the value CheckedItemManager reports as the default card.
 */
package com.novoda.oyster.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.novoda.oyster.R;
import com.novoda.oyster.provider.LocalOysterCard;
import com.novoda.oyster.util.CheckedItemManager;

import java.util.ArrayList;

public class CardSelectionCursorAdapter extends ArrayAdapter<LocalOysterCard> {

	/**
	 * Kept so that count, item and view lookups read this list directly.
	 */
	private ArrayList<LocalOysterCard> items;
	private LayoutInflater mInflater;
	
	public CardSelectionCursorAdapter(Context context, int textViewResourceId, ArrayList<LocalOysterCard> items) {
		super(context, textViewResourceId, items);
		mInflater = LayoutInflater.from(context);
		this.items = items;
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public LocalOysterCard getItem(int position) {
		return items.get(position);
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		LocalOysterCard card = items.get(position);
		
		// A new row is inflated only when the list has none to recycle.
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.card_selection_list_item, null);
		}

		TextView tv_cardAlias = (TextView) convertView.findViewById(R.id.card_selection_list_alias);
		EditText et_cardAlias = (EditText) convertView.findViewById(R.id.card_selection_list_alias_edit);
		TextView tv_number = (TextView) convertView.findViewById(R.id.card_selection_list_number);
		ImageView iv_card = (ImageView) convertView.findViewById(R.id.card_selection_list_item_card_image);
		
		tv_cardAlias.setText(card.getCardAlias());
		et_cardAlias.setText(card.getCardAlias());
		tv_number.setText(card.getCardNumber());
		
		// Both visibilities are set on every call because a recycled row may still show the
		// opposite state.
		if (card.isEditing()) {
			tv_cardAlias.setVisibility(View.GONE);
			et_cardAlias.setVisibility(View.VISIBLE);
		} else {
			et_cardAlias.setVisibility(View.GONE);
			tv_cardAlias.setVisibility(View.VISIBLE);
		}
		
		// Matched by string equality between the stored default value and this card's number.
		if(CheckedItemManager.getDefaultCard().equals(card.getCardNumber())) {
			iv_card.setImageResource(R.drawable.oystercard_fave);
      	} else {
      		iv_card.setImageResource(R.drawable.oystercard);
      	}
		
		return convertView;

	}
	
}
