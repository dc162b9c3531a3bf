/*
 * Binds a video post into a recycled list item: the title goes into the caption, and a thumbnail
 * replaces the placeholder image. Tapping the image opens the post's player code in the web
 * through VideoHostSourceFactory. The player code and post are stored as tags on the image view,
 * so the click listener reads them at tap time instead of holding a post of its own.
 */
package com.ixvara.tumblelog.ui.views;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.ixvara.tumblelog.MyLogger;
import com.ixvara.tumblelog.R;
import com.ixvara.tumblelog.api.objects.VideoPost;
import com.ixvara.tumblelog.utils.ImageLoaderHelper;
import com.ixvara.tumblelog.video.VideoHostSourceFactory;

import org.json.JSONException;

public class VideoItemViewBuilder extends PostItemViewBuilder<VideoPost> {

	@Override
	public int getViewId() {
		return R.layout.video_post_view;
	}
	
	@Override
	public void intPrepareView(View view, VideoPost post, boolean loadPermission) {
		setLinkedText(view, R.id.caption, post.getTitle());
		
		ImageView videoImage = (ImageView)view.findViewById(R.id.video_image);
		videoImage.setImageResource(R.drawable.video_windows);
		// Views are recycled, so the previous post's tags are cleared and the placeholder image
		// reset before the new post is bound.
		videoImage.setTag(null);
		videoImage.setTag(R.id.tag_video_post_player_code, null);

		String thumbURL = null;

		try {
			// If getPlayerCode throws, the post tag and thumbnail URL are never set, so the
			// placeholder stays and the player code tag stays null from the reset above.
			videoImage.setTag(R.id.tag_video_post_player_code, post.getPlayerCode(250));
			videoImage.setTag(R.id.tag_video_post, post);
			thumbURL = post.getThumbnailURL();
		}
		catch(JSONException e) {
			MyLogger.e("Can;t parse video image url", e);
		}


		if (!TextUtils.isEmpty(thumbURL)) {
			ImageLoaderHelper.display(videoImage, thumbURL, true);
		}
		videoImage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String playerCode = (String) v.getTag(R.id.tag_video_post_player_code);
				// Taps are ignored when no player code was stored, for example after the parse
				// failure above.
				if(!TextUtils.isEmpty(playerCode)) {
					playVideo(v.getContext(), playerCode, (VideoPost) v.getTag(R.id.tag_video_post));
				}
			}
		});
	}

	private void playVideo(Context context, String playerCode, VideoPost post) {
      VideoHostSourceFactory.openInWeb(context, playerCode, post);
	}
}
