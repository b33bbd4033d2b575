/*
 * Keeps the user's login token, user id and a JSON profile in the "user" preferences file, and an
 * ID number in a separate "non-employee" file. Every call reaches storage through the shared
 * context field, so init must run first. Until then, writes do nothing and reads return null.
 * Writes to "user" use commit, which saves synchronously. The ID number uses apply, which saves in
 * the background.
 */
package org.renmevik.utils

import android.content.Context
import android.util.Log
import org.json.JSONObject

object PrefUtil {
    var context: Context? = null

    fun init(context: Context) {
        PrefUtil.context = context
    }

    fun putToken(token: String?) {
        context?.getSharedPreferences("user", Context.MODE_PRIVATE)?.edit()?.putString("token", token)?.commit()
    }

    val token: String? get() {
        return context?.getSharedPreferences("user", Context.MODE_PRIVATE)?.getString("token", null)
    }

    fun putUserId(userId: String?) {
        context?.getSharedPreferences("user", Context.MODE_PRIVATE)?.edit()?.putString("id", userId)?.commit()
    }

    val userId: String? get() {
        return context?.getSharedPreferences("user", Context.MODE_PRIVATE)?.getString("id", null)
    }

    /**
     * A null profile removes the stored key instead of saving a null string, so the getter then
     * returns null.
     */
    fun putCgmhUserInfo(userInfo: JSONObject?) {
        if (userInfo == null)
            context?.getSharedPreferences("user", Context.MODE_PRIVATE)?.edit()?.remove("userInfo")?.commit()
        else
            context?.getSharedPreferences("user", Context.MODE_PRIVATE)?.edit()?.putString("userInfo", userInfo.toString())?.commit()
    }

    val cgmhUserInfo: JSONObject? get() {
        val userInfo = context?.getSharedPreferences("user", Context.MODE_PRIVATE)?.getString("userInfo", null)
        return if (userInfo != null) {
            // Stored text that no longer parses is logged and read as null rather than thrown to
            // the caller.
            try {
                JSONObject(userInfo)
            } catch (ex: Exception) {
                ex.printStackTrace()
                null
            }
        } else null
    }

    fun putIDNO(idno: String?) {
        // Both null and "" remove the key, so the getter never returns an empty string saved here.
        if (idno.isNullOrEmpty())
            context?.getSharedPreferences("non-employee", Context.MODE_PRIVATE)?.edit()?.remove("idno")?.apply()
        else
            context?.getSharedPreferences("non-employee", Context.MODE_PRIVATE)?.edit()?.putString("idno", idno)?.apply()
    }

    val IDNO: String? get() {
        return context?.getSharedPreferences("non-employee", Context.MODE_PRIVATE)?.getString("idno", null)
    }

    /**
     * Only the "user" file is wiped; the ID number in "non-employee" survives a clear.
     */
    fun clear() {
        Log.w("PrefUtil", "clear")

        context?.getSharedPreferences("user", Context.MODE_PRIVATE)?.edit()?.clear()?.commit()
    }
}
