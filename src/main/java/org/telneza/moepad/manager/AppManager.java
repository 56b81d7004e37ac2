/*
 * Keeps one SQLite database of fetched pages, keyed by title, and search results, keyed by query,
 * each stored as JSON text with a save time in seconds. Readers pass a minimum save time, so the
 * caller chooses how fresh the data must be. Rows are replaced on their primary key, so each title
 * or query holds only its latest copy. The search table also serves as the recent-search list.
 */
package org.telneza.moepad.manager;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Caches pages and search results in the app's database.
 */
public class AppManager extends SQLiteOpenHelper {

    public AppManager(Context context) {
        super(context, "moepad.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE page (title TEXT PRIMARY KEY, revid INTEGER, data TEXT, time INTEGER)");
        db.execSQL("CREATE TABLE search (query TEXT PRIMARY KEY, data TEXT, time INTEGER)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /** @return the data stored in table where keyColumn is key, if stored at or after minAt (seconds), else null */
    private String getCached(String table, String keyColumn, String key, long minAt) {
        // Table and column names are joined into the SQL, and the only callers pass fixed names;
        // key and minAt are bound as arguments, and a minAt of 0 accepts any row.
        try (Cursor cursor = getReadableDatabase().rawQuery("SELECT data FROM " + table + " WHERE " + keyColumn + " = ? AND time >= ?",
                new String[]{key, String.valueOf(minAt)})) {
            return cursor.moveToFirst() ? cursor.getString(0) : null;
        }
    }

    public JSONObject getCachedPage(String title, long minAt) {
        // Stored JSON that fails to parse reads as a miss, the same null as an absent or stale
        // row.
        String data = getCached("page", "title", title, minAt);
        try {
            return data == null ? null : new JSONObject(data);
        } catch (JSONException e) {
            return null;
        }
    }

    public void putCachedPage(String title, int revid, JSONObject data) {
        ContentValues values = new ContentValues();
        values.put("title", title);
        values.put("revid", revid);
        values.put("data", data.toString());
        // Seconds, the same unit as the minAt of the getters.
        values.put("time", System.currentTimeMillis() / 1000);
        // replace deletes any row with the same title and inserts this one, so a newer revision
        // overwrites the old.
        getWritableDatabase().replace("page", null, values);
    }

    public JSONArray getCachedSearch(String query, long minAt) {
        String data = getCached("search", "query", query, minAt);
        try {
            return data == null ? null : new JSONArray(data);
        } catch (JSONException e) {
            return null;
        }
    }

    public void putCachedSearch(String query, JSONArray data) {
        ContentValues values = new ContentValues();
        values.put("query", query);
        values.put("data", data.toString());
        values.put("time", System.currentTimeMillis() / 1000);
        getWritableDatabase().replace("search", null, values);
    }

    /** @return the searched queries, newest first, without currentTitle */
    public ArrayList<String> getRecentSearches(String currentTitle) {
        ArrayList<String> titles = new ArrayList<>();
        // rowid breaks ties within the same second: replace gives a re-saved query a new, higher
        // rowid, so of two queries saved in one second the later one comes first.
        try (Cursor cursor = getReadableDatabase().rawQuery("SELECT query FROM search WHERE query != ? ORDER BY time DESC, rowid DESC",
                new String[]{currentTitle})) {
            while (cursor.moveToNext()) {
                titles.add(cursor.getString(0));
            }
        }
        return titles;
    }

    public void deleteRecentSearch(String title) {
        getWritableDatabase().delete("search", "query = ?", new String[]{title});
    }

    public void clearCache() {
        getWritableDatabase().delete("page", null, null);
        getWritableDatabase().delete("search", null, null);
    }
}
