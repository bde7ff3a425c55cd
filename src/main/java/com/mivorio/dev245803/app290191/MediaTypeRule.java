/*
 * Records the group content url and sets media_link to it only when the second attribute, the
 * namespaced format, equals exactly the string 5.
 */
package com.mivorio.dev245803.app290191;

import com.xml.parser.rules.AbstractRule;
import com.xml.parser.rules.RuleType;

final class MediaTypeRule extends AbstractRule
{
    private String link = "";
    private String type = "";
    final FeedRules owner;
    
    MediaTypeRule(FeedRules rules, RuleType ruleType, String path, String... attributes)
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
                link = value;
            break;

            case 1:
                type = value;
                // This is equals, not a substring test, so 15 or a padded 5 do not match.
                if (type != null && type.equals("5"))
                    context.put("media_link", link);
            break;
        }
    }
}
