package norterex;

/**
 * The source branch and repository of a GitLab merge request.
 */
public class MergeRequestSource {
}
