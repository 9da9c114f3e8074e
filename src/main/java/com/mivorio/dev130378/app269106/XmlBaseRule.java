package com.mivorio.dev130378.app269106;

import com.a.a.a.a;
import com.a.a.a.c;

final class XmlBaseRule extends a {

	final FeedRules owner;

	XmlBaseRule(FeedRules entryrules, c themode, String thename, String... astring) {
		super(themode, thename, astring);
		owner = entryrules;
	}

	@Override
	public final void a(int i, String s, Object obj) {
		RssEntry rssentry = (RssEntry) obj;
		switch(i)
		{
		case 0:
			if (s!=null) rssentry.setField("xmlbase",s);
			break;
			default:
				break;
		}
	}
	}
