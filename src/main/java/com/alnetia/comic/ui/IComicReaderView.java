package com.alnetia.comic.ui;

/**
 * The reader as ComicReaderPresenter drives it.
 */
public interface IComicReaderView {
    void postCommentResult(boolean success);

    void showMenu(boolean isShow);

    void showMenuExpand(boolean isShow);

    long getChapterId();
}
