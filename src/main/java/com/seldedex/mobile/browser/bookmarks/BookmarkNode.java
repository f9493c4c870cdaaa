package com.seldedex.mobile.browser.bookmarks;

public abstract class BookmarkNode {

    public String title;
    public int id;
    Integer parentId, nextId;
    int type;

    public BookmarkNode(int id, Integer parentId, int type, String title, Integer nextId) {
        this.id = id;
        this.parentId = parentId;
        this.type = type;
        this.title = title;
        this.nextId = nextId;
    }

    /**
     * Type 2 is a folder. isFolderOrHidden also counts type 3.
     */
    public final boolean isFolder() {
        return type == 2;
    }

    public final boolean isFolderOrHidden() {
        return type == 3 || isFolder();
    }

    /**
     * Hash and equality both use only id and title, so they stay consistent. Title must be
     * non-null.
     */
    @Override
    public int hashCode() {
        int result = 0;
        result = 31 * result + id;
        result = 31 * result + title.hashCode();
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj instanceof BookmarkNode) {
            BookmarkNode bcNode = (BookmarkNode) obj;
            return id == bcNode.id && title.equals(bcNode.title);
        }
        return false;
    }
}
