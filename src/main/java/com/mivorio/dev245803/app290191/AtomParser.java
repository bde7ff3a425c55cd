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
    private static final String ATOM = "[http://www.w3.org/2005/Atom]";

    @Override
    public final Map getFieldPaths()
    {
        HashMap hashmap = new HashMap();
        hashmap.put("title", getItemPath() + "/" + ATOM + "title");
        hashmap.put("description", getItemPath() + "/" + ATOM + "summary");
        hashmap.put("encoded", getItemPath() + "/" + ATOM + "content");
        hashmap.put("pubdate", getItemPath() + "/" + ATOM + "published");
        hashmap.put("updated", getItemPath() + "/" + ATOM + "updated");
        hashmap.put("ITEM", getItemPath());
        return hashmap;
    }

    @Override
    public final void addExtraRules(ArrayList arraylist)
    {
        arraylist.add(new AtomLinkRule(this, RuleType.ATTRIBUTE, getItemPath() + "/" + ATOM + "link", new String[] {
            "rel", "type", "href"
        }));
    }

    @Override
    public final String getItemPath()
    {
        return "/" + ATOM + "feed/" + ATOM + "entry";
    }
}
