/*
 * Static helpers for Android screens: a modal progress dialog, checks of screen size and
 * orientation, pinning the orientation, swapping the spans of a shown text for the app's own,
 * visibility toggles, short size texts and resizing a view. The rotation helpers work as a pair:
 * the orientation pinned by the lock stays requested until the unlock clears it.
 */
package com.ixvara.tumblelog.utils;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.text.Spannable;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ixvara.tumblelog.ui.RemoteImageSpan;

import java.util.Locale;

public final class UIUtils {

    private UIUtils() {
    }

    /**
     * Not shown yet: the caller shows it.
     */
    public static ProgressDialog createSimplyProgressDialog(Context context, int messageId) {
        ProgressDialog dialog = new ProgressDialog(context);
        dialog.setMessage(context.getString(messageId));
        dialog.setIndeterminate(true);
        // Not cancelable, so the back key does not close it; the caller must dismiss it.
        dialog.setCancelable(false);
        return dialog;
    }

    public static boolean isTabletDevice(Context context) {
        // screenLayout packs several fields; the mask keeps only the size, and LARGE and XLARGE
        // both count as a tablet.
        int size = context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
        return size >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    public static boolean isLandscape(Context context) {
        return context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
    }

    /**
     * Keeps the current orientation until unlockScreenRotation.
     */
    public static void lockScreenRotation(Activity activity) {
        activity.setRequestedOrientation(isLandscape(activity)
                ? ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE : ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }

    public static void unlockScreenRotation(Activity activity) {
        activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
    }

    /**
     * Runs on the text the view shows: links to a blog open it in the app (TumbleURLSpan), and
     * images of the HTML are loaded from their address (RemoteImageSpan).
     */
    public static void customizeTextViewSpanes(TextView textView) {
        // Text set as a plain String is not Spannable and is left as it is.
        if (!(textView.getText() instanceof Spannable)) {
            return;
        }
        Spannable text = (Spannable) textView.getText();
        MyHtml.replaceBlogLinks(text);
        for (ImageSpan span : text.getSpans(0, text.length(), ImageSpan.class)) {
            // Spans already replaced are skipped, and images without a source stay as they are.
            if (!(span instanceof RemoteImageSpan) && span.getSource() != null) {
                int start = text.getSpanStart(span);
                int end = text.getSpanEnd(span);
                text.removeSpan(span);
                text.setSpan(new RemoteImageSpan(textView.getContext(), span.getSource(), textView), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
    }

    public static void expand(View view) {
        view.setVisibility(View.VISIBLE);
    }

    public static void collapse(View view) {
        view.setVisibility(View.GONE);
    }

    /**
     * For example 512 gives "512", 2048 gives "2.0K" and 1500000 gives "1.4M".
     */
    public static String humanReadableInt(long number) {
        if (number < 1024) {
            return String.valueOf(number);
        }
        // exp is the power of 1024 at or below number: 1500000 gives a log ratio of 2.05, so exp
        // is 2, 1500000 / 1048576 = 1.43, and the letter is 'M', the second one; Locale.US keeps
        // the decimal point a dot.
        int exp = (int) (Math.log(number) / Math.log(1024));
        return String.format(Locale.US, "%.1f%c", number / Math.pow(1024, exp), "KMGTPE".charAt(exp - 1));
    }

    public static void setViewSize(View view, int width, int height) {
        // The view must already have layout params; setting them again makes the new size take
        // effect.
        ViewGroup.LayoutParams params = view.getLayoutParams();
        params.width = width;
        params.height = height;
        view.setLayoutParams(params);
    }
}
