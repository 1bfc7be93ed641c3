/*
 * Keeps a recently viewed shop list in table 2, capped at MAX_COUNT rows. insertHistory ignores
 * models that fail isRightModel. It then removes any rows with the same shop_id, so a shop appears
 * once and moves to the top. If 50 or more rows remain, the rows with the smallest timestamp are
 * deleted before the new row is inserted with the current time. getAllHistoryItems lists rows
 * newest first.
 */
package com.baidu.shenbian.util;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.baidu.db.DBHelper;
import com.baidu.shenbian.model.BaseShopInfoModel;

/**
 * 插入数据库，数据库中有50条数据，大于50就删除最旧的
 * 
 */
public class ShopHistory {
    private DBHelper mHelper;
    /**
     * Row cap checked by isFull with >=, so the table settles at 50 rows.
     */
    private int MAX_COUNT = 50;

    /**
     * 构造函数
     * 
     * @param context
     */
    public ShopHistory(Context context) {
        mHelper = DBHelper.getInstance(context);
        mHelper.openDataBase();
    }

    /**
     * 插入一条记录，如果已经存在，先把已经存在的旧的记录删除
     * 
     * @param shopModel
     */
    public void insertHistory(BaseShopInfoModel shopModel) {
        if (!shopModel.isRightModel())
            return;
        // A shop viewed again loses its old row and gets a fresh timestamp.
        if (isExist(shopModel.getShopId()))
            removeShopRecords(shopModel.getShopId());// 如果已经存在，先把已经存在的旧的记录删除
        // Checked after the duplicate removal: with 50 rows including shop A, reinserting A drops
        // to 49, isFull is false, nothing is evicted, and the count returns to 50.
        if (isFull())
            removeEarliestRecords();

        ContentValues contentValues = new ContentValues();
        contentValues.put("name", shopModel.getShopName());
        contentValues.put("shop_id", shopModel.getShopId());
        contentValues.put("rate", shopModel.getShopScore());
        contentValues.put("comment_count", shopModel.getShopCmtCount());
        contentValues.put("address", shopModel.getShopAddr());
        contentValues.put("timestamp", System.currentTimeMillis());
        mHelper.insert(2, contentValues);
    }

    /**
     * 获取列表函数
     * 
     * @return cursor
     */
    public Cursor getAllHistoryItems() {
        // Newest first; the caller must close the cursor.
        return mHelper.query(2, null, null, null, "timestamp  desc");
    }

    /**
     * 获取数量函数
     * 
     * @return
     */
    public int getCount() {
        Cursor c = getAllHistoryItems();
        int count = c.getCount();
        c.close();
        return count;
    }

    /**
     * 判断记录是否存在
     * 
     * @param shopId
     * @return
     */
    private boolean isExist(String shopId) {
        Cursor c = mHelper.query(2, new String[] {
            "shop_id"
        }, "shop_id=?", new String[] {
            shopId
        }, "");
        // moveToFirst is true only when at least one row has this shop_id.
        boolean ret = c.moveToFirst();
        c.close();
        return ret;
    }

    /**
     * 判断该表是否已满 默认的是50条
     * 
     * @return
     */
    private boolean isFull() {
        if (getCount() >= MAX_COUNT)
            return true;
        else
            return false;
    }

    /**
     * 根据shopid的键值删除某条记录
     * 
     * @param shopId
     */
    private void removeShopRecords(String shopId) {
        mHelper.delete(2, "shop_id=?", new String[] {
            shopId
        });
    }

    /**
     * 删除最旧的记录
     */
    private void removeEarliestRecords() {
        // The aggregate returns a single row holding the oldest timestamp in the table.
        Cursor c = mHelper.query(2, new String[] {
            "min(timestamp)"
        }, null, null, null);
        if (c.moveToFirst()) {
            long tempTime = c.getLong(0);
            String tmpStrTime = tempTime + "";
            // Every row sharing that millisecond timestamp is deleted, so ties evict more than one
            // row.
            mHelper.delete(2, "timestamp=?", new String[] {
                tmpStrTime + ""
            });
            c.close();
        }
    }

    public void clearHistory() {
        // No where clause, so every row of table 2 is removed.
        mHelper.delete(2, null, null);
    }

    public void closeDB() {
        // Exceptions from closing are swallowed.
        try {
            mHelper.closeDataBase();
        } catch (Exception e) {
        }
    }
}
