package norterex;

/**
 * Contains the hard-coded strings for the clone dialog.
 */
@SuppressWarnings("ConstantConditions")
public final class CloneDialogStrings extends CloneTexts {
    /**
     * Gets Path string.
     * @return Path String
     */
    @SuppressWarnings("all") public static String getPathLabel() {
        return "Path";
    }

    /**
     * Gets Select the directory to which the repository should be cloned. string.
     * @return Select the directory to which the repository should be cloned. String
     */
    @SuppressWarnings("all") public static String getDirectoryHint() {
        return "Select the directory to which the repository should be cloned.";
    }

    /**
     * Returns the label for the supported remote repository types (git, hg, svn).
     * @param git should Git be supported?
     * @param svn should SVN be supported?
     * @param mercurial should Mercurial be supported?
     * @return repository type string
     */
    public static String getRemoteTypeLabel(final boolean git, final boolean svn, final boolean mercurial) {

        String ret;
        // Mercurial is named only when all three types are enabled or it is the only one; git with
        // mercurial but no svn gives the git label.
        if (git && svn && mercurial) {
            ret = "Remote Git, Mercurial or SVN repository";
        } else if (git && svn) {
            ret = "Remote Git or SVN repository";
        } else if (git) {
            ret = "Remote Git repository";
        } else if (svn) {
            ret = "Remote SVN repository";
        } else if (mercurial) {
            ret = "Remote Mercurial repository";
        } else {
            // At least one type flag must be true.
            throw new ShouldNotHappenException();
        }

        return ret;
    }

    /**
     * Returns the label for the supported local repository types (git, hg).
     * @param git should Git be supported?
     * @param mercurial should Mercurial be supported?
     * @return repository type string
     */
    public static String getLocalTypeLabel(final boolean git, final boolean mercurial) {

        String ret;
        // Both flags set, or neither set, give the combined label.
        if (git && mercurial || !git && !mercurial) {
            ret = "Local Git or Mercurial repository";
        } else if (git) {
            ret = "Local Git repository";
        } else {
            Assertions.check(mercurial);
            ret = "Local Mercurial repository";
        }

        return ret;
    }

    /**
     * Gets Repository URL string.
     * @return Repository URL String
     */
    @SuppressWarnings("all") public static String getRepositoryUrlLabel() {
        return "Repository URL";
    }

    /**
     * Gets Local Directory string.
     * @return Local Directory String
     */
    @SuppressWarnings("all") public static String getLocalDirectoryLabel() {
        return "Local Directory";
    }

    /**
     * Gets the local repository hint string.
     * @return local repository hint String
     */
    @SuppressWarnings("all") public static String getLocalRepositoryHint() {
        return "Select the local Git or Mercurial repository which should be cloned.";
    }

    /**
     * Gets the remote URL hint string.
     * @return remote URL hint String
     */
    @SuppressWarnings("all") public static String getRemoteUrlHint() {
        return "Please specify the URL of the remote repository to be cloned.";
    }

    /**
     * Gets the unsupported repository type message.
     * @return unsupported repository type String
     */
    @SuppressWarnings("all") public static String getUnsupportedTypeMessage() {
        return "You can't clone this type of repository here.";
    }

    /**
     * Gets the local root directory hint string.
     * @return local root directory hint String
     */
    @SuppressWarnings("all") public static String getLocalRootHint() {
        return "Please specify the root directory of a local repository.";
    }

    /**
     * Gets the SVN mapping label.
     * @return SVN mapping String
     */
    @SuppressWarnings("all")
    public static String getSvnMappingLabel() {
        return "Map SVN trunk, tags and branches to Git";
    }

    /**
     * Gets the title of the dialog that asks which type of repository an ambiguous URL refers to.
     * @return Repository Type String
     */
    @SuppressWarnings("all") public static String getTypeSelectionTitle() {
        return "Repository Type";
    }
}
