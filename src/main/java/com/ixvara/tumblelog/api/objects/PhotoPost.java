/*
 * Holds a photo post: an HTML caption kept both raw and rendered, and a flat list of Photo entries
 * where each size of each photo is its own entry, tagged with that photo's position in the set.
 * Entries come from the API JSON parser or from a stored protobuf message, and
 * createProtoBufferObject writes them back in the same shape, so the raw caption and set flag
 * survive a round trip. The set flag picks which of two shared static view builders renders the
 * post, and the preview builder picks one entry by width for a thumbnail.
 */
package com.ixvara.tumblelog.api.objects;

import android.content.Context;

import com.google.protobuf.MessageLite;
import com.ixvara.tumblelog.adapters.TagDiscoveryAdapter;
import com.ixvara.tumblelog.api.parser.ByAnnotationXmlParser;
import com.ixvara.tumblelog.api.parser.Parseable;
import com.ixvara.tumblelog.api.parser.PhotoPostXMLParser;
import com.ixvara.tumblelog.api.parser.TumblrParseException;
import com.ixvara.tumblelog.api2.API2PostTypeParserBase;
import com.ixvara.tumblelog.protob.PostProtos;
import com.ixvara.tumblelog.ui.views.PhotoItemViewBuilder;
import com.ixvara.tumblelog.ui.views.PhotoSetItemViewBuilder;
import com.ixvara.tumblelog.ui.views.PostItemViewBuilder;
import com.ixvara.tumblelog.utils.HtmlUtils;
import com.ixvara.tumblelog.utils.MyHtml;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PhotoPost extends TumblePost {

    private static final PhotoItemViewBuilder viewBuilder = new PhotoItemViewBuilder();
    private static final PhotoSetItemViewBuilder viewBuilderSet = new PhotoSetItemViewBuilder();

    /**
     * One entry per size, not per photo; entries for the same photo share a set index, and both
     * parsers append here without clearing.
     */
    private List<Photo> _photoList = new ArrayList<Photo>();
    private boolean _havePhotoSet = false;

    private CharSequence _caption;

    //for protobuffers
    private String _htmlCaption;

    public CharSequence getCaption() {
        return _caption;
    }

    @Parseable(name = "photo-caption")
    public void setCaption(String caption) {
        // The raw string is kept so createProtoBufferObject can store the original HTML instead of
        // the rendered text.
        _htmlCaption = caption;
        _caption = MyHtml.fromHtml(HtmlUtils.fixHtml(caption));
    }

    public List<Photo> getPhotoList() {
        return _photoList;
    }

    public boolean isHavePhotoSet() {
        return _havePhotoSet;
    }

    public void setHavePhotoSet(boolean havePhotoSet) {
        _havePhotoSet = havePhotoSet;
    }

    public void setPhotoList(List<Photo> photoList) {
        this._photoList = photoList;
    }

    @Override
    public PostItemViewBuilder<? extends TumblePost> getItemViewBuilder() {
        // Both builders are static, so one instance of each serves every PhotoPost.
        return _havePhotoSet ? viewBuilderSet : viewBuilder;
    }

    @Override
    public ByAnnotationXmlParser createXMLParser() throws TumblrParseException  {
        // getClass() gives the runtime class, so the parser sees this class's @Parseable setters.
        return new PhotoPostXMLParser(getClass());
    }

    @Override
    public String toString() {
        return "PhotoPost [_photoList=" + _photoList + ", toString()="
                + super.toString() + "]";
    }

    @Override
    public API2PostTypeParserBase<? extends TumblePost> createJSONParser()
    {
        return new API2PostTypeParserBase<PhotoPost>()
        {
            @Override
            public void intParse(JSONObject jsonObj, PhotoPost post) throws JSONException {
                post.setCaption(jsonObj.getString("caption"));
                final JSONArray photosArray = jsonObj.getJSONArray("photos");
                for (int i=0;i<photosArray.length();i++)
                {
                    // Every alt size becomes one Photo; for example two photos with three sizes
                    // each give six entries with set indexes 0,0,0,1,1,1.
                    final JSONArray photoAltSizes = photosArray.getJSONObject(i).getJSONArray("alt_sizes");
                    for (int j=0;j<photoAltSizes.length();j++)
                    {
                        final JSONObject photoSizeItem = photoAltSizes.getJSONObject(j);
                        final Photo photo = new Photo();
                        photo.setMaxWidth(photoSizeItem.getInt("width"));
                        photo.setMaxHeight(photoSizeItem.getInt("height"));
                        photo.setUrl(photoSizeItem.getString("url"));
                        photo.setSetIndex(i);
                        post.getPhotoList().add(photo);
                    }
                }
                // Only more than one photo counts as a set; a single photo with many sizes still
                // gets the single-photo view builder.
                post.setHavePhotoSet(photosArray.length() > 1);
            }
        };
    }

    @Override
    public MessageLite createProtoBufferObject() {

        PostProtos.PhotoPost.Builder builder = PostProtos.PhotoPost.newBuilder();
        builder.setBasePost(createBasePostProtos());

        // Protobuf builders reject null, so the caption stays unset when it never arrived.
        if (_htmlCaption != null){
            builder.setCaption(_htmlCaption);
        }

        builder.setHaveSet(_havePhotoSet);

        // One builder is reused; clear() wipes the previous photo's fields, and addPhotos builds
        // the current value into the list, so entries don't share state.
        final PostProtos.Photo.Builder photoBuilder =  PostProtos.Photo.newBuilder();
        for (Photo photo : _photoList){
            photoBuilder.clear();
            photoBuilder.setUrl(photo.getUrl());
            photoBuilder.setWidth(photo.getMaxWidth());
            photoBuilder.setSetIndex(photo.getSetIndex());
            photoBuilder.setHeight(photo.getMaxHeight());
            builder.addPhotos(photoBuilder);
        }
        return builder.build();
    }

    @Override
    public void parseFromMessage(InputStream fis) throws IOException {

        final PostProtos.PhotoPost protoPost = PostProtos.PhotoPost.parseFrom(fis);

        parseFromBasePostProtos(protoPost.getBasePost());
        // An absent caption reads back as the protobuf empty-string default and goes through
        // setCaption like any other value.
        setCaption(protoPost.getCaption());

        // The flag is only overwritten when the message carries it; otherwise the field keeps its
        // current value.
        if (protoPost.hasHaveSet()){
            _havePhotoSet = protoPost.getHaveSet();
        }

        // Photos are appended to whatever the list already holds.
        for (PostProtos.Photo protoPhoto : protoPost.getPhotosList()){
            final Photo photo = new Photo();
            photo.setUrl(protoPhoto.getUrl());
            photo.setMaxWidth(protoPhoto.getWidth());
            photo.setMaxHeight(protoPhoto.getHeight());
            photo.setSetIndex(protoPhoto.getSetIndex());
            _photoList.add(photo);
        }
    }

    /**
     * Shared by all photo posts; it gives no preview text and picks the image whose width suits
     * the target view.
     */
    private static TagDiscoveryAdapter.IPostPreviewBuilder _previewBuilder = new TagDiscoveryAdapter.IPostPreviewBuilder(){
        @Override
        public CharSequence getPostPreviewText(Context context, TumblePost post) {
            return null;
        }

        @Override
        public String getPostPreviewImageURL(Context context, TumblePost post, int imageViewWidth) {
            // The cast assumes the post passed in is a PhotoPost.
            final List<Photo> photoList = ((PhotoPost)post).getPhotoList();
            final Photo photo = PhotoItemViewBuilder.getPhotoForWidth(photoList, imageViewWidth);
            return photo.getUrl();
        }
    };

    @Override
    public TagDiscoveryAdapter.IPostPreviewBuilder getPreviewBuilder() {
        return _previewBuilder;
    }
}
