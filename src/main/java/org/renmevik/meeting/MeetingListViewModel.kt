/*
 * Holds the list state for MeetingListActivity: it fetches meetings for idno through CGMHService,
 * cancels them on request, and reports progress and failures through loading and errorMessage.
 * Service calls run on Dispatchers.IO inside viewModelScope. Results come back through launches on
 * Dispatchers.Main, because LiveData.value and adapter updates must run on the main thread. A
 * successful cancel calls query again, so the list shows the server's state.
 */
package org.renmevik.meeting

import android.util.Log
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import org.renmevik.model.Meeting
import org.renmevik.services.CGMHService

class MeetingListViewModel : ViewModel() {

    val service = CGMHService()

    val loading = MutableLiveData(false)
    val errorMessage = MutableLiveData("")

    var idno = ""

    val itemListener = object : MeetingViewHolderListener {
        override fun onClickCancelMeeting(meeting: Meeting) {
            // Set on the main thread before the IO work; both the success and failure paths clear
            // it.
            loading.value = true
            viewModelScope.launch(Dispatchers.IO) {
                try {
                    service.cancelMeeting(meeting.id)

                    // Reload the list on the main thread once the cancel succeeded
                    viewModelScope.launch(Dispatchers.Main) {
                        loading.value = false

                        query()
                    }
                } catch (e: Exception) {
                    viewModelScope.launch(Dispatchers.Main) {
                        loading.value = false

                        // A null message falls back to the class name, so the activity still shows
                        // an error.
                        errorMessage.value = e.message ?: e.localizedMessage ?: e.javaClass.name
                    }
                }
            }
        }
    }

    /**
     * Kotlin runs initializers in declaration order, so itemListener must be declared above this
     * line.
     */
    val adapter = MeetingListAdapter(itemListener)
    fun query() {
        // Sets loading.value directly, so callers must be on the main thread.
        loading.value = true
        viewModelScope.launch(Dispatchers.IO) {
            try {
                val data = service.queryMeetingList(idno)

                viewModelScope.launch(Dispatchers.Main) {
                    loading.value = false

                    adapter.setData(data)
                }
            } catch (e: Exception) {
                // Only query failures are logged; cancel failures only reach errorMessage.
                Log.e(TAG, "query error", e)
                viewModelScope.launch(Dispatchers.Main) {
                    loading.value = false

                    errorMessage.value = e.message ?: e.localizedMessage ?: e.javaClass.name
                }
            }
        }
    }

    companion object {
        val TAG = "MeetingListViewModel"
    }
}
