package norterex;

/**
 * The target branch and project of a GitLab merge request.
 */
public class MergeRequestTarget {
}
