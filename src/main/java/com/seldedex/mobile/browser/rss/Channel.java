package com.seldedex.mobile.browser.rss;

import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

import java.util.ArrayList;
import java.util.List;

/**
 * The channel of an RSS XML; a channel without items gives an empty list.
 */
@Root(name = "channel", strict = false)
public class Channel {

    /**
     * inline means item elements sit directly inside channel, with no wrapping list element around
     * them.
     */
    @ElementList(entry = "item", inline = true, required = false)
    public List<Item> rssItems = new ArrayList<Item>();
}
