/*
 * Lists mosaic items, where each item carries a group of image entries and a MosaicType that
 * selects the builder used to inflate and fill its row. The view type reported for a row is the
 * type's ordinal, so Android hands a recycled row back only to items of the same type. Each
 * MosaicType constant owns one builder instance, which all items of that type share.
 */
package com.ixvara.tumblelog.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

public class ImagesMosaicAdapter extends BaseAdapter{

    private List<MosaicItem> _items = new ArrayList<MosaicItem>();

    @Override
    public int getCount() {
        return _items.size();
    }

    @Override
    public Object getItem(int position) {
        return _items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        MosaicItem item = _items.get(position);
        // The builder is reached through the item's enum constant, so row layout and filling
        // depend only on the item's type.
        IMosaicItemBuilder itemBuilder = item._type._itemBuilder;
        Context context = parent.getContext();
        // Reusing convertView without checking its layout relies on getItemViewType: recycled rows
        // come only from items with the same type and builder.
        if (convertView==null){
            convertView = LayoutInflater.from(context).inflate(itemBuilder.getViewId(), parent, false);
        }
        itemBuilder.customizeView(convertView, item._objects);
        return convertView;
    }

    @Override
    public int getItemViewType(int position) {
        return _items.get(position)._type.ordinal();
    }

    @Override
    public int getViewTypeCount() {
        // Must cover every value getItemViewType can return; adding a MosaicType constant raises
        // it automatically.
        return MosaicType.values().length;
    }

    public interface IImagesItem {
        String getTitle();
    }

    public enum MosaicType {
        ONE(new OneMosaicItemBuilder()),
        TWO(new TwoMosaicItemBuider());

        private IMosaicItemBuilder _itemBuilder;

        MosaicType(IMosaicItemBuilder itemBuilder) {
            this._itemBuilder = itemBuilder;
        }
    }

    public interface IMosaicItemBuilder {
        public int getViewId();
        public void customizeView(View view, List<IImagesItem> objects);
    }

    private static class OneMosaicItemBuilder implements IMosaicItemBuilder {

        @Override
        public int getViewId() {
            return 0;
        }

        @Override
        public void customizeView(View view, List<IImagesItem> objects) {
        }
    }

    private static class TwoMosaicItemBuider implements IMosaicItemBuilder {

        @Override
        public int getViewId() {
            return 0;
        }

        @Override
        public void customizeView(View view, List<IImagesItem> objects) {
        }
    }

    /**
     * A non-static inner class, so each MosaicItem can only be created through an enclosing
     * adapter instance.
     */
    public class MosaicItem {

        private List<IImagesItem> _objects;
        private MosaicType _type;

        public MosaicItem(List<IImagesItem> objects, MosaicType type) {
            _objects = objects;
            _type = type;
        }
    }
}
