package norterex;

import java.io.File;

/**
 * Callback that is invoked when a refresh finds a repository in progress.
 * If it returns {@code true} the refresh continues, otherwise the refresh is aborted.
 */
public interface RepositoryInProgressHandler {

    /**
     * A handler that always lets the refresh continue.
     */
    RepositoryInProgressHandler DUMMY = file -> true;

    /**
     * Callback executed if a repository in progress has been detected.
     *
     * @param directory repository directory
     * @return {@code true} only if refresh task should be performed further.
     */
    boolean handleRepositoryInProgress(File directory);

}
