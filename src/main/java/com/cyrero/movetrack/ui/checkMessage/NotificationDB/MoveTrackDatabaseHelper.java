package com.cyrero.movetrack.ui.checkMessage.NotificationDB;

import android.content.Context;

import com.cyrero.movetrack.common.utils.Logger;

import net.sqlcipher.database.SQLiteDatabase;
import net.sqlcipher.database.SQLiteOpenHelper;

public class MoveTrackDatabaseHelper extends SQLiteOpenHelper {

    public static MoveTrackDatabaseHelper instance=null;

    public MoveTrackDatabaseHelper(Context context) {
        // The schema version is 3. Opening a file written at a lower version runs onUpgrade.
        super(context, "MoveTrack.db", null, 3);
    }

    public static MoveTrackDatabaseHelper getInstance(Context context) {
        if (instance == null) {
            SQLiteDatabase.loadLibs(context);
            instance = new MoveTrackDatabaseHelper(context);
            // loadLibs must run before any open. The eager open makes open failures surface from
            // getInstance.
            instance.getWritableDatabase("DB_PASSPHRASE_PLACEHOLDER");
        }

        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        Logger.d("SqliteDBHelper","onCreate");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Only the notification table is dropped, and the token table is kept.
        db.execSQL("DROP TABLE IF EXISTS " + "provider_notification_table");
        this.onCreate(db);
        Logger.d("SqliteDBHelper","onUpgrade");
    }
}
