/*
 * Backs a dormitory agreement page shown in a WebView: it holds the resident's details, writes
 * them and a signature image into the page once it loads, and exchanges data with three JSON
 * endpoints. idno and name can be seeded from stored user info at construction. nonStaffLogin or
 * getStaffResumeInfo then overwrite the detail fields from the first record the server returns.
 * saveAgreement later sends idno, the start and end times and the encoded file. Each network call
 * wraps a Volley request in a suspending function, and every request body carries a fresh key from
 * getApiKey.
 */
package org.renmevik.dormitory

import android.os.Handler
import android.os.Looper
import android.util.Base64
import android.util.Log
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.android.volley.DefaultRetryPolicy
import com.android.volley.NetworkResponse
import com.android.volley.ParseError
import com.android.volley.Request
import com.android.volley.RequestQueue
import com.android.volley.Response
import com.android.volley.toolbox.BasicNetwork
import com.android.volley.toolbox.HttpHeaderParser
import com.android.volley.toolbox.HurlStack
import com.android.volley.toolbox.JsonRequest
import com.android.volley.toolbox.NoCache
import java.io.File
import java.io.UnsupportedEncodingException
import java.nio.charset.Charset
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlin.coroutines.suspendCoroutine
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import org.renmevik.portal.Coordinator
import org.renmevik.utils.PrefUtil
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

class DormitoryAgreementViewModel : ViewModel() {

    companion object {
        private const val TAG = "DormitoryAgreementVM"
    }

    /**
     * Produces fourteen digits, year down to second, with no separators; it is used only for the
     * "times" value in getApiKey.
     */
    private val authKeyDateFormat = SimpleDateFormat("yyyyMMddHHmmss", Locale.TAIWAN)
    /**
     * Formats both startTime and the ENDTIME sent by saveAgreement, so the two values share one
     * layout.
     */
    private val timestampDateFormat = SimpleDateFormat("yyyyMMdd HH:mm:ss", Locale.TAIWAN)

    /**
     * A private queue with no cache, started at once so requests added later are dispatched; it
     * uses Volley's default delivery, so listeners run on the main thread.
     */
    private val requestQueue =
        RequestQueue(NoCache(), BasicNetwork(HurlStack())).apply { start() }

    /**
     * Stops the queue's dispatcher threads together with the ViewModel.
     */
    override fun onCleared() {
        requestQueue.stop()
    }

    /**
     * Bound to the main looper; it is used only for the delayed scroll in fillup.
     */
    private val handler = Handler(Looper.getMainLooper())

    var idno: String? = null
    /**
     * Starts non-null, so fillup writes this text even before any login call; a successful login
     * replaces it with RADD.
     */
    var residentialAddr: String? =
        "戶籍地址 戶籍地址 戶籍地址 戶籍地址 戶籍地址 戶籍地址 戶籍地址 戶籍地址 戶籍地址"
    /**
     * Fixed when the ViewModel is created; saveAgreement pairs it with the save time, so STARTTIME
     * to ENDTIME spans the whole session.
     */
    val startTime: String = timestampDateFormat.format(Date())

    var name: String? = null
    var roomNo: String? = null
    var organization: String? = null
    var dormAddr: String? = null

    /**
     * A value that is not a String becomes null through as?, rather than throwing; the try only
     * guards other failures from reading the stored map.
     */
    init {
        if (PrefUtil.cgmhUserInfo != null) {
            try {
                idno = PrefUtil.cgmhUserInfo?.get("IDNO") as? String
                name = PrefUtil.cgmhUserInfo?.get("CName") as? String
            }catch (e: Exception){
                Log.e(TAG, "init with CGMH UserInfo Error", e)
            }
        }
    }

    /**
     * Runs fillup after every finished load, reloads included, so the page always shows the
     * current field values.
     */
    val webViewClient = object : WebViewClient() {
        override fun onPageFinished(view: WebView?, url: String?) {
            super.onPageFinished(view, url)
            Log.d(DormitoryAgreementActivity.TAG, "onPageFinished: $url")
            fillup(view)
        }
    }

    /**
     * Builds a JSON object of the current time and the key text, then Base64-encodes its ASCII
     * bytes with NO_WRAP, giving one unbroken line. Callers build a new key for each request, so
     * "times" matches the moment that request was built.
     */
    @Suppress("SpellCheckingInspection")
    fun getApiKey(): String {
        val now = Date()
        val jsonStr = JSONObject().apply {
            put("times", authKeyDateFormat.format(now))
            put("keys", "YOUR_AUTH_KEY")
        }.toString()
        return Base64.encodeToString(jsonStr.toByteArray(Charsets.US_ASCII), Base64.NO_WRAP)
    }

    /**
     * Sets each element through a separate javascript: URL. Calendar.MONTH counts from zero, so
     * January (0) is written as 1. Numbers go in unquoted-safe as plain digits, while every string
     * field passes through JSONObject.quote, which turns quotes and backslashes in the value into
     * a valid JS string literal.
     */
    fun fillup(view: WebView?) {
        val calendar = Calendar.getInstance()
        // Minguo (ROC) calendar year
        val year = calendar.get(Calendar.YEAR) - 1911
        val month = calendar.get(Calendar.MONTH) + 1
        val day = calendar.get(Calendar.DAY_OF_MONTH)

        view?.loadUrl("javascript:(function(){document.getElementById('year').innerText='$year'})()")
        view?.loadUrl("javascript:(function(){document.getElementById('month').innerText='$month'})()")
        view?.loadUrl("javascript:(function(){document.getElementById('day').innerText='$day'})()")

        // The name appears twice on the page, so it fills both the name and name_sub elements.
        name?.let {
            view?.loadUrl("javascript:(function(){document.getElementById('name').innerText=${JSONObject.quote(it)}})()")
            view?.loadUrl("javascript:(function(){document.getElementById('name_sub').innerText=${JSONObject.quote(it)}})()")
        }

        idno?.let{
            view?.loadUrl("javascript:(function(){document.getElementById('idno').innerText=${JSONObject.quote(it)}})()")
        }

        residentialAddr?.let{
            view?.loadUrl("javascript:(function(){document.getElementById('residentialAddr').innerText=${JSONObject.quote(it)}})()")
        }

        organization?.let {
            view?.loadUrl("javascript:(function(){document.getElementById('organization').innerText=${JSONObject.quote(it)}})()")
        }

        dormAddr?.let {
            view?.loadUrl("javascript:(function(){document.getElementById('dormAddr').innerText=${JSONObject.quote(it)}})()")
        }

        // The signature bytes become a PNG data URI in an img sized to the element's full width.
        // After 500 ms, once the image has had time to lay out, the view scrolls to contentHeight
        // plus height, which aims past the content so the page rests at its bottom.
        Coordinator.signature?.let {
            val signatureBase64 = Base64.encodeToString(it, Base64.DEFAULT)
            view?.loadUrl("""javascript:(function(){document.getElementById('signature').innerHTML=
                        '<img width="100%" src="data:image/png;base64,$signatureBase64" />'
                            })()""")
            handler.postDelayed( {
                view?.scrollTo(0, (view.contentHeight + view.height))
            }, 500)
        }
    }

    class MyJsonObjectRequest(
        method: Int, url: String, jsonRequest: JSONObject?,
        listener: Response.Listener<JSONObject>,
        errorListener: Response.ErrorListener
    ) :
        JsonRequest<JSONObject>(method, url, jsonRequest?.toString(), listener, errorListener) {

        /**
         * Decodes the body with the charset from the response headers, or utf-8 if none is given.
         * It trims the text so surrounding whitespace does not defeat the first- and
         * last-character checks; any other shape becomes a ParseError.
         */
        override fun parseNetworkResponse(response: NetworkResponse): Response<JSONObject> {
            try {
                val jsonString = String(
                    response.data,
                    Charset.forName(HttpHeaderParser.parseCharset(response.headers, "utf-8"))
                ).trim()
                // The trimmed body is checked by its first and last characters only. A top-level array is
                // reduced to its first element, so callers always get a JSONObject. An empty array
                // throws JSONException, which becomes a ParseError.
                return if (jsonString.startsWith("{") && jsonString.endsWith("}"))
                    Response.success(
                        JSONObject(jsonString),
                        HttpHeaderParser.parseCacheHeaders(response)
                    )
                else if (jsonString.startsWith("[") && jsonString.endsWith("]"))
                    Response.success(
                        JSONArray(jsonString).getJSONObject(0),
                        HttpHeaderParser.parseCacheHeaders(response)
                    )
                else
                    Response.error(ParseError())
            } catch (e: UnsupportedEncodingException) {
                return Response.error(ParseError(e))
            } catch (je: JSONException) {
                return Response.error(ParseError(je))
            }

        }
    }

    /**
     * Suspends until a listener resumes the continuation. The IO launch only builds and enqueues
     * the request, and the answer arrives later on the main thread. idno and roomNo must be set
     * beforehand, because org.json's put with a null value drops that key from the body.
     */
    suspend fun nonStaffLogin() = suspendCoroutine<JSONObject> { continuation ->
        viewModelScope.launch(Dispatchers.IO) {
            val responseListener: Response.Listener<JSONObject> =
                Response.Listener<JSONObject> { response ->
                    Log.d(TAG, "nonStaffLogin response $response")
                    // The call counts as successful only when ISSUCCESS is exactly "Y"; otherwise
                    // MESSAGE becomes the exception text.
                    val success = response?.getString("ISSUCCESS") == "Y"
                    val errorMessage = response?.getString("MESSAGE")
                    if (!success) {
                        continuation.resumeWithException(Exception(errorMessage))
                        return@Listener
                    }

                    // Copies the first RESULTLIST record into the fields. If one getString fails,
                    // the fields assigned before it keep their new values and the later ones keep
                    // their old values, but the record is still returned.
                    response?.getJSONArray("RESULTLIST")?.getJSONObject(0)?.apply {
                        try {
                            idno = getString("IDNO")
                            name = getString("NAME")
                            dormAddr = getString("DADD")
                            residentialAddr = getString("RADD")
                            roomNo = getString("ROOMNO")
                            organization = getString("ORGNNAME")
                        } catch (e: Exception) {
                            Log.e(TAG, "get field error", e)
                        }
                        continuation.resume(this)
                        return@Listener
                    }
                    continuation.resumeWithException(Exception("No data"))
                }
            val errorListener = Response.ErrorListener { error ->
                Log.e(TAG, "nonStaffLogin error", error)
                // When the VolleyError has no message but does carry a response, the exception
                // text is the raw body plus the status code; for example, a body of {} with status
                // 500 gives "{} 500".
                if (error.message.isNullOrEmpty() && error.networkResponse != null) {
                    continuation.resumeWithException(Exception("${String(error.networkResponse.data)} ${error.networkResponse.statusCode}"))
                } else {
                    continuation.resumeWithException(error)
                }
            }
            val request = MyJsonObjectRequest(
                Request.Method.POST,
                "https://webapp.portal.example/g44m/API/DRWS01",
                JSONObject()
                    .put("IDNO", idno)
                    .put("ROOMNO", roomNo)
                    .put("AUTHKEY", getApiKey())
                    .apply {
                        Log.d(TAG, "nonStaffLogin req body = $this")
                    },
                responseListener,
                errorListener
            ).apply {
                // Sets a 10000 ms timeout with zero retries and a multiplier of 0, so the POST is
                // attempted exactly once.
                retryPolicy = DefaultRetryPolicy(
                    10000,
                    0,
                    0f
                )
            }
            requestQueue.add(request)
        }
    }

    /**
     * Follows the same flow as nonStaffLogin, but the body has only IDNO and AUTHKEY, and it fills
     * the same fields from the first RESULTLIST record.
     */
    suspend fun getStaffResumeInfo() = suspendCoroutine<JSONObject> { continuation ->
        viewModelScope.launch(Dispatchers.IO) {
            val responseListener: Response.Listener<JSONObject> =
                Response.Listener<JSONObject> { response ->
                    Log.d(TAG, "getStaffResumeInfo response $response")
                    val success = response?.getString("ISSUCCESS") == "Y"
                    val errorMessage = response?.getString("MESSAGE")
                    if (!success) {
                        continuation.resumeWithException(Exception(errorMessage))
                        return@Listener
                    }

                    response?.getJSONArray("RESULTLIST")?.getJSONObject(0)?.apply {
                        try {
                            idno = getString("IDNO")
                            name = getString("NAME")
                            dormAddr = getString("DADD")
                            residentialAddr = getString("RADD")
                            roomNo = getString("ROOMNO")
                            organization = getString("ORGNNAME")
                        } catch (e: Exception) {
                            Log.e(TAG, "get field error", e)
                        }

                        continuation.resume(this)
                        return@Listener
                    }
                    continuation.resumeWithException(Exception("No data"))
                }
            // Unlike the other two calls, this one passes the VolleyError on unchanged, even when
            // it has no message.
            val errorListener = Response.ErrorListener { error ->
                Log.e(TAG, "getStaffResumeInfo error", error)
                continuation.resumeWithException(error)
            }
            val request = MyJsonObjectRequest(
                Request.Method.POST,
                "https://webapp.portal.example/g44m/API/DRWS02",
                JSONObject()
                    .put("IDNO", idno)
                    .put("AUTHKEY", getApiKey())
                    .apply {
                        Log.d(TAG, "getStaffResumeInfo req body = $this")
                    },
                responseListener,
                errorListener
            ).apply {
                retryPolicy = DefaultRetryPolicy(
                    10000,
                    0,
                    0f
                )
            }
            requestQueue.add(request)
        }
    }

    /**
     * Reads the whole file into memory on the IO dispatcher and encodes it with NO_WRAP; ENDTIME
     * is the time this call runs.
     */
    suspend fun saveAgreement(file: File) = suspendCoroutine<Unit> { continuation ->
        viewModelScope.launch(Dispatchers.IO) {
            val fileBase64 = Base64.encodeToString(file.readBytes(), Base64.NO_WRAP)
            val jsonObject = JSONObject()
                .put("AUTHKEY", getApiKey())
                .put("IDNO", idno)
                .put("STARTTIME", startTime)
                .put("ENDTIME", timestampDateFormat.format(Date()))
                .put("FILENAME", file.name)
                .put("FILE", fileBase64)

            // RADD and ROOMNO are added only when they are known, so a null value leaves the key
            // out instead of sending it empty.
            residentialAddr?.let { jsonObject.put("RADD", it) }
            roomNo?.let { jsonObject.put("ROOMNO", it) }

            val responseListener: Response.Listener<JSONObject> =
                Response.Listener<JSONObject> { response ->
                    Log.d(TAG, "saveAgreement response $response")
                    // Only the success flag matters here; on "Y" the call resumes with Unit and
                    // the rest of the response is ignored.
                    val success = response?.getString("ISSUCCESS") == "Y"
                    val errorMessage = response?.getString("MESSAGE")
                    if (!success) {
                        continuation.resumeWithException(Exception(errorMessage))
                        return@Listener
                    }
                    continuation.resume(Unit)
                }
            val errorListener = Response.ErrorListener { error ->
                Log.e(TAG, "saveAgreement error", error)
                if (error.message.isNullOrEmpty() && error.networkResponse != null) {
                    continuation.resumeWithException(Exception("${String(error.networkResponse.data)} ${error.networkResponse.statusCode}"))
                } else {
                    continuation.resumeWithException(error)
                }
            }
            val request = MyJsonObjectRequest(
                Request.Method.POST,
                "https://webapp.portal.example/g44m/API/DRWS03",
                jsonObject,
                responseListener,
                errorListener
            ).apply {
                // Uses the same single-attempt policy as the login calls: a 10000 ms timeout and
                // no retries.
                retryPolicy = DefaultRetryPolicy(
                    10000,
                    0,
                    0f
                )
            }
            requestQueue.add(request)
        }
    }
}
