/*
 * Immutable outcome of a push check. PushConditionChecker fills it with flags for force and
 * overwriting, a recursive flag, the blocked branches, and an optional source-branch/pattern pair.
 * PushController reads it to decide which confirmation dialogs to show.
 */
package norterex;

import java.util.Set;

import org.jetbrains.annotations.Nullable;

public class PushCheckResult
{
	private final boolean forceRequired;
	private final boolean overwriting;
	private final boolean recursiveNeeded;
	private final Set branches;
	private final String sourceBranch;
	private final String targetPattern;
	
	/**
	 * sourceBranch and targetPattern are null when no recursive-property change was found;
	 * PushConditionChecker sets them together.
	 */
	public PushCheckResult(final boolean forceRequired, final boolean overwriting, final boolean recursiveNeeded, final Set branches, @Nullable final String sourceBranch, @Nullable final String targetPattern) {
        this.forceRequired = forceRequired;
        this.overwriting = overwriting;
        this.recursiveNeeded = recursiveNeeded;
        this.branches = branches;
        this.sourceBranch = sourceBranch;
        this.targetPattern = targetPattern;
    }
	
	public boolean getForceRequired() {
        return this.forceRequired;
    }
	
	public Set getBranches() {
        return this.branches;
    }
	
	@Nullable
	public String getSourceBranch() {
        return this.sourceBranch;
    }
	
	@Nullable
	public String getTargetPattern() {
        return this.targetPattern;
    }
	
	boolean getOverwriting() {
        return this.overwriting;
    }
	
	public boolean getRecursiveNeeded() {
        return this.recursiveNeeded;
    }
}
