package norterex;

/**
 * Tab folder builder.
 */
public interface TabFolderBuilder {
}
