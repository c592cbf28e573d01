package norterex;

/**
 * The context menu that moves changes to another change list.
 */
public class MoveToMenu {
}
