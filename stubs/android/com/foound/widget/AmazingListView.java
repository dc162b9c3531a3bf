/*
 * Replacement of AmazingListView (com.foound.widget), written for this project from its caller
 * (RightMenuFragment and its layout); only the members it uses. No pinned section header.
 */
package com.foound.widget;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * A ListView for an AmazingAdapter that shows a loading view below the rows while the adapter may
 * have more pages.
 */
public class AmazingListView extends ListView {

    private View _loadingView;
    private AmazingAdapter _adapter;
    private final DataSetObserver _observer = new DataSetObserver() {
        @Override
        public void onChanged() {
            updateLoadingView();
        }
    };

    public AmazingListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setLoadingView(View loadingView) {
        _loadingView = loadingView;
        // Wrapped so that the footer row takes no height while the view is hidden.
        FrameLayout footer = new FrameLayout(getContext());
        footer.addView(loadingView, new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT));
        addFooterView(footer, null, false);
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        if (_adapter != null) {
            _adapter.unregisterDataSetObserver(_observer);
        }
        _adapter = (AmazingAdapter) adapter;
        _adapter.registerDataSetObserver(_observer);
        super.setAdapter(adapter);
        updateLoadingView();
    }

    /** The AmazingAdapter itself, not the wrapper that adds the loading row. */
    @Override
    public ListAdapter getAdapter() {
        return _adapter;
    }

    private void updateLoadingView() {
        if (_loadingView != null) {
            _loadingView.setVisibility(_adapter._mayHaveMorePages ? VISIBLE : GONE);
        }
    }
}
