/*
 * Stand-in for novoda's SQLite content provider library (not served by a registry here): a
 * ContentProvider on one real SQLite database shared by every provider that extends it. The
 * table is the URI's first path segment, and a second segment selects the row with that _id.
 * The database is built from the SQL files in the app's assets folder "sql", run in name order
 * when it is created.
 */
package novoda.lib.sqliteprovider.provider;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.pm.ProviderInfo;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;

import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Scanner;

public class SQLiteContentProviderImpl extends ContentProvider {

    private static final String DATABASE_NAME = "oyster.db";
    private static final int DATABASE_VERSION = 1;
    private static final String SQL_FOLDER = "sql";
    private static final String ID_CLAUSE = "_id=?";

    private static SQLiteOpenHelper helper;
    private static Context helperContext;

    private String authority;

    @Override
    public void attachInfo(Context context, ProviderInfo info) {
        super.attachInfo(context, info);
        authority = info.authority;
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    private static synchronized SQLiteDatabase database(Context context) {
        // One helper for each application, so providers of a new one open its own database.
        if (helperContext != context.getApplicationContext()) {
            helperContext = context.getApplicationContext();
            helper = new SchemaHelper(helperContext);
        }
        return helper.getWritableDatabase();
    }

    private SQLiteDatabase database() {
        return database(getContext());
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        Cursor cursor = database().query(table(uri), projection, where(uri, selection), args(uri, selectionArgs), null, null, sortOrder);
        cursor.setNotificationUri(getContext().getContentResolver(), uri);
        return cursor;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        long id = database().insertOrThrow(table(uri), null, values);
        notifyUriChange(uri);
        return Uri.withAppendedPath(uri, String.valueOf(id));
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        int rows = database().update(table(uri), values, where(uri, selection), args(uri, selectionArgs));
        notifyUriChange(uri);
        return rows;
    }

    /**
     * Rows may go that observers of other URIs show, so the whole provider is notified.
     */
    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        int rows = database().delete(table(uri), where(uri, selection), args(uri, selectionArgs));
        notifyChange();
        return rows;
    }

    @Override
    public String getType(Uri uri) {
        return "vnd.android.cursor." + (isItem(uri) ? "item" : "dir") + "/vnd." + authority + "." + table(uri);
    }

    protected void notifyChange() {
        notifyUriChange(Uri.parse("content://" + authority));
    }

    public void notifyUriChange(Uri uri) {
        getContext().getContentResolver().notifyChange(uri, null);
    }

    private static String table(Uri uri) {
        return uri.getPathSegments().get(0);
    }

    private static boolean isItem(Uri uri) {
        return uri.getPathSegments().size() > 1;
    }

    private static String where(Uri uri, String selection) {
        return isItem(uri) ? DatabaseUtils.concatenateWhere(selection, ID_CLAUSE) : selection;
    }

    private static String[] args(Uri uri, String[] selectionArgs) {
        return isItem(uri) ? DatabaseUtils.appendSelectionArgs(selectionArgs, new String[] {uri.getPathSegments().get(1)}) : selectionArgs;
    }

    private static class SchemaHelper extends SQLiteOpenHelper {

        private final Context context;

        SchemaHelper(Context context) {
            super(context, DATABASE_NAME, null, DATABASE_VERSION);
            this.context = context;
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            try {
                List<String> files = Arrays.asList(context.getAssets().list(SQL_FOLDER));
                Collections.sort(files);
                for (String file : files) {
                    runScript(db, context.getAssets().open(SQL_FOLDER + "/" + file));
                }
            } catch (IOException e) {
                throw new IllegalStateException("Cannot read the database scripts", e);
            }
        }

        /**
         * Statements end with a semicolon at the end of a line.
         */
        private void runScript(SQLiteDatabase db, InputStream script) {
            Scanner statements = new Scanner(script, "UTF-8").useDelimiter(";\\s*(\\n|$)");
            while (statements.hasNext()) {
                String statement = statements.next().trim();
                if (statement.length() > 0) {
                    db.execSQL(statement);
                }
            }
            statements.close();
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        }
    }

}
