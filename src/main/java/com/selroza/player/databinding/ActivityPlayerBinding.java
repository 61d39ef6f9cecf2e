package com.selroza.player.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.selroza.player.R;

/**
 * Holds the views of activity_player. Only bind creates it, after every view is found, so no field is null.
 */
public final class ActivityPlayerBinding implements ViewBinding {
    private final LinearLayout rootView;
    public final TextView artist;
    public final ImageButton backBtn;
    public final ImageView cover;
    public final TextView duration;
    public final ImageButton nextBtn;
    public final ImageButton playBtn;
    public final TextView position;
    public final ImageButton prevBtn;
    public final SeekBar seek;
    public final TextView sourceLabel;
    public final ImageButton starBtn;
    public final TextView title;

    private ActivityPlayerBinding(LinearLayout rootView, TextView artist, ImageButton backBtn, ImageView cover, TextView duration, ImageButton nextBtn, ImageButton playBtn, TextView position, ImageButton prevBtn, SeekBar seek, TextView sourceLabel, ImageButton starBtn, TextView title) {
        this.rootView = rootView;
        this.artist = artist;
        this.backBtn = backBtn;
        this.cover = cover;
        this.duration = duration;
        this.nextBtn = nextBtn;
        this.playBtn = playBtn;
        this.position = position;
        this.prevBtn = prevBtn;
        this.seek = seek;
        this.sourceLabel = sourceLabel;
        this.starBtn = starBtn;
        this.title = title;
    }

    @Override
    public LinearLayout getRoot() {
        return rootView;
    }

    public static ActivityPlayerBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    public static ActivityPlayerBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.activity_player, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    /**
     * id holds the view being looked up, so the message names the first missing one.
     */
    public static ActivityPlayerBinding bind(View rootView) {
        int id;
        missingId: {
            id = R.id.artist;
            TextView artist = ViewBindings.findChildViewById(rootView, id);
            if (artist == null) {
                break missingId;
            }

            id = R.id.backBtn;
            ImageButton backBtn = ViewBindings.findChildViewById(rootView, id);
            if (backBtn == null) {
                break missingId;
            }

            id = R.id.cover;
            ImageView cover = ViewBindings.findChildViewById(rootView, id);
            if (cover == null) {
                break missingId;
            }

            id = R.id.duration;
            TextView duration = ViewBindings.findChildViewById(rootView, id);
            if (duration == null) {
                break missingId;
            }

            id = R.id.nextBtn;
            ImageButton nextBtn = ViewBindings.findChildViewById(rootView, id);
            if (nextBtn == null) {
                break missingId;
            }

            id = R.id.playBtn;
            ImageButton playBtn = ViewBindings.findChildViewById(rootView, id);
            if (playBtn == null) {
                break missingId;
            }

            id = R.id.position;
            TextView position = ViewBindings.findChildViewById(rootView, id);
            if (position == null) {
                break missingId;
            }

            id = R.id.prevBtn;
            ImageButton prevBtn = ViewBindings.findChildViewById(rootView, id);
            if (prevBtn == null) {
                break missingId;
            }

            id = R.id.seek;
            SeekBar seek = ViewBindings.findChildViewById(rootView, id);
            if (seek == null) {
                break missingId;
            }

            id = R.id.sourceLabel;
            TextView sourceLabel = ViewBindings.findChildViewById(rootView, id);
            if (sourceLabel == null) {
                break missingId;
            }

            id = R.id.starBtn;
            ImageButton starBtn = ViewBindings.findChildViewById(rootView, id);
            if (starBtn == null) {
                break missingId;
            }

            id = R.id.title;
            TextView title = ViewBindings.findChildViewById(rootView, id);
            if (title == null) {
                break missingId;
            }

            return new ActivityPlayerBinding((LinearLayout) rootView, artist, backBtn, cover, duration, nextBtn, playBtn, position, prevBtn, seek, sourceLabel, starBtn, title);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
