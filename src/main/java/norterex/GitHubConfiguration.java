/*
 * Builds a configuration that maps git remotes to repositories by matching each remote URL against
 * a set of GitHubSettings accounts. createConfiguration calls findRepositorySettings for each
 * remote. That method uses findSettingsForUrl to pick an account and a URL path, strips a .git or
 * .wiki suffix, and parses an owner/repository pair through parseRepositoryId. Remotes that match
 * no account, or whose path yields no pair, are skipped. createClient separately turns one
 * GitHubSettings into a GitHubConfig. All logging is gated by isDebugEnabled, which the verbose
 * flag can switch on.
 */
package norterex;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class GitHubConfiguration extends BitbucketConfigBase {

    /**
     * Shared by all static methods; messages are written at info level whenever isDebugEnabled
     * allows.
     */
    private static final Logger2 log = LoggerFactory.getLogger("norterex.github.config");

    /**
     * Returns null rather than an empty configuration when no remote maps to a repository.
     * Otherwise the list holds one BitbucketConfigEntry per matched remote, in the order
     * getRemotes returns them.
     */
    @Nullable
    public static GitHubConfiguration createConfiguration(@NotNull RemoteInfo remoteInfo, @NotNull Set accounts, boolean verbose) {
        if (remoteInfo == null) {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0"));
        }
        if (accounts == null) {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "1"));
        }
        if (isDebugEnabled(verbose)) {
            log.info("Creating configuration ... ");
        }
        List result = new ArrayList();
        for (RemoteRef remote : remoteInfo.getRemotes()) {
            // The pair's first element is the RepositoryId and its second is the GitHubSettings
            // chosen for the URL.
            BlockSplit comparisonSide = findRepositorySettings(remote.getUrl(), accounts, verbose);
            if (comparisonSide == null) {
                continue;
            }
            result.add(new BitbucketConfigEntry(remote, (RepositoryIdentity) comparisonSide.getFirst(), comparisonSide.getSecond()));
        }
        return result.size() > 0 ? new GitHubConfiguration(result) : null;
    }

    /**
     * Returns a pair of RepositoryId and GitHubSettings, or null when no account matches or the
     * path is not exactly owner/repository. Trace: if the matched path reads /Owner/Repo.git, the
     * suffix is removed to give /Owner/Repo, and parseRepositoryId produces owner/repo.
     */
    @Nullable
    public static BlockSplit findRepositorySettings(@NotNull RemoteLocation url, @NotNull Set accounts, boolean verbose) {
        if (url == null) {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0"));
        }
        if (accounts == null) {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "1"));
        }
        if (isDebugEnabled(verbose)) {
            log.info(" for " + url);
        }
        BlockSplit settingsForUrl = findSettingsForUrl(url, accounts, verbose);
        if (settingsForUrl == null) {
            if (isDebugEnabled(verbose)) {
                log.info(" ... null");
            }
            return null;
        }
        GitHubSettings settings = (GitHubSettings) settingsForUrl.getSecond();
        String relativeString = ((UnixPath) settingsForUrl.getFirst()).getPath();
        if (isDebugEnabled(verbose)) {
            log.info(" ... settings=" + settings);
            log.info(" ... relativeString=" + relativeString);
        }
        // Only one suffix is removed, and .git is tested first. For example, "x.wiki.git" becomes
        // "x.wiki" and keeps its .wiki ending.
        if (relativeString.endsWith(".git")) {
            relativeString = relativeString.substring(0, relativeString.length() - ".git".length());
        } else if (relativeString.endsWith(".wiki")) {
            relativeString = relativeString.substring(0, relativeString.length() - ".wiki".length());
        }
        RepositoryId repositoryId = parseRepositoryId(UnixPath.fromString(relativeString));
        if (isDebugEnabled(verbose)) {
            log.info(" ... repositoryId=" + repositoryId);
        }
        if (repositoryId == null) {
            return null;
        }
        return new BlockSplit(repositoryId, settings);
    }

    /**
     * Returns a pair of URL path and GitHubSettings, or null. github.com URLs are matched against
     * accounts without a root URL and keep their full local path. Other hosts are matched against
     * accounts whose root URL has the same host, and the path is made relative to that root.
     */
    @Nullable
    public static BlockSplit findSettingsForUrl(@NotNull RemoteLocation url, @NotNull Set accounts, boolean verbose) {
        if (url == null) {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0"));
        }
        if (accounts == null) {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "1"));
        }
        if (isDebugEnabled(verbose)) {
            log.info(" ... url = " + url);
        }
        // A URL with no host cannot be matched to any account, so it yields null.
        String urlHost = url.getHost(false);
        if (isDebugEnabled(verbose)) {
            log.info(" ... urlHost = " + urlHost);
        }
        if (urlHost == null) {
            if (isDebugEnabled(verbose)) {
                log.info(" ... urlHost = null");
            }
            return null;
        } else if (isSameHost(url, RemoteLocation.parse("http://github.com"), true)) {
            // github.com: prefer settings whose account matches the URL user, then the first path component
            String user = url.getUser();
            List<BlockSplit> bestHostSettings = new ArrayList();
            List<BlockSplit> fallbackHostSettings = new ArrayList();
            List<BlockSplit> worstHostSettings = new ArrayList();
            for (GitHubSettings settings : (Set<GitHubSettings>) accounts) {
                if (isDebugEnabled(verbose)) {
                    log.info(" ... checking settings for " + settings.getRootUrl());
                }
                // An account with a root URL belongs to an enterprise server, so only root-less
                // accounts are candidates for github.com.
                if (settings.getRootUrl() != null) {
                    continue;
                }
                if (isDebugEnabled(verbose)) {
                    log.info(" ... settings " + settings + " found.");
                }
                // The path is the same for every account; a URL without a local path matches no
                // account.
                UnixPath path = url.getLocalPath();
                if (path == null) {
                    continue;
                }
                UnixPath firstComponent = path.firstComponent();
                BlockSplit s = new BlockSplit(path, settings);
                // Example: with URL user alice and path /team/app, an account alice goes to the
                // best list, an account team to the fallback list, and any other account to the
                // worst list. A path with no first component always goes to the worst list.
                if (firstComponent != null) {
                    String account = settings.getAccount();
                    if (Objects.equals(user, account)) {
                        bestHostSettings.add(s);
                    } else if (Objects.equals(firstComponent.getName(), account)) {
                        fallbackHostSettings.add(s);
                    } else {
                        worstHostSettings.add(s);
                    }
                } else {
                    worstHostSettings.add(s);
                }
            }
            // Within a tier the first entry added wins, so ties are decided by the iteration order
            // of the accounts set.
            if (bestHostSettings.size() > 0) {
                return bestHostSettings.get(0);
            }
            if (fallbackHostSettings.size() > 0) {
                return fallbackHostSettings.get(0);
            }
            if (worstHostSettings.size() > 0) {
                return worstHostSettings.get(0);
            }
            return null;
        } else {
            // Returns at the first account whose root URL shares the host and under whose root
            // path the URL lies. When several roots qualify, the set's iteration order decides.
            for (GitHubSettings settings : (Set<GitHubSettings>) accounts) {
                RemoteLocation rootUrl = settings.getRootUrl();
                if (isDebugEnabled(verbose)) {
                    log.info(" ... checking settings for " + rootUrl);
                }
                if (rootUrl == null) {
                    if (isDebugEnabled(verbose)) {
                        log.info(" ... is null");
                    }
                } else if (!isSameHost(url, rootUrl, isIgnoreSubDomains())) {
                    if (isDebugEnabled(verbose)) {
                        log.info(" ... hosts not equal");
                    }
                } else {
                    UnixPath path = url.getLocalPath();
                    if (path == null) {
                        log.info(" ... path is null");
                    } else {
                        // The path relative to the root's own path is what lets
                        // findRepositorySettings parse owner/repository on servers hosted below a
                        // path; a null result moves on to the next account.
                        UnixPath relativePath = path.relativeTo(rootUrl.getLocalPath());
                        if (isDebugEnabled(verbose)) {
                            log.info(" ... relativePath=" + relativePath);
                        }
                        if (relativePath == null) {
                            continue;
                        } else {
                            if (isDebugEnabled(verbose)) {
                                log.info(" ... settings " + settings + " found.");
                            }
                            return new BlockSplit(relativePath, settings);
                        }
                    }
                }
            }
            if (isDebugEnabled(verbose)) {
                log.info(" ... no settings found.");
            }
            return null;
        }
    }

    /**
     * When the root URL or the API URL is missing, the result comes from
     * GitHubConfig.createDefault. When both are set, an enterprise config is built, and this
     * requires licenseChecker.isCancelled() to be true; otherwise NorteRexException is thrown.
     * Settings read through readFrom that carry a root URL always have an API URL as well.
     */
    @NotNull
    public static GitHubConfig createClient(@NotNull GitHubSettings gitHubSettings, @NotNull Cancellable licenseChecker) throws NorteRexException {
        if (gitHubSettings == null) {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0"));
        }
        if (licenseChecker == null) {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "1"));
        }
        RemoteLocation rootUrl = gitHubSettings.getRootUrl();
        RemoteLocation apiUrl = gitHubSettings.getApiUrl();
        if (rootUrl == null || apiUrl == null) {
            GitHubConfig gitHubConfig = GitHubConfig.createDefault(defaultSchemeFor(gitHubSettings.isUseSshUrl()));
            if (gitHubConfig == null) {
                throw new IllegalStateException(String.format("@NotNull method must not return null"));
            } else {
                return gitHubConfig;
            }
        } else {
            if (!licenseChecker.isCancelled()) {
                throw new NorteRexException("The non-commercial edition does not support GitHub Enterprise.");
            }
            // getClientCertificatePassword first replaces a null field with the result of nonNull.
            CredentialStore certificatePassword = gitHubSettings.getClientCertificatePassword();
            GitHubConfig gitHubConfig = GitHubConfig.create(rootUrl, apiUrl, gitHubSettings.getClientCertificate(), certificatePassword.getPassword(), null, defaultSchemeFor(gitHubSettings.isUseSshUrl()));
            if (gitHubConfig == null) {
                throw new IllegalStateException(String.format("@NotNull method must not return null"));
            } else {
                return gitHubConfig;
            }
        }
    }

    /**
     * Private; createConfiguration calls it only with a non-empty list. The superclass constructor
     * runs before the null check.
     */
    private GitHubConfiguration(@NotNull List configurations) {
        super(configurations);
        if (configurations == null) {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0"));
        }
    }

    /**
     * True when debug logging is on, or when verbose is set and info logging is on. This lets
     * verbose callers see the info-level trace without enabling debug.
     */
    private static boolean isDebugEnabled(boolean verbose) {
        return log.isDebugEnabled() || verbose && log.isInfoEnabled();
    }

    /**
     * Accepts only a path whose parent sits directly under ROOT, such as /owner/repo, which yields
     * RepositoryId(owner, repo). A deeper path such as /a/b/c fails because /a is not ROOT. A path
     * with no parent gives null.
     */
    @Nullable
    private static RepositoryId parseRepositoryId(@NotNull UnixPath relativePath) {
        if (relativePath == null) {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0"));
        }
        UnixPath parent = relativePath.getParent();
        if (parent == null) {
            return null;
        }
        UnixPath accountPath = parent.getParent();
        if (!UnixPath.ROOT.equals(accountPath)) {
            return null;
        }
        return new RepositoryId(parent.getName(), relativePath.getName());
    }
}
