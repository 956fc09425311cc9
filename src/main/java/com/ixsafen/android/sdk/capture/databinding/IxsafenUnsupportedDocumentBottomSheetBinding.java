/*
 * Gives typed access to the two buttons and two text views of the
 * ixsafen_unsupported_document_bottom_sheet layout. Inflation through either overload ends in
 * bind, which finds the four required children in order. If one is absent, bind throws a
 * NullPointerException naming the first missing child instead of building a partly filled object.
 */
package com.ixsafen.android.sdk.capture.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import androidx.viewbinding.ViewBindings;

import com.ixsafen.android.sdk.capture.R;

public final class IxsafenUnsupportedDocumentBottomSheetBinding {
  @NonNull
  private final RelativeLayout rootView;

  /**
   * Unlike the NFC select binding, these fields use the platform android.widget.Button, so views
   * with these IDs must be of that class or a subclass.
   */
  @NonNull
  public final Button alternativeDocument;

  @NonNull
  public final TextView description;

  @NonNull
  public final Button dismiss;

  @NonNull
  public final TextView title;

  private IxsafenUnsupportedDocumentBottomSheetBinding(@NonNull RelativeLayout rootView,
      @NonNull Button alternativeDocument, @NonNull TextView description, @NonNull Button dismiss,
      @NonNull TextView title) {
    this.rootView = rootView;
    this.alternativeDocument = alternativeDocument;
    this.description = description;
    this.dismiss = dismiss;
    this.title = title;
  }

  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static IxsafenUnsupportedDocumentBottomSheetBinding inflate(
      @NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static IxsafenUnsupportedDocumentBottomSheetBinding inflate(
      @NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
    // The root gets layout parameters for parent without being attached. With attachToParent true,
    // a null parent causes NullPointerException in addView.
    View root = inflater.inflate(R.layout.ixsafen_unsupported_document_bottom_sheet, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static IxsafenUnsupportedDocumentBottomSheetBinding bind(@NonNull View rootView) {
    int id;
    // id is reassigned before every lookup. If dismiss is missing, alternativeDocument and
    // description are found, id holds R.id.dismiss and title is never looked up.
    missingId: {
      id = R.id.alternativeDocument;
      Button alternativeDocument = ViewBindings.findChildViewById(rootView, id);
      if (alternativeDocument == null) {
        break missingId;
      }

      id = R.id.description;
      TextView description = ViewBindings.findChildViewById(rootView, id);
      if (description == null) {
        break missingId;
      }

      id = R.id.dismiss;
      Button dismiss = ViewBindings.findChildViewById(rootView, id);
      if (dismiss == null) {
        break missingId;
      }

      id = R.id.title;
      TextView title = ViewBindings.findChildViewById(rootView, id);
      if (title == null) {
        break missingId;
      }

      // Reached only when all four lookups returned non-null; the cast requires a RelativeLayout
      // root.
      return new IxsafenUnsupportedDocumentBottomSheetBinding((RelativeLayout) rootView,
          alternativeDocument, description, dismiss, title);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
