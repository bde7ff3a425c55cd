/*
 * Attribute rule for an item's enclosure element that records its type and, when the url arrives,
 * uses it as the thumb if the type mentions image.
 */
package com.mivorio.dev245803.app290191;

import com.xml.parser.rules.AbstractRule;
import com.xml.parser.rules.RuleType;

final class EnclosureRule extends AbstractRule {

    private String linkType;
    private String enclosureUrl;

    final FeedRules owner;

    EnclosureRule(FeedRules rules, RuleType ruleType, String path, String... attributes)
    {
        super(ruleType, path, attributes);
        owner = rules;
        linkType = "";
        enclosureUrl = "";
    }

    @Override
    public final void onAttribute(int index, String value, Object token)
    {
        FeedContext context = (FeedContext)token;
        switch(index)
        {
        case 0:
            linkType = value;
            break;

        case 1:
            enclosureUrl = value;
            // Substring test: a type of image/jpeg passes, while audio/mpeg does not and leaves
            // the url out of thumb.
            if(linkType != null && linkType.indexOf("image") != -1)
                context.put("thumb", enclosureUrl);
            break;
        }
    }
}
