package norterex;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A selection of commits that can be passed to some command.
 */
public interface CommitSelection3 {

	/**
	 * Null unless exactly one commit is selected.
	 */
	@Nullable
	CommitInfo4 getSingleCommit();


	@NotNull
	List getCommits();


	@Nullable
	String getMessageText();

}
