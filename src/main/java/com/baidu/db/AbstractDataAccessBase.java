package com.baidu.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

/**
 * Table access shared by the DAL classes of DataAccessFactory: each works on one table and orders
 * queries by the sort order the caller gives, or by its default one.
 */
public abstract class AbstractDataAccessBase implements IDataAccess
{
    protected final String mTableName;
    protected final String mDefaultSortOrder;

    public AbstractDataAccessBase(String tableName, String defaultSortOrder) {
        mTableName = tableName;
        mDefaultSortOrder = defaultSortOrder;
    }

    public long insert(SQLiteDatabase database, ContentValues values) {
        // Returns the new row id, or -1 if the insert fails. With a null nullColumnHack, empty
        // values cannot be inserted.
        return database.insert(mTableName, null, values);
    }

    public int update(SQLiteDatabase database, ContentValues values, String where) {
        // No bind arguments are passed, so any values must be written into where itself; a null
        // where updates every row.
        return database.update(mTableName, values, where, null);
    }

    public int update(SQLiteDatabase database, String sql, String[] values, ContentValues contents) {
        return database.update(mTableName, contents, sql, values);
    }

    public int delete(SQLiteDatabase database, String where) {
        // A null where deletes every row of the table.
        return database.delete(mTableName, where, null);
    }

    public int delete(SQLiteDatabase database, String where, String[] whereArgs) {
        return database.delete(mTableName, where, whereArgs);
    }

    public Cursor query(SQLiteDatabase database, String[] columns, String where) {
        return query(database, columns, where, null, null, -1, -1);
    }

    public Cursor query(SQLiteDatabase database, String[] columns, String where, String[] whereArgs, String sortOrder) {
        return query(database, columns, where, whereArgs, sortOrder, -1, -1);
    }

    /**
     * The fifth argument is the ORDER BY part, as DBHelper hands it on; -1 for nStart and nLimit
     * means no paging.
     */
    public Cursor query(SQLiteDatabase database, String[] columns, String where, String[] whereArgs, String sortOrder,
            int nStart, int nLimit) {
        // Only a null sortOrder falls back to the default order.
        String order = sortOrder == null ? mDefaultSortOrder : sortOrder;
        String limit = null;
        if (nLimit >= 0) {
            // nStart 20 and nLimit 10 give "20,10": skip 20 rows, return 10. nStart 0 gives "10".
            // A negative nLimit means no LIMIT, and nStart is then ignored.
            limit = (nStart > 0 ? nStart + "," : "") + nLimit;
        }
        return database.query(mTableName, columns, where, whereArgs, null, null, order, limit);
    }
}
