package norterex;

/**
 * A filter controller.
 */
public abstract class FilterController {
}
