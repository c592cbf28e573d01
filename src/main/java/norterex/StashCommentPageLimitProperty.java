/*
 * Integer setting stash.commentPageLimit: objects fetched per server page, minimum 1, default 3.
 */
package norterex;

import com.miratra.q.core.prop.IntProperty;
import com.miratra.q.core.prop.QPropDescI;

final class StashCommentPageLimitProperty extends @QPropDescI(key = "stash.commentPageLimit", min = 1, def = 3, desc = "The number of objects per page retrieved from the server.") IntProperty
{
}
