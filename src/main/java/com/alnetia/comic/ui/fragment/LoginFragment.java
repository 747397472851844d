/*
 * Lets a user log in or register with an email and password on one screen, switching the layout
 * between a login mode and a register mode. Button taps check the fields, show a progress dialog
 * and post a LoginEvent or RegisterEvent on the default EventBus. The onEventAsync handlers then
 * call the API on a background thread, turn the server code into a message and post a
 * PostFinishedEvent, which onEventMainThread handles on the main thread. mResult holds the latest
 * posted result until it is handled, and onStart replays it when it arrived while the fragment was
 * unregistered.
 */
package com.alnetia.comic.ui.fragment;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;

import com.alnetia.comic.App;
import com.alnetia.comic.R;
import com.alnetia.comic.model.User;
import com.alnetia.comic.model.result.login.LoginMessage;
import com.alnetia.comic.model.result.register.RegisterMessage;
import com.alnetia.comic.util.UIUtils;

import de.greenrobot.event.EventBus;

import static com.alnetia.comic.util.LogUtils.LOGD;

public class LoginFragment extends BaseFragment {
    public static final String TAG = LoginFragment.class.getSimpleName();

    /**
     * Codes a login result can carry in PostFinishedEvent.success. Login and register both use 0
     * for success, so the event's type field tells them apart.
     */
    public static final int LOGIN_SUCCESS = 0;
    public static final int LOGIN_ERROR_PWD = -2;
    public static final int LOGIN_ERROR_NOUSER = -3;

    /**
     * Register codes; the negative values are the server's error code after getErrorCode parses
     * it.
     */
    public static final int REGISTER_SUCCESS = 0;
    public static final int REGISTER_ERROR_EMAIL = -2;
    public static final int REGISTER_ERROR_FORM = -3;

    /**
     * Used when the API returns null or a code that cannot be parsed as an integer.
     */
    public static final int ERROR_NETWORK = -9999; //NetWork error
    public static final int ERROR_UNKNOW = -10000; //Unknow Error!

    /**
     * Bound by ButterKnife.inject in onCreateView. In login mode mEditPwd is hidden and mEditPwd2
     * holds the password; register mode shows both, with mEditPwd as the first entry and mEditPwd2
     * as the repeat.
     */
    @InjectView(R.id.login_edit_email)
    EditText mEditEmail;
    @InjectView(R.id.login_edit_password)
    EditText mEditPwd;
    @InjectView(R.id.login_edit_password2)
    EditText mEditPwd2;

    @InjectView(R.id.login_button_login)
    Button mButtonLogin;
    @InjectView(R.id.login_button_register)
    Button mButtonRegister;

    /**
     * Read by initActionBar during onCreateView, so setHeaderEnable only has an effect when called
     * before the view is created.
     */
    private boolean mEnableHeader = false;

    private TextView mActionBarTitle;
    /**
     * Shown when a request is posted and dismissed when its result is handled in
     * onEventMainThread.
     */
    private ProgressDialog mProgressDialog;

    private onLoginSuccessListener mLoginSuccessListener;
    /**
     * The last result this fragment's requests posted and it has not handled yet.
     */
    private volatile PostFinishedEvent mResult;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.activity_login, container, false);
        // Binds the @InjectView fields and @OnClick methods; every later use of the views depends
        // on this call.
        ButterKnife.inject(this, rootView);

        initActionBar(rootView);

        mProgressDialog = new ProgressDialog(getActivity());
        mProgressDialog.setTitle("");
        mProgressDialog.setMessage(getResources().getString(R.string.wait));

        // Prefills the email field with the email the account manager has stored.
        mEditEmail.setText(App.getAccountManager().getEmail());
        return rootView;
    }

    /**
     * Posted by login() and picked up by onEventAsync(LoginEvent) of registered subscribers.
     */
    public class LoginEvent {
        public String email;
        public String password;

        public LoginEvent(String email, String password) {
            this.email = email;
            this.password = password;
        }
    }

    /**
     * Result of one request: type is 0 for login and 1 for register, msg is the already resolved
     * text, and success holds a code constant or a raw parsed server code.
     */
    public class PostFinishedEvent {
        public PostFinishedEvent(String msg, int type, int success) {
            this.msg = msg;
            this.type = type;
            this.success = success;
        }

        public String msg;
        public int type;
        public int success;
    }

    /**
     * Posted by register() and picked up by onEventAsync(RegisterEvent).
     */
    public class RegisterEvent {
        public String email;
        public String password;

        public RegisterEvent(String email, String password) {
            this.email = email;
            this.password = password;
        }
    }

    public void setHeaderEnable(boolean enable) {
        mEnableHeader = enable;
    }


    public void setOnLoginSuccessedListener(onLoginSuccessListener listener) {
        mLoginSuccessListener = listener;
    }

    private void initActionBar(View rootView) {
        View actionBarView = rootView.findViewById(R.id.action_bar);
        // Without the header the whole action bar is hidden; with it, back is passed to the
        // activity and the title shows the login string.
        if (!mEnableHeader)
            actionBarView.setVisibility(View.GONE);
        else {
            actionBarView.findViewById(R.id.action_bar_back).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    getActivity().onBackPressed();
                }
            });
            mActionBarTitle = (TextView) actionBarView.findViewById(R.id.action_bar_title);
            mActionBarTitle.setText(R.string.login);
        }
    }

    /**
     * In login mode the first tap only switches to register mode; a tap in register mode checks
     * the fields and sends the request.
     */
    @OnClick(R.id.login_button_register)
    public void register() {
        // mEditPwd being GONE marks login mode. It is emptied so changeToRegisterMode can fill it
        // with the password already typed in mEditPwd2.
        if (mEditPwd.getVisibility() == View.GONE) {
            mEditPwd.setText("");
            changeToRegisterMode();
            LOGD(TAG, "Show pwd2 and change to register mode.");
            return;
        }

        if (!checkUserInput(false)) {
            LOGD(TAG, "Abort for error input.");
            return;
        }

        mProgressDialog.show();
        // Sends mEditPwd; checkUserInput(false) has already required it to equal mEditPwd2.
        EventBus.getDefault().post(new RegisterEvent(mEditEmail.getText().toString(),
                mEditPwd.getText().toString()));
    }

    @OnClick(R.id.login_button_login)
    public void login() {
        LOGD(TAG, "login() ...");
        if (!checkUserInput(true)) {
            LOGD(TAG, "login() abort for error user input error.");
            return;
        }

        mProgressDialog.show();
        // The login password comes from mEditPwd2, the field that stays visible in login mode.
        EventBus.getDefault().post(new LoginEvent(mEditEmail.getText().toString(),
                mEditPwd2.getText().toString()));

    }

    /**
     * Shows a message and returns false at the first failed check: email format, then empty
     * mEditPwd2, then, for register only, mEditPwd2 differing from mEditPwd. For example,
     * registering with "abc" and "abd" passes the first two checks and fails the third.
     */
    private boolean checkUserInput(boolean isLogin) {
        String email = mEditEmail.getText().toString();
        if (!isValidEmail(email)) {
            UIUtils.showMessage(getActivity(), R.string.login_msg_email_error);
            return false;
        }

        String pwd = mEditPwd2.getText().toString();
        if (TextUtils.isEmpty(pwd)) {
            UIUtils.showMessage(getActivity(), R.string.login_msg_pwd_empty);
            return false;
        }

        if (!isLogin) {
            String pwd2 = mEditPwd.getText().toString();
            if (!pwd.equals(pwd2)) {
                UIUtils.showMessage(getActivity(), R.string.register_pwd_error);
                return false;
            }
        }

        return true;
    }

    /**
     * Null or empty input returns false without running the pattern; otherwise the whole text must
     * match Android's email address pattern.
     */
    public static final boolean isValidEmail(CharSequence target) {
        if (TextUtils.isEmpty(target)) {
            return false;
        } else {
            return Patterns.EMAIL_ADDRESS.matcher(target).matches();
        }
    }

    @Override
    public void onStart() {
        // Registered only while started, so a result posted after onStop is not delivered to this
        // fragment; it waits in mResult and is handled on return, once the start is done.
        super.onStart();
        EventBus.getDefault().register(this);
        // The local copy is what the deferred run passes on. If a newer result replaces mResult
        // before it runs, the identity check in onEventMainThread drops this one.
        final PostFinishedEvent result = mResult;
        if (result != null) mButtonLogin.post(new Runnable() {
            @Override
            public void run() {
                onEventMainThread(result);
            }
        });
    }

    @Override
    public void onStop() {
        EventBus.getDefault().unregister(this);
        super.onStop();
    }

    /**
     * Runs on the main thread. Any event other than the current mResult is ignored, whether
     * another instance posted it or a newer request superseded it. Clearing mResult keeps the
     * onStart replay from handling the same result again.
     */
    public void onEventMainThread(PostFinishedEvent evt) {
        // Each result of this fragment's own requests is handled once.
        if (evt != mResult) return;
        mResult = null;
        LOGD(TAG, "onEventMainThread() for result : " + evt.msg);
        mProgressDialog.dismiss();
        // Type 1 is a register result. After a successful register the fragment switches back to
        // login mode and logs in at once. mEditPwd2 still holds the same password because register
        // required both fields to be equal.
        if (evt.type == 1) {
            LOGD(TAG, "onEventMainThread() register ok ? " + evt.success);
            UIUtils.showMessage(getActivity(), evt.msg);
            if (evt.success == REGISTER_SUCCESS) {
                LOGD(TAG, "change to login mode.");
                changeToLoginMode();
                login();
            }
        } else {
            LOGD(TAG, "onEventMainThread() login ok ? " + evt.success);
            // A missing user opens the offer to register instead of the plain message.
            if (evt.success == LOGIN_ERROR_NOUSER) {
                showRegisterHelper();
            } else {
                UIUtils.showMessage(getActivity(), evt.msg);
                // The listener runs only for LOGIN_SUCCESS and only if one was set.
                if (evt.success == LOGIN_SUCCESS && mLoginSuccessListener != null) {
                    mLoginSuccessListener.onLoginSuccess();
                }
            }
        }
    }


    /**
     * OK switches to register mode and keeps the typed password; cancel only closes the dialog.
     */
    private void showRegisterHelper() {
        new AlertDialog.Builder(getActivity())
                .setTitle(R.string.hint)
                .setMessage(R.string.register_new_user)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        changeToRegisterMode();
                    }
                })
                .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .show();
    }

    /**
     * Reverses changeToRegisterMode: user icon and login hint on the email field, first password
     * field hidden, login button shown. Field texts are left as they are.
     */
    private void changeToLoginMode() {
        mEditEmail.setHint(R.string.login_input_email);
        Drawable drawable = getResources().getDrawable(R.drawable.ic_login_user);
        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
        mEditEmail.setCompoundDrawables(drawable, null, null, null);
        mEditPwd.setVisibility(View.GONE);
        mEditPwd2.setHint(R.string.login_input_password);
        mButtonLogin.setVisibility(View.VISIBLE);
        mButtonRegister.setBackgroundResource(R.drawable.button_white);
        mButtonRegister.setTextColor(getResources().getColor(R.color.login_register_text));
    }

    private void changeToRegisterMode() {
        mEditEmail.setHint(R.string.login_input_email2);
        Drawable drawable = getResources().getDrawable(R.drawable.ic_login_mail);
        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
        mEditEmail.setCompoundDrawables(drawable, null, null, null);
        mEditPwd.setVisibility(View.VISIBLE);
        mEditPwd.setHint(R.string.login_input_password);
        mEditPwd2.setHint(R.string.login_input_password2);

        // Moves the typed password into mEditPwd and leaves mEditPwd2 empty for the repeated
        // entry.
        mEditPwd.setText(mEditPwd2.getText().toString());
        mEditPwd2.setText("");

        mButtonLogin.setVisibility(View.GONE);
        mButtonRegister.setBackgroundResource(R.drawable.button_orange);
        mButtonRegister.setTextColor(getResources().getColor(R.color.white));
    }

    /**
     * Runs on an EventBus background thread, so the blocking API call stays off the main thread. A
     * null reply gives ERROR_NETWORK, and any code other than the three known ones keeps the
     * network_error text. For example, server code "-3" becomes LOGIN_ERROR_NOUSER with the
     * login_failed_for_user text.
     */
    public void onEventAsync(LoginEvent evt) {
        LOGD(TAG, "onEventAsync() for LoginEvent.");
        LoginMessage rr = App.getAPIManager().login(evt.email, evt.password);
        int success = ERROR_NETWORK;
        if (rr != null) {
            success = getErrorCode(rr.getErrCode());
        }
        int resId = R.string.network_error;
        // The reply is turned into a User and saved only on success.
        if (success == LOGIN_SUCCESS) {
            resId = R.string.login_success;
            //save user.
            App.getAccountManager().saveUser(new User(rr));
        } else if (success == LOGIN_ERROR_PWD) {
            resId = R.string.login_failed_for_pwd;
        } else if (success == LOGIN_ERROR_NOUSER) {
            resId = R.string.login_failed_for_user;
        }

        // The application's resources: the fragment may have been detached meanwhile.
        String msg = App.getStringRes(resId);
        // mResult is assigned before the post so the identity check in onEventMainThread matches
        // this event, and a stopped fragment still finds it in onStart.
        EventBus.getDefault().post(mResult = new PostFinishedEvent(msg,
                0, success));
    }

    /**
     * Parses the server code. Null, empty or non-numeric input returns ERROR_NETWORK. For example
     * "-2" gives LOGIN_ERROR_PWD and "abc" gives ERROR_NETWORK.
     */
    private int getErrorCode(String errCode) {
        int success = ERROR_NETWORK;
        if (errCode != null && !TextUtils.isEmpty(errCode)) {
            try {
                success = Integer.parseInt(errCode);
            } catch (Exception e) {
            }
        }
        return success;
    }

    /**
     * Follows the login handler but with type 1. For example, server code "-2" gives
     * REGISTER_ERROR_EMAIL with register_error_for_mail, while a code such as "-7" parses to -7
     * and keeps network_error.
     */
    public void onEventAsync(RegisterEvent evt) {
        LOGD(TAG, "onEventAsync() for register event.");
        RegisterMessage rr = App.getAPIManager().register(evt.email, evt.password);
        int success = ERROR_NETWORK;
        if (rr != null) {
            // For register an empty code means REGISTER_SUCCESS. For login an empty code becomes
            // ERROR_NETWORK.
            if (TextUtils.isEmpty(rr.getErrCode())) {
                success = REGISTER_SUCCESS;
            } else {
                success = getErrorCode(rr.getErrCode());
            }
        }
        int resId = R.string.network_error;
        if (success == REGISTER_ERROR_EMAIL) {
            resId = R.string.register_error_for_mail;
        } else if (success == REGISTER_ERROR_FORM) {
            resId = R.string.register_error_for_form;
        } else if (success == REGISTER_SUCCESS) {
            resId = R.string.register_success;
        }

        String msg = App.getStringRes(resId);
        EventBus.getDefault().post(mResult = new PostFinishedEvent(msg,
                1, success));
    }

    /**
     * Implemented by the host, which setOnLoginSuccessedListener attaches, to act after a
     * successful login.
     */
    public interface onLoginSuccessListener {
        void onLoginSuccess();
    }
}
