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
    public final void onAttribute(int i, String s, Object obj)
    {
        FeedContext feedcontext = (FeedContext)obj;
        switch(i)
        {
        case 0: // '\0'
            link = s;
            break;

        case 1: // '\001'
            type = s;
            if(type != null && type.indexOf("image") != -1)
            {
                String msg = (new StringBuilder("Media Content link: THUMB ")).append(link).toString();
                // only use the media content as thumbnail when none was set yet
                if("".equals(feedcontext.thumb))
                    feedcontext.put("thumb", link);
                feedcontext.put("media_link", link);
            }
            break;

        default:
            break;
        }
    }
}
