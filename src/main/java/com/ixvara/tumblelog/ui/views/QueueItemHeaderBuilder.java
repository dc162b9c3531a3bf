/*
 * Header for queued posts: the blog header without an avatar, plus the scheduled publish day and
 * time in their own layout.
 */
package com.ixvara.tumblelog.ui.views;

import android.os.Handler;
import android.view.View;
import android.widget.TextView;

import com.ixvara.tumblelog.R;
import com.ixvara.tumblelog.api.objects.TumblePost;

import java.text.SimpleDateFormat;
import java.util.Date;

public class QueueItemHeaderBuilder extends BlogItemHeaderBuilder {
    /**
     * Formats use the default locale and time zone, giving for example "Mar 5" and "14:07".
     */
    private SimpleDateFormat _dateFormat = new SimpleDateFormat("MMM d");
    private SimpleDateFormat _timeFormat = new SimpleDateFormat("HH:mm");

    protected boolean isShowAvatar() {
        return false;
    }

    public void optionPostHeader(View postView, TumblePost post, Handler changeHandler) {
        // The common header is filled first; the isShowAvatar override hides the avatar there.
        super.optionPostHeader(postView, post, changeHandler);
        View sheduledDataLayout = postView.findViewById(R.id.sheduled_date_layout);
        sheduledDataLayout.setVisibility(View.VISIBLE);
        // The scheduled time is in seconds and is converted to milliseconds for Date.
        Date sheduledTime = new Date(post.getSheduledPublishTime() * 1000);
        TextView dateView = ((TextView)sheduledDataLayout.findViewById(R.id.sheduled_date_day));
        dateView.setText(_dateFormat.format(sheduledTime));

        TextView timeView = ((TextView)sheduledDataLayout.findViewById(R.id.sheduled_date_time));
        timeView.setText(_timeFormat.format(sheduledTime));
    }
}
