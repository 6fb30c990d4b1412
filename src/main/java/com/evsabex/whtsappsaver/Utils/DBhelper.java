/*
 * Opens a local SQLite database through Android's SQLiteOpenHelper and defines two tables, each
 * holding a text path and an integer flag. Table and column names are public constants so that
 * other code can build queries from them. The framework calls onCreate on the first open of a new
 * database, and calls onUpgrade when DATABASE_VERSION is higher than the stored version.
 */
package com.evsabex.whtsappsaver.Utils;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DBhelper extends SQLiteOpenHelper {
    public static final String FILE_LIST = "file_list";
    public static final String ID = "_id";
    public static final String mlist_path = "mlist_path";
    public static final String isStored = "isstored";

    // Created for downloaded files list
    public static final String FILE_DOWNLOAD_LIST = "file_list_download";
    public static final String ID_DOWNLOAD = "_id_download";
    public static final String mlist_down_path = "mlist_path_down";
    public static final String isStored_down = "isstored_down";

    public static final String DATABASE_NAME = "mydatabase9"; // Creating a new database
    /**
     * Raising this runs onUpgrade on existing installs, which drops both tables and creates them
     * again empty.
     */
    public static final int DATABASE_VERSION = 9;               // Database Version

    public DBhelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    // Creating the file list tables in the database
    @Override
    public void onCreate(SQLiteDatabase db) {
        // IF NOT EXISTS lets onUpgrade reuse this method after its drops. It also stops a repeated
        // call from failing on existing tables.
        db.execSQL("CREATE TABLE IF NOT EXISTS "+FILE_LIST +"(" + ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                                                                + mlist_path + " TEXT NOT NULL, "
                                                                + isStored+ " INTEGER NOT NULL)");
        // ID_DOWNLOAD has no PRIMARY KEY, AUTOINCREMENT or NOT NULL. Callers must supply its
        // value, and duplicate or null ids are accepted.
        db.execSQL("CREATE TABLE IF NOT EXISTS "+FILE_DOWNLOAD_LIST +"(" + ID_DOWNLOAD + " INTEGER, "
                                                                + mlist_down_path + " TEXT NOT NULL, "
                                                                + isStored_down+ " INTEGER NOT NULL)");
    }


    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL("DROP TABLE IF EXISTS " + FILE_LIST);
        db.execSQL("DROP TABLE IF EXISTS " + FILE_DOWNLOAD_LIST);
        onCreate(db);
    }

    /**
     * The db argument is not used. The writable open comes first so the file is created or
     * upgraded with write access, and the readable handle returned afterwards is normally that
     * same connection.
     */
    public SQLiteDatabase openDB(SQLiteDatabase db) {
        this.getWritableDatabase();
        return this.getReadableDatabase();
    }

    @Override
    public synchronized void close() {
        super.close();
    }

}
