/*
 * Binds a list of Track rows, each with a title, a subtitle, a cover loaded through Coil, a
 * highlight for the current track and a favorite star. Assigning items, currentUid or showStar
 * rebinds every row, while an unchanged currentUid is skipped. The star state is read from
 * Favorites only during binding, so after a favorite is toggled the rows must be rebound for the
 * change to show. Row and star clicks are passed to the constructor callbacks.
 */
package com.selroza.player.ui

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.core.view.isVisible
import androidx.recyclerview.widget.RecyclerView
import coil.Coil
import coil.request.ImageRequest
import com.selroza.player.R
import com.selroza.player.data.Favorites
import com.selroza.player.data.Track
import com.selroza.player.databinding.ItemTrackBinding

class TrackAdapter(
    private val onClick: (position: Int, track: Track) -> Unit,
    private val onStar: (Track) -> Unit,
) : RecyclerView.Adapter<TrackAdapter.VH>() {

    var items: List<Track> = emptyList()
        set(value) { field = value; notifyDataSetChanged() }

    var currentUid: String? = null
        set(value) {
            // Skips a full rebind when the same track is reported again as current.
            if (field == value) return
            field = value
            notifyDataSetChanged()
        }

    var showStar: Boolean = true
        set(value) {
            field = value
            notifyDataSetChanged()
        }

    inner class VH(val binding: ItemTrackBinding) : RecyclerView.ViewHolder(binding.root)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): VH {
        val binding = ItemTrackBinding.inflate(LayoutInflater.from(parent.context), parent, false)
        return VH(binding)
    }

    override fun getItemCount() = items.size

    override fun onBindViewHolder(holder: VH, position: Int) {
        val track = items[position]
        val b = holder.binding
        b.title.text = track.title
        // Every part is added with a leading " · " and the ends are trimmed afterwards. For
        // example, a blank artist with album "B" and label "X" gives " · B · X", which becomes "B
        // · X". An artist "A" with no album and no label gives "A · ", which becomes "A".
        b.subtitle.text = buildString {
            append(track.artist)
            if (track.album.isNotBlank()) append(" · ").append(track.album)
            if (track.sourceLabel.isNotBlank()) {
                append(" · ").append(track.sourceLabel)
            } else {
                // If the source has no entry in SOURCE_LABELS, an empty string is added, and the
                // trailing separator is then removed by the trim.
                append(" · ").append(Track.SOURCE_LABELS[track.source].orEmpty())
            }
        }.trim(' ', '·')

        // 封面为空白时传 null，直接显示占位图
        val coverData = track.cover.takeIf { it.isNotBlank() }
        // The placeholder and the error image are the same drawable, so a blank cover and a failed
        // load look alike.
        val request = ImageRequest.Builder(b.cover.context)
            .data(coverData)
            .target(b.cover)
            .placeholder(R.drawable.ic_music_placeholder)
            .error(R.drawable.ic_music_placeholder)
            .build()
        Coil.imageLoader(b.cover.context).enqueue(request)

        val isCurrent = track.uid == currentUid
        b.badge.isVisible = isCurrent
        b.title.setTextColor(
            ContextCompat.getColor(
                b.root.context,
                if (isCurrent) R.color.accent else R.color.black
            )
        )

        b.star.isVisible = showStar
        val fav = Favorites.isFavorite(track)
        b.star.setImageResource(if (fav) R.drawable.ic_star_filled else R.drawable.ic_star)
        b.star.imageTintList = ContextCompat.getColorStateList(
            b.root.context, if (fav) R.color.accent else R.color.gray
        )

        // The position is read when the click happens, so it reflects later moves. It can be
        // RecyclerView.NO_POSITION while updates are pending.
        b.root.setOnClickListener { onClick(holder.bindingAdapterPosition, track) }
        b.star.setOnClickListener { onStar(track) }
    }
}
