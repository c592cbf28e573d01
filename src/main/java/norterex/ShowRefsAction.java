package norterex;

/**
 * Show refs action.
 */
public class ShowRefsAction {
}
