/*
 * Maps a feed image element for Simple XML, ignoring unknown children. It captures a nested url
 * element and a url attribute into separate optional fields, so either may be null.
 */
package com.seldedex.mobile.browser.rss;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root(strict=false)
public class ImageItem {

	@Element(name = "url", required = false)
	private String urlTag;
	public String getUrlTag() {
		return urlTag;
	}
	public void setUrlTag(String urlTag) {
		this.urlTag = urlTag;
	}
	@Attribute(name = "url", required = false)
	private String url;

	public String getLink() {
		return url;
	}

	public void setLink(String link) {
		this.url = link;
	}
}
