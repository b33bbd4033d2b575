/*
 * Shows the meetings for the id passed in the launching intent's "idno" extra, and leaves fetching
 * and list data to MeetingListViewModel. onCreate reads the extra, copies it into the view model,
 * subscribes to its loading and error LiveData, then attaches the view model's adapter to the
 * RecyclerView. onStart runs a fresh query each time the screen becomes visible, so the list
 * reloads on return from meeting creation.
 */
package org.renmevik.meeting

import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import org.renmevik.extension.hideLoading
import org.renmevik.extension.showError
import org.renmevik.extension.showLoading
import org.renmevik.portal.Coordinator
import org.renmevik.portal.R

class MeetingListActivity : AppCompatActivity() {

    var idno: String? = null

    val viewModel by lazy { ViewModelProvider(this)[MeetingListViewModel::class.java] }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_meeting_list)
        title = getString(R.string.item_meeting)

        // Null when the extra is absent; loadViewModel turns that into an empty id.
        idno = intent.getStringExtra("idno")

        loadViewModel()
        loadViews()
    }

    override fun onStart() {
        super.onStart()

        viewModel.query()
    }

    fun loadViewModel() {
        // Must be set before onStart calls query, which sends this id.
        viewModel.idno = idno ?: ""

        viewModel.errorMessage.observe(this) {
            // errorMessage starts as "", and that first value is ignored here.
            if (it.isNullOrEmpty()) return@observe
            // Any reported error ends the screen once the dialog's callback fires.
            showError(null, it) { _, _ -> finish() }
        }

        viewModel.loading.observe(this, {
            if (it) {
                showLoading()
            } else {
                hideLoading()
            }
        })
    }

    fun loadViews() {
        val manager = LinearLayoutManager(this)
        findViewById<RecyclerView>(R.id.meetingListRecyclerView).layoutManager = manager
        // The adapter belongs to the view model, so it outlives configuration changes.
        findViewById<RecyclerView>(R.id.meetingListRecyclerView).adapter = viewModel.adapter
    }

    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        // Inflate the menu; this adds items to the action bar if it is present.
        menuInflater.inflate(R.menu.meeting_list, menu)
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            R.id.meeting_add -> {
                // No result is read back; onStart's query reloads the list on return.
                Coordinator.openMeetingCreate(this)
                true
            }
            else -> super.onOptionsItemSelected(item)
        }
    }
}
