/*
 * Shows the logged-in user's account screen (username, balance, history rows, licence regulation
 * info and a slide-in advanced settings panel), and offers static builders of web view intents for
 * portal, cashier and casino pages. onCreateView wires the static rows. For a logged-in user,
 * onResume registers the POS-data listener and the bet-placement receiver, handles deep-link data
 * on the activity intent, then calls refresh. refresh runs a RefreshTask whose completion calls
 * update to refill the views from the application's user data, then reposts itself through the
 * Handler while auto-refresh is on. onPause undoes those registrations and stops the loop.
 */
package com.dalmenia.betdroid_lib.ui.fragment;

import android.app.Activity;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.text.Spanned;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.dalmenia.betdroid_lib.AppHelper;
import com.dalmenia.betdroid_lib.AppState;
import com.dalmenia.betdroid_lib.BetdroidApplication;
import com.dalmenia.betdroid_lib.InitializeManager;
import com.dalmenia.betdroid_lib.Prefs;
import com.dalmenia.betdroid_lib.R;
import com.dalmenia.betdroid_lib.brandconfig.AppConfig;
import com.dalmenia.betdroid_lib.brandconfig.AppUrls;
import com.dalmenia.betdroid_lib.brandconfig.BrandConfig;
import com.dalmenia.betdroid_lib.carousel.CarouselType;
import com.dalmenia.betdroid_lib.initialize.loadtask.PeriodicalUpdateTaskHelper;
import com.dalmenia.betdroid_lib.initialize.loadtask.PostLoginPosDataObtainListener;
import com.dalmenia.betdroid_lib.login.Authorize;
import com.dalmenia.betdroid_lib.pos.NotLoggedInException;
import com.dalmenia.betdroid_lib.pos.PosData;
import com.dalmenia.betdroid_lib.pos.Userdata;
import com.dalmenia.betdroid_lib.regulations.CountryRegulationData;
import com.dalmenia.betdroid_lib.regulations.RegulationViewHolder;
import com.dalmenia.betdroid_lib.tracking.Tracker;
import com.dalmenia.betdroid_lib.ui.ActivityHelper;
import com.dalmenia.betdroid_lib.ui.Refreshable;
import com.dalmenia.betdroid_lib.ui.activity.CommonWebViewActivity;
import com.dalmenia.betdroid_lib.ui.activity.HomeActivity;
import com.dalmenia.betdroid_lib.ui.activity.PaymentWebViewActivity;
import com.dalmenia.betdroid_lib.ui.activity.QuickDepositWebViewActivity;
import com.dalmenia.betdroid_lib.util.StringHelper;
import com.dalmenia.betdroid_lib.util.UiHelper;

import java.util.List;
import java.util.Locale;

import com.nostra13.universalimageloader.core.ImageLoader;

import com.nostra13.universalimageloader.core.assist.FailReason;

import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import support.CancellableTask;

public class AccountInfoFragment extends AbstractNavigableFragment implements Refreshable,
        PostLoginPosDataObtainListener {

    /**
     * Application singleton whose user data update() reads; ctx is its application context, used
     * for preferences, logout and building intents.
     */
    private BetdroidApplication app = BetdroidApplication.instance();

    private Context ctx = app.getApplicationContext();
    /**
     * Handler bound to the looper of the thread that creates the fragment; it carries the delayed
     * mUpdateTimeTask that drives the auto-refresh loop.
     */
    private Handler mHandler = new Handler();
    /**
     * Current RefreshTask; clearRunningTasks cancels it and nulls it before refresh starts a new
     * one.
     */
    private CancellableTask refreshTask;
    /**
     * Delay between auto-refresh runs, in milliseconds as postDelayed takes it; read from an
     * integer resource in onCreateView.
     */
    private long updateInterval;
    /**
     * Entry with article key licence-info found by tryToShowRegulationInfo; kept across calls and
     * read again when its click listener fires.
     */
    private CountryRegulationData regulationData;

    /**
     * Registered in onResume through registerBetPlacementEnabled and unregistered in onPause; on
     * each broadcast it rebuilds the regulation info block.
     */
    private BroadcastReceiver mInitializeResourseReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            tryToShowRegulationInfo();
        }
    };



    /**
     * Posted by RefreshTask.onPostExecute; running it calls refresh(), which starts a new task and
     * so closes the loop.
     */
    private Runnable mUpdateTimeTask = new Runnable() {

        public void run() {
            refresh();
        }
    };

    /**
     * Brands with an account limits page get that portal URL, others get the deposit limits URL;
     * like every builder here, the URL goes under the extra key intent.extra.transferred.url for
     * CommonWebViewActivity.
     */
    public static Intent buildDepositLimitsPageIntent(Context ctx) {
        Intent intent = new Intent(ctx, CommonWebViewActivity.class);

        String url = BetdroidApplication.instance().getBrandConfig().hasAccountLimitsPage() ? AppUrls.portal().getAccountLimits() : AppUrls.portal().getDepositLimits();
        intent.putExtra("intent.extra.transferred.url", url);
        return intent;
    }

    public static Intent buildMyBonusHistoryPageIntent(Context ctx) {
        // The tracker event is logged when the intent is built, not when it is started.
        Tracker.handleMyBonusHistoryWebActivityStart();
        Intent intent = new Intent(ctx, CommonWebViewActivity.class);
        String url = AppUrls.portal().getMyBonusHistory();
        intent.putExtra("intent.extra.transferred.url", url);
        return intent;
    }

    public static Intent buildMyBonusesPageIntent(Context ctx) {
        Tracker.handleMyBonusesWebActivityStart();
        Intent intent = new Intent(ctx, CommonWebViewActivity.class);
        String url = AppUrls.portal().getMyBonuses();
        intent.putExtra("intent.extra.transferred.url", url);
        return intent;
    }

    public static Intent buildMyFreeSpinsPageIntent(Context ctx) {
        Intent intent = new Intent(ctx, CommonWebViewActivity.class);
        // Takes its URL from the casino URL group rather than the portal or cashier groups.
        String url = AppUrls.casino().getMyFreeSpins();
        intent.putExtra("intent.extra.transferred.url", url);
        return intent;
    }

    public static Intent buildPaymentHistoryPageIntent(Context ctx) {
        String paymentHistoryUrl = AppUrls.cashier().getPaymentHistory();
        Intent intent = new Intent(ctx, CommonWebViewActivity.class);
        intent.putExtra("intent.extra.transferred.url", paymentHistoryUrl);
        return intent;
    }

    public static Intent buildSelfExclusionPageIntent(Context ctx) {
        Intent intent = new Intent(ctx, CommonWebViewActivity.class);
        String url=AppUrls.portal().getSelfExclusion();
        intent.putExtra("intent.extra.transferred.url", url);
        return intent;
    }

    public static Intent buildTransactionHistoryPageIntent(Context ctx) {
        Intent intent = new Intent(ctx, CommonWebViewActivity.class);
        String url = AppUrls.portal().getTransactionHistory();
        intent.putExtra("intent.extra.transferred.url", url);
        return intent;
    }

    /**
     * Returns false only for a VIEW intent whose data has a null or empty authority; any other
     * intent, including one with no data, returns true and lets onResume go on to setup and
     * refresh. A non-NoSso authority is saved as the last username and shown in the username view.
     */
    private boolean checkForWapUser(Intent intent) {
        String action = intent.getAction();
        Uri data = intent.getData();

        if (Intent.ACTION_VIEW.equals(action) && null != data) {
            String username = data.getAuthority();

            // see if there is some username
            if (null == username || username.isEmpty())
                return false;

            if (!"NoSso".equalsIgnoreCase(username)) {
                // remember the user name from the link
                Prefs.setLastUsername(ctx, username);

                TextView usernameView = getView().findViewById(R.id.account_info_username);
                if (usernameView != null) {
                    usernameView.setText(username);
                }

                // Clearing the data makes a later onResume skip this branch for the same intent.
                intent.setData(null);
            }
        }

        return true;
    }

    /**
     * Removes any pending delayed refresh and cancels the previous task when its getStatus reports
     * true, so a new refresh does not run beside an old scheduled one; both refresh() and onPause
     * call this.
     */
    private void clearRunningTasks() {
        mHandler.removeCallbacks(mUpdateTimeTask);

        if (refreshTask != null && refreshTask.getStatus()) {
            refreshTask.cancel(true);
            refreshTask = null;
        }
    }

    /**
     * Parsed as HTML so markup in the string resource becomes styled text in the open-bets view.
     */
    private Spanned getNoOpenBetsAndNullBalanceInfoMessage() {
        return Html.fromHtml(this.getString(R.string.string_empty));
    }

    /**
     * Does nothing once the view is gone, since the task can finish after the view is destroyed.
     */
    private void hideSpinner() {
        View v = getView();
        if (null != v) {
            ProgressBar spinner = v.findViewById(R.id.account_loading_spinner);
            spinner.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Toggle visibility of row to access advanced settings based on "financial limits"-feature
     */
    private void initAdvancedSettings(BrandConfig brandConfig) {
        boolean showAdvancedSettings = brandConfig.hasFinancialLimitsPage();

        View advancedSettingsRow = getView().findViewById(R.id.accountinfo_advanced_settings_row);
        advancedSettingsRow.setVisibility(showAdvancedSettings ? View.VISIBLE : View.GONE);

        if(showAdvancedSettings) {
            TextView advancedSettingsArrow = advancedSettingsRow.findViewById(R.id.advanced_settings_arrow);

            advancedSettingsArrow.setText("\ue98c");
            advancedSettingsRow.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Adds the panel as a child fragment tagged adv_settings; onBackPressed finds
                    // it by that tag, and the panel's back button removes itself, both with the
                    // same slide animations.
                    getChildFragmentManager().beginTransaction()
                            .setCustomAnimations(R.anim.frag_slide_right_in, R.anim.frag_slide_right_out)
                            .add(R.id.advanced_settings_container, new AdvancedSettingsFragment(), "adv_settings")
                            .commit();
                }
            });
        }
    }

    /**
     * Colours links in the payment text but puts the click on the whole row, which opens the
     * payment web view; nothing is wired when the text view is absent.
     */
    private void initPaymentLink() {
        TextView paymentLink = getView().findViewById(R.id.account_info_payment);
        View paymentLinkLayout = getView().findViewById(R.id.accountinfo_payment_row);
        if (paymentLink != null) {
            paymentLink.setLinkTextColor(getResources().getColor(R.color.light_grey_on_black));
            paymentLinkLayout.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    onPaymentLinkClick(v);
                }
            });
        }
    }

    /**
     * Logs the tracker event, then starts the cashier payment-history page in
     * CommonWebViewActivity.
     */
    private static void openPaymentHistoryPage(Context ctx) {
        Tracker.handlePaymentHistoryPage(ctx);
        Intent intent = buildPaymentHistoryPageIntent(ctx);
        ctx.startActivity(intent);
    }

    /**
     * Opens the quick-deposit web view with header navigation hidden, a transparent background and
     * the stake passed as a double under totalStake.
     */
    public static void openQuickDepositPage(Context ctx, double stake) {
        Intent intent = new Intent(ctx, QuickDepositWebViewActivity.class);
        intent.putExtra("hide_navigation_in_header_tag", true);
        intent.putExtra("transparent_background_container_tag", true);
        intent.putExtra("totalStake", stake);
        ctx.startActivity(intent);
    }

    private static void openTransactionHistoryPage(Context ctx) {
        Tracker.handleTransactionHistoryPage(ctx);
        Intent intent = buildTransactionHistoryPageIntent(ctx);
        ctx.startActivity(intent);
    }

    /**
     * When logged in, only wires the logout button. Otherwise starts the home activity class,
     * forwarding a login workflow and SSO token from the deep-link data when its authority is
     * present and not NoSso.
     */
    private void setup(Uri data) {
        if (mHomeActivity.isLoggedIn()) {
            final Button btn = getView().findViewById(R.id.logout_button);
            btn.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    Authorize.instance().logout(ctx);
                }
            });
        } else {
            Intent intent = new Intent(ctx, AppHelper.getInstance().getHomeActivityClass());

            if (null != data) {
                String workflow;
                String token;

                String wflow = data.getAuthority();

                if (null != wflow && !wflow.isEmpty()) {

                    if (!"NoSso".equalsIgnoreCase(wflow)) {

                        // When the activity intent asks for the post-login page, the first path
                        // segment is the token and the workflow type comes from that extra; the
                        // intent data is cleared first so the link is not handled again.
                        Intent currentIntent = getActivity().getIntent();

                        if (currentIntent.hasExtra("intent.extra.key.show_postlogin_page")) {
                            currentIntent.setData(null);
                            List<String> segments = data.getPathSegments();

                            if (segments.size() > 0) {
                                String streamUUID = segments.get(0);

                                if (null != streamUUID && !streamUUID.isEmpty()) {
                                    // pass the workflow and token on to the started activity
                                    intent.putExtra("loginWorkflowType",
                                            currentIntent.getExtras().getString(
                                                    "intent.extra.key.show_postlogin_page"));
                                    intent.putExtra("loginSsoToken", streamUUID);
                                }
                            }
                        } else {
                            // Otherwise the path decides: /workflow14/abc gives workflow
                            // workflow14 and token abc, while /abc gives token abc with the
                            // workflow set to workflow14.
                            List<String> segments = data.getPathSegments();
                            workflow = segments.get(0);

                            if ("workflow14".equalsIgnoreCase(workflow))
                                token = segments.get(1);
                            else if (null != workflow && !workflow.isEmpty()) {
                                token = workflow;
                                workflow = "workflow14";
                            } else
                                token = null;

                            // Extras are added only for a non-empty token; without one the home
                            // activity starts with no login extras.
                            if (null != token && !token.isEmpty()) {
                                // pass the workflow and token on to the started activity
                                intent.putExtra("loginWorkflowType", workflow);
                                intent.putExtra("loginSsoToken", token);
                            }
                        }
                    }
                }
            }
            // Started whether or not any login extras were added.
            startActivity(intent);
        }
    }

    /**
     * Looks for the entry keyed licence-info, ignoring case; the loop does not stop at a match, so
     * the last one wins. With a match it loads the image, shows the text with markup stripped and
     * trimmed, and makes the layout open the title link; with no match or no data the layout is
     * hidden.
     */
    private void tryToShowRegulationInfo() {
        List<CountryRegulationData> regulationsData = BetdroidApplication.instance().getCountryRegulationsData();
        RegulationViewHolder holder = new RegulationViewHolder(getView());

        if (regulationsData != null) {
            for (CountryRegulationData regulationData : regulationsData) {
                if (regulationData.getArticleKey().equalsIgnoreCase("licence-info")) {
                    // Writes the field, so a match from an earlier call stays in place even if a
                    // later list has none.
                    this.regulationData = regulationData;
                }
            }
            if (this.regulationData != null) {
                startLoadImageTask(this.regulationData.getImageURL(), holder);

                if (this.regulationData.getText() != null && !StringHelper.isEmptyString(this.regulationData.getText())) {
                    // Html.fromHtml followed by toString drops the markup, leaving only plain
                    // text.
                    holder.infoMessage.setText(Html.fromHtml(this.regulationData.getText()).toString().trim());
                }
                if (this.regulationData.getTitleLink() != null && !StringHelper.isEmptyString(this.regulationData.getTitleLink())) {
                    holder.layout.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Checks the activity at click time because the fragment may be
                            // detached by then; the link is read from the field at that moment.
                            Activity activity = getActivity();
                            if (activity != null && regulationData != null) {
                                Intent intent = new Intent(ctx, CommonWebViewActivity.class);
                                intent.putExtra("intent.extra.transferred.url", regulationData.getTitleLink());
                                activity.startActivity(intent);
                            }
                        }
                    });
                }
            } else {
                holder.layout.setVisibility(View.GONE);
            }
        } else if(holder.layout != null) {
            holder.layout.setVisibility(View.GONE);
        }
    }

    /**
     * Clears the username, balance and open-bets views first, then refills them only when user
     * data has a username and a balance and the home activity reports a login; otherwise they stay
     * cleared.
     */
    private void update() {
        View v = getView();
        if (null == v) {
            return;
        }

        TextView t;

        String userName = "";
        String balance = "";
        String openBets = "";

        t = v.findViewById(R.id.account_info_username);
        if (null != t) {
            t.setText(userName);
        }

        t = v.findViewById(R.id.account_info_balance);
        if (null != t) {
            t.setText(balance);
        }

        t = v.findViewById(R.id.account_info_open_bets);
        if (null != t) {
            t.setText(openBets);
        }

        Userdata userdata = app.getUserData();

        if (null != userdata && null != userdata.getUserName() && mHomeActivity.isLoggedIn() && userdata.getBalance() != null) {
            ProgressBar spinner = v.findViewById(R.id.account_loading_spinner);
            spinner.setVisibility(View.VISIBLE);

            // top info area
            double amount = userdata.getBalance().getAmount();
            String balanceText = userdata.getBalance().toAmountString();
            String currency = userdata.getBalance().getCurrency();
            // Joins amount text and currency with a space, e.g. 12.50 and EUR give 12.50 EUR.
            balanceText = String.format("%s %s", balanceText, currency);

            t = v.findViewById(R.id.account_info_username);
            if (null != t) {
                t.setText(userdata.getUserName());
            }

            // bottom info area
            t = v.findViewById(R.id.account_info_balance);
            if (null != t) {
                t.setText(balanceText);
            }

            boolean isPaymentSupported = AppConfig.instance().getPortalConfig().isEnable();

            t = v.findViewById(R.id.account_info_open_bets);
            if (null != t) {
                // Anything below 0.01, e.g. 0.004, counts as an empty balance: with payments
                // enabled the view shows the HTML message and opens the payment page on tap;
                // otherwise the listener is removed so one set by an earlier update does not stay.
                if (amount < 0.01 && isPaymentSupported) {
                    t.setText(getNoOpenBetsAndNullBalanceInfoMessage());
                    t.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            onPaymentLinkClick(v);
                        }
                    });
                }
                else {
                    t.setText(this.getString(R.string.string_empty));
                    t.setOnClickListener(null);
                }
            }

            // The spinner is shown and hidden within this same call, so it only covers this
            // synchronous fill.
            spinner.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Returns true when it closed an open advanced settings panel, so the caller stops there;
     * false leaves the back press to the caller.
     */
    public boolean onBackPressed() {
        Fragment advSettingsFrag = getChildFragmentManager().findFragmentByTag("adv_settings");

        if (advSettingsFrag != null) {
            getChildFragmentManager().beginTransaction()
                    .setCustomAnimations(R.anim.frag_slide_right_in, R.anim.frag_slide_right_out)
                    .remove(advSettingsFrag)
                    .commit();
            return true;
        }
        return false;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Builds the parts that need no user data: header, close button, payment row visibility,
        // refresh interval and history row clicks; data-dependent setup waits for onResume.
        View mainView = inflater.inflate(R.layout.frag_accountinfo, container, false);

        TextView t = mainView.findViewById(R.id.ms2_header_title_textview);
        t.setText(this.getString(R.string.string_empty).toUpperCase(Locale.getDefault()));

        t = mainView.findViewById(R.id.ms2_header_close_button);
        t.setText("\uea34");
        // Closes through the home activity's fragment manager, so the host must be a HomeActivity
        // or the cast throws.
        mainView.findViewById(R.id.ms2_header_close_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((HomeActivity) getActivity()).getHomeFManager().closeCurrentFragment(CarouselType.ACCOUNT_INFO);
            }
        });

        UiHelper.setClickListenerMock(mainView);
        ActivityHelper.initRegulationWebViews(mainView, getActivity());

        // update() checks the same portal flag before offering the payment link on an empty
        // balance.
        if (!AppConfig.instance().getPortalConfig().isEnable()) {
            mainView.findViewById(R.id.accountinfo_payment_row).setVisibility(View.GONE);
        }

        // Set here, before onResume, so the first RefreshTask already has the interval when it
        // schedules a follow-up.
        updateInterval = getActivity().getResources().getInteger(R.integer.account_info_update_interval);
        // open the regulation page when the logo is clicked
        View regulationLogoView = mainView.findViewById(R.id.regulation_logo);
        if (regulationLogoView != null) {
            regulationLogoView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    CommonWebViewActivity.openRegulationWeb(mHomeActivity);
                }
            });
        }

        mainView.findViewById(R.id.transaction_history_row).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                openTransactionHistoryPage(v.getContext());
            }
        });

        TextView historyArrow = mainView.findViewById(R.id.transaction_history_arrow);
        historyArrow.setText("\ue98c");

        mainView.findViewById(R.id.payment_history_row).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                openPaymentHistoryPage(v.getContext());
            }
        });

        TextView paymentArrow = mainView.findViewById(R.id.payment_history_arrow);
        paymentArrow.setText("\ue98c");

        return mainView;
    }

    /**
     * Undoes what onResume registered and stops the refresh loop; these calls run even when
     * onResume skipped registering for a logged-out user.
     */
    @Override
    public void onPause() {
        super.onPause();

        clearRunningTasks();
        InitializeManager.getInstance().unregisterBetPlacementEnabled(mInitializeResourseReceiver);
        PeriodicalUpdateTaskHelper.getInstance().removePostLoginPosDataObtainListener(this);
    }

    /**
     * Opens the payment web view tagged with the account-info call place; does nothing when the
     * fragment is no longer attached.
     */
    public void onPaymentLinkClick(View v) {
        FragmentActivity activity = getActivity();
        if (activity != null) {
            PaymentWebViewActivity.start(activity, PaymentWebViewActivity.PaymentCallPlace.ACCOUNT_INFO, false);
        }
    }

    /**
     * All setup runs only for a logged-in user. The regulation info is shown now if bet placement
     * is already enabled, since the receiver only reacts to a broadcast that arrives after
     * registration.
     */
    @Override
    public void onResume() {
        super.onResume();

        if (mHomeActivity.isLoggedIn()) {
            Tracker.handleAccountInfoActivityStart(getActivity());
            PeriodicalUpdateTaskHelper.getInstance().addPostLoginPosDataObtainListener(this);
            AppHelper.getInstance().updateUserBalance();

            InitializeManager.getInstance().registerBetPlacementEnabled(mInitializeResourseReceiver);
            initPaymentLink();
            initAdvancedSettings(BetdroidApplication.instance().getBrandConfig());

            // Data is read before checkForWapUser, which may clear it from the intent, so setup
            // still gets the original link.
            Intent intent = getActivity().getIntent();
            Uri data = intent.getData();

            if (AppState.isBetPlacementEnabled.get()) {
                tryToShowRegulationInfo();
            }

            if (checkForWapUser(intent)) {
                setup(data);

                // A NotLoggedInException from refresh makes the home activity handle back, leaving
                // this screen.
                try {
                    refresh();
                } catch (NotLoggedInException e) {
                    ((HomeActivity) getActivity()).handleBackPressed();
                }
            }
        }
    }

    /**
     * Calls the base refresh, drops any pending run, then starts a new RefreshTask whose
     * completion updates the views and may schedule the next run.
     */
    @Override
    public void refresh() {
        super.refresh();

        clearRunningTasks();

        refreshTask = new RefreshTask().execute((Void) null);
    }

    private void startLoadImageTask(String imageURL, final RegulationViewHolder holder) {
        // The progress bar shows while the image loads. Whatever the load outcome, it then hides;
        // on failure, completion or cancel the info text shows.
        ImageLoader.getInstance().displayImage(imageURL, holder.image, new ImageLoadingListener(){

            @Override
            public void onLoadingStarted(String s, View view) {
                holder.progressBar.setVisibility(View.VISIBLE);
            }

            @Override
            public void onLoadingFailed(String s, View view, FailReason failReason) {
                holder.progressBar.setVisibility(View.INVISIBLE);
                holder.infoMessage.setVisibility(View.VISIBLE);
            }

            @Override
            public void onLoadingComplete(String s, View view, Bitmap bitmap) {
                holder.progressBar.setVisibility(View.INVISIBLE);
                holder.infoMessage.setVisibility(View.VISIBLE);
            }

            @Override
            public void onLoadingCancelled(String s, View view) {
                holder.progressBar.setVisibility(View.INVISIBLE);
                holder.infoMessage.setVisibility(View.VISIBLE);
            }
        });
    }

    @Override
    public CarouselType getType() {
        return CarouselType.ACCOUNT_INFO;
    }

    @Override
    public boolean isLoggedInRequired() {
        return true;
    }

    /**
     * Listener callback from the helper registered in onResume; a null result is ignored, and
     * update() reads the application's user data rather than posData.
     */
    @Override
    public void onDataLoaded(PosData posData) {
        if (posData != null) {
            update();
        }
    }

    @Override
    public void stopRefresh() {

    }

    /**
     * Does no background work: doInBackground always returns true, so onPostExecute always
     * updates. It then reposts mUpdateTimeTask after updateInterval when the auto-refresh
     * preference is on, which calls refresh() again; with the preference off the loop ends after
     * the current run.
     */
    public class RefreshTask extends CancellableTask<Void, Void, Boolean> {

        private RefreshTask() {}

        @Override
        public Boolean doInBackground(Void... params) {
            return Boolean.TRUE;
        }

        @Override
        public void onPostExecute(Boolean result) {
            hideSpinner();

            if (result) {
                update();
            }

            // schedule the next refresh
            if (Prefs.getAutoRefresh(ctx)) {
                mHandler.postDelayed(mUpdateTimeTask, updateInterval);
            }
        }
    }

    /**
     * Child panel with the financial limits and self exclusion rows. View fields are set in
     * onCreateView and wired in onViewCreated, which the framework calls after it; onResume
     * recomputes the limits row visibility from the brand config each time.
     */
    public static class AdvancedSettingsFragment extends Fragment {
        private View mLimitsRow;
        private View mSelfExclusionRow;
        private TextView mBackButton;

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            View mainView = inflater.inflate(R.layout.frag_accountinfo_adv_settings, container, false);

            mBackButton = mainView.findViewById(R.id.account_advanced_settings_header_arrow);
            mBackButton.setText("\ue978");
            mBackButton.setVisibility(View.VISIBLE);

            mLimitsRow = mainView.findViewById(R.id.accountinfo_financial_limits_row);
            TextView limitsArrow = mLimitsRow.findViewById(R.id.account_info_financial_limits_arrow);
            limitsArrow.setText("\ue98c");
            TextView limitsText = mLimitsRow.findViewById(R.id.accountinfo_financial_limits_text);
            boolean isM2 = AppConfig.instance().getPortalConfig().isM2Migrated();
            Application app = BetdroidApplication.instance();
            String limitsTitle = isM2 ? app.getString(R.string.string_empty) :
                    app.getString(R.string.string_empty);
            limitsText.setText(limitsTitle);
            mSelfExclusionRow = mainView.findViewById(R.id.accountinfo_self_exclusion_row);
            TextView selfExclusionArrow = mSelfExclusionRow.findViewById(R.id.accountinfo_self_exclusion_arrow);
            selfExclusionArrow.setText("\ue98c");

            return mainView;
        }

        @Override
        public void onResume() {
            super.onResume();

            BrandConfig config = BetdroidApplication.instance().getBrandConfig();

            // The limits row uses the same brand flag that decides whether the parent shows the
            // advanced settings row at all; self exclusion is always shown.
            mLimitsRow.setVisibility(config.hasFinancialLimitsPage() ? View.VISIBLE : View.GONE);
            mSelfExclusionRow.setVisibility(View.VISIBLE);
        }

        @Override
        public void onViewCreated(View view, Bundle savedInstanceState) {
            mBackButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Removes itself through the parent's child manager, the same one that added
                    // it, with the same animations.
                    getParentFragment().getChildFragmentManager().beginTransaction()
                            .setCustomAnimations(R.anim.frag_slide_right_in, R.anim.frag_slide_right_out)
                            .remove(AdvancedSettingsFragment.this)
                            .commit();
                }
            });

            mLimitsRow.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Logs the page event, then opens the deposit or account limits page chosen by
                    // buildDepositLimitsPageIntent.
                    Tracker.handleDepositLimitsPage(AdvancedSettingsFragment.this.getActivity());
                    Intent intent = buildDepositLimitsPageIntent(AdvancedSettingsFragment.this.getActivity());
                    AdvancedSettingsFragment.this.getActivity().startActivity(intent);
                }
            });

            mSelfExclusionRow.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Logs the page event, then opens the portal self exclusion page in
                    // CommonWebViewActivity.
                    Tracker.handleSelfExclusionPage(AdvancedSettingsFragment.this.getActivity());
                    Intent intent = buildSelfExclusionPageIntent(AdvancedSettingsFragment.this.getActivity());
                    AdvancedSettingsFragment.this.getActivity().startActivity(intent);
                }
            });
        }
    }
}
