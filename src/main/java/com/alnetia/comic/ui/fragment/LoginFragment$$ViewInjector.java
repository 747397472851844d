/*
 * Binds the login form's three text fields and two buttons, and wires the buttons' clicks to the
 * fragment's login and register methods. The listeners capture target, which is why it is declared
 * final. They stay on the button views after reset, which only nulls the fields.
 */
package com.alnetia.comic.ui.fragment;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.alnetia.comic.R;

public class LoginFragment$$ViewInjector<T extends LoginFragment> implements ButterKnife.Injector<T> {
  @Override public void inject(ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.login_edit_email, "field 'mEditEmail'");
    target.mEditEmail = finder.<EditText>castView(view, R.id.login_edit_email, "field 'mEditEmail'");
    view = finder.findRequiredView(source, R.id.login_edit_password, "field 'mEditPwd'");
    target.mEditPwd = finder.<EditText>castView(view, R.id.login_edit_password, "field 'mEditPwd'");
    view = finder.findRequiredView(source, R.id.login_edit_password2, "field 'mEditPwd2'");
    target.mEditPwd2 = finder.<EditText>castView(view, R.id.login_edit_password2, "field 'mEditPwd2'");
    // The lookup label names both the field and the method because this view serves both; the cast
    // below uses the field-only label.
    view = finder.findRequiredView(source, R.id.login_button_login, "field 'mButtonLogin' and method 'login'");
    target.mButtonLogin = finder.<Button>castView(view, R.id.login_button_login, "field 'mButtonLogin'");
    // DebouncingOnClickListener ignores a click that arrives before the previous one has been
    // handled, so a fast double tap calls login once.
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          View p0
        ) {
          target.login();
        }
      });
    view = finder.findRequiredView(source, R.id.login_button_register, "field 'mButtonRegister' and method 'register'");
    target.mButtonRegister = finder.<Button>castView(view, R.id.login_button_register, "field 'mButtonRegister'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          View p0
        ) {
          target.register();
        }
      });
  }

  @Override public void reset(T target) {
    target.mEditEmail = null;
    target.mEditPwd = null;
    target.mEditPwd2 = null;
    target.mButtonLogin = null;
    target.mButtonRegister = null;
  }
}
