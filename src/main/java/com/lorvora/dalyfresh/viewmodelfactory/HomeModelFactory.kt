/*
 * Hands ViewModelProvider a HomeViewModel built on the given ApiInterface. modelClass is not read,
 * so every request gets a HomeViewModel.
 */
package com.lorvora.dalyfresh.viewmodelfactory

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

import com.lorvora.dalyfresh.data.network.ApiInterface
import com.lorvora.dalyfresh.viewmodel.HomeViewModel

class HomeModelFactory(private val mService: ApiInterface) : ViewModelProvider.Factory {

    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel?> create(modelClass: Class<T>): T = HomeViewModel(mService) as T
}
