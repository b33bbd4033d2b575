/*
 * Shows a PDF, given by the intent's data URI, as a vertical stack of page images inside a scroll
 * view. onCreate builds only the empty ScrollView, and onStart calls loadPDF, so the document is
 * opened and every page is rendered again each time the activity becomes visible. loadPDF reads
 * the default display's width, opens a read-only descriptor for the URI, and renders each page
 * into a bitmap as wide as the display. Any exception thrown on the way is reported by onStart in
 * an error dialog rather than crashing the activity.
 */
package org.renmevik.dormitory

import android.content.ContentResolver
import android.graphics.Bitmap
import android.graphics.pdf.PdfRenderer
import android.os.Build
import android.os.Bundle
import android.os.ParcelFileDescriptor
import android.util.DisplayMetrics
import android.util.Log
import android.view.Display
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ScrollView
import androidx.appcompat.app.AppCompatActivity
import androidx.core.hardware.display.DisplayManagerCompat
import java.io.File
import org.renmevik.extension.showError

class PDFViewer : AppCompatActivity() {
    companion object {
        const val TAG = "PDFViewer"
    }

    lateinit var scrollView: ScrollView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // A missing "title" extra falls back to a fixed label.
        val title = intent.getStringExtra("title") ?: "PDF Viewer"
        this.title = title

        scrollView = ScrollView(this)
        scrollView.layoutParams =
            ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        // Lets the content be stretched to the viewport height when the rendered pages are shorter
        // than the screen.
        scrollView.isFillViewport = true

        setContentView(scrollView)
    }

    override fun onStart() {
        super.onStart()
        try {
            loadPDF()
        } catch (e: Exception) {
            // Every failure in loadPDF lands here, including a missing URI, a missing file and an
            // unreadable PDF.
            showError("Error loading PDF", e.message ?: "Unknown error")
        }
    }

    @Throws(Exception::class)
    fun loadPDF() {

        // API 30 and above read the metrics from a context bound to the default display, and older
        // versions fill a DisplayMetrics through Display.getMetrics. If no default display is
        // found, a fresh DisplayMetrics() is used instead.
        @Suppress("DEPRECATION")
        val displaySize = (if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            DisplayManagerCompat
                .getInstance(this)
                .getDisplay(Display.DEFAULT_DISPLAY)
                ?.let {
                    val context = createDisplayContext(it)
                    context.resources.displayMetrics
                }
        } else DisplayMetrics().apply {
            DisplayManagerCompat
                .getInstance(this@PDFViewer)
                .getDisplay(
                    Display.DEFAULT_DISPLAY
                )?.getMetrics(this)
        }) ?: DisplayMetrics()

        val width = displaySize.widthPixels
        val height = displaySize.heightPixels

        val uri = intent.data ?: throw Exception("No URI provided")
        Log.d(TAG, "loadPDF $uri")

        // content URIs go through the ContentResolver, and any other scheme is treated as a local
        // file path. openFileDescriptor may return null, which the elvis below turns into an
        // exception.
        val fileDescriptor = if (uri.scheme == ContentResolver.SCHEME_CONTENT) {
            contentResolver.openFileDescriptor(uri, "r")
        } else {
            val file = File(uri.path!!)
            if (file.exists()) {
                ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY)
            } else {
                throw Exception("File does not exists $uri")
            }
        } ?: throw Exception("Failed to open PDF file")

        // The nested finally blocks close the renderer first and then the descriptor, whether
        // rendering succeeds or throws.
        try {
            val pdfRenderer = PdfRenderer(fileDescriptor)
            try {
                val pageCount = pdfRenderer.pageCount

                Log.d(TAG, "Display width: $width, height: $height")
                Log.d(TAG, "pageCount: $pageCount")

                // Create a LinearLayout to hold all pages
                scrollView.removeAllViews()
                val linearLayout = LinearLayout(this)
                linearLayout.layoutParams = ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT
                )
                linearLayout.orientation = LinearLayout.VERTICAL
                scrollView.addView(linearLayout)

                for (i in 0 until pageCount) {
                    // Each page is closed right after it is rendered, before the next one is
                    // opened.
                    val pdfPage = pdfRenderer.openPage(i)

                    val pageWidth = width
                    // Scale the page height to the display width, keeping the aspect ratio
                    val pageHeight = (pdfPage.height.toDouble() * pageWidth / pdfPage.width).toInt()

                    Log.d(TAG, "Page $i: ${pdfPage.width}x${pdfPage.height} -> $pageWidth x $pageHeight")

                    val bitmap = Bitmap.createBitmap(
                        pageWidth, pageHeight, Bitmap.Config.ARGB_8888
                    )
                    // With a null clip and a null transform, the page is scaled to fill the whole
                    // bitmap.
                    pdfPage.render(bitmap, null, null, PdfRenderer.Page.RENDER_MODE_FOR_DISPLAY)
                    pdfPage.close()

                    val imageView = ImageView(this)
                    imageView.layoutParams = LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT
                    )
                    imageView.setImageBitmap(bitmap)
                    linearLayout.addView(imageView)
                }
            } finally {
                pdfRenderer.close()
            }
        } finally {
            fileDescriptor.close()
        }

    }
}
