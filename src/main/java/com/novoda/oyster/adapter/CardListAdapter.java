/*
 * Binds rows of a card cursor into list items that show the card alias (as plain text or as an
 * edit field), the card number, a card image and alarm indicators. newView inflates the row and
 * stores its child views in a ViewHolder tag. bindView reads that holder back, and each set*
 * helper reads a named column from the current cursor row, treating the integer 1 as true.
 * initAndStartSingleCardMode turns on a single-card mode and finishSingleCardMode turns it off.
 * While it is on, the adapter reports one row and redirects item, id and view lookups to the
 * stored cursor position.
 */
package com.novoda.oyster.adapter;

import android.content.Context;
import android.content.res.Configuration;
import android.database.Cursor;
import android.support.v4.widget.CursorAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.novoda.oyster.R;

public class CardListAdapter extends CursorAdapter {
	
	/**
	 * While true, getCount returns 1 and getItem, getItemId and getView ignore their argument and
	 * use the position field instead.
	 */
	private boolean singleCardMode = false;
	/**
	 * Cursor row shown in single-card mode; it is read only while singleCardMode is true and is
	 * not checked against the cursor size.
	 */
	private int position;

	public CardListAdapter(Context context, Cursor c) {
		super(context, c, 0);
	}

	@Override
	public View newView(Context context, Cursor cursor, ViewGroup parent) {
		ViewHolder holder = new ViewHolder();
		
		LayoutInflater inflater = LayoutInflater.from(context);
        // Inflated without a parent, so the row is returned unattached and the list adds it.
        View v = inflater.inflate(R.layout.card_selection_list_item, null);

        holder.cardAlias = (TextView) v.findViewById(R.id.card_selection_list_alias);
		holder.cardAliasEdit = (EditText) v.findViewById(R.id.card_selection_list_alias_edit);
		holder.cardNumber = (TextView) v.findViewById(R.id.card_selection_list_number);
		holder.cardImage = (ImageView) v.findViewById(R.id.card_selection_list_item_card_image);
		holder.cardActiveAlarm = (ImageView) v.findViewById(R.id.card_selection_list_item_alarm_active);
		holder.cardAmountAlarm = (TextView) v.findViewById(R.id.card_selection_list_item_alarm_amount);
        // The holder travels with the view, so bindView skips findViewById on recycled rows.
        v.setTag(holder);
	      
		return v;
	}

	@Override
	public void bindView(View view, Context context, Cursor cursor) {
		// Relies on the tag set in newView; a view created any other way would have no holder
		// here.
		ViewHolder holder = (ViewHolder) view.getTag();
		
		setCardAlias(cursor, holder);
		setCardNumber(cursor, holder);
		setCardImage(cursor, holder);
		// Orientation is passed in so the alarm amount can be hidden in landscape.
		setCardAlarm(cursor, holder, context.getResources().getConfiguration().orientation);
		setEditing(cursor, holder);
	}

	private void setCardAlias(Cursor cursor, ViewHolder holder) {
		// The same alias goes into both views, so switching into edit mode starts the field with
		// the current name.
		holder.cardAlias.setText(cursor.getString(cursor.getColumnIndex("cardAlias")));
    	holder.cardAliasEdit.setText(cursor.getString(cursor.getColumnIndex("cardAlias")));
	}

	private void setCardNumber(Cursor cursor, ViewHolder holder) {
		holder.cardNumber.setText(cursor.getString(cursor.getColumnIndex("cardNumber")));
	}
	
	private void setCardImage(Cursor cursor, ViewHolder holder) {
		// Rows marked as the default card get the favourite image; any other isDefault value,
		// including 0, gets the plain one.
		if(isDefaultCard(cursor)) {
			holder.cardImage.setImageResource(R.drawable.oystercard_fave);
      	} else {
      		holder.cardImage.setImageResource(R.drawable.oystercard);
      	}
	}
	
	private boolean isDefaultCard(Cursor cursor) {
		return cursor.getInt(cursor.getColumnIndex("isDefault")) == 1;
	}
	
	/**
	 * Visibility is set in both branches because a recycled row keeps whatever state it had for
	 * its previous card.
	 */
	private void setCardAlarm(Cursor cursor, ViewHolder holder, int orientation) {
		if(cardHasAlarm(cursor)) {
			holder.cardActiveAlarm.setVisibility(View.VISIBLE);
			holder.cardAmountAlarm.setVisibility(View.VISIBLE);
			holder.cardAmountAlarm.setText(cursor.getString(cursor.getColumnIndex("alarmAmount")));
		} else {
			holder.cardActiveAlarm.setVisibility(View.GONE);
			holder.cardAmountAlarm.setVisibility(View.GONE);
		}
		
		// Runs after the branch and overrides only the amount, so in landscape an alarmed card
		// shows the icon without the amount.
		if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
      		holder.cardAmountAlarm.setVisibility(View.GONE);
		}
	}
	
	private boolean cardHasAlarm(Cursor cursor) {
		return cursor.getInt(cursor.getColumnIndex("hasAlarm")) == 1;
	}
	
	/**
	 * Exactly one of the two alias views is visible, chosen by the isEditing column, 1 meaning
	 * edit mode.
	 */
	private void setEditing(Cursor cursor, ViewHolder holder) {
		if (cardIsEditable(cursor)) {
			holder.cardAlias.setVisibility(View.GONE);
			holder.cardAliasEdit.setVisibility(View.VISIBLE);
		} else {
			holder.cardAlias.setVisibility(View.VISIBLE);
			holder.cardAliasEdit.setVisibility(View.GONE);
		}
	}

	private boolean cardIsEditable(Cursor cursor) {
		return cursor.getInt(cursor.getColumnIndex("isEditing")) == 1;
	}
	
	/**
	 * Must be called before the list asks for its count or views. For example, with a five-row
	 * cursor and position 3, the list sees one row and its row 0 renders cursor row 3.
	 */
	public void initAndStartSingleCardMode(int position) {
		singleCardMode  = true;
		this.position = position;
	}
	
	/**
	 * The stored position stays but is ignored until single-card mode is started again.
	 */
	public void finishSingleCardMode() {
		singleCardMode = false;
	}
	
	@Override
	public int getCount() {
		return (singleCardMode) ? 1 : super.getCount();
	}
	
	@Override
	public long getItemId(int position) {
		// In single-card mode the requested position is discarded, so the one visible row always
		// has the id of the stored cursor row.
		return (singleCardMode) ? super.getItemId(this.position) : super.getItemId(position);
	}
	
	@Override
	public Object getItem(int position) {
		return (singleCardMode) ? super.getItem(this.position) : super.getItem(position);
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		return (singleCardMode) ? super.getView(this.position, convertView, parent) : super.getView(position, convertView, parent);
	}

	@Override
	protected void onContentChanged() {
		super.onContentChanged();
	}
	
	/**
	 * Holds the row's child views, which are looked up once in newView.
	 */
	public class ViewHolder {
		TextView cardAlias;
		EditText cardAliasEdit;
		TextView cardNumber;
		ImageView cardImage;
		ImageView cardActiveAlarm;
		TextView cardAmountAlarm;
	}	
}
