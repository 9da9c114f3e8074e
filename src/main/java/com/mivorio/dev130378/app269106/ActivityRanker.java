/*
 * Scores a list of activity candidates against a weighted history list, then sorts the candidates.
 * Each call clears the package-keyed lookup and zeroes every score, so nothing carries over
 * between calls. History entries are walked from the end, and each one whose package matches a
 * candidate adds its weight times a factor that starts at 1.0 and shrinks by 0.95 per match.
 */
package com.mivorio.dev130378.app269106;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

final class ActivityRanker implements Ranker
{

	final RankingHost owner;
	private final Map scores;

	private ActivityRanker(RankingHost rankinghost)
	{
		owner = rankinghost;
		scores = new HashMap();
	}

	ActivityRanker(RankingHost rankinghost, byte byte0)
	{
		this(rankinghost);
	}

	@Override
	public final void sort(List list, List list1)
	{
		Map map = scores;
		map.clear();
		int i = list.size();
		for(int j = 0; j < i; j++)
		{
			ActivityScore activityscore = (ActivityScore) list.get(j);
			activityscore.score = 0.0F;
			// Keyed by package name, so if two candidates share a package only the later one in
			// the list receives history weight.
			map.put(activityscore.info.activityInfo.packageName, activityscore);
		}

		float f = 1.0F;
		for(int k = -1 + list1.size(); k >= 0; k--)
		{
			ActivityWeight activityweight = (ActivityWeight) list1.get(k);
			ActivityScore activityscore1 = (ActivityScore)map.get(activityweight.activity.getPackageName());
			if(activityscore1 != null)
			{
				float f1 = activityscore1.score;
				activityscore1.score = f1 + activityweight.weight * f;
				// The factor shrinks only on a match, so the third matching entry from the end
				// counts 1.0 × 0.95 × 0.95 = 0.9025 of its weight.
				f *= 0.95F;
			}
		}

		// Collections.sort needs ActivityScore to be Comparable; the resulting order is whatever
		// its compareTo defines.
		Collections.sort(list);
	}

}
