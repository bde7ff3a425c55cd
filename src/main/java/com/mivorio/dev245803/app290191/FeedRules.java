/*
 * Base for feed formats that builds the list of parser rules, all anchored at the item path a
 * subclass supplies through getItemPath. addRules registers item-level thumbnail, enclosure, Atom
 * link and image text rules, with media content and group thumbnails gated by flags. addGroupRules
 * adds rules under the media group element, and addExtraRules is an empty hook that subclasses may
 * fill. Subclasses also supply getFieldPaths, a map from field names to paths.
 */
package com.mivorio.dev245803.app290191;

import com.xml.parser.rules.RuleType;

import java.util.ArrayList;
import java.util.Map;

abstract class FeedRules
{
    FeedRules()
    {
    }

    /**
     * No-op by default; Rss20Entries overrides it to add channel-level and media content rules.
     */
    public void addExtraRules(ArrayList rules)
    {
    }

    public void addRules(ArrayList rules, boolean parseGroups, boolean parseAll)
    {
        rules.add(new ThumbnailRule(this, RuleType.ATTRIBUTE, getItemPath() + "/[http://search.yahoo.com/mrss/]thumbnail", new String[] {
            "url"
        }));
        // Differs from the path above only by the missing trailing slash in the namespace, so each
        // spelling has its own rule.
        rules.add(new ThumbnailLinkRule(this, RuleType.ATTRIBUTE, getItemPath() + "/[http://search.yahoo.com/mrss]thumbnail", new String[] {
            "url"
        }));
        rules.add(new ContentThumbRule(this, RuleType.ATTRIBUTE, getItemPath() + "/[http://search.yahoo.com/mrss/]content/[http://search.yahoo.com/mrss/]thumbnail", new String[] {
            "url"
        }));
        rules.add(new EnclosureRule(this, RuleType.ATTRIBUTE, getItemPath() + "/enclosure", new String[] {
            "type", "url", "length"
        }));
        // parseAll adds the media content rule, which also fills media_link for image types.
        if (parseAll)
            rules.add(new MediaContentThumbRule(this, RuleType.ATTRIBUTE, getItemPath() + "/[http://search.yahoo.com/mrss/]content", new String[] {
                "url", "type"
            }));
        rules.add(new AtomLinkHrefRule(this, RuleType.ATTRIBUTE, getItemPath() + "/[http://www.w3.org/2005/Atom]link", new String[] {
            "type", "rel", "href"
        }));
        // Two text rules feed thumb: one for an image element's url child and one for the image
        // element's own text.
        ParserRegistry.addTextRule(rules, "thumb", getItemPath() + "/image/url");
        ParserRegistry.addTextRule(rules, "thumb", getItemPath() + "/image");
        // With parseGroups set, thumbnails under the group path also go to thumb.
        if (parseGroups)
            rules.add(new GroupThumbRule(this, RuleType.ATTRIBUTE, getGroupPath() + "/[http://search.yahoo.com/mrss/]thumbnail", new String[] {
                "url"
            }));
    }

    public void addGroupRules(ArrayList rules)
    {
        rules.add(new GroupThumbnailRule(this, RuleType.ATTRIBUTE, getGroupPath() + "/[http://search.yahoo.com/mrss/]thumbnail", new String[] {
            "url"
        }));
        rules.add(new MediaTypeRule(this, RuleType.ATTRIBUTE, getGroupPath() + "/[http://search.yahoo.com/mrss/]content", new String[] {
            "url", "[http://gdata.youtube.com/schemas/2007]format"
        }));
        ParserRegistry.addTextRule(rules, "updated", getGroupPath() + "/[http://gdata.youtube.com/schemas/2007]uploaded");
        ParserRegistry.addTextRule(rules, "description", getGroupPath() + "/[http://search.yahoo.com/mrss/]description");
    }

    public abstract Map getFieldPaths();

    public String getGroupPath()
    {
        return getItemPath() + "/[http://search.yahoo.com/mrss/]group";
    }

    public abstract String getItemPath();
}
