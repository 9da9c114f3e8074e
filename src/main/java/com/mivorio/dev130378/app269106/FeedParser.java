package com.mivorio.dev130378.app269106;

import com.a.a.a.b;
import com.a.a.a.c;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Map;

/**
 * Builds the rule list of an RSS 2.0 feed from its FeedRules and runs it over the feed. Each
 * finished item is stored by the EntryInserter rule.
 */
final class FeedParser {

	/** A text rule that sets the entry field of that name from the element's text. */
	static void addRule(ArrayList list, String field, String path) {
		// Every field rule is a TEXT rule whose element text is trimmed into the named field.
		list.add(new TrimmedFieldRule(c.TEXT, path, null, field));
	}

	void parse(InputStream in, RssEntry entry, boolean showImages, boolean showVideos) throws Exception {
		// Only RSS 2.0 rules are built.
		FeedRules rules = new Rss20Rules(showImages);
		ArrayList list = new ArrayList();
		Map map = rules.getFieldMap();
		// The map's own keys are passed on: RssEntry.setField compares field names by identity.
		for (Iterator it = map.keySet().iterator(); it.hasNext();) {
			String field = (String) it.next();
			// The ITEM key gets the tag rule that stores each finished entry instead of a text
			// rule.
			if (field.equals("ITEM")) {
				list.add(new EntryInserter(this, c.TAG, (String) map.get(field)));
			} else {
				addRule(list, field, (String) map.get(field));
			}
		}
		rules.addRules(list, showImages, showImages);
		rules.addExtraRules(list);
		// Video rules are added only when videos are shown.
		if (showVideos) {
			rules.addYoutubeRules(list);
		}
		new b(list).a(in, entry);
	}
}
