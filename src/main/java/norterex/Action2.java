package norterex;

/**
 * Action shown as a button or menu item.
 */
public abstract class Action2 {
}
