package com.mivorio.dev245803.app290191;

import com.xml.parser.rules.AbstractRule;
import com.xml.parser.rules.RuleType;

final class EnclosureRule extends AbstractRule {

    /**
     * Both start empty, so an enclosure lacking one attribute never uses a null value.
     */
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
    public final void onAttribute(int i, String s, Object obj)
    {
        FeedContext feedcontext = (FeedContext)obj;
        String msg = (new StringBuilder("handleParsedAttribute: ")).append(i).toString();
        switch(i)
        {
        default:
            msg = (new StringBuilder("link value: ")).append(s).toString();
            break;

        case 0: // '\0'
            linkType = s;
            msg = (new StringBuilder("link type: ")).append(linkType).toString();
            break;

        case 1: // '\001'
            enclosureUrl = s;
            msg = (new StringBuilder("image enclosure url: ")).append(enclosureUrl).toString();
            msg = (new StringBuilder("image enclosure type: ")).append(linkType).toString();
            // Depends on type (index 0) being handled before url (index 1). Only image enclosures
            // become the thumbnail; length, index 2, is ignored.
            if(linkType != null && linkType.indexOf("image") != -1)
                feedcontext.put("thumb", enclosureUrl);
            break;
        }
    }
}
