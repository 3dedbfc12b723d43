/*
 * Keeps the app's tag data in a local SQLite database named tagh: a staging table, two header
 * tables (tb_mytag, tb_history) each paired with a detail table, four seeded mode tags with their
 * details, a switch table and a notes table. A private SQLiteOpenHelper builds and seeds the
 * schema on first open and patches older schemas on upgrade. Every instance method after open goes
 * through the mDb handle that open sets. Writes mostly assemble SQL text by concatenation, passing
 * string values through escape. Reads return raw Cursors whose column order is fixed by their
 * projection arrays.
 */
package com.ralrovik.tag.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.ralrovik.tag.log.DebugLog;

/**
 * Wraps one writable handle on the tagh database: build it with a Context, call open before any
 * other method, and call close when done.
 */
public class DBTest {

    /**
     * Column names of the notes table, used both as ContentValues keys and in the where clause of
     * updateNote.
     */
    public static final String KEY_ROWID = "_id";
    public static final String WORK_TAG = "work_tag";
    public static final String WORK_TITLE = "work_title";
    public static final String WORK_HISTORY = "history";
    public static final String TAG_TITLE = "title";
    public static final String NEW_TAG = "new_tag";

    private static final String TAG = "NotesDbAdapter";
    static DebugLog log = new DebugLog();

    /**
     * Both are set by open; mDb stays null until then, so any query or write called before open
     * throws a NullPointerException.
     */
    private DatabaseHelper mDbHelper;
    private SQLiteDatabase mDb;

    /**
     * One row per stored switch text; nothing makes switch_tag unique, so switchTag can store the
     * same text twice and updateSwitch then changes every matching row.
     */
    private static final String creatSwitchTag = " create table tb_switchtag         (                                  switch_no integer not null,            switch_tag varchar(1000)         );                               ";

    /**
     * Staging table read by fetchAllNotes; inserts pass null for seq so AUTOINCREMENT numbers the
     * rows, and updateTmpProc finds a row by that seq.
     */
    private static final String createTmp = " create table tb_tmp_proc                          (                                                 seq integer not null PRIMARY KEY AUTOINCREMENT,   proc_cd varchar(4),                               proc_nm varchar(40),                              set_val integer,                              ndef_msg varchar(1000),            tag_bytes decimal(11,0),  dummy1 varchar(100),                              dummy2 varchar(100),                              dummy3 varchar(100),                              dummy4 varchar(100),                              option varchar(100),                              reg_dt datetime                      );                                               ";

    /**
     * Header rows keyed by mytag_no; tb_mytag_detl points back through its own mytag_no column
     * with no foreign key, so header and detail rows are removed by separate delete calls.
     */
    private static final String createMyTag = "create table tb_mytag                         (                                             mytag_no integer not null primary key,         mytag_nm varchar(50),                         tag_bytes decimal(11,0),                      reg_dt datetime                  );                                            ";

    private static final String createMyTagDetl = " create table tb_mytag_detl         (                                  seq integer not null PRIMARY KEY AUTOINCREMENT,   mytag_no integer not null,         tag_cd varchar(4),                  tag_nm varchar(50),                tag_bytes decimal(11,0),    set_val integer,               ndef_msg varchar(1000),            dummy1 varchar(100),               dummy2 varchar(100),               dummy3 varchar(100),               dummy4 varchar(100),               option varchar(100),               reg_dt datetime       );                                ";

    /**
     * History headers keyed by history_no, paired with tb_history_detl in the same way as tb_mytag
     * and its detail table.
     */
    private static final String createHist = " create table tb_history                   (                                         history_no integer not null primary key,  history_nm varchar(50),                   tag_bytes decimal(11,0),                  reg_dt datetime              );                                       ";

    private static final String createHistDetl = " create table tb_history_detl     (                                seq integer not null PRIMARY KEY AUTOINCREMENT,   history_no integer not null,     tag_cd varchar(4),               tag_nm varchar(10),              tag_bytes decimal(11,0),  set_val integer,             ndef_msg varchar(1000),            dummy1 varchar(100),             dummy2 varchar(100),             dummy3 varchar(100),             dummy4 varchar(100),             option varchar(100),             reg_dt datetime     );                              ";

    /**
     * Mode headers keyed by tag_no; their detail rows in tb_modetag_detl link back through a
     * column also named tag_no.
     */
    private static final String createModeTag = "create table tb_modetag                         (                                             tag_no integer not null primary key,         tag_nm varchar(50),                         tag_bytes decimal(11,0),                      reg_dt datetime                  );                                            ";

    private static final String createModeTagDetl = " create table tb_modetag_detl         (                                  seq integer not null PRIMARY KEY AUTOINCREMENT,   tag_no integer not null,         tag_cd varchar(4),                  tag_nm varchar(50),                tag_bytes decimal(11,0),    set_val integer,               ndef_msg varchar(1000),            dummy1 varchar(100),               dummy2 varchar(100),               dummy3 varchar(100),               dummy4 varchar(100),               option varchar(100),               reg_dt datetime       );                               ";

    // The table updateNote writes to, with the columns it sets.
    private static final String createNotes = " create table if not exists notes (_id integer primary key autoincrement, work_tag varchar(1000), work_title varchar(100), history varchar(100), title varchar(100), new_tag varchar(1000)); ";

    /**
     * Seed rows run by onCreate; values are positional in tb_modetag's column order, so the third
     * value lands in tag_bytes and reg_dt takes the device's local time at creation.
     */
    private static final String tb_modetag1 = " insert into tb_modetag values(1, 'Etiquette Mode', 12, datetime('now', 'localtime'));";

    private static final String tb_modetag2 = " insert into tb_modetag values(2, 'Business Mode', 26, datetime('now', 'localtime'));";

    private static final String tb_modetag3 = " insert into tb_modetag values(3, 'School Mode', 26, datetime('now', 'localtime'));";

    private static final String tb_modetag4 = " insert into tb_modetag values(4, 'Optimization Mode', 26, datetime('now', 'localtime'));";

    /**
     * Detail seeds pass null for seq and put the mode number second; positionally the value after
     * the name is tag_bytes and the next is set_val, so here 7 lands in tag_bytes and 2 in
     * set_val. Mode 1 gets two rows, modes 2 and 3 three each, mode 4 one.
     */
    private static final String tb_modetag_detl1_1 = " insert into tb_modetag_detl values(null, 1, 141, 'Sound Type', 7, 2, 'RT//|2*','','','','','Vibrate',datetime('now', 'localtime'));";

    private static final String tb_modetag_detl1_2 = " insert into tb_modetag_detl values(null, 1, 161, 'Brightness', 5, 50, 'B//|50*','','','','','20%',datetime('now', 'localtime'));";

    private static final String tb_modetag_detl2_1 = " insert into tb_modetag_detl values(null, 2, 141, 'Sound Type', 7, 2, 'RT//|2*','','','','','Vibrate',datetime('now', 'localtime'));";

    private static final String tb_modetag_detl2_2 = " insert into tb_modetag_detl values(null, 2, 111, 'Wi-Fi On/Off', 6, 2, 'W//|2*','','','','','Toggle',datetime('now', 'localtime'));";

    private static final String tb_modetag_detl2_3 = " insert into tb_modetag_detl values(null, 2, 121, 'Bluetooth On/Off', 6, 2, 'B//|2*','','','','','Toggle',datetime('now', 'localtime'));";

    private static final String tb_modetag_detl3_1 = " insert into tb_modetag_detl values(null, 3, 141, 'Sound Type', 7, 2, 'RT//|2*','','','','','Vibrate',datetime('now', 'localtime'));";

    private static final String tb_modetag_detl3_2 = " insert into tb_modetag_detl values(null, 3, 111, 'Wi-Fi On/Off', 6, 2, 'W//|2*','','','','','Toggle',datetime('now', 'localtime'));";

    private static final String tb_modetag_detl3_3 = " insert into tb_modetag_detl values(null, 3, 121, 'Bluetooth On/Off', 6, 2, 'B//|2*','','','','','Toggle',datetime('now', 'localtime'));";

    private static final String tb_modetag_detl4_1 = " insert into tb_modetag_detl values(null, 4, 0, 'Kill', 7, 2, 'Kill','','','','','',datetime('now', 'localtime'));";

    private static final String DATABASE_NAME = "tagh";
    private static final String DATABASE_TABLE = "notes";
    /**
     * Raising this makes SQLiteOpenHelper call onUpgrade on databases created with a lower
     * version; a fresh install runs only onCreate.
     */
    private static final int DATABASE_VERSION = 5;

    private final Context mCtx;

    ContentValues initialValues;

    /**
     * Creates, seeds and upgrades the schema; SQLiteOpenHelper calls onCreate or onUpgrade from
     * getWritableDatabase, depending on the stored version.
     */
    private static class DatabaseHelper extends SQLiteOpenHelper {

        DatabaseHelper(Context context) {
            super(context, DATABASE_NAME, null, DATABASE_VERSION);
        }

        /**
         * Runs when the tagh file does not exist yet. tb_modetag and tb_modetag_detl are created
         * before their seed inserts, which would fail without them. Any exception is caught and
         * printed, so a failing statement skips the ones after it while the helper still records
         * creation as done.
         */
        @Override
        public void onCreate(SQLiteDatabase db) {
        	DebugLog.e("asd");
            try {
            	db.execSQL( createTmp );
            	db.execSQL( createMyTag );
            	db.execSQL( createMyTagDetl );
            	db.execSQL( createHist );
            	db.execSQL( createHistDetl );
            	db.execSQL( createModeTag );
            	db.execSQL( createModeTagDetl );

            	db.execSQL( tb_modetag1 );
            	db.execSQL( tb_modetag2 );
            	db.execSQL( tb_modetag3 );
            	db.execSQL( tb_modetag4 );
            	db.execSQL( tb_modetag_detl1_1 );
            	db.execSQL( tb_modetag_detl1_2 );
            	db.execSQL( tb_modetag_detl2_1 );
            	db.execSQL( tb_modetag_detl2_2 );
            	db.execSQL( tb_modetag_detl2_3 );
            	db.execSQL( tb_modetag_detl3_1 );
            	db.execSQL( tb_modetag_detl3_2 );
            	db.execSQL( tb_modetag_detl3_3 );
            	db.execSQL( tb_modetag_detl4_1 );

            	db.execSQL( creatSwitchTag );
            	db.execSQL( createNotes );
            } catch (Exception e) {
            	e.printStackTrace();
            }
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            // The message speaks of destroying old data, but the body below drops nothing and only
            // adds what an older database lacks.
            DebugLog.v("Upgrading database from version " + oldVersion + " to "
                    + newVersion + ", which will destroy all old data");
            // Adds the optimization mode if an older database lacks it
            String s = "select tag_no from tb_modetag where tag_no = 4";
    		// When mode 4 is missing the cursor has no rows, moveToFirst is false and the mode
    		// plus its one detail row are inserted; the check keeps a repeat from failing on the
    		// tag_no primary key.
    		Cursor c = db.rawQuery(s, null);

    		if(!c.moveToFirst()) {
	        	db.execSQL( tb_modetag4 );
	        	db.execSQL( tb_modetag_detl4_1 );
    		}
    		c.close();
    		// Databases of version 4 and older were made without the notes table
    		db.execSQL( createNotes );
        }
    }

    /**
     * Constructor - takes the context to allow the database to be
     * opened/created
     *
     * @param ctx the Context within which to work
     */
    public DBTest(Context ctx) {
        this.mCtx = ctx;
    }

    /**
     * Open the notes database. If it cannot be opened, try to create a new
     * instance of the database. If it cannot be created, throw an exception to
     * signal the failure
     *
     * @return this (self reference, allowing this to be chained in an
     *         initialisation call)
     * @throws SQLException if the database could be neither opened or created
     */
    public DBTest open() throws SQLException {
        // Builds a new helper on each call; getWritableDatabase creates or upgrades the file as
        // needed and throws SQLiteException if it cannot be opened.
        mDbHelper = new DatabaseHelper(mCtx);
        mDb = mDbHelper.getWritableDatabase();
        return this;
    }

    public void close() {
        // Closes the database opened by open; mDb must not be used again until open runs again.
        mDbHelper.close();
    }

    // Escapes single quotes so the value can be embedded in a SQL string literal
    private static String escape(String value) {
        // Doubles each quote, so it's becomes it''s, which SQLite reads back as it's.
        // String.valueOf turns a null argument into the text null, so null values are stored as
        // that four-letter text, not SQL NULL.
        return String.valueOf(value).replace("'", "''");
    }

    public void switchTag(int switch_no, String switch_tag) {
    	// Adds a new row on each call, even when the same switch_tag is already stored.
    	String sql = "insert into tb_switchtag(switch_no, switch_tag) values("+switch_no+",'"+escape(switch_tag)+"')";
    	mDb.execSQL(sql);
    }

    public void work_tag_his(String tableNm, int history_no, String history_nm, int tag_bytes) {

    	// Values are positional, so tableNm must have the four-column layout of tb_history or
    	// tb_mytag (number, name, tag_bytes, reg_dt); the number is the primary key there, and a
    	// number already in use makes execSQL throw SQLException.
    	String sql = "insert into "+tableNm+" values("+
    			history_no + ",'" +
				escape(history_nm) + "'," +
    			tag_bytes + ", datetime('now', 'localtime'))";
        mDb.execSQL(sql);
    }

    public void work_tag_my(String tableNm, int mytag_no, String mytag_nm, int tag_bytes) {
    	// Builds the same statement as work_tag_his; the two differ only in parameter names.
    	String sql = "insert into "+tableNm+" values("+
    			mytag_no + ",'" +
				escape(mytag_nm) + "'," +
				tag_bytes + ", datetime('now', 'localtime'))";
    	mDb.execSQL(sql);
    }

    public void work_tag_his_detl(String tableNm, int tag_no, String tagCd, String work_title, int setVal, String dummy1, String dummy2, String dummy3, String dummy4, String work_tag, int tag_bytes, String option) {
    	// Passing null for seq lets AUTOINCREMENT assign it. work_title is stored in tag_nm and
    	// work_tag in ndef_msg, and the column list names history_no, so tableNm must be a table
    	// with that column, such as tb_history_detl.
    	String sql = "insert into "+tableNm+" (seq, history_no, tag_cd, tag_nm, set_val, dummy1, dummy2, dummy3, dummy4," +
    			" ndef_msg, tag_bytes, option, reg_dt) values(null, "+
    			tag_no + ",'" +
    			escape(tagCd) + "','"+
				escape(work_title)+"'," + 
				setVal + ",'" + 
				escape(dummy1) + "','" + 
				escape(dummy2) + "','" + 
				escape(dummy3) + "','" + 
				escape(dummy4) + "','" + 
				escape(work_tag) + "'," + 
				tag_bytes + ",'" + 
				escape(option) + "', datetime('now', 'localtime'))";
        mDb.execSQL(sql);
    }

    public void work_tag_my_detl(String tableNm, int mytag_no, String tagCd, String work_title, int setVal, String dummy1, String dummy2, String dummy3, String dummy4, String work_tag, int tag_bytes, String option) {
    	// Same insert as work_tag_his_detl, but the link column is mytag_no, so tableNm must have
    	// that column, such as tb_mytag_detl.
    	String sql = "insert into "+tableNm+" (seq, mytag_no, tag_cd, tag_nm, set_val, dummy1, dummy2, dummy3, dummy4," +
    			" ndef_msg, tag_bytes, option, reg_dt) values(null, "+
    			mytag_no + ",'" +
    			escape(tagCd) + "','"+
				escape(work_title)+"'," + 
				setVal + ",'" + 
				escape(dummy1) + "','" + 
				escape(dummy2) + "','" + 
				escape(dummy3) + "','" + 
				escape(dummy4) + "','" + 
				escape(work_tag) + "'," + 
				tag_bytes + ",'" + 
				escape(option) + "', datetime('now', 'localtime'))";
        mDb.execSQL(sql);
    }

    public void work_tag_my_detl2(String tableNm, int mytag_no, String tagCd, String work_title, int setVal, String dummy1, String dummy2, String dummy3, String dummy4, String work_tag, int tag_bytes, String option) {
    	// Builds exactly the same statement as work_tag_my_detl.
    	String sql = "insert into "+tableNm+" (seq, mytag_no, tag_cd, tag_nm, set_val, dummy1, dummy2, dummy3, dummy4," +
    			" ndef_msg, tag_bytes, option, reg_dt) values(null, "+
    			mytag_no + ",'" +
    			escape(tagCd) + "','"+
				escape(work_title)+"'," + 
				setVal + ",'" + 
				escape(dummy1) + "','" + 
				escape(dummy2) + "','" + 
				escape(dummy3) + "','" + 
				escape(dummy4) + "','" + 
				escape(work_tag) + "'," + 
				tag_bytes + ",'" + 
				escape(option) + "', datetime('now', 'localtime'))";
        mDb.execSQL(sql);
    }

    public void updateMyTagBytes(String tableNm, int mytagNo, int totalBytes) {
 		// Sets the new byte total on one header row and stamps reg_dt with the current local time;
 		// if no row has that mytag_no, nothing changes and no error is raised.
 		String sql = "update "+tableNm+" set tag_bytes="+totalBytes+", reg_dt= datetime('now', 'localtime') where mytag_no="+mytagNo;
    	mDb.execSQL(sql);
    }

    public void updateHistoryTagBytes(String tableNm, int historyNo, int totalBytes) {
 		// Same as updateMyTagBytes but matches the header row on history_no.
 		String sql = "update "+tableNm+" set tag_bytes="+totalBytes+", reg_dt= datetime('now', 'localtime') where history_no="+historyNo;
    	mDb.execSQL(sql);
    }

    public void work_tag_tmp(String tableNm, int tagCd, String work_title, int setVal, String dummy1, String dummy2, String dummy3, String dummy4, String work_tag, int tag_bytes, String option) {
    	// tagCd arrives as an int and is written as quoted text into proc_cd; SQLite does not
    	// enforce the varchar(4) length, so a code of five or more digits is still stored whole.
    	// work_tag_tmp2 builds the same insert from a String code.
    	String sql = "insert into "+tableNm+" (seq, proc_cd, proc_nm, set_val, dummy1, dummy2, dummy3, dummy4," +
    			" ndef_msg, tag_bytes, option, reg_dt) values(null, '"+
    			String.valueOf(tagCd) + "','"+
				escape(work_title)+"'," +
				setVal + ",'" +
				escape(dummy1) + "','" +
				escape(dummy2) + "','" +
				escape(dummy3) + "','" +
				escape(dummy4) + "','" +
				escape(work_tag) + "'," +
				tag_bytes + ",'" +
				escape(option) + "', datetime('now', 'localtime'))";
        mDb.execSQL(sql);
    }

    public void delete_table(String tableNm) {
    	// A null where clause deletes every row but keeps the table; the returned count of deleted
    	// rows is only logged.
    	int result = mDb.delete(tableNm, null, null);
    	Log.e("", ""+result);
    }

    public void drop_table(String tableNm) {
    	// Removes the table itself; nothing here recreates it, so any later statement on that
    	// table throws SQLException.
    	String sql = "drop table "+tableNm;
    	mDb.execSQL(sql);
    }

    public void delete_mytag(String tableNm, int tagNo) {
    	// Deletes the rows whose mytag_no matches; delete_detl_table runs the same delete, so
    	// header and detail rows need one call per table.
    	int result = mDb.delete(tableNm, "mytag_no="+tagNo, null);
    	Log.e("", ""+result);
    }

    public void delete_detl_table(String tableNm, int tagNo) {
    	int result = mDb.delete(tableNm, "mytag_no="+tagNo, null);
    	Log.e("", ""+result);
    }

    public void delete_mytag_history(String tableNm, int tagNo) {
    	// delete_mytag_history, delete_detl_table_history and delete_table_history all delete by
    	// history_no and differ only in name.
    	int result = mDb.delete(tableNm, "history_no="+tagNo, null);
    	Log.e("", ""+result);
    }

    public void delete_detl_table_history(String tableNm, int tagNo) {
    	int result = mDb.delete(tableNm, "history_no="+tagNo, null);
    	Log.e("", ""+result);
    }

    public void delete_table_history(String tableNm, int tagNo) {
    	int result = mDb.delete(tableNm, "history_no="+tagNo, null);
    	Log.e("", ""+result);
    }

    public void work_tag_tmp2(String tableNm, String tagCd, String work_title, int setVal, String dummy1, String dummy2, String dummy3, String dummy4, String work_tag, int tag_bytes, String option) {
    	// Same insert as work_tag_tmp, except the code comes in as a String and is escaped.
    	String sql = "insert into "+tableNm+" (seq, proc_cd, proc_nm, set_val, dummy1, dummy2, dummy3, dummy4," +
    			" ndef_msg, tag_bytes, option, reg_dt) values(null, '"+
    			escape(tagCd) + "','"+
				escape(work_title)+"'," + 
				setVal + ",'" + 
				escape(dummy1) + "','" + 
				escape(dummy2) + "','" + 
				escape(dummy3) + "','" + 
				escape(dummy4) + "','" + 
				escape(work_tag) + "'," + 
				tag_bytes + ",'" + 
				escape(option) + "', datetime('now', 'localtime'))";
        mDb.execSQL(sql);
    }

    public Cursor switchAllNotes(String switchMsg) {
    	DebugLog.e(switchMsg);
    	// Exact text match on switch_tag; a cursor with no rows means the text is not stored.
    	return mDb.query("tb_switchtag", new String[] { "switch_no", "switch_tag"}, "switch_tag='"+escape(switchMsg)+"'", null, null, null, null);
    }

    public Cursor switchAllNotes() {
    	return mDb.query("tb_switchtag", new String[] { "switch_no", "switch_tag"}, null, null, null, null, null);
    }

    public Cursor fetchAllNotes() {

        // This column order fixes the cursor indexes: proc_cd is 0, ndef_msg 7, seq 8, tag_bytes 9
        // and option 10. No ordering is requested, so row order is whatever SQLite returns.
        return mDb.query("tb_tmp_proc", new String[] { "proc_cd", "proc_nm", "set_val", "dummy1", "dummy2", "dummy3", "dummy4", "ndef_msg", "seq", "tag_bytes", "option"}, null, null, null, null, null);
    }

    public Cursor mytag_Notes() {
        // The fourth column is reg_dt formatted as year-month-day hour:minute:second; its column
        // name is the whole expression, so it is easiest to read by index 3.
        return mDb.query("tb_mytag", new String[] { "mytag_no", "mytag_nm", "tag_bytes", "strftime('%Y-%m-%d %H:%M:%S', reg_dt)"}, null, null, null, null, null);
    }

    public Cursor mode_Notes() {
        // Mode headers are returned with only number, name and byte total, with no date column.
        return mDb.query("tb_modetag", new String[] { "tag_no", "tag_nm", "tag_bytes"}, null, null, null, null, null);
    }

    public Cursor history_Notes() {
        return mDb.query("tb_history", new String[] { "history_no", "history_nm", "tag_bytes", "strftime('%Y-%m-%d %H:%M:%S', reg_dt)"}, null, null, null, null, null);
    }

    public Cursor mytag_detl_Notes(int mytag_no) {
        // Detail rows of one header, with seq at index 10 identifying each row for updateMyTagProc
        // and option at index 11.
        return mDb.query("tb_mytag_detl", new String[] { "mytag_no", "tag_cd", "tag_nm", "set_val", "dummy1", "dummy2", "dummy3", "dummy4", "ndef_msg", "tag_bytes", "seq", "option"}, "mytag_no="+mytag_no, null, null, null, null);
    }

    public Cursor his_detl_Notes(int mytag_no) {
        // Same projection against tb_history_detl; the argument is matched against history_no.
        return mDb.query("tb_history_detl", new String[] { "history_no", "tag_cd", "tag_nm", "set_val", "dummy1", "dummy2", "dummy3", "dummy4", "ndef_msg", "tag_bytes", "seq", "option"}, "history_no="+mytag_no, null, null, null, null);
    }

    public Cursor Mode_detl_Notes(int mytag_no) {
        // Same projection against tb_modetag_detl, matching the argument against tag_no.
        return mDb.query("tb_modetag_detl", new String[] { "tag_no", "tag_cd", "tag_nm", "set_val", "dummy1", "dummy2", "dummy3", "dummy4", "ndef_msg", "tag_bytes", "seq", "option" }, "tag_no="+mytag_no, null, null, null, null);
    }

    /**
     * Update the note whose _id is rowId + 1 with the values passed in
     *
     * @return true if the note was successfully updated, false otherwise
     */
    public boolean updateNote(long rowId, String work_tag, String work_title, String history, String title, String new_tag) {

            // Every column is overwritten; ContentValues stores a null argument as SQL NULL.
            ContentValues args = new ContentValues();
            args.put(WORK_TAG, work_tag);
            args.put(WORK_TITLE, work_title);
            args.put(WORK_HISTORY, history);
            args.put(TAG_TITLE, title);
            args.put(NEW_TAG, new_tag);
            // rowId is treated as zero-based: rowId 0 updates _id 1, and rowId 4 updates _id 5.
            long l = rowId +1;
            Log.v("", work_title + ":"+l);
        // update returns the number of rows changed, so a missing _id gives 0 and the method
        // returns false.
        return mDb.update(DATABASE_TABLE, args, KEY_ROWID + "=" + l, null) > 0;
    }

    public void updateTmpProc(String proc_cd, String proc_nm, int set_val, String dummy1, String dummy2, String dummy3, String dummy4, String ndef_msg, int tag_bytes, int seq, String option) {

		// Overwrites every staged column of the tb_tmp_proc row with this seq and restamps reg_dt;
		// a seq that matches no row changes nothing.
		String sql = "update tb_tmp_proc set" +
				" proc_cd='"+escape(proc_cd)+"'," +
				" proc_nm='"+escape(proc_nm)+"'," +
				" set_val="+set_val+"," +
				"dummy1='"+escape(dummy1)+"'," +
				"dummy2='"+escape(dummy2)+"'," +
				"dummy3='"+escape(dummy3)+"'," +
				"dummy4='"+escape(dummy4)+"'," +
				" ndef_msg='"+escape(ndef_msg)+"'," +
				" tag_bytes="+tag_bytes+", " +
				"option='"+escape(option)+"', " +
				"reg_dt= datetime('now', 'localtime') " +
				"where seq="+seq;
    	mDb.execSQL(sql);

    }

    public void updateMyTagProc(String tableNm, int mytag_no, String tagCd, String work_title, int setVal, String dummy1, String dummy2, String dummy3, String dummy4, String work_tag, int tag_bytes, int seq, String option) {

    	// Rewrites the detail row found by seq, including mytag_no, so a row can move under a
    	// different header; work_title goes to tag_nm and work_tag to ndef_msg, as in the inserts.
    	String sql = "update "+tableNm+" set" +
    							" mytag_no = "+mytag_no+", "+
    							"tag_cd='"+escape(tagCd)+"', "+
								"tag_nm='"+escape(work_title)+"', "+
								"set_val="+setVal+","+
								"dummy1='"+escape(dummy1)+"',"+
								"dummy2='"+escape(dummy2)+"',"+
								"dummy3='"+escape(dummy3)+"',"+
								"dummy4='"+escape(dummy4)+"',"+
								" ndef_msg='"+escape(work_tag)+"', "+
								"tag_bytes="+tag_bytes+", "+
								"option='"+escape(option)+"', "+
								"reg_dt= datetime('now', 'localtime') "+
								"where seq="+seq;

        mDb.execSQL(sql);

    }

    public void updateHisgProc(String tableNm, int mytag_no, String tagCd, String work_title, int setVal, String dummy1, String dummy2, String dummy3, String dummy4, String work_tag, int tag_bytes, int seq, String option) {
    	// Same as updateMyTagProc, but the number is written into history_no.
    	String sql = "update "+tableNm+" set" +
    							" history_no = "+mytag_no+", "+
    							"tag_cd='"+escape(tagCd)+"', "+
								"tag_nm='"+escape(work_title)+"', "+
								"set_val="+setVal+","+
								"dummy1='"+escape(dummy1)+"',"+
								"dummy2='"+escape(dummy2)+"',"+
								"dummy3='"+escape(dummy3)+"',"+
								"dummy4='"+escape(dummy4)+"',"+
								" ndef_msg='"+escape(work_tag)+"', "+
								"tag_bytes="+tag_bytes+", "+
								"option='"+escape(option)+"', "+
								"reg_dt= datetime('now', 'localtime') "+
								"where seq="+seq;

        mDb.execSQL(sql);
    }

    public void updateSwitch(String switch_tag, int switch_no) {
    	// Sets the number on every row with this switch_tag; if none match, no row is added.
    	String sql = "update tb_switchtag set switch_no = "+switch_no+" where switch_tag='"+escape(switch_tag)+"'";
    	mDb.execSQL(sql);
    }

    public int selectMaxNo(String tableNm, String no) {
    	int mytag_no = 0;
   		// The column name is no plus _no, so passing mytag reads max(mytag_no). ifnull turns an
   		// empty table's NULL into 0, so an empty table yields 1 and a table whose largest number
   		// is 7 yields 8.
   		Cursor result = mDb.rawQuery("select ifnull(max("+no+"_no),0)+1 as mytag_no from "+tableNm, null);

    	result.moveToFirst();

    	// An aggregate without group by always returns one row, so the loop reads one value; the
    	// alias plays no part because the value is read by index 0.
    	while(!result.isAfterLast()) {

    		mytag_no = result.getInt(0);
    		result.moveToNext();
    	}
    	result.close();
    	Log.v("", mytag_no + ":"+mytag_no);
		return mytag_no;
   	}

    public int selectMaxNohis(String tableNm, String no) {
    	int mytag_no = 0;
   		// Same query as selectMaxNo apart from the alias; passing history reads max(history_no).
   		Cursor result = mDb.rawQuery("select ifnull(max("+no+"_no),0)+1 as history_no from "+tableNm, null);

    	result.moveToFirst();

    	while(!result.isAfterLast()) {

    		mytag_no = result.getInt(0);
    		result.moveToNext();
    	}
    	result.close();
    	Log.v("", mytag_no + ":"+mytag_no);
		return mytag_no;
   	}
}
