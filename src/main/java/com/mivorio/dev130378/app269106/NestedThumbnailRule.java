/*
 * Copies each received attribute value into the entry's thumb. FeedRules registers it for the url
 * of a thumbnail nested in media content.
 */
package com.mivorio.dev130378.app269106;

import com.a.a.a.a;
import com.a.a.a.c;

final class NestedThumbnailRule extends a {

    final FeedRules owner;

    NestedThumbnailRule(FeedRules feedrules, c kind, String path, String... attributeNames) {
        super(kind, path, attributeNames);
        owner = feedrules;
    }

    @Override
    public final void a(int index, String value, Object user) {
        ((RssEntry) user).setField("thumb", value);
        return;
    }

}
