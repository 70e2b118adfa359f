/*
 * Opens or creates the SQLite file of stored entries and defines the names that PWAdapter's
 * queries use. The table is made once, on the first open, with a key column followed by four text
 * columns.
 */
package pws.example.second.data;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Creates the one table of stored entries. Its columns stay in this order: EditActivity reads
 * columns 1 to 3 as site, username and password.
 */
public class PWOpenHelper extends SQLiteOpenHelper {

	public static final String DATABASE_NAME = "passwords.db";
	/**
	 * SQLiteOpenHelper compares this with the version stored in the file, and raising it makes
	 * onUpgrade run on existing databases.
	 */
	public static final int DATABASE_VERSION = 1;
	public static final String TABLE_NAME = "PASSWORDS";
	/**
	 * Android's cursor adapters look up a column called _id. AUTOINCREMENT keeps the ids of
	 * deleted rows from being handed out again.
	 */
	public static final String KEY_ID = "_id";
	public static final String SITENAME = "SITENAME";
	public static final String USERNAME = "USERNAME";
	public static final String PASSWORD = "PASSWORD";
	public static final String TIMESTAMP = "TIMESTAMP";

	public PWOpenHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE " + TABLE_NAME + " (" + KEY_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
				+ SITENAME + " TEXT, " + USERNAME + " TEXT, " + PASSWORD + " TEXT, " + TIMESTAMP + " TEXT)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}
}
