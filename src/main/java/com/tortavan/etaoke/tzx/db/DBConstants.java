/*
 * Holds the database version, file name and cache table schema; CacheDB's queries rely on the
 * table and column names declared here.
 */
package com.tortavan.etaoke.tzx.db;

public class DBConstants {

    public static final int DBVERSION = 2; // 数据库版本
    protected static final String DB_NAME = "analytics_simple.db";

    // 表名
    protected static final String CACHE_TABLE_NAME = "events";
    /**
     * CacheDB reads all six columns by name, so renaming one here must be matched there.
     */
    protected static final String CREATE_CACHE_TABLE_SQL = "CREATE TABLE " + CACHE_TABLE_NAME
            + " (id INTEGER PRIMARY KEY NOT NULL, "
            + " content TEXT, "
            + "tzx TEXT, "
            + "create_time INTEGER, " // 插入时间
            + "type INTEGER, " // 同步状态
            + "sid INTEGER)";

    protected static final String ASSET_NAME = "analytics.zip";
    
}
