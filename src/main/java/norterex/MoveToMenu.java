package norterex;

/**
 * GMDOC MoveToMenu.
 */
public class MoveToMenu {
}
