/*
 * Drives AppRepository.submitReport against ApiStub and checks the success flag, code and message
 * it returns for a success, a rate limit, an unknown app and an unreachable server. The first test
 * shapes ApiStub through reset and reportsPerHour. The second swaps RetrofitClient's shared
 * instance so that one repository is built against a port with nothing listening.
 */
package com.beltalix.app.data

import com.beltalix.app.data.model.ReportRequest
import com.beltalix.app.data.remote.RetrofitClient
import com.beltalix.app.data.repository.AppRepository
import com.beltalix.stub.ApiStub
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.net.ServerSocket

@RunWith(RobolectricTestRunner::class)
class AppRepositoryTest {
    companion object {
        @BeforeClass @JvmStatic fun up() = ApiStub.start()
    }

    /**
     * Only the app id varies between calls; the other report fields stay fixed.
     */
    private fun report(appId: String) = ReportRequest(appId, "Blade Orbit", "Broken link", "", "Pixel", "Android 15")

    @Test
    fun reportOutcomes() = runBlocking {
        ApiStub.reset()
        // With a limit of one report, a second report gets 429.
        ApiStub.reportsPerHour = 1
        val repo = AppRepository()
        val ok = repo.submitReport(report("101"))
        assertEquals(listOf(true, 200, "Report submitted! Thank you."), listOf(ok.success, ok.code, ok.message))
        // ApiStub records each report body, so this shows that the app id reached the server.
        assertEquals("101", ApiStub.reports().single().get("appId").asString)

        val limited = repo.submitReport(report("101"))
        assertEquals(listOf(false, 429, "You have submitted too many reports! Try again in an hour."),
            listOf(limited.success, limited.code, limited.message))

        // ApiStub is reset before the next case, so the answer comes from the unknown id and not
        // from the limit.
        ApiStub.reset()
        val unknown = repo.submitReport(report("no-such-app")) // the stand-in answers 404
        // A 404 comes back with success false and the code shown in the message.
        assertEquals(listOf(false, 404, "Server Error: 404"), listOf(unknown.success, unknown.code, unknown.message))
    }

    @Test
    fun noConnectionIsCode500() = runBlocking {
        // RetrofitClient reads beltalix.api.url once: make a fresh one on a closed port, then put the shared one back
        // (a plain JUnit test can't do it: coroutine errors there load android.os.Build outside Robolectric and break it)
        val field = RetrofitClient::class.java.getDeclaredField("instance").apply { isAccessible = true }
        // The shared instance is kept so it can be put back, and later tests go on using ApiStub.
        val shared = field.get(null)
        val url = System.getProperty("beltalix.api.url")
        val repo = try {
            field.set(null, null)
            // ServerSocket(0) takes a free port and use closes it at once, leaving a port where
            // nothing listens.
            System.setProperty("beltalix.api.url", "http://localhost:${ServerSocket(0).use { it.localPort }}/")
            // The repository is built inside the try, while instance is null, so its client is
            // made for the closed port.
            AppRepository()
        } finally {
            field.set(null, shared)
            if (url == null) System.clearProperty("beltalix.api.url") else System.setProperty("beltalix.api.url", url)
        }
        val r = repo.submitReport(report("101"))
        // A failed connection comes back as code 500 with success false.
        assertEquals(listOf(false, 500), listOf(r.success, r.code))
    }
}
