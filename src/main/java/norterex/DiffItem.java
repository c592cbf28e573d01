package norterex;

/**
 * A diff item.
 */
public class DiffItem {
}
