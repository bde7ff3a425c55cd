/*
 * Supplies the Atom-namespace paths to each entry's fields, plus one attribute rule for entry
 * links. Every path is built on getItemPath.
 */
package com.mivorio.dev245803.app290191;

import com.xml.parser.rules.RuleType;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Field paths and the link rule of Atom entries.
 */
final class AtomParser extends FeedRules
{
    /**
     * The bracketed namespace is put before each element name in a path.
     */
    private static final String ATOM = "[http://www.w3.org/2005/Atom]";

    @Override
    public final Map getFieldPaths()
    {
        HashMap paths = new HashMap();
        paths.put("title", getItemPath() + "/" + ATOM + "title");
        paths.put("description", getItemPath() + "/" + ATOM + "summary");
        paths.put("encoded", getItemPath() + "/" + ATOM + "content");
        paths.put("pubdate", getItemPath() + "/" + ATOM + "published");
        paths.put("updated", getItemPath() + "/" + ATOM + "updated");
        // ITEM maps to the entry element itself, not to a child of it.
        paths.put("ITEM", getItemPath());
        return paths;
    }

    @Override
    public final void addExtraRules(ArrayList rules)
    {
        // For each entry's link element, this rule reads the rel, type and href attributes.
        rules.add(new AtomLinkRule(this, RuleType.ATTRIBUTE, getItemPath() + "/" + ATOM + "link", new String[] {
            "rel", "type", "href"
        }));
    }

    @Override
    public final String getItemPath()
    {
        // The result is the feed root followed by its entry children, each name carrying the
        // namespace prefix.
        return "/" + ATOM + "feed/" + ATOM + "entry";
    }
}
