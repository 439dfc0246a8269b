/*
 * Wraps the app detail header as an invokable object: the app, view model, context and callbacks
 * are captured at construction, and invoking the instance renders AppHeaderSection with them.
 */
package com.beltalix.app.ui.detail

import android.content.Context
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import com.beltalix.app.data.model.App
import com.beltalix.app.ui.downloads.DownloadsViewModel

internal class AppHeaderItem(
    private val nonNullApp: App,
    private val downloadsViewModel: DownloadsViewModel,
    private val context: Context,
    private val onGoToDownloads: () -> Unit,
    private val showReportDialog: MutableState<Boolean>,
) {
    @Composable
    operator fun invoke() {
        // Reporting only sets the shared showReportDialog state to true; whoever reads that state
        // shows the dialog and resets it.
        AppHeaderSection(
            app = nonNullApp,
            downloadsViewModel = downloadsViewModel,
            context = context,
            onGoToDownloads = onGoToDownloads,
            onReport = { showReportDialog.value = true },
        )
    }
}
