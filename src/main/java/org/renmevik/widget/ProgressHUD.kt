/*
 * Shows and hides a blocking loading dialog with a spinning indicator, keeping at most one dialog
 * per context in a shared map. show builds and caches a dialog the first time it sees a context,
 * and later calls show the cached one again. hide dismisses the dialog and drops its map entry, so
 * the next show builds a new one. Contexts that are lifecycle owners call hide themselves when
 * destroyed.
 */
package org.renmevik.widget

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.animation.Animation
import android.view.animation.LinearInterpolator
import android.view.animation.RotateAnimation
import androidx.appcompat.app.AlertDialog
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import org.renmevik.portal.R

class ProgressHUD {

    companion object {

        // One loading dialog per context
        val contextMap = HashMap<Context, AlertDialog>()

        fun show(context: Context) {
            var dialog = contextMap[context]
            // A dialog is built only when this context has none cached; otherwise the existing
            // dialog is shown again.
            if (dialog == null) {
                val view = LayoutInflater.from(context).inflate(R.layout.loading_progress, null)
                val loadingView = view.findViewById<View>(R.id.loading_view)
                // Spins the view about its own centre from 0 to 350 degrees in each 700 ms cycle,
                // then restarts without end.
                var animation: Animation = RotateAnimation(
                    0f, 350f, Animation.RELATIVE_TO_SELF,
                    0.5f, Animation.RELATIVE_TO_SELF, 0.5f
                )
                animation.interpolator = LinearInterpolator() // equals :  android:interpolator="@android:anim/linear_interpolator"
                animation.repeatCount = Animation.INFINITE // equals : android:repeatCount="infinite"
                animation.duration = 700 // equals : android:duration="700"
                loadingView.startAnimation(animation)

                // Back presses and outside taps do not close this dialog; hide dismisses it.
                val progressDialog = AlertDialog.Builder(context, R.style.LoadingDialog)
                    .setView(view)
                    .setCancelable(false)
                    .setOnDismissListener { dialog = null }
                    .create()
                dialog = progressDialog
                // The key is the exact context instance, so hide must get the same context that
                // was passed here.
                contextMap[context] = progressDialog
                // A screen destroyed before hide would otherwise stay referenced by the map.
                (context as? LifecycleOwner)?.lifecycle?.addObserver(LifecycleEventObserver { _, event ->
                    if (event == Lifecycle.Event.ON_DESTROY) hide(context)
                })
            }
            dialog?.show()
        }

        /**
         * If the context has no cached dialog, the dismiss call is skipped and remove does
         * nothing.
         */
        fun hide(context: Context) {
            val progressDialog = contextMap[context]
            progressDialog?.dismiss()
            contextMap.remove(context)
        }

    }

}
