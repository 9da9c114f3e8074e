package com.mivorio.dev130378.app269106;

import com.a.a.a.a;
import com.a.a.a.c;

final class LinkRule extends a {

    private String href;
    private String rel;
    private String type;
    final FeedRules owner;

    LinkRule(FeedRules entryrules, c themode, String thename, String... astring) {
        super(themode, thename, astring);
        href = "";
        rel = "";
        type = "";
        owner = entryrules;
    }

    @Override
    public final void a(int i, String s, Object obj) {
        RssEntry rssentry = (RssEntry) obj;
        switch(i)
        {
		case 0:
            rel = s;
            break;
		case 1:
            type = s;
            break;
		case 2:
			href = s;
			if (type == null || type.equals("text/html")){
				if (rel==null || rel.equals("self") || rel.equals("alternate")) {
					rssentry.setField("link", s);	
				}
			}
			if (type != null && type.indexOf("image")!=-1 && rel!=null && rel.equals("enclosure")){
            	rssentry.setField("media_link",s);
            	rssentry.setField("thumb",s);
			}
            break;
        }
    }

}
