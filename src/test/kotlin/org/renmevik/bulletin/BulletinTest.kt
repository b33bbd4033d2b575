/*
 * Checks the bulletin screens against server answers. The list shows titles in order, and a row
 * click starts BulletinActivity with the bulletin's id. That screen fills title, date, department,
 * description and attachment links. idleUntil pumps the main looper, where Volley delivers, and
 * the second test counts Volley dispatcher threads to show each screen keeps one RequestQueue
 * through recreation and stops it when destroyed.
 */
package org.renmevik.bulletin

import android.content.Intent
import android.os.Looper
import android.text.Spanned
import android.text.style.URLSpan
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.RecyclerView
import java.time.Duration
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.renmevik.idleUntil
import org.renmevik.volleyThreads
import org.renmevik.volleyThreadsLeft
import org.renmevik.portal.R
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class BulletinTest {

    private fun AppCompatActivity.text(id: Int) = findViewById<TextView>(id).text.toString()

    @Test
    fun listRowOpensBulletinWithDetailsAndAttachmentLinks() {
        // As MainActivity's "more" on the news section starts it.
        val list = Robolectric.buildActivity(BulletinListActivity::class.java,
            Intent().putExtra("title", "最新消息").putExtra("bulletin_type", "A")).setup().get()
        // The title extra becomes the action bar title.
        assertEquals("最新消息", list.supportActionBar!!.title)
        val rv = list.findViewById<RecyclerView>(R.id.recyclerView)
        idleUntil { rv.adapter!!.itemCount > 0 }
        // Extra looper time lets RecyclerView lay out its rows; childCount counts only rows
        // already laid out.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
        val titles = (0 until rv.childCount).map { rv.getChildAt(it).findViewById<TextView>(R.id.bulletinTitle).text.toString() }
        assertEquals(listOf("門診時間異動公告", "院內停車場整修通知", "流感疫苗開打", "資訊系統維護公告"), titles)

        rv.getChildAt(2).performClick()
        val next = shadowOf(list).nextStartedActivity
        assertEquals(BulletinActivity::class.java.name, next.component!!.className)
        // The third row carries bulletin N1003.
        assertEquals("N1003", next.getStringExtra("bulletin_id"))

        val bulletin = Robolectric.buildActivity(BulletinActivity::class.java, next).setup().get()
        assertEquals("桃園院區", bulletin.supportActionBar!!.title)
        idleUntil { bulletin.text(R.id.bulletinTitle).isNotEmpty() }
        assertEquals("流感疫苗開打", bulletin.text(R.id.bulletinTitle))
        assertEquals("2025/02/20", bulletin.text(R.id.bulletinDate))
        assertEquals("感染管制中心", bulletin.text(R.id.bulletinDept))
        assertEquals("公費流感疫苗即日起開放接種。", bulletin.text(R.id.bulletinDescription).trim())
        val attached = bulletin.findViewById<TextView>(R.id.bulletinAttached).text as Spanned
        // Attachments are URLSpans; each is read back as its link text paired with its URL, in
        // order.
        assertEquals(listOf("接種須知" to "https://app.portal.example/files/N1003-notice.pdf", "同意書" to "https://app.portal.example/files/N1003-consent.pdf"),
            attached.getSpans(0, attached.length, URLSpan::class.java).map { attached.substring(attached.getSpanStart(it), attached.getSpanEnd(it)) to it.url })
    }

    @Test
    fun screensKeepOneRequestQueueWhenRotatedAndStopItWhenClosed() {
        // Dispatcher threads already running from earlier tests are excluded.
        val before = volleyThreads()
        val list = Robolectric.buildActivity(BulletinListActivity::class.java, Intent().putExtra("bulletin_type", "A")).setup()
        val bulletin = Robolectric.buildActivity(BulletinActivity::class.java, Intent().putExtra("bulletin_id", "N1003")).setup()
        list.recreate()
        bulletin.recreate()
        // Two screens at five dispatchers each give 10; a new queue on recreation would give 20.
        assertEquals(2 * 5, (volleyThreads() - before).size)
        list.pause().stop().destroy()
        bulletin.pause().stop().destroy()
        // Every dispatcher started here must end within the five-second join after destroy.
        assertEquals(emptySet<Thread>(), volleyThreadsLeft(before))
    }
}
