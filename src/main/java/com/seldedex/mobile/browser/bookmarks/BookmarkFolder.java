package com.seldedex.mobile.browser.bookmarks;

import java.util.ArrayList;
import java.util.List;

/**
 * A folder row (type 1) of the bookmark table, with the nodes whose parent it is.
 */
public class BookmarkFolder extends BookmarkNode {

    public boolean hidden;
    /** 1 when the folder is shown collapsed, 0 when expanded. */
    public int folderState;
    /**
     * Starts empty for every folder.
     */
    public final List<BookmarkNode> children = new ArrayList<>();

    public BookmarkFolder(int nodeId, Integer parentNodeId, String title, Integer nextNodeId, boolean hidden, int folderState) {
        // Every folder has type 1.
        super(nodeId, parentNodeId, 1, title, nextNodeId);
        this.hidden = hidden;
        this.folderState = folderState;
    }

    /** The folder spinner shows each folder by its title. */
    @Override
    public String toString() {
        // ArrayAdapter labels items with toString, so the title is the spinner text.
        return title;
    }
}
