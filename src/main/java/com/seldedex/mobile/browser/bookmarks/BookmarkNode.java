/*
 * Base for entries in the bookmark tree: an id, optional parent and next-node ids, a title, and an
 * int type that the config checks read. Equality and hashing use only nodeId and title, so two
 * nodes with the same id and title are equal whatever their type or links.
 */
package com.seldedex.mobile.browser.bookmarks;

public abstract class BookmarkNode {

    public String title;
    public int nodeId;
    public Integer parentNodeId, nextNodeId;
    int type;

    public BookmarkNode(int nodeId, Integer parentNodeId, int type, String title, Integer nextNodeId) {
        this.nodeId = nodeId;
        this.parentNodeId = parentNodeId;
        this.type = type;
        this.title = title;
        this.nextNodeId = nextNodeId;
    }

    /**
     * Type 2 is a read-only config bookmark. isFromConfig also counts type 3, an editable one.
     */
    public final boolean isReadOnlyConfig() {
        return type == 2;
    }

    public final boolean isFromConfig() {
        return type == 3 || isReadOnlyConfig();
    }

    @Override
    public int hashCode() {
        int result = 0;
        result = 31 * result + nodeId;
        // title must be non-null, or hashCode and equals throw NullPointerException.
        result = 31 * result + title.hashCode();
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj instanceof BookmarkNode) {
            BookmarkNode other = (BookmarkNode) obj;
            return nodeId == other.nodeId && title.equals(other.title);
        }
        return false;
    }
}
