/*
 * Integer setting for how many pages of merge requests to fetch; it has a minimum of 1 and
 * defaults to 3.
 */
package norterex;

import com.miratra.q.core.prop.IntProperty;
import com.miratra.q.core.prop.QPropDescI;

final class MergeRequestPageLimit
        extends @QPropDescI(key = "gitlab.mergeRequestPageLimit", min = 1, def=3, desc = "The number of merge requests to fetch from GitLab is limited by /pages/ (one page contains a couple of merge requests).") IntProperty {
}
