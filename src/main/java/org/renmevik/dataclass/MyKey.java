/*
 * Reads the database key once from the native helper and caches it for the process. The context
 * passed on later calls is ignored.
 */
package org.renmevik.dataclass;

import android.content.Context;

import jni.JniUtil;

public class MyKey {
    public static volatile MyKey mInstance;
    public String key;

    public static MyKey getInstance(Context context) {
        // The double check under the class lock keeps concurrent first callers from reading the
        // key twice.
        if (mInstance == null) {
            synchronized (MyKey.class) {
                if (mInstance == null) {
                    MyKey myKey = new MyKey();
                    JniUtil jniUtil = new JniUtil();
                    // Published only once the key is read, so no caller sees a null key.
                    myKey.key = jniUtil.getDBKey(context);
                    mInstance = myKey;
                } else {
                    System.out.print("key is exist");
                }
            }
        } else {
            System.out.print("mInstance is exist");
        }
        return mInstance;
    }
}
