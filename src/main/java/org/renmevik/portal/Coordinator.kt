/*
 * Launches the portal's features from a calling Activity, with one function per entry: in-app
 * screens, web pages and other installed apps. Most functions first read the stored user JSON from
 * PrefUtil.cgmhUserInfo and take IDNO, LocID or the whole JSON text from it. They then build an
 * explicit Intent, a VIEW Intent on a URL, or a launch Intent for another package, and pass it to
 * startActivity. Each function catches its own failures and logs them under TAG, and many also
 * show alert, whose confirm button can run a follow-up such as opening a download page. The
 * functions share no state with each other and read PrefUtil again on every call.
 */
package org.renmevik.portal

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.util.Base64
import android.util.Log
import androidx.appcompat.app.AlertDialog
import java.net.URLEncoder
import java.nio.charset.Charset
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import org.renmevik.M16.M16_I01_Activity
import org.renmevik.checkin.CheckInActivity
import org.renmevik.dormitory.DormitoryAgreementActivity
import org.renmevik.dormitory.PDFViewer
import org.renmevik.dormitory.SignatureActivity
import org.renmevik.footprint.FootprintActivity
import org.renmevik.footprint.FootprintHistoryActivity
import org.renmevik.meeting.MeetingCreateActivity
import org.renmevik.meeting.MeetingListActivity
import org.renmevik.temperature.TemperatureWebActivity
import org.renmevik.temperature.TemperatureWebActivity4NonEmploy
import org.renmevik.utils.PrefUtil
import org.renmevik.utils.RSAUtil
import org.renmevik.web.WebActivity
import org.json.JSONObject

object Coordinator {

  const val TAG = "Coordinator"
  var signature: ByteArray? = null

  /**
   * The deep link from createLaunchIntent is restricted to one package, so if that app is missing
   * startActivity throws. The catch then offers its store page. It tries the market: scheme first
   * and falls back to the web store URL when no app handles market links.
   */
  fun openAssetsApp(activity: Activity) {
    try {
      activity.startActivity(createLaunchIntent("tw.org.cgmh.cgti"))
    } catch (e: Exception) {
      Log.e(TAG, "start assets", e)
      // This lambda runs only when the user presses the confirm button; the cancel button just
      // closes the dialog.
      alert(activity, "尚未安裝" + activity.getString(R.string.item_asset_inventory) + "App") { _, _ ->
        try {
          activity.startActivity(
              Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + "tw.org.cgmh.cgti")))
        } catch (e: ActivityNotFoundException) {
          activity.startActivity(
              Intent(Intent.ACTION_VIEW,
                  Uri.parse("https://play.google.com/store/apps/details?id=" + "tw.org.cgmh.cgti")))
        }

      }
    }
  }

  /**
   * Any app that handles https VIEW intents may open this page; the catch covers the case where
   * none is installed.
   */
  fun openPatrol(activity: Activity) {
    try {
      val intent = Intent(Intent.ACTION_VIEW)
      intent.data = Uri.parse("https://patrol.portal.example")
      activity.startActivity(intent)
    } catch (e: Exception) {
      Log.e(TAG, "start patrol", e)
      alert(activity, "Error to open " + "https://patrol.portal.example")
    }
  }

  fun openParking(activity: Activity) {
    try {
      val userInfo = PrefUtil.cgmhUserInfo

      // If no user info is stored, idno stays null and the query carries an empty id
      // ("id=&<timestamp>"). Only a failing getString stops here with a re-login prompt.
      var idno: String? = null
      if (userInfo != null) {
        try {
          idno = userInfo.getString("IDNO")
        } catch (e: Exception) {
          alert(activity, "無法取得使用者IDNO, 請重新登入")
          return
        }

      }

      // The login page takes "id=<IDNO>&<timestamp>" as a Base64 query string
      val idnoDate = "id=${idno ?: ""}&" + SimpleDateFormat("yyyy-MM-dd-HH:mm:ss", Locale.US).format(Date())
      // NO_WRAP keeps the output on one line with no trailing newline, which would otherwise end
      // up inside the URL. Output length is 4 × ceil(bytes / 3); for example, the 3 bytes of "id="
      // become "aWQ9".
      val idnoToBase64 = Base64.encodeToString(idnoDate.toByteArray(Charset.forName("UTF-8")), Base64.NO_WRAP)
      val intent = Intent(activity, WebActivity::class.java)
      intent.putExtra(WebActivity.title, activity.getString(R.string.item_parking))
      // The Base64 text forms the whole query string, with no parameter name in front of it.
      intent.data = Uri.parse("https://webapp.portal.example/g44m/Login" + "?" + idnoToBase64)
      activity.startActivity(intent)
    } catch (e: Exception) {
      Log.e(TAG, "start patrol", e)
      alert(activity, "Error to open " + "https://webapp.portal.example/g44m/Login")
    }

  }

  fun openDormitoryAgreement(activity: Activity) {
    try {
      // A launch failure here is only logged, so the user sees nothing. The same holds for
      // openSign and openPdfViewer.
      activity.startActivity(Intent(activity, DormitoryAgreementActivity::class.java))
    } catch (e: Exception) {
      Log.e(TAG, "openDormitoryContract error", e)
    }

  }

  fun openSign(activity: Activity) {
    try {
      activity.startActivity(Intent(activity, SignatureActivity::class.java))
    } catch (e: Exception) {
      Log.e(TAG, "openSign error", e)
    }

  }

  fun openPdfViewer(activity: Activity, title: String, uri: Uri) {
    try {
      val intent = Intent(activity, PDFViewer::class.java)
      intent.data = uri
      // The title goes under the literal key "title", while WebActivity screens use the
      // WebActivity.title constant.
      intent.putExtra("title", title)
      activity.startActivity(intent)
    } catch (e: Exception) {
      Log.e(TAG, "openPdfViewer error", e)
    }

  }

  fun openWeb(activity: Activity, title: String, url: String) {
    try {
      val intent = Intent(activity, WebActivity::class.java)
      // This uses the same extra key as openParking, so WebActivity reads titles from both callers
      // the same way.
      intent.putExtra(WebActivity.title, title)
      intent.data = Uri.parse(url)
      activity.startActivity(intent)
    } catch (e: Exception) {
      Log.e(TAG, "openWeb error", e)
      alert(activity, "Error to open $title\n$url")
    }

  }

  fun openTransferCenter(activity: Activity) {
    try {
      // The IDNO read only acts as a check and its value is thrown away. A failing read stops with
      // a re-login prompt, and when no user info is stored the check is skipped.
      val userInfo = PrefUtil.cgmhUserInfo
      if (userInfo != null)
        try {
          userInfo.getString("IDNO")
        } catch (e: Exception) {
          alert(activity, "無法取得使用者IDNO, 請重新登入")
          return
        }

      // getLaunchIntentForPackage returns null when the package is not installed or has no
      // launcher activity. That case is handled with an install prompt instead of an exception.
      val intent = activity.packageManager.getLaunchIntentForPackage("com.cgmh.transfer")
      if (intent == null) {
        alert(activity, "請先安裝轉送中心App") { _, _ ->
          val intent = Intent(Intent.ACTION_VIEW)
          intent.data = Uri.parse("https://apps.portal.example/TransferCenter/")
          activity.startActivity(intent)
        }
        return
      }
      // The whole user JSON is passed to the other app as one string extra under "userInfo".
      intent.putExtra("userInfo", userInfo.toString())
      activity.startActivity(intent)

    } catch (e: Exception) {
      Log.e(TAG, "openTransferCenter error", e)
      alert(activity, "Error to open " + "https://apps.portal.example/TransferCenter/")
    }

  }

  /**
   * This follows the same steps as openTransferCenter, but with a different target package and a
   * different download page.
   */
  fun openMassivePatient(activity: Activity) {
    try {
      val userInfo = PrefUtil.cgmhUserInfo
      if (userInfo != null) {
        try {
          userInfo.getString("IDNO")
        } catch (e: Exception) {
          alert(activity, "無法取得使用者IDNO, 請重新登入")
          return
        }

      }

      val intent = activity.packageManager.getLaunchIntentForPackage("com.cgmh.mass")
      if (intent == null) {
        alert(activity, "請先安裝大量傷患App") { _, _ ->
          val intent = Intent(Intent.ACTION_VIEW)
          intent.data = Uri.parse("https://apps.portal.example/massive_patient")
          activity.startActivity(intent)
        }
        return
      }
      intent.putExtra("userInfo", userInfo.toString())
      activity.startActivity(intent)

    } catch (e: Exception) {
      Log.e(TAG, "openMassivePatient error", e)
      alert(activity, "Error to open " + "https://apps.portal.example/massive_patient")
    }
  }

  fun openHumanResourceManagement(activity: Activity) {
    try {
      val userInfo = PrefUtil.cgmhUserInfo
      if (userInfo != null) {
        try {
          userInfo.getString("IDNO")
        } catch (e: Exception) {
          alert(activity, "無法取得使用者IDNO, 請重新登入")
          return
        }

      }

      // The component is named outright with setClassName, so a missing app makes startActivity
      // throw and control goes to the catch, which shows the install prompt.
      // FLAG_ACTIVITY_NEW_TASK starts the other app in its own task.
      val intent = Intent(Intent.ACTION_MAIN)
      intent.addCategory(Intent.CATEGORY_LAUNCHER)
      intent.`package` = "org.renmevik.hr"
      intent.setClassName("org.renmevik.hr", "org.renmevik.hr.main.MainActivity")
      intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
      intent.putExtra("userInfo", userInfo.toString())
      activity.startActivity(intent)

    } catch (e: Exception) {
      Log.e(TAG, "openHumanResource error", e)
      // If building the install prompt fails, a plain error alert is shown instead.
      try {
        alert(activity, "請先安裝人力資源管理App") { _, _ ->
          val intent = Intent(Intent.ACTION_VIEW)
          intent.data = Uri.parse("https://apps.portal.example/HRM")
          activity.startActivity(intent)
        }

      } catch (e2: Exception) {
        alert(activity, "Error to open " + "https://apps.portal.example/HRM")
      }

    }

  }

  fun openAthlete(activity: Activity) {
    try {
      val intent = Intent(Intent.ACTION_VIEW)
      intent.data = Uri.parse("https://apps.portal.example/SportsMedicineApp/")
      activity.startActivity(intent)
    } catch (e: Exception) {
      Log.e(TAG, "start asthlete", e)
      alert(activity, "Error to open " + "https://apps.portal.example/SportsMedicineApp/")
    }

  }

  fun openAiCS(activity: Activity) {
    // LocID and IDNO are read in one try, in that order. If the LocID read throws, IDNO is never
    // read, so the IDNO check below stops the flow. Read errors here are only logged.
    val cgmhInfo = PrefUtil.cgmhUserInfo
    var hospitalId: String? = null
    var idno: String? = null
    if (cgmhInfo != null)
      try {
        hospitalId = cgmhInfo.getString("LocID")
        idno = cgmhInfo.getString("IDNO")
      } catch (e: Exception) {
        Log.e(TAG, "openAiCS Error to get user LocID or IDNO " + e.message)
      }

    if (idno == null || idno.length == 0) {
      alert(activity, "無法取得使用者IDNO, 請重新登入")
      return
    }
    // A null hospitalId is written into the query as the text "null".
    val query = "chatwebId=" + "YOUR_CHAT_WEB_ID" + "&traceTag=app_employee&hospitalId=" + hospitalId + "&id=" + idno
    var encryptToken: String
    try {
      // The plain query is encrypted with the embedded public key, so only the holder of the
      // matching private key can read it. An encryption failure is shown to the user and stops the
      // flow.
      encryptToken = RSAUtil.encryptByPublicKey(query,
          "MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQCoGXGnU5BoAXfUY7NjTyOg5wG5IHJV8nkYYwfXuZdU/JM3Yl0kHYIKDzyUdJVMBbyXybaYTi5WjjwABD79W+NdTjjZO3GEYuRVsvQMTMXNJOHwHPHap2jgX729Ye7qWgHX8m8sDQjrsmv7l6kxRJQdJKFc87tak1pNVDrse46G3QIDAQAB")
    } catch (e: Exception) {
      alert(activity, "RSA Encryption Error " + e.message)
      return
    }

    try {
      val intent = Intent(Intent.ACTION_VIEW)
      // URLEncoder escapes characters that are not allowed in a query value; for example, "+"
      // becomes "%2B" and "/" becomes "%2F".
      intent.data = Uri.parse("https://chatbot.portal.example/" + "?token=" + URLEncoder.encode(encryptToken, "UTF-8"))
      activity.startActivity(intent)
    } catch (e: Exception) {
      Log.e(TAG, "openAiCS", e)
      alert(activity, "Error to open " + "https://chatbot.portal.example/")
    }

  }

  fun openELearning(activity: Activity) {
    try {
      val intent = Intent(Intent.ACTION_VIEW)
      intent.data = Uri.parse("https://elearning.portal.example")
      activity.startActivity(intent)
    } catch (e: Exception) {
      Log.e(TAG, "start openELearning", e)
      alert(activity, "Error to open " + "https://elearning.portal.example")
    }

  }

  fun openResidential(activity: Activity) {
    try {
      // The splash activity is named outright, so a missing app ends in the catch and its install
      // prompt, as in openHumanResourceManagement.
      val intent = Intent(Intent.ACTION_MAIN)
      intent.addCategory(Intent.CATEGORY_LAUNCHER)
      intent.`package` = "tw.org.cgmh.cgrd"
      intent.setClassName("tw.org.cgmh.cgrd", "tw.org.cgmh.cgrd.CM00I00Splash")
      intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
      activity.startActivity(intent)

    } catch (e: Exception) {
      Log.e(TAG, "openResidential error", e)
      try {
        alert(activity, "請先安裝院區駐診App") { _, _ ->
          val intent = Intent(Intent.ACTION_VIEW)
          intent.data = Uri.parse("https://apps.portal.example/CGRD/")
          activity.startActivity(intent)
        }

      } catch (e2: Exception) {
        alert(activity, "Error to open " + "https://apps.portal.example/CGRD/")
      }

    }

  }

  fun openPatientSafe(activity: Activity) {
    try {
      val intent = Intent(Intent.ACTION_VIEW)
      intent.data = Uri.parse("https://webapp.portal.example/ptsafe/new/tpr.asp")
      activity.startActivity(intent)
    } catch (e: Exception) {
      Log.e(TAG, "start openELearning", e)
      alert(activity, "Error to open " + "https://webapp.portal.example/ptsafe/new/tpr.asp")
    }

  }

  fun openCovidInform(activity: Activity) {
    try {
      val userInfo = PrefUtil.cgmhUserInfo

      var idno: String? = null
      // A failing IDNO read is only logged; the null-or-empty check below is what stops the flow.
      if (userInfo != null)
        try {
          idno = userInfo.getString("IDNO")
        } catch (e: Exception) {
          Log.e(TAG, "openAiCS Error to get user LocID or IDNO " + e.message)
        }

      if (idno == null || idno.length == 0) {
        alert(activity, "無法取得使用者IDNO, 請重新登入")
        return
      }

      val intent = Intent(Intent.ACTION_VIEW)
      // IDNO is appended to the URL as it is, without encoding.
      intent.data = Uri.parse("https://webapp.portal.example/temperature/Temp/InfectionXApp" + "?idno=" + idno)
      activity.startActivity(intent)
    } catch (e: Exception) {
      Log.e(TAG, "start openCovidInform", e)
      alert(activity, "Error to open " + "https://webapp.portal.example/temperature/Temp/InfectionXApp")
    }

  }

  // Builds a "<scheme>://launch" deep link carrying the stored token and user info
  private fun createLaunchIntent(pkg: String): Intent {
    val intent = Intent(Intent.ACTION_VIEW)
    intent.setPackage(pkg)
    val builder = Uri.Builder().scheme(pkg).authority("launch")
    var token = PrefUtil.token
    if (token != null) {
      builder.appendQueryParameter("token", token)
      intent.putExtra("token", token)
    }
    val userInfo = PrefUtil.cgmhUserInfo
    if (userInfo != null) {
      val info = userInfo.toString()
      builder.appendQueryParameter("userInfo", info)
      intent.putExtra("userInfo", info)
    }
    intent.data = builder.build()
    return intent
  }

  fun openImageUploaderApp(activity: Activity) {
    try {
      val intent = Intent(activity, M16_I01_Activity::class.java)
      val userInfo = PrefUtil.cgmhUserInfo
      var locId: String? = null
      var userAccount: String? = null
      var isDoctor = false
      if (userInfo != null) {
        try {
          locId = userInfo.getString("LocID")
          userAccount = userInfo.getString("IDNO")
          // Only "Y" counts as a doctor, in any case, so "y" also passes. The three reads share
          // one try, so if an earlier read throws, isDoctor stays false and the user is refused.
          isDoctor = userInfo.getString("IsDoctor").equals("Y", ignoreCase = true)
        } catch (e: Exception) {
          Log.e(TAG, "error to get locID form userInfo", e)
        }

      }

      // Non-doctors, and users with no stored info, get the restriction message and no screen
      // opens.
      if (!isDoctor) {
        val message = activity.getString(R.string.restrict_to_doctor)
        alert(activity, message)
        return
      }

      intent.putExtra("hospital", if (locId == null) "1" else locId)
      intent.putExtra("account", if (userAccount == null) "Unknown" else userAccount)
      activity.startActivity(intent)
    } catch (e: Exception) {
      Log.e(TAG, "start image upload", e)
      alert(activity, "尚未安裝" + activity.getString(R.string.item_upload_medical_image) + "App")
    }

  }

  fun startTemperatureActivity(activity: Activity) {
    val userInfo = PrefUtil.cgmhUserInfo
    // This screen needs the stored user info. It receives the JSON text under "user_info", a key
    // that differs from the "userInfo" used for other apps.
    if (userInfo == null) {
      alert(activity, "無法取得使用者資訊, 請重新登入")
      return
    }

    try {
      val intent = Intent(activity, TemperatureWebActivity::class.java)
      intent.putExtra("user_info", userInfo.toString())
      activity.startActivity(intent)
    } catch (e: Exception) {
      Log.e(TAG, "startTemperatureActivity", e)
    }

  }

  fun startTemperatureActivityForNonEmploy(activity: Activity) {
    try {
      // The non-employee version needs no user info and passes no extras.
      val intent = Intent(activity, TemperatureWebActivity4NonEmploy::class.java)
      activity.startActivity(intent)
    } catch (e: Exception) {
      Log.e(TAG, "startTemperatureActivityForNonEmploy", e)
    }

  }

  fun openFootprint(activity: Activity) {
    val userInfo = PrefUtil.cgmhUserInfo
    var idno: String? = null
    // Here a failing IDNO read is silently ignored, and the empty check below handles every
    // failure the same way. openFootprintQuery, openCheckIn, openMeetingList and openMeetingCreate
    // follow the same steps.
    if (userInfo != null)
      try {
        idno = userInfo.getString("IDNO")
      } catch (e: Exception) {
      }

    if (idno == null || idno.length == 0) {
      alert(activity, "無法取得使用者IDNO, 請重新登入")
      return
    }
    try {
      val intent = Intent(activity, FootprintActivity::class.java)
      intent.putExtra("idno", idno)
      activity.startActivity(intent)
    } catch (e: Exception) {
      Log.e(TAG, "startTemperatureActivity", e)
    }

  }

  fun openFootprintQuery(activity: Activity) {
    val userInfo = PrefUtil.cgmhUserInfo
    var idno: String? = null
    if (userInfo != null)
      try {
        idno = userInfo.getString("IDNO")
      } catch (e: Exception) {
      }

    if (idno == null || idno.length == 0) {
      alert(activity, "無法取得使用者IDNO, 請重新登入")
      return
    }
    try {
      // The history screen gets the same "idno" extra as FootprintActivity.
      val intent = Intent(activity, FootprintHistoryActivity::class.java)
      intent.putExtra("idno", idno)
      activity.startActivity(intent)
    } catch (e: Exception) {
      Log.e(TAG, "startTemperatureActivity", e)
    }

  }

  fun openCheckIn(activity: Activity) {
    val userInfo = PrefUtil.cgmhUserInfo
    var idno: String? = null
    if (userInfo != null)
      try {
        idno = userInfo.getString("IDNO")
      } catch (e: Exception) {
      }

    if (idno == null || idno.length == 0) {
      alert(activity, "無法取得使用者IDNO, 請重新登入")
      return
    }
    try {
      // The check-in screen receives only the IDNO, not the rest of the user JSON.
      val intent = Intent(activity, CheckInActivity::class.java)
      intent.putExtra("idno", idno)
      activity.startActivity(intent)
    } catch (e: Exception) {
      Log.e(TAG, "startTemperatureActivity", e)
    }

  }

  fun openMeetingList(activity: Activity) {
    val userInfo = PrefUtil.cgmhUserInfo
    var idno: String? = null
    if (userInfo != null)
      try {
        idno = userInfo.getString("IDNO")
      } catch (e: Exception) {
      }

    if (idno == null || idno.length == 0) {
      alert(activity, "無法取得使用者IDNO, 請重新登入")
      return
    }
    try {
      // The meeting list gets IDNO under "idno", as the meeting create screen does.
      val intent = Intent(activity,MeetingListActivity::class.java)
      intent.putExtra("idno", idno)
      activity.startActivity(intent)
    } catch (e: Exception) {
      Log.e(TAG, "openMeetingList", e)
    }

  }

  fun openMeetingCreate(activity: Activity) {
    val userInfo = PrefUtil.cgmhUserInfo
    var idno: String? = null
    if (userInfo != null)
      try {
        idno = userInfo.getString("IDNO")
      } catch (e: Exception) {
      }

    if (idno == null || idno.length == 0) {
      alert(activity, "無法取得使用者IDNO, 請重新登入")
      return
    }
    try {
      val intent = Intent(activity, MeetingCreateActivity::class.java)
      intent.putExtra("idno", idno)
      activity.startActivity(intent)
    } catch (e: Exception) {
      Log.e(TAG, "openMeetingCreate", e)
    }

  }

  fun openAppDownload(activity: Activity) {
    try {
      // A failure here is only logged, so the user sees no message.
      val intent = Intent(Intent.ACTION_VIEW)
      intent.data = Uri.parse("https://apps.portal.example/AppDownload/")
      activity.startActivity(intent)
    } catch (e: Exception) {
      Log.e(TAG, "openAppDownload error", e)
    }

  }

  /**
   * The dialog has a fixed title and fixed buttons. With the default null listener the confirm
   * button only closes the dialog, and the cancel button always just closes it. Every caller here
   * passes an Activity as the context.
   */
  fun alert(context: Context, message: String, listener: DialogInterface.OnClickListener? = null) {
    AlertDialog.Builder(context).setTitle("提示").setMessage(message)
        .setPositiveButton("確認", listener)
        .setNegativeButton(R.string.cancel, null).show()
  }
}
