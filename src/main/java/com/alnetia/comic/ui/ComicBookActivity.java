/*
 * Opens the book page for one book. show() puts the book's fields into the Intent, and
 * createFragment hands all of the Intent's extras to a ChapterListFragment as its arguments, so no
 * separate Bundle has to be built.
 */
package com.alnetia.comic.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.alnetia.comic.ui.fragment.BaseSwipeBackActivity;
import com.alnetia.comic.ui.fragment.ChapterListFragment;
import com.alnetia.comic.util.UIUtils;

/**
 * 漫画详情页：书的信息和章节列表
 */
public class ComicBookActivity extends BaseSwipeBackActivity {

    public static final String TAG = ComicBookActivity.class.getSimpleName();

    /**
     * The extras become ChapterListFragment's arguments, under the keys ComicBookPresenter.init
     * reads.
     */
    public static void show(Activity activity, long id, String title, String author, String serializedState,
                            int classifyId, String cover) {
        Intent intent = new Intent(activity, ComicBookActivity.class);
        // The key strings here must match the ones the fragment's presenter reads; a renamed key
        // leaves that value missing on the other side.
        intent.putExtra("id", id);
        intent.putExtra("title", title);
        intent.putExtra("author", author);
        intent.putExtra("serialized_state", serializedState);
        intent.putExtra("classify_id", classifyId);
        intent.putExtra("cover", cover);
        UIUtils.transitionEnter(activity, intent);
    }

    @Override
    public Fragment createFragment(Intent intent, Bundle savedInstanceState) {
        ChapterListFragment fragment = new ChapterListFragment();
        // A new fragment gets the extras each time createFragment runs, so a recreated screen
        // reads the same values again.
        fragment.setArguments(intent.getExtras());
        return fragment;
    }
}
