package norterex;

/**
 * An action that is offered in a menu.
 */
public abstract class MenuAction {
}
