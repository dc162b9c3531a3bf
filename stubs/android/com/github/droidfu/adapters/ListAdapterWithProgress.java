/*
 * Replacement of droid-fu's ListAdapterWithProgress, written for this project from its callers
 * (PostAdapter and the layouts that drive it); only the members they use.
 */
package com.github.droidfu.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;

import java.util.ArrayList;

/**
 * Adapter over a list of items that shows one more row, the progress row, while data is loading.
 * When the progress row is shown, onNeedNewData asks for the items after the loaded ones, once for
 * each list size; clear() and setIsLoadingData(true) allow asking again for the same size.
 */
public abstract class ListAdapterWithProgress<T> extends BaseAdapter {

    private final Context _context;
    private final int _progressLayoutId;
    private final ArrayList<T> _data = new ArrayList<T>();
    private boolean _isLoadingData;
    /** The list size that onNeedNewData was last called for, or -1. */
    private int _requestedOffset = -1;

    public ListAdapterWithProgress(Context context, ListView listView, int progressLayoutId) {
        _context = context;
        _progressLayoutId = progressLayoutId;
    }

    public ArrayList<T> getData() {
        return _data;
    }

    /** The number of items, without the progress row. */
    public int getItemCount() {
        return _data.size();
    }

    @Override
    public int getCount() {
        return _data.size() + (_isLoadingData ? 1 : 0);
    }

    @Override
    public T getItem(int position) {
        return _data.get(position);
    }

    public boolean isPositionOfProgressElement(int position) {
        return _isLoadingData && position == _data.size();
    }

    public void setIsLoadingData(boolean isLoading) {
        setIsLoadingData(isLoading, true);
    }

    public void setIsLoadingData(boolean isLoading, boolean redraw) {
        _isLoadingData = isLoading;
        if (isLoading) {
            _requestedOffset = -1;
        }
        if (redraw) {
            notifyDataSetChanged();
        }
    }

    public void clear() {
        _data.clear();
        _requestedOffset = -1;
        notifyDataSetChanged();
    }

    public void remove(int position) {
        _data.remove(position);
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        if (!isPositionOfProgressElement(position)) {
            return doGetView(position, convertView, parent);
        }
        final int offset = _data.size();
        if (_requestedOffset != offset) {
            _requestedOffset = offset;
            // Asked after the current layout pass, so the listener may change the data at once;
            // dropped if clear() or setIsLoadingData(true) came first.
            parent.post(new Runnable() {
                @Override
                public void run() {
                    if (_requestedOffset == offset) {
                        onNeedNewData(_context, offset);
                    }
                }
            });
        }
        return LayoutInflater.from(parent.getContext()).inflate(_progressLayoutId, parent, false);
    }

    protected abstract View doGetView(int position, View convertView, ViewGroup parent);

    /** Called when the progress row is shown: load the items from offset on. */
    protected abstract void onNeedNewData(Context context, int offset);
}
