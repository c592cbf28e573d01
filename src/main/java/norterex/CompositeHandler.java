/*
 * Combines the BaseHandler, CommentController and PushSupport contracts into one type.
 */
package norterex;

public interface CompositeHandler extends BaseHandler, CommentController, PushSupport {
}
