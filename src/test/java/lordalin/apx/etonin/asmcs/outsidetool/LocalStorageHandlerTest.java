package lordalin.apx.etonin.asmcs.outsidetool;

import static org.junit.Assert.assertEquals;

import android.database.Cursor;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The read marks a chat shows: rows of one room oldest first, mine read by the partner, the partner's read by me. */
@RunWith(RobolectricTestRunner.class)
public class LocalStorageHandlerTest {

	/**
	 * Joins columns 2, 3 and 5 of each row as "a:b:c", space-separated in cursor order; a room
	 * with no rows gives "".
	 */
	static String rows(LocalStorageHandler db, String rnum) {
		StringBuilder sb = new StringBuilder();
		Cursor c = db.get(rnum);
		while (c.moveToNext())
			sb.append(c.getString(2)).append(':').append(c.getString(3)).append(':').append(c.getString(5)).append(' ');
		c.close();
		return sb.toString().trim();
	}

	@Test
	public void readMarksPerRoomAndSide() {
		LocalStorageHandler db = new LocalStorageHandler(RuntimeEnvironment.getApplication());
		db.insert("7", "100", "안녕", "2026-12-10 10:00:00", "0");
		db.insert("7|9", "100", "반가워", "2026-12-10 10:01:00", "0");
		db.insert("7", "200", "다른방", "2026-12-10 10:02:00", "0");
		db.close(); // callers go on using it after close
		assertEquals("7:안녕:0 7|9:반가워:0", rows(db, "100"));

		// Only the row stored as "7" turns to 1; the "7|9" row is left for updateReadOther.
		db.updateRead("100", "7");
		assertEquals("7:안녕:1 7|9:반가워:0", rows(db, "100"));
		db.updateReadOther("100", "7");
		assertEquals("7:안녕:1 7|9:반가워:1", rows(db, "100"));
		// Read marks stay within room 100.
		assertEquals("7:다른방:0", rows(db, "200"));

		db.deleteChatroom("100");
		assertEquals("", rows(db, "100"));
		assertEquals("7:다른방:0", rows(db, "200"));
		db.deleteAll();
		assertEquals("", rows(db, "200"));
	}
}
