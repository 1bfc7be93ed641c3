/*
 * Declares the per-table operations, each taking the open SQLiteDatabase as its first argument, so
 * an implementing object needs no handle of its own.
 */
package com.baidu.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

public interface IDataAccess
{

    public long insert(SQLiteDatabase database, ContentValues values);
    
    public int update(SQLiteDatabase database, ContentValues values,String where);
    
    /**
     * DBHelper's four-argument update calls this with a where clause, its '?' arguments, then the
     * values.
     */
    public int update(SQLiteDatabase database, String sql, String[] values, ContentValues contents);

    public int delete(SQLiteDatabase database, String where);
    
    public int delete(SQLiteDatabase database, String where, String[] whereArgs);

    public Cursor query(SQLiteDatabase database, String[] columns, String where);

    public Cursor query(SQLiteDatabase database, String[] columns, String where, String[] whereArgs, String groupBy);
    
    public Cursor query(SQLiteDatabase database, String[] columns, String where, String[] whereArgs, String groupBy,
            int nStart, int nLimit);
}
