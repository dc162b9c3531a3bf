/*
 * Implemented by posts that supply text for sharing; ChatPost returns styled text.
 */
package com.ixvara.tumblelog.api.objects;

public interface ISharedTextOwner {
    public CharSequence getSharedText();
}
