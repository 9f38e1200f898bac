package com.umeng.union.component;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the Umeng U-Union ad SDK's provider, which the app's proxy provider loads by name.
 * The ad SDK is not rebuilt: this keeps the rows inserted under each URI in memory and answers
 * queries, updates and deletes on them, so the proxy's forwarding runs.
 */
public class UMUnionProvider extends ContentProvider {
    private final List<Uri> uris = new ArrayList<>();
    private final List<ContentValues> rows = new ArrayList<>();

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public synchronized Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        MatrixCursor cursor = null;
        for (int i = 0; i < rows.size(); i++) {
            if (!uris.get(i).equals(uri)) {
                continue;
            }
            ContentValues values = rows.get(i);
            String[] columns = projection != null ? projection : values.keySet().toArray(new String[0]);
            if (cursor == null) {
                cursor = new MatrixCursor(columns);
            }
            Object[] row = new Object[columns.length];
            for (int c = 0; c < columns.length; c++) {
                row[c] = values.get(columns[c]);
            }
            cursor.addRow(row);
        }
        return cursor != null ? cursor : new MatrixCursor(projection != null ? projection : new String[0]);
    }

    @Override
    public String getType(Uri uri) {
        return "vnd.android.cursor.dir/" + uri.getLastPathSegment();
    }

    @Override
    public synchronized Uri insert(Uri uri, ContentValues values) {
        uris.add(uri);
        rows.add(new ContentValues(values));
        return ContentUris.withAppendedId(uri, rows.size() - 1);
    }

    @Override
    public synchronized int delete(Uri uri, String selection, String[] selectionArgs) {
        int count = 0;
        for (int i = rows.size() - 1; i >= 0; i--) {
            if (uris.get(i).equals(uri)) {
                uris.remove(i);
                rows.remove(i);
                count++;
            }
        }
        return count;
    }

    @Override
    public synchronized int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        int count = 0;
        for (int i = 0; i < rows.size(); i++) {
            if (uris.get(i).equals(uri)) {
                rows.get(i).putAll(values);
                count++;
            }
        }
        return count;
    }
}
