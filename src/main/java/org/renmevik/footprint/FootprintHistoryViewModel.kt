/*
 * Holds the inputs and state for a footprint history query. Callers set idno, dateStart and
 * dateEnd, then call query. The query fetches on an IO thread, then either fills the shared
 * adapter or sets errorMessage, turning loading on before the fetch and off after it.
 */
package org.renmevik.footprint

import android.util.Log
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import org.renmevik.services.CGMHService
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

class FootprintHistoryViewModel : ViewModel() {
    companion object {
        val TAG = "FootprintHistoryVM"
    }

    val service: CGMHService = CGMHService()
    val loading: MutableLiveData<Boolean> = MutableLiveData(false)
    val errorMessage: MutableLiveData<String> = MutableLiveData("")
    val adapter = FootprintHistoryAdapter()
    private val dateDisplayFormatter = SimpleDateFormat("yyyy/MM/dd", Locale.US)
    var dateStart: Date = Date()
    var dateEnd: Date = Date()
    var idno: String = ""
    val dateStartText: String
        get() = dateDisplayFormatter.format(dateStart)
    val dateEndText: String
        get() = dateDisplayFormatter.format(dateEnd)

    fun query() {
        loading.value = true
        viewModelScope.launch(Dispatchers.IO) {
            try {
                val result = service.queryFootPrint(idno, dateStart, dateEnd)

                // LiveData.value and adapter updates must run on the main thread, so the result is
                // posted back through a new Main launch.
                viewModelScope.launch(Dispatchers.Main) {
                    loading.value = false
                    adapter.data = result
                }

            } catch (e: Exception) {
                Log.e(TAG, "query error", e)
                viewModelScope.launch(Dispatchers.Main) {
                    loading.value = false
                    // Falls back to the exception class name when the message is null, so the
                    // posted error text is never null.
                    errorMessage.value = e.message ?: e.javaClass.name
                }
            }
        }
    }
}
