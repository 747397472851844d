package com.alnetia.comic.ui.adapter;

import android.app.Activity;

import com.alnetia.comic.App;
import com.alnetia.comic.R;
import com.alnetia.comic.network.APIManager;
import com.alnetia.comic.network.AccountManager;
import com.alnetia.comic.util.LogUtils;

import de.greenrobot.event.EventBus;

/**
 * Subscribes or unsubscribes a book for a list screen through the screen's own EventBus:
 * subscribe() posts a SubscribeEvent, the screen's onEventAsync hands it to aync() (the request),
 * which posts a SubscribePostEvent, and the screen's onEventMainThread hands that to mainThread().
 */
public class SubscribeHelper {
    public static final String TAG = SubscribeHelper.class.getSimpleName();

    public interface SubscribeListener {
        void onSubscribeFinished(long id, boolean subscribe, boolean success);
    }

    public static class SubscribeEvent {
        public long id;
        public boolean subscribe;

        public SubscribeEvent(long id, boolean subscribe) {
            this.id = id;
            this.subscribe = subscribe;
        }
    }

    public static class SubscribePostEvent {
        public long id;
        public boolean subscribe;
        /**
         * One of the APIManager.OP_ codes.
         */
        public int result;

        public SubscribePostEvent(long id, boolean subscribe, int result) {
            this.id = id;
            this.subscribe = subscribe;
            this.result = result;
        }
    }

    private SubscribeListener mSubscribeListener;

    public void setSubscribeListener(SubscribeListener listener) {
        mSubscribeListener = listener;
    }

    public void subscribe(EventBus bus, long id, boolean subscribe) {
        bus.post(new SubscribeEvent(id, subscribe));
    }

    /**
     * Background thread: sends the request. APIManager.subscribe answers OP_FAILED_NETWORK for a
     * request that fails.
     */
    public void aync(EventBus bus, SubscribeEvent event) {
        int result = App.getAPIManager().subscribe(event.id, event.subscribe);
        LogUtils.LOGD(TAG, "subscribe " + event.id + " to " + event.subscribe + " result:" + result);
        bus.post(new SubscribePostEvent(event.id, event.subscribe, result));
    }

    /**
     * Main thread: reports the result, and asks to sign in when signed out or the session expired.
     */
    public void mainThread(Activity activity, SubscribePostEvent event) {
        if (mSubscribeListener != null) {
            mSubscribeListener.onSubscribeFinished(event.id, event.subscribe, event.result == APIManager.OP_SUCCESS);
        }
        if (event.result == APIManager.OP_FAILED_SHOULD_LOGIN || event.result == APIManager.OP_FAILED_SHOULD_RELOGIN) {
            AccountManager.showLoginDialog(activity, R.string.subscribe_login);
        }
    }
}
