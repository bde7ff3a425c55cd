/*
 * Puts each reported attribute of a media thumbnail into thumb; it is registered with only url,
 * and its namespace is spelled without the trailing slash.
 */
package com.mivorio.dev245803.app290191;

import com.xml.parser.rules.AbstractRule;
import com.xml.parser.rules.RuleType;

final class ThumbnailLinkRule extends AbstractRule {

    final FeedRules owner;

    ThumbnailLinkRule(FeedRules rules, RuleType ruleType, String path, String... attributes)
    {
        super(ruleType, path, attributes);
        owner = rules;
    }

    @Override
    public final void onAttribute(int index, String value, Object token)
    {
        ((FeedContext) token).put("thumb", value);
    }
}
