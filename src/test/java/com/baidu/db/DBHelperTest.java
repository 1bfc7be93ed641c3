/*
 * Exercises the database helper's insert, query, update and delete on the shop history table under
 * Robolectric. It also calls onUpgrade directly on a fresh in-memory database to check that a jump
 * across several versions creates the later tables. Query results are compared as joined name
 * strings built by names.
 */
package com.baidu.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import com.baidu.db.SqliteConstants.ShopHistory;

@RunWith(RobolectricTestRunner.class)
public class DBHelperTest {

	/**
	 * Builds one history row, whose timestamp drives the sort orders checked below.
	 */
	private static ContentValues shop(String id, String name, long time) {
		ContentValues values = new ContentValues();
		values.put(ShopHistory.SHOP_ID, id);
		values.put(ShopHistory.SHOP_NAME, name);
		values.put(ShopHistory.TIMESTAMP, time);
		return values;
	}

	/**
	 * Joins every SHOP_NAME in cursor order, each followed by ';' (two rows give "a;b;"), then
	 * closes the cursor so each query in the test is released.
	 */
	private static String names(Cursor c) {
		StringBuilder sb = new StringBuilder();
		while (c.moveToNext()) {
			sb.append(c.getString(c.getColumnIndexOrThrow(ShopHistory.SHOP_NAME))).append(';');
		}
		c.close();
		return sb.toString();
	}

	@Test
	public void insertQueryUpdateDeleteOnShopHistory() {
		DBHelper helper = DBHelper.getInstance(RuntimeEnvironment.getApplication());
		helper.openDataBase();
		// the helper is one per process, so screens tested before may have left rows
		helper.delete(DBHelper.SHOP_HISTORY, null, null);
		// Timestamps 100, 200 and 300 make the descending order rows 3, 2, 1.
		assertTrue(helper.insert(DBHelper.SHOP_HISTORY, shop("1", "面馆", 100)) > 0);
		assertTrue(helper.insert(DBHelper.SHOP_HISTORY, shop("2", "茶楼", 200)) > 0);
		assertTrue(helper.insert(DBHelper.SHOP_HISTORY, shop("3", "书店", 300)) > 0);

		// the caller's sort order is used, and paging takes start and count
		assertEquals("书店;茶楼;面馆;", names(helper.query(DBHelper.SHOP_HISTORY, null, null, null, "timestamp desc")));
		// Start 1 and count 1 skip the newest row and return only the row with timestamp 200.
		assertEquals("茶楼;", names(helper.query(DBHelper.SHOP_HISTORY, null, null, null, "timestamp desc", 1, 1)));

		ContentValues rename = new ContentValues();
		rename.put(ShopHistory.SHOP_NAME, "新茶楼");
		// Update takes a literal where clause with no arguments and returns the number of rows
		// changed.
		assertEquals(1, helper.update(DBHelper.SHOP_HISTORY, ShopHistory.SHOP_ID + "='2'", rename));
		assertEquals(1, helper.delete(DBHelper.SHOP_HISTORY, ShopHistory.SHOP_ID + "=?", new String[] { "1" }));
		// After renaming id 2 and deleting id 1, ascending order is timestamp 200 then 300.
		assertEquals("新茶楼;书店;", names(helper.query(DBHelper.SHOP_HISTORY, null, null, null, "timestamp asc")));
		// An unknown table code yields -1 instead of an exception.
		assertEquals(-1, helper.insert(99, shop("4", "x", 1)));
	}

	@Test
	public void upgradeAcrossSeveralVersionsCreatesEveryLaterTable() {
		// a database from version 3 has no upload list yet; the jump to 7 adds the tables of 4, 5 and 6 too
		SQLiteDatabase db = SQLiteDatabase.create(null);
		DBHelper.getInstance(RuntimeEnvironment.getApplication()).onUpgrade(db, 3, 7);
		Cursor c = db.rawQuery("select name from sqlite_master where type='table' and name in (?,?,?)",
				new String[] { SqliteConstants.PictureUploadList.TABLE_NAME,
						SqliteConstants.SessionNetworkTime.TABLE_NAME, SqliteConstants.PassportErrCollect.TABLE_NAME });
		// All three table names must be found, and a count below 3 means a version step was
		// skipped.
		assertEquals(3, c.getCount());
		c.close();
		db.close();
	}
}
