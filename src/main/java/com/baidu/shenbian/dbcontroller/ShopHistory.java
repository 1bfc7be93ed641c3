/*
 * Keeps recently viewed shops in DBHelper table 2, capped at MAX_COUNT rows and read newest first.
 * Inserting a shop first deletes its existing row, so a shop id added only through this path
 * appears once, then evicts the oldest row when the cap is reached. The constructor opens the
 * shared database and closeDB closes it.
 */
package com.baidu.shenbian.dbcontroller;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.baidu.db.DBHelper;
import com.baidu.shenbian.model.BaseShopInfoModel;

public class ShopHistory {
	private DBHelper mHelper;
	private int MAX_COUNT = 50;
	
	public ShopHistory(Context context){
		mHelper = DBHelper.getInstance(context);
		mHelper.openDataBase();
	}
	
	
	/**
	 * Models that are not valid are ignored. With 50 rows and a new shop, the oldest row is
	 * removed (49) and the insert restores 50. A shop already listed is removed first, leaving 49,
	 * so no row is evicted.
	 */
	public void insertHistory(BaseShopInfoModel model){
		if(!model.isRightModel()){
			return;
		}
		if(isExist(model.getShopId())){
			removeShopRecords(model.getShopId());
		}
		
		if(isFull()){
			removeEarliestRecords();
		}
		ContentValues cv = new ContentValues();
		cv.put("name", model.getShopName());
		cv.put("shop_id", model.getShopId());
		cv.put("rate", model.getShopScore());
		cv.put("comment_count", model.getShopCmtCount());
		cv.put("address", model.getShopAddr());
		cv.put("timestamp", System.currentTimeMillis());
		mHelper.insert(2, cv);
	}
	
	public Cursor getAllHistoryItems(){
		return mHelper.query(2, null, null, null, "timestamp  desc");
	}
	
	public int getCount(){
		Cursor cursor = getAllHistoryItems();
		int count = cursor.getCount();
		cursor.close();
		return count;
	}
	
	private boolean isExist(String id){
		Cursor cursor = mHelper.query(2, 
				new String[]{ "shop_id" }, 
				"shop_id=?", new String[]{ id }, "");
		// True when at least one row has this shop id.
		boolean result = cursor.moveToFirst();
		cursor.close();
		return result;
	}
	
	private boolean isFull(){
		return getCount() >= MAX_COUNT;
	}
	
	private void removeShopRecords(String id){
		mHelper.delete(2, "shop_id=?", new String[]{ id});
	}
	
	/**
	 * Finds the smallest timestamp with min() and deletes every row with exactly that value, which
	 * can be more than one row.
	 */
	private void removeEarliestRecords(){
		Cursor cursor = 
			mHelper.query(2, new String[]{ "min(timestamp)" }, 
				null, null, null);
		if(cursor.moveToFirst()){
			long time = cursor.getLong(0);
			mHelper.delete(2, 
						"timestamp=?", new String[]{ time + "" });
			cursor.close();
		}
	}
	
	public void clearHistory(){
		mHelper.delete(2, null, null);
	}
	
	public void closeDB(){
		try{
			mHelper.closeDataBase();
		}catch(Exception e){
			
		}
	}
}
