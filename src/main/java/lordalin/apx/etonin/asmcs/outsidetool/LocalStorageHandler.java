/*
 * Stores chat messages in one SQLite table and reads them back by room number. insert adds a row,
 * get returns a room's rows in insertion order, the two update methods mark messages read
 * depending on who sent them, and the delete methods clear one room or every row.
 */
package lordalin.apx.etonin.asmcs.outsidetool;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/** 채팅 메세지 로컬 저장소 (열 순서: _id, rnum, sender, message, date, read). 방번호가 없으면(null) 아무 줄에도 해당하지 않음 */
public class LocalStorageHandler extends SQLiteOpenHelper {

	private static final String DATABASE_NAME = "chatstorage.db";
	private static final int DATABASE_VERSION = 1;
	private static final String TABLE = "chat";

	public LocalStorageHandler(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE " + TABLE + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, rnum TEXT, sender TEXT, message TEXT, date TEXT, read TEXT)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Runs only when DATABASE_VERSION exceeds the stored version; all stored messages are
		// dropped and an empty table is recreated.
		db.execSQL("DROP TABLE IF EXISTS " + TABLE);
		onCreate(db);
	}

	public long insert(String sender, String rnum, String message, String date, String read) {
		ContentValues values = new ContentValues();
		values.put("rnum", rnum);
		values.put("sender", sender);
		values.put("message", message);
		values.put("date", date);
		values.put("read", read);
		// Returns the new row id, or -1 if the insert fails.
		return getWritableDatabase().insert(TABLE, null, values);
	}

	public Cursor get(String rnum) {
		// AUTOINCREMENT never reuses ids, so ordering by _id gives insertion order; the caller
		// owns and must close the Cursor.
		return getReadableDatabase().rawQuery("SELECT _id, rnum, sender, message, date, read FROM " + TABLE + " WHERE rnum = ? ORDER BY _id", new String[] { String.valueOf(rnum) });
	}

	// 상대방이 내 메세지를 읽음
	public void updateRead(String rnum, String myIdx) {
		ContentValues values = new ContentValues();
		values.put("read", "1");
		// Matches rows in the room sent by myIdx, marking my own messages as read.
		getWritableDatabase().update(TABLE, values, "rnum = ? AND sender = ?", new String[] { String.valueOf(rnum), String.valueOf(myIdx) });
	}

	// 내가 상대방 메세지를 읽음
	public void updateReadOther(String rnum, String myIdx) {
		ContentValues values = new ContentValues();
		values.put("read", "1");
		// Marks every row in the room not sent by myIdx; a row with a null sender compares as
		// unknown and matches neither update.
		getWritableDatabase().update(TABLE, values, "rnum = ? AND sender <> ?", new String[] { String.valueOf(rnum), String.valueOf(myIdx) });
	}

	public void deleteChatroom(String rnum) {
		getWritableDatabase().delete(TABLE, "rnum = ?", new String[] { String.valueOf(rnum) });
	}

	public void deleteAll() {
		getWritableDatabase().delete(TABLE, null, null);
	}
}
