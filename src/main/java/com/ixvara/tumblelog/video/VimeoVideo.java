/*
 * Vimeo embeds are matched by the player host, and the id is appended to the mobile page address.
 */
package com.ixvara.tumblelog.video;

public class VimeoVideo extends VideoSourceBase {
    @Override
    protected String getSourceHost() {
        return "http://player.vimeo.com";
    }

    @Override
    protected String getWebViewHost() {
        return "http://vimeo.com/m/";
    }
}
