package norterex;

/**
 * Numbers.
 */
public class Numbers {
}
