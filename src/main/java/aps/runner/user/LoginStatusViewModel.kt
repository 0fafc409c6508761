/*
 * Holds the latest login outcome for observers across an activity.
 */
package aps.runner.user

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Transformations
import androidx.lifecycle.ViewModel
import androidx.lifecycle.liveData

class LoginStatusViewModel : ViewModel() {

    private val loginStatus = MutableLiveData<Boolean>()

    /**
     * Each new status is emitted again through a fresh liveData block, which replaces the previous
     * one.
     */
    val statusResults: LiveData<Boolean> =
        Transformations.switchMap(loginStatus) { status ->
            liveData { emit(status) }
        }

    fun updateStatus(result: Boolean) {
        loginStatus.value = result
    }
}
