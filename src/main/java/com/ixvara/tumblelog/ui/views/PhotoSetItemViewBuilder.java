/*
 * Lays out a photo set post with one inflated image row per set index, in place of the single
 * image view. Photos are grouped by their set index, and each group is bound through the inherited
 * customizeWebImageView with its own index.
 */
package com.ixvara.tumblelog.ui.views;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.ixvara.tumblelog.R;
import com.ixvara.tumblelog.api.objects.Photo;
import com.ixvara.tumblelog.api.objects.PhotoPost;

import java.util.ArrayList;
import java.util.List;

public class PhotoSetItemViewBuilder extends PhotoItemViewBuilder {

    @Override
    protected void customizePhotos(final View postView, PhotoPost post, int maxPhotoWidth, boolean loadPermission) {
        LinearLayout setImageLayout = (LinearLayout) postView.findViewById(R.id.photo_set_layout);
        setImageLayout.removeAllViews();
        setImageLayout.setVisibility(View.VISIBLE);
        // Hides the single-photo widgets of the post view; each inflated row carries its own
        // image, progress bar, GIF mark and action buttons.
        postView.findViewById(R.id.webimage).setVisibility(View.GONE);
        postView.findViewById(R.id.progress).setVisibility(View.GONE);
        postView.findViewById(R.id.gif_mark).setVisibility(View.GONE);
        postView.findViewById(R.id.photo_action_buttons).setVisibility(View.GONE);

        LayoutInflater inflater = LayoutInflater.from(postView.getContext());
        // Set indices must run from 0 without gaps, because the first empty index ends the loop.
        // Indices 0, 1 and 3 show only sets 0 and 1, and at most 100 sets are shown.
        for(int i=0; i<100; i++){
            List<Photo> photos = extractPhotoSetByIndex(i, post);
            if (photos.size() == 0) {
                break;
            }
            // The parent is passed so that the row's layout parameters apply, with attachToRoot
            // false because addView attaches the row.
            View setPhotoView = inflater.inflate(R.layout.photo_post_image, setImageLayout, false);
            setImageLayout.addView(setPhotoView);
            ImageView webImageView = (ImageView)setPhotoView.findViewById(R.id.webimage);
            // The group is known to be non-empty here, so the chosen photo is never null.
            Photo photo = getPhotoForWidth(photos, maxPhotoWidth);
            customizeWebImageView(postView, webImageView, photo, i, maxPhotoWidth, loadPermission);
        }
    }

    /**
     * Scans the whole list on each call, so building n sets costs n passes. The original list
     * order is kept, which getPhotoForWidth relies on.
     */
    public static List<Photo> extractPhotoSetByIndex(int index, PhotoPost photoPost){
        List<Photo> result = new ArrayList<Photo>();
        for(Photo ph : photoPost.getPhotoList()){
            if (ph.getSetIndex() == index) {
                result.add(ph);
            }
        }
        return result;
    }
}
