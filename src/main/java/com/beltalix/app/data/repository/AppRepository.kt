/*
 * Wraps the remote catalogue API in suspend functions that give the UI layer plain lists, a single
 * app or a response object. Each method makes one call on the shared api client and unwraps its
 * ApiResponse: when success is true it returns data, otherwise an empty list or null. Exceptions
 * are caught inside every method, so callers never see network failures, and a failed list or
 * detail request looks the same as an empty result. Only postComment and submitReport return an
 * ApiResponse, so only their callers can read why a request failed.
 */
package com.beltalix.app.data.repository

import com.beltalix.app.data.model.ApiResponse
import com.beltalix.app.data.model.App
import com.beltalix.app.data.model.AppComment
import com.beltalix.app.data.model.CommentRequest
import com.beltalix.app.data.model.ReportRequest
import com.beltalix.app.data.model.SearchKeyword
import com.beltalix.app.data.remote.BeltaLixApi
import com.beltalix.app.data.remote.RetrofitClient
import retrofit2.HttpException

class AppRepository {
    /**
     * Obtained once when the repository is built and reused by every call below; no method
     * replaces it.
     */
    private val api = RetrofitClient.getInstance()

    /**
     * No limit is passed, so the number of popular items is whatever the API returns by default
     * for this type.
     */
    suspend fun getPopularApps(type: String): List<App> {
        return try {
            val response = api.getPopularApps(type)
            if (response.success) response.data else emptyList()
        } catch (e: Exception) {
            emptyList()
        }
    }

    suspend fun getNewApps(type: String, page: Int = 1): List<App> {
        return try {
            // Here the page size comes before the page number, while getUpdatedApps passes the
            // page first; positional arguments must follow the API's parameter order, so swapping
            // them would ask for the wrong page or size.
            val response = api.getNewApps(type, 15, page) // 15 per page
            if (response.success) response.data else emptyList()
        } catch (e: Exception) {
            emptyList()
        }
    }

    suspend fun getUpdatedApps(type: String, page: Int = 1): List<App> {
        return try {
            // With 20 per page and pages counted from 1, page 3 covers items 41 to 60.
            val response = api.getUpdatedApps(type, page, 20) // 20 per page
            if (response.success) response.data else emptyList()
        } catch (e: Exception) {
            emptyList()
        }
    }

    suspend fun getAppDetails(appId: String): App? {
        return try {
            val response = api.getAppDetails(appId)
            // Null stands for both a missing app and a failed request; the caller cannot tell them
            // apart.
            if (response.success) response.data else null
        } catch (e: Exception) {
            null
        }
    }

    suspend fun getSmallGames(page: Int = 1): List<App> {
        return try {
            val response = api.getSmallGames(15, page) // 15 per page
            if (response.success) response.data else emptyList()
        } catch (e: Exception) {
            emptyList()
        }
    }

    // Category ke hisaab se app dhundne ka function
    suspend fun getAppsByCategory(slug: String, page: Int = 1): List<App> {
        return try {
            val response = api.getAppsByCategory(slug, page, 15) // 15 per page
            if (response.success) response.data else emptyList()
        } catch (e: Exception) {
            // This is the only method that logs the exception before it returns an empty list.
            e.printStackTrace()
            emptyList()
        }
    }
    suspend fun getAppComments(postId: String): List<AppComment> {
        return try {
            val response = api.getAppComments(postId)
            // data can be null here even when success is true, so that case also falls back to an
            // empty list.
            if (response.success) response.data ?: emptyList() else emptyList()
        } catch (e: Exception) {
            emptyList()
        }
    }

    suspend fun postComment(request: CommentRequest): ApiResponse<String> {
        return try {
            api.postComment(request)
        } catch (e: Exception) {
            // On failure the error text goes into data, not message, so callers read it from data;
            // an exception with no message gives "Connection Error".
            ApiResponse(success = false, data = e.message ?: "Connection Error")
        }
    }
    suspend fun submitReport(request: ReportRequest): ApiResponse<String?> {
        return try {
            val response = api.submitReport(request)
            // Code 200 is set for every response that arrives without an exception, even when
            // success is false.
            ApiResponse(success = response.success, data = response.data, message = response.message, code = 200)
        } catch (e: HttpException) {
            // 429 means too many requests; it gets a fixed text for the user instead of the
            // generic server error.
            if (e.code() == 429) {
                ApiResponse(success = false, data = null, message = "You have submitted too many reports! Try again in an hour.", code = 429)
            } else {
                ApiResponse(success = false, data = null, message = "Server Error: ${e.code()}", code = e.code())
            }
        } catch (e: Exception) {
            // Any failure that is not an HTTP error, such as no connection, is reported as code
            // 500 with the exception's localized message, which can be null.
            ApiResponse(success = false, data = null, message = e.localizedMessage, code = 500)
        }
    }
    // Featured Section ke liye
    suspend fun getFeaturedApps(limit: Int = 10): List<App> {
        return try {
            val response = api.getFeaturedApps(limit)
            if (response.success) response.data else emptyList()
        } catch (e: Exception) { emptyList() }
    }

    // Editor's Choice Section
    suspend fun getEditorsChoice(limit: Int = 15): List<App> {
        return try {
            val response = api.getEditorsChoice(limit)
            if (response.success) response.data else emptyList()
        } catch (e: Exception) { emptyList() }
    }

    // Trending row: the most downloaded games
    suspend fun getTopGames(): List<App> {
        return try {
            // Same call as getPopularApps("games"), kept under its own name for the trending row.
            val response = api.getPopularApps("games")
            if (response.success) response.data else emptyList()
        } catch (e: Exception) { emptyList() }
    }

    suspend fun getTopApps(limit: Int): List<App> {
        return try {
            // Unlike getPopularApps, this passes an explicit limit.
            val response = api.getPopularApps("apps", limit)
            if (response.success) response.data else emptyList()
        } catch (e: Exception) { emptyList() }
    }

    // Home rows of one category: one page (the first unless given), as long as the row asks for
    suspend fun getTopActionGames(limit: Int, page: Int = 1): List<App> {
        return try {
            val response = api.getAppsByCategory("action", page, limit)
            if (response.success) response.data else emptyList()
        } catch (e: Exception) { emptyList() }
    }

    suspend fun getTopSimulationGames(limit: Int, page: Int = 1): List<App> {
        return try {
            val response = api.getAppsByCategory("simulation", page, limit)
            if (response.success) response.data else emptyList()
        } catch (e: Exception) { emptyList() }
    }

    suspend fun getTopCasualGames(limit: Int, page: Int = 1): List<App> {
        return try {
            val response = api.getAppsByCategory("casual", page, limit)
            if (response.success) response.data else emptyList()
        } catch (e: Exception) { emptyList() }
    }

    suspend fun getTopToolsApps(limit: Int, page: Int = 1): List<App> {
        return try {
            val response = api.getAppsByCategory("tools", page, limit)
            if (response.success) response.data else emptyList()
        } catch (e: Exception) { emptyList() }
    }

    suspend fun getTopSmallGames(limit: Int, page: Int = 1): List<App> {
        return try {
            // Same endpoint as getSmallGames, but the row chooses the page size instead of the
            // fixed 15.
            val response = api.getSmallGames(limit, page)
            if (response.success) response.data else emptyList()
        } catch (e: Exception) { emptyList() }
    }

    // New apps of one release year, only from the given categories
    suspend fun getAppsByYear(year: Int, categories: List<String>, page: Int, pageSize: Int): List<App> {
        return try {
            val response = api.getAppsByYear(year, categories, page, pageSize)
            if (response.success) response.data else emptyList()
        } catch (e: Exception) { emptyList() }
    }

    /**
     * Unlike getAppsByYear, no category filter is sent, only the year and paging.
     */
    suspend fun getGamesByYear(year: Int, page: Int, pageSize: Int): List<App> {
        return try {
            val response = api.getGamesByYear(year, page, pageSize)
            if (response.success) response.data else emptyList()
        } catch (e: Exception) { emptyList() }
    }

    suspend fun searchApps(query: String, page: Int = 1): List<App> {
        return try {
            // Named arguments keep query and page from being swapped; the page size is left to the
            // API.
            val response = api.searchApps(query = query, page = page)
            if (response.success) response.data else emptyList()
        } catch (e: Exception) {
            emptyList()
        }
    }

    // Popular Keywords List
    suspend fun getPopularKeywords(limit: Int = 10): List<SearchKeyword> {
        return try {
            val response = api.getPopularKeywords(limit)
            // Returns at most the requested number of keywords, 10 by default, or an empty list on
            // any failure.
            if (response.success) response.data else emptyList()
        } catch (e: Exception) {
            emptyList()
        }
    }
}
