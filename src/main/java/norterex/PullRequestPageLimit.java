/*
 * Integer property bitbucket.pullRequestPageLimit, minimum 1 and default 3, read once as the page
 * cap passed to every pull request listing call.
 */
package norterex;

import com.miratra.q.core.prop.QPropDescI;

final class PullRequestPageLimit extends com.miratra.q.core.prop.@QPropDescI(key = "bitbucket.pullRequestPageLimit", min = 1, def = 3, desc = "The number of pull requests to fetch from Bitbucket is limited by /pages/ (one page contains a couple of pull requests).") IntProperty {
}
