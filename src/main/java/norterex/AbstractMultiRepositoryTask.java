package norterex;

/**
 * Base class of abstract multi repository tasks; extended by CommitMergeTask, MergeOperation4 and PullRequestOperation.
 */
public abstract class AbstractMultiRepositoryTask {
}
