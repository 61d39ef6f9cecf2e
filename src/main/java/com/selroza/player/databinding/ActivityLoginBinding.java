/*
 * Wraps the inflated login layout in a typed holder. inflate builds the view tree from
 * R.layout.activity_login and hands its root to bind, which looks up the form, the login button,
 * three text fields and the progress bar by ID and keeps them in final fields. Every listed view
 * must be present, or bind throws before any binding object is made.
 */
package com.selroza.player.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.button.MaterialButton;
import com.selroza.player.R;

public final class ActivityLoginBinding implements ViewBinding {
    /**
     * Returned by getRoot; bind casts the supplied view to FrameLayout, so the layout's top
     * element must be one.
     */
    private final FrameLayout rootView;
    public final LinearLayout form;
    public final MaterialButton loginBtn;
    public final EditText passwordInput;
    public final ProgressBar progress;
    public final EditText serverInput;
    public final EditText usernameInput;

    private ActivityLoginBinding(FrameLayout rootView, LinearLayout form, MaterialButton loginBtn, EditText passwordInput, ProgressBar progress, EditText serverInput, EditText usernameInput) {
        this.rootView = rootView;
        this.form = form;
        this.loginBtn = loginBtn;
        this.passwordInput = passwordInput;
        this.progress = progress;
        this.serverInput = serverInput;
        this.usernameInput = usernameInput;
    }

    @Override // androidx.viewbinding.ViewBinding
    public FrameLayout getRoot() {
        return this.rootView;
    }

    public static ActivityLoginBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    /**
     * The inflater always gets false, so the layout's own top view comes back; when attachToParent
     * is true, addView attaches it afterwards, which needs a non-null parent.
     */
    public static ActivityLoginBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.activity_login, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    public static ActivityLoginBinding bind(View rootView) {
        // id is set before each lookup, so when the chain stops it names the first absent view;
        // with form present and loginBtn absent, id is R.id.loginBtn at the throw.
        int id = R.id.form;
        LinearLayout form = (LinearLayout) ViewBindings.findChildViewById(rootView, R.id.form);
        if (form != null) {
            id = R.id.loginBtn;
            MaterialButton loginBtn = (MaterialButton) ViewBindings.findChildViewById(rootView, R.id.loginBtn);
            if (loginBtn != null) {
                id = R.id.passwordInput;
                EditText passwordInput = (EditText) ViewBindings.findChildViewById(rootView, R.id.passwordInput);
                if (passwordInput != null) {
                    id = R.id.progress;
                    ProgressBar progress = (ProgressBar) ViewBindings.findChildViewById(rootView, R.id.progress);
                    if (progress != null) {
                        id = R.id.serverInput;
                        EditText serverInput = (EditText) ViewBindings.findChildViewById(rootView, R.id.serverInput);
                        if (serverInput != null) {
                            id = R.id.usernameInput;
                            EditText usernameInput = (EditText) ViewBindings.findChildViewById(rootView, R.id.usernameInput);
                            if (usernameInput != null) {
                                return new ActivityLoginBinding((FrameLayout) rootView, form, loginBtn, passwordInput, progress, serverInput, usernameInput);
                            }
                        }
                    }
                }
            }
        }
        // Reached only when a lookup returned null; getResourceName turns the ID into its
        // package:type/entry name for the message.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
