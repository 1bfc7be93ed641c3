/*
 * Records shops the user has viewed as rows in table 2 of the shared DBHelper, keeping at most
 * MAX_COUNT rows. insertHistory first drops any earlier row for the same shop id. If the table is
 * then full, it evicts the rows holding the oldest timestamp. It then stores the shop with the
 * current time, so a re-viewed shop moves to the top of getAllHistoryItems. The constructor opens
 * the database and closeDB closes it.
 */
package com.baidu.shenbian.dbcontroller;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.baidu.db.DBHelper;
import com.baidu.shenbian.model.model.ShopModel;

/**
 * 商户浏览历史
 * 
 */
public class ShopHistoryController {
    private DBHelper mHelper;
    /**
     * Cap on stored rows. With 50 rows present and a new shop id, the oldest row is deleted before
     * the insert, so the count stays at 50.
     */
    private int MAX_COUNT = 50;

    public ShopHistoryController(Context context) {
        mHelper = DBHelper.getInstance(context);
        mHelper.openDataBase();
    }

    // 插入一条浏览历史
    public void insertHistory(ShopModel shop) {

        // Shops whose model reports itself as not valid are not stored.
        if (!shop.isRightModel()) {
            return;
        }

        // Deleting the old row first keeps one row per shop id and lowers the count, so a repeat
        // visit at 50 rows evicts nothing.
        if (isExist(shop.id)) {
            removeShopRecords(shop.id);
        }

        if (isFull()) {
            removeEarliestRecords();
        }

        ContentValues cv = new ContentValues();
        cv.put("name", shop.name);
        cv.put("shop_id", shop.id);
        cv.put("rate", shop.score);
        cv.put("comment_count", shop.commentCount);
        cv.put("address", shop.address);
        cv.put("timestamp", System.currentTimeMillis());

        mHelper.insert(2, cv);
    }

    // 获取所有历史记录条目
    public Cursor getAllHistoryItems() {
        // Returns every column of every row, most recent timestamp first. The caller closes the
        // cursor.
        return mHelper.query(2, null, null, null,
                "timestamp  desc");
    }

    public int getCount() {
        Cursor cursor = getAllHistoryItems();
        int count = 0;
        if (cursor == null) {
            count = 0;
        } else {
            count = cursor.getCount();
            cursor.close();
        }
        return count;
    }

    private boolean isExist(String shopId) {
        boolean duplicated = false;
        Cursor c = mHelper.query(2,
                new String[] { "shop_id" }, "shop_id=?", new String[] { shopId }, "");
        if (c != null) {
            duplicated = c.moveToFirst();
            c.close();
        }

        return duplicated;
    }

    private boolean isFull() {
        // Counts by running the full query, so the cost grows with the table.
        return getCount() >= MAX_COUNT;
    }

    // 删除浏览记录
    private void removeShopRecords(String shopId) {
        mHelper.delete(2, "shop_id=?", new String[] { shopId });
    }

    private void removeEarliestRecords() {
        // Deletes every row whose timestamp equals the minimum, which is more than one row if two
        // inserts shared the same millisecond.
        Cursor c = mHelper.query(2,
                new String[] { "min(timestamp)" }, null, null, null);
        if (c.moveToFirst()) {
            long timestamp = c.getLong(0);
            mHelper.delete(2, "timestamp=?",
                    new String[] { timestamp + "" });
            c.close();
        }
    }

    // 清空表
    public void clearHistory() {
        // A null where clause deletes all rows of table 2.
        mHelper.delete(2, null, null);
    }

    // 关闭数据库
    public void closeDB() {
        // Any exception from closing is swallowed.
        try {
            mHelper.closeDataBase();
        } catch (Exception e) {
        }
    }
}
