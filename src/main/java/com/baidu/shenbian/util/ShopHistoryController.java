/*
 * Keeps a recently viewed shop list in table 2, capped at MAX_COUNT rows, with a null cursor from
 * the helper counted as an empty table. insertHistory skips models failing isRightModel and
 * deletes earlier rows for the same shop_id, so each shop appears once. When 50 or more rows
 * remain, the rows with the smallest timestamp are evicted before the new row is inserted with the
 * current time. Reads come back newest first.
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
public class ShopHistoryController {
    private DBHelper mHelper;
    /**
     * Row cap; isFull compares with >=, so inserts keep the table at 50 rows.
     */
    private int MAX_COUNT = 50;

    /**
     * 构造函数
     * 
     * @param context
     */
    public ShopHistoryController(Context context) {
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
        // A shop viewed again loses its old row and gets a fresh timestamp, moving it to the top.
        if (isExist(shopModel.getShopId()))
            removeShopRecords(shopModel.getShopId());// 如果已经存在，先把已经存在的旧的记录删除
        // Runs after the duplicate removal: with 50 rows including shop A, reinserting A drops to
        // 49, isFull is false, and nothing is evicted.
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
        // Newest first; the caller must close the returned cursor.
        return mHelper.query(2, null, null, null, "timestamp  desc");
    }

    /**
     * 获取数量函数
     * 
     * @return
     */
    public int getCount() {
        Cursor c = getAllHistoryItems();
        // A null cursor counts as zero rows, which also makes isFull report not full.
        if(c == null){
        	return 0;        	
        }  
        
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
    	boolean ret = false;
    	
        Cursor c = mHelper.query(2, new String[] {
            "shop_id"
        }, "shop_id=?", new String[] {
            shopId
        }, "");
        
        // A null cursor is treated as the shop not being present, so no delete runs.
        if (c == null) {
			return false;
		}  
        
        // True only when at least one row carries this shop_id.
        ret = c.moveToFirst();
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
        // The aggregate yields a single row holding the oldest timestamp in the table.
        Cursor c = mHelper.query(2, new String[] {
            "min(timestamp)"
        }, null, null, null);
        if (c.moveToFirst()) {
            long tempTime = c.getLong(0);
            String tmpStrTime = tempTime + "";
            // Deletes every row with that exact millisecond, so ties evict more than one row.
            mHelper.delete(2, "timestamp=?", new String[] {
                tmpStrTime + ""
            });
            c.close();
        }
    }

    public void clearHistory() {
        // No where clause, so all rows of table 2 are removed.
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
