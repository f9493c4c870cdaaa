/*
 * Simple XML maps an item element onto the annotated fields. strict = false lets unknown child
 * elements through, and every annotated field is optional, so a missing tag leaves its field null.
 * feedUrl and imgUrl have no annotation and are set only through their setters; the other
 * accessors expose the parsed values.
 */
package com.seldedex.mobile.browser.rss;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

import java.util.List;

/**
 * One item of an RSS feed, as parsed from the XML and as stored in the rss_items table.
 */
@Root(name = "item", strict = false)
public class Item {

    @Element(name = "title", required = false)
    private String title;

    @Element(name = "link", required = false)
    private String link;

    /**
     * data = true tells Simple that this text is CDATA, so the value is written back out as a
     * CDATA section.
     */
    @Element(name = "description", required = false, data = true)
    private String description;

    @Element(name = "pubDate", required = false)
    private String pubDate;

    /**
     * The field name differs from the tag: this reads the element named updated.
     */
    @Element(name = "updated", required = false)
    private String updateDate;

    /**
     * Like description, this is treated as CDATA and read from an element named encoded.
     */
    @Element(name = "encoded", required = false, data = true)
    private String contentEncoded;

    @Element(name = "image", required = false)
    private ImageItem image;

    @Element(name = "enclosure", required = false)
    private ImageItem enclosure;

    /**
     * inline = true gathers each repeated content child of item into this list with no wrapper
     * element; the list stays null when none appear.
     */
    @ElementList(entry = "content", inline = true, required = false)
    private List<ImageItem> mediaContent;

    /**
     * The same inline collection, for thumbnail children.
     */
    @ElementList(entry = "thumbnail", inline = true, required = false)
    private List<ImageItem> mediaThumbnail;

    /**
     * Not read from the XML: the feed this item belongs to, set through setFeedUrl.
     */
    private String feedUrl;

    private String imgUrl;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getLink() {
        return link;
    }

    public void setLink(String link) {
        this.link = link;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getPubDate() {
        return pubDate;
    }

    public void setPubDate(String pubDate) {
        this.pubDate = pubDate;
    }

    public String getUpdateDate() {
        return updateDate;
    }

    public String getContentEncoded() {
        return contentEncoded;
    }

    public ImageItem getImage() {
        return image;
    }

    public ImageItem getEnclosure() {
        return enclosure;
    }

    public List<ImageItem> getMediaContent() {
        return mediaContent;
    }

    public List<ImageItem> getMediaThumbnail() {
        return mediaThumbnail;
    }

    public String getFeedUrl() {
        return feedUrl;
    }

    public void setFeedUrl(String feedUrl) {
        this.feedUrl = feedUrl;
    }

    public String getImgUrl() {
        return imgUrl;
    }

    public void setImgUrl(String imgUrl) {
        this.imgUrl = imgUrl;
    }
}
