/*
 * Runs the portal home screen: a three-column grid of app-launch groups and bulletins, gated by an
 * ADAL sign-in. onCreate reads any login or logout request from the launching intent, builds the
 * menu and adapter, creates the authentication context, then either prompts interactively (no
 * stored token or user id) or tries a silent token refresh. Interactive prompts go through a
 * main-looper Handler guarded by an AtomicBoolean, which every auth callback resets; successful
 * callbacks store the user id and id token in PrefUtil and call onLoginSuccess, which asks the
 * view model for user info. The view model's LiveData then feeds the adapter, error alerts, update
 * dialogs and the token hand-back to a calling app.
 */
package org.renmevik.portal

import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.text.TextUtils
import android.util.Log
import android.view.Menu
import android.view.MenuItem
import androidx.annotation.MainThread
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.AppCompatTextView
import androidx.lifecycle.viewModelScope
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.microsoft.aad.adal.ADALError
import com.microsoft.aad.adal.AuthenticationCallback
import com.microsoft.aad.adal.AuthenticationContext
import com.microsoft.aad.adal.AuthenticationException
import com.microsoft.aad.adal.AuthenticationResult
import com.microsoft.aad.adal.PromptBehavior
import java.util.concurrent.atomic.AtomicBoolean
import kotlinx.coroutines.launch
import org.renmevik.bulletin.BulletinActivity
import org.renmevik.bulletin.BulletinGroup
import org.renmevik.bulletin.BulletinListActivity
import org.renmevik.model.Bulletin
import org.renmevik.utils.PrefUtil
import org.renmevik.utils.Utils

class MainActivity : AppCompatActivity() {
    private var mAuthContext: AuthenticationContext? = null
    /**
     * Last successful auth result, from either callback; onLoginSuccess reads its access token and
     * the user-info observer returns its id token to a calling app.
     */
    private var mAuthResult: AuthenticationResult? = null
    private var loginAppID = ""
    private var loginAppVersion = ""
    /**
     * Set by parseIntent; reset to None by logout and once a token has been handed back, so a
     * later user-info emission does not finish the activity again.
     */
    private var thirdPartyRequest = ThirdPartyRequest.None

    private var signOutMenuItem: MenuItem? = null

    /**
     * compareAndSet lets only one prompt start until a callback sets the flag back to false, so a
     * second message sent meanwhile is dropped. Auto lets ADAL reuse an existing session, while
     * Always forces the sign-in UI.
     */
    private val mAcquireTokenHandler: Handler = object : Handler(Looper.getMainLooper()) {
        override fun handleMessage(msg: Message) {
            Log.d(TAG, "mAcquireTokenHandler handleMessage: $msg")
            if (sIntSignInInvoked.compareAndSet(false, true)) {
                if (msg.what == MSG_INTERACTIVE_SIGN_IN_PROMPT_AUTO) {
                    mAuthContext!!.acquireToken(
                        this@MainActivity,
                        RESOURCE_ID,
                        CLIENT_ID,
                        REDIRECT_URI,
                        PromptBehavior.Auto,
                        getAuthInteractiveCallback()
                    )
                } else if (msg.what == MSG_INTERACTIVE_SIGN_IN_PROMPT_ALWAYS) {
                    mAuthContext!!.acquireToken(
                        this@MainActivity,
                        RESOURCE_ID,
                        CLIENT_ID,
                        REDIRECT_URI,
                        PromptBehavior.Always,
                        getAuthInteractiveCallback()
                    )
                }
            }
        }
    }

    /**
     * Every success and error path in both callbacks sets this back to false before anything else
     * can send a new prompt message.
     */
    private val sIntSignInInvoked: AtomicBoolean = AtomicBoolean()

    private val MSG_INTERACTIVE_SIGN_IN_PROMPT_AUTO: Int = 1
    private val MSG_INTERACTIVE_SIGN_IN_PROMPT_ALWAYS: Int = 2

    private var adapter: MainAdapter? = null

    val viewModel = MainViewModel()
    private val handler = Handler(Looper.getMainLooper())

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)

        parseIntent()

        val versionView = findViewById<AppCompatTextView>(R.id.versionView)
        // Shows name and code together, e.g. VERSION_NAME 1.2 with VERSION_CODE 34 gives
        // "v1.2.34".
        versionView.text = "v${BuildConfig.VERSION_NAME}.${BuildConfig.VERSION_CODE}"

        // create default menu
        val menu = createMenu()

        // setup adapter
        adapter = MainAdapter(menu).apply {
            bulletinGroupListener = this@MainActivity.bulletinGroupListener
        }.also {
            it.bulletinItemListener = this@MainActivity.bulletinItemListener
        }

        // setup recyclerView
        val layoutManager = GridLayoutManager(this, 3)
        // The adapter's lookup decides how many of the three columns each row spans, so headers
        // and bulletin rows can fill a whole line.
        layoutManager.spanSizeLookup = adapter?.spanSizeLookup
        findViewById<RecyclerView>(R.id.recyclerView).layoutManager = layoutManager
        findViewById<RecyclerView>(R.id.recyclerView).adapter = adapter

        // get login appID
        loginAppID = callingPackage ?: packageName
        try {
            val packageInfo = packageManager.getPackageInfo(loginAppID, 0)
            // Builds text such as "1.0 (5)"; if the lookup throws, loginAppVersion stays empty and
            // only a log line is written.
            loginAppVersion = packageInfo.versionName + " (" + packageInfo.versionCode + ")"
        } catch (e: Exception) {
            Log.e(TAG, "get package info", e)
        }

        // create auth context
        mAuthContext = AuthenticationContext(applicationContext, AUTHORITY, false)
        // A logout request clears credentials, reports RESULT_OK and closes before any observer is
        // registered or sign-in starts.
        if (thirdPartyRequest == ThirdPartyRequest.Logout) {
            logout()
            setResult(Activity.RESULT_OK)
            finish()
            return
        }

        // observe view model data
        loadViewModel()

        // get user info silently or login interactively
        val token = PrefUtil.token
        val username = PrefUtil.userId
        // A missing token or user id forces the full prompt; otherwise the stored user id drives a
        // silent refresh, whose failure falls back to an Auto prompt.
        if (token.isNullOrEmpty() || username.isNullOrEmpty()) {
            mAcquireTokenHandler.sendEmptyMessage(MSG_INTERACTIVE_SIGN_IN_PROMPT_ALWAYS)
        } else {
            mAuthContext!!.acquireTokenSilentAsync(
                RESOURCE_ID,
                CLIENT_ID,
                username,
                getAuthSilentCallback()
            )
        }

        // Runs whatever the sign-in outcome; the result arrives through the checkUpdate observer.
        viewModel.checkUpdate()
    }

    /**
     * When the new intent has neither action nor data, parseIntent leaves the previous request
     * unchanged. A Login request forces a prompt, and the token goes back to the caller later from
     * the user-info observer.
     */
    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        Log.d(TAG, "onNewIntent $intent")

        parseIntent(intent)
        if (thirdPartyRequest == ThirdPartyRequest.Logout) {
            logout()
            setResult(Activity.RESULT_OK)
            finish()
            return
        }
        if (thirdPartyRequest == ThirdPartyRequest.Login) {
            mAcquireTokenHandler.sendEmptyMessage(MSG_INTERACTIVE_SIGN_IN_PROMPT_ALWAYS)
        }
    }

    override fun onStart() {
        super.onStart()
        // News is reloaded on every start; events are requested from the news observer once news
        // arrives non-empty.
        viewModel.getHomePageBulletins(MainViewModel.NewsTypeNews)
        setupSignOutMenuItem()
    }

    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        menuInflater.inflate(R.menu.main, menu)
        // The item is null until the menu is inflated, so setupSignOutMenuItem uses safe calls and
        // is run both here and in onStart, whichever comes first.
        signOutMenuItem = menu?.findItem(R.id.main_logout)
        setupSignOutMenuItem()
        return true
    }

    private fun setupSignOutMenuItem() {
        val token = PrefUtil.token
        if (token.isNullOrEmpty()) {
            signOutMenuItem?.title = getString(R.string.action_sign_in)
        } else {
            signOutMenuItem?.title = getString(R.string.action_sign_out)
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // One item toggles: with a stored token it signs out, otherwise it sends a forced sign-in
        // prompt.
        return if (item.itemId == R.id.main_logout) {
            val token = PrefUtil.token
            if (token != null) {
                logout()
            } else {
                mAcquireTokenHandler.sendEmptyMessage(MSG_INTERACTIVE_SIGN_IN_PROMPT_ALWAYS)
            }
            true
        } else {
            super.onOptionsItemSelected(item)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Hands the sign-in activity's result to ADAL, which finishes the interactive flow and
        // calls the interactive callback.
        mAuthContext!!.onActivityResult(requestCode, resultCode, data)
        super.onActivityResult(requestCode, resultCode, data)
    }

    enum class ThirdPartyRequest {
        None,
        Login,
        Logout
    }

    /**
     * Defaults to the activity's own intent; onNewIntent passes the new one. An action takes
     * precedence over data: an action with neither prefix gives None even if data is present. For
     * data, the host is lowercased, so a URI host "Login" becomes "login" and maps to Login.
     */
    private fun parseIntent(thirdPartyIntent : Intent? = intent) {
        if (thirdPartyIntent != null && thirdPartyIntent.action != null) {
            thirdPartyRequest =
                when {
                    thirdPartyIntent.action!!.startsWith("com.cgmh.Login") -> ThirdPartyRequest.Login
                    thirdPartyIntent.action!!.startsWith("com.cgmh.Logout") -> ThirdPartyRequest.Logout
                    else -> ThirdPartyRequest.None
                }
        } else if (thirdPartyIntent != null && thirdPartyIntent.data != null) {
            thirdPartyRequest =
                when {
                    thirdPartyIntent.data!!.host?.toLowerCase()?.contentEquals("login") == true -> ThirdPartyRequest.Login
                    thirdPartyIntent.data!!.host?.toLowerCase()?.contentEquals("logout") == true -> ThirdPartyRequest.Logout
                    else -> ThirdPartyRequest.None
                }
        }
    }

    /**
     * Clears stored prefs and the ADAL token cache, so the next start cannot refresh silently, and
     * resets the request so no token is later returned to a caller.
     */
    private fun logout() {
        PrefUtil.clear()
        mAuthContext?.cache?.removeAll()
        signOutMenuItem?.title = getString(R.string.action_sign_in)
        thirdPartyRequest = ThirdPartyRequest.None
    }

    //
    // ViewModel
    //

    private fun loadViewModel() {
        // Events are requested only after a non-empty news list; an empty list leaves the adapter
        // untouched and events unrequested.
        viewModel.news.observe(this) {
            Log.d(TAG, "observed news bulletins size=${it.size}")
            if (it.isNotEmpty()) {
                adapter?.news = it

                // load event bulletins
                viewModel.getHomePageBulletins(MainViewModel.NewsTypeEvents)
            }
        }
        viewModel.events.observe(this) {
            Log.d(TAG, "observed events bulletins size=${it.size}")
            if (it.isNotEmpty()) {
                adapter?.events = it
            }
        }
        // User info is saved before the hand-back check, so it is stored even when no caller is
        // waiting.
        viewModel.cgmhUserInfo.observe(this) {
            PrefUtil.putCgmhUserInfo(it)

            Log.d(TAG, "callingActivity=$callingActivity, thirdPartyRequest=$thirdPartyRequest")
            // The token goes back only to this app or to an app signed with the same certificate.
            val caller = callingActivity?.packageName
            // The token is returned only when started for a result, a Login request is pending,
            // and the caller is this package or has a matching signature. The request is cleared
            // first; if mAuthResult is null nothing is returned and the activity stays open.
            if (caller != null && thirdPartyRequest == ThirdPartyRequest.Login &&
                (caller == packageName || packageManager.checkSignatures(packageName, caller) == PackageManager.SIGNATURE_MATCH)) {
                thirdPartyRequest = ThirdPartyRequest.None

                mAuthResult?.let { authResult ->
                    Intent().let { intent ->
                        intent.putExtra("token", authResult.idToken)
                        // The userInfo extra carries the string form of the emitted user-info
                        // value.
                        intent.putExtra("userInfo", "$it")
                        setResult(Activity.RESULT_OK, intent)
                        finish()
                    }
                }
            }
        }
        viewModel.cgmhUserInfoError.observe(this) { error ->
            runOnUiThread {
                Coordinator.alert(
                    this,
                    getString(R.string.get_user_info_failed) + '\n' +
                            error?.message
                )
            }
        }
        // Falls back to fixed text when the error or its message is null.
        viewModel.error.observe(this) { error ->
            runOnUiThread {
                Coordinator.alert(
                    this,
                    error?.message ?: "some error"
                )
            }
        }
        viewModel.checkUpdate.observe(this) {
            // Null returns early; only a version code above this build's proceeds, e.g. verNo 40
            // against VERSION_CODE 34 does, while 34 does not.
            if (it == null || it.verNo > BuildConfig.VERSION_CODE) {
                if (it == null) {
                    return@observe
                }

                if (it.isCritical || it.isShowNotice) {
                    // LiveData redelivers its latest value to new observers; setting null makes
                    // that redelivery hit the early return, so the dialog appears once.
                    viewModel.checkUpdate.value = null
                    val dialog = AlertDialog.Builder(this)
                        .setTitle(if(it.isCritical) "重要" else "提示")
                        .setMessage("有新版本: ${it.verNo}")
                        .setPositiveButton("更新") { _,_ ->
                            Coordinator.openAppDownload(this)
                        }

                    // A critical update gets no cancel button and cannot be dismissed, leaving
                    // only the update action; others get a cancel button.
                    if (it.isCritical) {
                        dialog.setCancelable(false)
                    } else {
                        dialog.setNegativeButton("取消", null )
                    }
                    dialog.show()
                }
            }
        }
    }

    /**
     * Fixed launcher menu; each item carries its own click action. The two temperature items share
     * a label but use different icons and open the employee and non-employee flows. The work group
     * has no items.
     */
    private fun createMenu(): List<MainGroup> {
        return listOf(
            MainGroup(
                R.drawable.p2_icon_1,
                getString(R.string.group_medical),
                listOf(
                    MainItem(
                        R.drawable.app_icon_01,
                       getString(R.string.item_upload_medical_image)
                    ) { Coordinator.openImageUploaderApp(this) },
                    MainItem(
                        R.drawable.app_icon_massive_patient,
                        getString(R.string.item_massive_patient)
                    ) { Coordinator.openMassivePatient(this) }
                )
            ),
            MainGroup(
                R.drawable.p2_icon_5,
                getString(R.string.group_hr),
                listOf(
                    MainItem(
                        R.drawable.app_icon_audit,
                        getString(R.string.item_self_check_external_audit)
                    ){
                        // The URL is fetched in the view model's coroutine scope; a null result
                        // opens nothing.
                        viewModel.viewModelScope.launch {
                            val url = viewModel.getSelfCheckAndAuditWebFlowUrl()
                            if (url != null) {
                                Coordinator.openWeb(this@MainActivity, getString(R.string.item_self_check_external_audit), url)
                            }
                        }
                    },
                    MainItem(
                        R.drawable.app_icon_human_resource,
                        getString(R.string.item_human_resource)
                    ){
                        Coordinator.openHumanResourceManagement(this)
                    }
                )
            ),
            MainGroup(
                R.drawable.p2_icon_2,
                getString(R.string.group_qa),
                listOf(
                    MainItem(
                        R.drawable.app_icon_00_e,
                        getString(R.string.item_temperature_report)
                    ) { Coordinator.startTemperatureActivity(this) },
                    MainItem(
                        R.drawable.app_icon_00_n,
                        getString(R.string.item_temperature_report)
                    ) { Coordinator.startTemperatureActivityForNonEmploy(this) },
                    MainItem(
                        R.drawable.app_icon_footprint,
                        getString(R.string.item_footprint)
                    ) { Coordinator.openFootprint(this) },
                    MainItem(
                        R.drawable.app_icon_footprint_query,
                        getString(R.string.item_footprint_query)
                    ) { Coordinator.openFootprintQuery(this) },
                    MainItem(
                        R.drawable.app_icon_covid_inform,
                        getString(R.string.item_covid_inform)
                    ) { Coordinator.openCovidInform(this) },
                    MainItem(
                        R.drawable.patient_safe_icon,
                        getString(R.string.item_patient_safe)
                    ) { Coordinator.openPatientSafe(this) }
                )
            ),
            MainGroup(
                R.drawable.p2_icon_3,
                getString(R.string.group_asset),
                listOf(
                    MainItem(
                        R.drawable.app_icon_05,
                        getString(R.string.item_asset_inventory)
                    ) { Coordinator.openAssetsApp(this) }
                )
            ),
            MainGroup(
                R.drawable.p2_icon_7,
                getString(R.string.group_general_affairs),
                listOf(
                    MainItem(
                        R.drawable.app_icon_footprint,
                        getString(R.string.item_checkin)
                    ) { Coordinator.openCheckIn(this) },
                    MainItem(
                        R.drawable.icon_smartpatrol,
                        getString(R.string.item_patrol)
                    ) { Coordinator.openPatrol(this) },
                    MainItem(
                        R.drawable.app_icon_parking,
                        getString(R.string.item_parking)
                    ) { Coordinator.openParking(this) },
                    MainItem(
                        R.drawable.app_icon_meeting,
                        getString(R.string.item_meeting)
                    ) { Coordinator.openMeetingList(this) },
                    MainItem(
                        R.drawable.app_icon_dorm,
                        getString(R.string.item_dormitory_agreement)
                    ){
                        Coordinator.openDormitoryAgreement(this)
                    }
                )
            ),
            MainGroup(
                R.drawable.p2_icon_4,
                getString(R.string.group_work),
                listOf()
            ),
            MainGroup(
                R.drawable.p2_icon_8,
                getString(R.string.group_nursing),
                listOf(
                    MainItem(
                        R.drawable.app_icon_transfer_center,
                        getString(R.string.item_transfer_center)
                    ) { Coordinator.openTransferCenter(this) }
                )
            ),
            MainGroup(
                R.drawable.p2_icon_6,
                getString(R.string.group_misc),
                listOf(
                    MainItem(
                        R.drawable.app_icon_ai_cs,
                        getString(R.string.item_ai_cs)
                    ) { Coordinator.openAiCS(this) },
                    MainItem(
                        R.drawable.app_icon_learning,
                        getString(R.string.item_e_learning)
                    ) { Coordinator.openELearning(this) },
                    MainItem(
                        R.drawable.app_icon_residential,
                        getString(R.string.item_residential)
                    ){
                        Coordinator.openResidential(this)
                    }
                )
            )
        )
    }

    //
    // MainAdapter.BulletinGroupListener
    //
    val bulletinGroupListener = object : MainAdapter.BulletinGroupListener {
        // The list screen gets the group's title and bulletin type to know which bulletins to
        // load.
        override fun clickBulletinGroupLoadMore(group: BulletinGroup) {
            Intent(this@MainActivity, BulletinListActivity::class.java).let {
                it.putExtra("title", group.title)
                it.putExtra("bulletin_type", group.type)
                startActivity(it)
            }
        }
    }

    //
    // MainAdapter.BulletinItemListener
    //
    val bulletinItemListener = object : MainAdapter.BulletinItemListener {
        override fun clickBulletin(bulletin: Bulletin) {
            // The detail screen is titled with the bulletin's hospital name and loads by bulletin
            // id.
            Intent(this@MainActivity, BulletinActivity::class.java).let {
                it.putExtra("title", bulletin.hospitalName)
                it.putExtra("bulletin_id", bulletin.bulletinId)
                startActivity(it)
            }
        }
    }

    //
    // Login
    //

    private fun getAuthInteractiveCallback(): AuthenticationCallback<AuthenticationResult?> {
        // A new callback object is made for each prompt, with its own log tag.
        return object : AuthenticationCallback<AuthenticationResult?> {
            private val TAG = "AuthInteractiveCallback"

            override fun onSuccess(authenticationResult: AuthenticationResult?) {
                sIntSignInInvoked.set(false)
                // An unusable result resets the flag but stores nothing and starts no retry, so
                // the user stays signed out.
                if ((authenticationResult == null ||
                            TextUtils.isEmpty(authenticationResult.accessToken) ||
                            authenticationResult.status != AuthenticationResult.AuthenticationStatus.Succeeded)
                ) {
                    Log.e(TAG, "Authentication Result is invalid")
                    return
                }

                mAuthResult = authenticationResult

                PrefUtil.putUserId(authenticationResult.userInfo.userId)
                // The id token is what PrefUtil keeps and what is handed to callers; the access
                // token is used only for the user-info request in onLoginSuccess.
                PrefUtil.putToken(authenticationResult.idToken)

                // onLoginSuccess is marked for the main thread, so it is posted through
                // runOnUiThread.
                runOnUiThread { onLoginSuccess() }
            }

            override fun onError(e: Exception?) {
                Log.e(TAG, "Authentication failed: $e")
                // Stored credentials are dropped on every error, so the next onCreate goes
                // straight to a forced prompt.
                PrefUtil.clear()
                sIntSignInInvoked.set(false)
                if (e is AuthenticationException) {
                    when (e.code) {
                        // Cancelling only logs; no new prompt is started.
                        ADALError.AUTH_FAILED_CANCELLED -> {
                            Log.e(TAG, "The user cancelled the authorization request")
                        }
                        // Works only because the flag was reset just above; otherwise the handler
                        // would drop this message.
                        ADALError.AUTH_FAILED_NO_TOKEN -> {
                            mAcquireTokenHandler.sendEmptyMessage(
                                MSG_INTERACTIVE_SIGN_IN_PROMPT_ALWAYS
                            )
                        }
                        ADALError.NO_NETWORK_CONNECTION_POWER_OPTIMIZATION -> {
                            Log.e(TAG, "Device is in doze mode or the app is in standby mode")
                        }
                        else -> {
                            // Other ADAL errors show an alert including the error code.
                            Coordinator.alert(this@MainActivity, getString(R.string.authentication_failed) + " (${e.code})")
                        }
                    }
                } else {
                    Coordinator.alert(this@MainActivity, getString(R.string.authentication_failed))
                }
            }
        }
    }

    private fun getAuthSilentCallback(): AuthenticationCallback<AuthenticationResult?> {
        return object : AuthenticationCallback<AuthenticationResult?> {
            private val TAG = "AuthSilentCallback"

            /**
             * For silent refresh, an unusable result falls back to an Auto prompt instead of just
             * logging.
             */
            override fun onSuccess(authenticationResult: AuthenticationResult?) {
                sIntSignInInvoked.set(false)
                if (authenticationResult == null ||
                    TextUtils.isEmpty(authenticationResult.accessToken) ||
                    authenticationResult.status != AuthenticationResult.AuthenticationStatus.Succeeded
                ) {
                    mAcquireTokenHandler.sendEmptyMessage(MSG_INTERACTIVE_SIGN_IN_PROMPT_AUTO)
                    return
                }

                mAuthResult = authenticationResult

                PrefUtil.putUserId(authenticationResult.userInfo.userId)
                PrefUtil.putToken(authenticationResult.idToken)

                runOnUiThread { onLoginSuccess() }
            }

            override fun onError(e: Exception?) {
                Log.e(TAG, "Authentication failed: $e")
                PrefUtil.clear()
                sIntSignInInvoked.set(false)
                // Non-ADAL exceptions alert and return before HTTP error details are logged.
                if (e !is AuthenticationException) {
                    Coordinator.alert(this@MainActivity, getString(R.string.authentication_failed))
                    return
                }
                val code = e.code
                Utils.logHttpErrors(e)
                when (code) {
                    // When refresh needs user interaction, an Auto prompt is started.
                    ADALError.AUTH_REFRESH_FAILED_PROMPT_NOT_ALLOWED -> {
                        mAcquireTokenHandler.sendEmptyMessage(MSG_INTERACTIVE_SIGN_IN_PROMPT_AUTO)
                    }
                    ADALError.NO_NETWORK_CONNECTION_POWER_OPTIMIZATION -> {
                        Log.e(TAG, "Device is in doze mode or the app is in standby mode")
                    }
                    else -> {
                        Coordinator.alert(this@MainActivity, getString(R.string.authentication_failed) + " ($code)")
                    }
                }
            }
        }
    }

    @MainThread
    private fun onLoginSuccess() {
        // Skipped when no result is stored; a null userInfo skips the user-info request, but the
        // menu title still switches to sign out.
        mAuthResult?.let { authEntity ->
            Log.d(TAG, "onLoginSuccess " + "expiresOn=" + authEntity.expiresOn)

            val userInfo = authEntity.userInfo
            if (userInfo != null) {
                Log.d(TAG, "onLoginSuccess " + "displayableId= " + userInfo.displayableId)
                Log.d(TAG, "onLoginSuccess " + "userId= " + userInfo.userId)
                Log.d(TAG, "onLoginSuccess " + "identityProvider= " + userInfo.identityProvider)

                // The account is the part before '@': "jdoe@corp" gives "jdoe"; no '@', or '@' at
                // index 0 (at > 0 fails), keeps the whole string.
                val at = userInfo.displayableId.indexOf('@')
                val accountEnd = if (at > 0) at else userInfo.displayableId.length
                val account = userInfo.displayableId.substring(0, accountEnd)

                // The access token and account name start the user-info request, whose result
                // reaches the cgmhUserInfo observer.
                viewModel.getUserInfo(authEntity.accessToken, account)
            }
        }

        // Clears the caller fields set in onCreate once sign-in completes.
        loginAppID = ""
        loginAppVersion = ""

        signOutMenuItem?.title = getString(R.string.action_sign_out)
    }

    /**
     * Authority, client, redirect and resource values shared by the interactive and silent token
     * requests.
     */
    companion object {
        private const val TAG = "MainActivity"

        private const val AUTHORITY = "https://adfs.portal.example/adfs"
        private const val CLIENT_ID = "YOUR_CLIENT_ID"
        private const val REDIRECT_URI = "cgmhportal://login_result"
        private const val RESOURCE_ID = "https://webapp.portal.example/adfs/"
    }
}
