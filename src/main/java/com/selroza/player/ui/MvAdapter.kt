/*
 * Shows each MV entry as a row with title, subtitle, duration, cover and a star. Replacing items
 * redraws every row. Each bind builds a Track from the entry and checks Favorites to pick the
 * star's look.
 */
package com.selroza.player.ui

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import coil.load
import com.selroza.player.R
import com.selroza.player.data.Favorites
import com.selroza.player.data.MvItem
import com.selroza.player.data.Track
import com.selroza.player.databinding.ItemMvBinding

/**
 * MV 列表。点击条目交给 onClick;星标把条目合成为 Track 后交给 onStar。
 */
class MvAdapter(
    private val onClick: (MvItem) -> Unit,
    private val onStar: (Track) -> Unit
) : RecyclerView.Adapter<MvAdapter.VH>() {

    /**
     * A new list rebinds every row at once, with no per-item diffing.
     */
    var items: List<MvItem> = emptyList()
        set(value) { field = value; notifyDataSetChanged() }

    inner class VH(val binding: ItemMvBinding) : RecyclerView.ViewHolder(binding.root)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): VH =
        VH(ItemMvBinding.inflate(LayoutInflater.from(parent.context), parent, false))

    override fun getItemCount() = items.size

    override fun onBindViewHolder(holder: VH, position: Int) {
        val item = items[position]
        val b = holder.binding
        b.title.text = item.title
        // Keeps only non-blank artist and brand: artist "A" with a blank brand gives "A", and if
        // both are blank the fixed label is used.
        b.subtitle.text = listOf(item.artist, item.brand).filter { it.isNotBlank() }
            .joinToString(" · ").ifBlank { "儿歌 MV" }
        b.duration.text = formatDuration(item.duration)
        // A blank cover is passed as null, so the placeholder drawable shows instead of an image.
        b.cover.load(item.cover.ifBlank { null }) {
            placeholder(R.drawable.ic_music_placeholder)
            error(R.drawable.ic_music_placeholder)
        }

        val track = item.toTrack()
        // The star's icon and tint come from Favorites at bind time, so they change on screen only
        // when the row is bound again.
        val starred = Favorites.isFavorite(track)
        b.star.setImageResource(if (starred) R.drawable.ic_star_filled else R.drawable.ic_star)
        b.star.imageTintList = ContextCompat.getColorStateList(
            b.root.context, if (starred) R.color.accent else R.color.gray)

        b.root.setOnClickListener { onClick(item) }
        b.star.setOnClickListener { onStar(track) }
    }
}
