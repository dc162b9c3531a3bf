/*
 * Shows spotlight posts for one category at a time and lets the user switch categories from a menu
 * dialog. The category list and the starting category come from the intent. The current category
 * survives recreation through the saved state and is set again on the restored fragment's layout.
 * Switching sets the layout's category, marks the post adapter as loading and empties it, and
 * shows the category's title as the subtitle.
 */
package com.ixvara.tumblelog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import com.ixvara.tumblelog.bloglayouts.BlogLayoutBase;
import com.ixvara.tumblelog.bloglayouts.SpotlightCategoriesLayout;
import com.ixvara.tumblelog.fragments.BlogLayoutFragment;
import com.ixvara.tumblelog.fragments.SpotlightCategoriesFragment;
import com.ixvara.tumblelog.spotlight.SpotlightFakePost;

import java.util.List;

/**
 * Spotlight posts activity.
 */
public class SpotlightActivity extends SingleLayoutActivityBase {

	private static final String PARAM_DEFAULT_CATEGORY = "category";
	private static final String PARAM_CATEGORIES = "categories";

	private String[] _categories;
	private String _currentCategory;

	public static void open(Context context, String category, List<String> categories) {
		Intent i = new Intent(context, SpotlightActivity.class);
		i.putExtra(PARAM_DEFAULT_CATEGORY, category);
		// The list is turned into an array because onCreate reads it back with
		// getStringArrayExtra.
		i.putExtra(PARAM_CATEGORIES, categories.toArray(new String[categories.size()]));
		context.startActivity(i);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// After recreation the saved category is used instead of the intent's default, since the
		// user may have switched categories.
		_currentCategory = savedInstanceState == null ? getIntent().getStringExtra(PARAM_DEFAULT_CATEGORY) :
			savedInstanceState.getString(PARAM_DEFAULT_CATEGORY);

		_categories = getIntent().getStringArrayExtra(PARAM_CATEGORIES);
		optionSubtitle();

		if (savedInstanceState != null) {
			// The restored fragment's layout may still hold the intent default from
			// createBlogLayout, so the current category is set on it again.
			SpotlightCategoriesLayout layout = (SpotlightCategoriesLayout) getContentFragment().getCurrentBlogLayout();
			layout.setCategory(_currentCategory);
		}
	}

	private void optionSubtitle() {
		getSupportActionBar().setSubtitle(SpotlightFakePost.getTitleFromURL(_currentCategory));
	}


	@Override
	protected BlogLayoutBase createBlogLayout() {
		// Always built from the intent default; onCreate sets the current category after
		// recreation.
		return new SpotlightCategoriesLayout(getIntent().getStringExtra(PARAM_DEFAULT_CATEGORY));
	}


	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.spotlight_catalog, menu);
		return super.onCreateOptionsMenu(menu);
	}


	@Override
	protected BlogLayoutFragment createContentFragment(BlogLayoutBase layout) {
		return SpotlightCategoriesFragment.newInstance(layout, 0, true, SpotlightCategoriesFragment.class);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case R.id.select_category:
				openSelectCategoryDialog();
				return true;
		}
		return super.onOptionsItemSelected(item);
	}



	private void openSelectCategoryDialog() {
		String [] categoriesTitle = new String[_categories.length];
		for(int i=0;i<_categories.length;i++) {
			// Titles are made from each category URL in the same order, so the dialog's index maps
			// straight back to _categories.
			categoriesTitle[i] = SpotlightFakePost.getTitleFromURL(_categories[i]);
		}

		new AlertDialog.Builder(this)
		.setTitle(R.string.choose_category)
		.setSingleChoiceItems(categoriesTitle, getCurrentCategoryIndex(), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				changeCategory(_categories[which]);
				dialog.dismiss();
			}
		})
		.show();
	}

	private int getCurrentCategoryIndex() {
		for (int i=0;i<_categories.length;i++) {
			if (_categories[i].equals(_currentCategory)) {
				return i;
			}
		}
		// Returns -1 when the current category is not in the list, which leaves no item checked in
		// the dialog.
		return -1;
	}

	private void changeCategory(String category) {
		_currentCategory = category;
		SpotlightCategoriesLayout layout = (SpotlightCategoriesLayout) getContentFragment().getCurrentBlogLayout();
		layout.setCategory(category);
		// The adapter is marked as loading and then cleared, so the previous category's posts
		// leave the list at once.
		getContentFragment().getPostAdapter().setIsLoadingData(true);
		getContentFragment().getPostAdapter().clear();
		optionSubtitle();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Stored under the same key name as the intent extra; onCreate reads it back from the
		// saved state.
		outState.putString(PARAM_DEFAULT_CATEGORY, _currentCategory);
	}
}
