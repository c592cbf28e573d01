/*
 * Integer property bitbucket.commentPageLimit, minimum 1 and default 3, used as the page cap when
 * comments are read.
 */
package norterex;

import com.miratra.q.core.prop.QPropDescI;

final class CommentPageLimit extends com.miratra.q.core.prop.@QPropDescI(key = "bitbucket.commentPageLimit", min = 1, def = 3, desc = "The number of objects per page retrieved from the server.") IntProperty {
}
