/*
 * Integer setting "github.commentPageLimit", at least 1 and 3 by default, used as the page limit
 * when listing repository comments.
 */
package norterex;

import com.miratra.q.core.prop.IntProperty;
import com.miratra.q.core.prop.QPropDescI;

final class CommentPageLimitProp
		extends @QPropDescI(key = "github.commentPageLimit", min = 1, def = 3, desc = "The number of objects per page retrieved from the server.") IntProperty {
}
