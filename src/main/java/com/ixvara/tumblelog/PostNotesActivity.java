package com.ixvara.tumblelog;

import android.os.Bundle;

import com.ixvara.tumblelog.bloglayouts.BlogLayoutBase;
import com.ixvara.tumblelog.notes.NotesLayout;

/**
 * Notes of one post, opened by OpenNoteButtonListener with the post URL and its notes count.
 */
public class PostNotesActivity extends SingleLayoutActivityBase {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		int count = getIntent().getIntExtra("notes_count", 0);
		getSupportActionBar().setSubtitle(getResources().getQuantityString(R.plurals.notes_count, count, count));
	}

	@Override
	protected BlogLayoutBase createBlogLayout() {
		return new NotesLayout(getIntent().getStringExtra("first_notes_link"));
	}
}
