package jp.mellevio.photomapmaker;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.util.ArrayList;

/**
 * Wraps one shared SQLite database holding galleries and the image paths that belong to each
 * gallery.
 */
public class DBAdapter {
    public static final String KEY_ROWID = "_id";
    public static final String KEY_NAME = "name";
    public static final String KEY_TYPE = "type";
    public static final String KEY_DESC = "description";
    public static final String KEY_GALLERY_PATH = "path";
    public static final String KEY_GALLERY_PATH_DESC = "description";
    public static final String KEY_GALLERY_ID = "gid";

  private static final String TAG = "DBAdapter";

    public static final int GALLERY_TYPE_FOLDER = R.drawable.folder_open;
    public static final int GALLERY_TYPE_GALLERY=R.drawable.gallery32;

  /**
   * Database creation sql statement
   */
    private static final String DATABASE_CREATE_GALLERY =
        "create table gallery (_id integer primary key autoincrement, "
        + "name text not null, type integer, description text not null);";
    
    /**
     * Each path row points at its gallery through gid. The description column shares the name
     * "description" with the gallery table, which is why KEY_DESC and KEY_GALLERY_PATH_DESC are
     * equal.
     */
    private static final String DATABASE_CREATE_PATHS =
        "create table paths (_id integer primary key autoincrement, "
        + "gid integer, path text not null,description text, "
        + "FOREIGN KEY(gid) REFERENCES gallery(_id) ON DELETE CASCADE);";
    
    private static final String DATABASE_NAME = "mobysoft_image_data";
    private static final String DATABASE_TABLE_GALLERY = "gallery";
    private static final String DATABASE_TABLE_PATHS = "paths";
    /**
     * Any change to this number runs onUpgrade on existing installs, which drops both tables and
     * all stored galleries.
     */
    private static final int DATABASE_VERSION = 3;

    private DatabaseHelper mDbHelper;
    private SQLiteDatabase mDb;

    /**
     * Database helper class
     */
    private static class DatabaseHelper extends SQLiteOpenHelper {

        DatabaseHelper(Context context) {
            super(context, DATABASE_NAME, null, DATABASE_VERSION);
        }

        // SQLite leaves foreign keys off unless asked, and deleteGallery relies on the cascade.
        @Override
        public void onOpen(SQLiteDatabase db) {
            db.execSQL("PRAGMA foreign_keys=ON;");
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            db.execSQL(DATABASE_CREATE_GALLERY);
            db.execSQL(DATABASE_CREATE_PATHS);
        }

        /**
         * The upgrade keeps no data. Both tables are dropped and recreated whatever the old and
         * new versions are.
         */
        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            Log.w(TAG, "Upgrading database from version " + oldVersion + " to "
                    + newVersion + ", which will destroy all old data");
            db.execSQL("DROP TABLE IF EXISTS gallery");
            db.execSQL("DROP TABLE IF EXISTS paths");
            onCreate(db);
        }
    }

    private static DBAdapter dbAdapter = null;

    public DBAdapter() {
    }

    /**
     * DBAdapter open 
     *
     * @param ctx the Context within which to work
     * @return a new adapter with an opened writable database
     * @throws SQLException if the database could be neither opened or created
     */
    private static DBAdapter open(Context ctx) throws SQLException {
        DBAdapter dbAdapter = new DBAdapter();
        dbAdapter.mDbHelper = new DatabaseHelper(ctx);
        dbAdapter.mDb = dbAdapter.mDbHelper.getWritableDatabase();
        return dbAdapter;
    }

    /**
     * The first Context passed in opens the database. Later calls return the same instance,
     * whatever Context they pass.
     */
    public static DBAdapter getDBAdapter(Context ctx) {
        if( dbAdapter == null ){
            dbAdapter = DBAdapter.open(ctx);
        }
        return dbAdapter;
    }

    
    /**
     * The helper is closed and the static reference dropped, so the next getDBAdapter opens the
     * database again.
     */
    public static void close() {
        if( dbAdapter != null ){
            if( dbAdapter.mDbHelper != null ) {
              dbAdapter.mDbHelper.close();
            }
            dbAdapter = null;
        }
    }

    /**
     * Create a new gallery using the name, type and description provided.
     * 
     * @param name the name of the gallery
     * @param type the type of the gallery
     * @param descri the description of the gallery
     * @return rowId or -1 if failed
     */
    public int insertGallery(String name, int type,String descri) {
        ContentValues initialValues = new ContentValues();
        initialValues.put(KEY_NAME, name);
        initialValues.put(KEY_TYPE, type);
        initialValues.put(KEY_DESC, descri);
        // insert returns a long row ID, or -1 on failure. It is narrowed to int to match the int
        // IDs used by the other methods.
        return (int)mDb.insert(DATABASE_TABLE_GALLERY, null, initialValues);
    }

    /**
     * Delete the gallery with the given rowId
     * 
     * @param rowId id of gallery to delete
     * @return true if deleted, false otherwise
     */
    public boolean deleteGallery(int rowId) {
        return mDb.delete(DATABASE_TABLE_GALLERY, KEY_ROWID + "=" + rowId, null) > 0;
    }
    
    public Cursor fetchGallery(int gID) throws SQLException {
        Cursor cursor = mDb.query(DATABASE_TABLE_GALLERY, new String[] {KEY_ROWID,
                KEY_NAME, KEY_TYPE, KEY_DESC }, KEY_ROWID + "=" + gID, null,
                null, null, null);
        // The cursor is moved to its first row so callers can read it directly. For an empty
        // result, moveToFirst returns false and the cursor has no current row.
        if (cursor != null) {
          cursor.moveToFirst();
        }
        return cursor;
    }
    /**
     * Return a Cursor over the list of all galleries in the database
     * 
     * @return Cursor over all galleries
     */
    public Cursor fetchAllGallery() {
        Cursor cursor = mDb.query(DATABASE_TABLE_GALLERY, new String[] {KEY_ROWID,
                KEY_NAME, KEY_TYPE, KEY_DESC }, null, null, null, null, null);
        if (cursor != null) {
            cursor.moveToFirst();
        }
        return cursor;
    }

    /**
     * Add the given image paths to a gallery.
     * 
     * @param gID the id of the gallery
     * @param paths the paths of the images
     * @param desc the description stored with each path
     * @return number of rows inserted
     */
    public int insertPaths(int gID, String[] paths,String desc) {
        // One ContentValues object is reused. gid is set once, while path and description are
        // overwritten for each entry before its insert.
        ContentValues initialValues = new ContentValues();
        initialValues.put(KEY_GALLERY_ID, gID);
        int ret=0;
        // Each failed insert (-1) counts 0, so the return value is the number of rows actually
        // added. An empty list gives 0.
        for( String path : paths ) {
            initialValues.put(KEY_GALLERY_PATH, path);
            initialValues.put(KEY_GALLERY_PATH_DESC, desc);
            ret += ((mDb.insert(DATABASE_TABLE_PATHS, null, initialValues)==-1)?0:1);
        }
        return ret;
    }

    /**
     * Add the given image paths to a gallery.
     * 
     * @param gID the id of the gallery
     * @param paths the paths of the images
     * @param desc the description stored with each path
     * @return number of rows inserted
     */
    public int insertPaths(int gID, ArrayList<String> paths,String desc) {
        ContentValues initialValues = new ContentValues();
        initialValues.put(KEY_GALLERY_ID, gID);
        int ret=0;
        for( String path : paths ) {
            initialValues.put(KEY_GALLERY_PATH, path);
            initialValues.put(KEY_GALLERY_PATH_DESC, desc);
            ret += ((mDb.insert(DATABASE_TABLE_PATHS, null, initialValues)==-1)?0:1);
        }
        return ret;
    }

    /**
     * Delete the given paths from a gallery
     * 
     * @param gID id of the gallery
     * @param paths paths to delete
     * @return number of rows deleted
     */
    public int deletePaths(int gID, String[] paths) {
        int ret=0;
        for( String s : paths) {
          // The path is passed as a bound argument. Every row in the gallery with an equal path is
          // removed, and all of them count toward the total.
          ret += mDb.delete(DATABASE_TABLE_PATHS, KEY_GALLERY_ID + "=" + gID +" and "+ KEY_GALLERY_PATH + " = ?", new String[] { s });
        }
        return ret;
    }
  /**
   * Removes a single path row, matched by its own _id and its gallery.
   */
  public int deletePaths(int gID, int pathID) {
        return mDb.delete(DATABASE_TABLE_PATHS, KEY_GALLERY_ID + "=" + gID +" and "+ KEY_ROWID + " =" + pathID, null);
    }

  /**
   * Removes every path row of one gallery. The gallery row itself is left in place.
   */
  public int deleteAllPaths(int gID) {
      return mDb.delete(DATABASE_TABLE_PATHS, KEY_GALLERY_ID + "=" +gID  , null);
  }
    
    /**
     * Return a Cursor over the list of all paths of a gallery
     * 
     * @return Cursor over the gallery's paths
     */
    public Cursor fetchGalleryPaths(int gId) throws SQLException {
        Cursor mCursor = mDb.query(DATABASE_TABLE_PATHS, new String[] {KEY_ROWID,KEY_GALLERY_PATH, KEY_GALLERY_PATH_DESC},
                KEY_GALLERY_ID + "=" + gId , null,
                null, null, null, null);
        if (mCursor != null) {
          mCursor.moveToFirst();
        }
        return mCursor;
    }

    /**
     * Update the gallery using the details provided.
     * 
     * @param rowId id of gallery to update
     * @param name value to set gallery name to
     * @param type value to set gallery type to
     * @param descri value to set gallery description to
     * @return true if the gallery was successfully updated, false otherwise
     */
    public boolean updateGallery(int rowId, String name,int type,String descri) {
        ContentValues values = new ContentValues();
        values.put(KEY_NAME, name);
        values.put(KEY_TYPE, type);
        values.put(KEY_DESC, descri);
        return mDb.update(DATABASE_TABLE_GALLERY, values, KEY_ROWID + "=" + rowId, null) > 0;
    }
    /**
     * Only the name changes. Type and description keep their stored values.
     */
    public boolean updateGallery(int rowId, String name) {
        ContentValues values = new ContentValues();
        values.put(KEY_NAME, name);
        return mDb.update(DATABASE_TABLE_GALLERY, values, KEY_ROWID + "=" + rowId, null) > 0;
    }
}
