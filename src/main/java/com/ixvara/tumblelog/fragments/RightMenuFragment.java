/*
 * Builds the right sliding menu, which holds two collapsible sections: tags and spotlight. The
 * tags section offers a search field that opens TagActivity for the typed tag, a dialog of tracked
 * tags, and a paged discovery list fed by GetTagDiscoveryCommand. Discovery paging lives in three
 * fields shared by onResume and the request callbacks: a count of items loaded for the current
 * offset, the offset itself, and a flag that keeps onResume from starting a second request while
 * one is pending. The spotlight section loads category strings and shows them as titles; a tap
 * opens SpotlightActivity with the chosen category and the full list. Expanding one section
 * collapses the other.
 */
package com.ixvara.tumblelog.fragments;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.foound.widget.AmazingListView;
import com.ixvara.tumblelog.R;
import com.ixvara.tumblelog.Settings;
import com.ixvara.tumblelog.SpotlightActivity;
import com.ixvara.tumblelog.TagActivity;
import com.ixvara.tumblelog.adapters.TagDiscoveryAdapter;
import com.ixvara.tumblelog.api.Credentials;
import com.ixvara.tumblelog.api.commands.GetTagDiscoveryCommand;
import com.ixvara.tumblelog.api.commands.TagDiscoveryResult;
import com.ixvara.tumblelog.api.commands.TrackTagsResult;
import com.ixvara.tumblelog.api.commands.TumbleLogResult;
import com.ixvara.tumblelog.api.objects.RegularPost;
import com.ixvara.tumblelog.api2.AsyncCommandExecutor;
import com.ixvara.tumblelog.spotlight.GetSpotlightCategoriesCommand;
import com.ixvara.tumblelog.spotlight.SpotlightFakePost;
import com.ixvara.tumblelog.tags.TrackTagLoader;
import com.ixvara.tumblelog.utils.UIUtils;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;

import java.util.ArrayList;
import java.util.List;

public class RightMenuFragment extends Fragment {

    /**
     * Filled from the tags of the first post returned by GetSpotlightCategoriesCommand; rows show
     * titles derived from each string by SpotlightFakePost.getTitleFromURL.
     */
    private List<String> _spotLightCategories = new ArrayList<String>();
    /**
     * Offset sent with each discovery request; it only grows, by POST_OFFSET_STEP each time the
     * current offset's items are used up.
     */
    private int _postOffset;
    /**
     * Sent with each discovery request alongside the offset, and reset to zero whenever the offset
     * advances.
     */
    private int _loadedItemCounter;
    /** True while a batch of discovery tags is on its way. */
    private boolean _loadingTags;
    private static final int POST_OFFSET_STEP = 3;


    private BaseAdapter _spotlightCategoryAdapter = new BaseAdapter() {
        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public Object getItem(int position) {
            return _spotLightCategories.get(position);
        }

        @Override
        public int getCount() {
            return _spotLightCategories.size();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Rows are reused when the list supplies one, and inflated only otherwise.
            if(convertView == null){
                convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.spotlight_cat_list_item, parent, false);
            }

            ((TextView)convertView.findViewById(R.id.title)).setText(SpotlightFakePost.getTitleFromURL(_spotLightCategories.get(position)));
            // The first row hides its divider so no line sits above the top entry.
            convertView.findViewById(R.id.divider).setVisibility(position == 0 ? View.GONE : View.VISIBLE);

            return convertView;
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.right_menu_fragment, container, false);
        optionTagsLayout(v);
        optionSpotlightLayout(v);
        return v;
    }

    private void optionSpotlightLayout(View v) {
        v.findViewById(R.id.spotlight_layout_header).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showSpotlightLayout();
            }
        });

        optionSpotlightCategoryList(v);
    }

    private void optionTagsLayout(View v) {
        v.findViewById(R.id.tags_layout_header).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showTagsLayout();
            }
        });

        v.findViewById(R.id.open_search_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setVisibleTagSearchField(true);
                // getView is used here because the click only runs after onCreateView has returned
                // the view.
                getTagSearchField(getView()).requestFocus();
            }
        });

        v.findViewById(R.id.do_search_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
               doSearchByTag();
            }
        });

        v.findViewById(R.id.tag_track_list_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openChooseTrackTagDialog(v.getContext());
            }
        });

        optionTagSearchField(v);
        optionTagDiscoveryList(v);
    }

    /**
     * Tracked tags are loaded through TrackTagLoader; the dialog opens only if the fragment is
     * still added when they arrive, and it is built from getActivity.
     */
    private void openChooseTrackTagDialog(Context context) {
        TrackTagLoader.INSTANCE.load(getActivity(), new TrackTagLoader.TrackTagLoaderCallback() {
            @Override
            public void onTagTrackLoad(List<TrackTagsResult.TrackTagItem> trackTags) {
                if(isAdded()) {
                    openChooseTrackTagDialog(getActivity(), trackTags);
                }
            }
        }, false);
    }

    private void openChooseTrackTagDialog(Context context, final List<TrackTagsResult.TrackTagItem> trackTags){
        // Names are listed in the same order as trackTags, so the tapped index picks the matching
        // item.
        new AlertDialog.Builder(context).setTitle(R.string.choose_track_tag_dialog_title).setItems(getTrackTagsNames(trackTags), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                TagActivity.open(getActivity(), trackTags.get(which).getTag());
            }
        }).create().show();
    }

    private String[] getTrackTagsNames(List<TrackTagsResult.TrackTagItem> trackTags) {
        String[] result = new String[trackTags.size()];
        for(int i = 0; i < trackTags.size(); i++){
            // Each tag is shown with a "#" prefix, while TagActivity receives the bare tag.
            result[i] = "#" + trackTags.get(i).getTag();
        }
        return result;
    }

    private void optionTagDiscoveryList(View v) {
        final AmazingListView tagsDiscoveryList = (AmazingListView)v.findViewById(R.id.tags_dicovery_list);

        // Inflated with no parent and handed to the list as its loading view.
        View loadingView = LayoutInflater.from(v.getContext()).inflate(R.layout.loading_tags_view, null);
        tagsDiscoveryList.setLoadingView(loadingView);

        // The page number from the adapter is not passed on; each request uses the fragment's own
        // counter and offset instead.
        TagDiscoveryAdapter tagDiscoveryAdapter = new TagDiscoveryAdapter(){
            @Override
            protected void onNextPageRequested(int page) {
                loadDiscoveryTags(v.getContext());
            }
        };

        tagsDiscoveryList.setAdapter(tagDiscoveryAdapter);

        // Marks the adapter as able to request further pages.
        tagDiscoveryAdapter.notifyMayHaveMorePages();

        // Image loading pauses during a fling but not during a slow scroll.
        tagsDiscoveryList.setOnScrollListener(
                new PauseOnScrollListener(ImageLoader.getInstance(),
                                          false, true));
    }

    @Override
    public void onResume() {
        super.onResume();
        // A zero counter means nothing is loaded for the current offset yet. This is also true
        // right after nextPostOffset, so a resume then starts the next batch, unless a batch for
        // the same counter and offset is still on its way.
        if(_loadedItemCounter == 0 && !_loadingTags){
            loadDiscoveryTags(getActivity());
        }
    }

    /**
     * Moves to the next offset and restarts the item count for it, e.g. an offset of 3 becomes 6
     * with the counter back at 0.
     */
    private void nextPostOffset(){
        _loadedItemCounter = 0;
        _postOffset += POST_OFFSET_STEP;
    }

    private TagDiscoveryAdapter getTagDiscoveryAdapter(){
        // Works only while the view exists, which is why each caller checks isAdded first.
        final ListView tagDiscoveryList = (ListView)getView().findViewById(R.id.tags_dicovery_list);
        return (TagDiscoveryAdapter)tagDiscoveryList.getAdapter();
    }


    private void loadDiscoveryTags(Context context) {
        Credentials credentials = Settings.getTumblrCredentials(context);
        // Set before the request starts so onResume will not start another one meanwhile.
        _loadingTags = true;
        // The counter and offset are read now, when the command is built, so later changes do not
        // affect this request.
        new AsyncCommandExecutor<TagDiscoveryResult, RightMenuFragment>(new GetTagDiscoveryCommand(credentials, _loadedItemCounter, _postOffset), this) {
            @Override
            protected void onSuccess(TagDiscoveryResult result) {
                // Cleared even if the fragment was detached, so a later resume can start loading
                // again.
                _loadingTags = false;
                if(isAdded()) {
                    TagDiscoveryAdapter tagDiscoveryAdapter = getTagDiscoveryAdapter();
                    tagDiscoveryAdapter.addItems(result.getItems());
                    final ListView tagDiscoveryList = (ListView)getView().findViewById(R.id.tags_dicovery_list);
                    tagDiscoveryList.requestLayout();

                    // For example, with the counter at 0 and 10 items returned, it becomes 11; if
                    // getTotalTags is 11 or less, nextPostOffset sets it back to 0 and the offset
                    // goes from 0 to 3.
                    _loadedItemCounter += result.getItems().size() + 1;
                    if(_loadedItemCounter >= result.getTotalTags()){
                        nextPostOffset();
                    }
                }
            }

            @Override
            protected void onError(Exception e) {
                // A failed request ends paging for this list, since the adapter is told there are
                // no more pages.
                super.onError(e);
                _loadingTags = false;
                if(isAdded()) {
                    getTagDiscoveryAdapter().notifyNoMorePages();
                }
            }
        }.execute();
    }

    private void optionTagSearchField(View v) {
        final EditText tagSearchField = getTagSearchField(v);

        // Focusing the field selects its old text, so typing replaces the previous tag.
        tagSearchField.setSelectAllOnFocus(true);
        tagSearchField.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if(isAdded()) {
                    // Losing focus hides the field and the keyboard; gaining focus shows the
                    // keyboard.
                    if (!hasFocus) {
                        setVisibleTagSearchField(false);
                        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(tagSearchField.getWindowToken(), 0);
                    } else {
                        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.showSoftInput(tagSearchField, InputMethodManager.SHOW_IMPLICIT);
                    }
                }
            }
        });

        tagSearchField.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Only key-down is handled, so one press of Enter starts one search, and returning
                // true consumes that key.
                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    switch (keyCode) {
                        case KeyEvent.KEYCODE_ENTER:
                            doSearchByTag();
                            return true;
                        default:
                            break;
                    }
                }
                return false;
            }
        });
    }

    private void doSearchByTag() {
        final EditText tagSearchField = getTagSearchField(getView());
        String tag = tagSearchField.getText().toString();
        // Empty text does nothing; any other text, spaces included, is passed to TagActivity as
        // typed.
        if(!TextUtils.isEmpty(tag)){
            TagActivity.open(getActivity(), tag);
        }
    }

    private EditText getTagSearchField(View v) {
        return (EditText)v.findViewById(R.id.tag_search_field);
    }

    private void showTagsLayout(){
        openLayout(R.id.tags_layout, R.id.spotlight_layout);
    }

    private void showSpotlightLayout(){
        openLayout(R.id.spotlight_layout, R.id.tags_layout);
        setVisibleTagSearchField(false);

        // Categories are fetched here only when none have been loaded yet.
        if(_spotLightCategories.size() == 0){
             loadSpotlightCategories();
        }
    }

    private void openLayout(int showLayoutId, int hideLayoutId) {
        LinearLayout openLayout = (LinearLayout)getView().findViewById(showLayoutId);
        LinearLayout hideLayout = (LinearLayout)getView().findViewById(hideLayoutId);
        // Nothing happens when the target section is already visible, so tapping an open header
        // does not collapse it.
        if(openLayout.getVisibility() != View.VISIBLE){
            UIUtils.expand(openLayout);
            UIUtils.collapse(hideLayout);
        }
    }

    private void optionSpotlightCategoryList(View view) {
        final ListView spotlightCategoryList = (ListView)view.findViewById(R.id.spotlight_category_list);
        spotlightCategoryList.setAdapter(_spotlightCategoryAdapter);
        spotlightCategoryList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
                // The full category list is passed along with the chosen entry.
                SpotlightActivity.open(getActivity(), _spotLightCategories.get(position), _spotLightCategories);
            }
        });
    }

    /**
     * Showing the search field shows its search button and hides the header title, the open-search
     * button and the tracked-tags button; hiding it does the reverse.
     */
    private void setVisibleTagSearchField(boolean visible) {
        getView().findViewById(R.id.tag_search_field).setVisibility(visible ? View.VISIBLE : View.GONE);
        getView().findViewById(R.id.do_search_button).setVisibility(visible ? View.VISIBLE : View.GONE);
        getView().findViewById(R.id.tag_header_title).setVisibility(!visible ? View.VISIBLE : View.GONE);
        getView().findViewById(R.id.open_search_button).setVisibility(!visible ? View.VISIBLE : View.GONE);
        getView().findViewById(R.id.tag_track_list_button).setVisibility(visible ? View.GONE : View.VISIBLE);
    }

    private void loadSpotlightCategories(){
        new AsyncCommandExecutor<TumbleLogResult, RightMenuFragment>(new GetSpotlightCategoriesCommand(getActivity()), this) {
            @Override
            protected void onSuccess(TumbleLogResult result) {
                // Only the first post is read, and it is cast to RegularPost; a result with no
                // posts leaves the current categories in place.
                if(isAdded() && result.getPosts().size() > 0) {
                    RegularPost categories = (RegularPost) result.getPosts().get(0);
                    _spotLightCategories.clear();
                    _spotLightCategories.addAll(categories.getTags());
                    _spotlightCategoryAdapter.notifyDataSetChanged();
                }
            }

        }.execute();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Categories are fetched each time the activity is created, besides the load triggered by
        // showSpotlightLayout.
        loadSpotlightCategories();
        // Paging state is reset here; onResume then loads the first page, as the counter is zero.
        _postOffset = 0;
        _loadedItemCounter = 0;
    }
}
