/*
 * Serves the token table to content resolvers with the same two URI codes as the notification
 * provider: 1 for the whole table and 2 for one row by id. onCreate opens the shared helper. If
 * opening throws, it deletes every file in the app's databases directory, clears the helper
 * singleton and tries again. Query, update and delete narrow an id URI by joining id=N to the
 * caller's selection. Insert is allowed only on the table URI, adds rows with no cap and notifies
 * observers.
 */
package com.cyrero.movetrack.ui.checkMessage.NotificationDB;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;

import java.io.File;

import net.sqlcipher.database.SQLiteDatabase;

public class TokenProvider extends ContentProvider {
    private MoveTrackDatabaseHelper databaseHelper;

    private static final UriMatcher uriMatcher;
    public static final Uri CONTENT_URI;
    static{
        uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
        uriMatcher.addURI("com.cyrero.movetrack.ui.CheckMessage.NotificationDB.TokenProvider","newest_token_table",1);
        uriMatcher.addURI("com.cyrero.movetrack.ui.CheckMessage.NotificationDB.TokenProvider","newest_token_table/#",2);
        CONTENT_URI = Uri.parse("content://com.cyrero.movetrack.ui.CheckMessage.NotificationDB.TokenProvider"+"/newest_token_table");
    }

    @Override
    public boolean onCreate() {
        try {
            databaseHelper = MoveTrackDatabaseHelper.getInstance(getContext());
        }catch (Exception e){
            // The database could not be opened: wipe the database files and try again
            File file = new File(getDataDirPath(getContext()) + File.separator + "databases");
            clearDirectory(file);
            // getInstance sets instance before opening, so it must be cleared here. Otherwise the
            // retry would get back the helper that failed, without a new open.
            MoveTrackDatabaseHelper.instance = null;
            // Each failed open clears the directory again and calls onCreate once more.
            return onCreate();
        }
        return false;
    }
    private String getDataDirPath(Context context) {
        // Context.getDataDir exists from API 24; earlier releases read the path from
        // ApplicationInfo.dataDir.
        if (Build.VERSION.SDK_INT < 24) {
            return context.getApplicationInfo().dataDir;
        } else {
            return context.getDataDir().getAbsolutePath();
        }
    }

    /**
     * Deletes only the direct children. File.delete returns false on a non-empty subdirectory and
     * that result is ignored. A missing path or a non-directory is left alone.
     */
    private void clearDirectory(File file) {
        if (file == null || !file.exists() || !file.isDirectory()) {
            return;
        }
        for (File child : file.listFiles()) {
            child.delete();
        }
    }

    @Override
    public String getType(Uri uri) {
        switch (uriMatcher.match(uri)){
            case 1:
                // Unlike the notification provider, these use the standard dir and item MIME
                // prefixes.
                return "vnd.android.cursor.dir/person";
            case 2:
                return "vnd.android.cursor.item/person";
            default:
                throw new IllegalArgumentException("Unkwon Uri:"+uri.toString());
        }
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        SQLiteDatabase readableDatabase = databaseHelper.getReadableDatabase("DB_PASSPHRASE_PLACEHOLDER");
        switch (uriMatcher.match(uri)){
            case 1:
                return readableDatabase.query("newest_token_table",projection,selection,selectionArgs,null,null,sortOrder);
            case 2:
                // For .../newest_token_table/1 the id is 1, and a selection X becomes "X and
                // id=1"; a null or empty selection gives "id=1".
                long id = ContentUris.parseId(uri);
                String where;
                if(selection != null && !"".equals(selection)){
                    where = selection + " and " + "id="+id;
                }else {
                    where = "id=" + id;
                }
                return readableDatabase.query("newest_token_table",projection,where,selectionArgs,null,null,sortOrder);
            default:
                throw new IllegalArgumentException("Unkwon Uri:"+uri.toString());
        }
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        SQLiteDatabase db = databaseHelper.getWritableDatabase("DB_PASSPHRASE_PLACEHOLDER");
        Uri uri1;
        switch (uriMatcher.match(uri)){
            case 1:
                // id is INTEGER PRIMARY KEY, so the returned rowid is the row's id. The
                // nullColumnHack newest_token_value allows empty values, and -1 marks a failed
                // insert.
                long rowid=db.insert("newest_token_table","newest_token_value",values);
                uri1 = ContentUris.withAppendedId(uri,rowid);
                getContext().getContentResolver().notifyChange(uri, null);
                return uri1;
            default:
                throw new IllegalArgumentException("Unkwon Uri:"+uri.toString());
        }
    }

    @Override
    public int delete(Uri uri, String s, String[] strings) {
        SQLiteDatabase db = databaseHelper.getWritableDatabase("DB_PASSPHRASE_PLACEHOLDER");
        int rowsAffected;
        switch (uriMatcher.match(uri)){
            case 1:
                // A null clause deletes every token row.
                return db.delete("newest_token_table",s,strings);
            case 2:
                long id = ContentUris.parseId(uri);
                String where;
                if(s != null && !"".equals(s)){
                    where = s + " and " + "id="+id;
                }else{
                    where = "id=" + id;
                }
                rowsAffected = db.delete("newest_token_table",where,strings);
                return rowsAffected;
            default:
                throw new IllegalArgumentException("Unkwon Uri:"+uri.toString());
        }
    }

    @Override
    public int update(Uri uri, ContentValues contentValues, String s, String[] strings) {
        SQLiteDatabase db = databaseHelper.getWritableDatabase("DB_PASSPHRASE_PLACEHOLDER");
        int rowsAffected;
        switch (uriMatcher.match(uri)){
            case 1:
                // A null clause updates every token row.
                rowsAffected = db.update("newest_token_table",contentValues,s,strings);
                return rowsAffected;
            case 2:
                // The id is joined to the caller's clause in the same way as in query.
                long id = ContentUris.parseId(uri);
                String where;
                if(s != null && !"".equals(s)){
                    where = s + " and " + "id="+id;
                }else{
                    where = "id=" + id;
                }
                rowsAffected = db.update("newest_token_table",contentValues,where,strings);
                return rowsAffected;
            default:
                throw new IllegalArgumentException("Unkwon Uri:"+uri.toString());
        }
    }
}
