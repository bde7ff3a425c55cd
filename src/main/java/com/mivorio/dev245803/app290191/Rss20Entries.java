package com.mivorio.dev245803.app290191;

import com.xml.parser.rules.RuleType;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Field paths and extra rules for RSS 2.0 items, optionally reading media:content elements.
 */
public final class Rss20Entries extends FeedRules
{
    private boolean includeMediaContent;
    
    public Rss20Entries(boolean flag)
    {
        // The first assignment is overwritten by the next line; only the flag passed in decides.
        includeMediaContent = false;
        includeMediaContent = flag;
    }

    @Override
    public final Map getFieldPaths()
    {
        // Each key maps to the path of the element whose text fills that field. "ITEM" marks the
        // element that starts a new entry.
        HashMap hashmap = new HashMap();
        hashmap.put("title", "/rss/channel/item/title");
        hashmap.put("link", "/rss/channel/item/link");
        hashmap.put("description", "/rss/channel/item/description");
        hashmap.put("pubdate", "/rss/channel/item/pubDate");
        hashmap.put("encoded", "/rss/channel/item/[http://purl.org/rss/1.0/modules/content/]encoded");
        hashmap.put("ITEM", "/rss/channel/item");
        return hashmap;
    }

    @Override
    public final void addExtraRules(ArrayList arraylist)
    {
        ParserRegistry.addTextRule(arraylist, "channel_image", "/rss/channel/image/url");
        String msg = "RSS20Entries addExtraRules: " + includeMediaContent;
        // media:content is read only when the flag was set. Otherwise images come from the base
        // rules alone.
        if (includeMediaContent)
            arraylist.add(new MediaContentRule(this, RuleType.ATTRIBUTE, "/rss/channel/item/[http://search.yahoo.com/mrss/]content", new String[] {
                "url", "type"
            }));
    }

    @Override
    public final String getItemPath()
    {
        return "/rss/channel/item";
    }
}
