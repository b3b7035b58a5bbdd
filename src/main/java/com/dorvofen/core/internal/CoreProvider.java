package com.dorvofen.core.internal;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;

import com.dorvofen.core.PwCoreModule;
import com.dorvofen.core.PwLog;

/**
 * Provides a content-oriented API for accessing data. For Core, it means
 * retrieving, deleting, and inserting (matching Sqlite's semantics)
 * CoreServiceTasks into a persistent database, through a SQLiteOpenHelper.
 */
class CoreProvider {
  
    /**
     * Log tag used for every message from this provider.
     */
    private static final String TAG = "CoreProvider";

    private static final String DATABASE_NAME = "dorvofen_core.db";
    /**
     * Any change to this number triggers onUpgrade or onDowngrade, which drop all stored tasks.
     */
    private static final int DATABASE_VERSION = 1;
    
    static class DatabaseHelper extends SQLiteOpenHelper {

        DatabaseHelper(Context context) {
            // The null cursor factory selects the default cursor implementation.
            super(context, DATABASE_NAME, null, DATABASE_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            db.execSQL(Contracts.CoreServiceTaskEntry.SQL_CREATE);
        }
        
        
        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            // delete the table and re-create it
            db.execSQL("DROP TABLE IF EXISTS " + Contracts.CoreServiceTaskEntry.TABLE_NAME);
            // Rows are not migrated: any version change loses every queued task.
            onCreate(db);
        }
        
        @Override
        public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            // just call onUpgrade since we'll handle the downgrade like we did the upgrade
            onUpgrade(db, oldVersion, newVersion);
        }
        
    }
    
    /**
     * The database helper backing this provider.
     */
    private DatabaseHelper mDb;

    /**
     * Constructing the helper does not open the database; it is opened lazily by the first
     * get*Database call.
     */
    public CoreProvider(Context context) {
        mDb = new DatabaseHelper(context);
    }
    
    /**
     * Close the database connection.
     */
    public void close() {
        mDb.close();
    }
    
    /**
     * Query all rows from the persistent database.
     * 
     * @return Cursor the query returned from the database.
     */
    public Cursor getAllCoreServiceTasks() {
        // Initialize the database
        SQLiteDatabase db = mDb.getReadableDatabase();
        // No selection or order, so all rows come back in whatever order SQLite returns them.
        return db.query(Contracts.CoreServiceTaskEntry.TABLE_NAME, Contracts.CoreServiceTaskEntry.PROJECTION, 
                null, null, null, null, null);
    }

    /**
     * Matches the row id (_ID), not the task_id column. LIKE on an integer id compares its text,
     * so 12 matches only 12 because there are no wildcards.
     */
    public Cursor getCoreServiceTaskByTaskId(long id) {
        SQLiteDatabase db = mDb.getReadableDatabase();
        // query() adds the WHERE keyword itself
        String selection = Contracts.CoreServiceTaskEntry._ID + " LIKE ?";
        String[] selectionArgs = { String.valueOf(id) };
        return db.query(Contracts.CoreServiceTaskEntry.TABLE_NAME, Contracts.CoreServiceTaskEntry.PROJECTION,
                selection, selectionArgs, null, null, null);
    }

    /**
     * Adds a CoreServiceTask to the SQLite database. The task will be marked with
     * a session id in the database in order to remove a large range of tasks.
     * 
     * @param task an instance of CoreServiceTask (the task we want to be
     *            stored)
     * @return long returns the row in the database the task was inserted to
     *         returns -1 on failure.
     */
    public long insertCoreServiceTask(CoreServiceTask task, Context context) {
        // A readable database is used for an insert; this works only while SQLite can open the
        // file for writing.
        SQLiteDatabase db = mDb.getReadableDatabase();
        ContentValues values = task.toContentValues();
        // The session id lets deleteCoreServiceTaskByFirstSessionId evict a whole group at once.
        values.put(Contracts.CoreServiceTaskEntry.C_SESSION_ID, PwCoreModule.getInstance().getCoreSession().getSessionId(context));
        // Returns the new row id, or -1 if the insert fails.
        return db.insert(Contracts.CoreServiceTaskEntry.TABLE_NAME, null, values);
    }
    
    /**
     * Deletes a list of core service tasks from the database, using a list of IDs.
     * 
     * @param ids a list of ID numbers to delete from db
     * @return int returns the number of rows deleted from the table
     */
    public int deleteCoreServiceTaskByTaskIds(Long[] ids) {
        // The ids are joined into the SQL text, not bound as arguments. An empty array gives "IN
        // ()".
        SQLiteDatabase db = mDb.getWritableDatabase();
        // build the greedy condition
        String whereClause = Contracts.CoreServiceTaskEntry._ID + " IN (" + TextUtils.join(", ", ids) + ")";
        return db.delete(Contracts.CoreServiceTaskEntry.TABLE_NAME, whereClause, null);
    }

    /**
     * Remove each task that has this session ID. To remove a group, we must
     * first query the session ID of the first row by ordering all
     * rows by id, then delete all rows with that session id.
     * @return int The number of tasks removed.
     */
    public int deleteCoreServiceTaskByFirstSessionId() {
        SQLiteDatabase db = mDb.getWritableDatabase();
        String sql = Contracts.CoreServiceTaskEntry.getSessionIdQuery();
        Cursor firstTask = db.rawQuery(sql, null);
        if (null != firstTask && firstTask.getCount() > 0) {
            // The session query selects only session_id, so column 0 (I_ID) of this cursor is the
            // session id, not the row id.
            firstTask.moveToFirst();
            String whereClause = Contracts.CoreServiceTaskEntry.C_SESSION_ID + " LIKE ? ";
            String[] sessionIdArray = { firstTask.getString(Contracts.CoreServiceTaskEntry.I_ID) };
            firstTask.close();
            // Deletes every row of the oldest session, which may be many more than one task.
            return db.delete(Contracts.CoreServiceTaskEntry.TABLE_NAME, whereClause, sessionIdArray);
        } else {
            PwLog.i(TAG, "No CoreServiceTasks in DB");
            if (null != firstTask) {
                firstTask.close();
            }
            return 0;
        }
    }
    

    
    /**
     * Delete all values from the database.
     * @return int Rows affected.
     */
    public int deleteAll() {
        // A null where-clause deletes every row and returns the number removed.
        SQLiteDatabase db = mDb.getWritableDatabase();
        return db.delete(Contracts.CoreServiceTaskEntry.TABLE_NAME, null, null);
    }

}
