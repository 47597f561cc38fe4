/*
 * Builds PlayerViewModel from a StatusRepository and a dispatcher provider. The companion create
 * wires StatusRepositoryImpl over a StatusApi made by the launcher's networkComponent, plus
 * CoroutineDispatcherProviderImpl.
 */
package com.lorrobex.radio.player.ui

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

import com.lorrobex.radio.core.coroutines.CoroutineDispatcherProvider
import com.lorrobex.radio.core.coroutines.CoroutineDispatcherProviderImpl
import com.lorrobex.radio.launcher.Launcher
import com.bravelia.data.StatusApi
import com.bravelia.data.StatusRepository
import com.bravelia.data.StatusRepositoryImpl

class PlayerViewModelFactory(
    private val repository: StatusRepository,
    private val dispatcherProvider: CoroutineDispatcherProvider
) : ViewModelProvider.Factory {
    /**
     * Returns a PlayerViewModel whatever class is requested; the unchecked cast means a wrong type
     * fails only where the result is used.
     */
    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel?> create(modelClass: Class<T>): T =
        PlayerViewModel(repository, dispatcherProvider) as T

    companion object {
        fun create(launcher: Launcher): PlayerViewModelFactory {
            return PlayerViewModelFactory(
                repository = StatusRepositoryImpl(launcher.networkComponent.create(StatusApi::class.java)),
                dispatcherProvider = CoroutineDispatcherProviderImpl()
            )
        }
    }
}
