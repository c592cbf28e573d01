package norterex;

/**
 * A base handler, as passed to CompositeHandler.
 */
public interface BaseHandler {
}
