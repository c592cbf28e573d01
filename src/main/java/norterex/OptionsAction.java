package norterex;

/**
 * Action that handles options.
 */
public class OptionsAction {
}
