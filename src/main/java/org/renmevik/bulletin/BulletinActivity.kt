/*
 * Shows one bulletin in full. onCreate registers the observer on the view model's bulletin
 * LiveData, sets the action bar title from the "title" extra, then asks the view model to fetch by
 * the "bulletin_id" extra. When a bulletin arrives, the observer fills the title, date and
 * department views. It renders the description through two HTML passes and builds the attachments
 * as tappable links.
 */
package org.renmevik.bulletin

import android.os.Build
import android.os.Bundle
import android.text.Html
import android.text.method.LinkMovementMethod
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.AppCompatTextView
import androidx.lifecycle.ViewModelProvider
import org.renmevik.portal.R

class BulletinActivity : AppCompatActivity() {

    private val viewModel by lazy { ViewModelProvider(this)[BulletinViewModel::class.java] }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_bulletin)

        // The activity is the lifecycle owner, so updates are applied only while it is started and
        // the observer is dropped when it is destroyed.
        this.loadViewModel()

        intent.getStringExtra("title")?.let {
            supportActionBar?.title = it
        }

        // Without this extra nothing is fetched, and the views keep their layout defaults.
        intent.getStringExtra("bulletin_id")?.let {
            viewModel.getBulletin(it)
        }
    }

    fun loadViewModel() {
        viewModel.bulletin.observe(this) { bulletin ->
            findViewById<AppCompatTextView>(R.id.bulletinTitle).text = bulletin.bulletinTitle
            findViewById<AppCompatTextView>(R.id.bulletinDate).text = bulletin.startDate
            findViewById<AppCompatTextView>(R.id.bulletinDept).text = bulletin.dept

            // Each attachment becomes an anchor followed by two breaks, e.g. two files give "<a
            // href=u1>n1</a></br></br><a href=u2>n2</a></br></br>". A null list leaves the
            // attachments view blank.
            val attachedHtml = StringBuilder()
            bulletin.attached?.forEach { attached ->
                attachedHtml.append("<a href=${attached.attachedUrl}>")
                    .append("${attached.attachedName}</a></br></br>")
            }

            // Without this movement method the rendered anchors would show as links but ignore
            // taps.
            findViewById<AppCompatTextView>(R.id.bulletinAttached).movementMethod =
                LinkMovementMethod.getInstance()

            // The flag-taking fromHtml overload exists only from API 24 on, so older devices use
            // the single-argument form.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                // The first pass turns entity-escaped markup such as &lt;b&gt; into literal tag
                // text. The second pass renders those tags.
                findViewById<AppCompatTextView>(R.id.bulletinDescription).text = Html.fromHtml(
                    Html.fromHtml(bulletin.description, Html.FROM_HTML_MODE_COMPACT).toString(),
                    Html.FROM_HTML_MODE_COMPACT
                )

                findViewById<AppCompatTextView>(R.id.bulletinAttached).text =
                    Html.fromHtml(attachedHtml.toString(), Html.FROM_HTML_MODE_COMPACT)
            } else {
                findViewById<AppCompatTextView>(R.id.bulletinDescription).text =
                    Html.fromHtml(Html.fromHtml(bulletin.description).toString())

                findViewById<AppCompatTextView>(R.id.bulletinAttached).text =
                    Html.fromHtml(attachedHtml.toString())
            }
        }
    }

}
