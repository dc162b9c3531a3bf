/*
 * Implemented by the layouts that show a second line of text under their title.
 */
package com.ixvara.tumblelog.bloglayouts;

import android.content.Context;

public interface ISubtitleOwnerLayout {
    public String getLayoutSubTitle(Context context);
}
