/*
 * Copies an enclosure's url into the entry's thumb field when the enclosure's type contains
 * "image". The type is stored on the first call and checked when the url arrives.
 */
package com.mivorio.dev130378.app269106;

import com.a.a.a.a;
import com.a.a.a.c;

final class EnclosureRule extends a {

    private String type;
    private String url;
    final FeedRules owner;

    EnclosureRule(FeedRules feedrules, c kind, String path, String... attributeNames) {
    	super(kind, path, attributeNames);
        type = "";
        url = "";
        owner = feedrules;
    }

    @Override
    public final void a(int index, String value, Object user) {
        RssEntry rssentry = (RssEntry) user;
        switch(index)
        {
        // Indexes follow the type, url, length order FeedRules registers, so index 2 (length)
        // reaches the empty default.
        case 0:
            type = value;
            break;
        case 1:
            url = value;
            if(type != null && type.indexOf("image")!=-1)
            {
                rssentry.setField("thumb", url);
            }
            break;
        default:
        }
        return;
    }

}
