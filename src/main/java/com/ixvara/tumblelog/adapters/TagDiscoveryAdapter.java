/*
 * Shows tag discovery results as a scrolling list in which each row has the tag and up to three
 * post previews: one main preview and two small ones. Callers append result batches through
 * addItems, which also tells the AmazingAdapter base about paging. getAmazingView builds or reuses
 * a row and sends each preview slot to optionImageView. That method asks the post's preview
 * builder for an image URL or a text and fills the slot. Clicking a filled preview opens the tag
 * screen at that post. The section hooks are empty or return zero, so the list has no real
 * sections.
 */
package com.ixvara.tumblelog.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.foound.widget.AmazingAdapter;
import com.ixvara.tumblelog.MyLogger;
import com.ixvara.tumblelog.R;
import com.ixvara.tumblelog.TagActivity;
import com.ixvara.tumblelog.api.commands.TagDiscoveryResult;
import com.ixvara.tumblelog.api.objects.ISharedTextOwner;
import com.ixvara.tumblelog.api.objects.TumblePost;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public abstract class TagDiscoveryAdapter extends AmazingAdapter {
    private List<TagDiscoveryResult.TagDiscoveryItem> _items;
    /**
     * One set of image options, shared by every adapter instance. Images are cached on disk and in
     * memory, and resetViewBeforeLoading blanks a recycled ImageView so the previous row's picture
     * is not shown while the new one loads.
     */
    private static DisplayImageOptions imageDisplayOptions;

    static {
        imageDisplayOptions = new DisplayImageOptions.Builder().cacheOnDisc().cacheInMemory().resetViewBeforeLoading().build();
    }

    public TagDiscoveryAdapter() {
        _items = new ArrayList<TagDiscoveryResult.TagDiscoveryItem>();
    }

    @Override
    public int getCount() {
        return _items.size();
    }

    @Override
    public Object getItem(int position) {
        return _items.get(position);
    }

    /**
     * The id is just the position. addItems only appends, so rows already in the list keep their
     * ids.
     */
    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * The section hooks here and below are empty, return 0 or return null, so the list runs as one
     * list with no section headers.
     */
    @Override
    protected void bindSectionHeader(View view, int position, boolean displaySectionHeader) {
    }

    @Override
    public View getAmazingView(int position, View convertView, ViewGroup parent) {
        Context context = parent.getContext();

        TagItemHolder itemHolder;
        // Standard view-holder reuse: an inflated row stores its child views in a TagItemHolder in
        // its tag, so a recycled row skips the findViewById lookups. The tag TextView is still
        // looked up on every bind.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.tag_discovery_item, parent, false);

            itemHolder = new TagItemHolder();
            itemHolder.mainImage = (ImageView) convertView.findViewById(R.id.main_post);
            itemHolder.mainText = (TextView) convertView.findViewById(R.id.main_text);

            itemHolder.subImage1 = (ImageView) convertView.findViewById(R.id.sub_post_1);
            itemHolder.subImage2 = (ImageView) convertView.findViewById(R.id.sub_post_2);
            itemHolder.subText1 = (TextView) convertView.findViewById(R.id.sub_post_1_text);
            itemHolder.subText2 = (TextView) convertView.findViewById(R.id.sub_post_2_text);
            convertView.setTag(itemHolder);
        } else {
            itemHolder = (TagItemHolder) convertView.getTag();
        }

        final TagDiscoveryResult.TagDiscoveryItem item = (TagDiscoveryResult.TagDiscoveryItem) getItem(position);
        //main tag
        final TextView tagView = (TextView) convertView.findViewById(R.id.tag);
        tagView.setText("#" + item.getTag());

        //main and sub post previews
        optionImageView(context, item, itemHolder.mainImage, 0, false, itemHolder.mainText);
        // The two sub previews pass minimal=true, so the builder gets a width hint of 1 instead of
        // the view's measured width. Slot indexes 0, 1 and 2 match the item's first three posts.
        optionImageView(context, item, itemHolder.subImage1, 1, true, itemHolder.subText1);
        optionImageView(context, item, itemHolder.subImage2, 2, true, itemHolder.subText2);
        return convertView;
    }

    @Override
    public void configurePinnedHeader(View header, int position, int alpha) {
    }

    @Override
    public int getPositionForSection(int section) {
        return 0;
    }

    @Override
    public int getSectionForPosition(int position) {
        return 0;
    }

    @Override
    public Object[] getSections() {
        return null;
    }

    /**
     * Fills one preview slot from post number postIndex of the item. Image wins over text, and a
     * post with neither leaves the image INVISIBLE so the row layout keeps its space. If the item has
     * fewer posts than postIndex + 1, the slot is emptied the same way, so a recycled row keeps
     * nothing of its previous tag.
     */
    private void optionImageView(Context context, TagDiscoveryResult.TagDiscoveryItem item, ImageView imageView, int postIndex, boolean minimal, TextView textView) {
        if (item.getPosts().size() > postIndex) {
            TumblePost post = item.getPosts().get(postIndex);
            IPostPreviewBuilder builder = post.getPreviewBuilder();
            if (builder != null) {
                // For the main preview, the width hint is the view's real width, or half the
                // screen width before layout (see getImageWidth).
                int previewImageWidth = minimal ? 1 : getImageWidth(imageView);

                String url = builder.getPostPreviewImageURL(context, post, previewImageWidth);
                CharSequence postText = builder.getPostPreviewText(context, post);

                if (url != null) {
                    ImageLoader.getInstance().displayImage(url, imageView, imageDisplayOptions);
                    imageView.setVisibility(View.VISIBLE);
                    // A new listener is set on every bind, which replaces the one left on a
                    // recycled view so the click opens this row's post and tag.
                    imageView.setOnClickListener(new OpenTagListener(post, item.getTag()));
                    textView.setVisibility(View.GONE);
                } else {
                    if (postText != null) {
                        textView.setText(postText);
                        textView.setOnClickListener(new OpenTagListener(post, item.getTag()));
                        imageView.setVisibility(View.GONE);
                        textView.setVisibility(View.VISIBLE);
                    } else {
                        imageView.setVisibility(View.INVISIBLE);
                        textView.setVisibility(View.GONE);
                    }
                }
            } else {
                imageView.setVisibility(View.INVISIBLE);
                textView.setVisibility(View.GONE);
                MyLogger.w("Don;t support post type: " + post.getType().getValue() + " for tag discovery");
            }
        } else {
            imageView.setVisibility(View.INVISIBLE);
            textView.setVisibility(View.GONE);
        }
    }

    /**
     * getWidth() is 0 until the view has been laid out, for example on the first bind. In that
     * case half the screen width is used: a 1080 px wide screen gives 540.
     */
    private int getImageWidth(ImageView imageView) {
        int w = imageView.getWidth();
        if (w == 0) {
            w = imageView.getContext().getResources().getDisplayMetrics().widthPixels / 2;
        }
        return w;
    }

    /**
     * add items
     * calls nextPage unless the list was empty before
     * @param items
     */
    public void addItems(List<TagDiscoveryResult.TagDiscoveryItem> items) {
        // The check runs before addAll, so only the first batch into an empty adapter skips
        // nextPage. With 0 items, adding 10 skips nextPage, then adding 10 more calls it.
        // notifyMayHaveMorePages is called after every batch, even an empty one.
        boolean isPageEmpty = _items.size() == 0;
        _items.addAll(items);
        if (!isPageEmpty) {
            nextPage();
        }
        notifyMayHaveMorePages();
    }

    /**
     * Row child views cached in the row's tag by getAmazingView.
     */
    private static class TagItemHolder {
        private ImageView mainImage;
        private TextView mainText;
        private ImageView subImage1;
        private ImageView subImage2;
        private TextView subText1;
        private TextView subText2;
    }

    /**
     * Holds the post and tag from the moment of binding. On click it opens TagActivity with that
     * tag and the post's id.
     */
    private static class OpenTagListener implements View.OnClickListener {
        private TumblePost _post;
        private String _tag;
        public OpenTagListener(TumblePost post, String tag) {
            _post = post;
            _tag = tag;
        }

        @Override
        public void onClick(View view) {
            TagActivity.open(view.getContext(), _tag, _post.getId());
        }
    }

    /**
     * Supplied per post via TumblePost.getPreviewBuilder. optionImageView uses the URL if it is
     * not null, falls back to the text, and hides the slot if both are null.
     */
    public static interface IPostPreviewBuilder {
        String getPostPreviewImageURL(Context context, TumblePost post, int maxImageWidth);
        CharSequence getPostPreviewText(Context context, TumblePost post);
    }

    /**
     * Text-only previews: the image URL is always null, so the slot shows text. The text is the
     * post's shared text when the post implements ISharedTextOwner; otherwise it is null, and the
     * slot is left invisible.
     */
    public static class SharedTextPreviewBuilder implements IPostPreviewBuilder {
        @Override
        public String getPostPreviewImageURL(Context context, TumblePost post, int maxImageWidth) {
            return null;
        }

        @Override
        public CharSequence getPostPreviewText(Context context, TumblePost post) {
            return (post instanceof ISharedTextOwner) ? ((ISharedTextOwner)post).getSharedText() : null;
        }
    }
}
