/*
 * Handles item media content for FeedRules when parseAll is set: the url from index 0 is kept
 * until the type at index 1 decides what to do with it.
 */
package com.mivorio.dev245803.app290191;

import com.xml.parser.rules.AbstractRule;
import com.xml.parser.rules.RuleType;

final class MediaContentThumbRule extends AbstractRule {

    private String link;
    private String type;
    final FeedRules owner;

    MediaContentThumbRule(FeedRules rules, RuleType ruleType, String path, String... attributes)
    {
        super(ruleType, path, attributes);
        owner = rules;
        link = "";
        type = "";
    }

    @Override
    public final void onAttribute(int index, String value, Object token)
    {
        FeedContext context = (FeedContext)token;
        switch(index)
        {
        case 0:
            link = value;
            break;

        case 1:
            type = value;
            if(type != null && type.indexOf("image") != -1)
            {
                // only use the media content as thumbnail when none was set yet
                if("".equals(context.thumb))
                    context.put("thumb", link);
                // media_link is set for every image-typed entry, even when an earlier thumb
                // stopped the thumbnail from changing; for url a.jpg, type image/jpeg and no thumb
                // yet, both fields become a.jpg.
                context.put("media_link", link);
            }
            break;

        default:
            break;
        }
    }
}
