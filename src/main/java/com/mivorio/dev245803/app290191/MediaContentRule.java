/*
 * Attribute rule for RSS media content that remembers the url and, when the type arrives, sets
 * media_link to it if the type contains image.
 */
package com.mivorio.dev245803.app290191;

import com.xml.parser.rules.AbstractRule;
import com.xml.parser.rules.RuleType;

final class MediaContentRule extends AbstractRule
{
    private String link = "";
    private String type = "";
    final Rss20Entries owner;
    
    MediaContentRule(Rss20Entries entries, RuleType ruleType, String path, String... attributes)
    {
        super(ruleType, path, attributes);
        owner = entries;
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
                // Unlike MediaContentThumbRule, this never touches thumb; a video type leaves
                // media_link unchanged.
                if (type != null && type.indexOf("image") != -1)
                {
                    context.put("media_link", link);
                }
            break;
        }
    }
}
