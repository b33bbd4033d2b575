/*
 * Holds stateless helpers: an MD5 hex digest, an hourly auth key built from that digest, and
 * logging of HTTP headers from a failed ADAL authentication.
 */
package org.renmevik.utils

import android.util.Log
import com.microsoft.aad.adal.AuthenticationException
import java.nio.charset.Charset
import java.security.MessageDigest
import java.text.SimpleDateFormat
import java.util.Date

class Utils {

    companion object {
        fun MD5(content: String): String {
            return try {
                val md = MessageDigest.getInstance("MD5")
                // Each byte becomes two uppercase hex digits, for example 10 becomes "0A". The
                // 16-byte digest therefore gives 32 characters. Any failure returns "" instead.
                md.digest(content.toByteArray(Charset.forName("UTF-8"))).joinToString("") { String.format("%02X", it) }
            } catch (e: Exception) {
                ""
            }
        }

        fun getOfficialWebApiAuthKey(): String {
            // The pattern keeps digits down to the hour, so the key stays the same within an hour
            // and changes at the next. It uses the device's default time zone and locale, which
            // the server side has to match.
            val sdf = SimpleDateFormat()
            sdf.applyPattern("yyyyMMddHH")
            return MD5("YOUR_API_SALT" + sdf.format(Date()))
        }

        fun logHttpErrors(exc: AuthenticationException) {
            val responseCode: Int = exc.serviceStatusCode
            // Codes outside 200 to 300 count as errors, so 300 itself is treated as a success and
            // not logged.
            if (responseCode < 200 || responseCode > 300) { // Error code
                // Log the response headers
                val responseHeaders: Map<String, List<String>>? = exc.httpResponseHeaders
                if (responseHeaders != null) {
                    val builder = StringBuilder()
                    for (entry in responseHeaders.entries) {
                        val headerName: String = entry.key
                        val headerValue: List<String> = entry.value
                        builder.append(headerName)
                        builder.append(":")
                        // A list's toString gives brackets, so an entry logs as "Name:[a, b]; ".
                        builder.append(headerValue.toString())
                        builder.append("; ")
                    }
                    Log.e(
                        "Utils",
                        "HTTP Response headers: $builder"
                    )
                }
            }
        }
    }
}
