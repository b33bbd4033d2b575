/*
 * Supplies CameraX with its default Camera2-based configuration at application level, so camera
 * code needs no separate setup.
 */
package org.renmevik.imageupload

import android.app.Application

import androidx.camera.camera2.Camera2Config
import androidx.camera.core.CameraXConfig

/**
 * 設定Application，CameraX 所需要的設定
 */
class CGMHApplication : Application(), CameraXConfig.Provider {
    override fun onCreate() {
        super.onCreate()
    }

    override fun getCameraXConfig(): CameraXConfig {
        return Camera2Config.defaultConfig()
    }
}
