package com.ixsafen.android.sdk.capture.component.document.internal.utils

import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStoreOwner

/** The view model of the given owner, such as the parent fragment, made on first use. */
internal inline fun <reified VM : ViewModel> Fragment.viewModels(noinline ownerProducer: () -> ViewModelStoreOwner): Lazy<VM> =
    lazy(LazyThreadSafetyMode.NONE) { ViewModelProvider(ownerProducer())[VM::class.java] }
