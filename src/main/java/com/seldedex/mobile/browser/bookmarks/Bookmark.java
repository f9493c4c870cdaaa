package com.seldedex.mobile.browser.bookmarks;

/**
 * A bookmark row of the bookmark table. Type 0 is the user's own, 2 a read-only and 3 an editable
 * config bookmark.
 */
public class Bookmark extends BookmarkNode {

    public String url;

    public Bookmark(int nodeId, Integer parentNodeId, String title, Integer nextNodeId, String url, int type) {
        super(nodeId, parentNodeId, type, title, nextNodeId);
        this.url = url;
    }

    public Bookmark(String title, String url) {
        // A top-level user bookmark: node, parent and next ids 0, type 0.
        this(0, 0, title, 0, url, 0);
    }

    /** Read-only config bookmarks can be shared but not edited or deleted. */
    public boolean isReadOnly() {
        // Only type 2 is read-only; type 3 config bookmarks stay editable.
        return type == 2;
    }
}
