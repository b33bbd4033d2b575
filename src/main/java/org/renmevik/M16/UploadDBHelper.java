/*
 * Static helpers over an SQLCipher database for upload bookkeeping: creating an UploadFile table,
 * and replacing, querying, deleting and re-flagging rows of the table named by
 * SharedData.table_name_upload. The write helpers catch errors and return false, while the query
 * helpers let database errors propagate. Each method works on a database the caller has opened and
 * leaves it open.
 */
package org.renmevik.M16;

import android.content.ContentValues;
import android.database.SQLException;

import java.util.ArrayList;
import java.util.List;

import net.sqlcipher.Cursor;
import net.sqlcipher.DatabaseUtils;
import net.sqlcipher.database.SQLiteDatabase;

import org.renmevik.M16.M16_Model.SharedData;

public class UploadDBHelper {

    public static void createSQLiteTable(SQLiteDatabase db){
        try {
            // Because fileName is UNIQUE, a replace of the same name removes the old row first,
            // leaving one row per file. flag defaults to 0. Errors are only printed, so the caller
            // cannot see a failure.
            db.execSQL("CREATE TABLE IF NOT EXISTS UploadFile (_id INTEGER PRIMARY KEY AUTOINCREMENT, account VARCHAR NOT NULL, hospitalID VARCHAR NOT NULL, patNumber VARCHAR NOT NULL, filePath VARCHAR NOT NULL, fileName VARCHAR NOT NULL UNIQUE, memo VARCHAR, flag INTEGER (2) DEFAULT (0));");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }



    /**
     * Returns true only when the transaction committed. If setTransactionSuccessful is not
     * reached, endTransaction in finally rolls the change back.
     */
    public static boolean insertUpdate(SQLiteDatabase db, ContentValues contentValues){
        boolean mark;
        try{
            db.beginTransaction();
            try {
                // replace reports a failed row (e.g. a missing NOT NULL column) as -1, not by
                // throwing.
                if (db.replace(SharedData.table_name_upload, null, contentValues) == -1)
                    throw new SQLException("replace failed");
                db.setTransactionSuccessful();
            } finally {
                db.endTransaction();
            }
            mark = true;
        }catch (Exception e){
            mark = false;
            e.printStackTrace();
        }
        return mark;
    }

    /**
     * An empty result returns an empty list, never null. The cursor is closed on every path.
     */
    public static List<ContentValues> customQuery(SQLiteDatabase db, String selection, String[] args){
        // A null selection returns every row.
        Cursor cursor = db.query(SharedData.table_name_upload, null, selection, args, null, null, null );
        List<ContentValues> list = new ArrayList<>();
        try{
            if(cursor!=null && cursor.moveToFirst()){
                do {
                    ContentValues values = new ContentValues();
                    DatabaseUtils.cursorRowToContentValues(cursor, values);
                    list.add(values);
                }while (cursor.moveToNext());
            }
        }finally {
            if(cursor!=null){
                cursor.close();
            }
        }
            return list;
    }


    /**
     * Returns the first row whose fileName matches, or null when none does.
     */
    public static ContentValues query(SQLiteDatabase db, String name){
        String selection = "fileName = ?  ";
        String[] args = new String[]{name};
        Cursor cursor = db.query(SharedData.table_name_upload, null, selection, args, null, null, null);
        ContentValues values = null;
        try{
            if(cursor!=null && cursor.moveToFirst()){
                values = new ContentValues();
                DatabaseUtils.cursorRowToContentValues(cursor, values);
            }
        }finally {
            if(cursor!=null){
                cursor.close();
            }
        }
        return values;
    }

    /**
     * True means the statement ran, even if no row matched.
     */
    public static boolean deleteRow(SQLiteDatabase db, String name){
        boolean mark;
        StringBuilder sb = new StringBuilder();
        sb.append("DELETE FROM ")
        .append(SharedData.table_name_upload)
        .append(" Where fileName = ?");

        try {
            db.execSQL(sb.toString(), new Object[]{name});
            mark = true;
        } catch (Exception e) {
            e.printStackTrace();
            mark = false;
        }
        return mark;
    }

    /**
     * There is no WHERE clause, so every row gets the new flag. The int is joined into the SQL
     * text directly.
     */
    public static boolean updateFlag(SQLiteDatabase db, int flag){
        boolean mark;
        StringBuilder sb = new StringBuilder();
        sb.append("UPDATE ")
                .append(SharedData.table_name_upload)
               .append(" SET ")
                .append("flag = ").append(flag);
        try{
            db.execSQL(sb.toString());
            mark = true;
        } catch (Exception e) {
            e.printStackTrace();
            mark = false;
        }
        return mark;
    }
}
