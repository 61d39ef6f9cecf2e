package com.selroza.player.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.button.MaterialButton;
import com.selroza.player.R;

/**
 * Holds the views of activity_settings. Only bind creates it, after every view is found, so no field is null.
 */
public final class ActivitySettingsBinding implements ViewBinding {
    private final LinearLayout rootView;
    public final ImageButton backBtn;
    public final MaterialButton checkBtn;
    public final EditText updateUrlInput;
    public final TextView versionValue;

    private ActivitySettingsBinding(LinearLayout rootView, ImageButton backBtn, MaterialButton checkBtn, EditText updateUrlInput, TextView versionValue) {
        this.rootView = rootView;
        this.backBtn = backBtn;
        this.checkBtn = checkBtn;
        this.updateUrlInput = updateUrlInput;
        this.versionValue = versionValue;
    }

    @Override
    public LinearLayout getRoot() {
        return rootView;
    }

    public static ActivitySettingsBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    public static ActivitySettingsBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.activity_settings, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    /**
     * id holds the view being looked up, so the message names the first missing one.
     */
    public static ActivitySettingsBinding bind(View rootView) {
        int id;
        missingId: {
            id = R.id.backBtn;
            ImageButton backBtn = ViewBindings.findChildViewById(rootView, id);
            if (backBtn == null) {
                break missingId;
            }

            id = R.id.checkBtn;
            MaterialButton checkBtn = ViewBindings.findChildViewById(rootView, id);
            if (checkBtn == null) {
                break missingId;
            }

            id = R.id.updateUrlInput;
            EditText updateUrlInput = ViewBindings.findChildViewById(rootView, id);
            if (updateUrlInput == null) {
                break missingId;
            }

            id = R.id.versionValue;
            TextView versionValue = ViewBindings.findChildViewById(rootView, id);
            if (versionValue == null) {
                break missingId;
            }

            return new ActivitySettingsBinding((LinearLayout) rootView, backBtn, checkBtn, updateUrlInput, versionValue);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
