// Stand-in for SQLCipher's net.sqlcipher.DatabaseUtils: hands on to android.database.DatabaseUtils.
package net.sqlcipher;

import android.content.ContentValues;

public class DatabaseUtils {
    public static void cursorRowToContentValues(Cursor cursor, ContentValues values) {
        android.database.DatabaseUtils.cursorRowToContentValues(cursor, values);
    }
}
