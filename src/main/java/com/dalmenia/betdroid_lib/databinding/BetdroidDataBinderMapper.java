/*
 * Serves the single layout frag_bottomsheet_rate_the_app: it maps the layout's tag to its id,
 * binds a root view of that layout, and names the one variable id. For any other layout, tag or id
 * it answers null or 0, and it binds no layout with several roots.
 */
package com.dalmenia.betdroid_lib.databinding;

import android.view.View;

import androidx.databinding.DataBinderMapper;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.dalmenia.betdroid_lib.R;

/** Finds the library's data binding class for a layout, as the data binding compiler's mapper does. */
public class BetdroidDataBinderMapper extends DataBinderMapper {

  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View view, int layoutId) {
    return layoutId == R.layout.frag_bottomsheet_rate_the_app ? FragBottomsheetRateTheAppBinding.bind(view) : null;
  }

  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View[] views, int layoutId) {
    return null;
  }

  @Override
  public int getLayoutId(String tag) {
    return "layout/frag_bottomsheet_rate_the_app_0".equals(tag) ? R.layout.frag_bottomsheet_rate_the_app : 0;
  }

  @Override
  public String convertBrIdToString(int id) {
    return id == FragBottomsheetRateTheAppBinding.VARIABLE_IS_EPCOT_ENABLED ? "isEpcotEnabled" : null;
  }
}
