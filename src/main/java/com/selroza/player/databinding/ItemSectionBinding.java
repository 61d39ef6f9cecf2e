package com.selroza.player.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.selroza.player.R;

/**
 * Holds the views of item_section. Only bind creates it, after every view is found, so no field is null.
 */
public final class ItemSectionBinding implements ViewBinding {
    private final LinearLayout rootView;
    public final TextView header;

    private ItemSectionBinding(LinearLayout rootView, TextView header) {
        this.rootView = rootView;
        this.header = header;
    }

    @Override
    public LinearLayout getRoot() {
        return rootView;
    }

    public static ItemSectionBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    public static ItemSectionBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.item_section, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    /**
     * id holds the view being looked up, so the message names the first missing one.
     */
    public static ItemSectionBinding bind(View rootView) {
        int id;
        missingId: {
            id = R.id.header;
            TextView header = ViewBindings.findChildViewById(rootView, id);
            if (header == null) {
                break missingId;
            }

            return new ItemSectionBinding((LinearLayout) rootView, header);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
