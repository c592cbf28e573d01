package norterex;

/**
 * Origin view context.
 */
public class OriginViewContext {
}
