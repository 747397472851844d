/*
 * Binds the user-info screen's views: it finds the account label and stores it in the fragment's
 * field, then attaches a debouncing click listener so the log-out button calls logout. reset
 * clears only the stored label reference.
 */
package com.alnetia.comic.ui.fragment;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.alnetia.comic.R;

public class UserInfoFragment$$ViewInjector<T extends UserInfoFragment> implements ButterKnife.Injector<T> {
  @Override public void inject(ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // The quoted description names the field in the error ButterKnife raises when the id is
    // missing from the layout.
    view = finder.findRequiredView(source, R.id.textViewAccount, "field 'mTextViewAccount'");
    target.mTextViewAccount = finder.<TextView>castView(view, R.id.textViewAccount, "field 'mTextViewAccount'");
    view = finder.findRequiredView(source, R.id.buttonLogOut, "method 'logout'");
    // The debouncing listener drops repeat taps that arrive before the current click is handled.
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          View p0
        ) {
          target.logout();
        }
      });
  }

  /**
   * The click listener stays attached to the button view.
   */
  @Override public void reset(T target) {
    target.mTextViewAccount = null;
  }
}
