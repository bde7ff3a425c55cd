/*
 * Gives FeedRules the item path and field paths for RSS 1.0 documents. Title, link and description
 * are in the RSS 1.0 namespace. The publication date comes from Dublin Core and the full content
 * from the content module.
 */
package com.mivorio.dev245803.app290191;

import java.util.HashMap;
import java.util.Map;

/**
 * Field paths of RSS 1.0 (RDF) items, which stand beside the channel under rdf:RDF.
 */
final class RdfParser extends FeedRules
{
    private static final String RSS = "[http://purl.org/rss/1.0/]";

    @Override
    public final Map getFieldPaths()
    {
        HashMap paths = new HashMap();
        paths.put("title", getItemPath() + "/" + RSS + "title");
        paths.put("link", getItemPath() + "/" + RSS + "link");
        paths.put("description", getItemPath() + "/" + RSS + "description");
        // The pubdate key reads dc:date, which is ISO 8601 rather than RFC 822.
        paths.put("pubdate", getItemPath() + "/[http://purl.org/dc/elements/1.1/]date");
        paths.put("encoded", getItemPath() + "/[http://purl.org/rss/1.0/modules/content/]encoded");
        // The ITEM key holds the item path itself rather than a field beneath it.
        paths.put("ITEM", getItemPath());
        return paths;
    }

    @Override
    public final String getItemPath()
    {
        return "/[http://www.w3.org/1999/02/22-rdf-syntax-ns#]RDF/" + RSS + "item";
    }
}
