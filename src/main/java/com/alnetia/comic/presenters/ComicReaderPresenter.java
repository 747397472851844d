/*
 * Sends a comment on a chapter off the main thread and returns the outcome to the view.
 * send_comment posts a CommentEvent on a private EventBus. onEventAsync calls addComment with the
 * account token and reads IsError from the raw JSON answer. onEventMainThread then passes the
 * result to postCommentResult. init must register the presenter before any comment is sent, and
 * destroy unregisters it.
 */
package com.alnetia.comic.presenters;

import android.os.Bundle;

import com.alnetia.comic.App;
import com.alnetia.comic.network.APIManager;
import com.alnetia.comic.ui.IComicReaderView;
import com.alnetia.comic.util.LogUtils;

import org.json.JSONObject;

import de.greenrobot.event.EventBus;
import retrofit.client.Response;

/**
 * The reader's work off the main thread: sending a comment on the chapter.
 */
public class ComicReaderPresenter {
    public static final String TAG = ComicReaderPresenter.class.getSimpleName();

    private IComicReaderView mView;
    private EventBus mEventBus = new EventBus();

    public ComicReaderPresenter(IComicReaderView view) {
        mView = view;
    }

    public void init(Bundle bundle) {
        mEventBus.register(this);
    }

    public void destroy() {
        mEventBus.unregister(this);
    }

    /**
     * Posts the comment as the signed-in user; the view hears postCommentResult on the main thread.
     */
    public void send_comment(long chapterId, String text) {
        mEventBus.post(new CommentEvent(chapterId, text));
    }

    public void onEventAsync(CommentEvent event) {
        boolean success = false;
        try {
            Response rr = App.getAPIManager().getServiceInterface().addComment(
                    App.getAccountManager().getToken(), event.chapterId, event.content);
            // Success needs an IsError field set to false; a null response, a missing field or an
            // exception all report failure.
            if (rr != null) {
                JSONObject ro = new JSONObject(APIManager.responeToString(rr));
                success = ro.has("IsError") && !ro.getBoolean("IsError");
            }
        } catch (Exception e) {
            LogUtils.LOGE(TAG, "send_comment() exception : " + e.getMessage());
        }
        // Posted after the try, so the view hears back even when the request threw.
        mEventBus.post(new CommentPostEvent(success));
    }

    public void onEventMainThread(CommentPostEvent event) {
        mView.postCommentResult(event.success);
    }

    public static class CommentEvent {
        public long chapterId;
        public String content;

        public CommentEvent(long chapterId, String content) {
            this.chapterId = chapterId;
            this.content = content;
        }
    }

    public static class CommentPostEvent {
        public boolean success;

        public CommentPostEvent(boolean success) {
            this.success = success;
        }
    }
}
