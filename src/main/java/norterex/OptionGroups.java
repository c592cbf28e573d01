package norterex;

/**
 * Option groups.
 */
public class OptionGroups {
}
