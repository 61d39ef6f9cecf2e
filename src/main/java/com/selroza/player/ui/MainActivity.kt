/*
 * Runs the main screen of the app: three tabs (play queue, search results, favorites) plus a
 * channels overlay with hot list, kids sections and kids MV panels, all inside contentHost and
 * shown or hidden by applyVisibility from the tab and inChannels fields. Network calls go through
 * ApiClient inside lifecycleScope coroutines, cache their results in the list fields and push them
 * into the adapters; a 401 in verifySession or handleApiError sends the user to LoginActivity.
 * Playback is a shared object: the activity starts queues on it, listens to it from onStart to
 * onStop through uiListener, and mirrors its current track into the mini player, queue list and
 * kids cards. Unstarring on the favorites tab only marks tracks pending, and the marks are
 * committed when that tab is left or the activity stops.
 */
package com.selroza.player.ui

import android.Manifest
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.content.res.ColorStateList
import android.os.Build
import android.os.Bundle
import android.os.SystemClock
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import androidx.activity.addCallback
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import coil.load
import com.google.android.material.button.MaterialButton
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.selroza.player.R
import com.selroza.player.data.ApiClient
import com.selroza.player.data.ApiException
import com.selroza.player.data.Favorites
import com.selroza.player.data.KidsSection
import com.selroza.player.data.MvItem
import com.selroza.player.data.PlaybackMemory
import com.selroza.player.data.PlaybackSnapshot
import com.selroza.player.data.Prefs
import com.selroza.player.data.Track
import com.selroza.player.databinding.ActivityMainBinding
import com.selroza.player.databinding.ItemKidsBinding
import com.selroza.player.playback.Playback
import kotlinx.coroutines.launch

class MainActivity : AppCompatActivity() {
    private lateinit var binding: ActivityMainBinding

    // ---- 状态 ----
    private var tab = TAB_PLAY
    /**
     * When true the channels panel covers every tab view, but tab keeps its value, so handleBack
     * can return to the tab that was open before.
     */
    private var inChannels = false
    private var channel = CHANNEL_HOT
    /**
     * elapsedRealtime of the last back press on the play tab; a second press less than 2000 ms
     * later finishes the activity.
     */
    private var lastBackAt = 0L
    /**
     * Last Playback.lastError that was toasted, so frequent refreshes don't repeat the same
     * message; only a different message is shown again.
     */
    private var lastErrorShown: String? = null
    /**
     * Kept as one lambda instance so that removeListener in onStop receives the same object that
     * addListener in onStart registered.
     */
    private val uiListener = { refreshMiniPlayer(); refreshKidsState() }

    // 适配器
    private lateinit var resultsAdapter: TrackAdapter
    /**
     * Mirrors Playback.tracks; refreshMiniPlayer refills it and sets the highlighted uid on every
     * playback change.
     */
    private lateinit var queueAdapter: TrackAdapter
    /**
     * The only adapter whose star goes through toggleFavoritePending, so it also draws rows marked
     * for deletion.
     */
    private lateinit var favoriteAdapter: FavoriteAdapter
    private lateinit var mvAdapter: MvAdapter

    // 缓存
    private var searchResults: List<Track> = emptyList()
    /**
     * Server favorites from the last loadFavorites. openFavorite builds its audio and MV queues
     * from this list, and commitFavoriteDeletes removes entries that Favorites no longer has.
     */
    private var favoriteTracks: List<Track> = emptyList()
    /**
     * Cached hot list. loadHot skips the network while it is non-empty, so an empty reply is
     * fetched again on the next visit.
     */
    private var hotTracks: List<Track> = emptyList()
    /**
     * Also gates refreshKidsState, which does nothing until sections have loaded.
     */
    private var kidsSections: List<KidsSection> = emptyList()
    /**
     * Holds either the full MV list or the last MV search, whichever ran last; openMv from the MV
     * list uses it as the queue.
     */
    private var mvItems: List<MvItem> = emptyList()
    /**
     * Blank until the first search, which keeps the "no results" hint hidden before anything has
     * been searched.
     */
    private var lastQuery = ""
    /**
     * Snapshot behind the resume card. Resuming audio or dismissing the card sets it to null;
     * resuming an MV keeps it.
     */
    private var resumeSnapshot: PlaybackSnapshot? = null

    /**
     * The callback is empty: the user's answer changes nothing in this activity.
     */
    private val notificationPermission =
        registerForActivityResult(ActivityResultContracts.RequestPermission()) { }

    /**
     * setupLists must run first because the adapters are lateinit, and later steps (loadFavorites,
     * the connect callback, refreshMiniPlayer) touch them.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityMainBinding.inflate(layoutInflater)
        setContentView(binding.root)

        setupLists()
        setupActions()
        binding.userLabel.text = Prefs.username
        requestNotificationPermission()
        // Once connected, the mini player is redrawn from the controller's state.
        Playback.connect(this) { refreshMiniPlayer() }

        // verifySession only launches a coroutine, so the tab, favorites and resume loads below
        // start before the session check ends; loadResume runs here with the stored userId and
        // again after verifySession saves the fresh one.
        verifySession()
        switchTab(TAB_PLAY)
        loadFavorites()
        loadResume()
        UpdateFlow.autoCheck(this)
    }

    private fun focusPlayTab() = binding.tabPlay.requestFocus()

    override fun onStart() {
        super.onStart()
        // Added here and removed in onStop, so playback events redraw the UI only while the
        // activity is visible.
        Playback.addListener(uiListener)
        refreshMiniPlayer()
        UpdateFlow.flushPending(this)
    }

    override fun onStop() {
        // Pending favorite deletes are committed on stop too, so marks made on the favorites tab
        // take effect even if the user leaves the app without switching tabs.
        Playback.removeListener(uiListener)
        // 停止时提交待删的收藏。
        commitFavoriteDeletes()
        super.onStop()
    }

    override fun onResume() {
        super.onResume()
        binding.userLabel.text = Prefs.username
        // On the favorites tab the list is fetched again; elsewhere every list is only redrawn, so
        // stars read from Favorites show their current state.
        if (!inChannels && tab == TAB_FAVORITE) loadFavorites()
        else { favoriteAdapter.notifyDataSetChanged(); resultsAdapter.notifyDataSetChanged(); queueAdapter.notifyDataSetChanged() }
    }

    override fun onDestroy() {
        // Shuts playback down only when the activity really finishes, not when it is recreated for
        // a configuration change.
        if (isFinishing && !isChangingConfigurations) Playback.shutdown(this)
        super.onDestroy()
    }

    // ---- 初始化 ----

    private fun setupLists() {
        // Taps play by index. The favorites list unstars through toggleFavoritePending, which
        // defers deletion, while the other lists apply it at once.
        resultsAdapter = TrackAdapter(onClick = { it, _ -> playResults(it) }, onStar = { toggleFavorite(it) })
        queueAdapter = TrackAdapter(onClick = { it, _ -> playQueue(it) }, onStar = { toggleFavorite(it) })
        favoriteAdapter = FavoriteAdapter(onClick = { openFavorite(it) }, onStar = ::toggleFavoritePending)
        mvAdapter = MvAdapter(onClick = { openMv(mvItems, it) }, onStar = { toggleFavorite(it) })
        binding.contentHost.resultsList.apply { layoutManager = LinearLayoutManager(this@MainActivity); adapter = resultsAdapter }
        binding.contentHost.playlistList.apply { layoutManager = LinearLayoutManager(this@MainActivity); adapter = queueAdapter }
        binding.contentHost.favoritesList.apply { layoutManager = LinearLayoutManager(this@MainActivity); adapter = favoriteAdapter }
        binding.contentHost.mvList.apply { layoutManager = LinearLayoutManager(this@MainActivity); adapter = mvAdapter }
    }

    private fun setupActions() {
        binding.searchBtn.setOnClickListener { doSearch() }
        // Returns true only for the search IME action, so other editor actions keep their default
        // handling.
        binding.searchInput.setOnEditorActionListener { _, a, _ -> if (a == EditorInfo.IME_ACTION_SEARCH) { doSearch(); true } else false }
        binding.randomBtn.setOnClickListener { openChannels(CHANNEL_HOT) }

        binding.tabPlay.setOnClickListener { switchTab(TAB_PLAY) }
        binding.tabSearch.setOnClickListener { switchTab(TAB_SEARCH) }
        binding.tabFavorite.setOnClickListener { switchTab(TAB_FAVORITE) }

        binding.settingsBtn.setOnClickListener { startActivity(Intent(this, SettingsActivity::class.java)) }
        binding.logoutBtn.setOnClickListener { confirmLogout() }

        binding.miniPlayer.setOnClickListener { openPlayer() }
        binding.miniPlay.setOnClickListener { Playback.toggle() }
        binding.miniNext.setOnClickListener { Playback.next() }
        binding.miniPlayer.setOnLongClickListener { switchTab(TAB_PLAY); true }

        binding.contentHost.resumeBtn.setOnClickListener { resumePlayback() }
        binding.contentHost.resumeClose.setOnClickListener { dismissResume() }
        binding.contentHost.hotPlayBtn.setOnClickListener { playHotRandom() }
        binding.contentHost.pillHot.setOnClickListener { selectChannel(CHANNEL_HOT) }
        binding.contentHost.pillKids.setOnClickListener { selectChannel(CHANNEL_KIDS) }
        binding.contentHost.pillMv.setOnClickListener { selectChannel(CHANNEL_MV) }
        binding.contentHost.mvSearchBtn.setOnClickListener { searchMv() }
        binding.contentHost.mvq.setOnEditorActionListener { _, a, _ -> if (a == EditorInfo.IME_ACTION_SEARCH) { searchMv(); true } else false }

        // Back is fully taken over by handleBack; the activity finishes only through its
        // double-press path.
        onBackPressedDispatcher.addCallback(this) { handleBack() }
    }

    // ---- 标签 ----

    private fun switchTab(newTab: Int) {
        // 离开收藏页时结算删除。
        if (tab == TAB_FAVORITE && newTab != TAB_FAVORITE) commitFavoriteDeletes()
        // Any tab switch also closes the channels overlay.
        tab = newTab
        inChannels = false
        applyVisibility(); updateTabStyles()
        when (newTab) {
            // Focus is requested in a posted runnable so it runs after the visibility change has
            // been laid out.
            TAB_PLAY -> binding.contentHost.playlistList.post { binding.contentHost.playlistList.requestFocus() }
            TAB_SEARCH -> binding.contentHost.resultsList.post { binding.contentHost.resultsList.requestFocus() }
            else -> { loadFavorites(); binding.contentHost.favoritesList.post { binding.contentHost.favoritesList.requestFocus() } }
        }
    }

    /**
     * tab is left unchanged so back can return to it, and updateTabStyles then highlights no tab
     * because the active value becomes CHANNEL_TAB.
     */
    private fun openChannels(which: String) {
        inChannels = true
        applyVisibility(); updateTabStyles(); selectChannel(which)
        binding.contentHost.pillHot.post { binding.contentHost.pillHot.requestFocus() }
    }

    /**
     * Exactly one of the four content views is visible: channelsView while inChannels, otherwise
     * the view matching tab. The results hint needs both an empty list and a non-blank query; the
     * favorites and playlist hints depend only on whether their list is empty.
     */
    private fun applyVisibility() {
        binding.contentHost.playlistView.visibility = if (!inChannels && tab == TAB_PLAY) View.VISIBLE else View.GONE
        binding.contentHost.resultsView.visibility = if (!inChannels && tab == TAB_SEARCH) View.VISIBLE else View.GONE
        binding.contentHost.favoritesView.visibility = if (!inChannels && tab == TAB_FAVORITE) View.VISIBLE else View.GONE
        binding.contentHost.channelsView.visibility = if (inChannels) View.VISIBLE else View.GONE
        binding.contentHost.resultsEmpty.visibility = if (searchResults.isEmpty() && lastQuery.isNotBlank()) View.VISIBLE else View.GONE
        binding.contentHost.favoritesEmpty.visibility = if (favoriteTracks.isEmpty()) View.VISIBLE else View.GONE
        binding.contentHost.playlistEmpty.visibility = if (Playback.tracks.isEmpty()) View.VISIBLE else View.GONE
    }

    private fun updateTabStyles() {
        // CHANNEL_TAB (99) matches no TAB_ value, so all three tabs are drawn unselected while
        // channels are open.
        val active = if (inChannels) CHANNEL_TAB else tab
        styleTab(binding.tabPlay, active == TAB_PLAY)
        styleTab(binding.tabSearch, active == TAB_SEARCH)
        styleTab(binding.tabFavorite, active == TAB_FAVORITE)
    }

    /**
     * The cast means each tab view must be a ViewGroup. Only direct children are styled: TextViews
     * get the text color, ImageViews get a tint, and any other child is left as it is.
     */
    private fun styleTab(tabView: View, on: Boolean) {
        tabView.isSelected = on
        val color = ContextCompat.getColor(this, if (on) R.color.ink else R.color.gray)
        (tabView as ViewGroup).let { p ->
            for (i in 0 until p.childCount) {
                val c = p.getChildAt(i)
                when (c) { is TextView -> c.setTextColor(color); is ImageView -> c.imageTintList = ColorStateList.valueOf(color) }
            }
        }
    }

    // ---- 频道 ----

    private fun selectChannel(which: String) {
        channel = which
        binding.contentHost.hotPanel.visibility = if (which == CHANNEL_HOT) View.VISIBLE else View.GONE
        binding.contentHost.kidsPanel.visibility = if (which == CHANNEL_KIDS) View.VISIBLE else View.GONE
        binding.contentHost.mvPanel.visibility = if (which == CHANNEL_MV) View.VISIBLE else View.GONE
        stylePill(binding.contentHost.pillHot, which == CHANNEL_HOT)
        stylePill(binding.contentHost.pillKids, which == CHANNEL_KIDS)
        stylePill(binding.contentHost.pillMv, which == CHANNEL_MV)
        // Each loader returns at once if its cache is already filled, so switching back to a pill
        // does not fetch again.
        when (which) { CHANNEL_HOT -> loadHot(); CHANNEL_KIDS -> loadKids(); CHANNEL_MV -> loadMv() }
    }

    /**
     * Selected pill: lemon fill and stroke with ink text. Unselected pill: transparent fill,
     * divider stroke, muted text.
     */
    private fun stylePill(pill: MaterialButton, on: Boolean) {
        pill.setTextColor(ContextCompat.getColor(this, if (on) R.color.ink else R.color.ink_muted))
        pill.backgroundTintList = ColorStateList.valueOf(ContextCompat.getColor(this, if (on) R.color.lemon else android.R.color.transparent))
        pill.strokeColor = ColorStateList.valueOf(ContextCompat.getColor(this, if (on) R.color.lemon else R.color.divider))
    }

    // ---- 返回：回中心页、渠道回标签、两次退出 ----

    private fun handleBack() {
        // Example: on favorites with channels open, the first back returns to favorites, the
        // second goes to the play tab, the third shows the hint, and a fourth within 2000 ms
        // finishes.
        when {
            inChannels -> switchTab(tab)              // 渠道 → 返回原标签
            tab != TAB_PLAY -> switchTab(TAB_PLAY)    // 搜索/收藏 → 首页
            else -> {
                val now = SystemClock.elapsedRealtime()
                if (now - lastBackAt < 2_000) finish()
                else { lastBackAt = now; toast("再按一次返回键退出") }
            }
        }
    }

    // ---- 账号 ----

    private fun verifySession() {
        // A null user clears loggedIn and goes to login. Otherwise id and name are stored in Prefs
        // and shown. A 401 goes to login without touching loggedIn, and other API errors are
        // toasted.
        lifecycleScope.launch {
            try {
                val user = ApiClient.me()
                if (user == null) { Prefs.loggedIn = false; goLogin(); return@launch }
                Prefs.userId = user.id; Prefs.username = user.username
                binding.userLabel.text = user.username
                // Runs again now that Prefs.userId is set, because the call from onCreate returns
                // early while userId is not positive.
                loadResume()
            } catch (e: ApiException) {
                if (e.code == 401) goLogin() else toast(e.message)
            }
        }
    }

    /**
     * finish() removes this screen, so back from the login screen does not return to it.
     */
    internal fun goLogin() { startActivity(Intent(this, LoginActivity::class.java)); finish() }

    private fun confirmLogout() {
        MaterialAlertDialogBuilder(this)
            .setTitle("退出登录")
            .setMessage("退出后本机不再播放，收藏与进度仍保存在账号里。")
            .setNegativeButton("取消", null)
            .setPositiveButton("退出") { _, _ -> lifecycleScope.launch { runConfirmLogout() } }
            .show()
    }

    private fun requestNotificationPermission() {
        // POST_NOTIFICATIONS is a runtime permission only from API 33, so older versions never
        // ask.
        if (Build.VERSION.SDK_INT >= 33 &&
            ContextCompat.checkSelfPermission(this, Manifest.permission.POST_NOTIFICATIONS) != PackageManager.PERMISSION_GRANTED
        ) notificationPermission.launch(Manifest.permission.POST_NOTIFICATIONS)
    }

    // ---- 搜索 ----

    private fun doSearch() {
        // A null text becomes an empty string, and trimming happens before the blank check, so
        // input of only spaces is rejected.
        val query = binding.searchInput.text?.toString()?.trim().orEmpty()
        if (query.isBlank()) { toast("请输入歌名或歌手"); return }
        hideKeyboard(); lastQuery = query
        showProgress(true)
        lifecycleScope.launch {
            try {
                searchResults = ApiClient.search(query)
                // The adapter is filled before switchTab, so the results view is populated when it
                // becomes visible.
                resultsAdapter.items = searchResults
                binding.contentHost.resultsEmpty.text = getString(R.string.empty_result)
                switchTab(TAB_SEARCH)
                applyVisibility()
                if (searchResults.isEmpty()) toast("没有搜到可播放的歌曲，换个关键词试试")
            } catch (e: ApiException) { handleApiError(e) } finally { showProgress(false) }
        }
    }

    /**
     * Hands the whole result list to Playback in "results" mode, so next and previous move through
     * the search results.
     */
    private fun playResults(index: Int) {
        if (searchResults.isEmpty()) return
        Playback.play(searchResults, index, "results")
        switchTab(TAB_PLAY)
    }

    /**
     * Copies the queue first. Tapping the current row toggles play and pause; any other row
     * replays the same queue from that index and keeps the queue mode and kids section, so labels
     * and kids state stay correct.
     */
    private fun playQueue(index: Int) {
        val queue = Playback.tracks.toList()
        if (queue.isEmpty()) return
        if (index == Playback.currentIndex()) Playback.toggle()
        else Playback.play(queue, index, Playback.queueMode, Playback.kidsSectionId, Playback.kidsSectionLabel)
    }

    // ---- 收藏 ----

    private fun loadFavorites() {
        // The server list replaces the local Favorites store before every list is redrawn, since
        // their stars read from it. A 401 is silently ignored here.
        lifecycleScope.launch {
            try {
                val tracks = ApiClient.favorites()
                favoriteTracks = tracks
                Favorites.replaceAll(tracks)
                favoriteAdapter.submit(tracks)
                applyVisibility(); refreshMiniPlayer()
                resultsAdapter.notifyDataSetChanged(); queueAdapter.notifyDataSetChanged()
            } catch (e: ApiException) { if (e.code != 401) toast(e.message) }
        }
    }

    // 其它列表里的收藏，立即生效
    private fun toggleFavorite(track: Track) {
        lifecycleScope.launch { runToggleFavorite(track) }
    }

    // 收藏页：只标记待删，留到离开收藏页或停止时再删
    private fun toggleFavoritePending(track: Track) {
        // Whether the tap marks or unmarks depends on whether the uid is already in
        // pendingDeletes. A track with no Favorites entry is ignored.
        val pending = Favorites.pendingDeletes.containsKey(track.uid)
        if (pending) {
            favoriteAdapter.markPending(track, false)
            Favorites.undoPendingDelete(track)
        } else {
            val entry = Favorites.entryOf(track) ?: return
            if (Favorites.markPendingDelete(track)) {
                favoriteAdapter.markPending(track, true)
                // Toasts only when the first mark is added, not for each later mark.
                if (Favorites.pendingDeletes.size == 1) toast("已取消收藏，离开收藏页后生效")
            }
            if (entry.id <= 0L) { // 没有服务端记录的收藏不进待删，直接撤销
                favoriteAdapter.markPending(track, false)
                Favorites.undoPendingDelete(track)
            }
        }
    }

    // 离开收藏页 / 停止时调用：真正删除所有待删收藏
    private fun commitFavoriteDeletes() {
        // Returns before launching when nothing is pending. After the flush, entries Favorites
        // dropped are filtered out at once for the UI, then loadFavorites fetches the server list
        // again.
        if (Favorites.pendingDeletes.isEmpty()) return
        lifecycleScope.launch {
            Favorites.flushPendingDeletes()
            favoriteTracks = favoriteTracks.filter { Favorites.entryOf(it) != null }
            favoriteAdapter.submit(favoriteTracks)
            loadFavorites()
            refreshFavoriteState()
        }
    }

    /**
     * Redraws all four lists after a favorite changes. It is internal, so code outside this class
     * can trigger it.
     */
    internal fun refreshFavoriteState() {
        resultsAdapter.notifyDataSetChanged(); queueAdapter.notifyDataSetChanged()
        mvAdapter.notifyDataSetChanged(); favoriteAdapter.notifyDataSetChanged()
    }

    /**
     * An audio favorite plays a queue of only the non-MV favorites, starting at the tapped one
     * (index 0 if its uid is not found). An MV favorite is turned into an MvItem keyed by
     * track.key and opened with all MV favorites as its queue.
     */
    private fun openFavorite(track: Track) {
        if (!track.isMv) {
            val audios = favoriteTracks.filter { !it.isMv }
            val idx = audios.indexOfFirst { it.uid == track.uid }.coerceAtLeast(0)
            if (audios.isNotEmpty()) { Playback.play(audios, idx, "favorites"); switchTab(TAB_PLAY) }
            return
        }
        val mvs = favoriteTracks.filter { it.isMv }
            .map { MvItem(it.key, it.title, it.artist, "", it.cover, it.duration) }
        val item = mvs.first { it.id == track.key }
        openMv(mvs, item)
    }

    // ---- 热歌榜 ----

    private fun loadHot() {
        if (hotTracks.isNotEmpty()) return
        showProgress(true)
        lifecycleScope.launch {
            try {
                hotTracks = ApiClient.hotList()
                binding.contentHost.hotDesc.text = if (hotTracks.isEmpty()) "热歌榜暂时没拉到数据，稍后再试" else "共 ${hotTracks.size} 首 · 随机挑一首直接开始"
                // Disabling the button on an empty list keeps a tap from only reloading the list.
                binding.contentHost.hotPlayBtn.isEnabled = hotTracks.isNotEmpty()
                refreshHotNow()
            } catch (e: ApiException) { handleApiError(e) } finally { showProgress(false) }
        }
    }

    private fun playHotRandom() {
        // With no cached list, a tap only starts the load, and the user must tap again after it
        // arrives.
        if (hotTracks.isEmpty()) { loadHot(); return }
        val index = hotTracks.indices.random()
        Playback.play(hotTracks, index, "hot")
        switchTab(TAB_PLAY)
        toast("随机播放：${hotTracks[index].title}")
    }

    private fun refreshHotNow() {
        val current = Playback.currentTrack()
        // The now-playing line appears only while the current queue came from the hot list.
        if (current != null && Playback.queueMode == "hot") {
            binding.contentHost.hotNow.visibility = View.VISIBLE
            binding.contentHost.hotNow.text = "正在播放：${current.title} · ${current.artist}"
        } else binding.contentHost.hotNow.visibility = View.GONE
    }

    // ---- 儿歌 ----

    private fun loadKids() {
        if (kidsSections.isNotEmpty()) return
        showProgress(true)
        lifecycleScope.launch {
            try { kidsSections = ApiClient.kidsSections(); buildKidsCards() }
            catch (e: ApiException) { handleApiError(e) } finally { showProgress(false) }
        }
    }

    /**
     * Rebuilds every card from kidsSections. Each card root's tag holds its section id, which
     * refreshKidsState uses to find the card later.
     */
    private fun buildKidsCards() {
        val host = binding.contentHost.kidsCards
        host.removeAllViews()
        binding.contentHost.kidsEmpty.visibility = if (kidsSections.isEmpty()) View.VISIBLE else View.GONE
        for (section in kidsSections) {
            val card = ItemKidsBinding.inflate(layoutInflater, host, false)
            card.age.text = section.ageLabel.ifBlank { section.age }
            card.count.text = "共 ${section.count} 首"
            card.title.text = section.title
            card.desc.text = section.desc
            card.state.visibility = View.GONE
            card.root.tag = section.id
            card.root.setOnClickListener {
                if (section.tracks.isEmpty()) { toast("这档儿歌还没准备好"); return@setOnClickListener }
                // Starts at the first track and passes the section id and label, which
                // refreshKidsState and the resume card read back.
                Playback.play(section.tracks, 0, "kids", section.id, section.label())
                switchTab(TAB_PLAY)
            }
            host.addView(card.root)
        }
        // A kids queue that is already playing shows its state on the freshly built cards.
        refreshKidsState()
    }

    // 档位名：年龄标签，其次标题，最后年龄
    private fun KidsSection.label(): String = ageLabel.ifBlank { title }.ifBlank { age }

    // ---- 儿歌 MV ----

    private fun loadMv() {
        // searchMv also writes mvItems, so after a search with results this returns without
        // reloading; a search with an empty field clears it first, to load the whole list again.
        if (mvItems.isNotEmpty()) return
        showProgress(true)
        lifecycleScope.launch {
            try {
                mvItems = ApiClient.mvList()
                mvAdapter.items = mvItems
                binding.contentHost.mvEmpty.visibility = if (mvItems.isEmpty()) View.VISIBLE else View.GONE
                binding.contentHost.mvLead.text = if (mvItems.isEmpty()) "儿歌 MV 还没准备好，稍后再试" else "选一个儿歌 MV，点开直接全屏看；放完自动接着下一个。"
            } catch (e: ApiException) { handleApiError(e) } finally { showProgress(false) }
        }
    }

    private fun searchMv() {
        val q = binding.contentHost.mvq.text?.toString()?.trim().orEmpty()
        if (q.isBlank()) { mvItems = emptyList(); loadMv(); return }
        hideKeyboard()
        showProgress(true)
        lifecycleScope.launch {
            try {
                // Search results replace mvItems, so a later openMv and the cache check in loadMv
                // both see the search result.
                mvItems = ApiClient.mvSearch(q)
                mvAdapter.items = mvItems
                binding.contentHost.mvEmpty.visibility = if (mvItems.isEmpty()) View.VISIBLE else View.GONE
                binding.contentHost.mvLead.text = if (mvItems.isEmpty()) "没有搜到「$q」相关的 MV" else "搜索「$q」· ${mvItems.size} 个"
            } catch (e: ApiException) { handleApiError(e) } finally { showProgress(false) }
        }
    }

    // 把 MV 队列交给播放器页；先暂停音乐并保存进度。
    private fun openMv(items: List<MvItem>, item: MvItem) {
        // Index of the tapped item by id, or 0 if it is not found.
        val index = items.indexOfFirst { it.id == item.id }.coerceAtLeast(0)
        if (items.isEmpty()) return
        Playback.controller?.let { if (it.isPlaying) it.pause() }
        Playback.saveNow()
        // MvPlayerActivity.encode packs the queue into one extra, passed together with the start
        // index.
        startActivity(Intent(this, MvPlayerActivity::class.java)
            .putExtra(MvPlayerActivity.EXTRA_QUEUE, MvPlayerActivity.encode(items))
            .putExtra(MvPlayerActivity.EXTRA_INDEX, index))
    }

    // ---- 继续播放（音 + MV） ----

    private fun loadResume() {
        // 仅已登录用户：读取上次的播放进度，显示继续播放卡片。
        if (Prefs.userId <= 0L) return
        lifecycleScope.launch {
            // No saved snapshot means no resume card.
            val snapshot = PlaybackMemory.load() ?: return@launch
            // Skipped when the controller already holds media items, so the card never offers to
            // resume over a live queue; a null controller counts as 0.
            if (Playback.controller?.mediaItemCount ?: 0 > 0) return@launch
            resumeSnapshot = snapshot
            showResume(snapshot)
        }
    }

    private fun showResume(snapshot: PlaybackSnapshot) {
        // Treated as an MV when either the snapshot kind or the track's own flag says so.
        val isMv = snapshot.kind == "mv" || snapshot.track.isMv
        binding.contentHost.resumeCard.visibility = View.VISIBLE
        binding.contentHost.resumeKicker.text = if (isMv) "上次看到的 MV" else "上次听到这里"
        binding.contentHost.resumeTitle.text = snapshot.track.title
        val where = when (snapshot.queueMode) {
            "favorites" -> "收藏"
            "mv" -> "儿歌 MV"
            "hot" -> "抖音热歌榜"
            "kids" -> snapshot.kidsSectionLabel.ifBlank { "儿歌" }
            "results" -> "搜索结果"
            else -> "播放队列"
        }
        // position is in seconds (resumePlayback multiplies it by 1000 to get milliseconds), and
        // both values are truncated before formatting; 83.6 becomes formatDuration(83).
        binding.contentHost.resumeMeta.text =
            "${snapshot.track.artist} · $where · ${formatDuration(snapshot.position.toInt())} / ${formatDuration(snapshot.duration.toInt())}"
        binding.contentHost.resumeBtn.text = if (isMv) "继续观看" else "继续播放"
    }

    /**
     * Example: position 83.5 gives a start of 83500 ms. The MV branch opens the player on the MV
     * subset of the saved queue; the audio branch restores through Playback.connect and switches
     * to the play tab.
     */
    private fun resumePlayback() {
        val snap = resumeSnapshot ?: return
        if (snap.kind == "mv" || snap.track.isMv) {
            val mvs = snap.queue.filter { it.isMv }
                .map { MvItem(it.key, it.title, it.artist, "", it.cover, it.duration) }
            // An MV snapshot whose queue holds no MV items does nothing, and the card stays
            // visible.
            if (mvs.isEmpty()) return
            val index = mvs.indexOfFirst { it.id == snap.track.key }.coerceAtLeast(0)
            Playback.controller?.let { if (it.isPlaying) it.pause() }
            startActivity(Intent(this, MvPlayerActivity::class.java)
                .putExtra(MvPlayerActivity.EXTRA_QUEUE, MvPlayerActivity.encode(mvs))
                .putExtra(MvPlayerActivity.EXTRA_INDEX, index)
                .putExtra(MvPlayerActivity.EXTRA_START_MS, (snap.position * 1000).toLong()))
            binding.contentHost.resumeCard.visibility = View.GONE
        } else {
            // 音频：连上播放服务后恢复队列并跳到上次位置。
            val startMs = (snap.position * 1000).toLong()
            Playback.connect(this, ResumePlaybackAction(snap, startMs))
            binding.contentHost.resumeCard.visibility = View.GONE
            resumeSnapshot = null
            switchTab(TAB_PLAY)
        }
    }

    /**
     * Also clears PlaybackMemory, whereas resuming only hides the card.
     */
    private fun dismissResume() {
        binding.contentHost.resumeCard.visibility = View.GONE
        resumeSnapshot = null
        PlaybackMemory.clear()
    }

    // ---- 迷你播放器 ----

    private fun openPlayer() {
        // The full player opens only when there is a current track.
        if (Playback.currentTrack() == null) { toast("先选一首歌播放"); return }
        startActivity(Intent(this, PlayerActivity::class.java))
    }

    /**
     * Called from the Playback listener and the connect callback. Besides the mini player, it
     * resyncs the queue list and its highlighted row, the hot and kids now-playing text, and the
     * empty hints.
     */
    private fun refreshMiniPlayer() {
        val track = Playback.currentTrack()
        val controller = Playback.controller
        if (track == null) binding.miniPlayer.visibility = View.GONE
        else {
            binding.miniPlayer.visibility = View.VISIBLE
            binding.miniTitle.text = track.title
            binding.miniArtist.text = track.artist
            // A blank cover is passed as null, so the placeholder drawable is shown.
            binding.miniCover.load(track.cover.ifBlank { null }) {
                placeholder(R.drawable.ic_music_placeholder); error(R.drawable.ic_music_placeholder)
            }
            binding.miniPlay.setImageResource(
                if (controller?.isPlaying == true) R.drawable.ic_pause else R.drawable.ic_play
            )
        }
        queueAdapter.currentUid = track?.uid
        queueAdapter.items = Playback.tracks.toList()
        refreshHotNow(); refreshKidsState(); applyVisibility()

        val message = Playback.lastError
        // Each distinct error is toasted once; the same message repeated on later refreshes is
        // skipped.
        if (message != null && message != lastErrorShown) { lastErrorShown = message; toast(message) }
    }

    /**
     * Goes through the built cards, matches each one to a section by its String tag, and shows a
     * state line only on the card of the section Playback is playing in kids mode.
     */
    private fun refreshKidsState() {
        if (kidsSections.isEmpty()) return
        val host = binding.contentHost.kidsCards
        val playing = Playback.currentTrack()
        val activeId = if (Playback.queueMode == "kids") Playback.kidsSectionId else ""
        for (i in 0 until host.childCount) {
            val view = host.getChildAt(i) ?: continue
            val id = view.tag as? String ?: continue
            val section = kidsSections.firstOrNull { it.id == id } ?: continue
            val state = view.findViewById<TextView>(R.id.state) ?: continue
            if (activeId == id && playing != null) {
                // The position is 1-based: the 3rd of 12 tracks shows 3/12, and a track not found
                // in the section shows 0/12.
                val pos = section.tracks.indexOfFirst { it.uid == playing.uid }.let { if (it >= 0) it + 1 else 0 }
                state.visibility = View.VISIBLE
                state.text = "正在播放 $pos/${section.tracks.size}：${playing.title}"
            } else state.visibility = View.GONE
        }
    }

    // ---- 小工具 ----
    private fun showProgress(visible: Boolean) {
        // A single progress view serves every loader.
        binding.progress.visibility = if (visible) View.VISIBLE else View.GONE
    }

    /**
     * A window token from any view in the window works, so this also hides the keyboard opened by
     * the MV search field.
     */
    private fun hideKeyboard() {
        (getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager)
            .hideSoftInputFromWindow(binding.searchInput.windowToken, 0)
    }

    /**
     * Unlike loadFavorites, a 401 here clears loggedIn before going to login.
     */
    private fun handleApiError(e: ApiException) {
        if (e.code == 401) { Prefs.loggedIn = false; goLogin() } else toast(e.message)
    }

    /**
     * Null or blank messages are dropped, so callers can pass e.message directly.
     */
    internal fun toast(message: String?) {
        if (!message.isNullOrBlank()) Toast.makeText(this, message, Toast.LENGTH_SHORT).show()
    }

    companion object {
        private const val TAB_PLAY = 0
        private const val TAB_SEARCH = 1
        private const val TAB_FAVORITE = 2
        /**
         * A value outside the TAB_ range, used only to leave all tabs unselected.
         */
        private const val CHANNEL_TAB = 99
        private const val CHANNEL_HOT = "hot"
        private const val CHANNEL_KIDS = "kids"
        private const val CHANNEL_MV = "mv"
    }
}
