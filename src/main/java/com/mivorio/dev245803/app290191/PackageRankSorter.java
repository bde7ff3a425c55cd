package com.mivorio.dev245803.app290191;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Scores each entry by the usage records of its package, giving records
 * later in the usage list more weight, and then sorts the entries.
 */
final class PackageRankSorter implements FeedListener
{
	private final Map scoresByPackage;
	final RankingOwner owner;
	
	private PackageRankSorter(RankingOwner owner)
	{
		this.owner = owner;
		scoresByPackage = new HashMap();
	}

	PackageRankSorter(RankingOwner owner, byte ignored)
	{
		this(owner);
	}

	/** Resets all scores, adds the decayed usage weights and sorts the list. */
	public final void onParsed(List appList, List usageList)
	{
		// Scores are keyed by package name. If two entries share a package, the later one replaces
		// the earlier in the map, and only that entry is scored.
		final Map appScores = scoresByPackage;		
		appScores.clear();
		
		int count = appList.size();
		for(int i = 0;i < count;i++)
		{
			AppScore score = (AppScore)appList.get(i);
			score.weight = 0.0F;
			appScores.put(score.resolveInfo.activityInfo.packageName, score);
		}
		
		float usageScoreFactor = 1.0F;
		count = usageList.size();		
		// Walks the usage list from the end, so the last record gets the full weight.
		for(int i = count - 1;i >= 0;i--)
		{
			UsageRecord use = (UsageRecord)usageList.get(i);
			AppScore score = (AppScore)appScores.get(use.component.getPackageName());
			if(score != null)
			{
				score.weight += use.weight * usageScoreFactor;
				// The factor decays only on matched records. With three matched records of weight
				// 1 at the end, the sum is 1 + 0.95 + 0.9025 = 2.8525.
				usageScoreFactor *= 0.95F;
			}
		}

		// Sorts by AppScore's natural order.
		Collections.sort(appList);		
	}
}
