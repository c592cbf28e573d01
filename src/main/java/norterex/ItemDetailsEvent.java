package norterex;

/**
 * The details of the selected items that a command checks whether it can run on them.
 */
public class ItemDetailsEvent {
}
