package norterex;

/**
 * A color provider wrapper.
 */
public abstract class ColorProviderWrapper {
}
