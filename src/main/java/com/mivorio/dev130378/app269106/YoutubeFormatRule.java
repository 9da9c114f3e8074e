package com.mivorio.dev130378.app269106;

import com.a.a.a.a;
import com.a.a.a.c;

final class YoutubeFormatRule extends a {

    private String url;
    private String format;
    final FeedRules owner;

    YoutubeFormatRule(FeedRules feedrules, c themode, String thename, String... astring) {
        super(themode, thename, astring);
        url = "";
        format = "";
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
            format = s;
            if(format != null && format.equals("5"))
            {
                rssentry.setField("media_link", url);
            }
            break;
        }
        return;
    }

}
