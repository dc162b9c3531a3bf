/*
 * Fills a photo post's view. It picks the size variant of the photo that fits the screen, sizes
 * the image cell to match, and loads the image through Universal Image Loader. URLs ending in
 * ".gif" are shown as animated drawables read from the disk cache. intPrepareView computes the
 * width limit and calls customizePhotos, which picks one photo with getPhotoForWidth and hands it
 * to customizeWebImageView. That method sizes the cell, starts or cancels the load, and wires a
 * long press to the context menu and a tap to an action-button overlay that fades in and hides
 * itself 2 seconds after the last tap.
 */
package com.ixvara.tumblelog.ui.views;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.text.method.LinkMovementMethod;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ixvara.tumblelog.MyLogger;
import com.ixvara.tumblelog.R;
import com.ixvara.tumblelog.api.objects.Photo;
import com.ixvara.tumblelog.api.objects.PhotoPost;
import com.ixvara.tumblelog.fragments.BlogLayoutFragment;
import com.ixvara.tumblelog.utils.StringUtils;
import com.ixvara.tumblelog.utils.UIUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.LoadedFrom;
import com.nostra13.universalimageloader.core.display.BitmapDisplayer;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.imageaware.ImageAware;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.io.File;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.List;

import pl.droidsonroids.gif.GifDrawable;

public class PhotoItemViewBuilder extends PostItemViewBuilder<PhotoPost> {
    /**
     * Cap in pixels on the width used both to choose a photo variant and to size its cell;
     * obtainPhotoMaxWidth never returns more than this.
     */
    private static final int MAX_LOADING_IMAGE_SIZE = 500;

    /**
     * Shared by every non-GIF load and built once in the static block: disk and memory caching, a
     * view reset before each load, and a 300 ms fade-in.
     */
    private static DisplayImageOptions _displayOptions;

    static {
        DisplayImageOptions.Builder displayOptions = new DisplayImageOptions.Builder();
        displayOptions.cacheOnDisk(true);
        displayOptions.resetViewBeforeLoading(true);
        displayOptions.cacheInMemory(true);
        displayOptions.displayer(new FadeInBitmapDisplayer(300));
        _displayOptions = displayOptions.build();
    }

    @Override
    public int getViewId() {
        return R.layout.photo_post_view;
    }

    /**
     * Uses the display width in pixels, halved when the display is wider than it is tall, then
     * capped at 500. For example, 1920x1080 gives 960, capped to 500; 480x800 gives 480.
     */
    public static int obtainPhotoMaxWidth(Context context){
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        int screenWidth =  dm.widthPixels;
        // если альбомна€ ориентаци€
        if (screenWidth > dm.heightPixels) {
            screenWidth = screenWidth / 2;
        }
        int maxScreenWidth = screenWidth;
        if (maxScreenWidth > MAX_LOADING_IMAGE_SIZE) {
            maxScreenWidth = MAX_LOADING_IMAGE_SIZE;
        }
        return maxScreenWidth;
    }

    /**
     * Scales the photo's stated size down to maxWidth and keeps the aspect ratio; it never scales
     * up, so a photo already within maxWidth keeps its own size.
     */
    private Point getImageViewSize(Photo photo, int maxWidth){
        Point imageViewFinalSize = new Point(photo.getMaxWidth(), photo.getMaxHeight());
        if (imageViewFinalSize.x > maxWidth) {
            // The new height is computed before x is overwritten, because x is the divisor.
            // Multiplying before dividing limits truncation: 1280x960 with maxWidth 500 gives
            // 960*500/1280 = 375.
            imageViewFinalSize.y =  photo.getMaxHeight() * maxWidth / imageViewFinalSize.x;
            imageViewFinalSize.x = maxWidth;
        }
        return imageViewFinalSize;
    }

    /**
     * postView must carry a Long under tag_post_id, because unboxing it for the log line throws if
     * it is missing. The image's parent must contain the progress, photo_action_buttons and
     * gif_mark views, since they are found through it.
     */
    protected void customizeWebImageView(final View postView, ImageView webImageView, final Photo photo, int photoSetIndex, final int maxPhotoWidth, boolean loadAllowed){
        final Long postId = (Long)postView.getTag(R.id.tag_post_id);
        MyLogger.d("start loading photo: " + photo.toString() + " for post: " + postId.longValue());

        Point imageViewFinalSize = getImageViewSize(photo, maxPhotoWidth);
        //устанавливаем размеры €чейки в зависимости от размера фото
        UIUtils.setViewSize(webImageView, imageViewFinalSize.x, imageViewFinalSize.y);
        String imageURL = photo.getUrl();
        // The container holding this image and its overlays; in a photo set each inflated row is
        // its own container.
        final View imageParent = (View) webImageView.getParent();

        final ProgressBar progress = (ProgressBar) imageParent.findViewById(R.id.progress);
        // When loading is not allowed, a placeholder is shown. The reset of the view by the loader
        // does not happen here, so the drawable has to be set explicitly, and a load still running
        // for the photo that the view showed before is cancelled and its progress bar hidden.
        if (loadAllowed) {
            loadImage(webImageView, progress, imageURL);
        }else{
            ImageLoader.getInstance().cancelDisplayTask(webImageView);
            progress.setVisibility(View.GONE);
            webImageView.setImageResource(R.drawable.empty);
        }

        // Stored on the image view and copied to the post view on a long press, so the post view's
        // tag names the pressed photo when the context menu opens.
        webImageView.setTag(R.id.tag_photo_set_index, photoSetIndex);
        webImageView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                Integer photoSetIndex = (Integer) v.getTag(R.id.tag_photo_set_index);
                postView.setTag(R.id.tag_photo_set_index, photoSetIndex);
                ((Activity)v.getContext()).openContextMenu(v);
                return true;
            }
        });


        final View actionButtonsLayout = imageParent.findViewById(R.id.photo_action_buttons);
        // The photo rides on the buttons layout, and the click listener reads it from there on
        // each tap.
        actionButtonsLayout.setTag(R.id.tag_photo, photo);
        // A new listener is created on each bind; it holds the URL and post id, and keeps the
        // buttons layout only weakly.
        webImageView.setOnClickListener(new ImageClickListener(imageURL, actionButtonsLayout, postId));

        // GIF detection uses the exact, case-sensitive suffix of the URL, the same test loadImage
        // uses.
        imageParent.findViewById(R.id.gif_mark).setVisibility(imageURL.endsWith(".gif") ? View.VISIBLE : View.GONE);
        // Hidden on every bind, so a re-bound view starts without an overlay that an earlier tap
        // left visible.
        actionButtonsLayout.setVisibility(View.GONE);
    }

    /**
     * Built anew for each GIF, because the displayer is bound to one URL. There is no memory
     * cache, but the disk cache is on, which GifBitmapDisplayer needs in order to find the file.
     */
    private DisplayImageOptions createGifDisplayOptions(String imageURL){
        DisplayImageOptions.Builder displayOptions = new DisplayImageOptions.Builder();
        displayOptions.cacheOnDisk(true);
        displayOptions.resetViewBeforeLoading(true);
        displayOptions.displayer(new GifBitmapDisplayer(imageURL));
        return displayOptions.build();
    }

    /**
     * Both branches attach a listener that shows the progress bar while the image loads and hides
     * it on success or failure.
     */
    public void loadImage(ImageView imageView, ProgressBar progress, String imageURL) {
        boolean isGIFImage = imageURL.endsWith(".gif");
        //если это GIF анимаци€, то загружаем ее кастомной функцией
        if (isGIFImage) {
            ImageLoader.getInstance().displayImage(imageURL, imageView, createGifDisplayOptions(imageURL), new ImageLoaderProgressControlListener(progress));
        }else {
            ImageLoader.getInstance().displayImage(imageURL, imageView, _displayOptions, new ImageLoaderProgressControlListener(progress));
        }
    }

    /**
     * Single-photo mode: the set layout is emptied and hidden, and the one image view is shown. If
     * the post has no photos, getPhotoForWidth returns null and the image view is not bound.
     */
    protected void customizePhotos(View postView, PhotoPost post, int maxPhotoWidth, boolean loadPermission) {
        LinearLayout setImageLayout = (LinearLayout) postView.findViewById(R.id.photo_set_layout);
        setImageLayout.removeAllViews();
        setImageLayout.setVisibility(View.GONE);

        ImageView webImageView = (ImageView) postView.findViewById(R.id.webimage);
        webImageView.setVisibility(View.VISIBLE);
        Photo photo = getPhotoForWidth(post.getPhotoList(), maxPhotoWidth);
        if (photo != null) {
            customizeWebImageView(postView, webImageView, photo, 0, maxPhotoWidth, loadPermission);
        }
    }

    @Override
    public void intPrepareView(View postView, PhotoPost post, boolean loadPermission) {
        int maxPhotoWidth = obtainPhotoMaxWidth(postView.getContext());
        customizePhotos(postView, post, maxPhotoWidth, loadPermission);

        TextView textView = (TextView) postView.findViewById(R.id.text);
        textView.setText(StringUtils.trim(post.getCaption()));
        textView.setMovementMethod(LinkMovementMethod.getInstance());
        UIUtils.customizeTextViewSpanes(textView);
    }

    /**
     * Starts from the first variant and moves on while the next one is still at least
     * maxPhotoWidth wide, stopping at the first narrower one. With widths [1280, 500, 400] and a
     * max of 500 it returns the 500 variant. It returns the first variant if the second is already
     * too narrow, and null for an empty list. The early break yields the smallest variant wide
     * enough only when the widths descend.
     */
    public static Photo getPhotoForWidth(List<Photo> photoList, int maxPhotoWidth){
        Photo photo = null;
        if (photoList.size() != 0) {
            photo = photoList.get(0);
            for(int i=1; i<photoList.size(); i++){
                //обрабатываем фото слишком жирных размеров
                Photo altPhoto = photoList.get(i);
                if (altPhoto.getMaxWidth() < maxPhotoWidth) {
                    break;
                }
                photo = altPhoto;
            }
        }
        return photo;
    }

    /**
     * Posted with a delay by ImageClickListener. It fades the buttons out and sets them GONE only
     * when the animation ends, so they stay visible while fading. It does nothing if the view has
     * been collected.
     */
    private static class AutoHidePhotoActionButtons implements Runnable{
        private WeakReference<View> _actionButtonsLayout;

        public AutoHidePhotoActionButtons(View actionButtonsLayout){
            _actionButtonsLayout = new WeakReference<View>(actionButtonsLayout);
        }

        @Override
        public void run() {
            View buttonsLayout = _actionButtonsLayout.get();
            if (buttonsLayout != null) {
                Animation alpha = AnimationUtils.loadAnimation(buttonsLayout.getContext(), R.anim.photo_action_fade_out);
                alpha.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        // The reference is read again because the view may be gone by the time the
                        // animation ends.
                        View buttonsLayout = _actionButtonsLayout.get();
                        if (buttonsLayout != null) {
                            buttonsLayout.setVisibility(View.GONE);
                        }
                    }
                    @Override
                    public void onAnimationRepeat(Animation animation) {
                    }
                });
                buttonsLayout.startAnimation(alpha);
            }
        }
    }

    /**
     * _autoHide remembers the hide task this listener posted last, so a new tap can remove it
     * before posting a fresh one.
     */
    private static class ImageClickListener implements View.OnClickListener{
        private WeakReference<View> _actionButtonsLayout;
        private String _imageURL;
        private long _postId;
        private Runnable _autoHide;

        public ImageClickListener(String imageURL, View actionButtonsLayout, long postId){
            _imageURL = imageURL;
            _actionButtonsLayout = new WeakReference<View>(actionButtonsLayout);
            _postId = postId;
        }

        @Override
        public void onClick(final View imageView) {
            _imageURL.endsWith(".gif");
            View buttonsLayout = _actionButtonsLayout.get();
            if (buttonsLayout != null) {
                buttonsLayout.setVisibility(View.VISIBLE);
                Animation alpha = AnimationUtils.loadAnimation(buttonsLayout.getContext(), R.anim.photo_action_fade_in);
                buttonsLayout.startAnimation(alpha);
                // The buttons hide automatically 2 s after the last tap: a tap cancels the hide
                // that an earlier tap posted.
                buttonsLayout.removeCallbacks(_autoHide);
                _autoHide = new AutoHidePhotoActionButtons(buttonsLayout);
                buttonsLayout.postDelayed(_autoHide,2000);

                // The button handlers are rebound on every tap, using the photo tagged on the
                // layout at that moment.
                optionPhotoActionButtons(buttonsLayout, _postId, (Photo) buttonsLayout.getTag(R.id.tag_photo));
            }
        }

        /**
         * Each handler captures the post id and photo and passes them, with the tapped button's
         * context, to the matching BlogLayoutFragment action.
         */
        private void optionPhotoActionButtons(View buttonsLayout, final long postId, final Photo photo){
            View.OnClickListener shareListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    BlogLayoutFragment.doSharePhoto(v.getContext(), postId, photo);
                }
            };

            View.OnClickListener saveListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    BlogLayoutFragment.doSavePhoto(v.getContext(), postId, photo);
                }
            };

            View.OnClickListener showFullImageListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    BlogLayoutFragment.doShowFullPhoto(v.getContext(), postId, photo);
                }
            };

            buttonsLayout.findViewById(R.id.photo_action_share).setOnClickListener(shareListener);
            buttonsLayout.findViewById(R.id.photo_action_save).setOnClickListener(saveListener);
            buttonsLayout.findViewById(R.id.photo_action_fullscreen).setOnClickListener(showFullImageListener);
        }
    }

    /**  оллбек нужен дл€ управлени€ прогрессбаром, когда идет загрузка */
    private static class ImageLoaderProgressControlListener extends SimpleImageLoadingListener{
        /**
         * Held weakly; once the bar has been collected, every callback does nothing.
         */
        private WeakReference<ProgressBar> _progress;

        public ImageLoaderProgressControlListener(ProgressBar progressBar){
            _progress = new WeakReference<ProgressBar>(progressBar);
        }

        @Override
        public void onLoadingStarted(String imageUri, View view) {
            ProgressBar pb = _progress.get();
            if (pb != null) {
                pb.setVisibility(View.VISIBLE);
            }
        }
        @Override
        public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
            ProgressBar pb = _progress.get();
            if (pb != null) {
                pb.setVisibility(View.GONE);
            }
        }
        @Override
        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
            ProgressBar pb = _progress.get();
            if (pb != null) {
                pb.setVisibility(View.GONE);
            }
        }
    }

    /**
     * One instance per GIF load, bound to the URL whose cached file it reads.
     */
    private static class GifBitmapDisplayer implements BitmapDisplayer {
        private String _imageURL;

        public GifBitmapDisplayer(String imageURL) {
            _imageURL = imageURL;
        }
        @Override
        public void display(Bitmap bitmap, ImageAware imageAware, LoadedFrom loadedFrom) {
            // Reads the GIF straight from the disk cache and ignores the decoded bitmap. If the
            // file is not cached, get returns null and the GifDrawable constructor throws.
            // IOException is only logged, and the view keeps whatever it showed before.
            File file = ImageLoader.getInstance().getDiskCache().get(_imageURL);

            try {
                GifDrawable gifDrawable = new GifDrawable(file);
                imageAware.setImageDrawable(gifDrawable);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

}
