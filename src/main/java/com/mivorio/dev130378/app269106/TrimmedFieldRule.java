package com.mivorio.dev130378.app269106;

import com.a.a.a.a;
import com.a.a.a.c;

final class TrimmedFieldRule extends a {
    final String fieldName;

    TrimmedFieldRule(c themode, String thename, String astring[], String s) {
        super(themode, thename, astring);
        fieldName = s;
    }

    @Override
    public final void a(String s, Object obj) {
        ((RssEntry) obj).setField(fieldName, s.replaceAll("^\\s+", ""));
        return;
    }

}
