package norterex;

/**
 * A conflict controller.
 */
public class ConflictController {
}
