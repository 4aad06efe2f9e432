/*
 * Keeps the single login session for the process: the current user, the stored AuthCallback, the
 * id of the last logged-in user, the activity in use, and the login and ban tip dialogs.
 * startLogin checks the activity, the network, rapid taps and SDK initialization, then opens
 * AuthorizeFragment or the web login dialog. login and autoLogin send a UserSession through
 * LoginApi.request and branch on its success, failure or ban callback. On success
 * AntiAddictionManager is started for the user, after stopping it first when the user id changed,
 * and the ban tip and login dialogs are dismissed. Results reach callers through notifyResult for
 * the stored callback, or through the FcmLoginListener passed to autoLogin and loginWithListener.
 */
package app.core;

import android.app.Activity;
import android.app.DialogFragment;
import android.app.FragmentManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.m3839.union.fcm.impl.FcmLoginListener;

import app.dialog.AntiTipDialog;
import sdk.account.login.ui.fragment.AuthorizeFragment;
import sdk.account.login.ui.fragment.LoginWebFragment;
import sdk.account.login.ui.fragment.TipDialogFragment;
import sdk.account.login.ui.model.TipInfo;

import core.AuthCallback;

import java.lang.ref.WeakReference;

import org.json.JSONException;

public class AppSession {
    /**
     * Current user. It is set before each request, and it is set to null on failure, on a JSON
     * error, by clearSession and by reset, so notifyResult reports null for failed logins.
     */
    public UserSession user;
    /**
     * Stored by startLogin and used by notifyResult. A later startLogin replaces it, so only the
     * most recent caller receives results.
     */
    public AuthCallback callback;
    /**
     * Id from the last successful login. It is compared with the new id to decide whether the
     * running AntiAddictionManager session must be stopped before a new one starts.
     */
    public String lastUserId;
    /**
     * Activity from the latest startLogin or autoLogin. The success and ban handlers in login read
     * it, so one of those methods must have run before login's request completes.
     */
    public Activity activity;
    /**
     * Ban tip last shown or updated by showBannedTip. Any successful login dismisses it.
     */
    public TipDialogFragment bannedTipDialog;
    /**
     * Held weakly so the singleton does not keep a closed dialog from being garbage-collected.
     * get() may return null at any time.
     */
    public WeakReference<DialogFragment> tipDialogRef;

    /**
     * Does nothing when no dialog was registered through setTipDialog or when the dialog has
     * already been collected.
     */
    public void dismissTipDialog() {
        if (tipDialogRef != null && null != tipDialogRef.get()) {
            tipDialogRef.get().dismiss();
        }
    }


    /**
     * Last web login dialog created by showLoginWeb. Each call that gets past the check replaces
     * it with a new instance.
     */
    public LoginWebFragment loginWebDialog;
    /**
     * Weak handle to the dialog registered through setLoginDialog. A successful login or autoLogin
     * dismisses that dialog.
     */
    public WeakReference<DialogFragment> loginDialogRef;

    /**
     * Synchronized on the singleton, so concurrent callers cannot interleave the check and the
     * show. Showing is skipped while a dialog registered through setTipDialog is still reachable,
     * so the web login never opens over it.
     */
    public synchronized void showLoginWeb(Activity activity) {
        if (tipDialogRef != null && null != tipDialogRef.get()) {
            return;
        }

        loginWebDialog = new LoginWebFragment();
        loginWebDialog.show(activity.getFragmentManager(), "com.hykb.sdk:login.web");
    }

    /**
     * Private, so LoginHolder.INSTANCE is the only instance.
     */
    private AppSession() {
    }

    // 单例持有者
    public static class LoginHolder {
        /**
         * Created when LoginHolder is first initialized. The JVM does that once, and
         * thread-safely, on first access to INSTANCE.
         */
        public static final AppSession INSTANCE = new AppSession();
    }

    public void setLoginDialog(DialogFragment loginDialog) {
        this.loginDialogRef = new WeakReference<>(loginDialog);
    }

    /**
     * Returns null both when nothing was registered and when the registered dialog has been
     * collected.
     */
    public DialogFragment getLoginDialog() {
        DialogFragment loginDialog = null;
        if (loginDialogRef != null && null != loginDialogRef.get()) {
            loginDialog = loginDialogRef.get();
        }
        return loginDialog;
    }

    public void setTipDialog(DialogFragment dialog) {
        this.tipDialogRef = new WeakReference<>(dialog);
    }


    /**
     * Restores a saved session and verifies it with LoginApi.request. The listener must be an
     * FcmLoginListener, because every reporting path casts it. onLoginResult gets the user on
     * success and null on a missing session, failure or JSON error. A ban clears the session and
     * shows the tip without calling the listener.
     */
    public void autoLogin(Activity activity, final Tagged listener) {
        this.activity = activity;
        SharedPreferences preferences = activity.getApplicationContext().getSharedPreferences(AppHelper.getPrefsName(), Context.MODE_PRIVATE);
        String nick = preferences.getString("nick", "");
        activity.getApplicationContext().getSharedPreferences(AppHelper.getPrefsName(), Context.MODE_PRIVATE).getString("accessToken", "");
        String savedState = AppHelper.getLoginState(activity.getApplicationContext());
        // The saved state is split on "|". For "a|b|c" the user gets userId a, type b and token c,
        // with nick taken from preferences.
        String[] loginState = savedState.split("\\|");
        // With fewer than three parts, user keeps whatever value it already had, so it is null
        // here only when no earlier login set it.
        if (loginState != null && loginState.length >= 3) {
            user = new UserSession(loginState[0], nick, loginState[1], loginState[2]);
        }
        if (user == null) {
            ((FcmLoginListener) listener).onLoginResult(null);
            return;
        }
        try {
            LoginApi.request(SdkEvents.EventHolder.INSTANCE.config, user, new LoginApi.Callback() {

                @Override
                public void onSuccess() {
                    ((FcmLoginListener) listener).onLoginResult(user);

                    Logger.info("Login", "userId = " + user.userId);

                    // Stops the previous AntiAddictionManager session only when a different,
                    // non-empty id was logged in before. With lastUserId "u1" and new id "u2" it
                    // stops and then starts; with "u1" again it only starts.
                    if (!TextUtils.isEmpty(lastUserId) && !TextUtils.equals(lastUserId, user.userId)) {
                        AntiAddictionManager.InstanceHolder.INSTANCE.stopFcm();
                    }
                    AntiAddictionManager.InstanceHolder.INSTANCE.startFcm(activity, user);
                    // Recorded after starting, so the next login compares against this user.
                    lastUserId = user.userId;

                    // Dialogs are dismissed in a task posted through MainHandler, not inside the
                    // callback.
                    MainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (null != bannedTipDialog) {
                                bannedTipDialog.dismissAllowingStateLoss();
                            }
                            if (getLoginDialog() != null) {
                                getLoginDialog().dismiss();
                            }
                        }
                    });


                }

                @Override
                public void onFailure(int code, String message) {
                    // Cleared before the listener is called, so the listener and later calls see
                    // no user.
                    user = null;
                    ((FcmLoginListener) listener).onLoginResult(null);
                    Logger.error("Login", message);
                }

                @Override
                public void onBanned(int code, TipInfo tipInfo) {
                    // Clearing first stops AntiAddictionManager for the rejected user and removes
                    // stored login data before the ban tip appears.
                    clearSession(activity);
                    showBannedTip(activity, tipInfo);
                }

            });
        } catch (JSONException e) {
            // A JSON error while building the request is handled like a failure: no user and a
            // null result.
            e.printStackTrace();
            user = null;
            ((FcmLoginListener) listener).onLoginResult(null);
        }
    }


    /**
     * Codes sent to the callback: -1000 when activity is null, 1009 when there is no active
     * network (after an AntiTipDialog is shown), and -2 when the SDK is not initialized or has no
     * config. A rapid repeat tap returns without any callback. Otherwise the authorization UI
     * opens and no result is sent here.
     */
    public void startLogin(Activity activity, AuthCallback listener) {
        if (activity == null && listener != null) {
            Logger.info("activity == null");
            listener.onResult(false, -1000, null);
            return;
        }
        if (!AppHelper.hasActiveNetwork(activity)) {
            AntiTipDialog antiTipDialog = AntiTipDialog.newInstance();
            antiTipDialog.show(activity.getFragmentManager(), "com.hykb.sdk:anti.tip");
            // Called on the parameter directly, because the callback field has not been replaced
            // yet.
            listener.onResult(false, 1009, null);
            return;
        }

        // Checked before the fields are stored, so a dropped tap leaves the previous activity and
        // callback in place.
        if (AppHelper.isRapidTap()) {
            Logger.info("isFastDoubleClick == true");
            return;
        }

        this.activity = activity;
        this.callback = listener;
        SdkEvents sdkEvents = SdkEvents.EventHolder.INSTANCE;
        if (!(sdkEvents.initialized.get() && sdkEvents.config != null)) {
            Logger.info("isInitOk == false");
            // Goes through notifyResult, which reports the current user field together with the
            // code.
            notifyResult(false, -2);
        } else {
            // AppHelper.isVersionAtLeast(activity, 237L) picks the flow: true uses
            // AuthorizeFragment and false uses the web login dialog.
            if (AppHelper.isVersionAtLeast(activity, 237L)) {
                FragmentManager fragmentManager = activity.getFragmentManager();
                AuthorizeFragment fragment = (AuthorizeFragment) fragmentManager.findFragmentByTag("com.hykb.sdk:login");
                // A fragment already attached under the tag is reused and its authorization
                // restarted, so repeated calls never add a second one. commitAllowingStateLoss
                // lets the add go through even after the activity has saved its state.
                if (fragment == null) {
                    fragment = new AuthorizeFragment();
                    fragmentManager.beginTransaction().add(fragment, "com.hykb.sdk:login").commitAllowingStateLoss();
                } else {
                    fragment.launchAuthorization();
                }

            } else {
                showLoginWeb(activity);
            }
        }
    }

    /**
     * The listener's controller is sent code 100 on success and the failure code otherwise; the ban
     * tip is dismissed only on success.
     */
    public void loginWithListener(Activity activity, final Tagged listener) {
        startLogin(activity, new AuthCallback() {
            @Override
            public void onResult(boolean success, int code, UserSession user) {
                // A non-null listener must be an FcmLoginListener. A null listener only skips
                // dispatching; the ban tip is still handled.
                if (listener != null) {
                    ((FcmLoginListener) listener).controller.dispatchResult(success ? 100 : code, success ? "Login Success" : "login failed");
                }

                if (success && bannedTipDialog != null) {
                    bannedTipDialog.dismissAllowingStateLoss();
                }
            }
        });
    }

    /**
     * Verifies the given credentials through LoginApi.request. On success it persists them and
     * reports 100 to the stored callback. Failure or a JSON error reports 2001. A ban clears the
     * session and shows the tip without reporting.
     */
    public void login(String userId, final String nick, String type, String token) {
        user = new UserSession(userId, nick, type, token);
        Logger.debug("Login", "userId = " + user.userId);
        try {
            LoginApi.request(SdkEvents.EventHolder.INSTANCE.config, user, new LoginApi.Callback() {
                @Override
                public void onSuccess() {
                    // Stored login data is cleared first; then the nickname, access token, encoded
                    // state and login time are written.
                    AppHelper.clearLoginInfo(activity.getApplicationContext());
                    AppHelper.saveNickname(activity.getApplicationContext(), nick);
                    Context applicationContext = activity.getApplicationContext();
                    SharedPreferences.Editor editor = applicationContext.getSharedPreferences(AppHelper.getPrefsName(), Context.MODE_PRIVATE).edit();
                    editor.putString("accessToken", user.accessToken);
                    // commit writes synchronously, so the token is on disk before the success
                    // result is sent.
                    editor.commit();
                    AppHelper.saveLoginState(activity.getApplicationContext(), AppHelper.encodeUserInfo(user));
                    // Stored in whole seconds, for example 5500 ms becomes 5.
                    AppHelper.saveTimestamp(activity.getApplicationContext(), System.currentTimeMillis() / 1000);
                    // Reported before AntiAddictionManager restarts, so the callback runs first.
                    notifyResult(true, 100);

                    if (!TextUtils.isEmpty(lastUserId) && !TextUtils.equals(lastUserId, user.userId)) {
                        AntiAddictionManager.InstanceHolder.INSTANCE.stopFcm();
                    }
                    // Always cleared here, even for the same user, unlike in autoLogin.
                    AntiAddictionManager.InstanceHolder.INSTANCE.clearData();
                    Logger.info("lastUserId = " +lastUserId + ", current userid = "
                            + user.userId);
                    AntiAddictionManager.InstanceHolder.INSTANCE.startFcm(activity, user);
                    lastUserId = user.userId;

                    MainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (null != bannedTipDialog) {
                                bannedTipDialog.dismissAllowingStateLoss();
                            }
                            if (getLoginDialog() != null) {
                                getLoginDialog().dismiss();
                            }
                        }
                    });
                }

                @Override
                public void onFailure(int code, String message) {
                    user = null;
                    // 2001 is used both for a rejected request and for a JSON error.
                    notifyResult(false, 2001);
                    Logger.error("Login", message);
                }

                @Override
                public void onBanned(int code, TipInfo tipInfo) {
                    clearSession(activity);
                    showBannedTip(activity, tipInfo);
                }

            });
        } catch (JSONException e) {
            e.printStackTrace();
            user = null;
            notifyResult(false, 2001);
        }
    }

    /**
     * Reuses a ban tip already attached under its tag by rewriting its views. Otherwise it creates
     * one with the TipInfo in its arguments under key "tip" and shows it. In both cases
     * bannedTipDialog ends up pointing at it.
     */
    public void showBannedTip(Activity activity, TipInfo tipInfo) {
        TipDialogFragment tipDialog = (TipDialogFragment) activity.getFragmentManager().findFragmentByTag("com.hykb.sdk:tip.banned");

        bannedTipDialog = tipDialog;
        if (tipDialog != null) {
            tipDialog.tip = tipInfo;
            // A null tipInfo leaves the visible texts unchanged, but both buttons still get new
            // listeners below.
            if (tipInfo != null) {
                tipDialog.tipContentView.setText(tipDialog.tip.content);
                tipDialog.negativeButton.setText(tipDialog.tip.negativeText);
                // A non-empty positive text shows two buttons, with the left-button background on
                // the negative one. Otherwise only the negative button shows, with the
                // single-button background.
                if (!TextUtils.isEmpty(tipDialog.tip.positiveText)) {
                    tipDialog.positiveButton.setText(tipDialog.tip.positiveText);
                    tipDialog.positiveButton.setVisibility(View.VISIBLE);
                    tipDialog.negativeButton.setBackgroundResource(AppHelper.
                            getDrawableResId(tipDialog.getActivity(), "hykb_bg_default_dialog_left_btn"));
                } else {
                    tipDialog.positiveButton.setVisibility(View.GONE);
                    tipDialog.negativeButton.setBackgroundResource(AppHelper.
                            getDrawableResId(tipDialog.getActivity(), "hykb_bg_default_dialog_single_btn"));
                }
            }
            // Listeners are recreated with this dialog instance.
            tipDialog.negativeButton.setOnClickListener(new TipDialogFragment.NegativeClickListener(tipDialog));
            tipDialog.positiveButton.setOnClickListener(new TipDialogFragment.PositiveClickListener(tipDialog));
        } else {
            tipDialog = new TipDialogFragment();
            Bundle bundle = new Bundle();
            bundle.putParcelable("tip", tipInfo);
            tipDialog.setArguments(bundle);
            bannedTipDialog = tipDialog;
            bannedTipDialog.show(activity.getFragmentManager(), "com.hykb.sdk:tip.banned");
        }


    }

    /**
     * Sends the code with the current user, so failure paths set user to null first. Nothing
     * happens when no callback is stored.
     */
    public void notifyResult(boolean success, int code) {
        if (callback != null) {
            callback.onResult(success, code, user);
        }
    }

    /**
     * Stops AntiAddictionManager only when a user is active, but always clears stored login data.
     */
    public void clearSession(Activity activity) {
        if (user != null) {
            AntiAddictionManager.InstanceHolder.INSTANCE.stopFcm();
            user = null;
        }
        AppHelper.clearLoginInfo(activity);
    }

    /**
     * Forgets both the user and lastUserId without touching storage or AntiAddictionManager, so
     * the next login will not call stopFcm first.
     */
    public void reset() {
        user = null;
        lastUserId = null;
    }

}
