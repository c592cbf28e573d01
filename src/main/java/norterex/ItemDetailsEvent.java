package norterex;

/**
 * GMDOC ItemDetailsEvent.
 */
public class ItemDetailsEvent {
}
