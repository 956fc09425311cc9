package androidx.databinding;

import com.dalmenia.betdroid_lib.databinding.BetdroidDataBinderMapper;

/**
 * The mapper that DataBindingUtil looks for, which the data binding compiler writes in an app
 * build; written by hand here, with the library's one data binding layout.
 */
public class DataBinderMapperImpl extends MergedDataBinderMapper {
  DataBinderMapperImpl() {
    // Registers the library's mapper so DataBindingUtil can find the rate-the-app sheet's binding
    // class.
    addMapper(new BetdroidDataBinderMapper());
  }
}
