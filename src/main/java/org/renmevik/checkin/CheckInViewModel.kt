/*
 * Sends one check-in request off the main thread and reports the outcome through two LiveData
 * fields. loading becomes true before the call and false after it, and resultLiveData receives a
 * label, the code and either the service reply or the error text.
 */
package org.renmevik.checkin

import android.util.Log
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import org.renmevik.services.CGMHService

class CheckInViewModel : ViewModel() {
    companion object {
        private const val TAG = "CheckInViewModel"
    }
    val service = CGMHService()
    val resultLiveData = MutableLiveData("")
    val loading = MutableLiveData(false)

    fun postCheckIn(idno: String, codeId: String) {
        // This is set on the caller's main thread, so the spinner shows before the IO work begins.
        loading.value = true
        viewModelScope.launch(Dispatchers.IO) {
            try {
                // The blocking call runs on IO, and the results hop back to Main because
                // LiveData.setValue must run on the main thread.
                service.postCheckIn(idno, codeId).let { response ->
                    viewModelScope.launch(Dispatchers.Main) {
                        resultLiveData.value = "代碼:\n$codeId\n$response"
                        loading.value = false
                    }
                }
            } catch (e: Throwable) {
                // On failure, loading ends and the error is shown as the result.
                Log.e(TAG, "postCheckIn error", e)
                viewModelScope.launch(Dispatchers.Main) {
                    // When the exception has no message, its class name is shown instead.
                    resultLiveData.value = "代碼:\n$codeId\n${e.message ?: e.javaClass.name}"
                    loading.value = false
                }
            }
        }
    }
}
