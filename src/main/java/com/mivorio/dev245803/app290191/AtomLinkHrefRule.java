/*
 * Attribute rule for Atom link elements inside feed items. It collects type and rel, then decides
 * where the URL goes when href arrives. Image links with rel enclosure become both media_link and
 * thumb. HTML or untyped links with rel self, alternate or none become link.
 */
package com.mivorio.dev245803.app290191;

import com.xml.parser.rules.AbstractRule;
import com.xml.parser.rules.RuleType;

final class AtomLinkHrefRule extends AbstractRule
{
    /**
     * Kept between calls because index 2 reads the type and rel stored at indexes 0 and 1,
     * matching the type, rel, href order FeedRules passes.
     */
    private String type = "";
    private String rel = "";
    private String href = "";
    final FeedRules owner;
    
    AtomLinkHrefRule(FeedRules rules, RuleType ruleType, String path, String... attributes)
    {
        super(ruleType, path, attributes);
        owner = rules;
    }

    @Override
    public final void onAttribute(int index, String value, Object token)
    {
        FeedContext context = (FeedContext)token;
        switch (index)
        {
            case 0:
                type = value;
            break;

            case 1:
                rel = value;
            break;

            case 2:
                href = value;
                // Example: type image/png, rel enclosure and href u put u in media_link and thumb;
                // the text/html test below then fails, so link stays unset.
                if (type != null && type.indexOf("image") != -1 && rel != null && rel.equals("enclosure"))
                {
                    context.put("media_link", href);
                    context.put("thumb", href);
                }
                if (type == null || type.equals("text/html"))
                {
                    if (rel == null || rel.equals("self") || rel.equals("alternate") )
                        context.put("link", value);
                }
            break;
        }
    }
}
