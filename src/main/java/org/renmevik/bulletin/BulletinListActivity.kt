/*
 * Lists the bulletins of one type and opens the one tapped. onCreate registers the observer,
 * titles the screen, gives the RecyclerView a vertical linear layout and the adapter, and wires
 * the click listener. It then requests bulletins for the "bulletin_type" extra. Results reach the
 * adapter only through the LiveData. A tapped row starts BulletinActivity with the row's hospital
 * name as the title and its id.
 */
package org.renmevik.bulletin

import android.content.Intent
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import org.renmevik.model.Bulletin
import org.renmevik.portal.R

class BulletinListActivity : AppCompatActivity() {

    private val viewModel by lazy { ViewModelProvider(this)[BulletinListViewModel::class.java] }

    /**
     * Created with the activity and reused for every list update the observer delivers.
     */
    private val adapter = BulletinListAdapter()

    private val bulletinItemListener = object : BulletinListAdapter.BulletinItemListener {

        override fun clickBulletin(bulletin: Bulletin) {
            val intent = Intent(this@BulletinListActivity, BulletinActivity::class.java)

            // These keys must match the extras BulletinActivity reads, or the detail screen gets
            // no title or fetches nothing.
            intent.putExtra("title", bulletin.hospitalName)
            intent.putExtra("bulletin_id", bulletin.bulletinId)

            startActivity(intent)
        }

    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_bulletin_list)

        this.loadViewModel()

        intent.getStringExtra("title")?.let {
            supportActionBar?.title = it
        }

        findViewById<RecyclerView>(R.id.recyclerView).layoutManager =
            LinearLayoutManager(this)
        findViewById<RecyclerView>(R.id.recyclerView).adapter = this.adapter

        this.adapter.bulletinItemListener = this.bulletinItemListener

        intent.getStringExtra("bulletin_type")?.let {
            viewModel.getBulletins(it)
        }
    }

    fun loadViewModel() {
        viewModel.bulletins.observe(this) { bulletins ->
            if (bulletins.isNotEmpty()) {
                this.adapter.items = bulletins
            }
        }
    }

}
