/*
 * Replacement of AmazingListView's AmazingAdapter, written for this project from its callers
 * (TagDiscoveryAdapter, RightMenuFragment); only the members they use.
 */
package com.foound.widget;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.SectionIndexer;

/**
 * Paged adapter with sections. While more pages may come, showing the last row asks
 * onNextPageRequested for the next page, once per page, and the AmazingListView shows its loading
 * view.
 */
public abstract class AmazingAdapter extends BaseAdapter implements SectionIndexer {

    /** The number of the last page loaded; the first page is 1. */
    private int _page = 1;
    private int _requestedPage = 1;
    boolean _mayHaveMorePages;

    /** Call when a requested page has been added. */
    public void nextPage() {
        _page++;
    }

    public void notifyMayHaveMorePages() {
        _mayHaveMorePages = true;
        notifyDataSetChanged();
    }

    public void notifyNoMorePages() {
        _mayHaveMorePages = false;
        notifyDataSetChanged();
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        View view = getAmazingView(position, convertView, parent);
        bindSectionHeader(view, position, getPositionForSection(getSectionForPosition(position)) == position);
        if (_mayHaveMorePages && position == getCount() - 1 && _requestedPage <= _page) {
            final int page = _page + 1;
            _requestedPage = page;
            // Asked after the current layout pass, so the request may change the data at once.
            parent.post(new Runnable() {
                @Override
                public void run() {
                    if (_mayHaveMorePages) {
                        onNextPageRequested(page);
                    }
                }
            });
        }
        return view;
    }

    /** Loads the given page; when it has been added, call nextPage() and notify. */
    protected abstract void onNextPageRequested(int page);

    /** Shows or hides the section header of the row at position. */
    protected abstract void bindSectionHeader(View view, int position, boolean displaySectionHeader);

    public abstract View getAmazingView(int position, View convertView, ViewGroup parent);

    /** Pinned headers are not drawn by this replacement; the method is kept for subclasses. */
    public abstract void configurePinnedHeader(View header, int position, int alpha);
}
