/*
 * Holds the home screen's section lists as read-only StateFlows and fills them from AppRepository
 * on Dispatchers.IO coroutines in viewModelScope. Fixed-size sections come straight from one
 * repository call. Each scrolling section is owned by a PagingManager with 300 items per page,
 * whose initialLoad, refresh and loadMore each take a lambda that maps (page, pageSize) to a
 * PagingResult. Construction starts a two-step first load while isInitialLoading is true.
 * refreshAllData reloads every section in parallel while isRefreshing is true, then emits
 * refreshTrigger. search and clearSearch keep homeSearchResults and isSearching in step, using a
 * cancellable debounce job.
 */
package com.beltalix.app.ui.home

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.beltalix.app.data.model.App
import com.beltalix.app.data.paging.PagingManager
import com.beltalix.app.data.paging.PagingResult
import com.beltalix.app.data.repository.AppRepository
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.async
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.isActive
import kotlinx.coroutines.joinAll
import kotlinx.coroutines.launch

/**
 * The repository defaults to a new AppRepository, so a no-argument instance is usable; it is
 * internal so the package's extension files can reach the same instance.
 */
class HomeViewModel(internal val repository: AppRepository = AppRepository()) : ViewModel() {
    
    // 混合横幅轮播
    internal val _featuredApps = MutableStateFlow<List<App>>(emptyList())
    /**
     * Each public flow is a read-only view. Only this class and its extension files in this
     * package write the backing MutableStateFlow.
     */
    val featuredApps: StateFlow<List<App>> = _featuredApps.asStateFlow()
    
    // 大家都在玩
    internal val _editorsChoice = MutableStateFlow<List<App>>(emptyList())
    val editorsChoice: StateFlow<List<App>> = _editorsChoice.asStateFlow()
    
    // 热销游戏
    internal val _trendingGames = MutableStateFlow<List<App>>(emptyList())
    val trendingGames: StateFlow<List<App>> = _trendingGames.asStateFlow()
    
    // 热门应用
    internal val _popularApps = MutableStateFlow<List<App>>(emptyList())
    val popularApps: StateFlow<List<App>> = _popularApps.asStateFlow()
    
    // 儿童专区
    internal val _kidsApps = MutableStateFlow<List<App>>(emptyList())
    val kidsApps: StateFlow<List<App>> = _kidsApps.asStateFlow()
    
    // 初始加载状态
    private val _isInitialLoading = MutableStateFlow(true)
    /**
     * Starts as true, so the UI shows loading before the coroutine from init has run;
     * loadAllHomeData sets it to false in its finally block, whether the load succeeded or failed.
     */
    val isInitialLoading: StateFlow<Boolean> = _isInitialLoading.asStateFlow()
    
    // ============================================
    // 小游戏 - 每页300个
    // ============================================
    
    // 新上架小游戏 - 滚动加载
    val newGamesPagingManager = PagingManager(pageSize = 300)
    /**
     * Each paging section exposes its manager's own items flow, so whatever the manager publishes
     * after initialLoad, refresh or loadMore reaches the UI with no copy kept here.
     */
    val newGames: StateFlow<List<App>> = newGamesPagingManager.items
    
    // 新上架应用 - 滚动加载
    val newAppsPagingManager = PagingManager(pageSize = 300)
    /**
     * Each page merges two year queries over six fixed categories, so one page can hold up to
     * twice pageSize items.
     */
    val newApps: StateFlow<List<App>> = newAppsPagingManager.items
    
    // 动作小游戏 - 每页300个，滚动加载
    val actionPagingManager = PagingManager(pageSize = 300)
    /**
     * For this and the next four sections, initialLoad and refresh call the repository with
     * pageSize alone, while the matching loadMore function also passes the page number.
     */
    val actionGames: StateFlow<List<App>> = actionPagingManager.items
    
    // 模拟经营小游戏 - 每页300个，滚动加载
    val simulationPagingManager = PagingManager(pageSize = 300)
    val simulationGames: StateFlow<List<App>> = simulationPagingManager.items
    
    // 休闲益智小游戏 - 每页300个，滚动加载
    val casualPagingManager = PagingManager(pageSize = 300)
    val casualGames: StateFlow<List<App>> = casualPagingManager.items
    
    // 趣味工具 - 每页300个，滚动加载
    val toolsPagingManager = PagingManager(pageSize = 300)
    val toolsApps: StateFlow<List<App>> = toolsPagingManager.items
    
    // 所有小游戏 - 每页300个小游戏，滚动加载
    val smallGamesPagingManager = PagingManager(pageSize = 300)
    val smallGames: StateFlow<List<App>> = smallGamesPagingManager.items
    
    // 刷新状态
    private val _isRefreshing = MutableStateFlow(false)
    /**
     * Only refreshAllData writes this flag: true when it starts and false in its finally block. It
     * is separate from isInitialLoading, so a pull-to-refresh and the first-load state can be
     * shown differently.
     */
    val isRefreshing: StateFlow<Boolean> = _isRefreshing.asStateFlow()
    
    // 刷新触发事件 - 全部刷新完成后发出
    private val _refreshTrigger = MutableSharedFlow<Unit>()
    /**
     * A default MutableSharedFlow keeps no replay and no buffer, so emit waits for the collectors
     * present at that moment, and a collector that subscribes later never sees past events.
     */
    val refreshTrigger: SharedFlow<Unit> = _refreshTrigger.asSharedFlow()
    
    // 首页搜索结果
    private val _homeSearchResults = MutableStateFlow<List<App>>(emptyList())
    /**
     * A blank query or clearSearch sets this to an empty list; otherwise it holds the first page
     * returned by searchApps for the latest query that was not superseded.
     */
    val homeSearchResults: StateFlow<List<App>> = _homeSearchResults.asStateFlow()
    
    // 搜索用防抖Job
    private var searchJob: Job? = null
    
    // 搜索loading状态
    private val _isSearching = MutableStateFlow(false)
    /**
     * True from the moment a search job starts, including its 100 ms wait, until that job ends
     * while still active, or until a blank query or clearSearch resets it.
     */
    val isSearching: StateFlow<Boolean> = _isSearching.asStateFlow()
    
    init {
        // The first load begins as soon as the ViewModel is constructed. No public method reruns
        // it; refreshAllData is the reload path.
        loadAllHomeData()
    }
    
    /**
     * 加载所有首页数据
     * 1. 首先加载的数据：混合横幅轮播图、大家都在玩、榜单，新上架应用，动作小游戏
     * 2. 首批完成后再加载：新上架小游戏、热门应用、儿童应用及其他分类
     */
    private fun loadAllHomeData() {
        // The sections are children of coroutineScope. An exception escaping any child cancels
        // the scope and the other children, so the second batch is not started, and coroutineScope
        // rethrows it to the catch below. Only the kids search catches its own error.
        viewModelScope.launch(Dispatchers.IO) {
            // Set again here, so the flag reads true for the whole run of this coroutine.
            _isInitialLoading.value = true
            try { coroutineScope {
                
                // 第一步：优先加载首批数据（并行）
                val initialJobs = listOf(
                    // 横幅轮播图
                    launch {
                        val featuredList = repository.getFeaturedApps(10)
                        // Ten featured apps are fetched and shuffled, so the banner order differs
                        // on each load and each refresh.
                        _featuredApps.value = featuredList.shuffled()
                    },
                    // 以下用于首屏初始数据：
                    // "大家都在玩"区域
                    launch {
                        val editorsChoiceList = repository.getEditorsChoice(15)
                        _editorsChoice.value = editorsChoiceList
                    },
                    // 热销榜单
                    launch {
                        // getTopGames is called with no count here, so the list size is whatever
                        // the repository returns by default.
                        val trendingList = repository.getTopGames()
                        _trendingGames.value = trendingList
                    },
                    // 除游戏外部分，加载1页新上架应用
                    launch {
                        // New apps are in the first batch, while new games wait for the second
                        // batch.
                        newAppsPagingManager.initialLoad { page, pageSize ->
                            // 每页300个应用，合并两个年份的数据
                            val categories = listOf("DEVELOPMENT", "PRODUCTIVITY", "LIFESTYLE", "TOOLS", "COMMUNICATION", "BUSINESS")
                            // The inner coroutineScope runs both year queries at once and waits
                            // for both; if either one throws, the other is cancelled and the error
                            // leaves the lambda.
                            val (items2025, items2024) = coroutineScope {
                                val deferred2025 = async { repository.getAppsByYear(2025, categories, page, pageSize) }
                                val deferred2024 = async { repository.getAppsByYear(2024, categories, page, pageSize) }
                                deferred2025.await() to deferred2024.await()
                            }
                            // Items from 2025 come before items from 2024 in the merged page.
                            val allItems = items2025 + items2024
                            // hasMore is tested on the merged size. With pageSize 300: 2025
                            // returning 200 and 2024 returning 150 gives 350 ≥ 300, so hasMore is
                            // true. If both return 100, the total is 200, so hasMore is false.
                            PagingResult(
                                items = allItems,
                                hasMore = allItems.size >= pageSize
                            )
                        }
                    },
                    // 动作小游戏
                    launch {
                        // The page argument is not passed to getTopActionGames on the first load.
                        actionPagingManager.initialLoad { page, pageSize ->
                            val items = repository.getTopActionGames(pageSize)
                            PagingResult(
                                items = items,
                                hasMore = items.size >= pageSize
                            )
                        }
                    }
                )
                
                // 等待首批数据加载完成
                initialJobs.joinAll()
                
                // 第二步：首批数据加载完成后，再加载其他数据
                val secondJobs = listOf(
                    // 新上架小游戏，并行加载两个年份
                    launch {
                        // Reached only after all five first-batch jobs have completed, so these
                        // requests never compete with the first screen's data.
                        newGamesPagingManager.initialLoad { page, pageSize ->
                            val (items2025, items2024) = coroutineScope {
                                val deferred2025 = async { repository.getGamesByYear(2025, page, pageSize) }
                                val deferred2024 = async { repository.getGamesByYear(2024, page, pageSize) }
                                deferred2025.await() to deferred2024.await()
                            }
                            
                            val allItems = items2025 + items2024
                            PagingResult(
                                items = allItems,
                                hasMore = allItems.size >= pageSize
                            )
                        }
                    },
                    // "老版本"区域
                    launch {
                        val popularList = repository.getTopApps(15)
                        _popularApps.value = popularList
                    },
                    // "儿童"区域
                    launch {
                        // Unlike its siblings, the kids section catches its own exception and
                        // falls back to an empty list, so a failed search does not cancel the rest
                        // of the second batch.
                        val kidsList = try {
                            // A fixed query string, first page only; the result size is whatever
                            // searchApps returns for one page.
                            repository.searchApps("教育", 1)
                        } catch (e: Exception) {
                            e.printStackTrace()
                            emptyList()
                        }
                        _kidsApps.value = kidsList
                    },
                    // 模拟经营小游戏
                    launch {
                        simulationPagingManager.initialLoad { page, pageSize ->
                            val items = repository.getTopSimulationGames(pageSize)
                            PagingResult(
                                items = items,
                                hasMore = items.size >= pageSize
                            )
                        }
                    },
                    // 休闲益智小游戏
                    launch {
                        casualPagingManager.initialLoad { page, pageSize ->
                            val items = repository.getTopCasualGames(pageSize)
                            PagingResult(
                                items = items,
                                hasMore = items.size >= pageSize
                            )
                        }
                    },
                    // 趣味工具
                    launch {
                        toolsPagingManager.initialLoad { page, pageSize ->
                            val items = repository.getTopToolsApps(pageSize)
                            PagingResult(
                                items = items,
                                hasMore = items.size >= pageSize
                            )
                        }
                    },
                    // 小游戏大杂烩区域
                    launch {
                        smallGamesPagingManager.initialLoad { page, pageSize ->
                            val items = repository.getTopSmallGames(pageSize)
                            PagingResult(
                                items = items,
                                hasMore = items.size >= pageSize
                            )
                        }
                    }
                )
                
                // 等待所有第二步数据加载完成
                secondJobs.joinAll()
                
            } } catch (e: Exception) {
                // Any failure from either batch ends here. Sections already written keep their new
                // values, and sections not yet reached keep their earlier values, which are empty
                // lists on the first load.
                e.printStackTrace()
            } finally {
                // Runs on success, failure or cancellation, so the initial-loading indicator is
                // always cleared.
                _isInitialLoading.value = false
            }
        }
    }
    
    /**
     * 全部刷新 - 重新加载所有数据
     */
    fun refreshAllData() {
        // Unlike the first load, a refresh starts every section at once and has no two-step order.
        // A failing section cancels the others, and coroutineScope rethrows its error to the catch.
        viewModelScope.launch(Dispatchers.IO) {
            // Nothing here stops a second refresh from starting while one is running; each refresh
            // sets this flag and clears it on its own.
            _isRefreshing.value = true
            try { coroutineScope {
                
                // 并行刷新所有数据，使用多个独立的Job
                val refreshJobs = listOf(
                    // 横幅轮播图
                    launch {
                        val featuredList = repository.getFeaturedApps(10)
                        // Reshuffled on every refresh, so banner order changes even if the
                        // repository returns the same ten apps.
                        _featuredApps.value = featuredList.shuffled()
                    },
                    // "大家都在玩"区域
                    launch {
                        val editorsChoiceList = repository.getEditorsChoice(15)
                        _editorsChoice.value = editorsChoiceList
                    },
                    // 热销榜单
                    launch {
                        val trendingList = repository.getTopGames()
                        _trendingGames.value = trendingList
                    },
                    // "老版本"区域
                    launch {
                        val popularList = repository.getTopApps(15)
                        _popularApps.value = popularList
                    },
                    // "儿童"区域
                    launch {
                        val kidsList = try {
                            repository.searchApps("教育", 1)
                        } catch (e: Exception) {
                            e.printStackTrace()
                            emptyList()
                        }
                        _kidsApps.value = kidsList
                    },
                    // 新上架小游戏 - 使用Paging刷新
                    launch {
                        // Paging sections call refresh rather than initialLoad, with the same
                        // lambda as the first load; how page numbering restarts depends on
                        // PagingManager.refresh.
                        newGamesPagingManager.refresh { page, pageSize ->
                            val (items2025, items2024) = coroutineScope {
                                val deferred2025 = async { repository.getGamesByYear(2025, page, pageSize) }
                                val deferred2024 = async { repository.getGamesByYear(2024, page, pageSize) }
                                deferred2025.await() to deferred2024.await()
                            }
                            
                            val allItems = items2025 + items2024
                            PagingResult(
                                items = allItems,
                                hasMore = allItems.size >= pageSize
                            )
                        }
                    },
                    // 新上架应用 - 使用Paging刷新
                    launch {
                        newAppsPagingManager.refresh { page, pageSize ->
                            val categories = listOf("DEVELOPMENT", "PRODUCTIVITY", "LIFESTYLE", "TOOLS", "COMMUNICATION", "BUSINESS")
                            val (items2025, items2024) = coroutineScope {
                                val deferred2025 = async { repository.getAppsByYear(2025, categories, page, pageSize) }
                                val deferred2024 = async { repository.getAppsByYear(2024, categories, page, pageSize) }
                                deferred2025.await() to deferred2024.await()
                            }
                            val allItems = items2025 + items2024
                            PagingResult(
                                items = allItems,
                                hasMore = allItems.size >= pageSize
                            )
                        }
                    },
                    // 动作小游戏 - 使用Paging刷新
                    launch {
                        actionPagingManager.refresh { page, pageSize ->
                            val items = repository.getTopActionGames(pageSize)
                            PagingResult(
                                items = items,
                                hasMore = items.size >= pageSize
                            )
                        }
                    },
                    // 模拟经营小游戏 - 使用Paging刷新
                    launch {
                        simulationPagingManager.refresh { page, pageSize ->
                            val items = repository.getTopSimulationGames(pageSize)
                            PagingResult(
                                items = items,
                                hasMore = items.size >= pageSize
                            )
                        }
                    },
                    // 休闲益智小游戏 - 使用Paging刷新
                    launch {
                        casualPagingManager.refresh { page, pageSize ->
                            val items = repository.getTopCasualGames(pageSize)
                            PagingResult(
                                items = items,
                                hasMore = items.size >= pageSize
                            )
                        }
                    },
                    // 趣味工具 - 使用Paging刷新
                    launch {
                        toolsPagingManager.refresh { page, pageSize ->
                            val items = repository.getTopToolsApps(pageSize)
                            PagingResult(
                                items = items,
                                hasMore = items.size >= pageSize
                            )
                        }
                    },
                    // 小游戏大杂烩 - 使用Paging刷新
                    launch {
                        smallGamesPagingManager.refresh { page, pageSize ->
                            val items = repository.getTopSmallGames(pageSize)
                            PagingResult(
                                items = items,
                                hasMore = items.size >= pageSize
                            )
                        }
                    }
                )
                
                // 等待所有刷新完成
                refreshJobs.joinAll()
                
                // 通知UI刷新 Paging 数据
                _refreshTrigger.emit(Unit)
                
            } } catch (e: Exception) {
                // If a section throws, the emit above is skipped, so refreshTrigger collectors get
                // no signal for a failed refresh, but isRefreshing is still cleared below.
                e.printStackTrace()
            } finally {
                // Cleared after the emit, so collectors of refreshTrigger see isRefreshing still
                // true while they handle the event.
                _isRefreshing.value = false
            }
        }
    }
    
    /**
     * 加载更多新上架小游戏
     */
    fun loadMoreNewGames() = viewModelScope.launch(Dispatchers.IO) {
        // Each loadMore function returns the launched Job, so a caller can join or cancel it.
        // Which page comes next and whether overlapping calls are allowed are decided by the
        // PagingManager.
        newGamesPagingManager.loadMore { page, pageSize ->
            val (items2025, items2024) = coroutineScope {
                val deferred2025 = async { repository.getGamesByYear(2025, page, pageSize) }
                val deferred2024 = async { repository.getGamesByYear(2024, page, pageSize) }
                deferred2025.await() to deferred2024.await()
            }
            
            val allItems = items2025 + items2024
            PagingResult(
                items = allItems,
                hasMore = allItems.size >= pageSize
            )
        }
    }
    
    /**
     * 加载更多新上架应用
     */
    fun loadMoreNewApps() = viewModelScope.launch(Dispatchers.IO) {
        // Uses the same six-category, two-year merge as the first load, so pages line up with the
        // first page's shape.
        newAppsPagingManager.loadMore { page, pageSize ->
            val categories = listOf("DEVELOPMENT", "PRODUCTIVITY", "LIFESTYLE", "TOOLS", "COMMUNICATION", "BUSINESS")
            val (items2025, items2024) = coroutineScope {
                val deferred2025 = async { repository.getAppsByYear(2025, categories, page, pageSize) }
                val deferred2024 = async { repository.getAppsByYear(2024, categories, page, pageSize) }
                deferred2025.await() to deferred2024.await()
            }
            val allItems = items2025 + items2024
            PagingResult(
                items = allItems,
                hasMore = allItems.size >= pageSize
            )
        }
    }
    
    /**
     * 加载更多动作小游戏
     */
    fun loadMoreActionGames() = viewModelScope.launch(Dispatchers.IO) {
        // Passes page as the second argument, unlike the first load and refresh of this section.
        actionPagingManager.loadMore { page, pageSize ->
            val items = repository.getTopActionGames(pageSize, page)
            PagingResult(
                items = items,
                hasMore = items.size >= pageSize
            )
        }
    }
    
    /**
     * 加载更多模拟经营小游戏
     */
    fun loadMoreSimulationGames() = viewModelScope.launch(Dispatchers.IO) {
        simulationPagingManager.loadMore { page, pageSize ->
            val items = repository.getTopSimulationGames(pageSize, page)
            PagingResult(
                items = items,
                hasMore = items.size >= pageSize
            )
        }
    }
    
    /**
     * 加载更多休闲益智小游戏
     */
    fun loadMoreCasualGames() = viewModelScope.launch(Dispatchers.IO) {
        casualPagingManager.loadMore { page, pageSize ->
            val items = repository.getTopCasualGames(pageSize, page)
            PagingResult(
                items = items,
                hasMore = items.size >= pageSize
            )
        }
    }
    
    /**
     * 加载更多趣味工具
     */
    fun loadMoreToolsApps() = viewModelScope.launch(Dispatchers.IO) {
        toolsPagingManager.loadMore { page, pageSize ->
            val items = repository.getTopToolsApps(pageSize, page)
            PagingResult(
                items = items,
                hasMore = items.size >= pageSize
            )
        }
    }
    
    /**
     * 加载更多小游戏大杂烩
     */
    fun loadMoreSmallGames() = viewModelScope.launch(Dispatchers.IO) {
        // Like the other single-source sections, hasMore turns false once a page returns fewer
        // than 300 items.
        smallGamesPagingManager.loadMore { page, pageSize ->
            val items = repository.getTopSmallGames(pageSize, page)
            PagingResult(
                items = items,
                hasMore = items.size >= pageSize
            )
        }
    }
    
    /**
     * 首页搜索（带防抖和取消，实时显示搜索结果）
     */
    fun search(query: String) {
        // 取消之前的搜索任务
        searchJob?.cancel()
        
        // 如果清空了搜索框，清除结果
        if (query.isBlank()) {
            // isBlank also treats whitespace-only input as empty, so typing only spaces clears
            // results without a repository call.
            _homeSearchResults.value = emptyList()
            _isSearching.value = false
            return
        }
        
        // 创建新的搜索任务
        searchJob = viewModelScope.launch(Dispatchers.IO) {
            // Set before the delay, so the indicator appears during the debounce wait as well as
            // during the request.
            _isSearching.value = true
            // 延迟执行，给用户100ms时间输入
            delay(100)
            // The delay above sits outside this try. A job cancelled during the wait therefore
            // skips the finally block and leaves isSearching as the next search or clearSearch
            // sets it.
            try {
                
                // 检查任务是否已被取消
                if (!isActive) return@launch
                
                // 执行搜索
                val results = repository.searchApps(query, 1)
                
                // 再次检查任务是否已被取消
                if (!isActive) return@launch
                
                // Written only if the job is still active after searchApps returns, so results for
                // a superseded query never replace newer ones.
                _homeSearchResults.value = results
            } catch (e: Exception) {
                // 任务被取消时不显示错误
                if (e !is CancellationException) {
                    // Cancellation is expected whenever typing supersedes a query, so only other
                    // errors are printed; homeSearchResults then keeps its previous value.
                    e.printStackTrace()
                }
            } finally {
                // A cancelled job skips this reset, so it cannot clear the flag that the replacing
                // search job has just set to true.
                if (isActive) {
                    _isSearching.value = false
                }
            }
        }
    }
    
    /**
     * 清除首页搜索
     */
    fun clearSearch() {
        // Cancelling first means an in-flight job stops at its next suspension point or isActive
        // check, so it cannot write results after they are cleared here.
        searchJob?.cancel()
        _homeSearchResults.value = emptyList()
        _isSearching.value = false
    }
}
