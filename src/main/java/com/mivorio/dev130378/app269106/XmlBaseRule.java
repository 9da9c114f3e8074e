/*
 * Copies the first registered attribute's value, when it is not null, into the entry's xmlbase
 * field; values at other indexes are ignored.
 */
package com.mivorio.dev130378.app269106;

import com.a.a.a.a;
import com.a.a.a.c;

final class XmlBaseRule extends a {

	final FeedRules owner;

	XmlBaseRule(FeedRules entryrules, c kind, String path, String... attributeNames) {
		super(kind, path, attributeNames);
		owner = entryrules;
	}

	@Override
	public final void a(int index, String value, Object user) {
		RssEntry rssentry = (RssEntry) user;
		switch(index)
		{
		case 0:
			if (value!=null) rssentry.setField("xmlbase",value);
			break;
			default:
				break;
		}
	}
	}
