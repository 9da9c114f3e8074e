/*
 * Chooses the entry's link from a link element's attributes, and for image enclosures also its
 * media_link and thumb. Rel and type are kept from earlier calls for the test made when href
 * arrives.
 */
package com.mivorio.dev130378.app269106;

import com.a.a.a.a;
import com.a.a.a.c;

final class LinkRule extends a {

    private String href;
    private String rel;
    private String type;
    final FeedRules owner;

    LinkRule(FeedRules entryrules, c kind, String path, String... attributeNames) {
        super(kind, path, attributeNames);
        href = "";
        rel = "";
        type = "";
        owner = entryrules;
    }

    @Override
    public final void a(int index, String value, Object user) {
        RssEntry rssentry = (RssEntry) user;
        switch(index)
        {
		// Unlike AtomLinkRule, the indexes here are rel 0, type 1 and href 2, so whoever registers
		// this rule must list the attribute names in that order.
		case 0:
            rel = value;
            break;
		case 1:
            type = value;
            break;
		case 2:
			href = value;
			// A missing type counts as HTML, and a missing rel counts as a page link.
			if (type == null || type.equals("text/html")){
				if (rel==null || rel.equals("self") || rel.equals("alternate")) {
					rssentry.setField("link", value);	
				}
			}
			if (type != null && type.indexOf("image")!=-1 && rel!=null && rel.equals("enclosure")){
            	rssentry.setField("media_link",value);
            	rssentry.setField("thumb",value);
			}
            break;
        }
    }

}
