/*
 * A regular post that always shows a fixed placeholder title.
 */
package com.ixvara.tumblelog.api.objects;

public class UnknownPost extends RegularPost {

    @Override
    public CharSequence getTitle() {
        return "Unknown Post Type";
    }

}
