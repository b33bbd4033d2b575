/*
 * Shows a dormitory agreement page bundled with the app in a WebView, fills it with resident data
 * held by DormitoryAgreementViewModel, and lets the user log in, edit the residential address,
 * sign, and export the page as an A4 PDF that is then uploaded. onCreate sets up the WebView, the
 * scroll-gated checkbox and, when an idno is already known, the staff data fetch. onStart reloads
 * the page, and the menu actions open dialogs that write into the view model before calling fillup
 * to push the values into the page. Menu item states come from the view model's idno, roomNo and
 * residentialAddr plus Coordinator.signature, and loadMenuItems recomputes them. onDestroy clears
 * the signature.
 */
package org.renmevik.dormitory

import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.print.PdfFileWriter
import android.print.PrintAttributes
import android.util.Log
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.webkit.WebView
import android.widget.Toast

import androidx.activity.OnBackPressedCallback
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatCheckBox
import androidx.appcompat.widget.AppCompatEditText
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewModelScope

import java.io.File
import java.text.SimpleDateFormat
import java.util.Date

import kotlinx.coroutines.launch

import org.renmevik.extension.hideLoading
import org.renmevik.extension.showError
import org.renmevik.extension.showLoading
import org.renmevik.portal.Coordinator
import org.renmevik.portal.MainActivity
import org.renmevik.portal.R

class DormitoryAgreementActivity : AppCompatActivity() {

    companion object {
        /**
         * Log tag used by every Log.e call in this activity.
         */
        val TAG = "DormitoryContract"
    }

    /**
     * Assigned first thing in onCreate, before any other member reads it; ViewModelProvider
     * returns the same instance across configuration changes, so fetched data survives rotation.
     */
    lateinit var viewModel: DormitoryAgreementViewModel
    /**
     * These menu references stay null until onCreateOptionsMenu runs, so loadMenuItems uses safe
     * calls and has no effect on them before then.
     */
    var loginMenuItem: MenuItem? = null
    var modifyResidentialAddrMenuItem: MenuItem? = null
    var signMenuItem: MenuItem? = null
    var pdfMenuItem: MenuItem? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        viewModel = ViewModelProvider(this)[DormitoryAgreementViewModel::class.java]
        setContentView(R.layout.activity_dorm_agreement)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        setTitle(getString(R.string.item_dormitory_agreement))

        findViewById<WebView>(R.id.webView).apply {
            settings.javaScriptEnabled = true
            settings.domStorageEnabled = true
            settings.databaseEnabled = true
            settings.loadWithOverviewMode = true
            settings.useWideViewPort = true
            settings.builtInZoomControls = true
            settings.allowFileAccess = true
            settings.allowUniversalAccessFromFileURLs = true
            settings.allowFileAccessFromFileURLs = true
        }
        findViewById<WebView>(R.id.webView).apply {
            webViewClient = viewModel.webViewClient
            // The agreement checkbox becomes available once the page has been scrolled to the bottom
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) setOnScrollChangeListener { _, _, _, _, _->
                if (!findViewById<WebView>(R.id.webView).canScrollVertically(1))
                    // canScrollVertically(1) is false once no content remains below, so reaching
                    // the bottom enables the checkbox; nothing here disables it again, and below
                    // API M no listener is set at all.
                    this@DormitoryAgreementActivity.findViewById<AppCompatCheckBox>(R.id.dormAgreementCheckBox).isEnabled = true
            }
        }
        // The sign action follows the checkbox state directly, so unchecking disables signing
        // again.
        findViewById<AppCompatCheckBox>(R.id.dormAgreementCheckBox).setOnCheckedChangeListener { _, isChecked ->
            signMenuItem?.isEnabled = isChecked
        }

        onBackPressedDispatcher.addCallback(this, object : OnBackPressedCallback(true) {
            override fun handleOnBackPressed() {
                finish()
            }
        })

        // Runs only when an idno is already set; fillup waits for getStaffResumeInfo to finish
        // because both run in order in one coroutine, and any failure is logged and shown instead
        // of crashing.
        viewModel.idno?.let {
            viewModel.viewModelScope.launch {
                try {
                    viewModel.getStaffResumeInfo()
                    viewModel.fillup(findViewById(R.id.webView))
                } catch (e: Exception) {
                    Log.e(TAG, "getStaffResumeInfo error: ${e.message}")
                    showError("getStaffResumeInfo", e.message)
                }
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // The PDF action is enabled only while Coordinator.signature is non-null, so clearing it
        // stops a later instance of this screen from starting with export enabled.
        Coordinator.signature = null
    }

    override fun onStart() {
        super.onStart()
        // Runs each time the activity returns to the foreground, for example after signing or
        // logging in, so the page is reloaded and the menu states are recomputed from the current
        // signature and view model values.
        loadWebView()
        loadMenuItems()
    }

    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        menuInflater.inflate(R.menu.dormitory_agreement, menu)
        loginMenuItem = menu?.findItem(R.id.action_login)
        modifyResidentialAddrMenuItem = menu?.findItem(R.id.action_modify_address)
        signMenuItem = menu?.findItem(R.id.action_sign)
        pdfMenuItem = menu?.findItem(R.id.action_pdf)
        // The menu can be inflated after onStart, so the states are applied again once the item
        // references exist.
        loadMenuItems()
        return true
    }

    fun loadMenuItems() {
        // Example: with idno "A1" and roomNo empty, login is hidden and both address editing and
        // PDF export are disabled; PDF export also needs a residential address and a signature.
        loginMenuItem?.isVisible = viewModel.idno.isNullOrEmpty()
        modifyResidentialAddrMenuItem?.isEnabled = !viewModel.idno.isNullOrEmpty() && !viewModel.roomNo.isNullOrEmpty()
        pdfMenuItem?.isEnabled = Coordinator.signature != null && !viewModel.idno.isNullOrEmpty() &&
                !viewModel.roomNo.isNullOrEmpty() && !viewModel.residentialAddr.isNullOrEmpty()
        signMenuItem?.isEnabled = findViewById<AppCompatCheckBox>(R.id.dormAgreementCheckBox).isChecked
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            android.R.id.home -> {
                onBackPressedDispatcher.onBackPressed()
                true
            }
            R.id.action_login -> {
                showLoginPrompt()
                true
            }
            R.id.action_modify_address -> {
                showModifyAddressPopup()
                true
            }
            R.id.action_sign -> {
                Coordinator.openSign(this)
                true
            }
            R.id.action_pdf -> {
                // The pattern gives a 14-digit year-to-second timestamp, so exports made in
                // different seconds get distinct file names.
                val formatter = SimpleDateFormat("yyyyMMddHHmmss")
                val reportName = "DormitoryAgreement-${formatter.format(Date())}.pdf"
                saveWebViewAsPdf2(this, findViewById(R.id.webView), reportName)
                true
            }
            else -> super.onOptionsItemSelected(item)
        }
    }

    fun loadWebView() {
        findViewById<WebView>(R.id.webView).loadUrl("file:///android_asset/dormitory_agreement.html")
    }

    /**
     * hideLoading sits after the try/catch so the indicator set by saveWebViewAsPdf2 is cleared
     * whether the upload succeeds or fails.
     */
    fun uploadPDF(file: File) {
        viewModel.viewModelScope.launch {
            try {
                viewModel.saveAgreement(file)
                Toast.makeText(this@DormitoryAgreementActivity, getString(R.string.dormitory_agreement_upload_success), Toast.LENGTH_SHORT).show()
            } catch (e: Exception) {
                Log.e(TAG, "uploadPDF error: ${e.message}")
                showError("saveAgreement", e.message)
            }
            hideLoading()
        }
    }

    /**
     * Prints the WebView's current page through its print adapter into cacheDir under fileName at
     * 600 dpi with no margins; on success the written file is passed to uploadPDF, and on failure
     * or cancel the loading indicator is cleared here.
     */
    fun saveWebViewAsPdf2(context: Context, webView: WebView, fileName: String) {
        showLoading()
        val attributes = PrintAttributes.Builder()
            .setMediaSize(PrintAttributes.MediaSize.ISO_A4)
            .setResolution(PrintAttributes.Resolution("pdf", "pdf", 600, 600))
            .setMinMargins(PrintAttributes.Margins.NO_MARGINS)
            .build()

        val adapter = webView.createPrintDocumentAdapter(fileName)
        PdfFileWriter.writePdf(attributes, adapter, context.cacheDir, fileName, object : PdfFileWriter.OnPdfWriteListener {
            override fun onSuccess(filePath: String?) {
                filePath?.let {
                    uploadPDF(File(it))
                }
            }
            override fun onFailure(error: String?) {
                hideLoading()
                Log.e(TAG, "saveWebViewAsPdf2 error: $error")
                showError("saveWebViewAsPdf2", error)
            }
            override fun onCancelled() {
                hideLoading()
            }
        })
    }


    /**
     * Each button is looked up with a safe call, so a layout lacking one of them simply leaves
     * that option without a handler.
     */
    fun showLoginPrompt() {
        val view = LayoutInflater.from(this).inflate(R.layout.dialog_dorm_agreement_login, null)
        val alertDialog: AlertDialog = AlertDialog.Builder(this, R.style.AlertDialogTheme)
            .setView(view)
            .create();

        alertDialog.show()
        view.findViewById<AppCompatButton>(R.id.dormAgreementLoginStaff)?.setOnClickListener {
            alertDialog.dismiss()

            val intent = Intent(this, MainActivity::class.java).apply {
                // The staff route hands control to MainActivity with this custom action rather
                // than logging in here.
                action = "com.cgmh.Login"
            }
            startActivity(intent)
        }
        view.findViewById<AppCompatButton>(R.id.dormAgreementLoginNonStaff)?.setOnClickListener {
            alertDialog.dismiss()
            showNonStaffLoginPopup()
        }
        view.findViewById<AppCompatButton>(R.id.dormAgreementLoginCancel)?.setOnClickListener {
            alertDialog.dismiss()
        }
    }

    /**
     * The positive button's listener is replaced after show(), so pressing confirm does not close
     * the dialog automatically; the dialog stays open until both fields are non-empty.
     */
    fun showNonStaffLoginPopup() {
        var roomNo: String? = null
        var idno: String? = null
        val view = LayoutInflater.from(this).inflate(R.layout.dialog_non_staff_login, null)
        val alertDialog: AlertDialog = AlertDialog.Builder(this, R.style.AlertDialogTheme)
            .setTitle(R.string.login_non_staff)
            .setPositiveButton(R.string.confirm, null)
            .setNegativeButton(R.string.cancel) { dialog, _ -> dialog.dismiss() }
            .setView(view)
            .create();
        alertDialog.show()
        alertDialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener {
            val idnoEditText = view.findViewById<View>(R.id.dormAgreementIdno) as? AppCompatEditText
            idno = idnoEditText?.text?.toString()
            viewModel.idno = idno

            val roomNoEditText = view.findViewById<View>(R.id.dormAgreementRoomNo) as? AppCompatEditText
            roomNo = roomNoEditText?.text?.toString()
            viewModel.roomNo = roomNo

            // fillup runs even when a field is empty, so partly entered values already appear in
            // the page before the login call.
            viewModel.fillup(findViewById(R.id.webView))
            if (!viewModel.idno.isNullOrEmpty() && !viewModel.roomNo.isNullOrEmpty()) {
                alertDialog.dismiss()
                nonStaffLogin()
            }
        }
    }

    /**
     * Only on success is the page refilled and the menu recomputed, so login and address items
     * change state only after the view model's nonStaffLogin returns.
     */
    fun nonStaffLogin() {
        viewModel.viewModelScope.launch {
            try {
                viewModel.nonStaffLogin()
                viewModel.fillup(findViewById(R.id.webView))
                loadMenuItems()
            } catch (e: Exception) {
                Log.e(TAG, "nonStaffLogin error: ${e.message}")
                showError(getString(R.string.login_dorm_non_staff), e.message)
            }
        }
    }

    fun showModifyAddressPopup() {
        val view = LayoutInflater.from(this).inflate(R.layout.dialog_modify_residential_address, null)
        (view.findViewById<View>(R.id.dormAgreementResidentialAddress) as? AppCompatEditText)?.apply {
            // Prefills the field with the current address so the user edits it instead of retyping
            // it.
            setText(viewModel.residentialAddr)
        }
        AlertDialog.Builder(this, R.style.AlertDialogTheme)
            .setTitle(R.string.modify_residential_address)
            .setPositiveButton(R.string.confirm) { _, _ ->
                val addr = (view.findViewById<View>(R.id.dormAgreementResidentialAddress) as? AppCompatEditText)?.text.toString()
                // This button keeps the default dialog behaviour, so the dialog closes after the
                // address is stored and pushed into the page with fillup.
                viewModel.residentialAddr = addr
                viewModel.fillup(findViewById<WebView>(R.id.webView))
                Toast.makeText(this, "已更新合約內戶籍地址", Toast.LENGTH_SHORT).show()
            }
            .setNegativeButton(R.string.cancel) { dialog, _ -> dialog.dismiss() }
            .setView(view)
            .create().apply {
                show()
            }
    }
}
