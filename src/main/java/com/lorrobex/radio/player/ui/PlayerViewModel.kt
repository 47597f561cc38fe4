/*
 * Loads radio status from StatusRepository and exposes it as ViewState LiveData: Loading at once,
 * then Success with song and listener text or Error with a message. Creating the view model starts
 * the first load, and fetchRadioStatus refreshes it.
 */
package com.lorrobex.radio.player.ui

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import com.lorrobex.radio.core.coroutines.CoroutineDispatcherProvider
import com.lorrobex.radio.core.data.Result
import com.bravelia.data.StatusRepository

import kotlinx.coroutines.launch

class PlayerViewModel(
    private val repository: StatusRepository,
    private val dispatcherProvider: CoroutineDispatcherProvider
) :
    ViewModel() {

    private val _viewState = MutableLiveData<ViewState>()
    val viewState: LiveData<ViewState>
        get() = _viewState

    init {
        fetchRadioStatus()
    }

    /**
     * Loading is set with value, which must run on the main thread, while the result is posted
     * from the io dispatcher. postValue keeps only the last of several pending posts.
     */
    fun fetchRadioStatus() {
        _viewState.value = ViewState.Loading
        viewModelScope.launch(dispatcherProvider.io) {
            when (val status = repository.getRadioStatus()) {
                is Result.Success -> {
                    // The listener count becomes text here, so the activity only sets strings.
                    _viewState.postValue(
                        ViewState.Success(
                            currentSong = status.data.info.currentSong,
                            listeners = status.data.listeners.current.toString()
                        )
                    )
                }
                is Result.Error -> {
                    // Exceptions without a message still yield a readable toast.
                    val message = status.exception.message ?: "Something went wrong"
                    _viewState.postValue(ViewState.Error(message))
                }
            }
        }
    }
}
