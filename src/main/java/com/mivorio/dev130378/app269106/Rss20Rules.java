/*
 * Rule set for RSS 2.0 items under /rss/channel/item. It maps the title, link, guid, description,
 * pubDate and content:encoded elements to entry fields. It also adds a channel image rule and,
 * when enabled, a media content rule.
 */
package com.mivorio.dev130378.app269106;

import com.a.a.a.c;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public final class Rss20Rules extends FeedRules {
    /**
     * Set once by the constructor; true makes addExtraRules add MediaContentRule.
     */
    private boolean includeMediaContent=false;

    public Rss20Rules(boolean includeMediaContent) {
        this.includeMediaContent = includeMediaContent;
    }

    @Override
    public final Map getFieldMap()
    {
        // A new map is built on each call, so changes made by one caller do not reach another.
        Map map = new HashMap();
        map.put("title", getBasePath() + "/title");
        map.put("link", getBasePath() + "/link");
        map.put("guid", getBasePath() + "/guid");
        map.put("description", getBasePath() + "/description");
        map.put("pubdate", getBasePath() + "/pubDate");
        map.put("encoded", getBasePath() + "/[http://purl.org/rss/1.0/modules/content/]encoded");
        map.put("ITEM",getBasePath());
        return map;
    }

    @Override
    public final void addExtraRules(ArrayList list)
    {
        // This path is absolute rather than under the item path, so it reads the channel's image
        // url instead of an item element.
        FeedParser.addRule(list, "channel_image", "/rss/channel/image/url");
        if (includeMediaContent) {
          list.add(new MediaContentRule(this, c.ATTRIBUTE, getBasePath() + "/[http://search.yahoo.com/mrss/]content","url","type"));
        }
    }

    @Override
    public final String getBasePath()
    {
        return "/rss/channel/item";
    }

}
