package pws.example.second.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import static pws.example.second.data.PWOpenHelper.*;

/**
 * The activities' access to the stored entries. The database stays open until close(), so
 * ListActivity can requery the cursor of queryName when it comes back.
 */
public class PWAdapter {

	private final SQLiteDatabase db;

	public PWAdapter(Context context) {
		db = new PWOpenHelper(context).getWritableDatabase();
	}

	public long insertDetails(String site, String user, String pw, String timeStamp) {
		return db.insert(TABLE_NAME, null, values(site, user, pw, timeStamp));
	}

	/** _id and SITENAME of every entry, oldest stamp first. */
	public Cursor queryName() {
		return db.query(TABLE_NAME, new String[] { KEY_ID, SITENAME }, null, null, null, null, TIMESTAMP);
	}

	public Cursor queryAll(int rowId) {
		return db.query(TABLE_NAME, null, KEY_ID + " = ?", new String[] { String.valueOf(rowId) },
				null, null, null);
	}

	public int updateDetail(int rowId, String site, String user, String pw, String timeStamp) {
		return db.update(TABLE_NAME, values(site, user, pw, timeStamp), KEY_ID + " = ?",
				new String[] { String.valueOf(rowId) });
	}

	public int deleteOneRecord(int rowId) {
		return db.delete(TABLE_NAME, KEY_ID + " = ?", new String[] { String.valueOf(rowId) });
	}

	public void close() {
		db.close();
	}

	private ContentValues values(String site, String user, String pw, String timeStamp) {
		ContentValues values = new ContentValues();
		values.put(SITENAME, site);
		values.put(USERNAME, user);
		values.put(PASSWORD, pw);
		values.put(TIMESTAMP, timeStamp);
		return values;
	}
}
