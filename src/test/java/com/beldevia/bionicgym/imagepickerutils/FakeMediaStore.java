/*
 * Plays the media store's table as a static list of files, which the tests also read and set
 * directly. call registers a path and returns its content Uri, and query turns matching entries
 * into cursor rows. The other ContentProvider operations change nothing. onCreate resets the
 * shared state, so a test that sets up a fresh provider starts with an empty list and with file
 * paths on.
 */
package com.beldevia.bionicgym.imagepickerutils;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore.Images.Media;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * The device's media store, as the picker's tests need it: each scanned file is a row, at
 * content://media/external/images/media/N. withFilePaths false plays a provider that gives no
 * file path.
 */
public class FakeMediaStore extends ContentProvider {
    /** 2023-11-15 12:00 UTC, in seconds as the media store gives it. */
    static final long NOON = 1700049600L;
    /**
     * Row N of the store is files.get(N - 1), so an entry's id is its list position plus one. Ids
     * start at 1 and stay fixed, because entries are only appended here and only onCreate clears
     * them.
     */
    static final List<File> files = new ArrayList<>();
    /**
     * query reads this on every call, so a test that flips it after onCreate changes the columns
     * of all later queries, including those for Uris handed out earlier.
     */
    static boolean withFilePaths;

    @Override
    public boolean onCreate() {
        files.clear();
        withFilePaths = true;
        return true;
    }

    /** MediaStore.scanFile: the file gets a row and a content Uri. */
    @Override
    public Bundle call(String method, String path, Bundle extras) {
        // method and extras are ignored, so any call with a path registers it. File.equals
        // compares paths, so scanning the same file twice keeps its first row and returns the same
        // Uri.
        File file = new File(path);
        if (!files.contains(file)) {
            files.add(file);
        }
        Bundle out = new Bundle();
        // Example: the first scanned file sits at index 0 and gets id 1.
        out.putParcelable(Intent.EXTRA_STREAM, ContentUris.withAppendedId(Media.EXTERNAL_CONTENT_URI, files.indexOf(file) + 1));
        return out;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        // Without file paths the cursor has only DISPLAY_NAME. A lookup of DATA or of the dates
        // then gets -1 from getColumnIndex.
        MatrixCursor cursor = new MatrixCursor(withFilePaths ? new String[]{Media.DATA, Media.DATE_ADDED, Media.DATE_MODIFIED,
                Media.DATE_TAKEN, Media.DISPLAY_NAME, Media.SIZE, Media.MIME_TYPE, Media.TITLE, Media.ORIENTATION}
                : new String[]{Media.DISPLAY_NAME});
        for (File file : files) {
            // With selection arguments, only the first one is read and it is compared with the
            // path; the selection text is not read. Without them, the Uri is compared with each
            // entry's id Uri. projection and sortOrder are ignored.
            boolean asked = selectionArgs != null ? file.getPath().equals(selectionArgs[0])
                    : uri.equals(ContentUris.withAppendedId(Media.EXTERNAL_CONTENT_URI, files.indexOf(file) + 1));
            if (asked && withFilePaths) {
                // DATE_ADDED and DATE_MODIFIED are in seconds and DATE_TAKEN is in milliseconds,
                // hence NOON * 1000. SIZE is the file's length as text, read at query time, and
                // the title is the name without ".png".
                cursor.addRow(new Object[]{file.getPath(), NOON, NOON, NOON * 1000, file.getName(), String.valueOf(file.length()),
                        "image/png", file.getName().replace(".png", ""), 0});
            } else if (asked) {
                cursor.addRow(new Object[]{file.getName()});
            }
        }
        return cursor;
    }

    @Override
    public String getType(Uri uri) {
        return "image/png";
    }

    /**
     * insert gives null, and delete and update report no rows changed, so the list grows only
     * through call.
     */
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
