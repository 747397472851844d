/*
 * Binds the five views of one chapter list row to its holder and clears them on reset. Each lookup
 * is required, so a row layout missing any of the five ids fails at inject. inject must run on the
 * row view before the holder's fields are read.
 */
package com.alnetia.comic.ui.fragment;

import android.view.View;

import butterknife.ButterKnife;

import com.alnetia.comic.R;

public class ChapterListFragment$ViewHolder$$ViewInjector<T extends ChapterListFragment.ViewHolder> implements ButterKnife.Injector<T> {
  @Override public void inject(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.imageView, "field 'imageView'");
    target.imageView = finder.castView(view, R.id.imageView, "field 'imageView'");
    view = finder.findRequiredView(source, R.id.textTitle, "field 'textTitle'");
    target.textTitle = finder.castView(view, R.id.textTitle, "field 'textTitle'");
    view = finder.findRequiredView(source, R.id.textContent, "field 'textContent'");
    target.textContent = finder.castView(view, R.id.textContent, "field 'textContent'");
    view = finder.findRequiredView(source, R.id.textDate, "field 'textDate'");
    target.textDate = finder.castView(view, R.id.textDate, "field 'textDate'");
    // textAuthor is the same id the header binds; that causes no clash because each lookup
    // searches only under the source it is given.
    view = finder.findRequiredView(source, R.id.textAuthor, "field 'textAuthor'");
    target.textAuthor = finder.castView(view, R.id.textAuthor, "field 'textAuthor'");
  }

  @Override public void reset(T target) {
    target.imageView = null;
    target.textTitle = null;
    target.textContent = null;
    target.textDate = null;
    target.textAuthor = null;
  }
}
