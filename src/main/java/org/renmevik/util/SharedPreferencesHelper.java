/*
 * Wraps one SharedPreferences file, opened in private mode, with a single shared editor, and reads
 * the stored upload account, returning an empty string when none is saved.
 */
package org.renmevik.util;

import android.content.Context;
import android.content.SharedPreferences;

public class SharedPreferencesHelper {
    public final String isFirstUse = "IsFirst";
    public final String GroupNotification = "GroupNotification";

    public SharedPreferences sp;
    public SharedPreferences.Editor edit;

    public static SharedPreferencesHelper spHelper;
    public SharedPreferencesHelper(Context context, String SP_FILE_NAME) {
        sp = context.getSharedPreferences(SP_FILE_NAME, Context.MODE_PRIVATE); //獲取Sp物件
        edit = sp.edit();
    }
    public static SharedPreferencesHelper getInstance(Context context, String SP_FILE_NAME) {
        // The first call fixes the file; later calls return that same helper whatever file name
        // they pass.
        if (spHelper == null) {
            spHelper = new SharedPreferencesHelper(context, SP_FILE_NAME);
        }
        return spHelper;
    }


    public String getUploadAccount(){
        return sp.getString("UploadAccount", "");
    }

}
