/*
 * Reads and writes rows of the cache table named in DBConstants, whose columns are id, content,
 * tzx, create_time, type and sid. Every public method increments the inherited open counter before
 * taking a database from getDBInstance, and calls close() in finally. Each call is therefore
 * paired with one decrement, and the connection is closed only when the count reaches zero.
 * Failures are caught and printed, and the method then returns its default result (an empty or
 * partial list, -1 or false) instead of throwing.
 */
package com.tortavan.etaoke.tzx.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

public class CacheDB extends HandlerDB {

    /**
     * Overloads pass -1 for unused filters; any id or sid of 0 or less means no filter on that
     * column.
     */
    public List<CacheVO> getCache(Context cx) {
        return getCache(cx, -1);
    }

    public List<CacheVO> getCache(Context cx, int id) {
        return getCache(cx, id, -1);
    }

    public List<CacheVO> getCache(Context cx, int id, int sid) {
        mOpenCounter.incrementAndGet();
        List<CacheVO> eventList = new ArrayList<CacheVO>();
        Cursor c = null;
        try {
            // The "where 1=1" base lets each optional filter be appended as " and ...". For
            // example, id=5 and sid=-1 give "select * from events where 1=1 and id=5".
            String sql = "select * from " + DBConstants.CACHE_TABLE_NAME + " where 1=1";
            if (id > 0)
                sql += " and id=" + id;
            if (sid > 0)
                sql += " and sid=" + sid;
            c = this.getDBInstance(cx).rawQuery(sql, null);
            if (c != null) {
                CacheVO cache;
                while (c.moveToNext()) {
                    cache = new CacheVO();
                    // Columns are looked up by name for each row, so the read does not depend on
                    // the column order in the table.
                    cache.setId(c.getInt(c.getColumnIndex("id")));
                    cache.setContent(c.getString(c.getColumnIndex("content")));
                    cache.setCreate_time(c.getLong(c.getColumnIndex("create_time")));
                    cache.setType(c.getInt(c.getColumnIndex("type")));
                    cache.setTzx(c.getString(c.getColumnIndex("tzx")));
                    cache.setSid(c.getInt(c.getColumnIndex("sid")));
                    eventList.add(cache);
                }
            }
            c.close();
            SQLiteDatabase.releaseMemory();
        } catch (Exception e) {
        	e.printStackTrace();
        } finally {
            this.close();
        }
        return eventList;
    }

    /**
     * New rows start with type 0 and the current time in milliseconds; id is left out so SQLite
     * assigns it as the INTEGER PRIMARY KEY. Returns the new row id, or -1 if the insert fails or
     * throws.
     */
    public long addCache(Context cx, int sid, String content) {
        mOpenCounter.incrementAndGet();
        long id = -1;
        try {
            ContentValues cv = new ContentValues();
            cv.put("content", content);
            cv.put("type", 0);
            cv.put("sid", sid);
            cv.put("create_time", System.currentTimeMillis());
            id = this.getDBInstance(cx).insert(DBConstants.CACHE_TABLE_NAME, null, cv);
        } catch (Exception e) {
        	e.printStackTrace();
        } finally {
            this.close();
        }
        return id;
    }

    /**
     * Values are bound as arguments rather than concatenated. Returns true whenever the statement
     * runs without an exception, even if no row has that id.
     */
    public boolean updateCacheType(Context cx, int id, int type, String tzx) {
        mOpenCounter.incrementAndGet();
        boolean result = false;
        try {
            String sql = "update " + DBConstants.CACHE_TABLE_NAME + " set type=?, tzx=?"
                    + " WHERE id=?";
            this.getDBInstance(cx).execSQL(sql, new Object[] { type, tzx, id });
            SQLiteDatabase.releaseMemory();
            result = true;
        } catch (Exception e) {
        	e.printStackTrace();
        } finally {
            this.close();
        }
        return result;
    }

    /**
     * Changes only tzx and leaves type as it was; it follows the same return rule as
     * updateCacheType.
     */
    public boolean updateCacheTzx(Context cx, int id, String tzx) {
        mOpenCounter.incrementAndGet();
        boolean result = false;
        try {
            String sql = "update " + DBConstants.CACHE_TABLE_NAME + " set tzx=?"
                    + " WHERE id=?";
            this.getDBInstance(cx).execSQL(sql, new Object[] { tzx, id });
            SQLiteDatabase.releaseMemory();
            result = true;
        } catch (Exception e) {
        	e.printStackTrace();
        } finally {
            this.close();
        }
        return result;
    }

    /**
     * An id of 0 or less leaves only "where 1=1", so every row is deleted, the same as
     * clearCaches.
     */
    public boolean delCache(Context cx, int id) {
        mOpenCounter.incrementAndGet();
        boolean result = false;
        try {
            String sql = "DELETE FROM " + DBConstants.CACHE_TABLE_NAME + " WHERE 1=1";
            if (id > 0) {
                sql += " and id=" + id;
            }
            this.getDBInstance(cx).execSQL(sql);
            SQLiteDatabase.releaseMemory();
            result = true;
        } catch (Exception e) {
        	e.printStackTrace();
        } finally {
            this.close();
        }
        return result;
    }

    public boolean clearCaches(Context cx) {
        mOpenCounter.incrementAndGet();
        boolean result = false;
        try {
            String sql = "DELETE FROM " + DBConstants.CACHE_TABLE_NAME;
            this.getDBInstance(cx).execSQL(sql);
            SQLiteDatabase.releaseMemory();
            result = true;
        } catch (Exception e) {
        	e.printStackTrace();
        } finally {
            this.close();
        }
        return result;
    }

    /**
     * Each call undoes one increment. The database closes only when the counter falls to zero, but
     * the db field is cleared on every call, so the reference is dropped even while other calls
     * are still counted.
     */
    public void close() {
        if (mOpenCounter.decrementAndGet() == 0) {
            if (db != null && db.isOpen()) {
                db.close();
            }
        }
        db = null;
    }
}
