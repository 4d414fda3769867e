/*
 * Content provider for the card table, built on the SQLite provider library. CONTENT_URI joins its
 * authority and base path, and URI changes reach the content resolver with no specific observer
 * and no network sync.
 */
package com.novoda.oyster.provider;

import android.net.Uri;

import novoda.lib.sqliteprovider.provider.SQLiteContentProviderImpl;

public class CardProvider extends SQLiteContentProviderImpl {

    private static final String AUTHORITY = "com.novoda.oyster.provider.CardProvider";
    public static final String BASE_PATH = "oysterTable";
    public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/" + BASE_PATH);

    @Override
    protected void notifyChange() {
        super.notifyChange();
    }

    @Override
    public void notifyUriChange(Uri uri) {
        getContext().getContentResolver().notifyChange(uri, null, false);
    }
}
