package com.seldedex.mobile.browser.rss;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

/**
 * This class represents an RSS XML.
 */
@Root(strict = false)
public class Rss {

    @Element(name = "channel")
    public Channel mChannel;
}
