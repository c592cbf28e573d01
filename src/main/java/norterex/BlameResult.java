package norterex;

/**
 * A blame result, as used by AbstractCommitPanel, BitbucketActionFactory, BlameComputer and others.
 */
public class BlameResult {
}
