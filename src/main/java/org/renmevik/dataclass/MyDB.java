/*
 * Opens two SQLCipher databases, Hospital.db and Hospital_User.db, in the app's files directory
 * with one key, once per process. It uses double-checked locking on a volatile instance. The key
 * given on later calls is ignored.
 */
package org.renmevik.dataclass;

import android.content.Context;

import java.io.File;

import net.sqlcipher.database.SQLiteDatabase;

public class MyDB {
  public static volatile MyDB mInstance;

  public SQLiteDatabase hospitalDB;
  public SQLiteDatabase userDB;

  public static MyDB getInstance(String key, Context context) {

    // The outer check skips locking once the instance exists.
    if (mInstance == null) {
      synchronized (MyDB.class) {
        if (mInstance == null) {
          MyDB myDB = new MyDB();
          // The native libraries must be loaded before any database is opened.
          SQLiteDatabase.loadLibs(context);

          myDB.hospitalDB =
              SQLiteDatabase.openOrCreateDatabase(
                  new File(context.getFilesDir(), "Hospital.db"), key, null);
          myDB.userDB =
              SQLiteDatabase.openOrCreateDatabase(
                  new File(context.getFilesDir(), "Hospital_User.db"), key, null);
          // Published only once both DBs are open, so no caller sees a half-built instance.
          mInstance = myDB;

        } else {
          System.out.print("2 mInstance is exist");
        }
      }
    } else {
      System.out.print("mInstance is exist");
    }
    return mInstance;
  }
}
