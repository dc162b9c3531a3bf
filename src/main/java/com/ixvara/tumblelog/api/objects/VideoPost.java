/*
 * Video post that keeps the whole JSON object for one video as its body string and reads the
 * thumbnail, the video URL and the embed code from it on demand. The parser from createJSONParser
 * stores the caption through setTitle and the full JSON text through setBody. Each getter then
 * parses that body again on every call. All instances share one static view builder and one static
 * preview builder.
 */
package com.ixvara.tumblelog.api.objects;

import android.content.Context;
import android.text.TextUtils;

import com.ixvara.tumblelog.adapters.TagDiscoveryAdapter;
import com.ixvara.tumblelog.api2.API2PostTypeParserBase;
import com.ixvara.tumblelog.ui.views.PostItemViewBuilder;
import com.ixvara.tumblelog.ui.views.VideoItemViewBuilder;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class VideoPost extends RegularPost {

    @Override
    public PostItemViewBuilder<? extends TumblePost> getItemViewBuilder() {
        return _viewBuilder;
    }

    /**
     * A single builder instance, shared by every video post, is what getItemViewBuilder returns.
     */
    private static final VideoItemViewBuilder _viewBuilder = new VideoItemViewBuilder();

	/**
	 * The preview gives no text, only the thumbnail URL. A JSONException while reading the
	 * thumbnail is swallowed and yields null, but the cast still requires the post to be a
	 * VideoPost.
	 */
	private static TagDiscoveryAdapter.IPostPreviewBuilder _previewBuilder = new TagDiscoveryAdapter.IPostPreviewBuilder() {
		@Override
		public CharSequence getPostPreviewText(Context context, TumblePost post) {
			return null;
		}

		@Override
		public String getPostPreviewImageURL(Context context, TumblePost post, int imageViewWidth) {
			try {
				return ((VideoPost)post).getThumbnailURL();
			} catch (JSONException e) {
			}
			return null;
		}
	};

    public void setCaption(String caption){
        setTitle(caption);
    }

    /**
     * Both this and setDownloadURL write the same body field, so the last call wins. The JSON
     * getters below parse whatever string ends up stored there.
     */
    public void setVideoSource(String source){
        setBody(source);
    }

    public void setDownloadURL(String downloadURL){
        setBody(downloadURL);
    }

    public String getSource(){
        return htmlBody;
    }


    /**
     * A null or empty body gives null, and so does a body without "thumbnail_url". A body that is
     * not JSON throws JSONException.
     */
    public String getThumbnailURL() throws JSONException {
        String result = null;
        if (!TextUtils.isEmpty(htmlBody)){
            JSONObject json = new JSONObject(htmlBody);
            if (json.has("thumbnail_url")){
                result = json.getString("thumbnail_url");
            }
        }
        return result;
    }

    public String getVideoURL() throws JSONException {
        String result = null;
        if (!TextUtils.isEmpty(htmlBody)){
            JSONObject json = new JSONObject(htmlBody);
            if (json.has("video_url")){
                result = json.getString("video_url");
            }
        }
        return result;
    }

    /**
     * Example: players with widths 250, 400 and 500 and containerWidth 450 give the 400 player's
     * embed_code. If no width fits, the result is null, and a missing "player" array throws
     * JSONException.
     */
    public String getPlayerCode(int containerWidth) throws JSONException {
        String result = null;
        if (!TextUtils.isEmpty(htmlBody)){
            JSONObject root = new JSONObject(htmlBody);

            JSONArray playerArray = root.getJSONArray("player");
            // the last player that fits into the container wins
            for (int i = 0; i < playerArray.length(); ++i){
                JSONObject player = playerArray.getJSONObject(i);
                int width = player.getInt("width");
                if (width <= containerWidth){
                    result = player.getString("embed_code");
                }
            }
        }
        return result;
    }

    @Override
    public API2PostTypeParserBase<? extends TumblePost> createJSONParser() {
        // The entire incoming object is stored as the body, so the getters above see the same
        // keys. getString("caption") throws if the caption is absent.
        return new API2PostTypeParserBase<VideoPost>() {
            @Override
            public void intParse(JSONObject jsonObj, VideoPost post) throws JSONException {

                post.setCaption(jsonObj.getString("caption"));
                post.setBody(jsonObj.toString());
            }

        };
    }

	@Override
	public TagDiscoveryAdapter.IPostPreviewBuilder getPreviewBuilder() {
		return _previewBuilder;
	}
}
