/*
 * Binds the chapter list fragment's eight view fields to views found under a root view, and clears
 * them again. inject looks up each id in source through the finder, which fails when an id is
 * absent, then casts the view to the field's type; the quoted field name only labels those
 * failures. reset sets every field back to null so the fragment holds no views once its layout is
 * gone, and the fields must not be read again until inject has run.
 */
package com.alnetia.comic.ui.fragment;

import android.view.View;

import butterknife.ButterKnife;

import com.alnetia.comic.R;

public class ChapterListFragment$$ViewInjector<T extends ChapterListFragment> implements ButterKnife.Injector<T> {
  @Override public void inject(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.emptyLayout, "field 'emptyLayout'");
    target.emptyLayout = finder.castView(view, R.id.emptyLayout, "field 'emptyLayout'");
    view = finder.findRequiredView(source, R.id.progressBar, "field 'progressBar'");
    target.progressBar = finder.castView(view, R.id.progressBar, "field 'progressBar'");
    view = finder.findRequiredView(source, R.id.emptyView, "field 'emptyView'");
    target.emptyView = finder.castView(view, R.id.emptyView, "field 'emptyView'");
    // The field is mGridView while the layout id is gridView; the label carries the field name so
    // that a failure points at the Java side.
    view = finder.findRequiredView(source, R.id.gridView, "field 'mGridView'");
    target.mGridView = finder.castView(view, R.id.gridView, "field 'mGridView'");
    view = finder.findRequiredView(source, R.id.buttonMode, "field 'buttonMode'");
    target.buttonMode = finder.castView(view, R.id.buttonMode, "field 'buttonMode'");
    view = finder.findRequiredView(source, R.id.action_bar, "field 'actionBar'");
    target.actionBar = finder.castView(view, R.id.action_bar, "field 'actionBar'");
    view = finder.findRequiredView(source, R.id.action_bar_back, "field 'actionBarBack'");
    target.actionBarBack = finder.castView(view, R.id.action_bar_back, "field 'actionBarBack'");
    view = finder.findRequiredView(source, R.id.action_bar_title, "field 'actionBarTitle'");
    target.actionBarTitle = finder.castView(view, R.id.action_bar_title, "field 'actionBarTitle'");
  }

  @Override public void reset(T target) {
    target.emptyLayout = null;
    target.progressBar = null;
    target.emptyView = null;
    target.mGridView = null;
    target.buttonMode = null;
    target.actionBar = null;
    target.actionBarBack = null;
    target.actionBarTitle = null;
  }
}
