package com.mivorio.dev130378.app269106;

import android.content.ContentResolver;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;

public final class RssEntry {
    boolean hasDate;
    String title;
    String guid;
    String link;
    String mediaLink;
    String description;
    String content;
    String pubDate;
    String updated;
    String thumb;
    String encoded;
    boolean isNew;
    private String xmlBase;
    boolean fetchThumbs = false;
    boolean enabled;
    ContentResolver resolver;
    long feedId;
    String fetchedDate;
    private String feedXmlBase;
    String channelImage;

    RssEntry(ContentResolver resolver, long feedId, boolean enabled, boolean fetchThumbs) {
        this.enabled = enabled;
        this.resolver = resolver;
        this.feedId = feedId;
        this.fetchThumbs = fetchThumbs;
        this.fetchedDate = "";
        this.fetchedDate = DateFormatter.now();
        reset();
        this.feedXmlBase = "";
        this.channelImage = "";
    }

    public final void reset() {
        this.title = "";
        this.guid = "";
        this.link = "";
        this.mediaLink = "";
        this.thumb = "";
        this.description = "";
        this.content = "";
        this.pubDate = this.fetchedDate;
        this.updated = "";
        this.encoded = "";
        this.xmlBase = "";
        this.isNew = true;
        this.hasDate = false;
    }

    public final void setField(String name, String value) {
        if (name == "title") {
            this.title = value;
        } else if (name == "guid") {
            this.guid = value;
        } else if (name == "link") {
            if (value.startsWith("/")) {
                value = value.substring(1, value.length());
            }
            if (value != null) {
                this.link = (this.xmlBase.equals("") || value.indexOf("http://") != -1 || value.indexOf("https://") != -1) ? value : this.xmlBase + "/" + value;
            }
            this.link = this.link.replaceAll("\u0000", "");
            this.link = this.link.trim();
        } else if (name == "media_link") {
            if (value.startsWith("/")) {
                value = value.substring(1, value.length());
            }
            if (value != null) {
                this.mediaLink = (this.xmlBase.equals("") || value.indexOf("http://") != -1 || value.indexOf("https://") != -1) ? value : this.xmlBase + "/" + value;
            }
            this.mediaLink = this.mediaLink.replaceAll("\u0000", "");
        } else if (name == "description") {
            if (!this.description.equals("")) {
                this.description += " ";
            }
            this.description += value;
        } else if (name == "content") {
            if (!this.content.equals("")) {
                this.content += " ";
            }
            this.content += value;
        } else if (name == "pubdate") {
            this.hasDate = true;
            this.pubDate = DateFormatter.parse(value);
        } else if (name == "updated") {
            this.hasDate = true;
            this.updated = DateFormatter.parse(value);
        } else if (name == "thumb") {
            this.thumb = value;
        } else if (name == "encoded") {
            this.encoded = value;
        } else if (name == "xmlbase") {
            if (value.startsWith("/")) {
                value = value.substring(1, value.length());
            }
            if (value.endsWith("/")) {
                value = value.substring(0, value.length() - 1);
            }
            if (this.xmlBase.equals("")) {
                if (!this.feedXmlBase.equals("")) {
                    this.xmlBase = this.feedXmlBase + "/" + value;
                } else {
                    this.xmlBase = value;
                }
            } else {
                this.xmlBase += "/" + value;
            }
        } else if (name == "feed_xmlbase") {
            // Drop a trailing file name from the feed URL
            int lastIndexOf = value.lastIndexOf("/");
            if (lastIndexOf != -1 && value.indexOf(".", lastIndexOf) != -1) {
                value = value.substring(0, lastIndexOf);
            }
            if (value.endsWith("/")) {
                value = value.substring(0, value.length() - 1);
            }
            this.feedXmlBase = value;
        } else if (name == "channel_image") {
            this.channelImage = value;
        }
    }

    final boolean findThumbnail(String html) {
        if (!(this.thumb == null || this.thumb.equals(""))) {
            return false;
        }
        Document parse = Jsoup.parse(html);
        if (parse == null) {
            parse = Jsoup.parseBodyFragment(html);
        }
        if (parse != null) {
            Element first = parse.select("img").first();
            if (first != null) {
                this.thumb = first.attr("src");
            }
        }
        return (this.thumb == null || this.thumb.equals("")) ? false : true;
    }
}
