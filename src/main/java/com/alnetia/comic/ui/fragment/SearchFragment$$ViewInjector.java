/*
 * Binds the search screen's edit text, list, progress and empty views, and makes a tap on the
 * search icon call execute. Each lookup is required, so a layout without any of these ids fails at
 * inject.
 */
package com.alnetia.comic.ui.fragment;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.alnetia.comic.R;

// Generated code from Butter Knife. Do not modify!
public class SearchFragment$$ViewInjector<T extends SearchFragment> implements ButterKnife.Injector<T> {
  @Override public void inject(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.editTextSearch, "field 'mEditText'");
    target.mEditText = finder.castView(view, R.id.editTextSearch, "field 'mEditText'");
    view = finder.findRequiredView(source, R.id.listView, "field 'mListView'");
    target.mListView = finder.castView(view, R.id.listView, "field 'mListView'");
    view = finder.findRequiredView(source, R.id.progressBar, "field 'mProgressBar'");
    // The progress and empty views are kept as plain Views, without a cast.
    target.mProgressBar = view;
    view = finder.findRequiredView(source, R.id.emptyView, "field 'mEmptyView'");
    target.mEmptyView = view;
    // The icon has no field, only a listener, so reset has nothing to null for it and the listener
    // stays on the view.
    view = finder.findRequiredView(source, R.id.imageViewSearch, "method 'execute'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          View p0
        ) {
          target.execute();
        }
      });
  }

  @Override public void reset(T target) {
    target.mEditText = null;
    target.mListView = null;
    target.mProgressBar = null;
    target.mEmptyView = null;
  }
}
