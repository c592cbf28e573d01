package norterex;

/**
 * Model of project.
 */
public class ProjectModel {
}
