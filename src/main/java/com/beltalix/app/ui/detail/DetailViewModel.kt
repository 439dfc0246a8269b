/*
 * Holds the state for one app's detail screen: the app record, its comments, related apps paged by
 * category, a shuffled recommended list, and one message flow used for both errors and feedback.
 * Construction starts a load on the IO dispatcher that fetches details first. Related apps,
 * recommendations and comments are requested only when the details come back non-null, because
 * related paging needs the category of the loaded app. Submitting a comment stores the chosen name
 * in shared preferences, posts it, and on success reruns the whole initial load.
 */
package com.beltalix.app.ui.detail

import android.app.Application
import android.content.Context
import android.os.Build
import android.util.Log
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import com.beltalix.app.data.model.App
import com.beltalix.app.data.model.Comment
import com.beltalix.app.data.model.CommentRequest
import com.beltalix.app.data.model.ReportRequest
import com.beltalix.app.data.paging.PagingManager
import com.beltalix.app.data.repository.AppRepository
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

class DetailViewModel(
    private val appId: String,
    application: Application,
    private val repository: AppRepository = AppRepository()
) : AndroidViewModel(application) {

    private val prefs = application.getSharedPreferences("user_identity", Context.MODE_PRIVATE)
    /**
     * Manufacturer and model joined by a space, used as the fallback identity and as the device
     * field of reports.
     */
    private val deviceDisplayName = "${Build.MANUFACTURER} ${Build.MODEL}"

    private val _app = MutableStateFlow<App?>(null)
    val app: StateFlow<App?> = _app
    private val _comments = MutableStateFlow<List<Comment>>(emptyList())
    val comments = _comments.asStateFlow()
    private val _errorMessage = MutableStateFlow<String?>(null)
    val errorMessage = _errorMessage.asStateFlow()

    val relatedPagingManager = PagingManager(200)
    /**
     * Exposes the paging manager's own items flow, so loadMoreRelated only has to call loadMore to
     * update it.
     */
    val relatedApps = relatedPagingManager.items
    private val _recommendedApps = MutableStateFlow<List<App>>(emptyList())
    val recommendedApps: StateFlow<List<App>> = _recommendedApps
    init {
        loadInitialData()
    }

    /**
     * Yields an empty string when no name has been stored, so callers can test with isBlank.
     */
    fun getSavedName(): String = prefs.getString("saved_user_name", "") ?: ""

    private fun loadInitialData() {
        viewModelScope.launch(Dispatchers.IO) {
            val detail = repository.getAppDetails(appId)
            // Must be set before loadMoreRelated runs, since that method reads _app.value and
            // returns early while it is null.
            _app.value = detail // Update the state
            if (detail != null) {
                loadMoreRelated()

                // Load Featured/Popular apps for "Recommended"
                val featured = repository.getFeaturedApps()
                _recommendedApps.value = featured.shuffled()

                val commentsList = repository.getAppComments(appId)
                // Copies each server comment field by field into a new Comment.
                _comments.value = commentsList.map { serverComment ->
                    Comment(
                        id = serverComment.id,
                        postId = serverComment.postId,
                        parentId = serverComment.parentId,
                        userName = serverComment.userName,

                        text = serverComment.text,

                        rating = serverComment.rating,
                        createdAt = serverComment.createdAt
                    )
                }
            }
        }
    }

    fun clearError() { _errorMessage.value = null }

    fun submitComment(userName: String, rating: Int, commentBody: String, parentId: Int = 0) {
        // Identity Logic
        val finalName = when {
            userName.isNotBlank() -> userName.trim()
            getSavedName().isNotBlank() -> getSavedName()
            else -> deviceDisplayName
        }
        // Saved before the request is sent, so the name sticks even if posting fails.
        prefs.edit().putString("saved_user_name", finalName).apply()

        viewModelScope.launch(Dispatchers.IO) {
            try {
                val request = CommentRequest(
                    postId = appId.toIntOrNull() ?: 0,
                    parentId = parentId, // Use the passed ID (0 for Top Comment, or reply ID)
                    userName = finalName,
                    comment = commentBody,
                    rating = rating // The 1-5 score
                )

                val response = repository.postComment(request)

                withContext(Dispatchers.Main) {
                    if (response.success) {
                        // Reruns the full load, refetching details, recommendations and comments
                        // as well as the comment list.
                        loadInitialData() // Refresh list to show comment
                    } else {
                        // Falls back to a generic text when the server gives no message.
                        _errorMessage.value = response.message ?: "Server Error"
                    }
                }
            } catch (e: Exception) {
                withContext(Dispatchers.Main) {
                    _errorMessage.value = "Network error"
                    Log.e("DetailViewModel", "Error: ${e.message}")
                }
            }
        }
    }

    fun loadMoreRelated() {
        val currentApp = _app.value ?: return
        // The sub-category is preferred; with neither category set, nothing is loaded.
        val category = currentApp.subCategory ?: currentApp.mainCategory ?: return

        viewModelScope.launch(Dispatchers.IO) {

            relatedPagingManager.loadMore { page ->
                // Fetch from API
                val response = repository.getAppsByCategory(category, page)

                // Filter out current app
                response.filter { it.id != appId }
            }
        }
    }

    /**
     * Sends a report about the current app.
     * It automatically includes the reporter's name and device details.
     */
    fun submitReport(reason: String, description: String) {
        // Does nothing until the details have loaded.
        val app = _app.value ?: return

        // Prepare details including who is reporting
        val savedName = getSavedName()
        // Unlike submitComment, this only reads the saved name and never writes one.
        val currentName = if (savedName.isBlank()) deviceDisplayName else savedName

        viewModelScope.launch(Dispatchers.IO) {
            try {
                val request = ReportRequest(
                    appId = app.id,
                    appName = app.name,
                    reason = reason,
                    description = "$description (Reported by: $currentName)",
                    deviceModel = deviceDisplayName,
                    androidVersion = "Android ${Build.VERSION.RELEASE}"
                )

                val response = repository.submitReport(request)

                withContext(Dispatchers.Main) {
                    // A server message overrides both defaults, and the result goes to
                    // errorMessage even on success, so the screen shows feedback through the same
                    // flow.
                    val feedback = response.message ?: if (response.success) "Report submitted! Thank you." else "Failed to send report."
                    _errorMessage.value = feedback // Show message to user
                }
            } catch (e: Exception) {
                withContext(Dispatchers.Main) {
                    _errorMessage.value = "Connection error."
                }
            }
        }
    }
}
