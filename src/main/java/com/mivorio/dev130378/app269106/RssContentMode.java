package com.mivorio.dev130378.app269106;

/**
 * How an RSS screen opens an entry: SHOW_RSS_CONTENT shows the entry's own content in the
 * screen's content activity.
 */
enum RssContentMode {
	SHOW_RSS_CONTENT
}
