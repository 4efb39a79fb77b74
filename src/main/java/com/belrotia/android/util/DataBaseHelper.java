/*
 * Stores incident reports and result records in two SQLite tables on the device and maps their
 * rows to and from CreateIncident and CreateResult objects. SQLiteOpenHelper calls onCreate when
 * the database file is first made and onUpgrade when AppConstants.APP_DATABASE_VERSION is raised.
 * Each create method stamps the row with getDateTime and returns the new row id. The get, update
 * and delete methods later use that id as their key. Every method fetches the database from the
 * helper itself, and closeDB closes the connection the helper holds.
 */
package com.belrotia.android.util;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.belrotia.android.model.CreateIncident;
import com.belrotia.android.model.CreateResult;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class DataBaseHelper extends SQLiteOpenHelper {

	/**
	 * Tag for the query logs written by the get methods.
	 */
	private static final String LOG = "DataBaseHelper";
	// Database Version
	private static final int DATABASE_VERSION = AppConstants.APP_DATABASE_VERSION;
	// Database Name
	private static final String DATABASE_NAME = AppConstants.APP_DATABASE_NAME;

	// Table Names
	private static final String TABLE_INCIDENT = "incident";
	private static final String TABLE_RESULT = "result";

	// Common column names
	private static final String KEY_ID = "id";
	private static final String KEY_CREATED_AT = "created_at";

	// NORMAL KEYS
	private static final String KEY_STATE_NAME = "state_name";
	private static final String KEY_LGA_NAME = "lga_name";
	private static final String KEY_WARD_NAME = "ward_name";
	private static final String KEY_POLLING_UNIT_NAME = "polling_unit_name";
	private static final String KEY_MEDIA_PATH = "media_path";
	private static final String KEY_NOTE = "note";
	private static final String KEY_IS_ANONYMOUS = "IsAnonymous";
	private static final String KEY_IS_READY = "IsReady";
	

	// Incident keys
	private static final String KEY_INCIDENT_TYPE_ID = "incident_type_id";
	private static final String KEY_INCIDENT_TYPE_NAME = "incident_type_name";
	private static final String KEY_SUB_INCIDENT_TYPE_ID = "sub_incident_type_id";
	private static final String KEY_MEDIA_TYPE= "media_type";
	

	// Result keys
	private static final String KEY_ELECTION_TYPE = "election_type";
	private static final String KEY_STATE_ID = "state_id";
	private static final String KEY_LGA_ID = "lga_id";
	private static final String KEY_WARD_ID = "ward_id";
	private static final String KEY_POLLING_UNIT_ID = "polling_unit_id";
	private static final String KEY_PARTIES_DATA = "parties_data";
	private static final String KEY_TOTAL_PARTY_VOTES = "total_party_votes";
	private static final String KEY_TOTAL_REGISTERED_VOTERS= "total_registered_voters";
	private static final String KEY_ACCREDITED_VOTERS = "accredited_voters";
	private static final String KEY_TOTAL_VOTES = "total_votes";
	
	

	// Table Create Statements
	private static final String CREATE_TABLE_INCIDENT = "CREATE TABLE IF NOT EXISTS " + TABLE_INCIDENT 
			+ "(" + KEY_ID + " INTEGER PRIMARY KEY,"
			+ KEY_STATE_ID + " TEXT,"
			+ KEY_STATE_NAME + " TEXT,"
			+ KEY_LGA_ID + " TEXT,"
			+ KEY_LGA_NAME + " TEXT,"
			+ KEY_WARD_ID + " TEXT,"
			+ KEY_WARD_NAME + " TEXT,"
			+ KEY_POLLING_UNIT_ID + " TEXT,"
			+ KEY_POLLING_UNIT_NAME + " TEXT,"
			+ KEY_INCIDENT_TYPE_ID + " TEXT,"
			+ KEY_SUB_INCIDENT_TYPE_ID + " TEXT,"
			+ KEY_MEDIA_TYPE + " INTEGER,"
			+ KEY_MEDIA_PATH + " TEXT,"
			+ KEY_NOTE + " TEXT,"
			+ KEY_IS_ANONYMOUS + " INTEGER,"
			+ KEY_IS_READY + " INTEGER,"
			+ KEY_CREATED_AT + " DATETIME"
			+ ")";

	/**
	 * Both tables use IF NOT EXISTS, so onCreate can run on an existing database without touching
	 * its rows. Place ids and vote counts are TEXT. id is INTEGER PRIMARY KEY, an alias of
	 * SQLite's rowid, so inserts that leave it out get the next rowid.
	 */
	private static final String CREATE_TABLE_RESULT = "CREATE TABLE IF NOT EXISTS " + TABLE_RESULT 
			+ "(" + KEY_ID + " INTEGER PRIMARY KEY,"
			+ KEY_ELECTION_TYPE + " INTEGER,"
			+ KEY_STATE_ID + " TEXT,"
			+ KEY_STATE_NAME + " TEXT,"
			+ KEY_LGA_ID + " TEXT,"
			+ KEY_LGA_NAME + " TEXT,"
			+ KEY_WARD_ID + " TEXT,"
			+ KEY_WARD_NAME + " TEXT,"
			+ KEY_POLLING_UNIT_ID + " TEXT,"
			+ KEY_POLLING_UNIT_NAME + " TEXT,"
			+ KEY_PARTIES_DATA + " TEXT,"
			+ KEY_TOTAL_PARTY_VOTES + " TEXT,"
			+ KEY_TOTAL_REGISTERED_VOTERS + " TEXT,"
			+ KEY_ACCREDITED_VOTERS + " TEXT,"
			+ KEY_TOTAL_VOTES + " TEXT,"
			+ KEY_MEDIA_PATH + " TEXT,"
			+ KEY_NOTE + " TEXT,"
			+ KEY_IS_READY + " INTEGER,"
			+ KEY_CREATED_AT + " DATETIME"
			+ ")";

	private Context mContext;
	
	/**
	 * SQLiteOpenHelper opens the file lazily, so nothing is created or upgraded until the first
	 * getWritableDatabase or getReadableDatabase call.
	 */
	public DataBaseHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
		this.mContext = context;
	}
	
	/**
	 * Discards both tables with all their rows, then rebuilds the empty schema through onCreate,
	 * on demand and without any version change.
	 */
	public void dropTable()
	{
		SQLiteDatabase db = this.getWritableDatabase();
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_INCIDENT);
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_RESULT);
	    // create new tables
		onCreate(db);
	
	}
	
	/**
	 * Empties both tables but keeps them, so the onCreate that follows finds them present and its
	 * IF NOT EXISTS statements change nothing. Without AUTOINCREMENT, the next rowid is one more
	 * than the largest left, so ids start again at 1 after this.
	 */
	public void deleteTable()
	{
		SQLiteDatabase db = this.getWritableDatabase();
		db.execSQL("DELETE FROM " + TABLE_INCIDENT);
		db.execSQL("DELETE FROM " + TABLE_RESULT);
	    // create new tables
		onCreate(db);
	
	}

	/**
	 * Runs when SQLiteOpenHelper creates the file, and also from dropTable, deleteTable and
	 * onUpgrade here.
	 */
	@Override
	public void onCreate(SQLiteDatabase db) {
		
		Log.e("onCreate DB", "YES");
		
		// creating required tables
		db.execSQL(CREATE_TABLE_INCIDENT);
		db.execSQL(CREATE_TABLE_RESULT);

	}

	/**
	 * Runs when the stored version is lower than DATABASE_VERSION. No data is migrated: both
	 * tables are dropped and rebuilt, so a device moving from version 1 to 2 ends with two empty
	 * tables and loses any saved incidents and results.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		
		Log.e("onUpgrade DB", "YES");

		// on upgrade drop older tables
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_INCIDENT);
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_RESULT);
		

		// create new tables
		onCreate(db);
	}

	/*
	 * Creating a incident
	 */
	public long createIncident(CreateIncident incident) {
		SQLiteDatabase db = this.getWritableDatabase();

		// Only the name fields, type ids, media, note and the two flags are written, so the
		// incident table's state, LGA, ward and polling unit id columns stay NULL.
		ContentValues values = new ContentValues();
		
		values.put(KEY_STATE_NAME, incident.getState_name());
		values.put(KEY_LGA_NAME, incident.getLga_name());
		values.put(KEY_WARD_NAME, incident.getWard_name());
		values.put(KEY_POLLING_UNIT_NAME, incident.getPolling_unit_name());
		values.put(KEY_INCIDENT_TYPE_ID, incident.getIncident_type_id());
		values.put(KEY_SUB_INCIDENT_TYPE_ID, incident.getSub_incident_type_id());
		values.put(KEY_MEDIA_TYPE, incident.getMedia_type());
		values.put(KEY_MEDIA_PATH, incident.getMedia_path());
		values.put(KEY_NOTE, incident.getNote());
		values.put(KEY_IS_ANONYMOUS, incident.getIsAnnonymous());
		values.put(KEY_IS_READY, incident.getIsReady());		

		// created_at comes from the device clock at save time, not from the incident. db.insert
		// returns the new rowid, or -1 if the insert fails, and that value goes straight to the
		// caller.
		values.put(KEY_CREATED_AT, getDateTime());

		// insert row
		return db.insert(TABLE_INCIDENT, null, values);
	}
	
	/*
	 * Creating a result
	 */
	public long createResult(CreateResult result) {
		SQLiteDatabase db = this.getWritableDatabase();

		// Every result column except id and created_at is copied from the CreateResult, and id is
		// left for SQLite to assign.
		ContentValues values = new ContentValues();
		
		values.put(KEY_ELECTION_TYPE, result.getElection_type());
		values.put(KEY_STATE_NAME, result.getState_name());
		values.put(KEY_LGA_NAME, result.getLga_name());
		values.put(KEY_WARD_NAME, result.getWard_name());
		values.put(KEY_POLLING_UNIT_NAME, result.getPolling_unit_name());
		values.put(KEY_STATE_ID, result.getState_id());
		values.put(KEY_LGA_ID, result.getLga_id());
		values.put(KEY_WARD_ID, result.getWard_id());
		values.put(KEY_POLLING_UNIT_ID, result.getPolling_unit_id());
		values.put(KEY_PARTIES_DATA, result.getParties_data());
		values.put(KEY_TOTAL_PARTY_VOTES, result.getTotal_party_votes());
		values.put(KEY_TOTAL_REGISTERED_VOTERS, result.getTotal_reg_voters());
		values.put(KEY_ACCREDITED_VOTERS, result.getAccredited_voters());
		values.put(KEY_TOTAL_VOTES, result.getTotal_votes());
		values.put(KEY_MEDIA_PATH, result.getMedia_path());
		values.put(KEY_NOTE, result.getNote());
		values.put(KEY_IS_READY, result.getIsReady());
		

		values.put(KEY_CREATED_AT, getDateTime());

		// insert row
		return db.insert(TABLE_RESULT, null, values);
	}

	/*
	 * get incident
	 */
	public CreateIncident getIncident(long id) {
		SQLiteDatabase db = this.getReadableDatabase();

		// id is a long, so the concatenated text is always a plain number and needs no quoting.
		String selectQuery = "SELECT  * FROM " + TABLE_INCIDENT + " WHERE "
				+ KEY_ID + " = " + id;

		// Logs the full query at error level on every call.
		Log.e(LOG, selectQuery);

		Cursor c = db.rawQuery(selectQuery, null);

		// rawQuery returns a cursor even when no row matches. The reads below assume moveToFirst
		// found the row, so id must belong to a row that was inserted and not yet deleted.
		if (c != null)
			c.moveToFirst();
		
		CreateIncident incident = new CreateIncident();
		// Columns are found by name through getColumnIndex, so these reads do not depend on the
		// column order in the CREATE statement.
		incident.setId(c.getInt(c.getColumnIndex(KEY_ID)));
		incident.setState_name((c.getString(c.getColumnIndex(KEY_STATE_NAME))));
		incident.setLga_name((c.getString(c.getColumnIndex(KEY_LGA_NAME))));
		incident.setWard_name((c.getString(c.getColumnIndex(KEY_WARD_NAME))));
		incident.setPolling_unit_name((c.getString(c.getColumnIndex(KEY_POLLING_UNIT_NAME))));
		incident.setIncident_type_id((c.getString(c.getColumnIndex(KEY_INCIDENT_TYPE_ID))));
		incident.setSub_incident_type_id((c.getString(c.getColumnIndex(KEY_SUB_INCIDENT_TYPE_ID))));
		incident.setMedia_type(c.getInt(c.getColumnIndex(KEY_MEDIA_TYPE)));
		incident.setMedia_path((c.getString(c.getColumnIndex(KEY_MEDIA_PATH))));
		incident.setNote((c.getString(c.getColumnIndex(KEY_NOTE))));
		incident.setIsAnnonymous(c.getInt(c.getColumnIndex(KEY_IS_ANONYMOUS)));
		incident.setIsReady(c.getInt(c.getColumnIndex(KEY_IS_READY)));
		// created_at comes back as the stored text in getDateTime's format, not as a Date.
		incident.setCreated_at((c.getString(c.getColumnIndex(KEY_CREATED_AT))));

		// The cursor is closed before returning, because the object already holds the copied
		// values.
		c.close();
		return incident;
	}
	
	/*
	 * get result
	 */
	public CreateResult getResult(long id) {
		SQLiteDatabase db = this.getReadableDatabase();

		String selectQuery = "SELECT  * FROM " + TABLE_RESULT + " WHERE "
				+ KEY_ID + " = " + id;

		Log.e(LOG, selectQuery);

		Cursor c = db.rawQuery(selectQuery, null);

		if (c != null)
			c.moveToFirst();
		
		// Reads back the columns createResult writes, plus id and created_at.
		CreateResult result = new CreateResult();
		result.setId(c.getInt((c.getColumnIndex(KEY_ID))));
		result.setElection_type(c.getInt(c.getColumnIndex(KEY_ELECTION_TYPE)));
		result.setState_name((c.getString(c.getColumnIndex(KEY_STATE_NAME))));
		result.setLga_name((c.getString(c.getColumnIndex(KEY_LGA_NAME))));
		result.setWard_name((c.getString(c.getColumnIndex(KEY_WARD_NAME))));
		result.setPolling_unit_name((c.getString(c.getColumnIndex(KEY_POLLING_UNIT_NAME))));
		result.setState_id((c.getString(c.getColumnIndex(KEY_STATE_ID))));
		result.setLga_id((c.getString(c.getColumnIndex(KEY_LGA_ID))));
		result.setWard_id((c.getString(c.getColumnIndex(KEY_WARD_ID))));
		result.setPolling_unit_id((c.getString(c.getColumnIndex(KEY_POLLING_UNIT_ID))));
		result.setParties_data((c.getString(c.getColumnIndex(KEY_PARTIES_DATA))));
		result.setTotal_party_votes((c.getString(c.getColumnIndex(KEY_TOTAL_PARTY_VOTES))));
		result.setTotal_reg_voters((c.getString(c.getColumnIndex(KEY_TOTAL_REGISTERED_VOTERS))));
		result.setAccredited_voters((c.getString(c.getColumnIndex(KEY_ACCREDITED_VOTERS))));
		result.setTotal_votes((c.getString(c.getColumnIndex(KEY_TOTAL_VOTES))));
		result.setMedia_path((c.getString(c.getColumnIndex(KEY_MEDIA_PATH))));
		result.setNote((c.getString(c.getColumnIndex(KEY_NOTE))));
		result.setIsReady(c.getInt(c.getColumnIndex(KEY_IS_READY)));
		result.setCreated_at((c.getString(c.getColumnIndex(KEY_CREATED_AT))));
		
		c.close();
		return result;
	}

	/*
	 * getting all incident
	 */
	public List<CreateIncident> getAllIncident() {
		// No ORDER BY is given, so rows come back in whatever order SQLite scans them.
		List<CreateIncident> incidents = new ArrayList<CreateIncident>();
		String selectQuery = "SELECT  * FROM " + TABLE_INCIDENT;

		Log.e(LOG, selectQuery);

		SQLiteDatabase db = this.getReadableDatabase();
		Cursor c = db.rawQuery(selectQuery, null);

		// looping through all rows and adding to list
		if (c.moveToFirst()) {
			// The loop runs only when moveToFirst succeeded, so an empty table yields an empty
			// list and no row is read.
			do {
				
				// A new object per row keeps the list entries independent of each other.
				CreateIncident incident = new CreateIncident();
				incident.setId(c.getInt(c.getColumnIndex(KEY_ID)));
				incident.setState_name((c.getString(c.getColumnIndex(KEY_STATE_NAME))));
				incident.setLga_name((c.getString(c.getColumnIndex(KEY_LGA_NAME))));
				incident.setWard_name((c.getString(c.getColumnIndex(KEY_WARD_NAME))));
				incident.setPolling_unit_name((c.getString(c.getColumnIndex(KEY_POLLING_UNIT_NAME))));
				incident.setIncident_type_id((c.getString(c.getColumnIndex(KEY_INCIDENT_TYPE_ID))));
				incident.setSub_incident_type_id((c.getString(c.getColumnIndex(KEY_SUB_INCIDENT_TYPE_ID))));
				incident.setMedia_type(c.getInt(c.getColumnIndex(KEY_MEDIA_TYPE)));
				incident.setMedia_path((c.getString(c.getColumnIndex(KEY_MEDIA_PATH))));
				incident.setNote((c.getString(c.getColumnIndex(KEY_NOTE))));
				incident.setIsAnnonymous(c.getInt(c.getColumnIndex(KEY_IS_ANONYMOUS)));
				incident.setIsReady(c.getInt(c.getColumnIndex(KEY_IS_READY)));
				incident.setCreated_at((c.getString(c.getColumnIndex(KEY_CREATED_AT))));
				
				incidents.add(incident);
			} while (c.moveToNext());
		}
		
		c.close();
		return incidents;
	}
	
	/*
	 * getting all result
	 */
	public List<CreateResult> getAllResult() {
		// Same pattern as getAllIncident: an empty table gives an empty list, and the cursor is
		// closed after the last row.
		List<CreateResult> results = new ArrayList<CreateResult>();
		String selectQuery = "SELECT  * FROM " + TABLE_RESULT;

		Log.e(LOG, selectQuery);

		SQLiteDatabase db = this.getReadableDatabase();
		Cursor c = db.rawQuery(selectQuery, null);

		// looping through all rows and adding to list
		if (c.moveToFirst()) {
			do {
				
				CreateResult result = new CreateResult();
				result.setId(c.getInt((c.getColumnIndex(KEY_ID))));
				result.setElection_type(c.getInt(c.getColumnIndex(KEY_ELECTION_TYPE)));
				result.setState_name((c.getString(c.getColumnIndex(KEY_STATE_NAME))));
				result.setLga_name((c.getString(c.getColumnIndex(KEY_LGA_NAME))));
				result.setWard_name((c.getString(c.getColumnIndex(KEY_WARD_NAME))));
				result.setPolling_unit_name((c.getString(c.getColumnIndex(KEY_POLLING_UNIT_NAME))));
				result.setState_id((c.getString(c.getColumnIndex(KEY_STATE_ID))));
				result.setLga_id((c.getString(c.getColumnIndex(KEY_LGA_ID))));
				result.setWard_id((c.getString(c.getColumnIndex(KEY_WARD_ID))));
				result.setPolling_unit_id((c.getString(c.getColumnIndex(KEY_POLLING_UNIT_ID))));
				result.setParties_data((c.getString(c.getColumnIndex(KEY_PARTIES_DATA))));
				result.setTotal_party_votes((c.getString(c.getColumnIndex(KEY_TOTAL_PARTY_VOTES))));
				result.setTotal_reg_voters((c.getString(c.getColumnIndex(KEY_TOTAL_REGISTERED_VOTERS))));
				result.setAccredited_voters((c.getString(c.getColumnIndex(KEY_ACCREDITED_VOTERS))));
				result.setTotal_votes((c.getString(c.getColumnIndex(KEY_TOTAL_VOTES))));
				result.setMedia_path((c.getString(c.getColumnIndex(KEY_MEDIA_PATH))));
				result.setNote((c.getString(c.getColumnIndex(KEY_NOTE))));
				result.setIsReady(c.getInt(c.getColumnIndex(KEY_IS_READY)));
				result.setCreated_at((c.getString(c.getColumnIndex(KEY_CREATED_AT))));
				
				results.add(result);
			} while (c.moveToNext());
		}
		
		c.close();
		return results;
	}

	/*
	 * update incident
	 */
	public int updateIncident(CreateIncident incident) {
		SQLiteDatabase db = this.getWritableDatabase();

		// Overwrites the same columns createIncident sets. created_at and id are left as they
		// were, and the row is matched by incident.getId().
		ContentValues values = new ContentValues();
		
		values.put(KEY_STATE_NAME, incident.getState_name());
		values.put(KEY_LGA_NAME, incident.getLga_name());
		values.put(KEY_WARD_NAME, incident.getWard_name());
		values.put(KEY_POLLING_UNIT_NAME, incident.getPolling_unit_name());
		values.put(KEY_INCIDENT_TYPE_ID, incident.getIncident_type_id());
		values.put(KEY_SUB_INCIDENT_TYPE_ID, incident.getSub_incident_type_id());
		values.put(KEY_MEDIA_TYPE, incident.getMedia_type());
		values.put(KEY_MEDIA_PATH, incident.getMedia_path());
		values.put(KEY_NOTE, incident.getNote());
		values.put(KEY_IS_ANONYMOUS, incident.getIsAnnonymous());
		// db.update returns how many rows changed: 1 when the id exists and 0 when it does not,
		// since id is the primary key.
		values.put(KEY_IS_READY, incident.getIsReady());
		
		// updating row
		return db.update(TABLE_INCIDENT, values, KEY_ID + " = ?",
				new String[] { String.valueOf(incident.getId()) });
	}
	
	/*
	 * update result
	 */
	public int updateResult(CreateResult result) {
		SQLiteDatabase db = this.getWritableDatabase();

		// Also rewrites the place id columns, unlike updateIncident. created_at stays as first
		// saved.
		ContentValues values = new ContentValues();
		
		values.put(KEY_ELECTION_TYPE, result.getElection_type());
		values.put(KEY_STATE_NAME, result.getState_name());
		values.put(KEY_LGA_NAME, result.getLga_name());
		values.put(KEY_WARD_NAME, result.getWard_name());
		values.put(KEY_POLLING_UNIT_NAME, result.getPolling_unit_name());
		values.put(KEY_STATE_ID, result.getState_id());
		values.put(KEY_LGA_ID, result.getLga_id());
		values.put(KEY_WARD_ID, result.getWard_id());
		values.put(KEY_POLLING_UNIT_ID, result.getPolling_unit_id());
		values.put(KEY_PARTIES_DATA, result.getParties_data());
		values.put(KEY_TOTAL_PARTY_VOTES, result.getTotal_party_votes());
		values.put(KEY_TOTAL_REGISTERED_VOTERS, result.getTotal_reg_voters());
		values.put(KEY_ACCREDITED_VOTERS, result.getAccredited_voters());
		values.put(KEY_TOTAL_VOTES, result.getTotal_votes());
		values.put(KEY_MEDIA_PATH, result.getMedia_path());
		values.put(KEY_NOTE, result.getNote());
		// As with incidents, the return value is 1 for a matched id and 0 when no row has that id.
		values.put(KEY_IS_READY, result.getIsReady());

		// updating row
		return db.update(TABLE_RESULT, values, KEY_ID + " = ?",
				new String[] { String.valueOf(result.getId()) });
	}

	/*
	 * delete incident
	 */
	public void deleteIncident(long id) {
		SQLiteDatabase db = this.getWritableDatabase();
		// id is bound as a string argument. Deleting an id that is already gone changes nothing
		// and raises no error.
		db.delete(TABLE_INCIDENT, KEY_ID + " = ?",
				new String[] { String.valueOf(id) });
	}
	
	/*
	 * delete result
	 */
	public void deleteResult(long id) {
		// Works like deleteIncident, on the result table.
		SQLiteDatabase db = this.getWritableDatabase();
		db.delete(TABLE_RESULT, KEY_ID + " = ?",
				new String[] { String.valueOf(id) });
	}

	// closing database
	public void closeDB() {
		// getReadableDatabase returns the helper's cached connection when one is open. After it is
		// closed, the next helper call opens the database again.
		SQLiteDatabase db = this.getReadableDatabase();
		if (db != null && db.isOpen())
			db.close();
	}

	/**
	 * get datetime
	 * */
	private String getDateTime() {
		// Formats the current local device time with a 24-hour clock and zero-padded fields, so
		// 9:05:03 in the evening is written as 21:05:03 after the date. This matches the
		// YYYY-MM-DD HH:MM:SS text that SQLite date functions read. A new formatter is built per
		// call because SimpleDateFormat is not thread-safe.
		SimpleDateFormat dateFormat = new SimpleDateFormat(
				"yyyy-MM-dd HH:mm:ss", Locale.getDefault());
		Date date = new Date();
		return dateFormat.format(date);
	}
}
