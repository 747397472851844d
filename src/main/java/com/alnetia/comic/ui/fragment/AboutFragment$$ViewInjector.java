/*
 * Binds the about screen's version text and connects the update button's click to the fragment's
 * checkUpdate method; reset drops the text reference.
 */
package com.alnetia.comic.ui.fragment;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.alnetia.comic.R;

public class AboutFragment$$ViewInjector<T extends AboutFragment> implements ButterKnife.Injector<T> {
  @Override public void inject(ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.textViewVersion, "field 'mTextViewVersion'");
    target.mTextViewVersion = finder.<TextView>castView(view, R.id.textViewVersion, "field 'mTextViewVersion'");
    view = finder.findRequiredView(source, R.id.buttonCheckUpdate, "method 'checkUpdate'");
    // The listener is debounced, so a quick second tap is dropped before checkUpdate can run
    // twice.
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          View p0
        ) {
          target.checkUpdate();
        }
      });
  }

  /**
   * Only the field is cleared; the click listener stays on the button.
   */
  @Override public void reset(T target) {
    target.mTextViewVersion = null;
  }
}
