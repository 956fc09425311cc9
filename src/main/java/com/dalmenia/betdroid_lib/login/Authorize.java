/*
 * Logs a user in against the POS backend and sets up, or later tears down, the app-wide state that
 * follows. startLogin or startAutoLogin keeps the calling activity weakly, runs the POS call on a
 * background task and passes the response to processLoginResponse. Errors go to
 * processErrorLoginResponse; success goes to processPendingWorkflow, which finalizes the login,
 * shows a terms dialog or queues a workflow web page. Most results go back as extras written onto
 * the activity's intent, before onPostExecuteLogin hands the activity to
 * AuthorizePostLoginManager. One shared instance holds the login listeners, the procedure
 * listeners of the current run and the executing flag, and logout undoes what onLoggedIn sets up.
 */
package com.dalmenia.betdroid_lib.login;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;

import com.dalmenia.betdroid_lib.AppHelper;
import com.dalmenia.betdroid_lib.AppState;
import com.dalmenia.betdroid_lib.BetdroidApplication;
import com.dalmenia.betdroid_lib.LoginListener;
import com.dalmenia.betdroid_lib.Prefs;
import com.dalmenia.betdroid_lib.R;
import com.dalmenia.betdroid_lib.UTAppState;
import com.dalmenia.betdroid_lib.brandconfig.AppConfig;
import com.dalmenia.betdroid_lib.brandconfig.AppUrls;
import com.dalmenia.betdroid_lib.data.DataCache;
import com.dalmenia.betdroid_lib.exceptions.HttpConnectionError;
import com.dalmenia.betdroid_lib.initialize.loadtask.PeriodicalUpdateTaskHelper;
import com.dalmenia.betdroid_lib.initialize.loadtask.configs.SingleInitConfig;
import com.dalmenia.betdroid_lib.live_alerts.LiveAlertsManager;
import com.dalmenia.betdroid_lib.pos.Balance;
import com.dalmenia.betdroid_lib.pos.ClosureData;
import com.dalmenia.betdroid_lib.pos.KYCData;
import com.dalmenia.betdroid_lib.pos.NotLoggedInException;
import com.dalmenia.betdroid_lib.pos.PosManager;
import com.dalmenia.betdroid_lib.pos.ResponseError;
import com.dalmenia.betdroid_lib.pos.Userdata;
import com.dalmenia.betdroid_lib.slidergame.SliderGameConfigData;
import com.dalmenia.betdroid_lib.tracking.Tracker;
import com.dalmenia.betdroid_lib.tracking.WrapperAppsFlyerTracker;
import com.dalmenia.betdroid_lib.ui.activity.CommonWebViewActivity;
import com.dalmenia.betdroid_lib.ui.activity.WorkflowWebViewActivity;
import com.dalmenia.betdroid_lib.ui.fragment.AuthorizeTACDialog;
import com.dalmenia.betdroid_lib.util.LocaleHelper;
import com.dalmenia.betdroid_lib.util.StringHelper;
import com.dalmenia.betdroid_lib.util.UiHelper;
import com.dalmenia.slidergamelib.SliderAuthorize;
import com.dalmenia.slidergamelib.SliderGameManager;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicBoolean;

import support.BackgroundTask;
import support.Logger;

/**
 * Singleton reached through instance(); the private constructor keeps other code from making a
 * second copy with its own listener lists.
 */
public class Authorize implements LoginConstants.AuthorizeIntentType {

    /**
     * Set to true in startAutoLogin's background step just before the POS auto login call, and
     * reset to false only in onLoggedIn, so it stays true after an auto login that never reaches
     * onLoggedIn.
     */
    public static final AtomicBoolean wasAutoLoginfromUI = new AtomicBoolean(false);

    /**
     * Gets the listener passed to each start call; the task's post step notifies these listeners
     * and then clears the list.
     */
    private List<LoginProcedureListener> loginProcedureListeners = new ArrayList<>();

    /**
     * Points to the activity of the most recent start call and is replaced on each one; every
     * helper reads it and skips its activity work once the activity has been collected.
     */
    private WeakReference<? extends FragmentActivity> mActivity;
    /**
     * Copy-on-write, so listeners can be added or removed while onLoggedIn or
     * onReceiveLoginFailMessage iterates without a ConcurrentModificationException.
     */
    private final List<LoginListener> mLoginListeners = new CopyOnWriteArrayList<LoginListener>();
    /**
     * True from a login task's pre step until its post step; isLoginExecuting() exposes it.
     */
    private AtomicBoolean isLoginExecuting = new AtomicBoolean(false);

    private static final String TAG = Authorize.class.getName();
    /**
     * Volatile so the double-checked locking in instance() never publishes a half-built object.
     */
    private static volatile Authorize instance;

    private Authorize(){

    }

    private void addErrorMessageToIntent(final Intent oIntent, final String message) {
        // A null or empty message is replaced by a string resource, so "error_message" is always
        // written and replaces any earlier value.
        String messageError = message == null || message.isEmpty() ? BetdroidApplication.instance().getResources().getString(R.string.string_empty) : message;
        oIntent.putExtra("error_message", messageError);
    }

    /**
     * Static; if the POS has no closure data for the session, the slider flag on the user data is
     * left untouched. Otherwise the slider game is marked blocked when casino details are missing
     * or blocked.
     */
    public static void checkUserClosure(AuthorizeData authorizeData) {
        PosManager posManager = PosManager.instance();
        ClosureData closureData = posManager.getClosureData(authorizeData.getPosSession());
        if (null != closureData) {
            ClosureData.ClosureDetails closureDetailsCasino = closureData.getDetailsForProduct(ClosureData.PRODUCT_ID_CASINO);
            boolean isCasinoClosed = null == closureDetailsCasino || closureDetailsCasino.isBlocked();
            authorizeData.getUserData().setSliderGameBlockedInClosureDetails(isCasinoClosed);
        }
    }

    /**
     * Callbacks for one login run: the start methods call onPreExecute in the task's pre step and
     * onProcessLoginFinished in its post step, and the list is also handed to
     * AuthorizePostLoginManager.
     */
    public interface LoginProcedureListener {
        /**
         * Invoked before the login background task starts executing
         */
        void onPreExecute();

        /**
         * Invoked when login process finished
         */
        void onProcessLoginFinished();

        /**
         * Invoked when login failed
         *
         * @param statusCode status code from pos response
         * @param errorCode  error code from error from pos response
         */
        void onFailedToLogin(int statusCode, int errorCode);
    }

    /**
     * Runs on the login task's background thread, reached through processPendingWorkflow when the
     * workflow type is 0. It may stop early twice (post-login page, "za" country) before onLogin;
     * only the full path publishes the session and user data.
     */
    private void finalizeLogin(LoginResponse successLoginRespone) {
        Logger.info(TAG, "finalizeLogin: " + successLoginRespone);
        FragmentActivity oActivity = mActivity.get();
        if (oActivity != null) {

            Intent intent = oActivity.getIntent();
            String workflowType = intent.getStringExtra("external_workflow_type");
            // Read and then removed, so the workflow type affects only this one finalize pass.
            oActivity.getIntent().removeExtra("external_workflow_type");

            // Example: the brand shows account changes and the extra is absent. A post-login web
            // page intent is prepared and login stops here; a later pass that carries
            // "show_postlogin_page" continues past this block.
            if (BetdroidApplication.instance().getBrandConfig().isShowAccountChanges() &&
                !"show_postlogin_page".equals(workflowType)) {
                Intent i = new Intent(oActivity, CommonWebViewActivity.class).
                        putExtra("intent.extra.transferred.url", AppUrls.portal().getPostLogin());
                i.putExtra("intent.extra.key.show_postlogin_page",
                        "show_postlogin_page");

                // save initial intent
                oActivity.getIntent().putExtra("intent.extra.key.show_postlogin_page",
                        "show_postlogin_page");
                // Copies the first-time flag only when it is present, so the web page intent never
                // gets a flag the activity did not have.
                if (oActivity.getIntent().hasExtra("intent.extra.key.first_time_login")) {
                    i.putExtra("intent.extra.key.first_time_login",
                            oActivity.getIntent().getBooleanExtra("intent.extra.key.first_time_login", false));
                }
                // The intent is only stored, not started, and the return skips tracking, push
                // registration, the closure check and onLogin.
                oActivity.getIntent().putExtra("intent.extra.key.show_postlogin_page_launch_intent", i);
                return;
            }
            // Clears the marker a previous pass may have left, so it does not stick to later
            // logins.
            oActivity.getIntent().removeExtra("intent.extra.key.show_postlogin_page");

            String postDepositDeeplinkToken = "";
            int accountId = successLoginRespone.getAccountId();
            // Only a positive account id triggers login tracking and the deep link handoff.
            if (accountId > 0) {
                Tracker.handleLoginComplete(BetdroidApplication.instance(), successLoginRespone.getAccountId());
                WrapperAppsFlyerTracker.clearRegistrationPayload();
                if (!Prefs.isPostDepositDeeplinkIgnored()) {
                    postDepositDeeplinkToken = Prefs.getPostDepositDeepLink();
                }
                // Marked ignored after the first read, so later logins get an empty token.
                // Example: first login after a deposit deep link passes the stored token, the next
                // one passes "".
                Prefs.setPostDepositDeeplinkIgnored(true);
            }

            PosSession olSession = Session.instance().getPosSession();
            AuthorizeData lAuthorizeData = PosManager.instance()
                    .getAuthorizeData(successLoginRespone, olSession);

            // Stops with message extras when either country code matches; the session stays
            // unauthorized, as the start methods set it before processLoginResponse, because
            // onLogin is never reached.
            if (isSouthAfricaUsers(lAuthorizeData)) {
                intent.putExtra("info_message", oActivity.getString(R.string.string_empty));
                intent.putExtra("title_message", (String) null);
                return;
            }

            // Push registration runs synchronously here on the background thread, before the
            // UI-side setup.
            sendGcmTokenToServer(olSession);

            // Done before onLogin so the slider flag is already on the user data that onLoggedIn
            // publishes.
            checkUserClosure(lAuthorizeData);

            // Only posts to the UI thread; the steps below keep running on the background thread
            // alongside it.
            onLogin(lAuthorizeData);

            KYCData kycData = null;
            // The KYC data stays null unless the brand enables verification, and handleKYCData
            // then adds nothing.
            if (BetdroidApplication.instance().getBrandConfig().isKYCVerificationEnabled()) {
                kycData = PosManager.instance().getKYCData();
            }
            Tracker.handleLoginCompleteResponse(successLoginRespone, kycData);

            String category = successLoginRespone.getClaimValues().getValue("http://api.bwin.com/v3/user/accountcategoryId");
            handleKYCData(category, kycData, intent);

            Logger.Category type = Logger.Category.Web;
            Logger.log(type, "loginResponse.getUserData().getLastLogin().getTime() = " + successLoginRespone.getUserData().getLastLogin().getTime());

            Logger.log(type, "is event registration was catched = " + oActivity.getIntent()
                    .hasExtra("intent.extra.key.first_time_login"));

            //a last login time of 0 means this is the account's very first login
            if (successLoginRespone.getUserData().getLastLogin().getTime() == 0
                    && !oActivity.getIntent()
                    .hasExtra("intent.extra.key.first_time_login")) {

                intent.putExtra("intent.extra.key.first_time_login", true);
                Logger.log(type, "(Authorize) FTD will be shown after login");
                Logger.log(type, "loginResponse.getAccountId() = " + successLoginRespone.getAccountId());
                if (successLoginRespone.getAccountId() > 0) {
                    Tracker.handleSuccessfullRegistration(successLoginRespone.getAccountId());
                }
            }

            // The token extra is added only when non-empty, so the intent never carries an empty
            // deep link.
            if (!StringHelper.isEmptyString(postDepositDeeplinkToken)) {
                intent.putExtra("post_login_deposit_deeplink", postDepositDeeplinkToken);
            }
        }
    }

    private void handleKYCData(String category, KYCData kycData, Intent intent) {
        // Verification status 3 skips the KYC bundle. Otherwise the bundle is added while at least
        // one day is left. At zero days it is added only for account category "3"; a null category
        // does not match.
        if (kycData != null && kycData.getVerificationStatus() != 3) {
            // Example: 2 days left gives a bundle with 2; 0 days with category "3" gives 0; 0 days
            // with any other category, or a negative count, adds no bundle.
            if (kycData.getVerificationDaysLeft() >= 1 ||
                    (kycData.getVerificationDaysLeft() == 0 && "3".equals(category))) {
                Bundle kycBundle = new Bundle();
                kycBundle.putInt("kyc_data_id", kycData.getVerificationDaysLeft());
                intent.putExtra("kyc_bundle", kycBundle);
            }
        }
    }

    /**
     * Lazy double-checked creation: the lock is taken only while the instance is still null.
     */
    public static Authorize instance() {
        if (instance == null) {
            synchronized (Authorize.class) {
                if (instance == null) {
                    instance = new Authorize();
                }
            }
        }
        return instance;
    }

    private boolean isSouthAfricaUsers(AuthorizeData lAuthorizeData) {
        // Compares the user's profile country and the app's country id with "za", ignoring case; a
        // null value never matches, and either one matching returns true.
        String countryString = lAuthorizeData.getUserData().getCountry();
        String countryIso2 = BetdroidApplication.instance().getCountryID();
        if ((countryString != null && countryString.equalsIgnoreCase("za")) ||
                (countryIso2 != null && countryIso2.equalsIgnoreCase("za"))) {
            return true;
        }
        return false;
    }

    /**
     * Builds a SliderAuthorize from the login data, the slider config and app state, then logs in
     * to the slider game manager; called on the UI thread from onLogin.
     */
    private void loginToSliderGame(AuthorizeData data) {
        BetdroidApplication application = BetdroidApplication.instance();
        SliderGameConfigData sliderGameConfig = AppConfig.instance().getSliderGameConfig();
        String countryCode = application.getCountryID();

        // Game types are picked by the app's country id, which is also sent as the ip country,
        // while countryCode takes the country from the user's profile.
        int[] gameTypes = sliderGameConfig.getSupportedGameTypes(countryCode);
        int defaultGameType = sliderGameConfig.getDefaultGameType();
        String ipAddress = application.getIpAddressFromPos();
        if (null == ipAddress) {
            // The builder gets a fixed address when the POS reported none, so it never receives
            // null.
            ipAddress = "0.0.0.0";
        }
        String baseUrl = sliderGameConfig.getBaseUrl();
        Userdata userdata = data.getUserData();
        Balance userBalance = userdata.getBalance();
        SliderAuthorize sliderAuth = new SliderAuthorize.Builder()
                .accountName(data.getUserName())
                .screenName(data.getScreenName())
                .currencyCode(userBalance.getCurrency())
                .countryCode(userdata.getCountry())
                .ipCountryCode(countryCode)
                .authToken(data.getPosSession()
                        .getSsoTokenString())
                .nameIdentifier(data.getNameIdentifier())
                .brand(BetdroidApplication.instance().getString(R.string.unity_brand_name))
                .gameTypes(gameTypes)
                .defaultGameType(defaultGameType)
                .language(LocaleHelper.getLanguagePrefix())
                .ipAddress(ipAddress)
                .baseUrl(baseUrl)
                .build();
        // Only IllegalStateException is caught and logged, so a slider failure does not stop the
        // login; other exceptions reach the UI thread.
        try {
            SliderGameManager.login(sliderAuth);
        } catch (IllegalStateException e) {
            Logger.warn(TAG, "Missing Slider Games authorize " + e);
        }
    }

    /**
     * Runs on the UI thread and makes the login take effect: user data, session, live alerts,
     * update task, credentials, free bets, listeners, cache and tracking, in that order.
     */
    private void onLoggedIn(final AuthorizeData data, boolean isLogin) {
        Activity activity = mActivity.get();
        boolean saveCredentials = true;
        if (null != activity) {
            // Defaults to saving when the extra is missing; removed so it applies only to this
            // login.
            saveCredentials = activity.getIntent().getBooleanExtra("save_credentials", true);
            activity.getIntent().removeExtra("save_credentials");
        }

        wasAutoLoginfromUI.set(false);
        BetdroidApplication bda = BetdroidApplication.instance();

        Userdata userData = data.getUserData();
        String userName = data.getUserName();

        bda.setUserData(userData);
        bda.setUserName(userName);

        bda.getSettingsManager().onLoggedIn(data, isLogin);


        final Session session = Session.instance();
        session.setPosSession(data.getPosSession());
        // The only place in this class that sets the session authorized; the start methods keep it
        // false until this point.
        session.setAuthorized(true);

        LiveAlertsManager.instance().updateLiveAlerts(data.getLiveAlertSubscriptionData());

        // Starts the post-login update task on the first login and forces a refresh when it is
        // already running, so there is never a second copy of the task.
        if (!PeriodicalUpdateTaskHelper.getInstance().isPostLoginPosDataUpdateTaskActive()) {
            PeriodicalUpdateTaskHelper.getInstance().startPeriodicalPostLoginPosDataUpdateTask();
        } else {
            PeriodicalUpdateTaskHelper.getInstance().forceUpdatePostLoginPosDataTask();
        }

        if (saveCredentials) {
            // Runs only when saving is allowed; it works from the credentials startLogin passed to
            // AutoLoginHelper in its pre step.
            AutoLoginHelper.getInstance().saveUserCredentials();
            Prefs.setLastUsername(bda, userName);
        }

        // With free bets turned off the store is emptied, so no free bets from an earlier account
        // stay visible.
        if (AppConfig.instance().getFeaturesConfig().isEnableFreeBets()) {
            bda.getFreebetStorage().update(data.getFreeBetList());
        } else {
            bda.getFreebetStorage().clear();
        }

        for (LoginListener lsner : mLoginListeners) {
            lsner.receiveLoginMessage();
        }
        // The data cache is cleared after the listeners are notified, so data fetched afterwards
        // reflects the logged-in user.
        DataCache.removeAll();
        // Logged-in tracking is skipped while the app is in stadium state.
        if(! SingleInitConfig.instance().checkCurrentStateIsStadium(BetdroidApplication.instance())) {
            Tracker.handleLoggedInStateChange(true);
        }
        AppState.wasLoggedIn.set(true);
        UTAppState.getLoginAnimationListener().endAnimation();
    }

    /**
     * If the activity is already gone nothing runs, so the session is not authorized and no user
     * data is set.
     */
    private void onLogin(final AuthorizeData authorizeData) {
        if (null != mActivity.get()) {
            mActivity.get().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    onLoggedIn(authorizeData, true);
                    loginToSliderGame(authorizeData);
                }
            });
        }
    }

    public boolean isLoggedIn() {
        // Asks PosManager rather than the Session flag that onLoggedIn sets.
        return PosManager.instance().isLoggedIn();
    }

    public boolean isLoginExecuting() {
        return isLoginExecuting.get();
    }

    public void logout(Context context) {
        // Same as redirecting home with no callback.
        logout(context, true);
    }

    public void logout(Context context, boolean redirectToHome) {
        logout(context, redirectToHome, null);
    }

    /**
     * Ends the POS session in the background, then clears the session and the user's data, opens
     * the home screen if asked, and runs the runnable.
     */
    public void logout(Context context, final boolean redirectToHome, final Runnable runnable) {
        // The application context is kept so the task holds no activity and can still launch the
        // home screen.
        final Context appContext = context.getApplicationContext();
        // Captured before the task starts; the local cleanup below runs even when it is null.
        final PosSession posSession = Session.instance().getPosSession();
        new BackgroundTask<Void, Void, Void>() {
            @Override
            public Void doInBackground(Void... params) {
                if (posSession != null) {
                    // A failed POS logout is only logged, and the local state is still cleared in
                    // onPostExecute.
                    try {
                        PosManager.instance().logout(posSession);
                    } catch (Exception e) {
                        Logger.warn(TAG, "POS logout failed " + e);
                    }
                }
                return null;
            }

            @Override
            public void onPostExecute(Void result) {
                // Runs on the main thread and undoes what onLoggedIn set: session, user data, free
                // bets, update task, cache and tracking state.
                Session.instance().setPosSession(null);
                Session.instance().setAuthorized(false);
                BetdroidApplication bda = BetdroidApplication.instance();
                bda.setUserData(null);
                bda.setUserName(null);
                bda.getFreebetStorage().clear();
                PeriodicalUpdateTaskHelper.getInstance().stopPeriodicalPostLoginPosDataUpdateTask();
                DataCache.removeAll();
                Tracker.handleLoggedInStateChange(false);
                if (redirectToHome) {
                    Intent home = new Intent(appContext, AppHelper.getInstance().getHomeActivityClass());
                    // NEW_TASK is needed to start an activity from the application context;
                    // CLEAR_TOP reuses an existing home screen and drops the activities above it.
                    home.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    appContext.startActivity(home);
                }
                // The callback runs after the redirect is requested, whether or not the POS logout
                // succeeded.
                if (runnable != null) {
                    runnable.run();
                }
            }
        }.execute();
    }

    public void addLoginListener(LoginListener lsner) {
        mLoginListeners.add(lsner);
    }

    public void removeLoginListener(LoginListener lsner) {
        mLoginListeners.remove(lsner);
    }

    private void onReceiveLoginFailMessage(ResponseError responseError) {
        // Only status 403 counts as an authentication failure; a null error counts as not
        // authenticated.
        boolean isAuth = responseError != null && responseError.statusCode == 403 ;
        boolean isSetUpProcess = false;
        if (mActivity.get() != null) {
            // Read once and removed; a deep link manual login keeps the saved auto login data even
            // on 403.
            isSetUpProcess = mActivity.get().getIntent().getBooleanExtra("deeplink_manual_login", false);
            mActivity.get().getIntent().removeExtra("deeplink_manual_login");
        }
        // Example: 403 from an ordinary login tells AutoLoginHelper about the failure and clears
        // the username; 403 from a deep link manual login, or a 500, does neither.
        if (isAuth && !isSetUpProcess) {
            AutoLoginHelper.getInstance().onLoginAuthenticationFail();
            BetdroidApplication.instance().setUserName(null);
        }
        synchronized (mLoginListeners) {
            for (LoginListener lsner : mLoginListeners) {
                lsner.receiveLoginFailMessage();
            }
        }
    }

    private void processErrorLoginResponse(LoginResponse loginResponse)  {
        ResponseError responseError = loginResponse.getResponseError();
        int errorMessage;
        // The BPOS error code picks the message resource; any code not listed takes the default
        // branch.
        switch (responseError.errorCode) {
            case 616:
                errorMessage = R.string.string_empty;
                break;
            case 601:
                errorMessage = R.string.string_empty;
                break;
            case 602:
                errorMessage = R.string.string_empty;
                break;
            case 603:
                errorMessage = R.string.string_empty;
                break;
            case 611:
                errorMessage = R.string.string_empty;
                break;
            case 610:
                errorMessage = R.string.string_empty;
                break;
            case 609:
                errorMessage = R.string.string_empty;
                break;
            case 606:
                errorMessage = R.string.string_empty;
                break;
            case 607:
                errorMessage = R.string.string_empty;
                break;
            case 608:
                errorMessage = R.string.string_empty;
                break;
            case 605:
            case 620:
                errorMessage = R.string.string_empty;
                break;
            case 201:
                errorMessage = R.string.string_empty;
                break;
            case 655:
                errorMessage = R.string.string_empty;
                break;
            case 617:
                errorMessage = R.string.string_empty;
                break;
            case 613:
                errorMessage = R.string.string_empty;
                break;
            case 600:
                errorMessage = R.string.string_empty;
                break;
            case 663:
                errorMessage = R.string.string_empty;
                break;
            case 660:
                errorMessage = R.string.string_empty;
                break;
            case 662:
                errorMessage = R.string.string_empty;
                break;
            case 661:
                errorMessage = R.string.string_empty;
                break;
            case 664:
                errorMessage = R.string.string_empty;
                break;
            case 665:
                errorMessage = R.string.string_empty;
                break;
            case 667:
                errorMessage = R.string.string_empty;
                break;
            case 668:
                errorMessage = R.string.string_empty;
                break;
            case 669:
                errorMessage = R.string.string_empty;
                break;
            case 675:
                errorMessage = R.string.string_empty;
                break;
            case 676:
                errorMessage = R.string.string_empty;
                break;
            case 677:
                errorMessage = R.string.string_empty;
                break;
            case 678:
                errorMessage = R.string.string_empty;
                break;
            case 666:
                errorMessage = R.string.string_empty;
                break;
            // other BPOS error codes will be handled as 'generic' error message
            default:
                errorMessage = R.string.string_empty;
                break;
        }
        // Tracking and the fail listeners run before the intent extras are written, and they run
        // even when the activity is gone.
        Tracker.handleLoginError(loginResponse);
        onReceiveLoginFailMessage(responseError);
        Activity activity = mActivity.get();
        if (activity != null) {
            Intent intent = activity.getIntent();
            // Status and error codes go on the intent next to the message text for the screen to
            // read.
            intent.putExtra("status_id", responseError.statusCode);
            intent.putExtra("error_id", responseError.errorCode);
            addErrorMessageToIntent(intent,
                    UiHelper.replaceLabelEmail(activity.getString(errorMessage)));
        }
    }

    /**
     * Called on a background thread with the caller's strong activity reference. Any exception
     * from either branch ends as an error message on the intent; only NotLoggedInException leaves
     * the authorized flag as it was.
     */
    private void processLoginResponse(Activity activity, LoginResponse loginResponse) {
        try {
            if (loginResponse.hasError()) {
                processErrorLoginResponse(loginResponse);
            } else {
                processPendingWorkflow(loginResponse);
            }
        } catch (NotLoggedInException e) {
            Logger.error(Authorize.class.getName(), "NotLogged error", e);
            Tracker.handleLoginBPOSException(e);
            addErrorMessageToIntent(activity.getIntent(), activity.getString(R.string.string_empty));
        } catch (HttpConnectionError e) {
            Logger.error(Authorize.class.getName(), "Connection error", e);
            Session.instance().setAuthorized(false);
            Tracker.handleLoginHttpConnectionException(e);
            addErrorMessageToIntent(activity.getIntent(), activity.getString(R.string.string_empty));
        } catch (Exception e) {
            Logger.error(Authorize.class.getName(), "Unknown error", e);
            Session.instance().setAuthorized(false);
            Tracker.handleLoginException(e);
            addErrorMessageToIntent(activity.getIntent(), activity.getString(R.string.string_empty));
        }
    }

    private void processPendingWorkflow(LoginResponse loginResponse) {
        // Workflow type 0 finishes the login, 1 shows the terms dialog, and every other type goes
        // to the portal workflow page or to an error.
        if (loginResponse.getWorkflowType() == 0) {
            finalizeLogin(loginResponse);
        } else if (loginResponse.getWorkflowType() == 1) {
            Tracker.handleLoginWorkflow(loginResponse);
            FragmentActivity fragmentActivity = mActivity.get();
            if (fragmentActivity != null) {
                AuthorizeTACDialog lfDialog = new AuthorizeTACDialog();
                Bundle lBundle = new Bundle();
                lBundle.putInt("AuthorizeUIType", 3);
                lfDialog.setArguments(lBundle);
                lfDialog.show(fragmentActivity.getSupportFragmentManager(), AuthorizeTACDialog.class.getCanonicalName());

                // The "do_nothing" marker makes onPostExecuteLogin skip the post-login manager
                // while the dialog is open.
                fragmentActivity.getIntent().putExtra("do_nothing", true);
            }
        } else {
            FragmentActivity fragmentActivity = mActivity.get();
            if (fragmentActivity != null) {
                if (AppConfig.instance().getPortalConfig().isEnable()) {
                    Tracker.handleLoginWorkflow(loginResponse);
                    //Pending workflow
                    Intent i = new Intent(fragmentActivity, WorkflowWebViewActivity.class);
                    i.putExtra("username", loginResponse.getUserName());
                    i.putExtra("workflowType", loginResponse.getWorkflowType());
                    i.putExtra("sessionToken", loginResponse.getSessionToken());
                    i.putExtra("userToken", loginResponse.getUserToken());

                    // save initial intent
                    fragmentActivity.getIntent().putExtra(
                            "intent.extra.key.show_postlogin_page_launch_intent", i);
                    fragmentActivity.getIntent().putExtra(
                            "intent.extra.key.show_postlogin_page",
                            "show_postlogin_page");
                } else {
                    //portal is not enabled
                    Tracker.handleLoginError(null);
                    addErrorMessageToIntent(fragmentActivity.getIntent(), fragmentActivity.getString(R.string.string_empty));
                }
            }
        }
    }

    private void showInfoDialog(Activity activity, String info, String title) {
        // The dialog cannot be dismissed by an outside touch, and a null title leaves the default
        // title.
        Dialog dialog = UiHelper.createDialog(activity, info, null);
        if (title != null) {
            dialog.setTitle(title);
        }
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }


    public void finalizeTACWorkflow(Activity activity) {

        // Completes the pending workflow on the POS synchronously on the caller's thread; the new
        // tokens are stored and the result goes through processLoginResponse again, so type 0 then
        // leads to finalizeLogin.
        LoginResponse loginResponse = PosManager.instance().finalizeWorkflow();

        Session.instance().updateTokens(loginResponse.getSessionToken(), loginResponse.getUserToken());
        Session.instance().setSsoTokenString(loginResponse.getSsoToken());

        // Stays unauthorized until onLoggedIn runs, as in the start methods.
        Session.instance().setAuthorized(false);

        processLoginResponse(activity, loginResponse);
    }

    /**
     * Called from each login task's post step on the main thread, before the procedure listener
     * list is cleared.
     */
    public void onPostExecuteLogin() {
        FragmentActivity activity = mActivity.get();
        if (null != activity) {
            // Consumes the marker set when the terms dialog was shown, so the post-login manager
            // runs only once the workflow is done.
            if (activity.getIntent().hasExtra("do_nothing")) {
                activity.getIntent().removeExtra("do_nothing");
                return;
            }

            AuthorizePostLoginManager lManager = new AuthorizePostLoginManager(activity);
            lManager.addLoginProcedureListener(loginProcedureListeners);
            lManager.run();
        }
    }

    public void sendGcmTokenToServer(final PosSession posSession) {
        BetdroidApplication bda = BetdroidApplication.instance();

        // Registers only when the device supports push and has a token; the POS result is only
        // logged, so a failure does not stop the login.
        if (bda.isDeviceSupportGcm()
                && bda.isRegisteredOnGCM()) {
            final String token = bda.getGcmDeviceToken();
            boolean result = PosManager.instance().registerForPushNotifications(posSession, token);
            Logger.debug(getClass().getName(), "GCM: is registered on Pos=" + result);
        }
    }

    /**
     * Logs in with an SSO token and then follows the same response path as startLogin.
     */
    public void startAutoLogin(final FragmentActivity activity, final String ssoToken,
                               LoginProcedureListener listener) {
        mActivity = new WeakReference<>(activity);
        loginProcedureListeners.add(listener);

        new BackgroundTask<Void, Void, Void>() {

            @Override
            public void onPreExecute() {
                // Here the executing flag is set before the listeners are notified; startLogin
                // notifies them first.
                isLoginExecuting.set(true);
                for (LoginProcedureListener lsner : loginProcedureListeners) {
                    lsner.onPreExecute();
                }
                UTAppState.getLoginAnimationListener().beginAnimation();
            }

            @Override
            public Void doInBackground(Void... params) {

                // A null activity skips the POS call, but the post step still notifies the
                // listeners and runs onPostExecuteLogin.
                if (null == activity) {
                    return null;
                }

                wasAutoLoginfromUI.set(true);

                LoginResponse loginResponse = PosManager.instance().autoLogin(ssoToken);
                // Tokens are stored even for an error response, while authorization stays false
                // until onLoggedIn sets it.
                Session.instance().updateTokens(loginResponse.getSessionToken(), loginResponse.getUserToken());
                Session.instance().setSsoTokenString(loginResponse.getSsoToken());
                Session.instance().setAuthorized(false);

                processLoginResponse(activity, loginResponse);
                return null;
            }

            @Override
            public void onPostExecute(Void res) {
                isLoginExecuting.set(false);
                for (LoginProcedureListener lsner : loginProcedureListeners) {
                    lsner.onProcessLoginFinished();
                }
                onPostExecuteLogin();
                loginProcedureListeners.clear();
            }
        }.execute();
    }

    /**
     * Logs in with a username, password and birthday; the pre step stores the last username and
     * the credentials before the POS call.
     */
    public void startLogin(final FragmentActivity activity, final String login,
                           final String password, final Date userBirthDay,
                           final boolean isAutoLoginChecked,
                           final boolean isFingerPrintChecked, final LoginProcedureListener listener) {
        mActivity = new WeakReference<>(activity);
        loginProcedureListeners.add(listener);

        new BackgroundTask<Void, Void, Void>() {

            @Override
            public void onPreExecute() {
                for (LoginProcedureListener lsner : loginProcedureListeners) {
                    lsner.onPreExecute();
                }
                isLoginExecuting.set(true);
                UTAppState.getLoginAnimationListener().beginAnimation();
                Prefs.setLastUsername(activity.getApplicationContext(), login);
                // Stored on the UI thread before the login, so onLoggedIn's saveUserCredentials
                // has values to save once the login succeeds.
                AutoLoginHelper.getInstance().setUserCredentials(login, password,
                        isAutoLoginChecked, isFingerPrintChecked);
            }

            @Override
            public Void doInBackground(Void... params) {
                if (null == activity) {
                    return null;
                }

                // The blocking POS login runs off the main thread; the tokens from the response
                // are stored before the response is processed.
                LoginResponse loginResponse = PosManager.instance().login(login, password, userBirthDay);
                Session.instance().updateTokens(loginResponse.getSessionToken(), loginResponse.getUserToken());
                Session.instance().setSsoTokenString(loginResponse.getSsoToken());

                Session.instance().setAuthorized(false);

                processLoginResponse(activity, loginResponse);

                return null;
            }

            @Override
            public void onPostExecute(Void result) {
                // Clears the executing flag before the listeners and the post-login manager run,
                // so isLoginExecuting() is already false inside their callbacks.
                isLoginExecuting.set(false);
                for (LoginProcedureListener lsner : loginProcedureListeners) {
                    lsner.onProcessLoginFinished();
                }
                onPostExecuteLogin();
                loginProcedureListeners.clear();
            }
        }.execute();
    }

}
