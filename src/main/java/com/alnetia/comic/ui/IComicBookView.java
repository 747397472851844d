/*
 * The calls ComicBookPresenter makes on the book page: switching between the progress, content and
 * empty states, showing the book header and subscribe state, and managing the chapter rows.
 */
package com.alnetia.comic.ui;

import android.app.Activity;

import com.alnetia.comic.model.db.Book;
import com.alnetia.comic.model.db.Chapter;
import com.alnetia.comic.ui.adapter.BaseListAdapter;

import java.util.List;

/**
 * The book page as ComicBookPresenter drives it.
 */
public interface IComicBookView {
    void showProgressView(boolean show);

    void showContentView(boolean show);

    void showEmptyView(boolean show);

    void showLoadingMore(boolean show);

    void setEmptyText(String text);

    void setHeaderContent(Book book);

    void updateSubscribeState();

    BaseListAdapter getAdapter();

    void clearChapters();

    void appendChapters(List<Chapter> chapters);

    /**
     * Lets the presenter tell how many chapters are already shown, for example when choosing
     * between a reset and an append.
     */
    int getChapterCount();

    Activity getContext();
}
