/*
 * Shows the HIS account and ID number of a user passed in as a JSON string in the "user_info"
 * intent extra, and inflates an options menu without handling any of its items itself.
 */
package org.renmevik.temperature

import android.os.Bundle
import android.util.Log
import android.view.Menu
import android.view.MenuItem
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import org.renmevik.portal.R
import org.json.JSONObject

class TemperatureActivity : AppCompatActivity() {
    var userInfo : JSONObject? = null
    companion object {
        private const val TAG = "TemperatureActivity"
    }
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_temperature)
        title = getString(R.string.item_temperature_report)

        val userInfoStr = intent.getStringExtra("user_info")
        userInfoStr?.let {
            // A malformed extra is only logged, leaving userInfo null so both text views below are
            // given null, which a TextView shows as empty text.
            try{ userInfo = JSONObject(userInfoStr) } catch (ex : Exception) { Log.e(TAG, "parse user info", ex) }
        }
        findViewById<TextView>(R.id.temperature_his).text = userInfo?.getString("HISAccount")
        findViewById<TextView>(R.id.temperature_idno).text = userInfo?.getString("IDNO")
    }

    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        menuInflater.inflate(R.menu.temperature,menu)
        return true
    }

    override fun onOptionsItemSelected(item : MenuItem) : Boolean {
        // No item is handled here; every selection goes to the default AppCompatActivity handling.
        return super.onOptionsItemSelected(item)
    }
}
