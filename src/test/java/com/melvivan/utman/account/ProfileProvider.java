/*
 * A test content provider that answers every query with one row holding OWN_NUMBER as the primary
 * phone number, whatever URI, projection or selection is asked for; inserts, updates and deletes
 * change nothing.
 */
package com.melvivan.utman.account;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;

/**
 * The phone's contacts provider, which Robolectric lacks: the owner's profile has one number.
 */
public class ProfileProvider extends ContentProvider {

    static final String OWN_NUMBER = "13800000001";

    @Override
    public boolean onCreate() {
        // Returning true marks the provider as loaded.
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        MatrixCursor cursor = new MatrixCursor(new String[]{
                ContactsContract.CommonDataKinds.Phone.NUMBER, ContactsContract.CommonDataKinds.Phone.IS_PRIMARY});
        // IS_PRIMARY 1 marks this number as the primary one.
        cursor.addRow(new Object[]{OWN_NUMBER, 1});
        return cursor;
    }

    @Override
    public String getType(Uri uri) {
        // No MIME type is reported for any URI.
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
