/*
 * Records a "footprint" by scanning a QR code on behalf of a user id, then sends the scanned code
 * through FootprintViewModel. If the intent carries an "idno", scanning starts at once. Otherwise
 * a login panel is shown, prefilled from PrefUtil, and scanning starts when the user taps the
 * login button. The scan result comes back in onActivityResult. The view model's loading and
 * result LiveData drive the progress HUD and a final dialog whose OK button closes the screen.
 */
package org.renmevik.footprint

import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.LinearLayout
import android.widget.Toast
import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatEditText
import androidx.appcompat.widget.AppCompatTextView
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.ViewModelProvider
import com.google.zxing.integration.android.IntentIntegrator
import com.google.zxing.integration.android.IntentResult
import org.renmevik.extension.hideLoading
import org.renmevik.extension.showError
import org.renmevik.extension.showLoading
import org.renmevik.portal.R
import org.renmevik.utils.PrefUtil

class FootprintActivity : AppCompatActivity() {

    var idno : String? = null
    /**
     * Created lazily, on first access in loadViewModel.
     */
    val viewModel by lazy { ViewModelProvider(this)[FootprintViewModel::class.java] }

    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_footprint)

        supportActionBar?.title = getString(R.string.item_footprint)

        loadViewModel()

        idno = intent.getStringExtra("idno")

        if (idno.isNullOrEmpty()) {
            idno = PrefUtil.IDNO
            findViewById<LinearLayout>(R.id.footprintLoginPanel).visibility = View.VISIBLE

            findViewById<AppCompatEditText>(R.id.footprintIdno).setText(idno)
        } else {
            findViewById<LinearLayout>(R.id.footprintLoginPanel).visibility = View.GONE
            showScanner()
        }

        findViewById<AppCompatButton>(R.id.footprintLogin).setOnClickListener {
            // show QRCode reader
            idno = findViewById<AppCompatEditText>(R.id.footprintIdno).text.toString()
            // An empty id is ignored, and only a non-empty id is saved to preferences before
            // scanning.
            if (idno.orEmpty().isNotEmpty()) {
                PrefUtil.putIDNO(idno.orEmpty())
                showScanner()
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // parseActivityResult returns null for request codes that do not belong to the scanner.
        // Such results are treated the same as a cancelled or empty scan.
        val result: IntentResult? = IntentIntegrator.parseActivityResult(requestCode, resultCode, data)
        if (result != null && !result.contents.isNullOrEmpty()) {
            val code = result.contents.trim()

            // Keeps only the text after the last '/'. For "a/b/ROOM12", index is 4 and codeText is
            // "ROOM12". With no '/', lastIndexOf gives -1, so index is 0 and the whole code is
            // kept.
            val index = code.lastIndexOf('/') + 1
            val codeText = code.substring(index)
            findViewById<AppCompatTextView>(R.id.footprintCode).text = codeText
            viewModel.sendFootprint(idno ?: "", codeText)
            super.onActivityResult(requestCode, resultCode, data)
        } else {
            // Any cancelled or empty scan ends the activity after a toast.
            Toast.makeText(this, R.string.cancel, Toast.LENGTH_LONG).show()
            finish()
        }
    }

    fun loadViewModel() {
        viewModel.resultLiveData.observe(this@FootprintActivity) {
            if (!it.isNullOrEmpty()) {
                // A non-empty result is shown in a dialog, and confirming it closes the activity.
                // Null or empty values are ignored.
                showError(getString(R.string.app_name), it) { _: DialogInterface, _: Int ->
                    finish()
                }
            }
        }
        viewModel.loading.observe(this@FootprintActivity) {
            if (it) {
                showLoading()
            } else {
                hideLoading()
            }
        }
    }

    fun showScanner() {
        IntentIntegrator(this).apply {
            // Locks the scanner screen's orientation before the scan intent is launched.
            setOrientationLocked(true)
            initiateScan()
        }
    }
}
