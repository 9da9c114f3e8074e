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
        String indexMessage = "handleParsedAttribute: "+index;
        switch(index)
        {
        case 0:
            type = value;
            String typeMessage = "link type: "+type;
            break;
        case 1:
            url = value;
            String urlMessage = "image enclosure url: "+url;
            String enclosureTypeMessage = "image enclosure type: "+type;
            if(type != null && type.indexOf("image")!=-1)
            {
                rssentry.setField("thumb", url);
            }
            break;
        default:
            String valueMessage = "link value: "+value;
        }
        return;
    }

}
