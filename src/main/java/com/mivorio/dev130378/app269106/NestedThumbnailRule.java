package com.mivorio.dev130378.app269106;

import com.a.a.a.a;
import com.a.a.a.c;

final class NestedThumbnailRule extends a {

    final FeedRules owner;

    NestedThumbnailRule(FeedRules feedrules, c themode, String thename, String... astring) {
        super(themode, thename, astring);
        owner = feedrules;
    }

    @Override
    public final void a(int i, String s, Object obj) {
        ((RssEntry) obj).setField("thumb", s);
        return;
    }

}
