package norterex;

/**
 * Ref database.
 */
public class RefDatabase {
}
