package com.mivorio.dev130378.app269106;

import com.a.a.a.a;
import com.a.a.a.c;

final class EnclosureRule extends a {

    private String type;
    private String url;
    final FeedRules owner;

    EnclosureRule(FeedRules feedrules, c themode, String thename, String... astring) {
    	super(themode, thename, astring);
        type = "";
        url = "";
        owner = feedrules;
    }

    @Override
    public final void a(int i, String s, Object obj) {
        RssEntry rssentry = (RssEntry) obj;
        switch(i)
        {
        case 0:
            type = s;
            break;
        case 1:
            url = s;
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
