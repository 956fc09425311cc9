/*
 * Gives typed access to the ten required views of the ixsafen_fragment_nfc_select layout, two of
 * which are the SDK's own Button and ShadowedScrollView widgets. The inflate overloads inflate the
 * layout and hand its root to bind, and bind can also take an existing root. bind checks each ID
 * in a fixed order and constructs the object only after all ten are found. The private constructor
 * therefore receives only non-null views, and the final fields never change afterwards.
 */
package com.ixsafen.android.sdk.capture.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import androidx.viewbinding.ViewBindings;

import com.ixsafen.android.sdk.capture.R;
import com.ixsafen.android.sdk.capture.ui.widget.Button;
import com.ixsafen.android.sdk.capture.ui.widget.ShadowedScrollView;

public final class IxsafenFragmentNfcSelectBinding {
  /**
   * The root passed to bind, cast to RelativeLayout; a root of any other type throws
   * ClassCastException.
   */
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final LinearLayout descriptionContainer;

  @NonNull
  public final ImageView docTypeImage;

  /**
   * This Button is the SDK's widget class, not android.widget.Button, so the view with this ID
   * must be of that class.
   */
  @NonNull
  public final Button primaryAction;

  @NonNull
  public final ShadowedScrollView scrollView;

  @NonNull
  public final Button secondaryAction;

  @NonNull
  public final ImageView stepIcon;

  @NonNull
  public final TextView stepTitle;

  @NonNull
  public final RelativeLayout stepsContainer;

  @NonNull
  public final TextView subtitle;

  @NonNull
  public final TextView title;

  private IxsafenFragmentNfcSelectBinding(@NonNull RelativeLayout rootView,
      @NonNull LinearLayout descriptionContainer, @NonNull ImageView docTypeImage,
      @NonNull Button primaryAction, @NonNull ShadowedScrollView scrollView,
      @NonNull Button secondaryAction, @NonNull ImageView stepIcon, @NonNull TextView stepTitle,
      @NonNull RelativeLayout stepsContainer, @NonNull TextView subtitle, @NonNull TextView title) {
    this.rootView = rootView;
    this.descriptionContainer = descriptionContainer;
    this.docTypeImage = docTypeImage;
    this.primaryAction = primaryAction;
    this.scrollView = scrollView;
    this.secondaryAction = secondaryAction;
    this.stepIcon = stepIcon;
    this.stepTitle = stepTitle;
    this.stepsContainer = stepsContainer;
    this.subtitle = subtitle;
    this.title = title;
  }

  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static IxsafenFragmentNfcSelectBinding inflate(@NonNull LayoutInflater inflater) {
    // Same as the three-argument form with a null parent and no attachment, so the root is
    // returned detached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static IxsafenFragmentNfcSelectBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating against parent without attaching still gives the root layout parameters of
    // parent's type. When attachToParent is true, parent must be non-null or addView throws
    // NullPointerException.
    View root = inflater.inflate(R.layout.ixsafen_fragment_nfc_select, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static IxsafenFragmentNfcSelectBinding bind(@NonNull View rootView) {
    int id;
    // Each lookup first records its ID in id, so a break leaves id naming the first view not
    // found. With only title missing, nine lookups succeed, id holds R.id.title and the message
    // names it.
    missingId: {
      id = R.id.descriptionContainer;
      LinearLayout descriptionContainer = ViewBindings.findChildViewById(rootView, id);
      if (descriptionContainer == null) {
        break missingId;
      }

      id = R.id.docTypeImage;
      ImageView docTypeImage = ViewBindings.findChildViewById(rootView, id);
      if (docTypeImage == null) {
        break missingId;
      }

      id = R.id.primaryAction;
      // findChildViewById is generic, so the cast to this field's type happens on assignment. A
      // view with this ID but another class throws ClassCastException here rather than returning
      // null.
      Button primaryAction = ViewBindings.findChildViewById(rootView, id);
      if (primaryAction == null) {
        break missingId;
      }

      id = R.id.scrollView;
      ShadowedScrollView scrollView = ViewBindings.findChildViewById(rootView, id);
      if (scrollView == null) {
        break missingId;
      }

      id = R.id.secondaryAction;
      Button secondaryAction = ViewBindings.findChildViewById(rootView, id);
      if (secondaryAction == null) {
        break missingId;
      }

      id = R.id.stepIcon;
      ImageView stepIcon = ViewBindings.findChildViewById(rootView, id);
      if (stepIcon == null) {
        break missingId;
      }

      id = R.id.stepTitle;
      TextView stepTitle = ViewBindings.findChildViewById(rootView, id);
      if (stepTitle == null) {
        break missingId;
      }

      id = R.id.stepsContainer;
      RelativeLayout stepsContainer = ViewBindings.findChildViewById(rootView, id);
      if (stepsContainer == null) {
        break missingId;
      }

      id = R.id.subtitle;
      TextView subtitle = ViewBindings.findChildViewById(rootView, id);
      if (subtitle == null) {
        break missingId;
      }

      id = R.id.title;
      TextView title = ViewBindings.findChildViewById(rootView, id);
      if (title == null) {
        break missingId;
      }

      return new IxsafenFragmentNfcSelectBinding((RelativeLayout) rootView, descriptionContainer,
          docTypeImage, primaryAction, scrollView, secondaryAction, stepIcon, stepTitle,
          stepsContainer, subtitle, title);
    }
    // Resolves the failing numeric ID to its resource name for the exception text.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
