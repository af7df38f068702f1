/*
 * Sets up process-wide services when the app starts and hands out a few shared objects to the rest
 * of the code. onCreate first publishes the instance for the static getApplication accessor. It
 * then sends log output to Crashlytics when the build carries its resource, runs any upgrade step,
 * and creates the managers in a fixed order. Next it applies the push topic and image service
 * settings from stored values, starts sign-in when SSO is on, and runs the deferred upgrade task
 * last. The executor and RenderScript getters return null until onCreate has filled them.
 */
package com.solvalor.barcelona;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.renderscript.RenderScript;
import android.webkit.WebView;

import androidx.multidex.MultiDex;
import androidx.multidex.MultiDexApplication;

import com.google.common.base.Optional;
import com.google.common.util.concurrent.ListeningExecutorService;
import com.google.common.util.concurrent.MoreExecutors;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.firebase.messaging.FirebaseMessaging;
import com.welvotec.library.logging.DelegatingLogHandler;
import com.welvotec.library.logging.Logger;
import com.solvalor.barcelona.ads.AdLogic;
import com.solvalor.barcelona.analytics.AnalyticsManager;
import com.solvalor.barcelona.persistence.DatabaseManager;
import com.solvalor.barcelona.persistence.model.AppConfig;
import com.solvalor.barcelona.propertyManager.DimensionManager;
import com.solvalor.barcelona.propertyManager.FontManager;
import com.solvalor.barcelona.propertyManager.PropertyManager;
import com.solvalor.barcelona.upgrade.UpgraderFactory;
import com.solvalor.barcelona.user.FacebookSignInManager;
import com.solvalor.barcelona.user.GoogleSignInManager;
import com.solvalor.barcelona.user.TwitterSignInManager;
import com.solvalor.barcelona.user.UserManager;
import com.solvalor.barcelona.util.BarcelonaResizableImageLoader;
import com.solvalor.barcelona.util.HandlerExecutorService;

import java.net.URI;

public class BarcelonaApplication extends MultiDexApplication{

    /**
     * Null until onCreate runs, so getApplication returns null to any caller that runs earlier.
     */
    private static BarcelonaApplication applicationInstance;
    private RenderScript renderScript;

    public static BarcelonaApplication getApplication(){
        return applicationInstance;
    }

    private ListeningExecutorService mainThreadExecutor;
    public ListeningExecutorService getMainThreadExecutor(){
        return mainThreadExecutor;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        MultiDex.install(this);

        // Assigned first, so getApplication already returns this instance during every later step
        // of onCreate.
        applicationInstance = this;

        try {
            // if this resource field exists, Crashlytics is set up and receives our log output
            R.string.class.getDeclaredField("com_crashlytics_android_build_id");
            // Every record that reaches this root handler becomes a Crashlytics log line; records
            // carrying a Throwable are also sent to recordException as a non-fatal report.
            Logger.addDelegatingHandler(new DelegatingLogHandler(new DelegatingLogHandler.Delegate() {
                @Override
                public void publishLog(String logMessage) {
                    FirebaseCrashlytics.getInstance().log(logMessage);
                }

                @Override
                public void publishError(String logMessage, Throwable error) {
                    FirebaseCrashlytics.getInstance().log(logMessage);
                    FirebaseCrashlytics.getInstance().recordException(error);
                }
            }));
        }
        catch(NoSuchFieldException e) {
            FirebaseCrashlytics.getInstance().recordException(e);
        }

        // A Handler built with no Looper binds to the current thread, which for
        // Application.onCreate is the main thread, so submitted tasks run there. The decorator
        // returns ListenableFutures that callers can attach listeners to.
        mainThreadExecutor = MoreExecutors.listeningDecorator(new HandlerExecutorService(new Handler()));

        // setWebContentsDebuggingEnabled exists only from API 19, so the version check keeps older
        // devices from calling it. It is enabled for debug builds only.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && isDebugBuild()) {
            WebView.setWebContentsDebuggingEnabled(true);
        }

        // The upgrade runs before any manager is created. Its optional follow-up task is held and
        // run at the very end of onCreate, after sign-in and RenderScript setup.
        Optional<Runnable> postUpgradeTask = UpgraderFactory.upgrade(this);

        DatabaseManager.create();
        PropertyManager.create();
        FontManager.create();
        DimensionManager.create();
        AdLogic.create();
        AnalyticsManager.create();
        // Stays null when the sso_enabled resource is false, and that also skips the whole sign-in
        // block below.
        UserManager userManager = null;
        if (getResources().getBoolean(R.bool.sso_enabled)) {
            userManager = UserManager.Companion.create();
        }

        // Initialize notification support
        configureNotifications();

        // Initialize Analytics Manager context
        final AnalyticsManager analyticsManager = AnalyticsManager.getInstance();
        analyticsManager.initialize(getApplicationContext());

        // Init image service config values
        updateImageServiceConfig();

        // Start the login process
        if(userManager != null) {
            // The Twitter, Facebook and Google sign-in managers are created and started only
            // inside this SSO branch.
            userManager.startWhenPossible();

            TwitterSignInManager.create().start();
            FacebookSignInManager.create().start();
            GoogleSignInManager.create().start();
        }

        renderScript = RenderScript.create(getApplicationContext());

        // Runs last, once every manager, sign-in and RenderScript already exist.
        if(postUpgradeTask.isPresent()) {
            postUpgradeTask.get().run();
        }
    }

    private void updateImageServiceConfig() {
        AppConfig appConfig = AppConfig.readCachedAppConfig();
        // With no cached config the image loader's base URI is left as it was.
        if(appConfig != null) {
            URI imageServiceURI = appConfig
                    .getURI("images");

            BarcelonaResizableImageLoader.sharedConfiguration.setImageServiceBaseURI(imageServiceURI);
        }
    }

    private void configureNotifications() {
        // The settings screen keeps the breaking-news switch in the default preferences.
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(this);
        // An unset preference counts as subscribed. The topic is built from the push_name string;
        // for example, a push_name of "demo" gives "prod_demo_breaking-news".
        if (pref.getBoolean(PreferencesKeys.getPreferencesKeyBreakingNews(), true)) {
            FirebaseMessaging.getInstance().subscribeToTopic("prod_" + getString(R.string.push_name) + "_breaking-news");
        } else {
            FirebaseMessaging.getInstance().unsubscribeFromTopic("prod_" + getString(R.string.push_name) + "_breaking-news");
        }
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // The platform calls attachBaseContext before onCreate, so MultiDex is installed before
        // onCreate's code runs.
        MultiDex.install(this);
    }

    public SharedPreferences getBarcelonaSharedPreferences(){
        // A private preferences file named after the package, separate from the default
        // preferences read for notifications and dark mode.
        return getSharedPreferences(getApplication().getApplicationContext().getPackageName(), MODE_PRIVATE);
    }

    public RenderScript getRenderScript() {
        return renderScript;
    }

    public int getVersionCode() {
        return versionCodeSupplier();
    }

    private Integer versionCodeSupplier() {
        // Stays -1 when the package manager cannot find this package; the exception is only
        // printed.
        int versionCode = -1;
        try {
            PackageInfo info = getPackageManager().getPackageInfo(getPackageName(), 0);
            versionCode = info.versionCode;
        }
        catch(PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        return versionCode;
    }

    public boolean isDebugBuild(){
        // Both checks read the generated DEBUG flag, so exactly one of isDebugBuild and
        // isReleaseBuild is true.
        return BuildConfig.DEBUG;
    }

    public boolean isReleaseBuild() {
        return !BuildConfig.DEBUG;
    }
}
