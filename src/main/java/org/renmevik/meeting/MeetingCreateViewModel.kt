/*
 * Holds the meeting form state and sends the create request. createMeeting sets loading and calls
 * the service on the IO dispatcher. It then switches to the main dispatcher to clear loading and
 * publish either the new meeting ID or an error message, which the activity observes. The date and
 * time strings shown on screen are the same ones joined into the request.
 */
package org.renmevik.meeting

import android.util.Log

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

import org.renmevik.services.CGMHService

class MeetingCreateViewModel: ViewModel() {
    private val service = CGMHService()

    val loading = MutableLiveData(false)
    val errorMessage = MutableLiveData<String?>("")

    val meetingID = MutableLiveData("")

    private val dateDisplayFormatter = SimpleDateFormat("yyyy/MM/dd", Locale.US)

    var idno = ""
    var meetingTitle = ""
    var meetingHour = 8
    var meetingMinute = 0
    var meetingDate: Date = Date()

    fun getMeetingDateText(): String {
        return dateDisplayFormatter.format(meetingDate)
    }
    fun getMeetingTimeText(): String {
        // Zero-padded 24-hour time; for example, hour 8 and minute 5 give "08:05".
        return String.format(Locale.US, "%02d:%02d", meetingHour, meetingMinute)
    }

    fun createMeeting() {
        loading.value = true
        viewModelScope.launch(Dispatchers.IO) {
            try {
                val meeting_id = service.createMeeting(
                    idNo = idno,
                    title = meetingTitle,
                    DateTime = String.format("%s %s", getMeetingDateText(), getMeetingTimeText())
                )

                // LiveData.value may only be set on the main thread, hence the switch back from
                // the IO coroutine.
                viewModelScope.launch(Dispatchers.Main) {
                    loading.value = false
                    meetingID.value = meeting_id
                }
            } catch (e: Exception) {
                Log.e(TAG, "catch createMeeting error", e)
                viewModelScope.launch(Dispatchers.Main) {
                    loading.value = false
                    // Falls back to the exception's class name when it has no message, so the
                    // activity's empty check still lets the error show.
                    errorMessage.value = e.message ?: e.localizedMessage ?: e.javaClass.name
                }
            }
        }
    }

    companion object {
        val TAG = "MeetingCreateViewModel"
    }
}
