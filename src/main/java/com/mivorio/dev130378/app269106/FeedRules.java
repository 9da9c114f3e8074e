/*
 * Base for feed rule sets. A subclass supplies the item path and the field map, and the shared
 * methods append attribute and text rules built on that path to a caller's list. addRules adds the
 * thumbnail rules first, then the enclosure, optional media content, Atom link and image rules,
 * and the media group rule when requested. addYoutubeRules and addExtraRules add further rules to
 * the same list.
 */
package com.mivorio.dev130378.app269106;

import com.a.a.a.c;

import java.util.ArrayList;
import java.util.Map;

abstract class FeedRules
{

    FeedRules()
    {
    }

    /**
     * Hook for subclasses; the base adds nothing.
     */
    public void addExtraRules(ArrayList list)
    {
    }

    /**
     * groupThumbs adds the media group thumbnail rule. contentThumbs adds the media content rule, which sets
     * thumb only while it is still empty.
     */
    public void addRules(ArrayList list, boolean groupThumbs, boolean contentThumbs)
    {
        // Media thumbnails are matched under the namespace both with and without a trailing slash,
        // by ThumbnailRule and ThumbnailAltRule respectively.
        list.add(new ThumbnailRule(this, c.ATTRIBUTE, (new StringBuilder()).append(getBasePath()).append("/[http://search.yahoo.com/mrss/]thumbnail").toString(), new String[] {
            "url"
        }));
        list.add(new ThumbnailAltRule(this, c.ATTRIBUTE, (new StringBuilder()).append(getBasePath()).append("/[http://search.yahoo.com/mrss]thumbnail").toString(), new String[] {
            "url"
        }));
        // Matches thumbnails nested inside an item's media content element.
        list.add(new NestedThumbnailRule(this, c.ATTRIBUTE, (new StringBuilder()).append(getBasePath()).append("/[http://search.yahoo.com/mrss/]content/[http://search.yahoo.com/mrss/]thumbnail").toString(), new String[] {
            "url"
        }));
        // This attribute order fixes the indexes EnclosureRule switches on: type 0, url 1, length
        // 2.
        list.add(new EnclosureRule(this, c.ATTRIBUTE, (new StringBuilder()).append(getBasePath()).append("/enclosure").toString(), new String[] {
            "type", "url", "length"
        }));
        if (contentThumbs) {
            // With attribute order url, type, the url is stored before the type test runs.
            list.add(new MediaContentThumbRule(this, c.ATTRIBUTE, (new StringBuilder()).append(getBasePath()).append("/[http://search.yahoo.com/mrss/]content").toString(), new String[] {
                "url", "type"
            }));
        }
        // The order type, rel, href matches AtomLinkRule's indexes 0 to 2.
        list.add(new AtomLinkRule(this, c.ATTRIBUTE, getBasePath()+"/[http://www.w3.org/2005/Atom]link", new String[] {
            "type", "rel", "href"
        }));
        // Both text rules target thumb under the item path, not the channel path, because they are
        // built from getBasePath.
        FeedParser.addRule(list, "thumb", (new StringBuilder()).append(getBasePath()).append("/image/url").toString());
        FeedParser.addRule(list, "thumb", (new StringBuilder()).append(getBasePath()).append("/image").toString());
        if (groupThumbs) {
            list.add(new GroupThumbRule(this, c.ATTRIBUTE, (new StringBuilder()).append(getGroupPath()).append("/[http://search.yahoo.com/mrss/]thumbnail").toString(), new String[] {
                "url"
            }));
        }
    }

    /**
     * Item element path on which every rule path here is built, for example /rss/channel/item in
     * Rss20Rules.
     */
    public abstract String getBasePath();

    /**
     * Maps entry field names to element paths; Rss20Rules also includes an ITEM key holding the
     * item path itself.
     */
    public abstract Map getFieldMap();

    /**
     * Adds rules under the media group path: group thumbnails, the media content url with its
     * YouTube format attribute, the uploaded time as updated, and the group description as
     * description.
     */
    public void addYoutubeRules(ArrayList list)
    {
        list.add(new YoutubeGroupThumbRule(this, c.ATTRIBUTE, (new StringBuilder()).append(getGroupPath()).append("/[http://search.yahoo.com/mrss/]thumbnail").toString(), new String[] {
            "url"
        }));
        list.add(new YoutubeFormatRule(this, c.ATTRIBUTE, (new StringBuilder()).append(getGroupPath()).append("/[http://search.yahoo.com/mrss/]content").toString(), new String[] {
            "url", "[http://gdata.youtube.com/schemas/2007]format"
        }));
        FeedParser.addRule(list, "updated", (new StringBuilder()).append(getGroupPath()).append("/[http://gdata.youtube.com/schemas/2007]uploaded").toString());
        FeedParser.addRule(list, "description", (new StringBuilder()).append(getGroupPath()).append("/[http://search.yahoo.com/mrss/]description").toString());
    }

    /**
     * For Rss20Rules this is /rss/channel/item followed by the media namespace and group.
     */
    public String getGroupPath()
    {
        return (new StringBuilder()).append(getBasePath()).append("/[http://search.yahoo.com/mrss/]").append("group").toString();
    }
}
