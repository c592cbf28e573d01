package norterex;

/**
 * A compare controller.
 */
public interface CompareController {
}
