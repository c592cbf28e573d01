package norterex;

/**
 * Builds push specs.
 */
public class PushSpecBuilder {
}
