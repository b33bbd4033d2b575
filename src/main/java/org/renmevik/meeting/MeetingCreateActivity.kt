/*
 * Form screen for creating a meeting for the person whose idno arrives in the launching intent.
 * Field values are written into MeetingCreateViewModel, which makes the request. The activity
 * observes three LiveData: loading toggles a progress indicator, a non-empty error shows an error
 * whose callback closes the screen, and a non-empty meeting ID shows a toast and closes the
 * screen. Date and time are chosen in picker dialogs, stored in the view model and redisplayed
 * through its formatting methods.
 */
package org.renmevik.meeting

import android.app.DatePickerDialog
import android.app.TimePickerDialog
import android.os.Bundle
import android.text.TextUtils
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatEditText
import androidx.appcompat.widget.AppCompatTextView
import androidx.lifecycle.ViewModelProvider

import java.util.Calendar

import org.renmevik.extension.hideLoading
import org.renmevik.extension.showError
import org.renmevik.extension.showLoading
import org.renmevik.portal.R

class MeetingCreateActivity : AppCompatActivity() {

    /**
     * Taken on first use from the activity's ViewModelProvider, which keeps the same instance
     * across configuration changes, so entered values and a running request survive rotation.
     */
    private val viewModel: MeetingCreateViewModel by lazy { ViewModelProvider(this)[MeetingCreateViewModel::class.java] }
    private var idno: String? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_meeting_create)

        title = getString(R.string.meeting_add)

        idno = intent.getStringExtra("idno")

        loadViewModel()
        loadViews()
    }

    private fun loadViewModel() {
        // A missing extra becomes an empty string, which is passed on to the service unchanged.
        viewModel.idno = idno ?: ""

        // errorMessage starts as an empty string, so the value delivered right after observing is
        // skipped by this check.
        viewModel.errorMessage.observe(this) {message ->
            if (message == null || message.isEmpty()) {
                return@observe
            }
            showError(null, message) { _, _ ->
                finish()
            }
        }
        // meetingID also starts empty, so only an ID set after a successful createMeeting closes
        // the screen.
        viewModel.meetingID.observe(this) {id ->
            if (!TextUtils.isEmpty(id)) {
                Toast.makeText(this, "新增會議 $id", Toast.LENGTH_SHORT).show()
                finish()
            }
        }
        viewModel.loading.observe(this) {isLoading ->
            if (isLoading) {
                showLoading()
            } else {
                hideLoading()
            }
        }
    }

    private fun loadViews() {
        findViewById<AppCompatButton>(R.id.meeting_add_button).setOnClickListener {
            val title = findViewById<AppCompatEditText>(R.id.meeting_title).text.toString().trim()
            // The title is trimmed first, so input made only of spaces is rejected before any
            // request.
            if (TextUtils.isEmpty(title)) {
                Toast.makeText(this, "請輸入會議主題", Toast.LENGTH_SHORT).show()
                return@setOnClickListener
            }

            viewModel.meetingTitle = title

            viewModel.createMeeting()
        }

        findViewById<AppCompatTextView>(R.id.meeting_date).apply {
            text = viewModel.getMeetingDateText()
            setOnClickListener {
                // The picker starts from the current date. The chosen year, month and day are set
                // on that Calendar, so the stored Date keeps the current time of day, which the
                // yyyy/MM/dd display leaves out.
                Calendar.getInstance().let {
                    DatePickerDialog(this@MeetingCreateActivity, { _, year, month, dayOfMonth ->
                        it.set(year, month, dayOfMonth)

                        viewModel.meetingDate = it.time
                        findViewById<AppCompatTextView>(R.id.meeting_date).text =
                            viewModel.getMeetingDateText()
                    }, it.get(Calendar.YEAR), it.get(Calendar.MONTH), it.get(Calendar.DAY_OF_MONTH))
                        .show()
                }
            }
        }

        findViewById<AppCompatTextView>(R.id.meeting_time).apply {
            text = viewModel.getMeetingTimeText()
            setOnClickListener {
                viewModel.apply {
                    // The picker opens on the view model's hour and minute (08:00 by default) in
                    // 24-hour mode. The callback writes the choice back before refreshing the
                    // label.
                    TimePickerDialog(
                        this@MeetingCreateActivity,
                        { _, hourOfDay, minute ->
                            meetingHour = hourOfDay
                            meetingMinute = minute

                            findViewById<AppCompatTextView>(R.id.meeting_time).text =
                                viewModel.getMeetingTimeText()
                        }, viewModel.meetingHour, viewModel.meetingMinute, true
                    ).show()
                }
            }
        }
    }
}
