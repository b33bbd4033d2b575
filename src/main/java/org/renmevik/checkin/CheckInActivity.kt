/*
 * Runs a check-in flow: it gets an id number, scans a code with ZXing's IntentIntegrator, and
 * sends the code to CheckInViewModel. When the launching intent carries "idno", the input panel is
 * hidden and the scanner opens at once. Otherwise the saved PrefUtil.IDNO prefills an edit field,
 * and scanning starts only after submit. The idno field is shared by onCreate, the submit button
 * and onActivityResult. The service reply appears in a dialog whose button closes the activity.
 */
package org.renmevik.checkin

import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.LinearLayout
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatEditText
import androidx.appcompat.widget.AppCompatTextView
import androidx.lifecycle.ViewModelProvider
import com.google.zxing.integration.android.IntentIntegrator
import org.renmevik.extension.hideLoading
import org.renmevik.extension.showError
import org.renmevik.extension.showLoading
import org.renmevik.portal.R
import org.renmevik.utils.PrefUtil

class CheckInActivity : AppCompatActivity() {

    private var idno: String? = null

    /**
     * The provider is built lazily, on first use in loadViewModel, after the activity is attached.
     */
    private val viewModel by lazy { ViewModelProvider(this)[CheckInViewModel::class.java] }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_checkin)

        supportActionBar?.setTitle(getString(R.string.item_checkin))

        // Observers are registered before any scan can return, so the result and the loading state
        // always reach the UI.
        loadViewModel()

        idno = intent.getStringExtra("idno")
        // A missing extra and an empty extra both fall back to the saved id and the manual panel.
        if (idno.isNullOrEmpty()) {
            idno = PrefUtil.IDNO

            findViewById<LinearLayout>(R.id.checkinPanel).visibility = View.VISIBLE
            findViewById<AppCompatEditText>(R.id.checkinIdno).setText(idno)
        } else {
            findViewById<LinearLayout>(R.id.checkinPanel).visibility = View.GONE
            showScanner()
        }

        findViewById<AppCompatButton>(R.id.checkinSubmit).setOnClickListener {
            // The typed text replaces any earlier id, and an empty field makes the tap do nothing.
            idno = findViewById<AppCompatEditText>(R.id.checkinIdno).text.toString()
            if (idno.isNullOrEmpty()) {
                return@setOnClickListener
            }
            // Saving the id here means it prefills the field next time.
            PrefUtil.putIDNO(idno!!)
            showScanner()
        }
    }

    private fun showScanner() {
        val integrator = IntentIntegrator(this)
        integrator.setOrientationLocked(true)
        integrator.initiateScan()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, intent: Intent?) {
        val result = IntentIntegrator.parseActivityResult(requestCode, resultCode, intent)
        // A cancelled or empty scan shows a toast and closes the activity without sending a
        // request.
        if (result == null || result.contents.isNullOrEmpty()) {
            Toast.makeText(this, R.string.cancel, Toast.LENGTH_LONG).show()
            finish()
            return
        }

        var scannedCode = result.contents.trim()
        // Keep only the last path segment of a scanned URL
        scannedCode = scannedCode.substring(scannedCode.lastIndexOf('/') + 1)
        findViewById<AppCompatTextView>(R.id.checkinCode).text = scannedCode
        // By this point idno was set in onCreate or on submit, and the empty-string fallback only
        // guards against null.
        viewModel.postCheckIn(idno ?: "", scannedCode)

        super.onActivityResult(requestCode, resultCode, intent)
    }

    private fun loadViewModel() {
        viewModel.resultLiveData.observe(this) { response ->
            if (response.isNullOrEmpty()) {
                return@observe
            }
            // Dismissing the dialog finishes the activity, which ends the flow after one check-in.
            showError(getString(R.string.app_name), response) { _: DialogInterface, _: Int ->
                finish()
            }
        }

        viewModel.loading.observe(this) { loading ->
            if (loading) {
                showLoading()
            } else {
                hideLoading()
            }
        }
    }
}
