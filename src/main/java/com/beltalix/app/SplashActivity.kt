/*
 * Shows the splash banner, then after a two-second delay starts MainActivity and finishes itself,
 * so Back does not return to the splash.
 */
package com.beltalix.app

import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent

class SplashActivity : ComponentActivity() {
    override fun onCreate(state: Bundle?) {
        super.onCreate(state)
        setContent(content = ComposableSingletonsSplashActivity.splashBanner)
        // The handler uses the main looper, so the block runs on the UI thread after 2000
        // milliseconds.
        Handler(Looper.getMainLooper()).postDelayed({
            try {
                startActivity(Intent(this, MainActivity::class.java))
                finish()
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }, 2000)
    }
}
