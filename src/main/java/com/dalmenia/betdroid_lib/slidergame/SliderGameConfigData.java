package com.dalmenia.betdroid_lib.slidergame;

import java.util.HashMap;
import java.util.Map;

/** The slider game's server and the game types offered per country, from the app's settings. */
public class SliderGameConfigData {
    public String baseUrl;
    public int defaultGameType;
    /** Game types by lower-case country code; "default" for the other countries. */
    public Map<String, int[]> gameTypes = new HashMap<>();

    public int[] getSupportedGameTypes(String countryCode) {
        // "GB" is looked up as "gb"; a null code goes straight to the fallback.
        int[] types = countryCode == null ? null : gameTypes.get(countryCode.toLowerCase());
        // An unlisted country gets the "default" types, else a one-element array of
        // defaultGameType, made anew each call.
        return types != null ? types : gameTypes.getOrDefault("default", new int[] {defaultGameType});
    }

    public int getDefaultGameType() {
        return defaultGameType;
    }

    public String getBaseUrl() {
        return baseUrl;
    }
}
