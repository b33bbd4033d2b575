/*
 * Gives a full-screen canvas on which the user draws a signature with a finger, then hands the
 * drawing on as PNG bytes. The inner SignatureView collects every stroke in a single Path and
 * redraws it whenever the path changes. The options menu drives it. Save snapshots the view into a
 * bitmap, stores the compressed bytes in Coordinator.signature and finishes the activity. Clear
 * empties the path so drawing can start over.
 */
package org.renmevik.dormitory

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Path
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.view.MotionEvent
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import java.io.ByteArrayOutputStream
import org.renmevik.portal.Coordinator
import org.renmevik.portal.R

class SignatureActivity : AppCompatActivity() {

    /**
     * All strokes share one Path, so earlier strokes stay visible until clear() is called.
     */
    inner class SignatureView(context: Context) : View(context) {
        private val path: Path = Path()
        private val paint: Paint = Paint()

        init {
            paint.isAntiAlias = true
            paint.color = Color.BLUE
            paint.style = Paint.Style.STROKE
            paint.strokeJoin = Paint.Join.ROUND
            paint.strokeWidth = 10f
        }

        override fun onDraw(canvas: Canvas) {
            canvas.drawPath(path, paint)
        }

        @SuppressLint("ClickableViewAccessibility")
        override fun onTouchEvent(event: MotionEvent): Boolean {
            val eventX = event.x
            val eventY = event.y

            when (event.action) {
                // Starts a new sub-path at the touch point without connecting it to the previous
                // stroke. Returning true here claims the gesture so that the MOVE events follow.
                MotionEvent.ACTION_DOWN -> {
                    path.moveTo(eventX, eventY)
                    return true
                }

                // Each move event adds a straight segment, and the invalidate() below redraws the
                // view. UP and any other action only trigger a redraw.
                MotionEvent.ACTION_MOVE -> path.lineTo(eventX, eventY)
                MotionEvent.ACTION_UP -> {}
                else -> {}
            }

            invalidate()
            return true
        }

        fun clear() {
            path.reset()
            invalidate()
        }

        /**
         * Builds a new bitmap on every read, sized to the view's current width and height, and
         * paints the whole view into it, background included.
         */
        val signatureBitmap: Bitmap
            get() {
                val bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
                val canvas = Canvas(bitmap)
                draw(canvas)
                return bitmap
            }
    }

    lateinit var signatureView : SignatureView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        signatureView = SignatureView(this)
        setContentView(signatureView)
    }

    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        // Inflate the menu; this adds items to the action bar if it is present.
        menuInflater.inflate(R.menu.signature, menu)
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // Handle item selection
        when (item.itemId) {
            R.id.action_save -> {
                val bitmap = signatureView.signatureBitmap
                val output = ByteArrayOutputStream()
                // PNG is lossless, so the quality value of 100 has no effect on the output.
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, output)
                Coordinator.signature = output.toByteArray()
                finish()
            }

            R.id.action_clear -> {
                signatureView.clear()
            }
        }

        // The call to super runs for every item, including after finish().
        return super.onOptionsItemSelected(item)
    }
}
