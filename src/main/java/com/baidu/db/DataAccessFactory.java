/*
 * Supplies a data access object for each table to DBHelper's switches. Each is a subclass of
 * AbstractDataAccessBase whose constructor receives the table name and a default sort order,
 * mostly from SqliteConstants. Every getter builds a new instance on each call, so the factory
 * caches nothing and holds no state.
 */
package com.baidu.db;

public class DataAccessFactory
{
    
    public ActionHistoryDAL getActionHistoryDAL() {
        return new ActionHistoryDAL();
    }
    
    public ShopHistoryDAL getShopHistoryDAL() {
        return new ShopHistoryDAL();
    }
    
    public SessionActionDAL getSessionActionDAL() {
    	return new SessionActionDAL();
    }
    
    public SessionNetworkTimeDAL getSessionNetworkTimeDAL(){
        return new SessionNetworkTimeDAL();
    }
      
    public SessionPageTimeDAL getSessionPageTimeDAL(){
        return new SessionPageTimeDAL();
    }
    
    public PassportErrCollectDAL getPassportErrCollectDAL(){
        return new PassportErrCollectDAL();
    }
    
    public PictureUploadListDAL getPictureUploadListDAL() {
        return new PictureUploadListDAL();
    }
    
    public static class ActionHistoryDAL extends AbstractDataAccessBase {
	    
	    public ActionHistoryDAL() {
	        super(SqliteConstants.ActionHistory.TABLE_NAME, SqliteConstants.ActionHistory.DEFAULT_SORT_ORDER);
	    }

	}
    
    /**
     * Passes the literal timestamp desc rather than ShopHistory.DEFAULT_SORT_ORDER. Both order
     * rows newest first; the constant differs only by an extra space.
     */
    public static class ShopHistoryDAL extends AbstractDataAccessBase {
	    
	    public ShopHistoryDAL() {
	        super(SqliteConstants.ShopHistory.TABLE_NAME, "timestamp desc");
	    }
	}
    
    public static class SessionActionDAL extends AbstractDataAccessBase {
	    
	    public SessionActionDAL() {
	        super(SqliteConstants.SessionAction.TABLE_NAME, SqliteConstants.SessionAction.DEFAULT_SORT_ORDER);
	    }

	}
    
    public static class SessionNetworkTimeDAL extends AbstractDataAccessBase {
	    public SessionNetworkTimeDAL() {
	        super(SqliteConstants.SessionNetworkTime.TABLE_NAME, SqliteConstants.SessionNetworkTime.DEFAULT_SORT_ORDER);
	    }
	}
    
    public static class SessionPageTimeDAL extends AbstractDataAccessBase {
	    public SessionPageTimeDAL() {
	        super(SqliteConstants.SessionPageTime.TABLE_NAME, SqliteConstants.SessionPageTime.DEFAULT_SORT_ORDER);
	    }
    }
    
    public static class PassportErrCollectDAL extends AbstractDataAccessBase {
        public PassportErrCollectDAL() {
            super(SqliteConstants.PassportErrCollect.TABLE_NAME, SqliteConstants.PassportErrCollect.DEFAULT_SORT_ORDER);
        }
    }

    /**
     * Orders by timestamp desc through its constant, as ActionHistoryDAL does. The session, timing
     * and passport error DALs use timestamp asc.
     */
    public static class PictureUploadListDAL extends AbstractDataAccessBase {
        public PictureUploadListDAL() {
            super(SqliteConstants.PictureUploadList.TABLE_NAME, SqliteConstants.PictureUploadList.DEFAULT_SORT_ORDER);
        }
    }

}
