package com.belrotia.android.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Process-wide holder for a DB-updated flag and a version number kept in the "DatabasePref"
 * preferences file.
 */
public class DatabaseSession {

	SharedPreferences pref;
	
	// Editor for Shared preferences
	SharedPreferences.Editor editor;
	
	// Context
	Context _context;
	
	// Shared pref mode
	int PRIVATE_MODE = Context.MODE_PRIVATE;
	
	// Sharedpref file name
	private static final String PREF_NAME = "DatabasePref";	
	
	private static final String IS_DB_UPDATED = "IsDBUpdated";
	
	private static final String KEY_DB_VERSION = "DBVersion";
	
	private static DatabaseSession appSession;
	
	// Constructor
	private DatabaseSession(Context context){
		this._context = context;
		pref = _context.getSharedPreferences(PREF_NAME, PRIVATE_MODE);
		editor = pref.edit();
	}
	
	/**
	 * Only the first caller's context is kept. Contexts passed on later calls are ignored.
	 */
	public static DatabaseSession getMySession(Context context) {
		if (appSession == null) {
			appSession = new DatabaseSession(context);
		}
		return appSession;
	}
	
	/**
	 * set to true DB session
	 * */
	public void setTrue(){
		editor.putBoolean(IS_DB_UPDATED, true);
		// This class only ever writes 1 as the version, which matches the default read in
		// isVersionChanged.
		editor.putInt(KEY_DB_VERSION, 1);
		editor.commit();
	}
	
	/**
	 * set to false DB session
	 * */
	public void setFalse(){
		editor.putBoolean(IS_DB_UPDATED, false);
		editor.commit();
	}
	
	/**
	 * check if version changed
	 * */
	public boolean isVersionChanged(){
		// A missing key counts as version 1, so this is false on a fresh install.
		return pref.getInt(KEY_DB_VERSION, 1)!=1;
	}	
	
	/**
	 * check if DB updated
	 * */	
	public boolean IsDBUpdated(){
		// Defaults to true when setTrue or setFalse has never been called.
		return pref.getBoolean(IS_DB_UPDATED, true);
	}
}
