/*
 * Binds the views of one recent-list row to a RecentAdapter.ViewHolder, and reset clears them
 * again. Each field is looked up by id and then cast to the type the holder declares.
 */
package com.alnetia.comic.ui.adapter;

import android.view.View;

import butterknife.ButterKnife;

import com.alnetia.comic.R;

// Generated code from Butter Knife. Do not modify!
public class RecentAdapter$ViewHolder$$ViewInjector<T extends RecentAdapter.ViewHolder> implements ButterKnife.Injector<T> {
  @Override public void inject(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // The swipe container comes first among the lookups; the delete and subscribe buttons looked
    // up further down both come from this one row.
    view = finder.findRequiredView(source, R.id.swipe, "field 'swipe'");
    target.swipe = finder.castView(view, R.id.swipe, "field 'swipe'");
    // A required lookup: a layout without this id makes inject throw, naming the field, and does
    // not leave a null field.
    view = finder.findRequiredView(source, R.id.imageView, "field 'imageView'");
    target.imageView = finder.castView(view, R.id.imageView, "field 'imageView'");
    view = finder.findRequiredView(source, R.id.textDate, "field 'textDate'");
    target.textDate = finder.castView(view, R.id.textDate, "field 'textDate'");
    view = finder.findRequiredView(source, R.id.textTitle, "field 'textTitle'");
    target.textTitle = finder.castView(view, R.id.textTitle, "field 'textTitle'");
    view = finder.findRequiredView(source, R.id.textAuthor, "field 'textAuthor'");
    target.textAuthor = finder.castView(view, R.id.textAuthor, "field 'textAuthor'");
    view = finder.findRequiredView(source, R.id.textContent, "field 'textContent'");
    target.textContent = finder.castView(view, R.id.textContent, "field 'textContent'");
    view = finder.findRequiredView(source, R.id.buttonDel, "field 'buttonDel'");
    target.buttonDel = finder.castView(view, R.id.buttonDel, "field 'buttonDel'");
    view = finder.findRequiredView(source, R.id.buttonSub, "field 'buttonSub'");
    target.buttonSub = finder.castView(view, R.id.buttonSub, "field 'buttonSub'");
    // linearLayout is the one field taken as a plain View with no cast.
    view = finder.findRequiredView(source, R.id.linearLayout, "field 'linearLayout'");
    target.linearLayout = view;
  }

  /**
   * Nulls all nine fields, so the holder no longer references the row's views.
   */
  @Override public void reset(T target) {
    target.swipe = null;
    target.imageView = null;
    target.textDate = null;
    target.textTitle = null;
    target.textAuthor = null;
    target.textContent = null;
    target.buttonDel = null;
    target.buttonSub = null;
    target.linearLayout = null;
  }
}
