package norterex;

/**
 * What a project window is to show.
 */
public class ProjectWindowTarget {
}
