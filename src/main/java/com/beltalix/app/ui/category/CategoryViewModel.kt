/*
 * Holds the state for browsing apps or games by category and pages through the repository's
 * results for the chosen category. The constructor argument picks the starting type and category.
 * After that, setType, setCategory and loadNextPage all go through loadData, which publishes the
 * list, type, category and loading flag as state flows. Each reset bumps the generation, clears
 * the list and starts again from page one, and a background load only writes results or clears the
 * loading flag if no reset happened while it ran. Paging stops once a page comes back empty.
 */
package com.beltalix.app.ui.category

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.beltalix.app.data.model.App
import com.beltalix.app.data.repository.AppRepository
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch

class CategoryViewModel(initialType: String) : ViewModel() {
    private val repository = AppRepository()
    /**
     * Next page to request. It starts at 1 and only advances after a non-empty page arrives.
     */
    private var currentPage = 1
    private var isLastPage = false
    // Counts resets, so a page asked for before a switch of category or type is dropped.
    private var generation = 0
    
    val gameCategories = listOf(
        "Action", "Adventure", "Arcade", "Board", "Card", "Casino", "Casual", 
        "Educational", "Game-Tools", "Puzzle", "Racing", "Role-Playing", "Simulation", 
        "Sports", "Strategy", "Trivia", "Word"
    )
    
    val appCategories = listOf(
        "Art-Design", "Books-Reference", "Business", "Comics", "Communication", "Education",
        "Entertainment", "Finance", "Health-Fitness", "Lifestyle", "Maps-Navigation", 
        "Media-Video", "Medical", "Music-Audio", "News-Magazines", "Personalization", 
        "Photography", "Productivity", "Shopping", "Social", "Sports", "Tools", 
        "Transportation", "Travel-Local", "TV", "Video-Players-Editors", "Weather"
    )

    private val _selectedType = MutableStateFlow("Games")
    val selectedType: StateFlow<String> = _selectedType

    private val _selectedCategory = MutableStateFlow("")
    val selectedCategory: StateFlow<String> = _selectedCategory

    private val _apps = MutableStateFlow<List<App>>(emptyList())
    val apps: StateFlow<List<App>> = _apps

    private val _isLoading = MutableStateFlow(false)
    val isLoading: StateFlow<Boolean> = _isLoading

    init {
        // Matching ignores case and checks apps first. So "sports", which is in both lists, opens
        // Apps with Sports, "racing" opens Games with Racing, and an unknown value opens Games
        // with Action.
        val searchCat = initialType.lowercase()
        val matchedAppCat = appCategories.find { it.lowercase() == searchCat }
        val matchedGameCat = gameCategories.find { it.lowercase() == searchCat }
        
        if (searchCat == "apps" || matchedAppCat != null) {
            _selectedType.value = "Apps"
            _selectedCategory.value = matchedAppCat ?: appCategories[0]
        } else {
            _selectedType.value = "Games"
            _selectedCategory.value = matchedGameCat ?: gameCategories[0]
        }
        
        loadData(reset = true)
    }

    fun setType(type: String) {
        if (_selectedType.value != type) {
            _selectedType.value = type
            // Any type other than exactly "Games" switches to the app list, and the category falls
            // back to the first entry of the new list.
            _selectedCategory.value = if (type == "Games") gameCategories[0] else appCategories[0]
            loadData(reset = true)
        }
    }

    fun setCategory(category: String) {
        if (_selectedCategory.value != category) {
            _selectedCategory.value = category
            loadData(reset = true)
        }
    }

    fun loadNextPage() {
        // Skips while a load is running, so repeated scroll calls cannot request the same page
        // twice.
        if (_isLoading.value || isLastPage) return
        loadData(reset = false)
    }

    private fun loadData(reset: Boolean) {
        if (reset) {
            generation++
            currentPage = 1
            isLastPage = false
            _apps.value = emptyList()
        }

        val loadGeneration = generation
        _isLoading.value = true
        viewModelScope.launch(Dispatchers.IO) {
            try {
                // The category is sent lowercased, so "Art-Design" becomes "art-design".
                // currentPage is read here on the IO thread, not when the load was started.
                val results = repository.getAppsByCategory(_selectedCategory.value.lowercase(), currentPage)
                if (loadGeneration != generation) return@launch
                if (results.isEmpty()) {
                    isLastPage = true
                } else {
                    if (reset) {
                        _apps.value = results
                    } else {
                        _apps.value = _apps.value + results
                    }
                    currentPage++
                }
            } catch (e: Exception) {
                // A failed load leaves the list and page number unchanged, so the next call asks
                // for the same page again.
                e.printStackTrace()
            } finally {
                // Only the newest load clears the flag, so a stale request finishing late cannot
                // mark a newer load as done.
                if (loadGeneration == generation) _isLoading.value = false
            }
        }
    }
}
