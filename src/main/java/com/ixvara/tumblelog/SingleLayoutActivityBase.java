/*
 * Base for screens that show a single blog layout in one fragment, with an up button that closes
 * the screen. Subclasses supply the layout through createBlogLayout and may swap the fragment
 * through createContentFragment. The fragment is kept in _contentFragment and returned by
 * getContentFragment.
 */
package com.ixvara.tumblelog;

import android.os.Bundle;
import android.view.MenuItem;

import com.ixvara.tumblelog.api.commands.TumbleLogResult;
import com.ixvara.tumblelog.bloglayouts.BlogLayoutBase;
import com.ixvara.tumblelog.fragments.BlogLayoutFragment;

public abstract class SingleLayoutActivityBase extends BlogActivityBase {

	private BlogLayoutFragment _contentFragment;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.single_layout_activity);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		// Called on every creation, recreation included, because the title comes from the layout.
		BlogLayoutBase layout = createBlogLayout();

		setTitle(layout.getTitle(this));

		// On recreation the fragment manager restores the tagged fragment itself, so it is looked
		// up by tag rather than adding a second copy.
		if (savedInstanceState == null) {
			_contentFragment = createContentFragment(layout);
			getSupportFragmentManager().beginTransaction()
						.add(R.id.fragment_layout, _contentFragment, "content_fragment")
						.commit();
		} else {
			_contentFragment = (BlogLayoutFragment) getSupportFragmentManager().findFragmentByTag("content_fragment");
		}
	}

	protected abstract BlogLayoutBase createBlogLayout();

	@Override
	public void onResume() {
		super.onResume();
	}


	protected BlogLayoutFragment createContentFragment(BlogLayoutBase layout) {
		return BlogLayoutFragment.newInstance(layout, 0, true);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case android.R.id.home:
		        finish();
		        return true;
		}
		return super.onOptionsItemSelected(item);
	}


	public void onSuccessLoad(TumbleLogResult result) {
	}


	public BlogLayoutFragment getContentFragment() {
		return _contentFragment;
	}
}
