package norterex;

/**
 * Repository.
 */
public class Repository7 {
}
