package com.baidu.db;

import android.provider.BaseColumns;

/**
 * Table names, column names and sort orders shared by the schema SQL in DBHelper and the DAL
 * classes; renaming a column here changes the SQL for new installs only, not existing files.
 */
public final class SqliteConstants {
    public static final String TAG = "SqliteConstants";

    public static final String DATABASE_NAME = "shenbian.db";
    /**
     * Must be raised together with a new onUpgrade branch whenever the schema changes.
     */
    public static final int DATABASE_VERSION = 7;

    public static final class SessionPageTime implements BaseColumns{

        /* The table name that is used in this database operations*/
        public static final String TABLE_NAME = "session_page_time";
        /* The default sort order for this table*/
        public static final String DEFAULT_SORT_ORDER = "timestamp asc";
        /**
         * Includes a LIMIT clause, so it works only where the string is placed at the end of the
         * SQL as the ORDER BY part; used that way it yields just the newest row.
         */
        public static final String DEFAULT_SORT_ORDER_DESC = "timestamp desc limit 1";
        public static final String PAGE_NAME = "page_name";
        public static final String PAGE_DURATION = "page_duration";
        public static final String TIMESTAMP = "timestamp";
    }
    
    public static final class SessionNetworkTime implements BaseColumns{

        /* The table name that is used in this database operations*/
        public static final String TABLE_NAME = "session_network_time";
        /* The default sort order for this table*/
        public static final String DEFAULT_SORT_ORDER = "timestamp asc";
        public static final String DEFAULT_SORT_ORDER_DESC = "timestamp desc limit 1";
        public static final String REQUEST_URL = "request_url";
        public static final String REQUEST_DURATION = "request_duration";
        public static final String TIMESTAMP = "timestamp";
        public static final String CONNECTION_TYPE = "connection_type";
    }
    public static final class ActionHistory implements BaseColumns{
        
        /* The table name that is used in this database operations*/
        public static final String TABLE_NAME = "action_history";
        /* The default sort order for this table*/
        public static final String DEFAULT_SORT_ORDER = "timestamp desc";
        public static final String ACTION_PAGE_INFO = "page_info";
        public static final String URL = "url";
        public static final String RESULT = "result";
        public static final String TIMESTAMP = "timestamp";
    }
    
    public static final class ShopHistory implements BaseColumns{

        /* The table name that is used in this database operations*/
        public static final String TABLE_NAME = "shop_history";
        /* The default sort order for this table*/
        public static final String DEFAULT_SORT_ORDER = "timestamp  desc";
        public static final String SHOP_NAME = "name";
        public static final String SHOP_ID = "shop_id";
        public static final String RATE = "rate";
        public static final String COMMENT_COUNT = "comment_count";
        public static final String ADDRESS = "address";
        public static final String TIMESTAMP = "timestamp";
    }
    
    public static final class SessionAction implements BaseColumns {

        /* The table name that is used in this database operations*/
        public static final String TABLE_NAME = "session_action";
        /* The default sort order for this table*/
        public static final String DEFAULT_SORT_ORDER = "timestamp asc";
        public static final String DEFAULT_SORT_ORDER_DESC = "timestamp desc limit 1";
        public static final String SESSION = "session";
        public static final String TIMESTAMP = "timestamp";
    }
    
    public static final class PictureUploadList implements BaseColumns {
        
        /* The table name that is used in this database operations*/
        public static final String TABLE_NAME = "picture_uploadlist";
        /* The default sort order for this table*/
        public static final String DEFAULT_SORT_ORDER = "timestamp " + " desc";
        public static final String COMMODITY_NAME = "commodity_name";
        public static final String SHOP_ID = "shop_id";
        public static final String SHOP_NAME = "shop_name";
        public static final String USER_ID = "user_id";
        public static final String PICTURE_PATH = "picture_path";
        public static final String IS_UPLOAD = "is_upload";
        public static final String IS_SINA_SNS = "is_sina_sns";
        public static final String IS_RENREN_SNS = "is_renren_sns";
        public static final String CONTENT = "content";
        public static final String IS_COMMODITY_SHOP = "is_commodity_shop";
        public static final String LATITUDE = "latitude";
        public static final String LONGITUDE = "longitude";
        /**
         * The column for picture time is literally named "time", apart from the separate timestamp
         * column.
         */
        public static final String PICTIME = "time";
        public static final String IMAGE_FILTER_NAME = "image_filter_name";
        public static final String IMAGE_FILTER_NUM = "image_filter_num";
        public static final String TIMESTAMP = "timestamp";
        public static final String GRADE_ID = "grade_id";
        public static final String CLASS_ID = "class_id";
        public static final String PICTURE_ID = "picture_id";
        public static final String ENGLISH_NAME = "english_name";
        public static final String CHINESE_NAME = "chinese_name";
        public static final String ILIKE = "ilike";
    }
    
    public static final class PassportErrCollect implements BaseColumns{

        /* The table name that is used in this database operations*/
        public static final String TABLE_NAME = "passport_err_collect";
        /* The default sort order for this table*/
        public static final String DEFAULT_SORT_ORDER = "timestamp asc";
        public static final String DEFAULT_SORT_ORDER_DESC = "timestamp desc limit 1";
        public static final String PAGE_TYPE = "page_type";
        public static final String PAGE_ERRNO = "page_errno";
        public static final String TIMESTAMP = "timestamp";
    }
}
