package norterex;

/**
 * Creates ref specs.
 */
public class RefSpecFactory {
}
