/*
 * Keeps one shared object that owns the notification and token tables of the encrypted database.
 * It creates those tables, adds columns an older file lacks, drops and rebuilds them, stores
 * notification records and checks whether a record was already stored. The constructor opens a
 * database through the shared helper singleton and keeps it for insertNotification and
 * hasNotification, while the other methods ask that helper for a database on each call. Columns
 * can only be added to a table that exists, so createAllTables creates both tables before it
 * upgrades them. Every method that touches the tables is synchronized on this one instance.
 */
package com.cyrero.movetrack.ui.checkMessage.NotificationDB;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;

import com.cyrero.movetrack.common.utils.Logger;

import net.sqlcipher.database.SQLiteDatabase;

public class DatabaseManager extends MoveTrackDatabaseHelper {
    /**
     * Created by the first getInstance call and reused after that.
     */
    private static DatabaseManager manager = null;
    private MoveTrackDatabaseHelper dbHelper = null;
    /**
     * Opened once in the constructor; insertNotification runs its transaction on it and
     * hasNotification reads through it.
     */
    private SQLiteDatabase database = null;
    /**
     * insertNotification empties the notification table once the last insert id exceeds this value.
     */
    private int maxRecords = 100;

    /**
     * The parent constructor is called for the same file, but all table work goes through
     * dbHelper. MoveTrackDatabaseHelper.getInstance loads the SQLCipher native libraries before
     * its first open, so that happens before the open on the next line.
     */
    public DatabaseManager(Context context) {
        super(context);
        dbHelper = MoveTrackDatabaseHelper.getInstance(context);
        database = dbHelper.getReadableDatabase("DB_PASSPHRASE_PLACEHOLDER");
        Logger.d("DatabaseOperater","DatabaseOperater");

    }

    /**
     * Lazy singleton: only the context given on the first call is used to build the manager.
     */
    public static DatabaseManager getInstance(Context con) {
        if(manager == null) {
            manager = new DatabaseManager(con);
        }
        return manager;
    }
    /**
     * Adds each expected column that hasColumn reports as absent. addColumn logs a failed ALTER
     * and returns, so the remaining checks still run.
     */
    public synchronized void upgradeNotificationTable(){
        SQLiteDatabase db = dbHelper.getWritableDatabase("DB_PASSPHRASE_PLACEHOLDER");

        if(!hasColumn(db,"provider_notification_table","id")){
            addColumn("provider_notification_table","id","INTEGER primary key autoincrement");
        }
        if(!hasColumn(db,"provider_notification_table","inform_id")){
            addColumn("provider_notification_table","inform_id","text unique");
        }
        if(!hasColumn(db,"provider_notification_table","title")){
            addColumn("provider_notification_table","title","text");
        }
        if(!hasColumn(db,"provider_notification_table","type")){
            addColumn("provider_notification_table","type","text");
        }
        if(!hasColumn(db,"provider_notification_table","text")){
            addColumn("provider_notification_table","text","text");
        }
        if(!hasColumn(db,"provider_notification_table","status")){
            addColumn("provider_notification_table","status","text");
        }
        if(!hasColumn(db,"provider_notification_table","time")){
            addColumn("provider_notification_table","time","text");
        }
        if(!hasColumn(db,"provider_notification_table","isread")){
            addColumn("provider_notification_table","isread","INTEGER");
        }
        if(!hasColumn(db,"provider_notification_table","kid_id")){
            addColumn("provider_notification_table","kid_id","text");
        }
    }
    /**
     * Same check-then-add steps for the token table; the login-flag column also logs whether it
     * was found.
     */
    public synchronized void upgradeTokenTable(){
        SQLiteDatabase db = dbHelper.getWritableDatabase("DB_PASSPHRASE_PLACEHOLDER");
        if(!hasColumn(db,"newest_token_table","id")){
            addColumn("newest_token_table","id","INTEGER primary key");
        }
        if(!hasColumn(db,"newest_token_table","newest_token_is_login")){
            Logger.d("DatabaseOperater","NEWEST_TOKEN_IS_LOGIN is not exist");
            addColumn("newest_token_table","newest_token_is_login","INTEGER");
        }else{
            Logger.d("DatabaseOperater","NEWEST_TOKEN_IS_LOGIN is exist");
        }
        if(!hasColumn(db,"newest_token_table","current_user_kid")){
            addColumn("newest_token_table","current_user_kid","text");
        }
        if(!hasColumn(db,"newest_token_table","newest_token_value")){
            addColumn("newest_token_table","newest_token_value","text");
        }
    }
    /**
     * IF NOT EXISTS leaves an existing table as it is, even one that lacks columns;
     * upgradeNotificationTable adds those columns.
     */
    public synchronized void createNotificationTable(){
        SQLiteDatabase db = dbHelper.getReadableDatabase("DB_PASSPHRASE_PLACEHOLDER");
        String CREATE_NOTIFICATION_DATABASE = "CREATE TABLE if not exists provider_notification_table ("
                + "id INTEGER primary key autoincrement, "
                + "inform_id text unique, "
                + "title text, "
                + "type text, "
                + "text text, "
                + "status text, "
                + "time text, "
                + "isread INTEGER,"
                + "kid_id text);";
        db.execSQL(CREATE_NOTIFICATION_DATABASE);
    }
    /**
     * The token id is INTEGER PRIMARY KEY without AUTOINCREMENT, so it is an alias of the rowid.
     */
    public synchronized void createTokenTable(){
        SQLiteDatabase db = dbHelper.getReadableDatabase("DB_PASSPHRASE_PLACEHOLDER");
        String CREATE_TOKEN_DATABASE="CREATE TABLE if not exists newest_token_table ("
                + "id INTEGER primary key, "
                + "newest_token_is_login INTEGER, "
                + "current_user_kid text, "
                + "newest_token_value text);";
        db.execSQL(CREATE_TOKEN_DATABASE);
    }
    /**
     * IF EXISTS makes each drop a no-op when the table is already absent.
     */
    public synchronized void dropAllTables() {
        dbHelper.getReadableDatabase("DB_PASSPHRASE_PLACEHOLDER").execSQL("DROP TABLE IF EXISTS " + "provider_notification_table");
        dbHelper.getReadableDatabase("DB_PASSPHRASE_PLACEHOLDER").execSQL("DROP TABLE IF EXISTS " + "newest_token_table");
    }

    /**
     * last_insert_rowid() reports the last row inserted on the connection, in whatever table.
     * Selecting it FROM the notification table gives one copy per row, and only the first is read.
     * An empty table yields no row, so the result stays -1.
     */
    public synchronized int getLastInsertId() {
        int lastId = -1;
        Cursor c = dbHelper.getReadableDatabase("DB_PASSPHRASE_PLACEHOLDER").rawQuery("select last_insert_rowid() from " + "provider_notification_table", null);
        if (c.moveToFirst()) {
            lastId = c.getInt(0);
            Logger.d("lastId",lastId + "");
        }
        c.close();
        return lastId;
    }
    /**
     * The drops come first, so the CREATE TABLE IF NOT EXISTS calls build fresh tables with the
     * full column list and no upgrade step is needed.
     */
    public synchronized void resetTables(){
        dropAllTables();
        createNotificationTable();
        createTokenTable();
    }

    /**
     * Only logs. The tables are made by the helper's onCreate or by createAllTables.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        Logger.d("DatabaseOperater","onCreate");
    }

    /**
     * Drops the notification table, then runs this class's onCreate, which only logs.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL("DROP TABLE IF EXISTS " + "provider_notification_table");
        this.onCreate(db);
    }
    /**
     * Reads the table's CREATE statement from sqlite_master and tests whether the column name
     * occurs anywhere in that text. It returns false when the table is absent or its sql is null.
     * The table name is formatted into the query inside quotes.
     */
    public synchronized boolean hasColumn(SQLiteDatabase db, String table, String column){
        boolean result = false;
        String querySQL = String.format("select sql from sqlite_master where type = 'table' and name = '%s'", table);
        Cursor cursor = null;

        try {
            cursor = db.rawQuery(querySQL, null);
            if (cursor != null && cursor.moveToFirst()) {
                String tableSql = cursor.getString(cursor.getColumnIndex("sql"));
                if (tableSql != null && tableSql.contains(column)) {
                    result = true;
                }
            }
        } finally {
            if (cursor != null) {
                cursor.close();
                cursor = null;
            }
        }
        return result;
    }
    /**
     * Builds ALTER TABLE ... ADD from the three arguments, so columnType may carry constraints. An
     * SQLException is logged and swallowed, and the caller gets no sign of the failure.
     */
    public synchronized void addColumn(String table, String columnName, String columnType){
        SQLiteDatabase db = dbHelper.getWritableDatabase("DB_PASSPHRASE_PLACEHOLDER");
        try {
            db.execSQL("alter table " + table + " add " + columnName + " " + columnType);
        }catch (SQLException ex){
            Logger.e("DatabaseOperater", "insertColumn,"+ex.getMessage()+"getStackTrace ="+ex.getStackTrace());
            ex.printStackTrace();
        }
    }
    public synchronized void dropTable(String table){
        dbHelper.getReadableDatabase("DB_PASSPHRASE_PLACEHOLDER").execSQL("DROP TABLE IF EXISTS " + table);

    }

    // Creates both tables and adds any columns they are missing
    public synchronized void createAllTables(){
        createNotificationTable();
        createTokenTable();
        // The upgrades come second: for an absent table hasColumn finds no sql row, and ALTER
        // TABLE on it would fail.
        upgradeNotificationTable();
        upgradeTokenTable();
    }

    /**
     * Returns the new row id, or -1 for a null record or an SQL error. Values bind by position to
     * the named columns, and SQLite assigns id.
     */
    public synchronized int insertNotification(NotificationRecord record) {
        if (record == null) {
            return -1;
        }

        // One transaction spans the insert, the id lookup and any emptying of the table, so they
        // commit together.
        database.beginTransaction();
        int insertId=-1;
        try {
            String sql = "INSERT INTO "+"provider_notification_table"+"(inform_id,title,type,text,status,time,isread,kid_id) VALUES(?,?,?,?,?,?,?,?)";
            // The values bind in the order of the column list above. A null field stores NULL, and
            // a repeated informId breaks the unique constraint on inform_id.
            Object[] values = new Object[]{record.informId, record.title, record.type, record.text, record.status,record.time,record.isRead,record.kidId};
            database.execSQL(sql, values);

            insertId=getLastInsertId();
            // For example, id 101 exceeds 100, so the notification table is emptied inside the open
            // transaction; the token table keeps the login flag. The new row, dropped with the
            // table, is stored again and its new id returned.
            if(insertId>maxRecords) {
                dropTable("provider_notification_table");
                createNotificationTable();
                database.execSQL(sql, values);
                // Dropping a table also clears its AUTOINCREMENT counter, so the reinserted row
                // gets id 1.
                insertId=getLastInsertId();
            }
            // Without this mark, endTransaction rolls back every step above.
            database.setTransactionSuccessful();
        } catch (SQLException e) {
            Logger.e("DatabaseOperater","insertNotificationTable error,"+e.getMessage());
            resetTables();
            insertId=-1;
        } finally {
            database.endTransaction();
        }
        return insertId;
    }

    /**
     * Returns true when either argument is null, or when one of the first 100 rows by id matches
     * on inform_id; another notice of the same time is not a match.
     */
    public synchronized boolean hasNotification(String informId, String time){
        boolean isHave = false;
        String sql = "SELECT * FROM " + "provider_notification_table" + " ORDER BY ID ASC LIMIT 100";
        Cursor c = database.rawQuery(sql,null);

        if((informId == null) || (time == null)){
            isHave = true;
            return isHave;
        }else {
            // A null cursor is reported as a match.
            if(c == null){
                isHave = true;
                return isHave;
            }else{
               // Rows are compared in id order with String.equals. informId is non-null here, so a
               // stored NULL inform_id never matches.
               while (c.moveToNext()){
                   String storedInformId = c.getString(c.getColumnIndex("inform_id"));
                   Logger.d("inform","input InformId = " + informId);
                   Logger.d("inform","sql InformId = " + storedInformId);
                   if (informId.equals(storedInformId)){
                       isHave = true;
                       return isHave;
                   }
               }
            }
        }
        return isHave;
    }
}
