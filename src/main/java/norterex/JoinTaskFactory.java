/*
 * Lets a TreeSource consumer build the join pipeline on demand: the constructor only captures six
 * inputs, and no pipeline work happens until getSource is called.
 */
package norterex;

/**
 * Holds the arguments for DetachedJoinTask.createJoinPipeline so that each getSource call builds a new source from
 * the same inputs.
 */
final class JoinTaskFactory implements TreeSource {
    final GitSvnRepository context;
    final SvnRemote revisionSource;
    final BranchBinding branchBinding;
    final long minimalRevision;
    final EditFlag joinSettings;
    final InitParameters queue;

    JoinTaskFactory(GitSvnRepository context, SvnRemote revisionSource, BranchBinding branchBinding, long minimalRevision, EditFlag joinSettings, InitParameters queue) {
        this.context = context;
        this.revisionSource = revisionSource;
        this.branchBinding = branchBinding;
        this.minimalRevision = minimalRevision;
        this.joinSettings = joinSettings;
        this.queue = queue;
    }

    @Override
    public PropertiesManager getSource() {
        // The arguments must stay in createJoinPipeline's parameter order. The references are
        // fixed, but changes made inside those shared objects still reach pipelines built later.
        return DetachedJoinTask.createJoinPipeline(context, revisionSource, branchBinding, minimalRevision, joinSettings, queue);
    }
}
