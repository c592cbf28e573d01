package norterex;

/**
 * Section builder.
 */
public interface SectionBuilder {
}
