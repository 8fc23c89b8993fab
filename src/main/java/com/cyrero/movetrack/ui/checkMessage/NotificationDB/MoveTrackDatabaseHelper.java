/*
 * Opens the SQLCipher-encrypted MoveTrack.db at schema version 3 and defines its two tables.
 * getInstance builds one shared helper, loading the native libraries and opening the file at once,
 * so onCreate or onUpgrade runs then. An upgrade drops only the notification table and rebuilds
 * it, while IF NOT EXISTS keeps the token table and its rows.
 */
package com.cyrero.movetrack.ui.checkMessage.NotificationDB;

import android.content.Context;

import com.cyrero.movetrack.common.utils.Logger;

import net.sqlcipher.database.SQLiteDatabase;
import net.sqlcipher.database.SQLiteOpenHelper;

public class MoveTrackDatabaseHelper extends SQLiteOpenHelper {

    /**
     * Public so TokenProvider can clear it after a failed open.
     */
    public static MoveTrackDatabaseHelper instance=null;

    public MoveTrackDatabaseHelper(Context context) {
        super(context, "MoveTrack.db", null, 3);
    }

    public static MoveTrackDatabaseHelper getInstance(Context context) {
        if (instance == null) {
            SQLiteDatabase.loadLibs(context);
            instance = new MoveTrackDatabaseHelper(context);
            // instance is set before this open, so an exception here leaves behind a helper that
            // never opened.
            instance.getWritableDatabase("DB_PASSPHRASE_PLACEHOLDER");
        }

        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // The tables of DatabaseManager.createNotificationTable and createTokenTable, so the
        // providers find them in a new or upgraded file.
        db.execSQL("CREATE TABLE if not exists provider_notification_table (id INTEGER primary key autoincrement, "
                + "inform_id text unique, title text, type text, text text, status text, time text, isread INTEGER,kid_id text);");
        db.execSQL("CREATE TABLE if not exists newest_token_table (id INTEGER primary key, "
                + "newest_token_is_login INTEGER, current_user_kid text, newest_token_value text);");
        Logger.d("SqliteDBHelper","onCreate");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL("DROP TABLE IF EXISTS " + "provider_notification_table");
        this.onCreate(db);
        Logger.d("SqliteDBHelper","onUpgrade");
    }
}
