/*
 * Lists a user's footprint records for a date range chosen with two date pickers. The "idno" extra
 * is passed to FootprintHistoryViewModel, observers are registered, and a first query runs before
 * the views are bound. The view model holds the dates, their display text and the list adapter, so
 * the activity only reads and writes those values. A non-empty error message shows a dialog that
 * closes the screen, and loading toggles the progress HUD.
 */
package org.renmevik.footprint

import android.app.DatePickerDialog
import android.content.DialogInterface
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatTextView
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import java.util.Calendar
import org.renmevik.extension.hideLoading
import org.renmevik.extension.showError
import org.renmevik.extension.showLoading
import org.renmevik.portal.R

class FootprintHistoryActivity : AppCompatActivity() {
    var idno: String? = null
    val viewModel by lazy { ViewModelProvider(this)[FootprintHistoryViewModel::class.java] }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_footprint_history)

        supportActionBar?.title = getString(R.string.item_footprint_query)

        idno = intent.getStringExtra("idno")

        loadViewModel()
        loadViews()
    }

    fun loadViewModel() {
        // The id must be set before the first query() below. A missing extra becomes an empty
        // string.
        viewModel.idno = idno ?: ""

        viewModel.errorMessage.observe(this@FootprintHistoryActivity) {
            if (!it.isNullOrEmpty()) {
                showError(null, it) { _: DialogInterface, _: Int ->
                    finish()
                }
            }
        }
        viewModel.loading.observe(this@FootprintHistoryActivity) {
            if (it) {
                showLoading()
            } else {
                hideLoading()
            }
        }

        // Runs once as soon as the activity is created, with the view model's current dates. This
        // happens before the adapter is attached in loadViews.
        viewModel.query()
    }

    fun loadViews() {
        findViewById<AppCompatTextView>(R.id.ftHistoryDateStartText).text =
            viewModel.dateStartText
        findViewById<AppCompatTextView>(R.id.ftHistoryDateEndText).text =
            viewModel.dateEndText

        // Queries again using whatever dates the pickers have stored in the view model.
        findViewById<AppCompatButton>(R.id.ftHistoryQueryButton).setOnClickListener {
            viewModel.query()
        }
        findViewById<AppCompatTextView>(R.id.ftHistoryDateStartText).setOnClickListener {
            // The picker opens on the stored start date. cal.set replaces only year, month and
            // day, so the time of day from dateStart is kept. Both Calendar and DatePickerDialog
            // count months from 0.
            val cal = Calendar.getInstance()
            cal.time = viewModel.dateStart
            val picker = DatePickerDialog(
                this@FootprintHistoryActivity,
                { _, year, month, dayOfMonth ->
                    cal.set(year, month, dayOfMonth)
                    viewModel.dateStart = cal.time
                    // The label is refreshed from the view model after the assignment, so it shows
                    // the view model's formatting of the new date.
                    findViewById<AppCompatTextView>(R.id.ftHistoryDateStartText).text =
                        viewModel.dateStartText
                },
                cal[Calendar.YEAR],
                cal[Calendar.MONTH],
                cal[Calendar.DAY_OF_MONTH]
            )
            picker.show()
        }
        findViewById<AppCompatTextView>(R.id.ftHistoryDateEndText).setOnClickListener {
            // Works the same way as the start picker, but for dateEnd.
            val cal = Calendar.getInstance()
            cal.time = viewModel.dateEnd
            val picker = DatePickerDialog(
                this@FootprintHistoryActivity,
                { _, year, month, dayOfMonth ->
                    cal.set(year, month, dayOfMonth)
                    viewModel.dateEnd = cal.time
                    findViewById<AppCompatTextView>(R.id.ftHistoryDateEndText).text =
                        viewModel.dateEndText
                },
                cal[Calendar.YEAR],
                cal[Calendar.MONTH],
                cal[Calendar.DAY_OF_MONTH]
            )
            picker.show()
        }

        findViewById<RecyclerView>(R.id.ftRecyclerView).apply {
            layoutManager = LinearLayoutManager(this@FootprintHistoryActivity)
            // The adapter is owned by the view model, so it is the one query() fills with results.
            adapter = viewModel.adapter
        }
    }
}
