package norterex;

/**
 * Builds push ref lists.
 */
public class PushRefListBuilder {
}
