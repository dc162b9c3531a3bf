/*
 * Holds one photo's URL, its maximum width and height, and its index within a set. toString
 * reports the URL and dimensions but leaves out the set index.
 */
package com.ixvara.tumblelog.api.objects;

public class Photo {
    private String _url;
    /**
     * Width and height stay 0 until they are set.
     */
    private int _maxWidth;
    private int _maxHeight;
    private int _setIndex;

    public String getUrl() {
        return _url;
    }

    public void setUrl(String url) {
        this._url = url;
    }

    public int getMaxWidth() {
        return _maxWidth;
    }

    public void setMaxWidth(int maxWidth) {
        this._maxWidth = maxWidth;
    }

    public int getMaxHeight() {
        return _maxHeight;
    }

    public void setMaxHeight(int maxHeight) {
        this._maxHeight = maxHeight;
    }

    public int getSetIndex() {
        return _setIndex;
    }

    public void setSetIndex(int setIndex) {
        this._setIndex = setIndex;
    }

    @Override
    public String toString() {
        return "Photo [_url=" + _url + ", _maxWidth=" + _maxWidth
                + ", _maxHeight=" + _maxHeight + "]";
    }


}
