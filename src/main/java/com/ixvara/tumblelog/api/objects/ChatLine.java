package com.ixvara.tumblelog.api.objects;

import android.text.TextUtils;

/**
 * One speaker turn of a chat post: label is the displayed speaker prefix, name the speaker, text
 * the phrase.
 */
public class ChatLine {
    private String _label;
    private String _text;
    private String _name;

    public String getName() {
        return _name;
    }

    public void setName(String name) {
        this._name = name;
    }

    public String getLabel() {
        return _label;
    }

    public void setLabel(String label) {
        this._label = label;
    }

    public String getText() {
        return _text;
    }

    public void setText(String text) {
        this._text = text;
    }

    /**
     * The label is inserted as bold HTML without escaping; the text is escaped, and a null text
     * appends the literal "null".
     */
    public String getHtmlString() {
        StringBuilder str = new StringBuilder();
        if( !TextUtils.isEmpty(_label))
            str.append("<b>").append(_label).append("</b>");

        str.append(TextUtils.htmlEncode(String.valueOf(_text)));
        return str.toString();
    }
}
