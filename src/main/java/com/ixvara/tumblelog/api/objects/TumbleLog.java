/*
 * Plain holder for a blog's header data: name, timezone, title, description, post range and
 * several flags. Only the setters marked @Parseable are filled by the annotation-driven XML
 * parser, with posts.start and posts.total converted to Long by LongValueTextParser; the others
 * are set only by calling them directly.
 */
package com.ixvara.tumblelog.api.objects;

import com.ixvara.tumblelog.api.parser.LongValueTextParser;
import com.ixvara.tumblelog.api.parser.Parseable;

public class TumbleLog {

    private String name, timezone, title, description;
    /**
     * Boxed so they can stay null when the range was never parsed; toString prints null in that
     * case.
     */
    private Long start, total;
    private boolean followed, ask, ask_anon, can_send_fan_mail, share_likes;
    private int likes;

    public String getName() {
        return name;
    }

    /**
     * The annotation name is the key the parser uses to route a value to this setter.
     */
    @Parseable(name = "tumblelog.name")
    public void setName(String name) {
        this.name = name;
    }

    public String getTimezone() {
        return timezone;
    }

    @Parseable(name = "tumblelog.timezone")
    public void setTimezone(String timezone) {
        this.timezone = timezone;
    }

    public String getTitle() {
        return title;
    }

    @Parseable(name = "tumblelog.title")
    public void setTitle(String title) {
        this.title = title;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public Long getStart() {
        return start;
    }

    /**
     * The convertor turns the text value into the Long this setter takes.
     */
    @Parseable(name = "posts.start", convertor = LongValueTextParser.class)
    public void setStart(Long start) {
        this.start = start;
    }

    public Long getTotal() {
        return total;
    }

    @Parseable(name = "posts.total", convertor = LongValueTextParser.class)
    public void setTotal(Long total) {
        this.total = total;
    }

    public boolean isFollowed() {
        return followed;
    }

    public void setFollowed(boolean followed) {
        this.followed = followed;
    }

    public boolean isAsk() {
        return ask;
    }

    public void setAsk(boolean ask) {
        this.ask = ask;
    }

    public boolean isAsk_anon() {
        return ask_anon;
    }

    public void setAsk_anon(boolean ask_anon) {
        this.ask_anon = ask_anon;
    }

    public boolean isCan_send_fan_mail() {
        return can_send_fan_mail;
    }

    public void setCan_send_fan_mail(boolean can_send_fan_mail) {
        this.can_send_fan_mail = can_send_fan_mail;
    }

    public boolean isShare_likes() {
        return share_likes;
    }

    public void setShare_likes(boolean share_likes) {
        this.share_likes = share_likes;
    }

    public int getLikes() {
        return likes;
    }

    public void setLikes(int likes) {
        this.likes = likes;
    }

    @Override
    public String toString() {
        // Only the text fields and the post range are printed; flags and likes are left out.
        StringBuilder str = new StringBuilder();
        str.append("tumblelog title:").append(title);
        str.append(" name:").append(name);
        str.append(" timezone:").append(timezone).append("\n");
        str.append(" description:").append(description);
        str.append(" start:").append(start);
        str.append(" total:").append(total);
        return str.toString();
    }
}
