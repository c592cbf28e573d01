package norterex;

/**
 * Checks for and downloads updates.
 */
public class UpdateController {
}
