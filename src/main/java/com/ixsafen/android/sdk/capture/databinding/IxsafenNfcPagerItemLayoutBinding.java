/*
 * Gives typed access to the image and text views of the ixsafen_nfc_pager_item_layout layout. Both
 * inflate overloads pass the inflated root to bind, which requires both children and a
 * ConstraintLayout root before it calls the private constructor.
 */
package com.ixsafen.android.sdk.capture.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;

import androidx.viewbinding.ViewBindings;

import com.ixsafen.android.sdk.capture.R;

public final class IxsafenNfcPagerItemLayoutBinding {
  /**
   * Cast from the view passed to bind, so a root that is not a ConstraintLayout throws
   * ClassCastException.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageView nfcPagerItemImageView;

  @NonNull
  public final TextView nfcPagerItemText;

  private IxsafenNfcPagerItemLayoutBinding(@NonNull ConstraintLayout rootView,
      @NonNull ImageView nfcPagerItemImageView, @NonNull TextView nfcPagerItemText) {
    this.rootView = rootView;
    this.nfcPagerItemImageView = nfcPagerItemImageView;
    this.nfcPagerItemText = nfcPagerItemText;
  }

  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static IxsafenNfcPagerItemLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static IxsafenNfcPagerItemLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent is used only for layout parameters here; attaching is done separately and needs a
    // non-null parent.
    View root = inflater.inflate(R.layout.ixsafen_nfc_pager_item_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static IxsafenNfcPagerItemLayoutBinding bind(@NonNull View rootView) {
    int id;
    // id tracks the current lookup. If nfcPagerItemText is missing, the first lookup succeeds, id
    // is left at R.id.nfcPagerItemText and the exception below names it.
    missingId: {
      id = R.id.nfcPagerItemImageView;
      ImageView nfcPagerItemImageView = ViewBindings.findChildViewById(rootView, id);
      if (nfcPagerItemImageView == null) {
        break missingId;
      }

      id = R.id.nfcPagerItemText;
      TextView nfcPagerItemText = ViewBindings.findChildViewById(rootView, id);
      if (nfcPagerItemText == null) {
        break missingId;
      }

      return new IxsafenNfcPagerItemLayoutBinding((ConstraintLayout) rootView, nfcPagerItemImageView,
          nfcPagerItemText);
    }
    // The message carries the resource name rather than the raw integer ID.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
