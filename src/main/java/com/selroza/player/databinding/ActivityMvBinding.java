package com.selroza.player.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.media3.ui.PlayerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.selroza.player.R;

/**
 * Holds the views of activity_mv. Only bind creates it, after every view is found, so no field is null.
 */
public final class ActivityMvBinding implements ViewBinding {
    private final FrameLayout rootView;
    public final ImageButton mvBack;
    public final TextView mvError;
    public final ProgressBar mvLoading;
    public final ImageButton mvNext;
    public final ImageButton mvPlay;
    public final ImageButton mvPrev;
    public final ImageButton mvStar;
    public final TextView mvTitle;
    public final PlayerView playerView;

    private ActivityMvBinding(FrameLayout rootView, ImageButton mvBack, TextView mvError, ProgressBar mvLoading, ImageButton mvNext, ImageButton mvPlay, ImageButton mvPrev, ImageButton mvStar, TextView mvTitle, PlayerView playerView) {
        this.rootView = rootView;
        this.mvBack = mvBack;
        this.mvError = mvError;
        this.mvLoading = mvLoading;
        this.mvNext = mvNext;
        this.mvPlay = mvPlay;
        this.mvPrev = mvPrev;
        this.mvStar = mvStar;
        this.mvTitle = mvTitle;
        this.playerView = playerView;
    }

    @Override
    public FrameLayout getRoot() {
        return rootView;
    }

    public static ActivityMvBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    public static ActivityMvBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.activity_mv, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    /**
     * id holds the view being looked up, so the message names the first missing one.
     */
    public static ActivityMvBinding bind(View rootView) {
        int id;
        missingId: {
            id = R.id.mvBack;
            ImageButton mvBack = ViewBindings.findChildViewById(rootView, id);
            if (mvBack == null) {
                break missingId;
            }

            id = R.id.mvError;
            TextView mvError = ViewBindings.findChildViewById(rootView, id);
            if (mvError == null) {
                break missingId;
            }

            id = R.id.mvLoading;
            ProgressBar mvLoading = ViewBindings.findChildViewById(rootView, id);
            if (mvLoading == null) {
                break missingId;
            }

            id = R.id.mvNext;
            ImageButton mvNext = ViewBindings.findChildViewById(rootView, id);
            if (mvNext == null) {
                break missingId;
            }

            id = R.id.mvPlay;
            ImageButton mvPlay = ViewBindings.findChildViewById(rootView, id);
            if (mvPlay == null) {
                break missingId;
            }

            id = R.id.mvPrev;
            ImageButton mvPrev = ViewBindings.findChildViewById(rootView, id);
            if (mvPrev == null) {
                break missingId;
            }

            id = R.id.mvStar;
            ImageButton mvStar = ViewBindings.findChildViewById(rootView, id);
            if (mvStar == null) {
                break missingId;
            }

            id = R.id.mvTitle;
            TextView mvTitle = ViewBindings.findChildViewById(rootView, id);
            if (mvTitle == null) {
                break missingId;
            }

            id = R.id.playerView;
            PlayerView playerView = ViewBindings.findChildViewById(rootView, id);
            if (playerView == null) {
                break missingId;
            }

            return new ActivityMvBinding((FrameLayout) rootView, mvBack, mvError, mvLoading, mvNext, mvPlay, mvPrev, mvStar, mvTitle, playerView);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
