/*
 * Binds the recent list's list view, progress view and empty text from a root view, and nulls them
 * on reset; each id must be present or inject fails.
 */
package com.alnetia.comic.ui.fragment;

import android.view.View;

import butterknife.ButterKnife;

import com.alnetia.comic.R;

// Generated code from Butter Knife. Do not modify!
public class RecentFragment$$ViewInjector<T extends RecentFragment> implements ButterKnife.Injector<T> {
  @Override public void inject(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.listView, "field 'mListView'");
    target.mListView = finder.castView(view, R.id.listView, "field 'mListView'");
    view = finder.findRequiredView(source, R.id.progressBar, "field 'mProgressBar'");
    // No cast here: the field is a plain View, so any view type under progressBar is accepted.
    target.mProgressBar = view;
    view = finder.findRequiredView(source, R.id.emptyView, "field 'mEmptyText'");
    target.mEmptyText = finder.castView(view, R.id.emptyView, "field 'mEmptyText'");
  }

  @Override public void reset(T target) {
    target.mListView = null;
    target.mProgressBar = null;
    target.mEmptyText = null;
  }
}
