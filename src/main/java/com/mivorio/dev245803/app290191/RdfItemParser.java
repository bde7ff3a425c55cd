/*
 * Gives FeedRules the item path and field paths for RSS 0.90 documents. Each field path is the
 * item path, a slash, then the bracketed namespace and the element name.
 */
package com.mivorio.dev245803.app290191;

import java.util.HashMap;
import java.util.Map;

/**
 * Field paths of RSS 0.90 items, the other format whose root is rdf:RDF.
 */
final class RdfItemParser extends FeedRules
{
    /**
     * Bracketed namespace that goes before every RSS 0.90 element name in these paths.
     */
    private static final String RSS = "[http://my.netscape.com/rdf/simple/0.9/]";

    @Override
    public final Map getFieldPaths()
    {
        HashMap paths = new HashMap();
        paths.put("title", getItemPath() + "/" + RSS + "title");
        paths.put("link", getItemPath() + "/" + RSS + "link");
        paths.put("description", getItemPath() + "/" + RSS + "description");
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
