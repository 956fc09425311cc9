/*
 * Holds direct references to 22 views of the rate-the-app sheet, found by id under a FrameLayout
 * root, plus one nullable Boolean variable. The constructor is private, and bind is its only
 * caller: bind looks up each view in turn and either builds the binding or throws, naming the
 * first absent id. The ViewDataBinding hooks are stubs, because setting the variable only stores
 * it.
 */
package com.dalmenia.betdroid_lib.databinding;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.ViewDataBinding;
import androidx.viewbinding.ViewBindings;

import com.dalmenia.betdroid_lib.R;
import com.dalmenia.betdroid_lib.ui.view.LoadingButton;

/**
 * Data binding of the rate-the-app sheet: its views, and the isEpcotEnabled variable that the
 * sheet sets and reads back. The layout binds no expressions, so there is nothing to execute.
 */
public class FragBottomsheetRateTheAppBinding extends ViewDataBinding {
  /** The variable id of isEpcotEnabled. */
  public static final int VARIABLE_IS_EPCOT_ENABLED = 1;

  /**
   * Every view field is final and non-null because bind passes a view only after finding it, so
   * holders need no null checks.
   */
  @NonNull
  public final ConstraintLayout bottomSheet;

  @NonNull
  public final TextView feedbackDesc;

  @NonNull
  public final EditText feedbackEditText;

  @NonNull
  public final LinearLayout feedbackScreen;

  /**
   * Typed as the library's LoadingButton; if the view with this id has another class, the
   * assignment in bind fails with ClassCastException.
   */
  @NonNull
  public final LoadingButton feedbackSubmitBtn;

  @NonNull
  public final TextView feedbackTitle;

  @NonNull
  public final ImageView imgHandle;

  @NonNull
  public final ImageView imgSuccess;

  @NonNull
  public final RatingBar ratingBar;

  @NonNull
  public final LinearLayout ratingBarImages;

  @NonNull
  public final LinearLayout rtaEntryScreen;

  @NonNull
  public final TextView rtaEntryScreenDesc;

  @NonNull
  public final TextView rtaEntryScreenDesc2;

  @NonNull
  public final Button rtaEntryScreenNegativeBtn;

  @NonNull
  public final Button rtaEntryScreenPositiveBtn;

  @NonNull
  public final TextView rtaEntryScreenTitle;

  @NonNull
  public final ImageView rtaFinalDoneLottie;

  @NonNull
  public final Button rtaFinalScrDoneBtn;

  @NonNull
  public final ImageView rtsThumbsup;

  @NonNull
  public final LinearLayout thankYouScreen;

  @NonNull
  public final TextView thankyouScreenDesc;

  @NonNull
  public final TextView thankyouScreenTitle;

  /**
   * Null until set; in this class only the getter reads it.
   */
  @Nullable
  private Boolean isEpcotEnabled;

  private FragBottomsheetRateTheAppBinding(@NonNull FrameLayout root, ConstraintLayout bottomSheet, TextView feedbackDesc, EditText feedbackEditText, LinearLayout feedbackScreen, LoadingButton feedbackSubmitBtn, TextView feedbackTitle, ImageView imgHandle, ImageView imgSuccess, RatingBar ratingBar, LinearLayout ratingBarImages, LinearLayout rtaEntryScreen, TextView rtaEntryScreenDesc, TextView rtaEntryScreenDesc2, Button rtaEntryScreenNegativeBtn, Button rtaEntryScreenPositiveBtn, TextView rtaEntryScreenTitle, ImageView rtaFinalDoneLottie, Button rtaFinalScrDoneBtn, ImageView rtsThumbsup, LinearLayout thankYouScreen, TextView thankyouScreenDesc, TextView thankyouScreenTitle) {
    // No binding component and zero observed local fields, which matches onFieldChange ignoring
    // every change.
    super(null, root, 0);
    this.bottomSheet = bottomSheet;
    this.feedbackDesc = feedbackDesc;
    this.feedbackEditText = feedbackEditText;
    this.feedbackScreen = feedbackScreen;
    this.feedbackSubmitBtn = feedbackSubmitBtn;
    this.feedbackTitle = feedbackTitle;
    this.imgHandle = imgHandle;
    this.imgSuccess = imgSuccess;
    this.ratingBar = ratingBar;
    this.ratingBarImages = ratingBarImages;
    this.rtaEntryScreen = rtaEntryScreen;
    this.rtaEntryScreenDesc = rtaEntryScreenDesc;
    this.rtaEntryScreenDesc2 = rtaEntryScreenDesc2;
    this.rtaEntryScreenNegativeBtn = rtaEntryScreenNegativeBtn;
    this.rtaEntryScreenPositiveBtn = rtaEntryScreenPositiveBtn;
    this.rtaEntryScreenTitle = rtaEntryScreenTitle;
    this.rtaFinalDoneLottie = rtaFinalDoneLottie;
    this.rtaFinalScrDoneBtn = rtaFinalScrDoneBtn;
    this.rtsThumbsup = rtsThumbsup;
    this.thankYouScreen = thankYouScreen;
    this.thankyouScreenDesc = thankyouScreenDesc;
    this.thankyouScreenTitle = thankyouScreenTitle;
  }

  @Nullable
  public Boolean getIsEpcotEnabled() {
    return isEpcotEnabled;
  }

  public void setIsEpcotEnabled(@Nullable Boolean isEpcotEnabled) {
    // Only stores the value: there is no change notification and no rebind, so no view updates
    // when it changes.
    this.isEpcotEnabled = isEpcotEnabled;
  }

  @Override
  public boolean setVariable(int variableId, @Nullable Object variable) {
    // Any other id returns false, the data binding answer for a variable this layout does not
    // declare, so a caller setting a variable from another layout gets false rather than an error.
    if (variableId != VARIABLE_IS_EPCOT_ENABLED) {
      return false;
    }
    // A value that is not a Boolean throws ClassCastException; null is accepted and clears the
    // value.
    setIsEpcotEnabled((Boolean) variable);
    return true;
  }

  @Override
  protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
    return false;
  }

  @Override
  protected void executeBindings() {
  }

  /**
   * Nothing to invalidate, since no binding keeps dirty flags.
   */
  @Override
  public void invalidateAll() {
  }

  /**
   * Always false, so the base class's pending-binding checks find nothing to run.
   */
  @Override
  public boolean hasPendingBindings() {
    return false;
  }

  @NonNull
  public static FragBottomsheetRateTheAppBinding bind(@NonNull View rootView) {
    // id is assigned before each lookup, so after a break out of the missingId block it still
    // holds the id of the view that was not found.
    int id;
    // A labeled block replaces nested ifs: any failed lookup breaks to the error path after the
    // block, and the only way to finish the block is to return the built binding.
    missingId: {
      id = R.id.bottomSheet;
      // findChildViewById searches below the root, not the root itself, and returns null when no
      // view has the id.
      ConstraintLayout bottomSheet = ViewBindings.findChildViewById(rootView, id);
      if (bottomSheet == null) {
        break missingId;
      }

      id = R.id.feedbackDesc;
      TextView feedbackDesc = ViewBindings.findChildViewById(rootView, id);
      if (feedbackDesc == null) {
        break missingId;
      }

      id = R.id.feedbackEditText;
      EditText feedbackEditText = ViewBindings.findChildViewById(rootView, id);
      if (feedbackEditText == null) {
        break missingId;
      }

      id = R.id.feedbackScreen;
      LinearLayout feedbackScreen = ViewBindings.findChildViewById(rootView, id);
      if (feedbackScreen == null) {
        break missingId;
      }

      id = R.id.feedbackSubmitBtn;
      LoadingButton feedbackSubmitBtn = ViewBindings.findChildViewById(rootView, id);
      if (feedbackSubmitBtn == null) {
        break missingId;
      }

      id = R.id.feedbackTitle;
      TextView feedbackTitle = ViewBindings.findChildViewById(rootView, id);
      if (feedbackTitle == null) {
        break missingId;
      }

      id = R.id.imgHandle;
      ImageView imgHandle = ViewBindings.findChildViewById(rootView, id);
      if (imgHandle == null) {
        break missingId;
      }

      id = R.id.imgSuccess;
      ImageView imgSuccess = ViewBindings.findChildViewById(rootView, id);
      if (imgSuccess == null) {
        break missingId;
      }

      id = R.id.ratingBar;
      // The order of lookups decides which id is reported when several views are missing; with
      // both ratingBar and thankYouScreen absent, the error names ratingBar.
      RatingBar ratingBar = ViewBindings.findChildViewById(rootView, id);
      if (ratingBar == null) {
        break missingId;
      }

      id = R.id.ratingBarImages;
      LinearLayout ratingBarImages = ViewBindings.findChildViewById(rootView, id);
      if (ratingBarImages == null) {
        break missingId;
      }

      id = R.id.rtaEntryScreen;
      LinearLayout rtaEntryScreen = ViewBindings.findChildViewById(rootView, id);
      if (rtaEntryScreen == null) {
        break missingId;
      }

      id = R.id.rtaEntryScreenDesc;
      TextView rtaEntryScreenDesc = ViewBindings.findChildViewById(rootView, id);
      if (rtaEntryScreenDesc == null) {
        break missingId;
      }

      id = R.id.rtaEntryScreenDesc2;
      TextView rtaEntryScreenDesc2 = ViewBindings.findChildViewById(rootView, id);
      if (rtaEntryScreenDesc2 == null) {
        break missingId;
      }

      id = R.id.rtaEntryScreenNegativeBtn;
      Button rtaEntryScreenNegativeBtn = ViewBindings.findChildViewById(rootView, id);
      if (rtaEntryScreenNegativeBtn == null) {
        break missingId;
      }

      id = R.id.rtaEntryScreenPositiveBtn;
      Button rtaEntryScreenPositiveBtn = ViewBindings.findChildViewById(rootView, id);
      if (rtaEntryScreenPositiveBtn == null) {
        break missingId;
      }

      id = R.id.rtaEntryScreenTitle;
      TextView rtaEntryScreenTitle = ViewBindings.findChildViewById(rootView, id);
      if (rtaEntryScreenTitle == null) {
        break missingId;
      }

      id = R.id.rtaFinalDoneLottie;
      ImageView rtaFinalDoneLottie = ViewBindings.findChildViewById(rootView, id);
      if (rtaFinalDoneLottie == null) {
        break missingId;
      }

      id = R.id.rtaFinalScrDoneBtn;
      Button rtaFinalScrDoneBtn = ViewBindings.findChildViewById(rootView, id);
      if (rtaFinalScrDoneBtn == null) {
        break missingId;
      }

      id = R.id.rtsThumbsup;
      ImageView rtsThumbsup = ViewBindings.findChildViewById(rootView, id);
      if (rtsThumbsup == null) {
        break missingId;
      }

      id = R.id.thankYouScreen;
      LinearLayout thankYouScreen = ViewBindings.findChildViewById(rootView, id);
      if (thankYouScreen == null) {
        break missingId;
      }

      id = R.id.thankyouScreenDesc;
      TextView thankyouScreenDesc = ViewBindings.findChildViewById(rootView, id);
      if (thankyouScreenDesc == null) {
        break missingId;
      }

      id = R.id.thankyouScreenTitle;
      TextView thankyouScreenTitle = ViewBindings.findChildViewById(rootView, id);
      if (thankyouScreenTitle == null) {
        break missingId;
      }

      // The root is cast to FrameLayout; a layout with another root type fails here with
      // ClassCastException instead of the missing-view error.
      return new FragBottomsheetRateTheAppBinding((FrameLayout) rootView, bottomSheet, feedbackDesc, feedbackEditText, feedbackScreen, feedbackSubmitBtn, feedbackTitle, imgHandle, imgSuccess, ratingBar, ratingBarImages, rtaEntryScreen, rtaEntryScreenDesc, rtaEntryScreenDesc2, rtaEntryScreenNegativeBtn, rtaEntryScreenPositiveBtn, rtaEntryScreenTitle, rtaFinalDoneLottie, rtaFinalScrDoneBtn, rtsThumbsup, thankYouScreen, thankyouScreenDesc, thankyouScreenTitle);
    }
    // getResourceName gives the full package:type/entry name, ending for example in id/ratingBar,
    // so the message identifies the view.
    String missingId = rootView.getResources().getResourceName(id);
    // Thrown as NullPointerException for a required view that the inflated layout lacks, so
    // callers never receive a partly bound object.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
