package com.dorvofen.core.internal;

import android.provider.BaseColumns;

/**
 * Contract class for the SQLite database used in conjunction with a 
 * SQLiteOpenHelper.  The database has different contracts,
 * for different tables.
 *
 */
public final class Contracts {
    
    // Private constructor to ensure that Contracts cannot be instantiated
    private Contracts() {}
    
    /**
     * Table contract for the Core ServiceTask
     *
     */
    public static abstract class CoreServiceTaskEntry implements BaseColumns {
        /**
         * The database name of the table
         */
        public static final String TABLE_NAME = "core_service_task";
  
        /**
         * The row id
         */
        public static final int I_ID = 0;
        
        /**
         * The task identifier
         */
        public static final int I_TASK_ID = 1;
        
        /**
         * The column index of the task action
         */
        public static final int I_ACTION = 2;
        
        /**
         * The column index of the extras
         */
        public static final int I_EXTRAS_JSON = 3;
        
        /**
         * The column to store the Location object.
         */
        public static final int I_LOCATION_JSON = 4;
        
        /**
         * The column to record whether the task has started to fetch data.
         */
        public static final int I_IS_FETCH_SET = 5;
        
        /**
         * The column name for the task ID
         */
        public static final String C_TASK_ID = "task_id";
        
        /**
         * The column name for the action
         */
        public static final String C_ACTION = "action";
        
        /**
         * The column name for the extras
         */
        public static final String C_EXTRAS_JSON = "extras_json";
        
        /**
         * The column name for the location json
         */
        public static final String C_LOCATION_JSON = "location_json";
        
        /**
         * The column name for the boolean flag of whether service should begin
         * fetching data (regardless of location set).
         */
        public static final String C_IS_FETCH_SET = "is_fetch_set";
        
        /**
         * The column name for the session id the task was stored under, so
         * that a group of tasks can be deleted by session id.
         */
        public static final String C_SESSION_ID = "session_id";
        
        /**
         * The string query used to retrieve the session id of the first row
         * that has been inserted into the database.
         */
        public static String getSessionIdQuery() {
            // Orders by the auto-assigned row id, so the result is the session of the oldest
            // surviving row; it yields no row when the table is empty.
            return "SELECT " + C_SESSION_ID + " FROM " + TABLE_NAME + " ORDER BY " + _ID + " ASC LIMIT 1";
        }
        
        /**
         * SQL command to create the CoreServiceTask table
         */
        public static final String SQL_CREATE =
                "CREATE TABLE " + TABLE_NAME + " (" +
                _ID             + " INTEGER PRIMARY KEY," +
                C_TASK_ID       + " TEXT," +
                C_ACTION        + " TEXT," +
                C_EXTRAS_JSON   + " TEXT," +
                C_LOCATION_JSON + " TEXT," +
                C_IS_FETCH_SET  + " INTEGER," +
                C_SESSION_ID    + " TEXT" +
                ");";
        
        /**
         * The set of projection (columns) that should be used in the query
         */
        public static final String[] PROJECTION = {
            _ID, C_TASK_ID, C_ACTION, C_EXTRAS_JSON, C_LOCATION_JSON, C_IS_FETCH_SET
        };
        
    }
}
