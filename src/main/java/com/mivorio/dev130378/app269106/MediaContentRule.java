/*
 * Sets the entry's media_link to a media content url when the element's type contains "image".
 * Rss20Rules registers it with url before type, so the url is stored first and tested when the
 * type arrives.
 */
package com.mivorio.dev130378.app269106;

import com.a.a.a.a;
import com.a.a.a.c;

final class MediaContentRule extends a {

    private String url;
    private String type;
    final Rss20Rules owner;

    MediaContentRule(Rss20Rules rss20rules, c kind, String path, String... attributeNames) {
        super(kind, path, attributeNames);
        url = "";
        type = "";
        owner = rss20rules;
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
            type = value;
			if (type != null && type.indexOf("image")!=-1){
	            rssentry.setField("media_link",url);
			}
            break;
        }
    }

}
