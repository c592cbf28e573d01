package norterex;

/**
 * The mode of the working directory, as reported in sgwtstate's "state" field.
 */
public enum WorkingMode {
    Normal,
    Merging,
    Grafting,
    Rebasing;
}
