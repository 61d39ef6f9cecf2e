/*
 * Feeds a RecyclerView with favorite tracks split into an audio section and an MV section, each
 * led by a count header. submit rebuilds the whole flat row list from a track list and the shared
 * Favorites.pendingDeletes map, then refreshes everything. markPending later flips one row's
 * pending flag and notifies only that position. Binding shows pending rows dimmed, struck through
 * and with a gray star, and other rows with an accent filled star. Row and star taps go to the
 * constructor callbacks.
 */
package com.selroza.player.ui

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import coil.Coil
import coil.request.ImageRequest
import com.selroza.player.R
import com.selroza.player.data.Favorites
import com.selroza.player.data.Track
import com.selroza.player.databinding.ItemSectionBinding
import com.selroza.player.databinding.ItemTrackBinding

/**
 * 收藏夹列表适配器：支持两类 Row —— Header（分组标题，不可点击）+ Item（音乐或 MV）。
 *
 * 通过 ViewType 区分：
 *   - TYPE_HEADER  用 ItemSectionBinding，整行写"收藏的音乐 · N"
 *   - TYPE_ITEM    复用 ItemTrackBinding，显示封面、副标题和星标
 */
class FavoriteAdapter(
    private val onClick: (Track) -> Unit,
    private val onStar: (Track) -> Unit,
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /** 显示行的统一表示。 */
    sealed class Row {
        data class Header(val title: String) : Row()
        /**
         * pendingDelete is a snapshot taken when the row is built, not a live view of Favorites.
         */
        data class Item(val track: Track, val pendingDelete: Boolean) : Row()
    }

    /** 当前行列表（带分组头，可直接 notify）。 */
    private val rows = mutableListOf<Row>()

    /**
     * 外部"逻辑长度"：仅计数真实 Item。
     * - 空列表 → 0
     * - 即便 rows 含了 Header（两段都有）也只算真实 Item，避免标题被当成"非空"
     */
    fun itemCountOf(): Int = rows.count { it is Row.Item }

    /** 把歌曲 + MV 一起丢进来，按类型分组显示。 */
    fun submit(tracks: List<Track>) {
        // Clearing first makes each call replace the list instead of appending to it.
        rows.clear()
        // Both filters keep input order, so [a1, mv1, a2] becomes header "收藏的音乐 · 2", a1, a2,
        // header "收藏的 MV · 1", mv1.
        val audioList = tracks.filter { !it.isMv }
        val mvList = tracks.filter { it.isMv }
        // An empty group gets no header, so an empty input leaves zero rows.
        if (audioList.isNotEmpty()) {
            rows.add(Row.Header("收藏的音乐 · ${audioList.size}"))
            // Pending state is read by uid at submit time; later map changes show only after
            // another submit or markPending.
            audioList.forEach { rows.add(Row.Item(it, Favorites.pendingDeletes.containsKey(it.uid))) }
        }
        if (mvList.isNotEmpty()) {
            rows.add(Row.Header("收藏的 MV · ${mvList.size}"))
            mvList.forEach { rows.add(Row.Item(it, Favorites.pendingDeletes.containsKey(it.uid))) }
        }
        notifyDataSetChanged()
    }

    /** 把指定行设为 pending（单 item 局部刷新避免整体 rebind） */
    fun markPending(track: Track, pending: Boolean) {
        // Headers are skipped and only the first Item with a matching uid is updated.
        val idx = rows.indexOfFirst { it is Row.Item && it.track.uid == track.uid }
        // A track not in the list is ignored.
        if (idx < 0) return
        val item = rows[idx] as Row.Item
        // Row.Item is immutable, so the row is replaced with a copy. The payload keeps the same
        // holder, so no change animation cross-fades the dimmed row back to full alpha.
        rows[idx] = item.copy(pendingDelete = pending)
        // idx counts header rows too, so it is already the adapter position.
        notifyItemChanged(idx, pending)
    }

    override fun getItemViewType(position: Int): Int = when (rows[position]) {
        is Row.Header -> TYPE_HEADER
        is Row.Item -> TYPE_ITEM
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return when (viewType) {
            // Any view type other than TYPE_HEADER gets the track layout.
            TYPE_HEADER -> HeaderVH(
                ItemSectionBinding.inflate(LayoutInflater.from(parent.context), parent, false)
            )
            else -> ItemVH(
                ItemTrackBinding.inflate(LayoutInflater.from(parent.context), parent, false)
            )
        }
    }

    /**
     * Counts headers as well, unlike itemCountOf.
     */
    override fun getItemCount(): Int = rows.size

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        when (val r = rows[position]) {
            is Row.Header -> (holder as HeaderVH).binding.header.text = r.title
            is Row.Item -> {
                val b = (holder as ItemVH).binding
                val t = r.track
                b.title.text = t.title
                // 副标题：艺人 + (MV 标识) + (音源 tag)
                val extras = buildString {
                    append(t.artist)
                    if (t.isMv) append(" · MV")
                    // A blank resolvedSource falls back to source; a source missing from
                    // SOURCE_LABELS adds no tag.
                    val src = t.resolvedSource.ifBlank { t.source }
                    Track.SOURCE_LABELS[src]?.let { append(" · ").append(it) }
                }
                // Trimming spaces and dots from both ends drops a leading separator, e.g. an empty
                // artist on an MV gives " · MV", which becomes "MV".
                b.subtitle.text = extras.trim(' ', '·')

                // 封面：空地址时只显示占位图
                val loader = Coil.imageLoader(b.cover.context)
                // A blank cover becomes null data, so only the placeholder drawable appears.
                val request = ImageRequest.Builder(b.cover.context)
                    .data(t.cover.takeIf { it.isNotBlank() })
                    .target(b.cover)
                    .placeholder(R.drawable.ic_music_placeholder)
                    .error(R.drawable.ic_music_placeholder)
                    .build()
                loader.enqueue(request)

                // 状态视觉：用实心黄星 / 空星表示「点一下就要删除 / 再点一下就能恢复」，符合直觉。
                b.badge.visibility = View.GONE
                // Every visual property is set in both branches because holders are recycled, and
                // a reused pending holder would otherwise keep its dim alpha.
                b.star.visibility = View.VISIBLE
                if (r.pendingDelete) {
                    b.star.setImageResource(R.drawable.ic_star)
                    b.star.imageTintList = ContextCompat.getColorStateList(b.root.context, R.color.gray)
                    b.root.alpha = 0.35f
                    // OR sets only the strike-through bit, and the AND with its inverse in the
                    // other branch clears only that bit, so other paint flags are kept.
                    b.title.paintFlags = b.title.paintFlags or android.graphics.Paint.STRIKE_THRU_TEXT_FLAG
                } else {
                    b.star.setImageResource(R.drawable.ic_star_filled)
                    b.star.imageTintList = ContextCompat.getColorStateList(b.root.context, R.color.accent)
                    b.root.alpha = 1f
                    b.title.paintFlags = b.title.paintFlags and android.graphics.Paint.STRIKE_THRU_TEXT_FLAG.inv()
                }

                // Listeners are reset on each bind so they capture this row's track, not the track
                // of the holder's previous row.
                b.root.setOnClickListener { onClick(t) }
                b.star.setOnClickListener { onStar(t) }
            }
        }
    }

    class HeaderVH(val binding: ItemSectionBinding) : RecyclerView.ViewHolder(binding.root)
    class ItemVH(val binding: ItemTrackBinding) : RecyclerView.ViewHolder(binding.root)

    companion object {
        private const val TYPE_HEADER = 0
        private const val TYPE_ITEM = 1
    }
}
