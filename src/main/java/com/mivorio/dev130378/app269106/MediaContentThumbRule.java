package com.mivorio.dev130378.app269106;

import com.a.a.a.a;
import com.a.a.a.c;

final class MediaContentThumbRule extends a {

    private String url="";
    private String type="";
    final FeedRules owner;

    MediaContentThumbRule(FeedRules feedrules, c themode, String thename, String... astring) {
        super(themode, thename, astring);
        owner = feedrules;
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
	            if ("".equals(rssentry.thumb))
	                rssentry.setField("thumb", url);
	            rssentry.setField("media_link",url);
			}
            break;
        }
    }

}
