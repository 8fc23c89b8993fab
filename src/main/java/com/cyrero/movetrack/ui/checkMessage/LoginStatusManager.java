/*
 * Reads and writes one integer column, newest_token_is_login, of the row with id 1 through the
 * app's ContentResolver, so any component with a Context sees the same flag. The single instance
 * keeps the application context, not the caller's. A missing row or a null cursor reads as logged
 * out.
 */
package com.cyrero.movetrack.ui.checkMessage;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.cyrero.movetrack.ui.checkMessage.NotificationDB.TokenProvider;

/**
 * Keeps the login flag in row 1 of newest_token_table through TokenProvider, where the
 * CheckMessage services read it. CommonUtil writes it together with its LOGIN_STATUS preference.
 */
public class LoginStatusManager {
    private static LoginStatusManager instance = null;
    private Context context;
    /**
     * Both the update and the query target this URI, built by appending id 1 to the table's
     * content URI.
     */
    private Uri row = ContentUris.withAppendedId(TokenProvider.CONTENT_URI, 1);

    private LoginStatusManager(Context context) {
        this.context = context.getApplicationContext();
    }

    public static synchronized LoginStatusManager getInstance(Context context) {
        if (instance == null) {
            instance = new LoginStatusManager(context);
        }
        return instance;
    }

    public void setLoggedIn(boolean loggedIn) {
        ContentValues values = new ContentValues();
        values.put("newest_token_is_login", loggedIn ? 1 : 0);
        // The first write inserts row 1; later writes update it.
        if (context.getContentResolver().update(row, values, null, null) == 0) {
            // The insert goes to the table URI, not to row 1, so the id is set here for later
            // updates and queries on row 1 to find the row.
            values.put("id", 1);
            context.getContentResolver().insert(TokenProvider.CONTENT_URI, values);
        }
    }

    public boolean isLoggedIn() {
        boolean loggedIn = false;
        Cursor cursor = context.getContentResolver().query(row, new String[]{"newest_token_is_login"}, null, null, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                // Only the value 1 counts as logged in; 0 or any other stored value reads as
                // false.
                loggedIn = cursor.getInt(0) == 1;
            }
            cursor.close();
        }
        return loggedIn;
    }
}
