package norterex;

/**
 * A composite injector.
 */
public class CompositeInjector {
}
