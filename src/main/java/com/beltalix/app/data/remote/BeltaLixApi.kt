package com.beltalix.app.data.remote

import com.beltalix.app.data.model.ApiResponse
import com.beltalix.app.data.model.App
import com.beltalix.app.data.model.AppComment
import com.beltalix.app.data.model.CommentRequest
import com.beltalix.app.data.model.ConfigResponse
import com.beltalix.app.data.model.ReportRequest
import com.beltalix.app.data.model.SearchKeyword
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Path
import retrofit2.http.Query

/**
 * The REST API behind AppRepository. Lists are paged with `page` (from 1) and `limit`; every
 * answer except the config comes wrapped in an ApiResponse.
 */
interface BeltaLixApi {
    // Most downloaded first; type is "games" or "apps"
    @GET("api/apps/popular")
    suspend fun getPopularApps(@Query("type") type: String, @Query("limit") limit: Int = 20): ApiResponse<List<App>>

    // Newest release first
    @GET("api/apps/new")
    suspend fun getNewApps(@Query("type") type: String, @Query("limit") limit: Int, @Query("page") page: Int): ApiResponse<List<App>>

    // Latest update first
    @GET("api/apps/updated")
    suspend fun getUpdatedApps(@Query("type") type: String, @Query("page") page: Int, @Query("limit") limit: Int): ApiResponse<List<App>>

    @GET("api/apps/{id}")
    suspend fun getAppDetails(@Path("id") appId: String): ApiResponse<App>

    @GET("api/apps/small")
    suspend fun getSmallGames(@Query("limit") limit: Int, @Query("page") page: Int): ApiResponse<List<App>>

    // Most downloaded first; slug is a lowercase category name such as "action" or "health-fitness"
    @GET("api/apps/category/{slug}")
    suspend fun getAppsByCategory(@Path("slug") slug: String, @Query("page") page: Int, @Query("limit") limit: Int): ApiResponse<List<App>>

    // Apps released in the given year within the given categories, newest first
    @GET("api/apps/year/{year}?type=apps")
    suspend fun getAppsByYear(@Path("year") year: Int, @Query("categories") categories: List<String>, @Query("page") page: Int, @Query("limit") limit: Int): ApiResponse<List<App>>

    // Games released in the given year, newest first
    @GET("api/apps/year/{year}?type=games")
    suspend fun getGamesByYear(@Path("year") year: Int, @Query("page") page: Int, @Query("limit") limit: Int): ApiResponse<List<App>>

    @GET("api/apps/featured")
    suspend fun getFeaturedApps(@Query("limit") limit: Int): ApiResponse<List<App>>

    @GET("api/apps/editors-choice")
    suspend fun getEditorsChoice(@Query("limit") limit: Int): ApiResponse<List<App>>

    @GET("api/search")
    suspend fun searchApps(@Query("q") query: String, @Query("page") page: Int): ApiResponse<List<App>>

    @GET("api/keywords/popular")
    suspend fun getPopularKeywords(@Query("limit") limit: Int): ApiResponse<List<SearchKeyword>>

    // All comments of one app, replies included (parentId points at the comment answered)
    @GET("api/comments/{postId}")
    suspend fun getAppComments(@Path("postId") postId: String): ApiResponse<List<AppComment>?>

    @POST("api/comments")
    suspend fun postComment(@Body request: CommentRequest): ApiResponse<String>

    // Answers HTTP 429 when one client sends too many reports in an hour
    @POST("api/reports")
    suspend fun submitReport(@Body request: ReportRequest): ApiResponse<String?>

    // The latest app version, for the update check
    @GET("api/config")
    suspend fun getConfig(): ConfigResponse
}
