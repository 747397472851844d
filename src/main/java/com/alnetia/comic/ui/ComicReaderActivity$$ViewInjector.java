/*
 * Binds the reader activity's view fields to the views with matching ids in the source layout, and
 * clears them again on reset. inject looks up each of the five views as required and casts the
 * title text and the web view to their field types. reset nulls the same five fields, so the
 * activity stops holding those views.
 */
package com.alnetia.comic.ui;

import android.view.View;

import butterknife.ButterKnife;

import com.alnetia.comic.R;

public class ComicReaderActivity$$ViewInjector<T extends ComicReaderActivity> implements ButterKnife.Injector<T> {
  @Override public void inject(final ButterKnife.Finder finder, T target, Object source) {
    View view = finder.findRequiredView(source, R.id.viewTitle, "field 'mTitleView'");
    target.mTitleView = view;
    view = finder.findRequiredView(source, R.id.viewMenu, "field 'mMenuView'");
    target.mMenuView = view;
    view = finder.findRequiredView(source, R.id.textTitle, "field 'textTitle'");
    target.textTitle = finder.castView(view, R.id.textTitle, "field 'textTitle'");
    view = finder.findRequiredView(source, R.id.layoutChapters, "field 'chapterView'");
    target.chapterView = view;
    view = finder.findRequiredView(source, R.id.webview, "field 'webView'");
    target.webView = finder.castView(view, R.id.webview, "field 'webView'");
  }

  @Override public void reset(T target) {
    target.mTitleView = null;
    target.mMenuView = null;
    target.textTitle = null;
    target.chapterView = null;
    target.webView = null;
  }
}
