package norterex;

/**
 * An extra item source.
 */
public interface ExtraItemSource {
}
