package norterex;

import org.jetbrains.annotations.NotNull;
import org.tmatesoft.svn.core.SVNPropertyValue;

/**
 * The merge info a commit records when it is sent to Subversion: set as svn:mergeinfo on the
 * branch directory the edit has open.
 */
public class CommitMetadata {
	@NotNull private final SvnProperties mergeInfo;

	public CommitMetadata(@NotNull SvnProperties mergeInfo) {
		this.mergeInfo = mergeInfo;
	}

	public void apply(@NotNull DeltaEditor editor) {
		editor.changeDirProperty("svn:mergeinfo", SVNPropertyValue.create(mergeInfo.toText()));
	}
}
