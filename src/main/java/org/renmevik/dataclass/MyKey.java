package org.renmevik.dataclass;

import android.content.Context;

import jni.JniUtil;

public class MyKey {
    public static MyKey mInstance;
    public String key;

    /**
     * Lazy singleton; the key is read through JNI only once, on the first call.
     */
    public static MyKey getInstance(Context context) {
        if (mInstance == null) {
            synchronized (MyKey.class) {
                if (mInstance == null) {
                    mInstance = new MyKey();
                    JniUtil jniUtil = new JniUtil();
                    // This calls getInstance again while the outer null check is already done, so
                    // it returns the object just created and does not recurse.
                    mInstance.getInstance(context).key = jniUtil.getDBKey(context);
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
