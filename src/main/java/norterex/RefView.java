package norterex;

/**
 * View of ref.
 */
public class RefView {
}
