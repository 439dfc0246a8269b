/*
 * Builds the detail page for one app id. DetailViewModel exposes the app, its comments, related
 * and recommended apps and an error message as state flows, and the screen lays them out as one
 * LazyColumn of items drawn by other composables of this package. The selected tab, the screenshot
 * index and which dialog is open live in remembered state here. The dialogs send their input
 * through submitComment and submitReport. The downloads model comes from the caller, and the
 * colour values below are shared with the other detail files.
 */
package com.beltalix.app.ui.detail

import android.app.Application
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Scaffold
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import com.beltalix.app.ui.downloads.DownloadsViewModel

/**
 * ARGB values with an FF alpha byte, so every colour is fully opaque.
 */
internal val bgColor = Color(0xFFF5F7FA)
internal val textDark = Color(0xFF1A1C20)
internal val textLight = Color(0xFF8A8F99)
internal val accentGreen = Color(0xFF2DB67C)
internal val starAmber = Color(0xFFFFC107)

@Composable
fun DetailScreen(
    appId: String,
    onBack: () -> Unit,
    onMyDownloads: () -> Unit,
    onAppClick: (String) -> Unit,
    downloadsViewModel: DownloadsViewModel
) {
    val context = LocalContext.current
    // The model receives the Application context, which outlives this screen, instead of the
    // Activity.
    val application = context.applicationContext as Application
    // Keyed on appId, so each detail page keeps its own model.
    val viewModel: DetailViewModel = viewModel(key = appId) { DetailViewModel(appId, application) }
    val app by viewModel.app.collectAsState()
    val comments by viewModel.comments.collectAsState()
    val errorMessage by viewModel.errorMessage.collectAsState()
    // These are kept as State holders so that the holders themselves can be passed to the related
    // and recommended sections.
    val relatedApps = viewModel.relatedApps.collectAsState()
    val recommendedApps = viewModel.recommendedApps.collectAsState()

    val tabTitles = listOf("About", "Reviews")
    // Plain remember, so the tab, the screenshot index and the dialogs reset when this entry
    // leaves composition, while the model keeps the loaded data.
    val selectedTabIndex = remember { mutableIntStateOf(0) }
    val selectedScreenshotIndex = remember { mutableIntStateOf(0) }
    val showScreenshotDialog = remember { mutableStateOf(false) }
    val showReportDialog = remember { mutableStateOf(false) }
    // Null while the review dialog is closed; otherwise the parentId it answers, 0 for a new
    // review.
    var reviewParentId by remember { mutableStateOf<Int?>(null) }
    val relatedListState = rememberLazyListState()
    val snackbarHostState = remember { SnackbarHostState() }

    // The related row asks for its next page once its last card is visible, as the home rows do.
    val relatedReachedEnd by remember {
        derivedStateOf {
            val lastVisibleItem = relatedListState.layoutInfo.visibleItemsInfo.lastOrNull()
            // With 10 related apps, the end is reached once the last visible index is 9 or more;
            // the emptiness check is made in the effect below instead of here.
            lastVisibleItem != null && lastVisibleItem.index >= relatedApps.value.size - 1
        }
    }
    // Keyed on the Boolean, so each arrival at the end asks for one more page, and an empty
    // related list never asks.
    LaunchedEffect(relatedReachedEnd) { if (relatedReachedEnd && relatedApps.value.isNotEmpty()) viewModel.loadMoreRelated() }

    // Each message (a failed post, a report's answer) is shown once, then cleared.
    LaunchedEffect(errorMessage) {
        // showSnackbar suspends until the snackbar goes away, so clearError comes afterwards. If a
        // new message arrives first, the effect restarts with it and the running snackbar is
        // cancelled.
        errorMessage?.let {
            snackbarHostState.showSnackbar(it)
            viewModel.clearError()
        }
    }

    Scaffold(
        containerColor = bgColor,
        snackbarHost = { SnackbarHost(snackbarHostState) }
    ) { padding ->
        Box(Modifier.padding(padding).fillMaxSize()) {
            // Copied to a local val so the smart cast to non-null holds inside the item lambdas,
            // because a delegated property cannot be smart-cast.
            val nonNullApp = app
            // Until the details arrive only a spinner shows; a failed load keeps it.
            if (nonNullApp == null) {
                CircularProgressIndicator(color = accentGreen, modifier = Modifier.align(Alignment.Center))
            } else {
                LazyColumn(Modifier.fillMaxSize(), contentPadding = PaddingValues(bottom = 24.dp)) {
                    item { BannerItem(nonNullApp).invoke(this) }
                    item { AppHeaderItem(nonNullApp, downloadsViewModel, context, onMyDownloads, showReportDialog)() }
                    // isModded is compared with true, so a null value counts as not modded.
                    if (nonNullApp.isModded == true) {
                        item { ModInfoItem(nonNullApp) }
                    }
                    // A null list and an empty list both leave the screenshots section out.
                    if (!nonNullApp.screenshots.isNullOrEmpty()) {
                        item { ScreenshotsSection(nonNullApp, selectedScreenshotIndex, showScreenshotDialog) }
                    }
                    item { SecondaryTabsItem(selectedTabIndex, tabTitles)() }
                    item {
                        // Only the selected tab's content is composed, so switching tabs swaps
                        // this single item.
                        if (selectedTabIndex.intValue == 0) {
                            AboutSection(nonNullApp)
                        } else {
                            ReviewTab(
                                comments = comments,
                                onWriteReviewClick = { reviewParentId = 0 },
                                onReplyClick = { parentId -> reviewParentId = parentId }
                            )
                        }
                    }
                    item { RelatedAppsSection(nonNullApp, relatedListState, relatedApps, onAppClick).invoke(this) }
                    item { YouMightAlsoLikeItem(recommendedApps, onAppClick)() }
                }

                if (showScreenshotDialog.value) {
                    // Shows the screenshot at the stored index; closing only hides the dialog and
                    // keeps the index.
                    ScreenshotViewerDialog(nonNullApp.screenshots!![selectedScreenshotIndex.intValue]) {
                        showScreenshotDialog.value = false
                    }
                }
                // A parentId of 0 writes a new review, and any other value is a reply. A reply to
                // comment 7 shows the userName of the loaded comment with id 7, or "" if no such
                // comment is loaded.
                reviewParentId?.let { parentId ->
                    WriteReviewDialog(
                        apkTitle = nonNullApp.name,
                        isLoading = false,
                        error = errorMessage,
                        onSubmit = { rating, name, comment, replyTo ->
                            viewModel.submitComment(name, rating, comment, replyTo)
                            reviewParentId = null
                        },
                        onDismiss = { reviewParentId = null },
                        parentId = parentId,
                        replyToName = comments.find { it.id == parentId }?.userName ?: ""
                    )
                }
                // The dialog closes right after submitReport returns; the answer comes back later
                // as an errorMessage.
                if (showReportDialog.value) {
                    ReportDialog(
                        onSubmit = { reason, description ->
                            viewModel.submitReport(reason, description)
                            showReportDialog.value = false
                        },
                        onDismiss = { showReportDialog.value = false }
                    )
                }
            }
            // Placed last in the Box, so it draws above the banner and the spinner; the
            // translucent black circle keeps the white arrow visible on light images.
            IconButton(
                onClick = onBack,
                modifier = Modifier.align(Alignment.TopStart).padding(8.dp)
                    .background(Color.Black.copy(alpha = 0.3f), CircleShape)
            ) {
                Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = "Back", tint = Color.White)
            }
        }
    }
}
