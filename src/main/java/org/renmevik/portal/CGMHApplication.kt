/*
 * Application subclass that publishes itself through a static instance, gives CameraX the default
 * Camera2 configuration, and at start-up initializes preferences and then the portal service.
 */
package org.renmevik.portal

import android.annotation.SuppressLint
import android.app.Application
import androidx.camera.camera2.Camera2Config
import androidx.camera.core.CameraXConfig
import org.renmevik.services.PortalService
import org.renmevik.utils.PrefUtil

class CGMHApplication : Application(), CameraXConfig.Provider {

    companion object {
        @SuppressLint("StaticFieldLeak")
        lateinit var instance: CGMHApplication
    }

    override fun getCameraXConfig() = Camera2Config.defaultConfig()

    override fun onCreate() {
        super.onCreate()
        // Set before PrefUtil and PortalService are initialized, so any code they reach that reads
        // instance finds it already assigned instead of failing on the lateinit.
        instance = this

        // Initialize preferences.
        PrefUtil.init(this)

        // Initialize service.
        PortalService.init()
    }
}
