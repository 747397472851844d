/*
 * Fills the seven view fields of a chapter list header from a root view and nulls them on reset.
 * Each id goes through the finder's required lookup, so a header layout lacking any of these ids
 * fails at inject rather than leaving a null field. castView then checks the view against the
 * field's declared type.
 */
package com.alnetia.comic.ui.fragment;

import android.view.View;

import butterknife.ButterKnife;

import com.alnetia.comic.R;

public class ChapterListFragment$HeaderView$$ViewInjector<T extends ChapterListFragment.HeaderView> implements ButterKnife.Injector<T> {
  @Override public void inject(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.imageCover, "field 'cover'");
    target.cover = finder.castView(view, R.id.imageCover, "field 'cover'");
    view = finder.findRequiredView(source, R.id.textName, "field 'name'");
    target.name = finder.castView(view, R.id.textName, "field 'name'");
    view = finder.findRequiredView(source, R.id.textAuthor, "field 'author'");
    target.author = finder.castView(view, R.id.textAuthor, "field 'author'");
    view = finder.findRequiredView(source, R.id.textStatus, "field 'status'");
    target.status = finder.castView(view, R.id.textStatus, "field 'status'");
    view = finder.findRequiredView(source, R.id.textTag, "field 'tag'");
    target.tag = finder.castView(view, R.id.textTag, "field 'tag'");
    // The ids buttonRead and buttonSub land in fields named read and subscribe; only the fields
    // are set here, and no click listener is attached to them.
    view = finder.findRequiredView(source, R.id.buttonRead, "field 'read'");
    target.read = finder.castView(view, R.id.buttonRead, "field 'read'");
    view = finder.findRequiredView(source, R.id.buttonSub, "field 'subscribe'");
    target.subscribe = finder.castView(view, R.id.buttonSub, "field 'subscribe'");
  }

  @Override public void reset(T target) {
    target.cover = null;
    target.name = null;
    target.author = null;
    target.status = null;
    target.tag = null;
    target.read = null;
    target.subscribe = null;
  }
}
