/*
 * Attribute rule tied to an AtomParser that maps an Atom link to feed-context fields once its
 * third attribute arrives, using the rel and type seen at indexes 0 and 1.
 */
package com.mivorio.dev245803.app290191;

import com.xml.parser.rules.AbstractRule;
import com.xml.parser.rules.RuleType;

final class AtomLinkRule extends AbstractRule
{
    private String rel = "";
    private String type = "";
    final AtomParser owner;
    
    AtomLinkRule(AtomParser parser, RuleType ruleType, String path, String... attributes)
    {
        super(ruleType, path, attributes);
        owner = parser;
    }

    @Override
    public final void onAttribute(int index, String value, Object token)
    {
        FeedContext context = (FeedContext)token;
        switch (index)
        {
            case 0:
                rel = value;
            break;

            case 1:
                type = value;
            break;

            case 2:
                // Both tests run independently: a text/html link with rel alternate sets only
                // link, while an image type with rel enclosure sets media_link and thumb to the
                // same value.
                if ( (type == null || type.equals("text/html")) && (rel == null || rel.equals("self") || rel.equals("alternate")) )
                    context.put("link", value);
                if (type != null && type.indexOf("image") != -1 && rel != null && rel.equals("enclosure"))
                {
                    context.put("media_link", value);
                    context.put("thumb", value);
                }
            break;
        }
    }
}
