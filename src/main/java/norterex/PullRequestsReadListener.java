package norterex;

import java.util.List;

import org.jetbrains.annotations.NotNull;

public interface PullRequestsReadListener {
	
	/**
	 * Called with the pull requests that have been read
	 * 
	 * @param requests A non-<code>null</code> list of 
	 * 		  pull requests
	 */
	void notifyPullRequestsRead
		(@NotNull final List requests);
}
