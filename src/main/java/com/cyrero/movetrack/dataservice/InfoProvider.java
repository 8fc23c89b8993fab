/*
 * Exposes the app's encrypted SQLCipher tables (user, kid, status, contact, voice_mail, location,
 * local_settings) as a ContentProvider under the infoprovider authority. Each call first resolves
 * its URI to an integer code through the shared static UriMatcher. It then opens the database,
 * through the helper created in onCreate and with the passphrase, and acts on the table that code
 * names. Collection URIs take the caller's selection, while keyed query URIs build their own WHERE
 * clause from path values read through InfoProviderContract. Writes notify the content resolver on
 * the request URI, query cursors register on theirs so observers reload, and shutdown closes the
 * helper and must come last.
 */
package com.cyrero.movetrack.dataservice;

import android.annotation.TargetApi;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.support.annotation.NonNull;

import com.cyrero.movetrack.common.utils.Logger;

import net.sqlcipher.database.SQLiteDatabase;

public class InfoProvider extends ContentProvider {

    /**
     * Created in onCreate and released in shutdown; every read and write asks it for a database
     * handle per call rather than keeping one open.
     */
    private KidWatchDatabaseHelper database;

    /**
     * Match codes: the hundreds digit groups a table, and the low digits pick the collection (00)
     * or a keyed path within it.
     */
    private final static int USER_ALL = 100;

    private static final int KID_ALL = 200;
    private static final int KID_BY_SERVER_AND_USER = 202;
    private static final int KID_BY_USER = 203;

    private static final int STATUS_ALL = 300;
    private static final int STATUS_BY_KIDID = 301;

    private static final int CONTACT_ALL = 400;
    private static final int CONTACT_BY_KIDID = 401;

    private static final int VOICE_MAIL_ALL = 500;
    private static final int VOICE_MAIL_BY_ID = 501;
    private static final int VOICE_MAIL_BY_VOICEID = 502;
    private static final int VOICE_MAIL_BY_KIDID = 503;

    private static final int LOCATION_ALL = 600;
    private static final int LOCATION_BY_KIDID = 601;

    private static final int LOCALSETTINGS_ALL = 700;
    private static final int LOCALSETTINGS_BY_KIDID = 701;

    /**
     * Built once when the class loads and shared across all calls.
     */
    private static final UriMatcher uriMatcher = buildUriMatcher();
    private static final SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();

    public static UriMatcher buildUriMatcher() {
        final UriMatcher matcher = new UriMatcher(UriMatcher.NO_MATCH);
        final String authority = "com.cyrero.movetrack.infoprovider";

        matcher.addURI(authority, "user", USER_ALL);

        matcher.addURI(authority, "kid", KID_ALL);
        matcher.addURI(authority, "kid/user_id/*/server_id/*", KID_BY_SERVER_AND_USER);
        matcher.addURI(authority, "kid/user_id/*", KID_BY_USER);

        matcher.addURI(authority, "status", STATUS_ALL);
        matcher.addURI(authority, "status/*", STATUS_BY_KIDID);

        matcher.addURI(authority, "contact", CONTACT_ALL);
        matcher.addURI(authority, "contact/*", CONTACT_BY_KIDID);

        // The literal voice and kid segments are added before the wildcard, so voice_mail/kid/7
        // resolves to VOICE_MAIL_BY_KIDID, while voice_mail/7 has two segments and resolves to
        // VOICE_MAIL_BY_ID.
        matcher.addURI(authority, "voice_mail", VOICE_MAIL_ALL);
        matcher.addURI(authority, "voice_mail/voice/*", VOICE_MAIL_BY_VOICEID);
        matcher.addURI(authority, "voice_mail/kid/*", VOICE_MAIL_BY_KIDID);
        matcher.addURI(authority, "voice_mail/*", VOICE_MAIL_BY_ID);

        matcher.addURI(authority, "location", LOCATION_ALL);
        matcher.addURI(authority, "location/kid_id/*", LOCATION_BY_KIDID);

        matcher.addURI(authority, "local_settings", LOCALSETTINGS_ALL);
        matcher.addURI(authority, "local_settings/*", LOCALSETTINGS_BY_KIDID);
        return matcher;
    }

    /**
     * Inserts many rows into one collection table inside a single transaction and returns how many
     * were stored. A row whose insert returns -1 is skipped and not counted, but the rest still
     * commit: with three values and the second rejected, the result is 2. If an exception escapes,
     * endTransaction runs without the success mark and every row of the call is rolled back. Other
     * codes, such as USER_ALL and LOCALSETTINGS_ALL, fall to the base implementation, which calls
     * insert once per value.
     */
    @Override
    public int bulkInsert( @NonNull Uri uri, @NonNull ContentValues[] values) {
        final SQLiteDatabase db = database.getWritableDatabase("<database-passphrase>");
        final int match = uriMatcher.match(uri);

        switch (match) {
            // Each case repeats one pattern on its own table: begin, insert row by row, mark
            // success, end, then notify.
            case KID_ALL: {
                db.beginTransaction();
                int returnCount = 0;
                try {
                    for (ContentValues cv : values) {
                        final long _id = db.insert("kid", null, cv);
                        if (_id != -1) {
                            returnCount++;
                        }
                    }
                    db.setTransactionSuccessful();
                } finally {
                    db.endTransaction();
                }
                // Notifies even when returnCount is 0, and only after endTransaction, so observers
                // re-query committed data.
                getContext().getContentResolver().notifyChange(uri, null);
                return returnCount;
            }
            case STATUS_ALL: {
                db.beginTransaction();
                int returnCount = 0;
                try {
                    for (ContentValues cv : values) {
                        final long _id = db.insert("status", null, cv);
                        if (_id != -1) {
                            returnCount++;
                        }
                    }
                    db.setTransactionSuccessful();
                } finally {
                    db.endTransaction();
                }
                getContext().getContentResolver().notifyChange(uri, null);
                return returnCount;
            }
            case CONTACT_ALL: {
                db.beginTransaction();
                int returnCount = 0;
                try {
                    for (ContentValues cv : values) {
                        final long _id = db.insert("contact", null, cv);
                        if (_id != -1) {
                            returnCount++;
                        }
                    }
                    db.setTransactionSuccessful();
                } finally {
                    db.endTransaction();
                }
                getContext().getContentResolver().notifyChange(uri, null);
                return returnCount;
            }
            case VOICE_MAIL_ALL: {
                db.beginTransaction();
                int returnCount = 0;
                try {
                    for (ContentValues cv : values) {
                        final long _id = db.insert("voice_mail", null, cv);
                        if (_id != -1) {
                            returnCount++;
                        }
                    }
                    db.setTransactionSuccessful();
                } finally {
                    db.endTransaction();
                }
                getContext().getContentResolver().notifyChange(uri, null);
                return returnCount;
            }
            case LOCATION_ALL: {
                db.beginTransaction();
                int returnCount = 0;
                try {
                    for (ContentValues cv : values) {
                        final long _id = db.insert("location", null, cv);
                        if (_id != -1) {
                            returnCount++;
                        }
                    }
                    db.setTransactionSuccessful();
                } finally {
                    db.endTransaction();
                }
                getContext().getContentResolver().notifyChange(uri, null);
                return returnCount;
            }
            default: {
                return super.bulkInsert(uri, values);
            }
        }
    }

    /**
     * Deletes from one collection table using the caller's selection and returns the count
     * removed. Only USER_ALL and the kid, status, contact, voice_mail and location collections are
     * accepted; keyed URIs and local_settings throw UnsupportedOperationException.
     */
    @Override
    public int delete(@NonNull Uri uri, String selection, String[] selectionArgs) {
        final SQLiteDatabase db = database.getWritableDatabase("<database-passphrase>");
        final int match = uriMatcher.match(uri);
        int numDeleted;

        // "1" deletes all rows and still reports how many were removed
        if (null == selection) {
            selection = "1";
        }
        switch (match) {
            case USER_ALL:
                numDeleted = db.delete("user", selection, selectionArgs);
                break;
            case KID_ALL:
                numDeleted = db.delete("kid", selection, selectionArgs);
                break;
            case STATUS_ALL:
                numDeleted = db.delete("status", selection, selectionArgs);
                break;
            case CONTACT_ALL:
                numDeleted = db.delete("contact", selection, selectionArgs);
                break;
            case VOICE_MAIL_ALL:
                numDeleted = db.delete("voice_mail", selection, selectionArgs);
                break;
            case LOCATION_ALL:
                numDeleted = db.delete("location", selection, selectionArgs);
                break;
            default:
                throw new UnsupportedOperationException("Unknown uri: " + uri);
        }
        // Observers are told only when at least one row was removed, so an empty delete triggers
        // no re-query.
        if (numDeleted != 0) {
            getContext().getContentResolver()
                    .notifyChange(uri, null);
        }
        return numDeleted;
    }

    /**
     * Maps each URI code to a MIME type: a dir type for result sets, and an item type only for
     * KID_BY_SERVER_AND_USER. Unmatched URIs throw instead of returning null.
     */
    @Override
    public String getType( @NonNull Uri uri) {

        final int match = uriMatcher.match(uri);
        switch (match) {
            case USER_ALL:
                return "vnd.android.cursor.dir/com.cyrero.movetrack.infoprovider/user";
            case KID_ALL:
            case KID_BY_USER:
                return "vnd.android.cursor.dir/com.cyrero.movetrack.infoprovider/kid";
            case KID_BY_SERVER_AND_USER:
                return "vnd.android.cursor.item/com.cyrero.movetrack.infoprovider/kid";
            case STATUS_ALL:
            case STATUS_BY_KIDID:
                return "vnd.android.cursor.dir/com.cyrero.movetrack.infoprovider/status";
            case CONTACT_ALL:
            case CONTACT_BY_KIDID:
                return "vnd.android.cursor.dir/com.cyrero.movetrack.infoprovider/contact";
            case VOICE_MAIL_ALL:
            case VOICE_MAIL_BY_VOICEID:
            case VOICE_MAIL_BY_ID:
            case VOICE_MAIL_BY_KIDID:
                return "vnd.android.cursor.dir/com.cyrero.movetrack.infoprovider/voice_mail";
            case LOCATION_ALL:
            case LOCATION_BY_KIDID:
                return "vnd.android.cursor.dir/com.cyrero.movetrack.infoprovider/location";
            case LOCALSETTINGS_ALL:
            case LOCALSETTINGS_BY_KIDID:
                return "vnd.android.cursor.dir/com.cyrero.movetrack.infoprovider/local_settings";
            default:
                throw new UnsupportedOperationException("Unknown uri: " + uri);
        }

    }

    /**
     * Inserts one row into the collection table named by the URI and returns a URI for the new
     * row. SQLiteDatabase.insert reports failure as -1, and any id not above 0 becomes
     * android.database.SQLException. Keyed URIs throw UnsupportedOperationException.
     */
    @Override
    public Uri insert(@NonNull Uri uri, ContentValues values) {
        final SQLiteDatabase db = database.getWritableDatabase("<database-passphrase>");
        final int match = uriMatcher.match(uri);
        Uri returnUri;

        switch (match) {
            case USER_ALL: {
                long _id = db.insert("user", null, values);

                if (_id > 0) {
                    returnUri = InfoProviderContract.UserColumns.getUriForId(_id);
                } else {
                    // Throwing here means no notification is sent, because notifyChange sits after
                    // the switch.
                    throw new android.database.SQLException("Failed to insert row into " + uri);
                }
                break;
            }
            case KID_ALL: {
                long _id = db.insert("kid", null, values);
                if (_id > 0) {
                    returnUri = InfoProviderContract.KidColumns.getUriForId(_id);
                } else {
                    throw new android.database.SQLException("Failed to insert row into " + uri);
                }
                break;
            }
            case STATUS_ALL: {
                long _id = db.insert("status", null, values);

                if (_id > 0) {
                    returnUri = InfoProviderContract.StatusColumns.getUriForId(_id);
                } else {
                    throw new android.database.SQLException("Failed to insert row into " + uri);
                }
                break;
            }
            case CONTACT_ALL: {
                long _id = db.insert("contact", null, values);

                if (_id > 0) {
                    returnUri = InfoProviderContract.ContactColumns.getUriForId(_id);
                } else {
                    // This SQLException is the android.database class imported above, the same
                    // type the other branches spell out in full.
                    throw new SQLException("Failed to insert row into " + uri);
                }
                break;
            }
            case VOICE_MAIL_ALL: {
                long _id = db.insert("voice_mail", null, values);

                if (_id > 0) {

                    returnUri = InfoProviderContract.VoiceMailColumns.getUriForId(_id);
                } else {
                    throw new android.database.SQLException("Failed to insert row into " + uri);
                }
                break;
            }
            case LOCATION_ALL: {
                long _id = db.insert("location", null, values);

                if (_id > 0) {
                    returnUri = InfoProviderContract.LocationColumns.getUriForId(_id);
                } else {
                    throw new android.database.SQLException("Failed to insert row into " + uri);
                }
                break;
            }
            case LOCALSETTINGS_ALL: {
                long _id = db.insert("local_settings", null, values);

                if (_id > 0) {
                    // Builds the row URI directly by appending the id to CONTENT_URI, so id 12
                    // becomes CONTENT_URI/12; the other tables go through their contract's
                    // getUriForId.
                    returnUri = ContentUris.withAppendedId(InfoProviderContract.LocalSettingsColumns.CONTENT_URI, _id);
                } else {
                    throw new android.database.SQLException("Failed to insert row into " + uri);
                }
                break;
            }
            default: {
                throw new UnsupportedOperationException("Unknown uri: " + uri);
            }
        }

        // Reached only after a successful insert, since every failure path throws first; the
        // notification goes to the collection URI that was passed in, not to the new row's URI.
        getContext().getContentResolver().notifyChange(uri, null);

        return returnUri;

    }

    /**
     * Runs before the provider serves other calls, so the helper field is set before query,
     * insert, update, delete or bulkInsert read it; returning true reports a successful start.
     */
    @Override
    public boolean onCreate() {
        // The helper is only created here. The database is opened with the passphrase on the first
        // read or write call, once the library is loaded.
        SQLiteDatabase.loadLibs(getContext());
        database = new KidWatchDatabaseHelper(getContext());
        return true;
    }


    /**
     * Returns a cursor for the table and filter that the URI selects, or null when the URI matches
     * no handled code. Collection cases pass the caller's selection, arguments and sort order
     * straight to the table. Keyed cases delegate to the private helpers, which build their own
     * WHERE clause from path values and ignore the caller's selection. KID_ALL, STATUS_ALL and
     * LOCALSETTINGS_ALL reach the default branch.
     */
    @Override
    public Cursor query( @NonNull Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        Cursor retCursor;
        final int match = uriMatcher.match(uri);

        switch (match) {
            case USER_ALL: {
                retCursor = database.getReadableDatabase("<database-passphrase>").query(
                        "user",
                        projection,
                        selection,
                        selectionArgs,
                        null,
                        null,
                        sortOrder
                );
                break;
            }
            case KID_BY_SERVER_AND_USER: {
                retCursor = queryKidByServerAndUser(uri, projection, sortOrder);
                break;
            }
            case KID_BY_USER: {
                retCursor = queryKidByUser(uri, projection, sortOrder);
                break;
            }
            case STATUS_BY_KIDID: {
                retCursor = queryStatus(uri, projection, sortOrder);
                break;
            }
            case CONTACT_ALL: {
                retCursor = database.getReadableDatabase("<database-passphrase>").query(
                        "contact",
                        projection,
                        selection,
                        selectionArgs,
                        null,
                        null,
                        sortOrder
                );
                break;
            }
            case CONTACT_BY_KIDID: {
                retCursor = queryContact(uri, projection, sortOrder);
                break;
            }
            case VOICE_MAIL_ALL: {
                retCursor = database.getReadableDatabase("<database-passphrase>").query(
                        "voice_mail",
                        projection,
                        selection,
                        selectionArgs,
                        null,
                        null,
                        sortOrder
                );
                break;
            }
            case VOICE_MAIL_BY_ID: {
                retCursor = queryVoiceMailById(uri, projection, sortOrder);
                break;
            }
            case VOICE_MAIL_BY_VOICEID: {
                retCursor = queryVoiceMailByVoice(uri, projection, sortOrder);
                break;
            }
            case VOICE_MAIL_BY_KIDID: {
                retCursor = queryVoiceMailByKid(uri, projection, sortOrder);
                break;
            }
            case LOCATION_ALL: {
                retCursor = database.getReadableDatabase("<database-passphrase>").query(
                        "location",
                        projection,
                        selection,
                        selectionArgs,
                        null,
                        null,
                        sortOrder
                );
                break;
            }
            case LOCATION_BY_KIDID: {
                retCursor = queryLocation(uri, projection, sortOrder);
                break;
            }
            case LOCALSETTINGS_BY_KIDID: {
                retCursor = queryLocalSettings(uri, projection, sortOrder);
                break;
            }
            default: {
                // Unlike the write methods, an unknown URI is logged and answered with null
                // instead of an exception.
                Logger.log("InfoProvider", "Unknown uri: " + uri);
                return null;
            }
        }

        // Registers the cursor on the request URI so that a notifyChange from a write lets its
        // observers re-query.
        retCursor.setNotificationUri(getContext().getContentResolver(), uri);
        return retCursor;
    }


    /**
     * Closes the helper and drops the reference; after this no method can open the database, so it
     * must be the provider's final call.
     */
    @Override
    @TargetApi(11)
    public void shutdown() {
        database.close();
        database = null;
        super.shutdown();
    }

    /**
     * Applies values to the rows of one collection table that match the caller's selection. A null
     * selection is passed on unchanged, so every row of that table is updated. Unlike delete,
     * LOCALSETTINGS_ALL is accepted here. Returns the count of changed rows.
     */
    @Override
    public int update( @NonNull Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        final SQLiteDatabase db = database.getWritableDatabase("<database-passphrase>");
        final int match = uriMatcher.match(uri);
        int numUpdated;

        switch (match) {
            case USER_ALL:
                numUpdated = db.update("user", values, selection, selectionArgs);
                break;
            case KID_ALL:
                numUpdated = db.update("kid", values, selection, selectionArgs);
                break;
            case STATUS_ALL:
                numUpdated = db.update("status", values, selection, selectionArgs);
                break;
            case CONTACT_ALL:
                numUpdated = db.update("contact", values, selection, selectionArgs);
                break;
            case VOICE_MAIL_ALL:
                numUpdated = db.update("voice_mail", values, selection, selectionArgs);
                break;
            case LOCATION_ALL:
                numUpdated = db.update("location", values, selection, selectionArgs);
                break;
            case LOCALSETTINGS_ALL:
                numUpdated = db.update("local_settings", values, selection, selectionArgs);
                break;
            default:
                throw new UnsupportedOperationException("Unknown uri: " + uri);
        }
        // Skips the notification when nothing changed; a selection that matches no rows returns 0
        // silently.
        if (numUpdated != 0) {
            getContext().getContentResolver().notifyChange(uri, null);
        }
        return numUpdated;
    }


    private Cursor queryKidByServerAndUser( Uri uri, String[] projection, String sortOrder) {
        String user_id, server_id;
        user_id = InfoProviderContract.KidColumns.getUserIdFromUri(uri);
        server_id = InfoProviderContract.KidColumns.getServerIdFromUri(uri);

        SQLiteDatabase db = database.getReadableDatabase("<database-passphrase>");
        // Arguments are bound in placeholder order, server_id first and user_id second, so
        // swapping them would compare each value against the wrong column.
        return db.query("kid",
                projection,
                "kid.server_id = ? AND user_id = ? "
                ,
                new String[]{
                        server_id,
                        user_id,
                },
                null,
                null,
                sortOrder
        );
    }

    private Cursor queryKidByUser( Uri uri, String[] projection, String sortOrder) {
        String user_id;
        user_id = InfoProviderContract.KidColumns.getUserIdFromUri(uri);

        SQLiteDatabase db = database.getReadableDatabase("<database-passphrase>");
        return db.query("kid",
                projection,
                "kid.user_id = ? "
                ,
                new String[]{
                        user_id
                },
                null,
                null,
                sortOrder
        );
    }


    /**
     * Reads status rows for one kid, optionally narrowed to a time range; the kid id and both
     * bounds come from the URI through the contract.
     */
    private Cursor queryStatus( Uri uri, String[] projection, String sortOrder) {
        String kid_id, start, end;
        start = InfoProviderContract.StatusColumns.getStartTime(uri);
        end = InfoProviderContract.StatusColumns.getEndTime(uri);
        kid_id = InfoProviderContract.StatusColumns.getKidIdFromUri(uri);

        // If either bound is the literal no_time, the range is dropped and all of the kid's status
        // rows return. Otherwise only rows whose time lies from start through end, both inclusive,
        // are returned.
        if (start.equals("no_time") || end.equals("no_time")) {
            SQLiteDatabase db = database.getReadableDatabase("<database-passphrase>");
            return db.query("status",
                    projection,
                    "status.kid_id = ? "
                    ,
                    new String[]{
                            kid_id
                    },
                    null,
                    null,
                    sortOrder
            );
        } else {
            SQLiteDatabase db = database.getReadableDatabase("<database-passphrase>");
            return db.query("status",
                    projection,
                    "status.kid_id = ? AND time >= ? AND time <= ? "
                    ,
                    new String[]{
                            kid_id,
                            start,
                            end
                    },
                    null,
                    null,
                    sortOrder
            );
        }
    }


    /**
     * Same shape as queryStatus over the location table: a no_time bound on either side returns
     * all of the kid's locations, otherwise only those within the inclusive start and end bounds.
     */
    private Cursor queryLocation( Uri uri, String[] projection, String sortOrder) {
        String kid_id, start, end;
        start = InfoProviderContract.LocationColumns.getStartTime(uri);
        end = InfoProviderContract.LocationColumns.getEndTime(uri);
        kid_id = InfoProviderContract.LocationColumns.getKidIdFromUri(uri);

        if (start.equals("no_time") || end.equals("no_time")) {
            SQLiteDatabase db = database.getReadableDatabase("<database-passphrase>");
            return db.query("location",
                    projection,
                    "location.kid_id = ? "
                    ,
                    new String[]{
                            kid_id
                    },
                    null,
                    null,
                    sortOrder
            );
        } else {
            SQLiteDatabase db = database.getReadableDatabase("<database-passphrase>");
            return db.query("location",
                    projection,
                    "location.kid_id = ? AND time >= ? AND time <= ? "
                    ,
                    new String[]{
                            kid_id,
                            start,
                            end
                    },
                    null,
                    null,
                    sortOrder
            );
        }
    }

    private Cursor queryVoiceMailById( Uri uri, String[] projection, String sortOrder) {
        String id;
        id = InfoProviderContract.VoiceMailColumns.getIdFromUri(uri);

        SQLiteDatabase db = database.getReadableDatabase("<database-passphrase>");
        return db.query("voice_mail",
                projection,
                "voice_mail._id =? "
                ,
                new String[]{
                        id
                },
                null,
                null,
                sortOrder
        );
    }

    private Cursor queryVoiceMailByKid(Uri uri, String[] projection, String sortOrder) {
        String kid_id;
        kid_id = InfoProviderContract.VoiceMailColumns.getKidIdFromUri(uri);

        SQLiteDatabase db = database.getReadableDatabase("<database-passphrase>");
        return db.query("voice_mail",
                projection,
                "voice_mail.kid_id =? "
                ,
                new String[]{
                        kid_id
                },
                null,
                null,
                sortOrder
        );
    }

    /**
     * Matches the voice_id column, which is a separate value from the row _id used by
     * queryVoiceMailById.
     */
    private Cursor queryVoiceMailByVoice( Uri uri, String[] projection, String sortOrder) {
        String voice_id;
        voice_id = InfoProviderContract.VoiceMailColumns.getVoiceIdFromUri(uri);

        SQLiteDatabase db = database.getReadableDatabase("<database-passphrase>");
        return db.query("voice_mail",
                projection,
                "voice_mail.voice_id =? "
                ,
                new String[]{
                        voice_id
                },
                null,
                null,
                sortOrder
        );
    }

    private Cursor queryContact( Uri uri, String[] projection, String sortOrder) {
        String kid_id;
        kid_id = InfoProviderContract.ContactColumns.getKidIdFromUri(uri);

        SQLiteDatabase db = database.getReadableDatabase("<database-passphrase>");
        return db.query("contact",
                projection,
                "contact.kid_id = ? "
                ,
                new String[]{
                        kid_id
                },
                null,
                null,
                sortOrder
        );
    }

    /**
     * Returns one kid's local settings, narrowed to a single key when the URI carries a non-empty
     * key. With a null or empty key, or a null kid id, it falls back to the filter on kid id
     * alone.
     */
    private Cursor queryLocalSettings( Uri uri, String[] projection, String sortOrder) {
        String kid_id, key;
        key = InfoProviderContract.LocalSettingsColumns.getSettingKey(uri);
        kid_id = InfoProviderContract.LocalSettingsColumns.getKidIdFromUri(uri);
        if (key == null || key.isEmpty() || kid_id == null) {
            SQLiteDatabase db = database.getReadableDatabase("<database-passphrase>");
            return db.query("local_settings",
                    projection,
                    "local_settings.kid_id = ?"
                    ,
                    new String[]{
                            kid_id
                    },
                    null,
                    null,
                    sortOrder
            );
        }

        SQLiteDatabase db = database.getReadableDatabase("<database-passphrase>");
        return db.query("local_settings",
                projection,
                "local_settings.kid_id = ? AND key = ?",
                new String[]{
                        kid_id,
                        key
                },
                null,
                null,
                sortOrder
        );

    }

}
