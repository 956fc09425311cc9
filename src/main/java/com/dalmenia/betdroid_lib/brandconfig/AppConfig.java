/*
 * Reads the raw JSON resource on the first call to instance(), binds it onto a fresh AppConfig
 * through JsonFields, and keeps that object for the life of the process. The fields are public and
 * named after the JSON keys because JsonFields fills them by reflection. A key absent from the
 * file leaves the field's initial value, so the nested settings objects start non-null while
 * playMarket, localization and the strings stay null. The accessors only return fields, except
 * getPosUrl, which lets a system property replace the file's address.
 */
package com.dalmenia.betdroid_lib.brandconfig;

import android.content.Context;

import com.dalmenia.betdroid_lib.BetdroidApplication;
import com.dalmenia.betdroid_lib.R;
import com.dalmenia.betdroid_lib.initialize.loadtask.configs.PlayMarketConfig;
import com.dalmenia.betdroid_lib.slidergame.SliderGameConfigData;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.Map;

/**
 * The app's settings, read once from res/raw/app_config.json. The POS server's address may be
 * overridden by the system property betdroid.pos.url.
 */
public class AppConfig {

    private static AppConfig instance;

    public String posUrl;
    public PortalConfig portal = new PortalConfig();
    public FeaturesConfig features = new FeaturesConfig();
    public FeedbackConfig feedback = new FeedbackConfig();
    public PlayMarketConfig playMarket;
    public SliderGameConfigData sliderGame = new SliderGameConfigData();
    public BrandConfig brand = new BrandConfig();
    public AppUrls.Portal portalUrls = new AppUrls.Portal();
    public AppUrls.Casino casinoUrls = new AppUrls.Casino();
    public AppUrls.Cashier cashierUrls = new AppUrls.Cashier();
    /** The site's localised texts by key. */
    public Map<String, Object> localization;
    public boolean stadiumMode;
    /** The country the app serves, as a two-letter code. */
    public String country;
    public String supportEmail;

    public static class PortalConfig {
        public boolean enable;
        public boolean m2Migrated;

        public boolean isEnable() {
            return enable;
        }

        public boolean isM2Migrated() {
            return m2Migrated;
        }
    }

    public static class FeaturesConfig {
        public boolean enableFreeBets;
        public boolean enableRTA3;
        public boolean enableEpcotFeature;

        public boolean isEnableFreeBets() {
            return enableFreeBets;
        }

        public boolean isEnableRTA3() {
            return enableRTA3;
        }

        public boolean isEnableEpcotFeature() {
            return enableEpcotFeature;
        }
    }

    public static class FeedbackConfig {
        public String brandName;
        public int feedbackTextMaxLength;
    }

    /**
     * Synchronized so that concurrent first calls load once; if load throws, instance stays null
     * and the next call reads the file again.
     */
    public static synchronized AppConfig instance() {
        if (instance == null) {
            instance = load(BetdroidApplication.instance());
        }
        return instance;
    }

    static AppConfig load(Context context) {
        // try-with-resources closes the stream on both paths. An unreadable file or malformed JSON
        // becomes an unchecked IllegalStateException, so callers of instance() declare nothing.
        try (InputStream in = context.getResources().openRawResource(R.raw.app_config)) {
            String json = new String(in.readAllBytes(), StandardCharsets.UTF_8);
            return JsonFields.bind(new JSONObject(json), new AppConfig());
        } catch (IOException | JSONException e) {
            throw new IllegalStateException("app_config.json", e);
        }
    }

    public String getPosUrl() {
        // The property wins when it is set; otherwise the file's value is returned, which is null
        // if the key was absent.
        return System.getProperty("betdroid.pos.url", posUrl);
    }

    public PortalConfig getPortalConfig() {
        return portal;
    }

    public FeaturesConfig getFeaturesConfig() {
        return features;
    }

    public FeedbackConfig getFeedbackConfig() {
        return feedback;
    }

    public PlayMarketConfig getPlayMarketConfig() {
        return playMarket;
    }

    public SliderGameConfigData getSliderGameConfig() {
        return sliderGame;
    }
}
