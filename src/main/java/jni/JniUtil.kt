/*
 * Loads the native library when the class initializes and declares one native call taking a
 * Context.
 */
package jni

import android.content.Context

class JniUtil {

    companion object {
        init {
            System.loadLibrary("MyJniLib")
        }
    }

    external fun getDBKey(context: Context): String

}
