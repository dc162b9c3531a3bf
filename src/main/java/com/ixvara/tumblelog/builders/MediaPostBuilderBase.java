/*
 * Builds the edit form and upload request for a Tumblr post that carries media files or a media
 * URL, and leaves the media-type details to subclasses through the abstract hooks. Chosen files
 * are kept as a List<Uri> in the tag of the media items layout, in the same order as that layout's
 * child views; setMedia adds to both, and deleteMedia and doClearContent remove from both. The
 * picker buttons start activities with request code 1 (gallery) or 2 (capture), and
 * onActivityResult turns each result into an attached file. On posting, customizePostParameters
 * turns the files into data parameters, createRequestEntity streams them with progress counting,
 * and getOAuthConsumerForPost registers the same files for signing.
 */
package com.ixvara.tumblelog.builders;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.github.droidfu.imageloader.ImageLoader;
import com.ixvara.tumblelog.MyLogger;
import com.ixvara.tumblelog.R;
import com.ixvara.tumblelog.api.TumblrCommandBase;
import com.ixvara.tumblelog.api.objects.TumblePost;
import com.ixvara.tumblelog.api2.FileStreamHttpEntity;
import com.ixvara.tumblelog.api2.TumblrOAuthConsumer;
import com.ixvara.tumblelog.dialogs.EnterURLDialog;
import com.ixvara.tumblelog.media.CountingMultipartRequestEntity;
import com.ixvara.tumblelog.ui.WPEditText;
import com.ixvara.tumblelog.utils.FileUtils;
import com.ixvara.tumblelog.utils.MyHtml;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.mellemex.tumblr.Tumblr2;

import oauth.signpost.OAuthConsumer;

import org.apache.http.HttpEntity;
import org.apache.http.NameValuePair;

public abstract class MediaPostBuilderBase extends TumblrPostBuilderBase {

    /**
     * Carries the selection across a configuration change: the file list, the URL text and the URL
     * content caption. onRetainNonConfigurationInstance captures it and customizeEditPostLayout
     * replays it.
     */
    private static class ConfigInstance {
        private List<Uri> _mediaUriList;
        private String _mediaUrl;
        private String _contentCaption;
    }

    /**
     * Reads the file list from the media items layout tag, so it returns an empty list when
     * nothing is attached.
     */
    protected List<Uri> getSelectedFiles(View postLayout) {
        return getMediaUriList(getMediaLayout(postLayout));
    }

    @Override
    public WPEditText getRichEditText(LinearLayout editFieldLayout) {
        return (WPEditText)editFieldLayout.findViewById(R.id.caption);
    }

    protected abstract String getCaptionRequestAttrName();
    protected abstract String getMediaURLRequestAttrName();
    protected abstract String getMediaProjectionData();
    protected abstract Uri getBaseUri();
    protected abstract int getMediaViewId();
    protected abstract void customizeMediaView(Uri uri, View mediaView, int index);
    protected abstract int getURLDialogTitleId();
    protected abstract int getURLDialogTextHintId();
    protected abstract int getMediaFromURLCaptionId();
    protected abstract String getMediaChooserType();
    protected abstract Intent createCaptureMediaIntent(Context context, View postFieldLayout);
    protected abstract void optionGetMediaButtons(Activity activity, View postFieldLayout);
    protected abstract CharSequence getPostCaption(TumblePost post);
    protected abstract int getMediaSourceTitle(int requestCode);

    /**
     * Returns null when no file is selected and also when any file URI fails to parse. Otherwise
     * the consumer has each selected file registered for signing.
     */
    @Override
    protected OAuthConsumer getOAuthConsumerForPost(Tumblr2 tumblr, View postLayout) {
        TumblrOAuthConsumer consumer = null;
        List<Uri> uriList = getSelectedFiles(postLayout);
        if (uriList.size() > 0) {
            consumer = new TumblrOAuthConsumer(tumblr.getConsumerKey(), tumblr.getConsumerSecret());
            try {
                for (Uri uri : uriList) {
                    // The picker, camera and share paths below all call setMedia with file: URIs,
                    // so each entry converts to a java.io.File here.
                    consumer.addFileForSign(new File(new URI(uri.toString())));
                }
            }
            catch (URISyntaxException e) {
                MyLogger.e("Can't add file for oauth sign " + e.getMessage(), e);
                return null;
            }
        }
        return consumer;
    }

    @Override
    protected void customizeEditPostLayout(final View postFieldLayout, Object lastConfigInstance) {
        super.customizeEditPostLayout(postFieldLayout, lastConfigInstance);
        final Activity activity = (Activity) postFieldLayout.getContext();
        optionMediaFromURLButton(postFieldLayout, (Button) postFieldLayout.findViewById(R.id.from_url_button));
        optionGetMediaButtons(activity, postFieldLayout);

        // On restore, files take precedence and the URL is replayed only when no file was
        // attached, because attaching a file hides the URL button.
        if (lastConfigInstance != null) {
            ConfigInstance ci = (ConfigInstance)lastConfigInstance;
            if (ci._mediaUriList.size() > 0) {
                for(Uri uri : ci._mediaUriList) {
                    setMedia(uri, postFieldLayout, ci._contentCaption);
                }
            }
            else if (!TextUtils.isEmpty(ci._mediaUrl)) {
                setMediaWebUrl(ci._mediaUrl, postFieldLayout);
            }
        }
    }

    /**
     * Wires the URL button to the entry dialog. The URL panel's delete button hides the panel,
     * clears its text and shows the picker buttons again.
     */
    private void optionMediaFromURLButton(final View postFieldLayout, Button fromURLButton) {
        fromURLButton.setOnClickListener(new OnClickListener() {
            @Override public void onClick(View view) {
                openEnterURLDialog(postFieldLayout);
            }
        });
        final View mediaByURLLayout = getMediaByURLLayout(postFieldLayout);
        mediaByURLLayout.findViewById(R.id.delete_button).setOnClickListener(new OnClickListener() {
            @Override public void onClick(View view) {
                mediaByURLLayout.setVisibility(View.GONE);
                ((TextView) mediaByURLLayout.findViewById(R.id.select_url)).setText("");
                setSelectMediaButtonVisibility(View.VISIBLE, postFieldLayout);
            }
        });
    }

    /**
     * A null intent from the subclass makes the click do nothing; request code 2 marks the result
     * as a capture in onActivityResult.
     */
    protected void optionCaptureMediaButton(final View postFieldLayout, final Activity activity, Button fromCameraButton) {
        fromCameraButton.setOnClickListener(new OnClickListener() {
            @Override public void onClick(View view) {
                Intent intent = createCaptureMediaIntent(view.getContext(), postFieldLayout);
                if (intent != null) {
                    activity.startActivityForResult(intent, 2);
                }
            }
        });
    }

    protected void optionSelectMediaButton(final Activity activity, Button fromGalleryButton) {
        fromGalleryButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent photoPickerIntent = new Intent(Intent.ACTION_GET_CONTENT);
                photoPickerIntent.setType(getMediaChooserType());
                activity.startActivityForResult(photoPickerIntent, 1);
            }
        });
    }

    private void openEnterURLDialog(final View postFieldLayout) {
        EnterURLDialog.create(postFieldLayout.getContext(), null,
                new EnterURLDialog.OnEnterText() {
                    @Override
                    public void enter(String text) {
                        // Empty or null input from the dialog is ignored, so the form stays as it
                        // was.
                        if (!TextUtils.isEmpty(text)) {
                            setMediaWebUrl(text, postFieldLayout);
                        }
                    }
                }, getURLDialogTitleId(), getURLDialogTextHintId()
        ).show();

    }

    protected void doClearContent(View postFieldLayout) {
        LinearLayout mediaView = getMediaLayout(postFieldLayout);
        // Dropping the tag empties the file list that getMediaUriList reads; the items' views go
        // with it, so the list and the child views keep the same order.
        mediaView.setTag(null);
        mediaView.removeAllViews();

        TextView urlTextView = (TextView)postFieldLayout.findViewById(R.id.select_url);
        urlTextView.setText("");
        getMediaByURLLayout(postFieldLayout).setVisibility(View.GONE);

        // The whole media area is hidden, as setMedia and setMediaWebUrl show it again.
        postFieldLayout.findViewById(R.id.media_layout).setVisibility(View.GONE);
        setSelectMediaButtonVisibility(View.VISIBLE, postFieldLayout);
    }

    /**
     * The picker button row and the URL button are always shown or hidden together here.
     */
    protected void setSelectMediaButtonVisibility(int visibility, View postFieldLayout) {
        postFieldLayout.findViewById(R.id.control_buttons_layout).setVisibility(visibility);
        postFieldLayout.findViewById(R.id.from_url_button).setVisibility(visibility);
    }

    /**
     * Any name starting with "data" counts, which matches both the plain "data" name and the
     * indexed "data[0]", "data[1]" names that customizePostParameters produces.
     */
    private boolean isHaveData(List<NameValuePair> parameters) {
        for(NameValuePair p : parameters) {
            if (p.getName().startsWith("data")) {
                return true;
            }
        }
        return false;
    }

    @Override
    protected HttpEntity createRequestEntity(List<NameValuePair> parameters, View postLayout, CountingMultipartRequestEntity.IProgressListener progressListener) throws UnsupportedEncodingException {
        HttpEntity entity;
        // With data present, the body is built by hand in parameter order: pairs are joined with
        // "&", names and plain values are encoded as LATIN1, and data values (file paths) as
        // UTF-8. Example: caption "a b" and data "/x/y.jpg" give "caption=a+b&data=%2Fx%2Fy.jpg".
        if (isHaveData(parameters)) { //photo sending mode
            //clear cache
            ImageLoader.clearCache();

            //---------------prepare string stream
            StringBuilder buffer = new StringBuilder();
            for (NameValuePair p : parameters) {
                if (buffer.length() > 0) {
                    buffer.append("&");
                }
                buffer.append(URLEncoder.encode(p.getName(), "LATIN1")).append("=");
                if (!p.getName().startsWith("data")) {
                    buffer.append(URLEncoder.encode(p.getValue(), "LATIN1"));
                }
                else {
                    buffer.append(URLEncoder.encode(p.getValue(), "UTF-8"));
                }
            }
            FileStreamHttpEntity streamEntity = new FileStreamHttpEntity(buffer.toString());

            //------------------sum media file sizes
            List<Uri> selectedUri = getSelectedFiles(postLayout);
            // The files are re-read from the layout here only to size the progress total.
            long totalSize = 0;
            for(Uri uri : selectedUri) {
                try {
                    totalSize += new File(new URI(uri.toString())).length();
                }
                catch (URISyntaxException e) {
                    e.printStackTrace();
                }
            }

            // The progress total is twice the summed file sizes. Example: files of 1000 and 3000
            // bytes give 8000, and a URI that fails to parse adds nothing to the sum.
            entity = new CountingMultipartRequestEntity(streamEntity, progressListener, 2 * totalSize);
        }
        else {
            // Without any data parameter, the parent class builds the entity.
            entity = super.createRequestEntity(parameters, postLayout, progressListener);
        }

        return entity;
    }

    @Override
    protected void customizePostParameters(List<NameValuePair> parameters, View postLayout, String postId) {
        // The caption is sent as HTML and only when it is non-empty.
        EditText caption = (EditText) postLayout.findViewById(R.id.caption);
        if (caption.getText().length() > 0) {
            TumblrCommandBase.addParam(parameters, getCaptionRequestAttrName(), MyHtml.toHtml(caption.getText()));
        }

        TextView urlSelectTextView = (TextView) postLayout.findViewById(R.id.select_url);
        // The URL is sent only while the URL panel is visible and its text is non-empty, so hidden
        // leftover text is not posted.
        if ((getMediaByURLLayout(postLayout).getVisibility() == View.VISIBLE) &&
            !TextUtils.isEmpty(urlSelectTextView.getText().toString())) {
            TumblrCommandBase.addParam(parameters, getMediaURLRequestAttrName(), urlSelectTextView.getText().toString());
        }

        List<Uri> uriList = getMediaUriList(getMediaLayout(postLayout));

        // Each file is sent as its absolute path. In multi mode the names follow list position
        // (two photos give "data[0]" and "data[1]"); otherwise every file uses "data".
        for(int i=0; i<uriList.size(); i++) {
            try {
                File imageFile = new File(new URI(uriList.get(i).toString()));

                TumblrCommandBase.addParam(parameters,
                        isMultiDatas() ? "data[" + i + "]" : "data",
                        imageFile.getAbsolutePath()
                );
            }
            catch (URISyntaxException e) {
                MyLogger.e("Can't get file from uri", e);
            }
        }
    }

    /**
     * A null tag means nothing was attached or the content was cleared. Collections.emptyList() is
     * immutable, so callers must not add to the result; setMedia reads the tag itself for that
     * reason.
     */
    private List<Uri> getMediaUriList(View mediaViewLayout) {
        return mediaViewLayout.getTag() == null
                ? Collections.<Uri>emptyList()
                : (List<Uri>)mediaViewLayout.getTag();
    }

    /**
     * Subclasses return true to allow several files. This switches the data names to indexed ones
     * and, in setMedia, keeps the picker buttons visible.
     */
    protected boolean isMultiDatas() {
        return false;
    }

    @Override
    public void customizePostParameters(List<NameValuePair> parameters, TumblePost post) {
        CharSequence caption = getPostCaption(post);
        if (!TextUtils.isEmpty(caption)) {
            // The cast requires the subclass caption to be a Spanned whenever it is non-empty.
            TumblrCommandBase.addParam(parameters, getCaptionRequestAttrName(), MyHtml.toHtml((Spanned) caption));
        }
    }

    protected View getMediaByURLLayout(View editFieldLayout) {
        return editFieldLayout.findViewById(R.id.media_by_url_layout);
    }

    /**
     * The URL panel is shown with the URL text and the subclass caption, the picker buttons are
     * hidden so the URL is the only source, and the media area is made visible.
     */
    protected void setMediaWebUrl(String url, View editFieldLayout) {
        View mediaByURLLayout = getMediaByURLLayout(editFieldLayout);
        mediaByURLLayout.setVisibility(View.VISIBLE);
        TextView textView = (TextView)mediaByURLLayout.findViewById(R.id.select_url);
        textView.setText(url);
        ((TextView)mediaByURLLayout.findViewById(R.id.content_caption)).setText(editFieldLayout.getContext().getString(getMediaFromURLCaptionId()));

        setSelectMediaButtonVisibility(View.GONE, editFieldLayout);
        editFieldLayout.findViewById(R.id.media_layout).setVisibility(View.VISIBLE);
    }

    private void setMedia(final Uri uri, final View editFieldLayout, String contentCaption) {
        LinearLayout mediaViewLayout = getMediaLayout(editFieldLayout);
        // The parent is passed only for layout parameters; the view is attached explicitly with
        // addView below.
        final View mediaView = LayoutInflater.from(editFieldLayout.getContext()).inflate(getMediaViewId(), mediaViewLayout, false);
        // The index is the child count before adding, which is the new view's position. With two
        // items attached, the third gets index 2.
        customizeMediaView(uri, mediaView, mediaViewLayout.getChildCount());

        mediaViewLayout.addView(mediaView);
        // The list is created lazily on the first file. Adding the view and the URI in the same
        // call keeps list positions equal to child view positions.
        List<Uri> uriList = (List<Uri>) mediaViewLayout.getTag();
        if (uriList == null) {
            uriList = new ArrayList<Uri>();
            mediaViewLayout.setTag(uriList);
        }
        uriList.add(uri);

        editFieldLayout.findViewById(R.id.media_layout).setVisibility(View.VISIBLE);
        // In single mode one file hides every picker. In multi mode only the URL button is hidden,
        // so more files can still be added.
        if (!isMultiDatas()) {
            setSelectMediaButtonVisibility(View.GONE, editFieldLayout);
        }
        else {
            editFieldLayout.findViewById(R.id.from_url_button).setVisibility(View.GONE);
        }

        // The delete handler holds the URI rather than a position, so it still finds the right
        // entry after earlier items have been removed.
        mediaView.findViewById(R.id.delete_button).setOnClickListener(new OnClickListener() {
            @Override public void onClick(View view) {
                deleteMedia(uri, editFieldLayout);
            }
        });
    }

    protected void deleteMedia(Uri uri, View editFieldLayout) {
        LinearLayout mediaViewLayout = getMediaLayout(editFieldLayout);
        List<Uri> uriList = (List<Uri>) mediaViewLayout.getTag();
        if (uriList == null) {
            return;
        }
        for(int i=0; i< uriList.size(); i++) {
            // Only the first equal entry is removed, and its list position is used as the child
            // view index to remove.
            if (uriList.get(i).equals(uri)) {
                uriList.remove(i);
                mediaViewLayout.removeViewAt(i);
                break;
            }
        }
        // The picker buttons come back once the last file is removed.
        if (uriList.size() == 0) {
            setSelectMediaButtonVisibility(View.VISIBLE, editFieldLayout);
        }
    }

    protected LinearLayout getMediaLayout(View editFieldLayout) {
        return (LinearLayout) editFieldLayout.findViewById(R.id.media_items_layout);
    }

    @Override
    public void onActivityResult(int requestCode, Intent data, LinearLayout editFieldLayout) {
        Context context = editFieldLayout.getContext();
        switch (requestCode) {
            case 1:
                Uri selectedImageUri = data.getData();

                try (InputStream is = context.getContentResolver().openInputStream(selectedImageUri)) {
                    // Picked content is copied into the app cache because uploads and signing need
                    // a real file path. Both streams are closed even if copying throws.
                    File file = File.createTempFile("image_", null, context.getCacheDir());
                    try (FileOutputStream fos = new FileOutputStream(file)) {
                        FileUtils.copyStream(is, fos);
                    }

                    // The cache copy's file: URI is attached, not the picked content URI. Any I/O
                    // failure is printed and nothing is attached.
                    setMedia(Uri.fromFile(file), editFieldLayout, context.getString(getMediaSourceTitle(1)));
                }
                catch (FileNotFoundException e) {
                    e.printStackTrace();
                }
                catch (IOException e) {
                    e.printStackTrace();
                }
                break;
            case 2:
                // The URI comes from getCapturedUri instead of the result intent; other request
                // codes are ignored.
                setMedia(getCapturedUri(data, editFieldLayout), editFieldLayout, context.getString(getMediaSourceTitle(2)));
                break;
            default:
                break;
        }
    }

    protected Uri getCapturedUri(Intent data, LinearLayout editFieldLayout) {
        return (Uri) getMediaLayout(editFieldLayout).getTag();
    }

    /**
     * A file: URI returns its path directly. Any other URI is queried from the content provider
     * for the subclass projection column and the first row is read. The context must be an
     * Activity because managedQuery is used, and getColumnIndexOrThrow throws when the column is
     * absent.
     */
    public String getRealPathFromURI(Context context, Uri contentUri) {
        if (contentUri.getScheme().equals("file")) {
            return contentUri.getPath();
        }
        else {
            String[] proj = { getMediaProjectionData() };
            Activity activity = (Activity)context;
            Cursor cursor = activity.managedQuery(contentUri, proj, null, null, null);
            int column_index = cursor.getColumnIndexOrThrow(getMediaProjectionData());
            cursor.moveToFirst();
            return cursor.getString(column_index);
        }
    }

    @Override
    public Object onRetainNonConfigurationInstance(LinearLayout editFieldLayout) {

        ConfigInstance ci = new ConfigInstance();

        View mediaView = getMediaLayout(editFieldLayout);
        TextView webUrl = (TextView) editFieldLayout.findViewById(R.id.select_url);
        TextView contentText = (TextView) editFieldLayout.findViewById(R.id.content_caption);

        // The stored list is the layout tag itself (or the shared empty list), not a copy.
        ci._mediaUriList = getMediaUriList(mediaView);
        ci._mediaUrl = webUrl.getText().toString();
        ci._contentCaption = contentText.getText().toString();

        return ci;
    }

    @Override
    public void customizeSendFromIntentPost(View postLayout, String actionMimeType, Uri streamUri, String text) {
        super.customizeSendFromIntentPost(postLayout, actionMimeType, streamUri, text);
        if (streamUri != null) {
            Context context = postLayout.getContext();
            String realImagePath = getRealPathFromURI(context, streamUri);
            if (!TextUtils.isEmpty(realImagePath)) {
                File imageFile = new File(realImagePath);
                // Shared files that resolve into the app's own data directory are not attached.
                if (!isInsideAppDataDir(context, imageFile)) {
                    setMedia(Uri.fromFile(imageFile), postLayout, context.getString(getMediaSourceTitle(1)));
                }
            }
        }
        else if (text != null) {
            setMediaWebUrl(text, postLayout);
        }
    }

    private static boolean isInsideAppDataDir(Context context, File file) {
        try {
            // Canonical paths resolve ".." segments and symbolic links before the comparison.
            String dataDir = new File(context.getApplicationInfo().dataDir).getCanonicalPath();
            String path = file.getCanonicalPath();
            // Appending the separator stops a sibling directory whose name only begins with
            // dataDir from matching by prefix.
            return path.equals(dataDir) || path.startsWith(dataDir + File.separator);
        }
        catch (IOException e) {
            // If a path can't be resolved, it counts as inside, so the file is not attached.
            return true;
        }
    }

    @Override
    public void fillEditedPost(View postFieldLayout, TumblePost post) {
        super.fillEditedPost(postFieldLayout, post);
        EditText caption = (EditText) postFieldLayout.findViewById(R.id.caption);
        caption.setText (getPostCaption(post));
        // An existing post is edited without the picker buttons; only its caption is loaded into
        // the form.
        setSelectMediaButtonVisibility(View.GONE, postFieldLayout);
    }
}
