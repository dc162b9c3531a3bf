/*
 * Dailymotion embeds are matched by their embed host, and the video id is appended to the mobile
 * video page address.
 */
package com.ixvara.tumblelog.video;

public class DailyMotion extends VideoSourceBase {

    @Override
    protected String getSourceHost() {
        return "http://www.dailymotion.com/embed";
    }

    @Override
    protected String getWebViewHost() {
        return "http://touch.dailymotion.com/video/";
    }
}
