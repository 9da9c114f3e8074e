/*
 * Sets the entry's media_link to a media content url whose YouTube format attribute equals "5".
 * FeedRules registers url before format, so the url is stored at index 0 and used when index 1
 * matches. Any other format leaves media_link unchanged.
 */
package com.mivorio.dev130378.app269106;

import com.a.a.a.a;
import com.a.a.a.c;

final class YoutubeFormatRule extends a {

    private String url;
    private String format;
    final FeedRules owner;

    YoutubeFormatRule(FeedRules feedrules, c kind, String path, String... attributeNames) {
        super(kind, path, attributeNames);
        url = "";
        format = "";
        owner = feedrules;
    }

    @Override
    public final void a(int index, String value, Object user) {
        RssEntry rssentry = (RssEntry) user;
        switch(index)
        {
        case 0:
            url = value;
            break;

        case 1:
            format = value;
            if(format != null && format.equals("5"))
            {
                rssentry.setField("media_link", url);
            }
            break;
        }
        return;
    }

}
