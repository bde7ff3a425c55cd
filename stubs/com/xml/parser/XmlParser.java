// Stand-in for the XML rule engine library: runs rules by path (/a/[namespace-uri]b) over an XmlPullParser.
package com.xml.parser;

import android.util.Xml;

import com.xml.parser.rules.Rule;
import com.xml.parser.rules.RuleType;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class XmlParser {

    private final Rule[] rules;
    private volatile boolean aborted;

    public XmlParser(Rule[] rules) {
        this.rules = rules;
    }

    /** Stops a running parse at its next event. */
    public void abort() {
        aborted = true;
    }

    /** Parses the document, handing token to every rule whose path matches. */
    public void parse(InputStream in, Object token) throws XmlParseException, IOException {
        try {
            XmlPullParser pullParser = Xml.newPullParser();
            pullParser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, true);
            pullParser.setInput(in, null);
            StringBuilder path = new StringBuilder();
            ArrayList<Integer> lengths = new ArrayList<Integer>();
            ArrayList<StringBuilder> texts = new ArrayList<StringBuilder>();
            for (int event = pullParser.getEventType(); event != XmlPullParser.END_DOCUMENT && !aborted; event = pullParser.next()) {
                if (event == XmlPullParser.START_TAG) {
                    lengths.add(path.length());
                    texts.add(new StringBuilder());
                    path.append('/');
                    if (pullParser.getNamespace().length() > 0) {
                        path.append('[').append(pullParser.getNamespace()).append(']');
                    }
                    path.append(pullParser.getName());
                    String elementPath = path.toString();
                    for (Rule r : rules) {
                        if (!r.getPath().equals(elementPath)) continue;
                        if (r.getType() == RuleType.TAG) {
                            r.onTag(true, token);
                        } else if (r.getType() == RuleType.ATTRIBUTE) {
                            String[] names = r.getAttributeNames();
                            for (int i = 0; i < names.length; i++) {
                                r.onAttribute(i, attribute(pullParser, names[i]), token);
                            }
                        }
                    }
                } else if (event == XmlPullParser.TEXT && !texts.isEmpty()) {
                    texts.get(texts.size() - 1).append(pullParser.getText());
                } else if (event == XmlPullParser.END_TAG) {
                    String elementPath = path.toString();
                    String text = texts.remove(texts.size() - 1).toString().trim();
                    for (Rule r : rules) {
                        if (r.getType() == RuleType.CHARACTER && r.getPath().equals(elementPath)) r.onText(text, token);
                    }
                    for (Rule r : rules) {
                        if (r.getType() == RuleType.TAG && r.getPath().equals(elementPath)) r.onTag(false, token);
                    }
                    path.setLength(lengths.remove(lengths.size() - 1));
                }
            }
        } catch (XmlPullParserException e) {
            throw new XmlParseException(e.getMessage());
        }
    }

    /** name is "local" (any namespace) or "[namespace-uri]local". */
    private static String attribute(XmlPullParser pullParser, String name) {
        if (!name.startsWith("[")) return pullParser.getAttributeValue(null, name);
        int end = name.indexOf(']');
        return pullParser.getAttributeValue(name.substring(1, end), name.substring(end + 1));
    }
}
