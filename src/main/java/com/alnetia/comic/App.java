/*
 * Sets up process-wide access to the application and its lazily built helpers. In onCreate the
 * single App instance stores itself in a static field and initialises DBFlow's FlowManager, and
 * debuggable builds also initialise Stetho. The static getters return the application context and
 * resources, or create one manager of each kind on first call and reuse it afterwards. Every
 * static accessor dereferences the stored instance, so each one is usable only after onCreate has
 * run.
 */
package com.alnetia.comic;

import android.app.Application;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.res.Resources;

import com.facebook.stetho.Stetho;
import com.alnetia.comic.model.ConfigureManager;
import com.alnetia.comic.model.DataManager;
import com.alnetia.comic.network.APIManager;
import com.alnetia.comic.network.AccountManager;
import com.alnetia.comic.repository.RepoManager;
import com.raizlabs.android.dbflow.config.FlowManager;

public class App extends Application {
    public static final String TAG = "Comic";
    /**
     * Set in onCreate and never cleared; all static accessors read through it.
     */
    private static App sinstance = null;
    private ConfigureManager mConfigureManager;
    private APIManager mApiManager;
    private AccountManager mAccountManager;
    private DataManager mDataManager;

    private RepoManager mReopManager;


    @Override
    public void onCreate() {
        super.onCreate();
        sinstance = this;

        // Runs before any manager is built, since managers are created only on later getter calls.
        FlowManager.init(this);

        // The inspector exposes the database and the traffic: debuggable builds only.
        if ((getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0)
            Stetho.initialize(
                Stetho.newInitializerBuilder(this)
                        .enableDumpapp(
                                Stetho.defaultDumperPluginsProvider(this))
                        .enableWebKitInspector(
                                Stetho.defaultInspectorModulesProvider(this))
                        .build());
    }


    public static Context getContext() {
        return sinstance.getApplicationContext();
    }

    public static Resources getResource() {
        return sinstance.getApplicationContext().getResources();
    }

    /**
     * Resolves through the application context, so the string follows the app's current
     * configuration rather than any one activity's.
     */
    public static String getStringRes(int resouceid) {
        return getResource().getString(resouceid);
    }

    public static float getDimensionRes(int resouceid) {
        return getResource().getDimension(resouceid);
    }

    /**
     * Builds the ConfigureManager on first use and reuses it afterwards. AccountManager's
     * constructor calls this getter, so getAccountManager also creates the ConfigureManager if it
     * does not exist yet.
     */
    public static ConfigureManager getConfigManager() {
        if (null == sinstance.mConfigureManager) {
            sinstance.mConfigureManager = new ConfigureManager(sinstance.getApplicationContext());
        }
        return sinstance.mConfigureManager;
    }

    public static APIManager getAPIManager() {
        if (null == sinstance.mApiManager) {
            sinstance.mApiManager = new APIManager(sinstance.getApplicationContext());
        }
        return sinstance.mApiManager;
    }

    /**
     * AccountManager reads its saved token when it is built, so the first call here loads the
     * token from settings.
     */
    public static AccountManager getAccountManager() {
        if (null == sinstance.mAccountManager) {
            sinstance.mAccountManager = new AccountManager();
        }
        return sinstance.mAccountManager;
    }

    public static DataManager getDataManager() {
        if (null == sinstance.mDataManager) {
            sinstance.mDataManager = new DataManager(sinstance.getApplicationContext());
        }
        return sinstance.mDataManager;
    }

    public static RepoManager getRepoManager() {
        if (null == sinstance.mReopManager) {
            sinstance.mReopManager = new RepoManager(sinstance.getApplicationContext());
        }
        return sinstance.mReopManager;
    }
}
