/*
 * Configures the shared media builder for photo posts: layouts, strings, the "caption" and
 * "source" parameter names, the image MIME type and multi-file mode. A camera capture writes to a
 * new JPEG file whose URI is kept in the camera button's tag from the click until result code 2
 * reaches getCapturedUri. Each attached photo view shows its 1-based number, and the numbers are
 * rewritten after a deletion so they stay consecutive.
 */
package com.ixvara.tumblelog.builders;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ixvara.tumblelog.R;
import com.ixvara.tumblelog.api.objects.PhotoPost;
import com.ixvara.tumblelog.api.objects.TumblePost;
import com.ixvara.tumblelog.utils.BitmapUtils;
import com.ixvara.tumblelog.utils.FileUtils;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class PhotoPostBuilder extends MediaPostBuilderBase {
    @Override
    protected int getEditPostLayoutId() {
        return R.layout.edit_post_photo;
    }

    @Override
    public int getCreateTitleId() {
        return R.string.create_photo_post_title;
    }

    @Override
    public int getEditTitleId() {
        return R.string.edit_photo_post_title;
    }

    /**
     * Multi mode lets several photos be attached and sends them as "data[0]", "data[1]" and so on.
     */
    @Override
	protected boolean isMultiDatas() {
		return true;
	}

    /**
     * After the base removal, every remaining view is renumbered by position. Deleting photo 2 of
     * 3 leaves the labels 1 and 2.
     */
    @Override
    protected void deleteMedia(Uri uri, View editFieldLayout) {
        super.deleteMedia(uri, editFieldLayout);
        LinearLayout mediaViewLayout = getMediaLayout(editFieldLayout);
        for(int i=0; i<mediaViewLayout.getChildCount(); i++) {
            ((TextView)mediaViewLayout.getChildAt(i).findViewById(R.id.content_caption)).setText(
                    mediaViewLayout.getContext().getString(R.string.photo_content, i + 1)
            );
        }
    }

    @Override
    protected String getCaptionRequestAttrName() {
        return "caption";
    }

    @Override
    protected String getMediaURLRequestAttrName() {
        return "source";
    }

    @Override
    protected String getMediaProjectionData() {
        return MediaStore.Images.Media.DATA;
    }

    @Override
    protected Uri getBaseUri() {
        return MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
    }

    @Override
    protected Intent createCaptureMediaIntent(Context context, View postFieldLayout) {
        Intent intent = null;
        // When the storage check fails, null is returned and the camera click does nothing.
        if (FileUtils.checkCDCard(context)) {
            final Uri uri = getCaptureImageUri(context);
            // The output URI is parked in the camera button's tag because getCapturedUri reads it
            // from there rather than from the result intent.
            postFieldLayout.findViewById(R.id.from_camera_button).setTag(uri);

            intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
        }
        return intent;
    }

    @Override
    protected Uri getCapturedUri(Intent data, LinearLayout editFieldLayout) {
        return (Uri)editFieldLayout.findViewById(R.id.from_camera_button).getTag();
    }

    private Uri getCaptureImageUri(Context context) {
        // The timestamp prefixes the name, and createTempFile appends unique characters and the
        // ".jpg" suffix.
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        String imageFileName = "JPEG_" + timeStamp + "_";
        File storageDir = context.getExternalFilesDir(
                Environment.DIRECTORY_PICTURES);
        try {
            File f = File.createTempFile(imageFileName, ".jpg", storageDir);
            return Uri.fromFile(f);
        }
        catch (IOException e) {
            // A failure to create the file is rethrown unchecked, so the click fails instead of
            // starting the camera without an output file.
            throw new RuntimeException(e);
        }
    }

    @Override
    public boolean validate(View postLayout) {
        // A post is valid with at least one attached file or a visible URL panel; otherwise a
        // toast is shown and false is returned.
        if (getSelectedFiles(postLayout).size() == 0 && getMediaByURLLayout(postLayout).getVisibility() != View.VISIBLE) {
            Toast.makeText(postLayout.getContext(), R.string.validate_select_photo, Toast.LENGTH_SHORT).show();
            return false;
        }
        return true;
    }

    @Override
    protected int getMediaViewId() {
        return R.layout.edit_post_photo_image;
    }

    @Override
    protected void customizeMediaView(Uri uri, View mediaView, int index) {
        ImageView imageView = (ImageView) mediaView.findViewById(R.id.image);
        Rect r = new Rect();
        imageView.getWindowVisibleDisplayFrame(r);
        // The bitmap is scaled to the width of the visible display frame. If it can't be made, a
        // toast is shown, but the view is still added with its number.
        Bitmap bitmap = BitmapUtils.makeBitmap(mediaView.getContext().getApplicationContext(), r.width(), uri);
        if (bitmap != null) {
            imageView.setImageBitmap(bitmap);
        } else {
            Toast.makeText(mediaView.getContext(), R.string.cant_set_bitmap, Toast.LENGTH_SHORT).show();
        }

        ((TextView)mediaView.findViewById(R.id.content_caption)).setText(
                mediaView.getContext().getString(R.string.photo_content, index + 1));
    }

    @Override
    protected int getURLDialogTitleId() {
        return R.string.enter_photo_url_dialog_title;
    }

    @Override
    protected int getURLDialogTextHintId() {
        return R.string.enter_photo_url_dialog_hint;
    }

    @Override
    protected int getMediaFromURLCaptionId() {
        return R.string.photo_from_url;
    }

    @Override
    protected String getMediaChooserType() {
        return "image/*";
    }

    @Override
    protected void optionGetMediaButtons(Activity activity, View postFieldLayout) {
        optionSelectMediaButton(activity, (Button) postFieldLayout.findViewById(R.id.from_gallery_button));
        optionCaptureMediaButton(postFieldLayout, activity, (Button) postFieldLayout.findViewById(R.id.from_camera_button));
    }

    @Override
    public boolean canCreatePost(String actionMimeType, Uri streamUri, String text) {
        // Only shared MIME types starting with "image" that carry a stream URI are accepted.
        return !TextUtils.isEmpty(actionMimeType) && actionMimeType.startsWith("image") && streamUri != null;
    }

    @Override
    protected CharSequence getPostCaption(TumblePost post) {
        // The post must be a PhotoPost, or the cast throws.
        return ((PhotoPost)post).getCaption();
    }

    @Override
    protected int getMediaSourceTitle(int requestCode) {
        // Request code 2 means camera; any other code, including the share path's 1, means
        // gallery.
        return 2 == requestCode ? R.string.photo_from_camera : R.string.photo_from_gallery;
    }
}
