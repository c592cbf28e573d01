package norterex;

/** Provides left and right side for changes view. */
public interface RepoContentSource {

    /**
     * The repository handle used to open a command session.
     *
     * @return the repository handle
     */
    RepositoryRoot getHandle();

    /**
     * The path whose contents are loaded.
     *
     * @return the path
     */
    UnixPath getRepository();

    /**
     * Loads the file contents.
     *
     * @param session the command session
     * @param token cancellation token
     * @return the left and right contents, or null
     * @throws NorteRexException if the contents cannot be read
     */
    InputStreamSource[] readRefs(CommandSession session, CancelToken token) throws NorteRexException;
}
