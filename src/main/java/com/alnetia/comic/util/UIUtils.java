package com.alnetia.comic.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.Toast;

import com.alnetia.comic.R;
import com.bumptech.glide.Glide;

import java.security.MessageDigest;

/**
 * UI helpers shared by the activities, fragments and adapters.
 */
public class UIUtils {

    /**
     * Colour of the chapter label when it is shown through Html.fromHtml.
     */
    private static final String CHAPTER_COLOR = "#F57C00";

    /**
     * Starts the intent and plays the enter animation.
     */
    public static void transitionEnter(Activity activity, Intent intent) {
        activity.startActivity(intent);
        transitionEnter(activity);
    }

    /**
     * Plays the enter animation; call it right after the caller's own startActivity.
     */
    public static void transitionEnter(Activity activity) {
        activity.overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
    }

    /**
     * Plays the finish animation; call it right after the caller's own finish.
     */
    public static void transitionFinish(Activity activity) {
        activity.overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
    }

    public static void hideInputMethod(Activity activity) {
        View view = activity.getCurrentFocus();
        if (view == null) {
            view = activity.getWindow().getDecorView();
        }
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    public static void showMessage(Context context, int resId) {
        Toast.makeText(context, resId, Toast.LENGTH_SHORT).show();
    }

    public static void showMessage(Context context, String text) {
        Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
    }

    /**
     * MD5 of the UTF-8 text as 32 lowercase hex digits.
     */
    public static String getMD5(String text) {
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            byte[] digest = md.digest(text.getBytes("UTF-8"));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    public static float dp2px(Context context, float dp) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
                context.getResources().getDisplayMetrics());
    }

    /**
     * Loads the url into the view, showing placeholderRes while loading and on error.
     */
    public static void loadImage(Context context, String url, ImageView imageView, int placeholderRes) {
        Glide.with(context)
                .load(url)
                .error(placeholderRes)
                .placeholder(placeholderRes)
                .into(imageView);
    }

    /**
     * The chapter label (see getChapterSimpleDesc); html wraps it in a colour tag for
     * Html.fromHtml.
     */
    public static String getChapterDesc(long no, int type, boolean html) {
        String text = getChapterSimpleDesc(no, type);
        if (html) {
            return "<font color=\"" + CHAPTER_COLOR + "\">" + text + "</font>";
        }
        return text;
    }

    /**
     * Type 0 with a non-negative number gives "12话", type 1 gives "卷3", anything else "SP" plus
     * the absolute value (as ComicReaderActivity.show).
     */
    public static String getChapterSimpleDesc(long no, int type) {
        if (type == 0 && no >= 0) {
            return String.valueOf(no) + "话";
        } else if (type == 1) {
            return "卷" + no;
        } else {
            return "SP" + Math.abs(no);
        }
    }

    /**
     * The yyyy-MM-dd date a RefreshTimeStr starts with; "" for none.
     */
    public static String date2string(String text) {
        if (TextUtils.isEmpty(text)) {
            return "";
        }
        return text.length() > 10 ? text.substring(0, 10) : text;
    }

    /**
     * The server's error code as a number; -9999 when absent or not a number.
     */
    public static int getErrorCode(String errCode) {
        int code = -9999;
        if (errCode != null && !TextUtils.isEmpty(errCode)) {
            try {
                code = Integer.parseInt(errCode);
            } catch (Exception e) {
            }
        }
        return code;
    }

    /**
     * Shows this version's change log in a dialog.
     */
    public static void showChangeLogs(Activity activity) {
        new AlertDialog.Builder(activity)
                .setTitle(R.string.start_change_logs_title)
                .setMessage(R.string.start_change_logs)
                .setPositiveButton(android.R.string.ok, null)
                .show();
    }
}
