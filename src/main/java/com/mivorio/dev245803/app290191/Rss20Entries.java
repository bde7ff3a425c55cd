/*
 * RSS 2.0 rule set whose items live at /rss/channel/item. It maps fields to their paths and adds a
 * channel image text rule, plus a media content rule when built with includeMediaContent.
 */
package com.mivorio.dev245803.app290191;

import com.xml.parser.rules.RuleType;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public final class Rss20Entries extends FeedRules
{
    private boolean includeMediaContent;
    
    public Rss20Entries(boolean includeMediaContent)
    {
        this.includeMediaContent = includeMediaContent;
    }

    @Override
    public final Map getFieldPaths()
    {
        // A new map is built on each call, so a caller's changes do not reach later calls; ITEM
        // names the item element itself.
        HashMap paths = new HashMap();
        paths.put("title", "/rss/channel/item/title");
        paths.put("link", "/rss/channel/item/link");
        paths.put("description", "/rss/channel/item/description");
        paths.put("pubdate", "/rss/channel/item/pubDate");
        paths.put("encoded", "/rss/channel/item/[http://purl.org/rss/1.0/modules/content/]encoded");
        paths.put("ITEM", "/rss/channel/item");
        return paths;
    }

    @Override
    public final void addExtraRules(ArrayList rules)
    {
        ParserRegistry.addTextRule(rules, "channel_image", "/rss/channel/image/url");
        // This MediaContentRule sets only media_link, apart from the parseAll rule in FeedRules.
        if (includeMediaContent)
            rules.add(new MediaContentRule(this, RuleType.ATTRIBUTE, "/rss/channel/item/[http://search.yahoo.com/mrss/]content", new String[] {
                "url", "type"
            }));
    }

    @Override
    public final String getItemPath()
    {
        return "/rss/channel/item";
    }
}
