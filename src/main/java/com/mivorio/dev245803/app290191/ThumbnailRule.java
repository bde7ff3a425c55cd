package com.mivorio.dev245803.app290191;

// Referenced classes of package com.mivorio.dev245803.app290191:
//            FeedRules

final class ThumbnailRule extends com.a.a.a.a {

    final FeedRules owner;

    ThumbnailRule(FeedRules rules, com.a.a.a.c ruleType, String path, String... attributes)
    {
        super(ruleType, path, attributes);
        owner = rules;
    }

    @Override
    public final void a(int i, String s, Object obj)
    {
        FeedContext feedcontext = (FeedContext)obj;
        feedcontext.put("thumb", s);
    }
}
