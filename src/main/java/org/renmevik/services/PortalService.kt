/*
 * Holds one process-wide Volley request queue with no cache over a HurlStack network; queued
 * requests are not dispatched until init() starts it.
 */
package org.renmevik.services

import com.android.volley.RequestQueue
import com.android.volley.toolbox.BasicNetwork
import com.android.volley.toolbox.HurlStack
import com.android.volley.toolbox.NoCache

class PortalService {
    companion object {
        @JvmField
        val network = BasicNetwork(HurlStack())
        @JvmField
        val requestQueue = RequestQueue(NoCache(),network)

        fun init() {
            requestQueue.start()
        }
    }
}
