/*
 * Binds the cover, title, status, and read and subscribe buttons of one search result row to its
 * holder, and nulls them on reset. inject has to run on the row view before any of these fields
 * are used. Every lookup is required and every cast is checked, so a row layout that is missing an
 * id or holds a view of the wrong type fails at inject with the field's name in the message.
 */
package com.alnetia.comic.ui.fragment;

import android.view.View;

import butterknife.ButterKnife;

import com.alnetia.comic.R;

// Generated code from Butter Knife. Do not modify!
public class SearchFragment$ListAdapter$ViewHolder$$ViewInjector<T extends SearchFragment.ListAdapter.ViewHolder> implements ButterKnife.Injector<T> {
  @Override public void inject(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.imageCover, "field 'mImageCover'");
    target.mImageCover = finder.castView(view, R.id.imageCover, "field 'mImageCover'");
    view = finder.findRequiredView(source, R.id.textViewTitle, "field 'mTextViewTitle'");
    target.mTextViewTitle = finder.castView(view, R.id.textViewTitle, "field 'mTextViewTitle'");
    view = finder.findRequiredView(source, R.id.textViewStatus, "field 'mTextViewStatus'");
    target.mTextViewStatus = finder.castView(view, R.id.textViewStatus, "field 'mTextViewStatus'");
    view = finder.findRequiredView(source, R.id.buttonRead, "field 'mButtonRead'");
    target.mButtonRead = finder.castView(view, R.id.buttonRead, "field 'mButtonRead'");
    view = finder.findRequiredView(source, R.id.buttonSub, "field 'mButtonSub'");
    target.mButtonSub = finder.castView(view, R.id.buttonSub, "field 'mButtonSub'");
  }

  @Override public void reset(T target) {
    target.mImageCover = null;
    target.mTextViewTitle = null;
    target.mTextViewStatus = null;
    target.mButtonRead = null;
    target.mButtonSub = null;
  }
}
