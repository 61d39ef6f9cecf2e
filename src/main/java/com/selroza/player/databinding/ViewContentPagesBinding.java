/*
 * Connects the views of one inflated layout to typed fields so callers can reach each child
 * without their own lookups. inflate builds the view tree from the layout resource, optionally
 * adds it to a parent, and hands the root to bind. bind finds each of the 33 required children by
 * id, stops at the first one that is absent, and either builds an instance or throws naming that
 * id. Every field is final and set once in the private constructor, so a binding never changes
 * which views it points to.
 */
package com.selroza.player.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.card.MaterialCardView;
import com.selroza.player.R;

public final class ViewContentPagesBinding implements ViewBinding {
  /**
   * Kept private and exposed only through getRoot, which the ViewBinding interface requires; bind
   * casts the root it is given to this type.
   */
  @NonNull
  private final FrameLayout rootView;

  /**
   * Each public field holds the child found under the id of the same name, and is non-null because
   * bind refuses to construct an instance when any lookup fails.
   */
  @NonNull
  public final LinearLayout channelsView;

  @NonNull
  public final TextView favoritesEmpty;

  /**
   * One of four RecyclerView fields (favoritesList, mvList, playlistList, resultsList); adapters
   * and layout managers are not set here, so the caller must attach them.
   */
  @NonNull
  public final RecyclerView favoritesList;

  @NonNull
  public final FrameLayout favoritesView;

  @NonNull
  public final TextView hotDesc;

  @NonNull
  public final TextView hotNow;

  @NonNull
  public final ScrollView hotPanel;

  @NonNull
  public final MaterialButton hotPlayBtn;

  @NonNull
  public final LinearLayout kidsCards;

  @NonNull
  public final TextView kidsEmpty;

  @NonNull
  public final ScrollView kidsPanel;

  @NonNull
  public final TextView mvEmpty;

  @NonNull
  public final TextView mvLead;

  @NonNull
  public final RecyclerView mvList;

  @NonNull
  public final LinearLayout mvPanel;

  @NonNull
  public final MaterialButton mvSearchBtn;

  /**
   * The only editable field; its text is whatever the user typed, with no reading or filtering
   * done in this class.
   */
  @NonNull
  public final EditText mvq;

  @NonNull
  public final MaterialButton pillHot;

  @NonNull
  public final MaterialButton pillKids;

  @NonNull
  public final MaterialButton pillMv;

  @NonNull
  public final TextView playlistEmpty;

  @NonNull
  public final TextView playlistLabel;

  @NonNull
  public final RecyclerView playlistList;

  @NonNull
  public final LinearLayout playlistView;

  @NonNull
  public final TextView resultsEmpty;

  @NonNull
  public final RecyclerView resultsList;

  @NonNull
  public final FrameLayout resultsView;

  @NonNull
  public final MaterialButton resumeBtn;

  @NonNull
  public final MaterialCardView resumeCard;

  /**
   * Declared as a TextView, not a button, so callers see only TextView methods unless they cast.
   */
  @NonNull
  public final TextView resumeClose;

  @NonNull
  public final TextView resumeKicker;

  @NonNull
  public final TextView resumeMeta;

  @NonNull
  public final TextView resumeTitle;

  /**
   * Private, so instances come only from bind. Arguments are positional and many share a type.
   * Swapping hotDesc and hotNow, both TextView, would still compile but bind each field to the
   * other's view.
   */
  private ViewContentPagesBinding(@NonNull FrameLayout rootView, @NonNull LinearLayout channelsView,
      @NonNull TextView favoritesEmpty, @NonNull RecyclerView favoritesList,
      @NonNull FrameLayout favoritesView, @NonNull TextView hotDesc, @NonNull TextView hotNow,
      @NonNull ScrollView hotPanel, @NonNull MaterialButton hotPlayBtn,
      @NonNull LinearLayout kidsCards, @NonNull TextView kidsEmpty, @NonNull ScrollView kidsPanel,
      @NonNull TextView mvEmpty, @NonNull TextView mvLead, @NonNull RecyclerView mvList,
      @NonNull LinearLayout mvPanel, @NonNull MaterialButton mvSearchBtn, @NonNull EditText mvq,
      @NonNull MaterialButton pillHot, @NonNull MaterialButton pillKids,
      @NonNull MaterialButton pillMv, @NonNull TextView playlistEmpty,
      @NonNull TextView playlistLabel, @NonNull RecyclerView playlistList,
      @NonNull LinearLayout playlistView, @NonNull TextView resultsEmpty,
      @NonNull RecyclerView resultsList, @NonNull FrameLayout resultsView,
      @NonNull MaterialButton resumeBtn, @NonNull MaterialCardView resumeCard,
      @NonNull TextView resumeClose, @NonNull TextView resumeKicker, @NonNull TextView resumeMeta,
      @NonNull TextView resumeTitle) {
    // No null checks happen here; the non-null guarantee rests entirely on bind checking every
    // lookup first.
    this.rootView = rootView;
    this.channelsView = channelsView;
    this.favoritesEmpty = favoritesEmpty;
    this.favoritesList = favoritesList;
    this.favoritesView = favoritesView;
    this.hotDesc = hotDesc;
    this.hotNow = hotNow;
    this.hotPanel = hotPanel;
    this.hotPlayBtn = hotPlayBtn;
    this.kidsCards = kidsCards;
    this.kidsEmpty = kidsEmpty;
    this.kidsPanel = kidsPanel;
    this.mvEmpty = mvEmpty;
    this.mvLead = mvLead;
    this.mvList = mvList;
    this.mvPanel = mvPanel;
    this.mvSearchBtn = mvSearchBtn;
    this.mvq = mvq;
    this.pillHot = pillHot;
    this.pillKids = pillKids;
    this.pillMv = pillMv;
    this.playlistEmpty = playlistEmpty;
    this.playlistLabel = playlistLabel;
    this.playlistList = playlistList;
    this.playlistView = playlistView;
    this.resultsEmpty = resultsEmpty;
    this.resultsList = resultsList;
    this.resultsView = resultsView;
    this.resumeBtn = resumeBtn;
    this.resumeCard = resumeCard;
    this.resumeClose = resumeClose;
    this.resumeKicker = resumeKicker;
    this.resumeMeta = resumeMeta;
    this.resumeTitle = resumeTitle;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ViewContentPagesBinding inflate(@NonNull LayoutInflater inflater) {
    // Passes a null parent and false, so the root gets no layout params from a parent and nothing
    // is attached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ViewContentPagesBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false here keeps the inflater from attaching. A non-null parent is still used to
    // build the root's layout params, so attaching by hand below keeps them.
    View root = inflater.inflate(R.layout.view_content_pages, parent, false);
    // Precondition: parent must be non-null when attachToParent is true, otherwise addView throws
    // a NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    // The root is attached before bind runs, so if a required child is missing the exception is
    // thrown with the view already added to the parent.
    return bind(root);
  }

  @NonNull
  public static ViewContentPagesBinding bind(@NonNull View rootView) {
    // Looks up each required child in turn; the first missing one is reported by its id.
    int id;
    // The labelled block lets each failed lookup jump straight to the error code below, skipping
    // the return. The label and the later local String share a name but live in separate
    // namespaces.
    missingId: {
      id = R.id.channelsView;
      // findChildViewById is generic, so the target type comes from the assignment. A view that
      // exists under this id but has another type fails with a ClassCastException here, not with
      // the missing-id message.
      LinearLayout channelsView = ViewBindings.findChildViewById(rootView, id);
      if (channelsView == null) {
        break missingId;
      }

      id = R.id.favoritesEmpty;
      TextView favoritesEmpty = ViewBindings.findChildViewById(rootView, id);
      if (favoritesEmpty == null) {
        break missingId;
      }

      id = R.id.favoritesList;
      RecyclerView favoritesList = ViewBindings.findChildViewById(rootView, id);
      if (favoritesList == null) {
        break missingId;
      }

      id = R.id.favoritesView;
      FrameLayout favoritesView = ViewBindings.findChildViewById(rootView, id);
      if (favoritesView == null) {
        break missingId;
      }

      // Lookups run in the same order as the fields. If both hotDesc and resumeTitle are missing,
      // only hotDesc is reported, and the second gap shows up only after the first is added.
      id = R.id.hotDesc;
      TextView hotDesc = ViewBindings.findChildViewById(rootView, id);
      if (hotDesc == null) {
        break missingId;
      }

      id = R.id.hotNow;
      TextView hotNow = ViewBindings.findChildViewById(rootView, id);
      if (hotNow == null) {
        break missingId;
      }

      id = R.id.hotPanel;
      ScrollView hotPanel = ViewBindings.findChildViewById(rootView, id);
      if (hotPanel == null) {
        break missingId;
      }

      id = R.id.hotPlayBtn;
      MaterialButton hotPlayBtn = ViewBindings.findChildViewById(rootView, id);
      if (hotPlayBtn == null) {
        break missingId;
      }

      id = R.id.kidsCards;
      LinearLayout kidsCards = ViewBindings.findChildViewById(rootView, id);
      if (kidsCards == null) {
        break missingId;
      }

      id = R.id.kidsEmpty;
      TextView kidsEmpty = ViewBindings.findChildViewById(rootView, id);
      if (kidsEmpty == null) {
        break missingId;
      }

      id = R.id.kidsPanel;
      ScrollView kidsPanel = ViewBindings.findChildViewById(rootView, id);
      if (kidsPanel == null) {
        break missingId;
      }

      id = R.id.mvEmpty;
      TextView mvEmpty = ViewBindings.findChildViewById(rootView, id);
      if (mvEmpty == null) {
        break missingId;
      }

      id = R.id.mvLead;
      TextView mvLead = ViewBindings.findChildViewById(rootView, id);
      if (mvLead == null) {
        break missingId;
      }

      id = R.id.mvList;
      RecyclerView mvList = ViewBindings.findChildViewById(rootView, id);
      if (mvList == null) {
        break missingId;
      }

      id = R.id.mvPanel;
      LinearLayout mvPanel = ViewBindings.findChildViewById(rootView, id);
      if (mvPanel == null) {
        break missingId;
      }

      id = R.id.mvSearchBtn;
      MaterialButton mvSearchBtn = ViewBindings.findChildViewById(rootView, id);
      if (mvSearchBtn == null) {
        break missingId;
      }

      // id is reassigned before every lookup so that, at any break, it names exactly the view that
      // was not found.
      id = R.id.mvq;
      EditText mvq = ViewBindings.findChildViewById(rootView, id);
      if (mvq == null) {
        break missingId;
      }

      id = R.id.pillHot;
      MaterialButton pillHot = ViewBindings.findChildViewById(rootView, id);
      if (pillHot == null) {
        break missingId;
      }

      id = R.id.pillKids;
      MaterialButton pillKids = ViewBindings.findChildViewById(rootView, id);
      if (pillKids == null) {
        break missingId;
      }

      id = R.id.pillMv;
      MaterialButton pillMv = ViewBindings.findChildViewById(rootView, id);
      if (pillMv == null) {
        break missingId;
      }

      id = R.id.playlistEmpty;
      TextView playlistEmpty = ViewBindings.findChildViewById(rootView, id);
      if (playlistEmpty == null) {
        break missingId;
      }

      id = R.id.playlistLabel;
      TextView playlistLabel = ViewBindings.findChildViewById(rootView, id);
      if (playlistLabel == null) {
        break missingId;
      }

      id = R.id.playlistList;
      RecyclerView playlistList = ViewBindings.findChildViewById(rootView, id);
      if (playlistList == null) {
        break missingId;
      }

      id = R.id.playlistView;
      LinearLayout playlistView = ViewBindings.findChildViewById(rootView, id);
      if (playlistView == null) {
        break missingId;
      }

      id = R.id.resultsEmpty;
      TextView resultsEmpty = ViewBindings.findChildViewById(rootView, id);
      if (resultsEmpty == null) {
        break missingId;
      }

      id = R.id.resultsList;
      RecyclerView resultsList = ViewBindings.findChildViewById(rootView, id);
      if (resultsList == null) {
        break missingId;
      }

      id = R.id.resultsView;
      FrameLayout resultsView = ViewBindings.findChildViewById(rootView, id);
      if (resultsView == null) {
        break missingId;
      }

      id = R.id.resumeBtn;
      MaterialButton resumeBtn = ViewBindings.findChildViewById(rootView, id);
      if (resumeBtn == null) {
        break missingId;
      }

      id = R.id.resumeCard;
      MaterialCardView resumeCard = ViewBindings.findChildViewById(rootView, id);
      if (resumeCard == null) {
        break missingId;
      }

      id = R.id.resumeClose;
      TextView resumeClose = ViewBindings.findChildViewById(rootView, id);
      if (resumeClose == null) {
        break missingId;
      }

      id = R.id.resumeKicker;
      TextView resumeKicker = ViewBindings.findChildViewById(rootView, id);
      if (resumeKicker == null) {
        break missingId;
      }

      id = R.id.resumeMeta;
      TextView resumeMeta = ViewBindings.findChildViewById(rootView, id);
      if (resumeMeta == null) {
        break missingId;
      }

      // This is the last check. Passing it means all 33 locals are non-null and definitely
      // assigned for the constructor call.
      id = R.id.resumeTitle;
      TextView resumeTitle = ViewBindings.findChildViewById(rootView, id);
      if (resumeTitle == null) {
        break missingId;
      }

      // The cast requires the root of the bound tree to be a FrameLayout. Any other root type
      // throws a ClassCastException even when every child was found.
      return new ViewContentPagesBinding((FrameLayout) rootView, channelsView, favoritesEmpty,
          favoritesList, favoritesView, hotDesc, hotNow, hotPanel, hotPlayBtn, kidsCards, kidsEmpty,
          kidsPanel, mvEmpty, mvLead, mvList, mvPanel, mvSearchBtn, mvq, pillHot, pillKids, pillMv,
          playlistEmpty, playlistLabel, playlistList, playlistView, resultsEmpty, resultsList,
          resultsView, resumeBtn, resumeCard, resumeClose, resumeKicker, resumeMeta, resumeTitle);
    }
    // This is reached only through a break, so id still holds the lookup that failed, and lookups
    // after it never ran. getResourceName gives the full name, for example
    // "com.selroza.player:id/mvq", and throws if the id has no resource entry.
    String missingId = rootView.getResources().getResourceName(id);
    // Uses the resource name from the line above, so the message tells which required view the
    // layout lacks instead of printing a bare integer.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
