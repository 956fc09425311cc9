/*
 * Gives typed access to the views of the ixsafen_fragment_flow_progress layout. Both inflate
 * overloads end in bind, and bind can also be called on a root that is already inflated. bind
 * looks up six required children in a fixed order and builds an instance only when all are found,
 * so every public field is non-null once an object exists.
 */
package com.ixsafen.android.sdk.capture.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import androidx.viewbinding.ViewBindings;

import com.ixsafen.android.sdk.capture.R;

public final class IxsafenFragmentFlowProgressBinding {
  /**
   * Set from the view passed to bind, which is cast to RelativeLayout, so a root of another type
   * fails with ClassCastException.
   */
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final View accessibilityView;

  @NonNull
  public final FrameLayout frameOverlayContainer;

  @NonNull
  public final TextView mainText;

  @NonNull
  public final View middle;

  @NonNull
  public final RelativeLayout progressContainer;

  @NonNull
  public final ProgressBar timerProgress;

  private IxsafenFragmentFlowProgressBinding(@NonNull RelativeLayout rootView,
      @NonNull View accessibilityView, @NonNull FrameLayout frameOverlayContainer,
      @NonNull TextView mainText, @NonNull View middle, @NonNull RelativeLayout progressContainer,
      @NonNull ProgressBar timerProgress) {
    this.rootView = rootView;
    this.accessibilityView = accessibilityView;
    this.frameOverlayContainer = frameOverlayContainer;
    this.mainText = mainText;
    this.middle = middle;
    this.progressContainer = progressContainer;
    this.timerProgress = timerProgress;
  }

  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static IxsafenFragmentFlowProgressBinding inflate(@NonNull LayoutInflater inflater) {
    // Same as inflating with no parent and no attachment.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static IxsafenFragmentFlowProgressBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent with false lets the inflater create layout parameters suited to parent
    // without attaching the view; attachment happens just below, before binding. When
    // attachToParent is true, a null parent makes addView throw NullPointerException.
    View root = inflater.inflate(R.layout.ixsafen_fragment_flow_progress, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static IxsafenFragmentFlowProgressBinding bind(@NonNull View rootView) {
    int id;
    // id is set before each lookup, so breaking out leaves it at the first missing view. If
    // mainText is absent, two lookups succeed, id holds R.id.mainText and the remaining three
    // lookups are skipped.
    missingId: {
      id = R.id.accessibilityView;
      View accessibilityView = ViewBindings.findChildViewById(rootView, id);
      if (accessibilityView == null) {
        break missingId;
      }

      id = R.id.frameOverlayContainer;
      FrameLayout frameOverlayContainer = ViewBindings.findChildViewById(rootView, id);
      if (frameOverlayContainer == null) {
        break missingId;
      }

      id = R.id.mainText;
      TextView mainText = ViewBindings.findChildViewById(rootView, id);
      if (mainText == null) {
        break missingId;
      }

      id = R.id.middle;
      View middle = ViewBindings.findChildViewById(rootView, id);
      if (middle == null) {
        break missingId;
      }

      id = R.id.progressContainer;
      RelativeLayout progressContainer = ViewBindings.findChildViewById(rootView, id);
      if (progressContainer == null) {
        break missingId;
      }

      id = R.id.timerProgress;
      ProgressBar timerProgress = ViewBindings.findChildViewById(rootView, id);
      if (timerProgress == null) {
        break missingId;
      }

      return new IxsafenFragmentFlowProgressBinding((RelativeLayout) rootView, accessibilityView,
          frameOverlayContainer, mainText, middle, progressContainer, timerProgress);
    }
    // getResourceName turns the numeric ID into its package-qualified name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
