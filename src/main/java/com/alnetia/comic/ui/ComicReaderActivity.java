/*
 * Full-screen comic reader that shows one chapter's page in a WebView, with a title bar and a
 * bottom menu that fade in on a tap and fade out on a drag. The launching intent carries the
 * chapter id, book id, title and chapter label. onCreate reads these, records the chapter as last
 * read, builds the views and hands the extras to the presenter, and onResume loads the chapter URL
 * once. Picking a chapter in the embedded list fragment replaces mId, mBookId and the title in
 * place and reloads the page. The menu also offers orientation locking, an in-window brightness
 * panel and comment sending, whose outcome comes back through postCommentResult.
 */
package com.alnetia.comic.ui;

import android.animation.ObjectAnimator;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewCompat;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.alnetia.comic.App;
import com.alnetia.comic.R;
import com.alnetia.comic.model.db.Chapter;
import com.alnetia.comic.model.db.LastReadChapter;
import com.alnetia.comic.network.APIManager;
import com.alnetia.comic.presenters.ComicReaderPresenter;
import com.alnetia.comic.ui.fragment.ChapterListFragment;
import com.alnetia.comic.util.LogUtils;
import com.alnetia.comic.util.UIUtils;

import me.imid.swipebacklayout.lib.SwipeBackLayout;
import me.imid.swipebacklayout.lib.app.SwipeBackActivity;

public class ComicReaderActivity extends SwipeBackActivity
        implements IComicReaderView, View.OnClickListener {

    public static final String TAG = ComicReaderActivity.class.getSimpleName();

    /**
     * Builds the chapter label from its number and type before launching. Type 0 with a
     * non-negative number gives e.g. "12话" for 12, and type 1 gives "卷3" for 3. Any other case,
     * including type 0 with a negative number, gives "SP" plus the absolute value, e.g. -2 gives
     * "SP2".
     */
    public static void show(Activity activity, String title, long id, long book_id, long chapter_no, int chapter_type) {
        Intent intent = new Intent(activity, ComicReaderActivity.class);
        intent.putExtra("id", id);
        intent.putExtra("title", title);
        intent.putExtra("book_id", book_id);
        String text = "";
        if( chapter_type == 0 && chapter_no >= 0){
            text = String.valueOf(chapter_no) + "话";
        }else if (chapter_type == 1){
            text = "卷" + chapter_no;
        }else{
            text = "SP"+Math.abs(chapter_no);
        }
        intent.putExtra("chapterText", text);
        UIUtils.transitionEnter(activity, intent);
    }

    /**
     * Same launch as the overload above, but the caller supplies the chapter label text as is.
     */
    public static void show(Activity activity, String title, long id, long book_id, String chapterText) {
        Intent intent = new Intent(activity, ComicReaderActivity.class);
        intent.putExtra("id", id);
        intent.putExtra("title", title);
        intent.putExtra("book_id", book_id);
        intent.putExtra("chapterText", chapterText);
        UIUtils.transitionEnter(activity, intent);
    }

    /**
     * These are assigned by ButterKnife.inject in onCreate and are null before that call, so
     * nothing may use them earlier.
     */
    @InjectView(R.id.webview) WebView webView;
    @InjectView(R.id.textTitle) TextView textTitle;
    @InjectView(R.id.viewTitle) View mTitleView;
    @InjectView(R.id.viewMenu) View mMenuView;
    @InjectView(R.id.layoutChapters) View chapterView;
    /**
     * Whether the title bar and menu are meant to be shown. showMenu sets it, and the web view
     * touch handler reads it to choose between showing and hiding.
     */
    private boolean mIsMenuShow = false;

    private String mTitle;
    private long mId;
    private long mBookId;

    private ComicReaderPresenter mPresenter;
    private ChapterListFragment mChapterListFragment;
    private ProgressDialog mProgressDialog;

    private ObjectAnimator mTitleAnimator;
    private ObjectAnimator mMenuAnimator;

    /**
     * Display size in pixels. It is refreshed in onCreate when locked, on each configuration
     * change and on locking, then compared to choose landscape or portrait.
     */
    private int mScreenWidth;
    private int mScreenHeight;
    /**
     * Persisted under the "lock_screen" setting. When true, the orientation is pinned to the
     * display's shape at the moment of locking or of creation.
     */
    private boolean mLockScreen = false;

    private SwipeBackLayout mSwipeBackLayout;
    /**
     * Lets onResume load the page only on the first resume, so coming back from another screen
     * does not reload the chapter.
     */
    private boolean mFirstLoading = true;

    /**
     * The presenter exists from construction, before onCreate runs; its init call comes only at
     * the end of onCreate.
     */
    public ComicReaderActivity() {
        mPresenter = new ComicReaderPresenter(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mSwipeBackLayout = getSwipeBackLayout();
        // Only a swipe from the left edge closes the activity, which leaves other horizontal drags
        // to the web view.
        mSwipeBackLayout.setEdgeTrackingEnabled(SwipeBackLayout.EDGE_LEFT);
        mLockScreen = App.getConfigManager().getBooleanSetting("lock_screen", false);

        if (mLockScreen) {
            DisplayMetrics metrics = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(metrics);
            mScreenWidth = metrics.widthPixels;
            mScreenHeight = metrics.heightPixels;
            // A display wider than it is tall locks landscape; a square or tall display locks
            // portrait.
            if (mScreenWidth > mScreenHeight) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            } else {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            }
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
        }

        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_comic_reader);
        // Must follow setContentView, because the injected views are looked up in that layout.
        ButterKnife.inject(this);

        mTitle = getIntent().getStringExtra("title");
        mId = getIntent().getLongExtra("id", -1);
        mBookId = getIntent().getLongExtra("book_id", -1);
        // An id or book id missing from the intent defaults to -1 and ends the activity.
        if (mId == -1 || mBookId == -1) {
            LogUtils.LOGD("Comic", "Comic ID error.");
            finish();
        }
        //更新最近阅读章节
        updateLastReadingChapter(getIntent().getStringExtra("chapterText"));
        initView();
        // The presenter receives the same extras only after the views have been set up.
        mPresenter.init(getIntent().getExtras());
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Plays the exit transition after the default back handling.
        UIUtils.transitionFinish(ComicReaderActivity.this);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        LogUtils.LOGD("Comic", "onConfigurationChanged() lock screen => " + mLockScreen);
        LogUtils.LOGD("Comic", "onConfigurationChanged() orientation => " + getRequestedOrientation());
        // Keeps the stored display size current after a rotation or resize.
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        mScreenWidth = metrics.widthPixels;
        mScreenHeight = metrics.heightPixels;
    }

    /**
     * Switches to another chapter without restarting the activity. The passed label becomes the
     * title, both ids are replaced, the list highlight moves and the page for the new id loads.
     * The last-read record uses a label rebuilt from the chapter's number and type, not the passed
     * text.
     */
    private void resetChapter(Chapter chapter, String chapterText) {
        LogUtils.LOGD(TAG, "reloadChapter() id => " + chapter.id);
        mTitle = chapterText;
        mId = chapter.id;
        mBookId = chapter.book_id;
        textTitle.setText(mTitle);
        mChapterListFragment.setHighlightItem(mId);
        webView.loadUrl(APIManager.getComicUrl(mId));
        //更新最近阅读章节
        updateLastReadingChapter(UIUtils.getChapterSimpleDesc(chapter.chapter_no, chapter.chapter_type));
    }

    /**
     * 更新漫画阅读章节信息
     */
    private void updateLastReadingChapter(String chapterText) {
        //更新章节
        LastReadChapter.setLastReadingChapter(mBookId, mId, chapterText);
    }

    @Override
    public void onDestroy() {
        // Releases the presenter before the activity's own teardown.
        mPresenter.destroy();
        super.onDestroy();
    }

    protected void initView() {
        textTitle.setText(mTitle);
        mTitleView.findViewById(R.id.action_bar_back).setOnClickListener(this);
        initMenuView();
        // initBrightness declares this exception; catching it here lets the web view setup still
        // run.
        try {
            initBrightness();
        } catch (Settings.SettingNotFoundException e) {
            e.printStackTrace();
        }
        initWebView();
    }

    private void initMenuView() {
        mMenuView.findViewById(R.id.buttonLock).setOnClickListener(this);
        mMenuView.findViewById(R.id.buttonLight).setOnClickListener(this);
        mMenuView.findViewById(R.id.buttonMenu).setOnClickListener(this);
        mMenuView.findViewById(R.id.buttonSend).setOnClickListener(this);
        ((EditText) mMenuView.findViewById(R.id.editText)).setOnEditorActionListener(
                new TextView.OnEditorActionListener() {
                    @Override
                    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                        // The keyboard's send action posts the comment just like the send button.
                        // Any other action returns false and falls through to the default
                        // handling.
                        if (actionId == EditorInfo.IME_ACTION_SEND) {
                            onSendComment();
                            return true;
                        }
                        return false;
                    }
                });

        ((ImageView) mMenuView.findViewById(R.id.buttonLock)).setImageResource(mLockScreen
                ? R.drawable.ic_comic_reader_lockscreen2 : R.drawable.ic_comic_reader_lockscreen);
        // These are hidden by alpha rather than visibility, so showMenu can fade them in by
        // animating alpha.
        ViewCompat.setAlpha(mTitleView, 0);
        ViewCompat.setAlpha(mMenuView, 0);

        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        Bundle bundle = new Bundle();
        // The arguments give the fragment the book whose chapters it lists, with the list_only
        // flag set.
        bundle.putLong("id", mBookId);
        bundle.putBoolean("list_only", true);
        ChapterListFragment fragment = new ChapterListFragment();
        fragment.setArguments(bundle);
        fragmentTransaction.add(R.id.chapterList, fragment);
        // commit only schedules the add. The listener and the highlight are set on the same
        // instance right after, without waiting for it to attach.
        fragmentTransaction.commit();
        fragment.setListener(new ChapterListFragment.OnShowComicListener() {
            @Override
            public void onShowComicListener(Chapter chapter, String chapterText) {
                resetChapter(chapter, chapterText);
            }
        });
        // Marks the chapter that is open now.
        fragment.setHighlightItem(mId);
        // Kept so resetChapter can move the highlight when another chapter is picked.
        mChapterListFragment = fragment;
    }

    private void initWebView() {
        // Tells a tap from a drag using raw screen coordinates and a 10-pixel threshold on either
        // axis. A move of 10 or more hides a shown menu, and a release within 10 of the press
        // toggles it. Every path returns false, so scrolling and zooming stay with the web view.
        webView.setOnTouchListener(new View.OnTouchListener() {
            float xPos = 0;
            float yPos = 0;

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN: {
                        xPos = event.getRawX();
                        yPos = event.getRawY();
                        break;
                    }
                    case MotionEvent.ACTION_MOVE: {
                        float xm = event.getRawX();
                        float ym = event.getRawY();
                        // For example, a press at (100,200) followed by a move to (105,212) gives
                        // a vertical change of 12, which is at least 10, so it counts as a drag.
                        if ((Math.abs(ym - yPos) >= 10) || (Math.abs(xm - xPos) >= 10)) {
                            if (mIsMenuShow) {
                                showMenu(false);
                            }
                        }
                        break;
                    }
                    case MotionEvent.ACTION_UP: {
                        float x = event.getRawX();
                        float y = event.getRawY();
                        // The keyboard is closed on every release, whether it was a tap or a drag.
                        UIUtils.hideInputMethod(ComicReaderActivity.this);
                        if ((Math.abs(y - yPos) >= 10) || (Math.abs(x - xPos) >= 10)) {
                            return false;
                        }
                        if ( !mIsMenuShow) {
                            showMenu(true);
                        } else if (mTitleView.getVisibility() == View.VISIBLE) {
                            showMenu(false);
                        }
                        break;
                    }
                }
                return false;
            }
        });
        webView.getSettings().setBuiltInZoomControls(true);
        // Pinch zoom stays available without the on-screen zoom buttons.
        webView.getSettings().setDisplayZoomControls(false);
        webView.getSettings().setJavaScriptEnabled(true);
        // A cached copy of a page is used when there is one; otherwise the page comes from the
        // network.
        webView.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Returns the default, so links keep loading inside this web view.
                return super.shouldOverrideUrlLoading(view, url);
            }
        });
        webView.setWebChromeClient(new WebChromeClient());
        // History is cleared before any page is loaded.
        webView.clearHistory();
    }

    /**
     * The full-screen brightness overlay and the inner box holding its controls; a press outside
     * the box hides the overlay.
     */
    LinearLayout mBrightnessControl;
    LinearLayout mBrightnessBox;

    public void initBrightness() throws Settings.SettingNotFoundException {
        mBrightnessControl = (LinearLayout) findViewById(R.id.comic_read_menu_brightnessControl);
        mBrightnessBox = (LinearLayout) mBrightnessControl.findViewById(R.id.comic_read_menu_brightnessBox);
        SeekBar seekBar = (SeekBar) mBrightnessControl.findViewById(R.id.comic_read_menu_brightness);
        CheckBox sysSBox = (CheckBox) mBrightnessControl.findViewById(R.id.comic_read_menu_brightnessSys);

        mBrightnessControl.setVisibility(View.VISIBLE);

        seekBar.setMax(100);
        int curBrightness = Settings.System.getInt(getContentResolver(),
                Settings.System.SCREEN_BRIGHTNESS, 255);
        // Maps system brightness from 0–255 onto the 0–100 bar with integer division, e.g. 128
        // gives 128*100/255 = 50.
        seekBar.setProgress(curBrightness * 100 / 255);
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            // Brightness is applied only when the finger lifts, and only to this window, not to
            // the system setting. A progress below 10 is raised to 10, so the window never goes
            // darker than 0.1; e.g. 35 becomes 0.35.
            public void onStopTrackingTouch(SeekBar seekBar) {
                int stProgress = seekBar.getProgress();
                if (stProgress < 10) stProgress = 10;
                WindowManager.LayoutParams wl = getWindow().getAttributes();
                float brightness = stProgress / (float) 100;
                // After the clamp the value lies between 0.1 and 1.0 for any progress in the 0–100
                // range.
                if (brightness > 0 && brightness <= 1) {
                    wl.screenBrightness = brightness;
                }
                getWindow().setAttributes(wl);
            }

            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            }
        });

        sysSBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Checking the box copies the current system brightness into the window, e.g. 204
                // gives 0.8. A missing setting yields -1, which fails the range check and leaves
                // the window value unchanged. Unchecking does nothing.
                if (isChecked) {
                    int sBrightness = Settings.System.getInt(getContentResolver(),
                            Settings.System.SCREEN_BRIGHTNESS, -1);
                    WindowManager.LayoutParams wl = getWindow().getAttributes();
                    float brightness = sBrightness / (float) 255;
                    if (brightness > 0 && brightness <= 1) {
                        wl.screenBrightness = brightness;
                    }
                    getWindow().setAttributes(wl);
                }
            }
        });

        // Consumes every touch on the overlay. A press whose raw coordinates lie outside the box's
        // edges hides the overlay.
        mBrightnessControl.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN: {
                        float x_down = event.getRawX();
                        float y_down = event.getRawY();
                        if (x_down > mBrightnessBox.getRight() || x_down < mBrightnessBox.getLeft()
                                || y_down > mBrightnessBox.getBottom() || y_down < mBrightnessBox.getTop()) {
                            mBrightnessControl.setVisibility(View.GONE);
                        }
                        break;
                    }
                }
                return true;
            }
        });
        // The overlay starts hidden; the light button shows it.
        mBrightnessControl.setVisibility(View.GONE);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs once per activity instance.
        if (mFirstLoading) {
            mFirstLoading = false;
            boolean restrict3G = App.getConfigManager().getBooleanSetting(
                    "setting_3g_online", true);
            // When the setting_3g_online setting is false and the device is on mobile data, the
            // reader asks before loading: OK loads the chapter and Cancel closes the reader. In
            // every other case the chapter loads at once.
            if (!restrict3G && App.getConfigManager().getMobileConnected()) {
                new AlertDialog.Builder(ComicReaderActivity.this)
                        .setTitle(R.string.hint)
                        .setMessage(R.string.message_mobile_network_hint)
                        .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int i) {
                                dialog.dismiss();
                                webView.loadUrl(APIManager.getComicUrl(mId));
                            }
                        })
                        .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                finish();
                            }
                        }).show();
            } else {
                webView.loadUrl(APIManager.getComicUrl(mId));
            }

        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.action_bar_back:
                onBackPressed();
                break;
            case R.id.buttonMenu: {
                boolean isShow = false;
                if (chapterView.getVisibility() == View.VISIBLE) {
                    isShow = true;
                }
                // showMenuExpand toggles the chapter list between visible and gone, based on its
                // current visibility.
                showMenuExpand(!isShow);
                break;
            }
            case R.id.buttonSend:
                onSendComment();
                break;

            case R.id.buttonLock:
                onLockScreen();
                break;

            case R.id.buttonLight:
                LogUtils.LOGD(TAG, "onLight()");
                mBrightnessControl.setVisibility(View.VISIBLE);
                break;
        }
    }

    /**
     * Time of the last accepted send in milliseconds. It starts at 0, so the first send is never
     * held back.
     */
    private long mSendCommentTimestamp;

    /**
     * Empty or whitespace-only text is ignored. A send within 30 seconds of the previous accepted
     * one shows an error toast instead. Otherwise the time is recorded, the presenter is asked to
     * send, and a dialog that cannot be cancelled waits for postCommentResult.
     */
    private void onSendComment() {
        String comment = ((EditText) findViewById(R.id.editText)).getText().toString().trim();
        if (!TextUtils.isEmpty(comment)) {
            UIUtils.hideInputMethod(this);
            if (System.currentTimeMillis() - mSendCommentTimestamp < 30 * 1000) {
                Toast.makeText(this, R.string.error_message_sendcomment, Toast.LENGTH_SHORT).show();
            } else {
                // The dialog is built once and reused for later sends.
                if (mProgressDialog == null) {
                    mProgressDialog = new ProgressDialog(this);
                    mProgressDialog.setTitle("发送评论");
                    mProgressDialog.setMessage("评论发送中。。。");
                    mProgressDialog.setCancelable(false);
                }
                // The time is recorded before the outcome is known, so a failed send also starts
                // the 30-second wait.
                mSendCommentTimestamp = System.currentTimeMillis();
                mPresenter.send_comment(mId, comment);
                mProgressDialog.show();
            }
        }
    }

    @Override
    public void postCommentResult(boolean success) {
        if (mProgressDialog != null) {
            mProgressDialog.dismiss();
        }
        if (success) {
            ((EditText) findViewById(R.id.editText)).getText().clear();
            webView.loadUrl("javascript:desc()");
        } else {
            new AlertDialog.Builder(this)
                    .setTitle(R.string.hint)
                    .setMessage(R.string.error_message_sendfailed)
                    .show();
        }
    }

    /**
     * Flips the lock, saves it, swaps the button icon, and either pins the orientation to the
     * current display shape, as onCreate does, or releases it.
     */
    private void onLockScreen() {
        mLockScreen = !mLockScreen;
        App.getConfigManager().setBooleanSetting("lock_screen", mLockScreen);
        ((ImageView) mMenuView.findViewById(R.id.buttonLock)).setImageResource(mLockScreen
                ? R.drawable.ic_comic_reader_lockscreen2 : R.drawable.ic_comic_reader_lockscreen);
        if (mLockScreen) {
            DisplayMetrics metrics = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(metrics);
            mScreenWidth = metrics.widthPixels;
            mScreenHeight = metrics.heightPixels;
            if (mScreenWidth > mScreenHeight) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            } else {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            }
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
        }
    }

    @Override
    public void showMenu(boolean isShow) {
        LogUtils.LOGD(TAG, "showTitleAndMenu() => " + isShow);
        mIsMenuShow = isShow;
        float start = isShow ? 0.0f : 1.0f;
        float end = isShow ? 1.0f : 0.0f;
        if (mTitleAnimator != null && mTitleAnimator.isRunning()) {
            mTitleAnimator.cancel();
        }
        mTitleAnimator = ObjectAnimator.ofFloat(mTitleView, "alpha", start, end);
        mTitleAnimator.setDuration(600);

        if (mMenuAnimator != null && mMenuAnimator.isRunning()) {
            mMenuAnimator.cancel();
        }
        mMenuAnimator = ObjectAnimator.ofFloat(mMenuView, "alpha", start, end);
        mMenuAnimator.setDuration(600);
        mTitleAnimator.start();
        mMenuAnimator.start();
        if (!isShow) {
            chapterView.setVisibility(View.GONE);
        }
    }

    @Override
    public void showMenuExpand(boolean isShow) {
        if (chapterView.getVisibility() == View.VISIBLE) {
            chapterView.setVisibility(View.GONE);
        } else {
            chapterView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public long getChapterId() {
        return mId;
    }
}
