/*
 * Builds one vertical column of views in code and wires it to VideoViewModel: text fields push
 * every edit into the ViewModel, buttons call its actions with the current field text, and status
 * lines are rewritten by coroutines that collect combined ViewModel flows. Each helper appends its
 * view to column, so views appear in the order the helpers are called, and column must be assigned
 * before the first helper runs. The activity owns both the ViewModelStore and the coroutine scope
 * and tears both down in onDestroy.
 */
package com.gartarel

import android.app.Activity
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.TextView

import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStore

import com.gartarel.data.model.DownloadState
import com.gartarel.data.model.VideoQuality
import com.gartarel.ui.viewmodel.VideoViewModel
import com.gartarel.ui.viewmodel.VideoViewModelFactory

import kotlinx.coroutines.MainScope
import kotlinx.coroutines.cancel
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.launch

/**
 * The launcher screen: one scrolling column that hands the user's input to VideoViewModel and shows its state
 */
class MainActivity : Activity() {

    /**
     * Held by this activity instance, not by a retained owner, so every new MainActivity instance
     * builds a new VideoViewModel.
     */
    private val store = ViewModelStore()
    /**
     * Coroutines started here run on the main thread, so collectors may set view text directly.
     */
    private val scope = MainScope()
    private lateinit var column: LinearLayout

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val viewModel = ViewModelProvider(store, VideoViewModelFactory(applicationContext))[VideoViewModel::class.java]
        column = LinearLayout(this).apply { orientation = LinearLayout.VERTICAL }
        setContentView(ScrollView(this).apply { addView(column) })

        // Parse and download send the cookies only once they are validated
        val validCookies = { viewModel.cookies.value.takeIf { viewModel.cookieValidation.value?.valid == true } }

        val url = field(R.string.url_placeholder, viewModel::updateInputUrl)
        // validCookies is evaluated at click time, so a parse sends cookies only if the latest
        // validation passed, and null otherwise.
        button(R.string.get_video_info) { viewModel.parseUrl(url.text.toString(), validCookies()) }
        // Loading wins over an error, and an error wins over video info; for example, info with no
        // duration shows "-", and variants high and low print as "high, low".
        show(line(), combine(viewModel.isLoading, viewModel.errorMessage, viewModel.videoInfo) { loading, error, info ->
            when {
                loading -> getString(R.string.loading)
                error != null -> error
                info != null -> "${getString(R.string.author)}: ${info.author}\n" +
                    "${getString(R.string.duration)}: ${info.duration ?: "-"}\n" +
                    info.variants.joinToString { it.quality }
                else -> ""
            }
        })
        // Adds one button per VideoQuality constant, in declaration order; the view indices used
        // in MainActivityTest depend on this order and count.
        VideoQuality.values().forEach { quality ->
            button(quality.stringResId) { viewModel.downloadVideo(quality, validCookies()) }
        }
        // Downloading formats state.progress into the string, Completed shows the URI from the
        // separate downloadedFileUri flow, and any other state blanks the line.
        show(line(), combine(viewModel.downloadState, viewModel.downloadedFileUri) { state, uri ->
            when (state) {
                is DownloadState.Downloading -> getString(R.string.downloading, state.progress)
                is DownloadState.Completed -> getString(R.string.download_completed, uri)
                is DownloadState.Error -> getString(R.string.download_failed, state.message)
                else -> ""
            }
        })

        val cookies = field(R.string.cookies_placeholder, viewModel::updateCookies)
        button(R.string.validate) { viewModel.validateCookies(cookies.text.toString()) }
        show(line(), combine(viewModel.isValidatingCookies, viewModel.cookieValidation) { validating, result ->
            when {
                validating -> getString(R.string.validating)
                // userId is shown when username is null; MediaApiServer reports only a userId,
                // which gives "Logged in as 99" in the test.
                result?.valid == true ->
                    getString(R.string.valid) + ": " + getString(R.string.logged_in_as, result.username ?: result.userId)
                result != null -> getString(R.string.invalid) + ": " + result.message
                else -> ""
            }
        })
        // setText("") fires each field's TextWatcher, so updateInputUrl("") and updateCookies("")
        // also run after clearAll.
        button(R.string.clear) {
            viewModel.clearAll()
            url.setText("")
            cookies.setText("")
        }
    }

    override fun onDestroy() {
        // Cancelling first stops the collectors before the ViewModel is cleared.
        scope.cancel()
        store.clear()
        super.onDestroy()
    }

    /**
     * afterTextChanged passes the whole current text, not the change, so onEdit gets the full
     * field value after every keystroke or setText.
     */
    private fun field(hint: Int, onEdit: (String) -> Unit) = EditText(this).apply {
        setHint(hint)
        addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(s: Editable) = onEdit(s.toString())
        })
        column.addView(this)
    }

    /**
     * Returns Unit, so the button itself is reachable only through the column.
     */
    private fun button(label: Int, onClick: () -> Unit) = column.addView(Button(this).apply {
        setText(label)
        setOnClickListener { onClick() }
    })

    private fun line() = TextView(this).also { column.addView(it) }

    /**
     * Collection lasts until scope is cancelled, and each emitted string replaces the view's text.
     */
    private fun show(view: TextView, text: Flow<String>) {
        scope.launch { text.collect { view.text = it } }
    }
}
