/*
 * Sends a check-in for an id number and place code on an IO thread. It then posts, on the main
 * thread, the place code together with the reply or the error text, and clears loading.
 */
package org.renmevik.footprint

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import org.renmevik.services.CGMHService

class FootprintViewModel : ViewModel() {
    val service = CGMHService()

    val resultLiveData: MutableLiveData<String> = MutableLiveData("")
    val loading: MutableLiveData<Boolean> = MutableLiveData(false)

    fun sendFootprint(idno: String, placeId: String) {
        loading.value = true
        viewModelScope.launch(Dispatchers.IO) {
            // Failures are turned into text here, so the UI shows them in the same result message.
            val result = try { service.postCheckIn(idno, placeId) } catch (e: Exception) { e.message ?: e.javaClass.name }

            viewModelScope.launch(Dispatchers.Main) {
                resultLiveData.value = "地點代碼: $placeId\n$result"
                loading.value = false
            }
        }
    }
}
