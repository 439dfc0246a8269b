/*
 * Hosts the whole UI in one activity: onCreate reads the installed version code, then sets a
 * Compose tree with the tab scaffold and the update dialog side by side. MainScreen owns the
 * NavController and maps each route string to a screen. It creates one DownloadsViewModel and
 * hands it to both the detail and downloads destinations, and it collects that model's install
 * events so each emitted path reaches installApk. UpdateDialog fetches the server config once and
 * shows a dialog only when the config names a newer version code.
 */
package com.beltalix.app

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Download
import androidx.compose.material.icons.filled.Home
import androidx.compose.material.icons.filled.Search
import androidx.compose.material.icons.filled.Update
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.NavigationBar
import androidx.compose.material3.NavigationBarItem
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.window.DialogProperties
import androidx.core.content.pm.PackageInfoCompat
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.compose.currentBackStackEntryAsState
import androidx.navigation.compose.rememberNavController
import androidx.navigation.navArgument
import com.beltalix.app.data.model.AppConfig
import com.beltalix.app.data.remote.RetrofitClient
import com.beltalix.app.ui.downloads.DownloadsViewModel
import com.beltalix.app.ui.downloads.installApk
import com.beltalix.app.ui.home.HomeScreen
import com.beltalix.app.ui.search.SearchScreen
import com.beltalix.app.ui.updates.UpdatesScreen

class MainActivity : ComponentActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The manifest's versionCode, compared with the latest one the config reports.
        val versionCode = PackageInfoCompat.getLongVersionCode(packageManager.getPackageInfo(packageName, 0))
        // MainScreen and UpdateDialog are siblings inside the theme, so the dialog opens above
        // whichever route the scaffold is showing.
        setContent {
            MaterialTheme {
                MainScreen()
                UpdateDialog(versionCode)
            }
        }
    }
}

// Bottom bar items, in display order.
private val bottomScreens = listOf(
    Screen("home", Icons.Default.Home, "Home"),
    Screen("search", Icons.Default.Search, "Search"),
    Screen("updates", Icons.Default.Update, "Updates"),
    Screen("downloads", Icons.Default.Download, "Downloads")
)

/**
 * The selected tab is derived from the back stack, not from separate state, so back presses and
 * links update the bar as well.
 */
@Composable
private fun MainScreen() {
    val navController = rememberNavController()
    // Created in the activity's scope, so detail and downloads share one queue.
    val downloadsViewModel: DownloadsViewModel = viewModel()
    val context = LocalContext.current
    // Keyed on the model, so the collector starts once and keeps running across recompositions;
    // each path is handed to installApk with this composable's context.
    LaunchedEffect(downloadsViewModel) {
        downloadsViewModel.installEvent.collect { path -> installApk(context, path) }
    }
    // The search route carries an optional query, so only the part before "?" is compared.
    val currentRoute = navController.currentBackStackEntryAsState().value?.destination?.route?.substringBefore("?")
    // Shared by every screen that lists apps; for example, appId "42" navigates to "detail/42",
    // which the detail/{appId} route below matches.
    val openDetail = { appId: String -> navController.navigate("detail/$appId") }

    Scaffold(
        bottomBar = {
            NavigationBar {
                // A tab is selected only on an exact route match, so on detail and category pages
                // no tab is highlighted.
                bottomScreens.forEach { screen ->
                    NavigationBarItem(
                        selected = currentRoute == screen.route,
                        onClick = {
                            navController.navigate(screen.route) {
                                // Home stays at the bottom of the stack; tapping the open tab again adds nothing.
                                popUpTo("home")
                                launchSingleTop = true
                            }
                        },
                        icon = { Icon(screen.icon, contentDescription = null) },
                        label = { Text(screen.name) }
                    )
                }
            }
        }
    ) { padding ->
        NavHost(navController, startDestination = "home", modifier = Modifier.padding(padding)) {
            composable("home") {
                // The query goes through Uri.encode so characters such as spaces or "&" stay
                // inside one argument; for example, "a&b" is sent as "a%26b".
                HomeScreen(onAppClick = openDetail, onCategoryClick = { slug ->
                    navController.navigate("category/$slug")
                }, onSearchSubmit = { query ->
                    navController.navigate("search?query=${Uri.encode(query)}")
                })
            }
            // The default of "" lets the Search tab navigate to plain "search" with no argument,
            // and the screen then starts with an empty query.
            composable("search?query={query}", arguments = listOf(navArgument("query") { defaultValue = "" })) { entry ->
                SearchScreen(onAppClick = openDetail, initialQuery = entry.arguments?.getString("query") ?: "")
            }
            composable("updates") { UpdatesScreen(onAppClick = openDetail) }
            // Each destination object is built when the graph is built, then called with the
            // composable scope and the back-stack entry that holds the route's arguments.
            val categoryWithSlug = CategoryWithSlugDestination(navController)
            composable("category/{categorySlug}") { entry -> categoryWithSlug(this, entry) }
            val categoryAll = CategoryAllDestination(navController)
            composable("category") { entry -> categoryAll(this, entry) }
            val detail = DetailDestination(navController, downloadsViewModel)
            composable("detail/{appId}") { entry -> detail(this, entry) }
            val downloads = DownloadsDestination(downloadsViewModel, navController)
            composable("downloads") { entry -> downloads(this, entry) }
        }
    }
}

/**
 * Shows the config's update message when its latest_version_code is above versionCode. A failed
 * request or a config without data shows nothing; a forced update cannot be dismissed.
 */
@Composable
private fun UpdateDialog(versionCode: Long) {
    // When this is null, no dialog shows. It is set only when the fetched config reports a newer
    // version, and it goes back to null when a dismissible dialog is closed.
    var config by remember { mutableStateOf<AppConfig?>(null) }
    // Keyed on Unit, so the request runs once each time this composable enters composition, not on
    // every recomposition.
    LaunchedEffect(Unit) {
        try {
            val latest: AppConfig? = RetrofitClient.getInstance().getConfig().data
            // The test is strictly greater: an installed 12 against a reported 13 opens the
            // dialog, while 12 against 12 opens nothing.
            if (latest != null && latest.latest_version_code > versionCode) config = latest
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
    val context = LocalContext.current
    // The update button does not clear config, so the dialog stays up after it launches update_url
    // through ACTION_VIEW; with force_update, that button is the only thing left to press.
    config?.let { c ->
        AlertDialog(
            onDismissRequest = { if (!c.force_update) config = null },
            title = { Text("Update Available") },
            text = { Text(c.update_message) },
            confirmButton = {
                Button(onClick = {
                    context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(c.update_url)))
                }, content = ComposableSingletonsMainActivity.updateButtonContent)
            },
            dismissButton = if (c.force_update) null else {
                { TextButton(onClick = { config = null }) { Text("Later") } }
            },
            properties = DialogProperties(dismissOnBackPress = !c.force_update, dismissOnClickOutside = !c.force_update)
        )
    }
}
