package norterex;

/**
 * Ref repo.
 */
public class RefRepo {
}
