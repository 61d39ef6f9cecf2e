/*
 * Wraps the inflated main-screen layout in a typed holder. inflate builds the tree from
 * R.layout.activity_main and passes its root to bind, which finds seventeen child views by ID and
 * keeps them, with the root, in final fields. The content area is not kept as a plain view: bind
 * wraps it in a ViewContentPagesBinding, so the views inside it are reached through contentHost.
 * Every lookup must succeed or bind throws, naming the first absent ID, and no binding object
 * exists until all are found.
 */
package com.selroza.player.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.card.MaterialCardView;
import com.selroza.player.R;

public final class ActivityMainBinding implements ViewBinding {
    /**
     * Top view of the layout; bind casts the given view to LinearLayout, so a different top
     * element type ends in a ClassCastException.
     */
    private final LinearLayout rootView;
    /**
     * Nested binding for the included content pages, built in bind from the view found under
     * R.id.contentHost rather than stored as a raw View.
     */
    public final ViewContentPagesBinding contentHost;
    public final ImageButton logoutBtn;
    public final TextView miniArtist;
    public final ImageView miniCover;
    public final ImageButton miniNext;
    public final ImageButton miniPlay;
    /**
     * Card holding the mini player; its title, artist, cover and buttons are separate fields found
     * by their own IDs, not looked up through this card.
     */
    public final MaterialCardView miniPlayer;
    public final TextView miniTitle;
    public final ProgressBar progress;
    public final MaterialButton randomBtn;
    public final MaterialButton searchBtn;
    public final EditText searchInput;
    public final ImageButton settingsBtn;
    /**
     * The three tab containers are typed as LinearLayout, so the matching layout elements must be
     * LinearLayout or a subclass for the casts in bind to pass.
     */
    public final LinearLayout tabFavorite;
    public final LinearLayout tabPlay;
    public final LinearLayout tabSearch;
    public final TextView userLabel;

    private ActivityMainBinding(LinearLayout rootView, ViewContentPagesBinding contentHost, ImageButton logoutBtn, TextView miniArtist, ImageView miniCover, ImageButton miniNext, ImageButton miniPlay, MaterialCardView miniPlayer, TextView miniTitle, ProgressBar progress, MaterialButton randomBtn, MaterialButton searchBtn, EditText searchInput, ImageButton settingsBtn, LinearLayout tabFavorite, LinearLayout tabPlay, LinearLayout tabSearch, TextView userLabel) {
        this.rootView = rootView;
        this.contentHost = contentHost;
        this.logoutBtn = logoutBtn;
        this.miniArtist = miniArtist;
        this.miniCover = miniCover;
        this.miniNext = miniNext;
        this.miniPlay = miniPlay;
        this.miniPlayer = miniPlayer;
        this.miniTitle = miniTitle;
        this.progress = progress;
        this.randomBtn = randomBtn;
        this.searchBtn = searchBtn;
        this.searchInput = searchInput;
        this.settingsBtn = settingsBtn;
        this.tabFavorite = tabFavorite;
        this.tabPlay = tabPlay;
        this.tabSearch = tabSearch;
        this.userLabel = userLabel;
    }

    @Override // androidx.viewbinding.ViewBinding
    public LinearLayout getRoot() {
        return this.rootView;
    }

    public static ActivityMainBinding inflate(LayoutInflater inflater) {
        // Inflates with no parent and no attachment, so the returned root is detached.
        return inflate(inflater, null, false);
    }

    /**
     * Inflation always passes false so the layout's own top view comes back; when attachToParent
     * is true the root is added with addView, which requires a non-null parent, and bind runs
     * after that.
     */
    public static ActivityMainBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.activity_main, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    public static ActivityMainBinding bind(View rootView) {
        // id is set before each lookup so that at the throw it holds the ID of the first missing
        // view; for example, if every view through miniPlay is found but miniPlayer is absent, the
        // chain stops with id equal to R.id.miniPlayer.
        int id = R.id.contentHost;
        View contentHost = ViewBindings.findChildViewById(rootView, R.id.contentHost);
        if (contentHost != null) {
            // The nested binding is created as soon as the content host is found, so its own bind
            // call runs before the remaining sixteen lookups.
            ViewContentPagesBinding contentHost2 = ViewContentPagesBinding.bind(contentHost);
            id = R.id.logoutBtn;
            ImageButton logoutBtn = (ImageButton) ViewBindings.findChildViewById(rootView, R.id.logoutBtn);
            if (logoutBtn != null) {
                id = R.id.miniArtist;
                TextView miniArtist = (TextView) ViewBindings.findChildViewById(rootView, R.id.miniArtist);
                if (miniArtist != null) {
                    id = R.id.miniCover;
                    ImageView miniCover = (ImageView) ViewBindings.findChildViewById(rootView, R.id.miniCover);
                    if (miniCover != null) {
                        id = R.id.miniNext;
                        ImageButton miniNext = (ImageButton) ViewBindings.findChildViewById(rootView, R.id.miniNext);
                        if (miniNext != null) {
                            id = R.id.miniPlay;
                            ImageButton miniPlay = (ImageButton) ViewBindings.findChildViewById(rootView, R.id.miniPlay);
                            if (miniPlay != null) {
                                id = R.id.miniPlayer;
                                // Each cast in this chain assumes the layout declares exactly that
                                // type or a subclass; a mismatch throws ClassCastException instead
                                // of the missing-view exception.
                                MaterialCardView miniPlayer = (MaterialCardView) ViewBindings.findChildViewById(rootView, R.id.miniPlayer);
                                if (miniPlayer != null) {
                                    id = R.id.miniTitle;
                                    TextView miniTitle = (TextView) ViewBindings.findChildViewById(rootView, R.id.miniTitle);
                                    if (miniTitle != null) {
                                        id = R.id.progress;
                                        ProgressBar progress = (ProgressBar) ViewBindings.findChildViewById(rootView, R.id.progress);
                                        if (progress != null) {
                                            id = R.id.randomBtn;
                                            MaterialButton randomBtn = (MaterialButton) ViewBindings.findChildViewById(rootView, R.id.randomBtn);
                                            if (randomBtn != null) {
                                                id = R.id.searchBtn;
                                                MaterialButton searchBtn = (MaterialButton) ViewBindings.findChildViewById(rootView, R.id.searchBtn);
                                                if (searchBtn != null) {
                                                    id = R.id.searchInput;
                                                    EditText searchInput = (EditText) ViewBindings.findChildViewById(rootView, R.id.searchInput);
                                                    if (searchInput != null) {
                                                        id = R.id.settingsBtn;
                                                        ImageButton settingsBtn = (ImageButton) ViewBindings.findChildViewById(rootView, R.id.settingsBtn);
                                                        if (settingsBtn != null) {
                                                            id = R.id.tabFavorite;
                                                            LinearLayout tabFavorite = (LinearLayout) ViewBindings.findChildViewById(rootView, R.id.tabFavorite);
                                                            if (tabFavorite != null) {
                                                                id = R.id.tabPlay;
                                                                LinearLayout tabPlay = (LinearLayout) ViewBindings.findChildViewById(rootView, R.id.tabPlay);
                                                                if (tabPlay != null) {
                                                                    id = R.id.tabSearch;
                                                                    LinearLayout tabSearch = (LinearLayout) ViewBindings.findChildViewById(rootView, R.id.tabSearch);
                                                                    if (tabSearch != null) {
                                                                        id = R.id.userLabel;
                                                                        TextView userLabel = (TextView) ViewBindings.findChildViewById(rootView, R.id.userLabel);
                                                                        if (userLabel != null) {
                                                                            // Reached only when all seventeen lookups returned a
                                                                            // view; the root is cast to LinearLayout here, the
                                                                            // one cast not preceded by a null check.
                                                                            return new ActivityMainBinding((LinearLayout) rootView, contentHost2, logoutBtn, miniArtist, miniCover, miniNext, miniPlay, miniPlayer, miniTitle, progress, randomBtn, searchBtn, searchInput, settingsBtn, tabFavorite, tabPlay, tabSearch, userLabel);
                                                                        }
                                                                    }
                                                                }
                                                            }
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        // Runs when any lookup returned null; getResourceName gives the ID's package:type/entry
        // name, so the message names the missing layout element.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
