/*
 * Builds VideoViewModel with the Context it holds, since the default factory can only call
 * no-argument constructors.
 */
package com.gartarel.ui.viewmodel

import android.content.Context

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

/**
 * Factory for creating VideoViewModel with Context dependency
 */
class VideoViewModelFactory(private val context: Context) : ViewModelProvider.Factory {
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        // Any requested class that VideoViewModel can be assigned to gets a VideoViewModel, and
        // every other class throws.
        if (modelClass.isAssignableFrom(VideoViewModel::class.java)) {
            @Suppress("UNCHECKED_CAST")
            return VideoViewModel(context) as T
        }
        throw IllegalArgumentException("Unknown ViewModel class")
    }
}
