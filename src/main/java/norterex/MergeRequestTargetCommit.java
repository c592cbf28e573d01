package norterex;

/**
 * The commit of the target branch of a GitLab merge request.
 */
public class MergeRequestTargetCommit {
}
