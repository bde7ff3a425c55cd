package com.mivorio.dev245803.app290191;

import com.xml.parser.rules.AbstractRule;
import com.xml.parser.rules.RuleType;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Map;

/**
 * Turns a FeedRules into the rules of the XML parser; every rule writes into the FeedContext that
 * is handed to the parse.
 */
final class ParserRegistry {

    /**
     * Field paths become text rules and "ITEM" the start and end of an item; the thumbnail, enclosure
     * and link rules follow (group thumbnails when media is set), then the media:group rules of a
     * YouTube-style feed when groups is set, and the format's own extra rules.
     */
    void addParser(ArrayList rules, FeedRules feed, boolean media, boolean groups, boolean parseAll) {
        Iterator it = feed.getFieldPaths().entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry entry = (Map.Entry) it.next();
            if ("ITEM".equals(entry.getKey())) {
                rules.add(new AbstractRule(RuleType.TAG, (String) entry.getValue()) {
                    @Override
                    public void onTag(boolean start, Object token) {
                        if (start) {
                            ((FeedContext) token).startItem();
                        } else {
                            ((FeedContext) token).endItem();
                        }
                    }
                });
            } else {
                addTextRule(rules, (String) entry.getKey(), (String) entry.getValue());
            }
        }
        feed.addRules(rules, media, parseAll);
        if (groups)
            feed.addGroupRules(rules);
        feed.addExtraRules(rules);
    }

    /** The text of the element at path becomes the item's value for key. */
    static void addTextRule(ArrayList rules, final String key, String path) {
        rules.add(new AbstractRule(RuleType.CHARACTER, path) {
            @Override
            public void onText(String text, Object token) {
                ((FeedContext) token).put(key, text);
            }
        });
    }
}
