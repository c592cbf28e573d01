package norterex;

/**
 * Action that handles option select.
 */
public class OptionSelectAction {
}
