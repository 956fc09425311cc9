package com.dalmenia.betdroid_lib.carousel

/** The screens of the home screen's carousel. */
enum class CarouselType {
    /**
     * The only entry, so a when over this type needs just this branch.
     */
    ACCOUNT_INFO,
}
