/*
 * Integer setting "github.pullRequestPageLimit", at least 1 and 3 by default, used as the page
 * limit when listing pull requests.
 */
package norterex;

import com.miratra.q.core.prop.IntProperty;
import com.miratra.q.core.prop.QPropDescI;

final class PullRequestPageLimitProp
		extends @QPropDescI(key = "github.pullRequestPageLimit", min = 1, def = 3, desc = "The number of pull requests to fetch from GitHub is limited by /pages/ (one page contains a couple of pull requests).") IntProperty {
}
