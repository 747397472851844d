/*
 * Binds seven view fields of a MainActivity to views found by id in its layout, and clears them
 * again. inject looks up each view in the given source and assigns it, casting to the field's
 * declared type; reset sets every one of those fields back to null.
 */
package com.alnetia.comic.ui;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.alnetia.comic.R;

// Generated code from Butter Knife. Do not modify!
public class MainActivity$$ViewInjector<T extends MainActivity> implements ButterKnife.Injector<T> {
  /**
   * Every lookup is required, so a layout that lacks one of these ids fails here. The error
   * carries the quoted field description, rather than leaving a null field to fail later.
   */
  @Override public void inject(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.tab_image_recent, "field 'mTabRecent'");
    target.mTabRecent = finder.castView(view, R.id.tab_image_recent, "field 'mTabRecent'");
    view = finder.findRequiredView(source, R.id.tab_image_category, "field 'mTabCategory'");
    target.mTabCategory = finder.castView(view, R.id.tab_image_category, "field 'mTabCategory'");
    view = finder.findRequiredView(source, R.id.tab_image_search, "field 'mTabSearch'");
    target.mTabSearch = finder.castView(view, R.id.tab_image_search, "field 'mTabSearch'");
    view = finder.findRequiredView(source, R.id.tab_image_sub, "field 'mTabSubscription'");
    target.mTabSubscription = finder.castView(view, R.id.tab_image_sub, "field 'mTabSubscription'");
    view = finder.findRequiredView(source, R.id.action_bar, "field 'mActionBarView'");
    // No cast is needed because the field is declared as a plain View.
    target.mActionBarView = view;
    view = finder.findRequiredView(source, R.id.action_bar_title, "field 'mActionBarTitle'");
    target.mActionBarTitle = finder.castView(view, R.id.action_bar_title, "field 'mActionBarTitle'");
    view = finder.findRequiredView(source, R.id.action_bar_expand, "field 'mActionBarExpand'");
    target.mActionBarExpand = finder.castView(view, R.id.action_bar_expand, "field 'mActionBarExpand'");
  }

  /**
   * After reset, any use of these fields sees null until inject runs again.
   */
  @Override public void reset(T target) {
    target.mTabRecent = null;
    target.mTabCategory = null;
    target.mTabSearch = null;
    target.mTabSubscription = null;
    target.mActionBarView = null;
    target.mActionBarTitle = null;
    target.mActionBarExpand = null;
  }
}
