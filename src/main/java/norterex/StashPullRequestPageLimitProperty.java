/*
 * Integer setting stash.pullRequestPageLimit: how many pages of pull requests to fetch, minimum 1,
 * default 3; it counts pages, not requests.
 */
package norterex;

import com.miratra.q.core.prop.IntProperty;
import com.miratra.q.core.prop.QPropDescI;

final class StashPullRequestPageLimitProperty extends @QPropDescI(key = "stash.pullRequestPageLimit", min = 1, def = 3, desc = "The number of pull requests to fetch from Stash is limited by /pages/ (one page contains a couple of pull requests).") IntProperty
{
}
