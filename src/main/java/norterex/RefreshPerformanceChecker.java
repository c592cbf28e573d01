/*
 * Runs refresh-performance checks and posts warnings through the shared ItemObserver. Each
 * repository directory is checked the first time it is seen, against FileSystemUtils.isRemote and
 * isSymlink; the Git home directory and the Git system configuration file are checked once per
 * instance. Flags limit each repository warning kind to one per instance and make each Git check
 * run once, whatever its outcome. check is the single entry point, and IO or config errors are
 * logged, not thrown. The warning classes print their paths through appendPath.
 */
package norterex;

import java.io.File;
import java.io.IOException;
import java.util.HashSet;
import java.util.Set;

import org.eclipse.jgit.errors.ConfigInvalidException;
import org.eclipse.jgit.util.FS;
import org.jetbrains.annotations.NotNull;

/** 
 * Detects possible refresh performance problems of repositories and of the Git setup
 * and shows a warning for each kind of problem at most once.
 */
public class RefreshPerformanceChecker {

    /** Logger object. */
    private static final Logger2 log = LoggerFactory.getLogger("norterex.refresh.checks");

    private final GitExecutableProvider2 environment;
    private final ItemObserver warningSink;
    /**
     * A directory whose set add returns false has been seen before and is skipped; equality
     * follows File.equals.
     */
    private final Set checkedRepositories;
    /**
     * notLocalWarned and symlinkWarned cap their warnings at one per instance; gitHomeChecked and
     * gitConfigChecked make their checks run once.
     */
    private boolean notLocalWarned;
    private boolean symlinkWarned;
    private boolean gitHomeChecked;
    private boolean gitConfigChecked;

    /** Initializes a new instance of this class. */
    public RefreshPerformanceChecker(@NotNull GitExecutableProvider2 environment, @NotNull ItemObserver warningSink) {
        this.checkedRepositories = new HashSet();
        this.environment = environment;
        this.warningSink = warningSink;
    }

    /**
     * Checks the specified repository directory, the Git home directory and the Git installation.
     *
     * @param directory directory
     */
    public void check(File directory) {
        try {
            checkRepository(directory);
            checkGitHome();
            // checkGitConfig runs last, so an IOException or ConfigInvalidException from it never
            // stops the repository or home checks.
            checkGitConfig();
        } catch (IOException | ConfigInvalidException e) {
            log.error(e.getMessage(), e);
        }
    }

    private void checkRepository(File directory) {
        if (!checkedRepositories.add(directory)) {
            return;
        }
        if (!FileSystemUtils.isRemote(directory) && !notLocalWarned) {
            // The flag is set as soon as the condition is met, so if several directories meet it
            // only the first one is named.
            notLocalWarned = true;
            new RepositoryNotLocalWarning(this,
                    "refresh-performance-repository-not-local",
                    null,
                    "Possible refresh performance problem",
                    Severity2.WARNING,
                    null,
                    true,
                    warningSink,
                    directory).refreshEnabled();
        }
        if (FileSystemUtils.isSymlink(directory) && !symlinkWarned) {
            // Symlink and not-local warnings are independent, so one directory can raise both.
            symlinkWarned = true;
            new RepositorySymlinkWarning(
                    this,
                    "refresh-performance-repository-on-symlink",
                    null,
                    "Possible refresh performance problem",
                    Severity2.WARNING,
                    null,
                    true,
                    warningSink,
                    directory).refreshEnabled();
        }
    }

    private void checkGitHome() {
        if (gitHomeChecked) {
            return;
        }
        // The flag is set before the check, so the home directory is examined only on the first
        // call, even if the check throws.
        gitHomeChecked = true;

        final FS fs = environment.getGitExecutable().getFs();
        // A set GitExecutable.userHome takes priority over the user home reported by JGit's FS.
        File home = null != GitExecutable.userHome
                    ? new File(GitExecutable.userHome)
                    : fs.userHome();
        if (!FileSystemUtils.isRemote(home)) {
            new GitConfigNotLocalWarning(
                    this,
                    "refresh-performance-git-home-not-local",
                    null,
                    "Possible refresh performance problem",
                    Severity2.WARNING,
                    null,
                    true,
                    warningSink,
                    home).refreshEnabled();
        }
    }

    private void checkGitConfig() throws IOException, ConfigInvalidException {
        if (gitConfigChecked) {
            return;
        }
        // As with the home check, the flag is set first, so a failure while reading the system
        // config is not retried.
        gitConfigChecked = true;

        final FS fs = environment.getGitExecutable().getFs();
        final File systemConfig = fs.getGitSystemConfig();
        // A null system config file skips the warning.
        if (systemConfig != null && !FileSystemUtils.isRemote(systemConfig)) {
            new GitInstallationNotLocalWarning(
                    this,
                    "refresh-performance-git-installation-not-local",
                    null,
                    "Possible refresh performance problem",
                    Severity2.WARNING,
                    null,
                    true,
                    warningSink,
                    systemConfig).refreshEnabled();
        }
    }

    /**
     * Appends the absolute path of the file, converted by the path prefix map.
     *
     * @param path       directory or file
     * @param attributes notification to be populated
     */
    static void appendPath(File path, TextAttributes attributes) {
        // The absolute path is converted by PathPrefixMap.withTilde before it is written as plain
        // text.
        attributes.setText(PathPrefixMap.withTilde().toLocalPath(path.getAbsolutePath()));
    }

}
