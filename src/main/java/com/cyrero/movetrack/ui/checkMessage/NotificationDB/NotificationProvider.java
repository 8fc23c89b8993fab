/*
 * Serves the notification table to content resolvers: code 1 stands for the whole table and code 2
 * for one row whose id ends the URI. Query, update and delete run on the shared helper's database,
 * and for an id URI the row id is joined to any caller selection. Insert accepts only the table
 * URI. It keeps the table small by emptying it through DatabaseManager once it holds more than 20
 * rows, and it notifies observers of the table URI.
 */
package com.cyrero.movetrack.ui.checkMessage.NotificationDB;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.net.Uri;

import com.cyrero.movetrack.common.utils.Logger;

import net.sqlcipher.database.SQLiteDatabase;

public class NotificationProvider extends ContentProvider {
    private MoveTrackDatabaseHelper databaseHelper;

    /**
     * Built once in the static block. An unmatched URI gives NO_MATCH, and every method then
     * throws IllegalArgumentException.
     */
    private static final UriMatcher uriMatcher;
    public static final Uri CONTENT_URI;
    static{
        uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
        uriMatcher.addURI("com.cyrero.movetrack.ui.CheckMessage.NotificationDB.NotificationProvider",
                "provider_notification_table",1);
        uriMatcher.addURI("com.cyrero.movetrack.ui.CheckMessage.NotificationDB.NotificationProvider",
                "provider_notification_table/#",2);
        CONTENT_URI = Uri.parse("content://com.cyrero.movetrack.ui.CheckMessage.NotificationDB.NotificationProvider"
                + "/provider_notification_table");
    }

    /**
     * The table name is concatenated into the SQL, so table must be a table name and never a
     * value.
     */
    public synchronized long countRows(MoveTrackDatabaseHelper databaseHelper, String table) {
        SQLiteDatabase readableDatabase = databaseHelper.getReadableDatabase("DB_PASSPHRASE_PLACEHOLDER");
        Cursor cursor = readableDatabase.rawQuery("select count(*) from " + table, null);
        cursor.moveToFirst();
        return cursor.getLong(0);
    }



    @Override
    public boolean onCreate() {
        // Shares the helper singleton with DatabaseManager and TokenProvider, so all three use the
        // same helper object.
        databaseHelper = MoveTrackDatabaseHelper.getInstance(getContext());
        return false;
    }

    @Override
    public String getType(Uri uri) {
        // Both codes return the same type string, whether the URI names a row or the table.
        switch (uriMatcher.match(uri)){
            case 1:
                return "com.cyrero.movetrack.ui.CheckMessage.NotificationDB/NotificationTable";
            case 2:
                return "com.cyrero.movetrack.ui.CheckMessage.NotificationDB/NotificationTable";
            default:
                throw new IllegalArgumentException("Unkwon Uri:"+uri.toString());
        }
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        SQLiteDatabase readableDatabase = databaseHelper.getReadableDatabase("DB_PASSPHRASE_PLACEHOLDER");
        switch (uriMatcher.match(uri)){
            case 1:
                return readableDatabase.query("provider_notification_table",projection,selection,selectionArgs,null,null,sortOrder);
            case 2:
                // parseId reads the last path segment, so .../provider_notification_table/7 gives
                // 7.
                long id = ContentUris.parseId(uri);
                String where;
                // With selection "isread=0" and id 7, the where clause becomes "isread=0 and
                // id=7"; a null or empty selection gives "id=7". selectionArgs still bind to the
                // caller's placeholders.
                if(selection != null && !"".equals(selection)){
                    where = selection + " and " + "id="+id;
                }else {
                    where = "id=" + id;
                }
                return readableDatabase.query("provider_notification_table",projection,where,selectionArgs,null,null,sortOrder);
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
                // Counted before the insert: 21 rows exceeds 20, so the table is emptied and the
                // new row becomes its only row. Its id is 1, since the drop clears the
                // AUTOINCREMENT counter.
                long rowCount = countRows(databaseHelper, "provider_notification_table");
                Logger.d("insertid", "getCount  = " +rowCount);
                // Once the table holds more than 20 rows it is dropped and recreated empty
                if(rowCount > 20){
                    resetNotificationTable();
                }
                // The nullColumnHack "id" lets empty values insert a row with id NULL, which
                // SQLite fills in. A failed insert returns -1, and the URI then ends in -1.
                long rowid=db.insert("provider_notification_table","id",values);
                Logger.d("insertid", "insert id = " +rowid);
                uri1 = ContentUris.withAppendedId(uri,rowid);
                // Observers of the table URI are told of the change, not only those of the new
                // row's URI.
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
                // A whole-table delete passes the caller's clause as is; a null clause deletes
                // every row.
                return db.delete("provider_notification_table",s,strings);
            case 2:
                long id = ContentUris.parseId(uri);
                String where;
                if(s != null && !"".equals(s)){
                    where = s + " and " + "id="+id;
                }else{
                    where = "id=" + id;
                }
                rowsAffected = db.delete("provider_notification_table",where,strings);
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
                // A null clause updates every row.
                rowsAffected = db.update("provider_notification_table",contentValues,s,strings);
                return rowsAffected;
            case 2:
                long id = ContentUris.parseId(uri);
                String where;
                if(s != null && !"".equals(s)){
                    where = s + " and " + "id="+id;
                }else{
                    where = "id=" + id;
                }
                rowsAffected = db.update("provider_notification_table",contentValues,where,strings);
                return rowsAffected;
            default:
                throw new IllegalArgumentException("Unkwon Uri:"+uri.toString());
        }
    }

    public void resetNotificationTable() {
        // Goes through DatabaseManager so the table comes back with its full column list; both
        // classes reach the same helper.
        DatabaseManager.getInstance(getContext()).dropTable("provider_notification_table");
        DatabaseManager.getInstance(getContext()).createNotificationTable();
    }
}
