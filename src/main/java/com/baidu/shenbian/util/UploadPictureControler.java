/*
 * Stores pending share uploads as rows in table 4 of the DBHelper database and answers lookups on
 * them. Each row is found by its picture_path key, which key() derives from the model. A row holds
 * the model's fields plus an is_upload flag and an insert timestamp. insertPicture adds a row or
 * returns the existing id, setHasUpload marks a row uploaded, getModeFromId rebuilds a model from
 * a row, and the delete methods remove rows. Most methods call openDataBase before they touch the
 * table.
 */
package com.baidu.shenbian.util;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.baidu.db.DBHelper;
import com.baidu.shenbian.model.TakePhotoDataIntentModel;

/**
 * 上传图片的控制器
 * 
 */
public class UploadPictureControler {

    private static final String sTag = "UploadPictureControler";

    /**
     * The shared instance from DBHelper.getInstance, opened here and again before most queries.
     */
    private DBHelper mHelper;

    /**
     * Opens the database at construction so the instance is ready for its first query.
     */
    public UploadPictureControler(Context context) {
        mHelper = DBHelper.getInstance(context);
        mHelper.openDataBase();
    }

    /**
     * Returns the _id of the first row whose picture_path equals the argument, or -1 when there is
     * none.
     */
    public int getPictureIdByPath(String imagePath) {
        // -1 is the not-found value that insertPicture passes on and that setHasUpload checks.
        int id = -1;
        mHelper.openDataBase();
        Cursor cursor = mHelper.query(4, null,
                "picture_path=?", new String[] { imagePath }, "");
        if (cursor != null) {
            if (cursor.moveToNext()) {
                int idIndex = cursor.getColumnIndex("_id");
                id = cursor.getInt(idIndex);
            }
            cursor.close();
        }
        return id;
    }

    /**
     * Deletes by the model's key, so a text-only share is removed by its modelId.
     */
    public void delectPicture(TakePhotoDataIntentModel picture) {
        mHelper.openDataBase();
        delectPicture(key(picture));
    }
    
    /**
     * Returns a new default model when no row has this id.
     */
    public TakePhotoDataIntentModel getModeFromId(int id) {
        mHelper.openDataBase();
        Cursor cursor = mHelper.query(4, null,
                "_id=?", new String[] { id + "" }, "timestamp  desc");
        TakePhotoDataIntentModel model = new TakePhotoDataIntentModel();
        if (cursor != null) {
            if (cursor.moveToNext()) {
                model.shopId = cursor.getString(cursor.getColumnIndex("shop_id"));
                model.shopName = cursor.getString(cursor.getColumnIndex("shop_name"));
                model.commondity = cursor.getString(cursor.getColumnIndex("commodity_name"));
                // a share without a picture is stored under its modelId, a number
                String key = cursor.getString(cursor.getColumnIndex("picture_path"));
                // An all-digit key becomes modelId and anything else becomes imagePath: "123"
                // restores modelId "123", while "/sdcard/a.jpg" restores imagePath.
                if (key != null && key.matches("\\d+")) {
                    model.modelId = key;
                } else {
                    model.imagePath = key;
                }
                model.content = cursor.getString(cursor.getColumnIndex("content"));
                model.userId = cursor.getString(cursor.getColumnIndex("user_id"));
                String isRenRenSns = cursor.getString(cursor.getColumnIndex("is_renren_sns"));
                // The flag columns are written as 1 or 0 and read back here as strings through
                // isTureWhiteInt.
                model.isRenRenSns = isTureWhiteInt(isRenRenSns);
                String isSinaSns = cursor.getString(cursor.getColumnIndex("is_sina_sns"));
                model.isSinaSns = isTureWhiteInt(isSinaSns);
                String isCommodityShop = cursor.getString(cursor.getColumnIndex("is_commodity_shop"));
                model.isCommondityShop = isTureWhiteInt(isCommodityShop);
                model.filterName = cursor.getString(cursor.getColumnIndex("image_filter_name"));
                model.round = cursor.getString(cursor.getColumnIndex("image_filter_num"));
                model.latitude = cursor.getString(cursor.getColumnIndex("latitude"));
                model.longitude = cursor.getString(cursor.getColumnIndex("longitude"));
                model.time = cursor.getString(cursor.getColumnIndex("time"));
                model.gradeId = cursor.getInt(cursor.getColumnIndex("grade_id"));
                model.classId = cursor.getInt(cursor.getColumnIndex("class_id"));
                model.englishName = cursor.getString(cursor.getColumnIndex("english_name"));
                model.chineseName = cursor.getString(cursor.getColumnIndex("chinese_name"));
                model.iLike = cursor.getInt(cursor.getColumnIndex("ilike")) == 1;
            }
            cursor.close();
        } 
        return model;
    }
    
    /**
     * Null or empty gives false, and otherwise only the exact string "1" is true, so "0" and
     * "true" both give false.
     */
    private boolean isTureWhiteInt(String value) {
        boolean result = false;
        if (Util.isEmpty(value)) {
            result = false;
        } else {
            result = value.equals("1");
        }
        
        return result;
    }

    public void isUpload(TakePhotoDataIntentModel picture) {
        isUploadByPath(key(picture));
    }
    
    public void isExist(TakePhotoDataIntentModel picture) {
        isExist(key(picture));
    }

    /**
     * The row's key, kept in picture_path: the imagePath of a share with a picture, else its modelId.
     */
    private static String key(TakePhotoDataIntentModel picture) {
        return picture.hasImagePath() ? picture.imagePath : picture.modelId;
    }
    
    /**
     * Returns the new row id, the existing row's id when a row already holds this key (a retry), or
     * -1 for an invalid model.
     */
    public int insertPicture(TakePhotoDataIntentModel picture) {
        mHelper.openDataBase();
        int result = -1;
        if (picture.isRightModel()) {
            if (!isExist(key(picture))) {
                ContentValues values = new ContentValues();
                values.put("commodity_name", picture.commondity);
                values.put("picture_path", key(picture));
                values.put("shop_id", picture.shopId);
                values.put("image_filter_name", picture.filterName);
                values.put("image_filter_num", picture.round);
                values.put("latitude", picture.latitude);
                values.put("longitude", picture.longitude);
                values.put("time", picture.time);
                values.put("shop_name", picture.shopName);
                values.put("user_id", picture.userId);
                values.put("content", picture.content);
                // The insert time in milliseconds, which orders getAllPictureItems and
                // getModeFromId newest first.
                values.put("timestamp", System.currentTimeMillis());
                // New rows start as not uploaded; setHasUpload later sets is_upload to 1.
                values.put("is_upload", 0);
                // Booleans are stored as 1 or 0 to match the string and int reads in
                // getModeFromId.
                values.put("is_sina_sns", picture.isSinaSns ? 1 : 0);
                values.put("is_renren_sns", picture.isRenRenSns ? 1 : 0);
                values.put("is_commodity_shop", picture.isCommondityShop ? 1 : 0);
                values.put("grade_id", picture.gradeId);
                values.put("class_id", picture.classId);
                values.put("english_name", picture.englishName);
                values.put("chinese_name", picture.chineseName);
                values.put("ilike", picture.iLike ? 1 : 0);
                values.put("picture_id", picture.pictureId);
                result = (int) mHelper.insert(
                        4, values);
            } else {
                result = getPictureIdByPath(key(picture));
            }
        } else {
            MyLog.e(sTag, "TakePhotoDataIntentModel is error :  insertPicture()");
        }

        return result;
    }

    /**
     * Selects only picture_path and checks whether any row came back.
     */
    public boolean isExist(String imagePath) {
        mHelper.openDataBase();
        boolean result = false;
        Cursor cursor = mHelper.query(4, 
                new String[] { "picture_path" },
                "picture_path=?", new String[] { imagePath }, "");
        if (cursor != null) {
            result = cursor.moveToFirst();
            cursor.close();
        }
        return result;
    }

    public boolean delectPicture(String imagePath) {
        mHelper.openDataBase();
        return mHelper.delete(4,"picture_path=?", new String[]{imagePath}) != -1;
    }

    /**
     * False when no row has this key; otherwise true when the first row's is_upload is nonzero.
     */
    public boolean isUploadByPath(String imagePath) {
        boolean result = false;
        mHelper.openDataBase();
        Cursor cursor = mHelper.query(4, null,
                "picture_path=?", new String[] { imagePath }, "");
        if (cursor != null) {
            int isUpLoadIndex = -1;
            if (cursor.moveToFirst()) {
                isUpLoadIndex = cursor.getColumnIndex("is_upload");
                result = cursor.getInt(isUpLoadIndex) != 0;
            }
            cursor.close();
        }
        return result;
    }
    
    /**
     * Looks up the row by its picture_path and returns whether it has been uploaded.
     */
    public boolean isUploadById(String imagePath) {
        boolean result = false;
        // The id lookup only confirms that the row exists; the answer itself comes from
        // isUploadByPath.
        int id = getPictureIdByPath(imagePath);
        if (id != -1) {
            result = isUploadByPath(imagePath);
        }
        return result;
    }

    /**
     * Needs a valid model already stored under its key. True only when the id was found and
     * the update did not return -1.
     */
    public boolean setHasUpload(TakePhotoDataIntentModel picture) {
        boolean result = false;
        mHelper.openDataBase();
        if (picture.isRightModel() && isExist(key(picture))) {
            ContentValues values = new ContentValues();
            values.put("is_upload", 1);
            int id = getPictureIdByPath(key(picture));
            result = mHelper.update(4, "_id=?",
                    new String[] { Integer.toString(id) }, values) != -1 && id != -1;
        }
        return result;
    }

    /**
     * Counts every row by running the full query.
     */
    public int getCount() {
        int count = 0;
        Cursor cursor = getAllPictureItems();
        if (cursor != null) {
            count = cursor.getCount();
        }
        cursor.close();
        return count;
    }

    /**
     * The caller must close the returned cursor, whose rows come newest first by timestamp.
     */
    public Cursor getAllPictureItems() {
        mHelper.openDataBase();
        return mHelper.query(4, null,
                null, null, "timestamp  desc");
    }

    /**
     * Deletes every row. Unlike the other methods, it does not reopen the database first.
     */
    public void clearHistory() {
        mHelper.delete(4, null, null);
    }

    /**
     * Any exception thrown while closing is ignored.
     */
    public void closeDB() {
        try {
            mHelper.closeDataBase();
        } catch (Exception e) {
        }
    }

}
