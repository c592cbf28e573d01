package norterex;

/**
 * A diff controller.
 */
public class DiffController {
}
