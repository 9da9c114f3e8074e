// Stand-in for the obfuscated XML path-rule library com.a.a.a (third party, served by no
// registry): the engine. It runs a namespace-aware pull parse and calls the rules whose path
// equals the current element path. A path segment is the local name, prefixed by
// "[namespaceURI]" when the element has a namespace; attribute names are written the same way.
// At a start tag: TAG rules (true), then ATTRIBUTE rules for every attribute name in order.
// At an end tag: TEXT rules with the element's own text (skipped when all whitespace), then
// TAG rules (false). The user object is handed unchanged to every callback.
package com.a.a.a;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class b {
    private final Map<String, List<a>> rulesByPath = new HashMap<String, List<a>>();

    public b(List rules) {
        for (Object o : rules) {
            a rule = (a) o;
            List<a> list = rulesByPath.get(rule.path);
            if (list == null) {
                list = new ArrayList<a>();
                rulesByPath.put(rule.path, list);
            }
            list.add(rule);
        }
    }

    public void a(InputStream in, Object user) throws Exception {
        XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
        factory.setNamespaceAware(true);
        XmlPullParser parser = factory.newPullParser();
        parser.setInput(in, null);
        ArrayList<String> paths = new ArrayList<String>();
        ArrayList<StringBuilder> texts = new ArrayList<StringBuilder>();
        for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
            if (event == XmlPullParser.START_TAG) {
                String parent = paths.isEmpty() ? "" : paths.get(paths.size() - 1);
                String path = parent + "/" + segment(parser.getNamespace(), parser.getName());
                paths.add(path);
                texts.add(new StringBuilder());
                List<a> rules = rulesByPath.get(path);
                if (rules == null) {
                    continue;
                }
                for (a rule : rules) {
                    if (rule.kind == c.TAG) {
                        rule.a(true, user);
                    }
                }
                for (a rule : rules) {
                    if (rule.kind == c.ATTRIBUTE) {
                        for (int i = 0; i < rule.attributeNames.length; i++) {
                            rule.a(i, attribute(parser, rule.attributeNames[i]), user);
                        }
                    }
                }
            } else if (event == XmlPullParser.TEXT) {
                if (!texts.isEmpty()) {
                    texts.get(texts.size() - 1).append(parser.getText());
                }
            } else if (event == XmlPullParser.END_TAG) {
                String path = paths.remove(paths.size() - 1);
                String text = texts.remove(texts.size() - 1).toString();
                List<a> rules = rulesByPath.get(path);
                if (rules == null) {
                    continue;
                }
                if (text.trim().length() > 0) {
                    for (a rule : rules) {
                        if (rule.kind == c.TEXT) {
                            rule.a(text, user);
                        }
                    }
                }
                for (a rule : rules) {
                    if (rule.kind == c.TAG) {
                        rule.a(false, user);
                    }
                }
            }
        }
    }

    private static String segment(String namespace, String name) {
        return namespace == null || namespace.length() == 0 ? name : "[" + namespace + "]" + name;
    }

    private static String attribute(XmlPullParser parser, String name) {
        String namespace = "";
        if (name.startsWith("[")) {
            int end = name.indexOf(']');
            namespace = name.substring(1, end);
            name = name.substring(end + 1);
        }
        for (int i = 0; i < parser.getAttributeCount(); i++) {
            String ns = parser.getAttributeNamespace(i);
            if (name.equals(parser.getAttributeName(i)) && namespace.equals(ns == null ? "" : ns)) {
                return parser.getAttributeValue(i);
            }
        }
        return null;
    }
}
