// Stand-in for the obfuscated XML path-rule library com.a.a.a (third party, served by no
// registry): one rule, bound to an element path such as
// "/rss/channel/item/[http://search.yahoo.com/mrss/]thumbnail". The engine b calls the
// callback of the rule's kind; the defaults do nothing.
package com.a.a.a;

public abstract class a {
    final c kind;
    final String path;
    final String[] attributeNames;

    public a(c kind, String path, String... attributeNames) {
        this.kind = kind;
        this.path = path;
        this.attributeNames = attributeNames == null ? new String[0] : attributeNames;
    }

    /** TAG: true at the element's start tag, false at its end tag. */
    public void a(boolean isStartTag, Object user) {
    }

    /** ATTRIBUTE: the value of attributeNames[index] at the start tag, null when absent. */
    public void a(int index, String value, Object user) {
    }

    /** TEXT: the element's own text at its end tag, when it is not all whitespace. */
    public void a(String text, Object user) {
    }
}
