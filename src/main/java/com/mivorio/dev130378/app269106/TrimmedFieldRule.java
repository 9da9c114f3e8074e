/*
 * Stores element text in the named entry field with only leading whitespace removed; for example,
 * "  Title " becomes "Title ", keeping the trailing space.
 */
package com.mivorio.dev130378.app269106;

import com.a.a.a.a;
import com.a.a.a.c;

final class TrimmedFieldRule extends a {
    final String fieldName;

    TrimmedFieldRule(c kind, String path, String attributeNames[], String field) {
        super(kind, path, attributeNames);
        fieldName = field;
    }

    @Override
    public final void a(String text, Object user) {
        ((RssEntry) user).setField(fieldName, text.replaceAll("^\\s+", ""));
        return;
    }

}
