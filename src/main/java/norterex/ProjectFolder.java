package norterex;

/**
 * Project folder.
 */
public class ProjectFolder {
}
