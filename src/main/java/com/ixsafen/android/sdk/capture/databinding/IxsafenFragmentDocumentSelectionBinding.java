/*
 * View binding for the document selection layout. inflate() inflates the layout and bind() looks
 * up its four TextViews by id, so callers get typed fields instead of findViewById calls. Lookups
 * run in a fixed order and stop at the first absent id, which is then reported by name.
 */
package com.ixsafen.android.sdk.capture.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBindings;

import com.ixsafen.android.sdk.capture.R;

/**
 * Holds the four document options of the document selection layout; all are required.
 */
public final class IxsafenFragmentDocumentSelectionBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView drivingLicence;

  @NonNull
  public final TextView identityCard;

  @NonNull
  public final TextView passport;

  @NonNull
  public final TextView residencePermit;

  private IxsafenFragmentDocumentSelectionBinding(@NonNull LinearLayout rootView,
      @NonNull TextView drivingLicence, @NonNull TextView identityCard, @NonNull TextView passport,
      @NonNull TextView residencePermit) {
    this.rootView = rootView;
    this.drivingLicence = drivingLicence;
    this.identityCard = identityCard;
    this.passport = passport;
    this.residencePermit = residencePermit;
  }

  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static IxsafenFragmentDocumentSelectionBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static IxsafenFragmentDocumentSelectionBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated with attachToParent false and added by hand, so the returned root is the layout
    // itself, not the parent that inflating with attach would return.
    View root = inflater.inflate(R.layout.ixsafen_fragment_document_selection, parent, false);
    if (attachToParent) {
      // parent must be non-null when attachToParent is true, or this throws NullPointerException.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static IxsafenFragmentDocumentSelectionBinding bind(@NonNull View rootView) {
    // Holds the id being looked up, so after a break it still names the view that was missing.
    int id;
    // Labelled block: any break skips the return below and lands at the error after the block.
    missingId: {
      id = R.id.drivingLicence;
      TextView drivingLicence = ViewBindings.findChildViewById(rootView, id);
      if (drivingLicence == null) {
        break missingId;
      }

      id = R.id.identityCard;
      TextView identityCard = ViewBindings.findChildViewById(rootView, id);
      if (identityCard == null) {
        break missingId;
      }

      id = R.id.passport;
      TextView passport = ViewBindings.findChildViewById(rootView, id);
      if (passport == null) {
        break missingId;
      }

      id = R.id.residencePermit;
      TextView residencePermit = ViewBindings.findChildViewById(rootView, id);
      if (residencePermit == null) {
        break missingId;
      }

      // The cast requires the layout's root to be a LinearLayout; any other root type throws
      // ClassCastException.
      return new IxsafenFragmentDocumentSelectionBinding((LinearLayout) rootView, drivingLicence,
          identityCard, passport, residencePermit);
    }
    // Example: if passport is absent, id is R.id.passport here, and the message ends with its name
    // in package:id/passport form.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
