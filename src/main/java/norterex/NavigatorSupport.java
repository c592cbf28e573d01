package norterex;

/**
 * Navigator support.
 */
public class NavigatorSupport {
}
