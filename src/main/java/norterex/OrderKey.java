package norterex;

/**
 * Order key.
 */
public class OrderKey {
}
