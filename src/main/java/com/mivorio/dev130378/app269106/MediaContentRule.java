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
	        String urlMessage = "Media Content link: MEDIA_LINK "+url;
            break;
		case 1:
            type = value;
	        String typeMessage = "Media Content link: MEDIA_LINK type "+type;
			if (type != null && type.indexOf("image")!=-1){
	            rssentry.setField("media_link",url);
			}
            break;
        }
    }

}
