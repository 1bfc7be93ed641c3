/*
 * Keeps one process-wide SQLite helper for the shenbian.db database and sends insert, update,
 * delete and query calls to a data access object for each table. Callers pick a table with one of
 * the int codes 1 to 7. Each CRUD method switches on that code, gets a fresh DAL from
 * DataAccessFactory and hands it the cached mDatabase handle. That handle is null until onCreate
 * or openDataBase sets it, so opening comes before CRUD calls and closeDataBase or close comes
 * after them. onCreate builds all seven tables at once, while onUpgrade moves older databases
 * forward one version step at a time. Every CRUD method catches its own exceptions and returns -1
 * or null instead of throwing.
 */
package com.baidu.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;

import com.baidu.shenbian.util.MyLog;

/**
 * Only one instance exists per process, built by getInstance. The SQLiteOpenHelper superclass
 * opens or creates the file when getWritableDatabase is called, and it calls onCreate or onUpgrade
 * as the stored version requires.
 */
public class DBHelper extends SQLiteOpenHelper {
    
    // the matcher
    public static final int ACTION_HISTORY          = 1;
    /**
     * These codes are the switch keys in insert, update, delete and query, from ACTION_HISTORY as
     * 1 to PASSPORT_ERR_COLLECT as 7. Any other value falls to the default branch, whose
     * IllegalArgumentException is caught in the same method, so the caller only sees -1 or null.
     */
    public static final int SHOP_HISTORY            = 2;
    public static final int SESSION_ACTION          = 3;
    public static final int PICTRUE_UPLOADLIST      = 4;
    public static final int SESSION_NETWORK_TIME    = 5;
    public static final int SESSION_PAGE_TIME       = 6;
    public static final int PASSPORT_ERR_COLLECT    = 7;
    

    /**
     * Shared handle that every CRUD method reads. It stays null until onCreate runs on a new
     * database or openDataBase succeeds, and a failed openDataBase resets it to null.
     * closeDataBase and close close the handle but leave the reference in place.
     */
    private SQLiteDatabase mDatabase = null;
    /**
     * Created once in the constructor. Its getters build a new DAL on every call, so the helper
     * itself holds no per-table state.
     */
    protected DataAccessFactory mDataAccessFactory = null;
    /**
     * Lazily created singleton, guarded by the synchronized getInstance.
     */
    private static DBHelper sInstance = null;
    
    /**
     * The first caller's Context is the one handed to the constructor; later calls return the same
     * helper and ignore their argument. Synchronizing on the class stops two threads from both
     * seeing null and building two helpers.
     */
    public synchronized static DBHelper getInstance(Context context) {
        if (sInstance == null) {
        	sInstance = new DBHelper(context);
        }
        return sInstance;
    }
    
    private DBHelper(Context context) {
        // Passes the name shenbian.db and version 7 from SqliteConstants, with a null cursor
        // factory. When the stored version is lower, the superclass calls onUpgrade with the old
        // and new numbers.
        super(context, SqliteConstants.DATABASE_NAME, null, SqliteConstants.DATABASE_VERSION);
        mDataAccessFactory = new DataAccessFactory();
    }

    /**
     * Called when the database is first created. It builds all seven tables directly in their
     * current layout, so a fresh install never runs through onUpgrade.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        // All seven statements share one try, so if one fails, the ones after it are skipped and
        // only a log line records it. IF NOT EXISTS lets a statement run without error against a
        // table that is already there.
        try {
            db.execSQL("CREATE TABLE IF NOT EXISTS " + SqliteConstants.ActionHistory.TABLE_NAME + " (" + 
                    SqliteConstants.ActionHistory._ID + " INTEGER PRIMARY KEY AUTOINCREMENT," + 
                    SqliteConstants.ActionHistory.ACTION_PAGE_INFO + " TEXT," + 
                    SqliteConstants.ActionHistory.URL + " TEXT," + 
                    SqliteConstants.ActionHistory.RESULT + " TEXT," + 
                    SqliteConstants.ActionHistory.TIMESTAMP + " INTEGER)");
            db.execSQL("CREATE TABLE IF NOT EXISTS " + SqliteConstants.ShopHistory.TABLE_NAME + " (" + 
                    SqliteConstants.ShopHistory._ID + " INTEGER PRIMARY KEY AUTOINCREMENT," + 
                    SqliteConstants.ShopHistory.SHOP_NAME + " TEXT," + 
                    SqliteConstants.ShopHistory.SHOP_ID + " TEXT," + 
                    SqliteConstants.ShopHistory.RATE + " TEXT," + 
                    SqliteConstants.ShopHistory.COMMENT_COUNT + " TEXT," + 
                    SqliteConstants.ShopHistory.ADDRESS + " TEXT," +
                    SqliteConstants.ShopHistory.TIMESTAMP + " INTEGER)");
            
            db.execSQL("CREATE TABLE IF NOT EXISTS " + SqliteConstants.SessionAction.TABLE_NAME + " (" + 
                    SqliteConstants.SessionAction._ID + " INTEGER PRIMARY KEY AUTOINCREMENT," + 
                    SqliteConstants.SessionAction.SESSION + " TEXT," + 
                    SqliteConstants.SessionAction.TIMESTAMP + " INTEGER)");
                    
            // This layout matches the one onUpgrade rebuilds in its version 7 step, with
            // image_filter_num as TEXT plus the grade, class, picture id, name and ilike columns.
            // Keep the two in step when adding a column.
            db.execSQL("CREATE TABLE IF NOT EXISTS " + SqliteConstants.PictureUploadList.TABLE_NAME + " (" + 
                    SqliteConstants.PictureUploadList._ID + " INTEGER PRIMARY KEY AUTOINCREMENT," + 
                    SqliteConstants.PictureUploadList.COMMODITY_NAME + " TEXT," + 
                    SqliteConstants.PictureUploadList.SHOP_ID + " TEXT," + 
                    SqliteConstants.PictureUploadList.SHOP_NAME + " TEXT," + 
                    SqliteConstants.PictureUploadList.USER_ID + " TEXT," + 
                    SqliteConstants.PictureUploadList.PICTURE_PATH + " TEXT," + 
                    SqliteConstants.PictureUploadList.IS_UPLOAD+ " INTEGER," + 
                    SqliteConstants.PictureUploadList.IS_SINA_SNS + " INTEGER," + 
                    SqliteConstants.PictureUploadList.IS_RENREN_SNS + " INTEGER," + 
                    SqliteConstants.PictureUploadList.CONTENT + " TEXT," + 
                    SqliteConstants.PictureUploadList.IS_COMMODITY_SHOP + " INTEGER," + 
                    SqliteConstants.PictureUploadList.LATITUDE + " TEXT," + 
                    SqliteConstants.PictureUploadList.LONGITUDE + " TEXT," + 
                    SqliteConstants.PictureUploadList.PICTIME + " TEXT," + 
                    SqliteConstants.PictureUploadList.IMAGE_FILTER_NAME + " TEXT," + 
                    SqliteConstants.PictureUploadList.IMAGE_FILTER_NUM + " TEXT," + 
                    SqliteConstants.PictureUploadList.TIMESTAMP + " INTEGER,"+
                    SqliteConstants.PictureUploadList.GRADE_ID + " INTEGER,"+
                    SqliteConstants.PictureUploadList.CLASS_ID + " INTEGER,"+
                    SqliteConstants.PictureUploadList.PICTURE_ID + " TEXT,"+
                    SqliteConstants.PictureUploadList.ENGLISH_NAME + " TEXT,"+
                    SqliteConstants.PictureUploadList.CHINESE_NAME + " TEXT,"+
                    SqliteConstants.PictureUploadList.ILIKE + " INTEGER)");
            //ut record
            db.execSQL("CREATE TABLE IF NOT EXISTS " + SqliteConstants.SessionNetworkTime.TABLE_NAME + " (" + 
                    SqliteConstants.SessionNetworkTime._ID + " INTEGER PRIMARY KEY AUTOINCREMENT," + 
                    SqliteConstants.SessionNetworkTime.REQUEST_URL + " TEXT," + 
                    SqliteConstants.SessionNetworkTime.REQUEST_DURATION + " INTEGER," + 
                    SqliteConstants.SessionNetworkTime.TIMESTAMP + " INTEGER," + 
                    SqliteConstants.SessionNetworkTime.CONNECTION_TYPE + " TEXT)");
            db.execSQL("CREATE TABLE IF NOT EXISTS " + SqliteConstants.SessionPageTime.TABLE_NAME + " (" + 
                    SqliteConstants.SessionPageTime._ID + " INTEGER PRIMARY KEY AUTOINCREMENT," + 
                    SqliteConstants.SessionPageTime.PAGE_NAME + " TEXT," + 
                    SqliteConstants.SessionPageTime.PAGE_DURATION + " INTEGER," + 
                    SqliteConstants.SessionPageTime.TIMESTAMP + " INTEGER)");
            
            db.execSQL("CREATE TABLE IF NOT EXISTS " + SqliteConstants.PassportErrCollect.TABLE_NAME + " (" + 
                    SqliteConstants.PassportErrCollect._ID + " INTEGER PRIMARY KEY AUTOINCREMENT," + 
                    SqliteConstants.PassportErrCollect.PAGE_TYPE + " TEXT," + 
                    SqliteConstants.PassportErrCollect.PAGE_ERRNO + " TEXT," + 
                    SqliteConstants.PassportErrCollect.TIMESTAMP + " INTEGER)");
        } catch (Exception e) {
            MyLog.i("DBHelper", "create table exceptioin");
        }
        // Stored even if a statement failed, so the database handed to onCreate also becomes the
        // handle the CRUD methods use, with no separate openDataBase call.
        mDatabase = db;
    }

    /**
     * getWritableDatabase opens the file, first creating or upgrading it when needed. Either
     * caught failure type leaves mDatabase null rather than holding an older handle.
     */
    public void openDataBase() {
        try {
            mDatabase = this.getWritableDatabase();
        } catch (IllegalStateException e) {
            mDatabase = null;
        } catch (SQLiteException e) {
            mDatabase = null;
        }
    }
    
    /**
     * 关闭数据库
     */
    public void closeDataBase() {
        // The null and isOpen checks make a call before openDataBase, or a second call in a row,
        // do nothing.
        if (mDatabase != null) {
            if (mDatabase.isOpen()) {
                mDatabase.close();
            }
        }
    }

    /**
     * 查询所有数据
     */
    public Cursor query(int match, String[] columns, String selection,
            String[] selectionArgs, String sortOrder) {
        // Passes -1 for both startIndex and maxCount. What those values mean for paging is decided
        // by the DAL's seven-argument query.
        return query(match, columns, selection, selectionArgs, sortOrder, -1, -1);
    }

    /**
     * 插入数据
     */
    public long insert(int match, ContentValues values) {
        // Starts at -1, which is what the caller gets when match is unknown or the DAL call
        // throws. Otherwise it holds the DAL's return value.
        long c = -1;
        try {
            // The field is read once, so the chosen branch uses this one handle for the whole
            // call.
            SQLiteDatabase db = mDatabase;
            switch (match) {
            case ACTION_HISTORY:
                c = mDataAccessFactory.getActionHistoryDAL().insert(db, values);
                break;
                
            // Example: insert(2, values) reaches this branch. It builds a ShopHistoryDAL bound to
            // table shop_history with order timestamp desc and returns whatever that DAL's insert
            // returns.
            case SHOP_HISTORY:
                c = mDataAccessFactory.getShopHistoryDAL().insert(db, values);
                break;
                
            case SESSION_ACTION:
                c = mDataAccessFactory.getSessionActionDAL().insert(db, values);
                break;
                
            case PICTRUE_UPLOADLIST:
                c = mDataAccessFactory.getPictureUploadListDAL().insert(db, values);
                break;
            case SESSION_NETWORK_TIME:
                c = mDataAccessFactory.getSessionNetworkTimeDAL().insert(db, values);
                break;
            case SESSION_PAGE_TIME:
                c = mDataAccessFactory.getSessionPageTimeDAL().insert(db, values);
                break;     
            case PASSPORT_ERR_COLLECT:
                c = mDataAccessFactory.getPassportErrCollectDAL().insert(db, values);
                break;     
                
            default:
                // This throw is caught by the catch below, so an unknown code such as 8 does not
                // escape; the stack trace is printed and -1 is returned.
                throw new IllegalArgumentException("Unknown action " + match);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        
      
        return c;
    }

    /**
     * 更新数据
     */
    public long update(int match, String selection, ContentValues values) {
        // Returns -1 for an unknown code or a failed call. A successful DAL update returns an int,
        // which is widened here to long.
        long c = -1;
        try {
            SQLiteDatabase db = mDatabase;
            switch (match) {
            case ACTION_HISTORY:
                // The where clause goes in as a plain string with no argument array, so any values
                // in it must already be written into selection.
                c = mDataAccessFactory.getActionHistoryDAL().update(db, values, selection);
                break;
                
            case SHOP_HISTORY:
                c = mDataAccessFactory.getShopHistoryDAL().update(db, values, selection);
                break;
                
            case SESSION_ACTION:
                c = mDataAccessFactory.getSessionActionDAL().update(db, values, selection);
                break;
                
            case PICTRUE_UPLOADLIST:
                c = mDataAccessFactory.getPictureUploadListDAL().update(db, values, selection);
                break;
            case SESSION_NETWORK_TIME:
                c = mDataAccessFactory.getSessionNetworkTimeDAL().update(db, values, selection);
                break;
            case SESSION_PAGE_TIME:
                c = mDataAccessFactory.getSessionPageTimeDAL().update(db, values, selection);
                break;
            case PASSPORT_ERR_COLLECT:
                c = mDataAccessFactory.getPassportErrCollectDAL().update(db, values, selection);
                break;
                
            default:
                throw new IllegalArgumentException("Unknown action " + match);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return c;
    }

    /**
     * 更新数据，selection中的?依次由selectionArgs代入
     */
    public long update(int match, String selection, String[] selectionArgs, ContentValues values) {
        // Only the picture upload list supports this form. Codes 1 to 3 and 5 to 7 reach the
        // default branch and return -1.
        long c = -1;
        try {
            switch (match) {
            case PICTRUE_UPLOADLIST:
                // Unlike the other methods, this reads mDatabase directly. It passes selection and
                // its '?' arguments before the values, matching the four-argument update in
                // IDataAccess.
                c = mDataAccessFactory.getPictureUploadListDAL().update(mDatabase, selection, selectionArgs, values);
                break;

            default:
                throw new IllegalArgumentException("Unknown action " + match);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return c;
    }

    /**
     * 删除数据
     */
    public long delete(int match, String selection, String[] whereArgs) {
        // Uses the same -1 convention as insert. selection and whereArgs pass straight through to
        // the DAL's three-argument delete.
        long c = -1;
        try {
            SQLiteDatabase db = mDatabase;
            switch (match) {
            case ACTION_HISTORY:
                c = mDataAccessFactory.getActionHistoryDAL().delete(db, selection, whereArgs);
                break;
                
            case SHOP_HISTORY:
                c = mDataAccessFactory.getShopHistoryDAL().delete(db, selection, whereArgs);
                break;
                
            case SESSION_ACTION:
                c = mDataAccessFactory.getSessionActionDAL().delete(db, selection, whereArgs);
                break;
                
            case PICTRUE_UPLOADLIST:
                c = mDataAccessFactory.getPictureUploadListDAL().delete(db, selection, whereArgs);
                break;
            case SESSION_NETWORK_TIME:
                c = mDataAccessFactory.getSessionNetworkTimeDAL().delete(db, selection, whereArgs);
                break;
            case SESSION_PAGE_TIME:
                c = mDataAccessFactory.getSessionPageTimeDAL().delete(db, selection, whereArgs);
                break;
            case PASSPORT_ERR_COLLECT:
                c = mDataAccessFactory.getPassportErrCollectDAL().delete(db, selection, whereArgs);
                break;
                
            default:
                throw new IllegalArgumentException("Unknown action " + match);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return c;
    }

    /**
     * 查询数据
     * @param startIndex
     *        分页开始位置 
     * @param maxCount
     *        每页的最大个数
     */
    public Cursor query(int match, String[] columns, String selection,
            String[] selectionArgs, String sortOrder, int startIndex, int maxCount) {
        // Stays null for an unknown code or a failed query, so callers must check for null before
        // reading. A Cursor returned on success is never closed here; closing it is left to the
        // caller.
        Cursor c = null;
        try {
            SQLiteDatabase db = mDatabase;
            switch (match) {
            case ACTION_HISTORY:
                // Example: query(1, null, null, null, null) arrives through the five-argument
                // overload with startIndex and maxCount both -1. The ActionHistoryDAL, built with
                // table action_history, then runs the query.
                c = mDataAccessFactory.getActionHistoryDAL().query(db, columns, selection, 
                        selectionArgs, sortOrder, startIndex, maxCount);
                break;
                
            case SHOP_HISTORY:
                c = mDataAccessFactory.getShopHistoryDAL().query(db, columns, selection, 
                        selectionArgs, sortOrder, startIndex, maxCount);
                break;
                
            case SESSION_ACTION:
                c = mDataAccessFactory.getSessionActionDAL().query(db, columns, selection, 
                        selectionArgs, sortOrder, startIndex, maxCount);
                break;
                                        
            case PICTRUE_UPLOADLIST:
                c = mDataAccessFactory.getPictureUploadListDAL().query(db, columns, selection, 
                        selectionArgs, sortOrder, startIndex, maxCount);
                break;                        
            case SESSION_NETWORK_TIME:
                c = mDataAccessFactory.getSessionNetworkTimeDAL().query(db, columns, selection, 
                        selectionArgs, sortOrder, startIndex, maxCount);
                break;
            case SESSION_PAGE_TIME:
                c = mDataAccessFactory.getSessionPageTimeDAL().query(db, columns, selection, 
                        selectionArgs, sortOrder, startIndex, maxCount);
                break;    
            case PASSPORT_ERR_COLLECT:
                c = mDataAccessFactory.getPassportErrCollectDAL().query(db, columns, selection, 
                        selectionArgs, sortOrder, startIndex, maxCount);
                break;      
                
            default:
                // Caught below like the other methods' unknown-code case, so the method returns
                // null rather than throwing.
                throw new IllegalArgumentException("Unknown action " + match);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return c;
    }
    
    /**
     * 关闭数据库
     */
    @Override
    public void close() {
        // Closes only the cached handle, the same way closeDataBase does, and leaves mDatabase
        // set. Reopen with openDataBase before making further CRUD calls.
        if (mDatabase != null) {
            if (mDatabase.isOpen()) {
                mDatabase.close();
            }
        }
    }

    /**
     * SQLiteOpenHelper calls this when the stored version is below 7. Each step creates or
     * rebuilds the tables that its version introduced or changed.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Each branch runs when the upgrade crosses its version, so a jump across several
        // versions, say 3 to 7, applies the steps for 4, 5, 6 and 7 in order.
        if (oldVersion < 2 && newVersion >= 2) {
            // A failure in either statement is swallowed here. If the DROP throws, the CREATE
            // after it does not run.
            try {
                // Dropping first discards every action history row; the table is then made again
                // empty.
                db.execSQL("DROP TABLE " + SqliteConstants.ActionHistory.TABLE_NAME);
                db.execSQL("CREATE TABLE IF NOT EXISTS " + SqliteConstants.ActionHistory.TABLE_NAME + " (" 
                        + SqliteConstants.ActionHistory._ID + " INTEGER PRIMARY KEY AUTOINCREMENT," 
                        + SqliteConstants.ActionHistory.ACTION_PAGE_INFO + " TEXT," 
                        + SqliteConstants.ActionHistory.URL + " TEXT," 
                        + SqliteConstants.ActionHistory.RESULT + " TEXT,"
                        + SqliteConstants.ActionHistory.TIMESTAMP + " INTEGER)");
            } catch (Exception e) {
                
            }
        }
        // Unlike step 2, this step and the later ones have no try, so a failing statement throws
        // out of onUpgrade.
        if (oldVersion < 3 && newVersion >= 3) {
            db.execSQL("CREATE TABLE IF NOT EXISTS " + SqliteConstants.SessionAction.TABLE_NAME + " (" 
                    + SqliteConstants.SessionAction._ID + " INTEGER PRIMARY KEY AUTOINCREMENT," 
                    + SqliteConstants.SessionAction.SESSION + " TEXT," 
                    + SqliteConstants.SessionAction.TIMESTAMP + " INTEGER)");
        }
        // Creates the upload list in its first layout, with image_filter_num as INTEGER and no
        // grade, class or ilike columns. Step 7 replaces it, so an upgrade from 3 to 7 creates
        // this table and then drops and rebuilds it.
        if (oldVersion < 4 && newVersion >= 4) {
            db.execSQL("CREATE TABLE IF NOT EXISTS " + SqliteConstants.PictureUploadList.TABLE_NAME + " (" 
                    + SqliteConstants.PictureUploadList._ID + " INTEGER PRIMARY KEY AUTOINCREMENT," 
                    + SqliteConstants.PictureUploadList.COMMODITY_NAME + " TEXT," 
                    + SqliteConstants.PictureUploadList.SHOP_ID + " TEXT," 
                    + SqliteConstants.PictureUploadList.SHOP_NAME + " TEXT," 
                    + SqliteConstants.PictureUploadList.USER_ID + " TEXT," 
                    + SqliteConstants.PictureUploadList.PICTURE_PATH + " TEXT," 
                    + SqliteConstants.PictureUploadList.IS_UPLOAD+ " INTEGER," 
                    + SqliteConstants.PictureUploadList.IS_SINA_SNS + " INTEGER," 
                    + SqliteConstants.PictureUploadList.IS_RENREN_SNS + " INTEGER," 
                    + SqliteConstants.PictureUploadList.CONTENT + " TEXT," 
                    + SqliteConstants.PictureUploadList.IS_COMMODITY_SHOP + " INTEGER," 
                    + SqliteConstants.PictureUploadList.LATITUDE + " TEXT," 
                    + SqliteConstants.PictureUploadList.LONGITUDE + " TEXT," 
                    + SqliteConstants.PictureUploadList.PICTIME + " TEXT," 
                    + SqliteConstants.PictureUploadList.IMAGE_FILTER_NAME + " TEXT," 
                    + SqliteConstants.PictureUploadList.IMAGE_FILTER_NUM + " INTEGER," 
                    + SqliteConstants.PictureUploadList.TIMESTAMP + " INTEGER)");
        }
        // Adds the two timing tables in the same layout onCreate uses.
        if (oldVersion < 5 && newVersion >= 5) {
        //ut record
            db.execSQL("CREATE TABLE IF NOT EXISTS " + SqliteConstants.SessionNetworkTime.TABLE_NAME + " (" + 
                    SqliteConstants.SessionNetworkTime._ID + " INTEGER PRIMARY KEY AUTOINCREMENT," + 
                    SqliteConstants.SessionNetworkTime.REQUEST_URL + " TEXT," + 
                    SqliteConstants.SessionNetworkTime.REQUEST_DURATION + " INTEGER," + 
                    SqliteConstants.SessionNetworkTime.TIMESTAMP + " INTEGER," + 
                    SqliteConstants.SessionNetworkTime.CONNECTION_TYPE + " TEXT)");
            db.execSQL("CREATE TABLE IF NOT EXISTS " + SqliteConstants.SessionPageTime.TABLE_NAME + " (" + 
                    SqliteConstants.SessionPageTime._ID + " INTEGER PRIMARY KEY AUTOINCREMENT," + 
                    SqliteConstants.SessionPageTime.PAGE_NAME + " TEXT," + 
                    SqliteConstants.SessionPageTime.PAGE_DURATION + " INTEGER," + 
                    SqliteConstants.SessionPageTime.TIMESTAMP + " INTEGER)");
        }
        // Adds the error collection table, again in the same layout as onCreate.
        if (oldVersion < 6 && newVersion >= 6) {
            //Passport logic
            db.execSQL("CREATE TABLE IF NOT EXISTS " + SqliteConstants.PassportErrCollect.TABLE_NAME + " (" + 
                    SqliteConstants.PassportErrCollect._ID + " INTEGER PRIMARY KEY AUTOINCREMENT," + 
                    SqliteConstants.PassportErrCollect.PAGE_TYPE + " TEXT," + 
                    SqliteConstants.PassportErrCollect.PAGE_ERRNO + " TEXT," + 
                    SqliteConstants.PassportErrCollect.TIMESTAMP + " INTEGER)");
        }
        // Every row in the upload list is lost here. The rebuilt table adds grade_id, class_id,
        // picture_id, english_name, chinese_name and ilike, and stores image_filter_num as TEXT,
        // the same as onCreate.
        if (oldVersion < 7 && newVersion >= 7) {
            //重建 PictureUploadList 表，更改数据类型。
            db.execSQL("DROP TABLE " + SqliteConstants.PictureUploadList.TABLE_NAME);
            db.execSQL("CREATE TABLE IF NOT EXISTS " + SqliteConstants.PictureUploadList.TABLE_NAME + " (" 
                    + SqliteConstants.PictureUploadList._ID + " INTEGER PRIMARY KEY AUTOINCREMENT," 
                    + SqliteConstants.PictureUploadList.COMMODITY_NAME + " TEXT,"
                    + SqliteConstants.PictureUploadList.SHOP_ID + " TEXT," 
                    + SqliteConstants.PictureUploadList.SHOP_NAME + " TEXT," 
                    + SqliteConstants.PictureUploadList.USER_ID + " TEXT," 
                    + SqliteConstants.PictureUploadList.PICTURE_PATH + " TEXT," 
                    + SqliteConstants.PictureUploadList.IS_UPLOAD+ " INTEGER,"
                    + SqliteConstants.PictureUploadList.IS_SINA_SNS + " INTEGER,"
                    + SqliteConstants.PictureUploadList.IS_RENREN_SNS + " INTEGER,"
                    + SqliteConstants.PictureUploadList.CONTENT + " TEXT,"
                    + SqliteConstants.PictureUploadList.IS_COMMODITY_SHOP + " INTEGER,"
                    + SqliteConstants.PictureUploadList.LATITUDE + " TEXT,"
                    + SqliteConstants.PictureUploadList.LONGITUDE + " TEXT,"
                    + SqliteConstants.PictureUploadList.PICTIME + " TEXT,"
                    + SqliteConstants.PictureUploadList.IMAGE_FILTER_NAME + " TEXT,"
                    + SqliteConstants.PictureUploadList.IMAGE_FILTER_NUM + " TEXT,"
                    + SqliteConstants.PictureUploadList.TIMESTAMP + " INTEGER,"
                    + SqliteConstants.PictureUploadList.GRADE_ID + " INTEGER,"
                    + SqliteConstants.PictureUploadList.CLASS_ID + " INTEGER,"
                    + SqliteConstants.PictureUploadList.PICTURE_ID + " TEXT,"
                    + SqliteConstants.PictureUploadList.ENGLISH_NAME + " TEXT,"
                    + SqliteConstants.PictureUploadList.CHINESE_NAME + " TEXT,"
                    + SqliteConstants.PictureUploadList.ILIKE + " INTEGER)");
        }
    }


}
