/*
 * Creates and maintains the app's local SQLCipher database of users, kids, statuses, contacts,
 * voice mails, locations and per-kid settings. onCreate builds all seven tables at version 1.
 * onUpgrade drops every table and rebuilds them, so any schema version change discards stored
 * data.
 */
package com.cyrero.movetrack.dataservice;

import android.content.Context;

import net.sqlcipher.database.SQLiteDatabase;
import net.sqlcipher.database.SQLiteOpenHelper;

public class KidWatchDatabaseHelper extends SQLiteOpenHelper {

	public KidWatchDatabaseHelper(Context context) {
		// Passing a higher version than the stored one makes the open helper call onUpgrade.
		super(context, "kid_watch.db", null, 1);
	}

	/**
	 * Create the initial database tables.
	 */
	@Override
	public void onCreate(SQLiteDatabase sqLiteDatabase) {

		// Inserting an existing user_id replaces the old row.
		sqLiteDatabase.execSQL("CREATE TABLE user (user_id TEXT PRIMARY KEY NOT NULL, user_name TEXT NOT NULL,  UNIQUE (user_id) ON CONFLICT REPLACE);");

		sqLiteDatabase.execSQL("CREATE TABLE kid (server_id TEXT PRIMARY KEY NOT NULL, user_id TEXT NOT NULL, phone TEXT, relationship TEXT NOT NULL, admin TEXT NOT NULL, profile TEXT NOT NULL, local_profile TEXT, nickname TEXT NOT NULL, watch_number TEXT, watch_imei TEXT NOT NULL, age TEXT NOT NULL, gender TEXT NOT NULL, height INTEGER NOT NULL, weight INTEGER NOT NULL, location_icon TEXT, location_desc TEXT, location_lat TEXT, location_lgn TEXT, last_updated_time TEXT, loc_type TEXT, UNIQUE (server_id, user_id) ON CONFLICT REPLACE);");

		// Status and contact rows have no unique constraint, so repeated inserts add duplicate
		// rows.
		sqLiteDatabase.execSQL("CREATE TABLE status (_id INTEGER PRIMARY KEY AUTOINCREMENT,kid_id TEXT NOT NULL, cal INTEGER NOT NULL, location_desc TEXT NOT NULL, time TEXT NOT NULL, step INTEGER NOT NULL, location_lat TEXT NOT NULL, location_lng TEXT NOT NULL,  FOREIGN KEY (kid_id) REFERENCES kid (server_id) );");

		sqLiteDatabase.execSQL("CREATE TABLE contact (_id INTEGER PRIMARY KEY AUTOINCREMENT, kid_id TEXT NOT NULL, user_id TEXT NOT NULL, username TEXT NOT NULL, phone TEXT NOT NULL, relationship TEXT NOT NULL,  FOREIGN KEY (kid_id) REFERENCES kid (server_id)  );");


		// Re-inserting a voice_id overwrites the earlier row, for example to update its unread
		// flag.
		sqLiteDatabase.execSQL("CREATE TABLE voice_mail (_id INTEGER PRIMARY KEY AUTOINCREMENT, kid_id TEXT NOT NULL, voice_id TEXT NOT NULL, user_id TEXT NOT NULL, url TEXT NOT NULL, duration INTEGER, from_kid INTEGER, time INTEGER, unread INTEGER,  UNIQUE (voice_id) ON CONFLICT REPLACE );");


		// A second fix for the same kid and time is dropped silently, keeping the first row.
		sqLiteDatabase.execSQL("CREATE TABLE location (_id INTEGER PRIMARY KEY AUTOINCREMENT, kid_id TEXT NOT NULL, lat TEXT NOT NULL, lng TEXT NOT NULL, desc TEXT, time TEXT NOT NULL,  UNIQUE (time, kid_id) ON CONFLICT IGNORE );");

		// A repeated insert for the same key and kid is ignored, so changing a stored value needs
		// an update rather than an insert.
		sqLiteDatabase.execSQL("CREATE TABLE local_settings (_id INTEGER PRIMARY KEY AUTOINCREMENT, kid_id TEXT NOT NULL, key TEXT NOT NULL, value TEXT NOT NULL,  UNIQUE (key, kid_id) ON CONFLICT IGNORE );");

	}
    @Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // The tables that reference kid are dropped before kid itself.
        db.execSQL("DROP TABLE IF EXISTS contact");
        db.execSQL("DROP TABLE IF EXISTS status");
        db.execSQL("DROP TABLE IF EXISTS kid");
        db.execSQL("DROP TABLE IF EXISTS user");
		db.execSQL("DROP TABLE IF EXISTS voice_mail");
        db.execSQL("DROP TABLE IF EXISTS location");
		db.execSQL("DROP TABLE IF EXISTS local_settings");
        onCreate(db);

    }
}
