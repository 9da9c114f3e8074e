package com.mivorio.dev130378.app269106;

import com.a.a.a.a;
import com.a.a.a.c;

final class MediaContentRule extends a {

    private String url;
    private String type;
    final Rss20Rules owner;

    MediaContentRule(Rss20Rules rss20rules, c themode, String thename, String... astring) {
        super(themode, thename, astring);
        url = "";
        type = "";
        owner = rss20rules;
    }

    @Override
    public final void a(int i, String s, Object obj) {
        RssEntry rssentry = (RssEntry) obj;
        switch(i)
        {
		case 0:
			url = s;
            break;
		case 1:
            type = s;
			if (type != null && type.indexOf("image")!=-1){
	            rssentry.setField("media_link",url);
			}
            break;
        }
    }

}
