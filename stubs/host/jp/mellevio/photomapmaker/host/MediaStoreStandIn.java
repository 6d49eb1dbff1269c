// Stand-in for MediaStore's media provider (authority "media"), which Robolectric lacks in the
// form the app reads: images and thumbnails of the external and internal volumes in SQLite,
// content://media/<volume>/images/<media|thumbnails>[/<id>]. The media scanner's "scan_file" call
// (MediaStore.scanFile, which the framework makes for a file:// camera output) adds a file's row.
package jp.mellevio.photomapmaker.host;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class MediaStoreStandIn extends ContentProvider {
    private SQLiteDatabase db;

    @Override
    public boolean onCreate() {
        db = SQLiteDatabase.create(null);
        for (String volume : new String[] { "external", "internal" }) {
            db.execSQL("create table media_" + volume + " (_id integer primary key autoincrement,"
                    + " _data text, _size integer, _display_name text)");
            db.execSQL("create table thumbnails_" + volume + " (_id integer primary key autoincrement,"
                    + " _data text, image_id integer, kind integer, width integer, height integer)");
        }
        return true;
    }

    private static String table(Uri uri) {
        List<String> segments = uri.getPathSegments();
        return segments.get(2) + "_" + segments.get(0);
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        List<String> segments = uri.getPathSegments();
        if (segments.size() > 3) {
            List<String> args = new ArrayList<String>();
            args.add(segments.get(3));
            if (selectionArgs != null) {
                args.addAll(Arrays.asList(selectionArgs));
            }
            selection = "_id = ?" + (selection == null ? "" : " AND (" + selection + ")");
            selectionArgs = args.toArray(new String[0]);
        }
        return db.query(table(uri), projection, selection, selectionArgs, null, null, sortOrder);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return ContentUris.withAppendedId(uri, db.insert(table(uri), null, values));
    }

    /** scan_file: an image row for the file at arg, on the volume that its path implies. */
    @Override
    public Bundle call(String method, String arg, Bundle extras) {
        if (!"scan_file".equals(method)) {
            return super.call(method, arg, extras);
        }
        File file = new File(arg);
        // The volume is chosen by whether the path contains "sdcard". The platform's scanner
        // decides by the storage volume the file is on.
        Uri volume = arg.contains("sdcard")
                ? MediaStore.Images.Media.EXTERNAL_CONTENT_URI : MediaStore.Images.Media.INTERNAL_CONTENT_URI;
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.DATA, arg);
        values.put(MediaStore.Images.Media.SIZE, file.length());
        values.put(MediaStore.Images.Media.DISPLAY_NAME, file.getName());
        Bundle out = new Bundle();
        out.putParcelable(Intent.EXTRA_STREAM, insert(volume, values));
        return out;
    }

    /**
     * Always null here. The platform's media provider reports an image MIME type for these URIs.
     */
    @Override
    public String getType(Uri uri) {
        return null;
    }

    /**
     * Nothing is removed and 0 is returned. The platform's media provider deletes the matching
     * rows and returns their count.
     */
    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        // Nothing is changed and 0 is returned. The platform's media provider updates the matching
        // rows.
        return 0;
    }
}
