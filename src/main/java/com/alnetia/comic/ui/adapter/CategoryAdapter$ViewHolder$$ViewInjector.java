/*
 * Binds the views of one category row to a CategoryAdapter.ViewHolder, and reset clears them
 * again. Each field is looked up by id and then cast to the field's type.
 */
package com.alnetia.comic.ui.adapter;

import android.view.View;

import butterknife.ButterKnife;

import com.alnetia.comic.R;

// Generated code from Butter Knife. Do not modify!
public class CategoryAdapter$ViewHolder$$ViewInjector<T extends CategoryAdapter.ViewHolder> implements ButterKnife.Injector<T> {
  @Override public void inject(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView throws, naming the field, if the id is not in the row layout, so a layout
    // change fails as soon as a row is bound.
    view = finder.findRequiredView(source, R.id.imageView, "field 'image'");
    target.image = finder.castView(view, R.id.imageView, "field 'image'");
    view = finder.findRequiredView(source, R.id.textTitle, "field 'title'");
    target.title = finder.castView(view, R.id.textTitle, "field 'title'");
    view = finder.findRequiredView(source, R.id.textContent, "field 'content'");
    target.content = finder.castView(view, R.id.textContent, "field 'content'");
    view = finder.findRequiredView(source, R.id.textStatus, "field 'status'");
    target.status = finder.castView(view, R.id.textStatus, "field 'status'");
    view = finder.findRequiredView(source, R.id.imageFlag, "field 'flag'");
    target.flag = finder.castView(view, R.id.imageFlag, "field 'flag'");
    view = finder.findRequiredView(source, R.id.buttonSub, "field 'button'");
    target.button = finder.castView(view, R.id.buttonSub, "field 'button'");
    // Kept as a plain View with no cast, so any view type with this id will fit.
    view = finder.findRequiredView(source, R.id.linearLayout, "field 'linearLayout'");
    target.linearLayout = view;
  }

  /**
   * Drops every view reference so the holder no longer keeps the row's views.
   */
  @Override public void reset(T target) {
    target.image = null;
    target.title = null;
    target.content = null;
    target.status = null;
    target.flag = null;
    target.button = null;
    target.linearLayout = null;
  }
}
