/*
 * Runs git ls-remote against a remote and collects the listed refs into an LsRemoteResult that
 * acts as both listener and result. lookupRef asks for one branch and returns its id or null. The
 * four-argument lsRemote limits output to refs/heads/ plus HEAD on request. The five-argument
 * overload does the work: it makes the token cancellable, resolves the URL, builds the pattern
 * arguments and runs the command.
 */
package norterex;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class LsRemoteCommand extends GitCommand {
  /**
   * Also given to super, and kept here for RemoteFetcher.resolveUrl.
   */
  private final File dir;
  private final GitConfigReader urlResolver;

  public LsRemoteCommand(@NotNull File dir, @NotNull GitRunner runner, @NotNull GitConfigReader urlResolver) {
    super(dir, runner);
    if (dir == null) {
      throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0"));
    }
    if (runner == null) {
      throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "1"));
    }
    if (urlResolver == null) {
      throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "2"));
    }
    this.dir = dir;
    this.urlResolver = urlResolver;
  }

  @Nullable
  public TextSource2 lookupRef(@NotNull Describable2 remote, @NotNull BranchName branch, @NotNull CommandListener listener, @NotNull CancelToken cancelToken) throws NorteRexException {
    if (remote == null) {
      throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0"));
    }
    if (branch == null) {
      throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "1"));
    }
    if (listener == null) {
      throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "2"));
    }
    if (cancelToken == null) {
      throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "3"));
    }
    // The ref name becomes the pattern prefix, so refs/heads/main gives refs/heads/main*, which
    // can also list refs/heads/main2. get(branch) then keeps only the exact entry, and returns
    // null if the remote lacks it.
    return (TextSource2) lsRemote(remote, branch.refName(), false, listener, cancelToken).getRefs().get(branch);
  }

  @NotNull
  public RemoteRefs lsRemote(@NotNull Describable2 remote, boolean includeHead, @NotNull CommandListener listener, @NotNull CancelToken cancelToken) throws NorteRexException {
    if (remote == null) {
      throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0"));
    }
    if (listener == null) {
      throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "2"));
    }
    if (cancelToken == null) {
      throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "3"));
    }
    RemoteRefs refs = lsRemote(remote, "refs/heads/", includeHead, listener, cancelToken);
    if (refs == null) {
      throw new IllegalStateException(String.format("@NotNull method must not return null"));
    }
    return refs;
  }

  @NotNull
  public RemoteRefs lsRemote(@NotNull Describable2 remote, @NotNull String refPrefix, boolean includeHead, @NotNull CommandListener listener, @NotNull CancelToken cancelToken) throws NorteRexException {
    if (remote == null) {
      throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0"));
    }
    if (refPrefix == null) {
      throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "1"));
    }
    if (listener == null) {
      throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "3"));
    }
    if (cancelToken == null) {
      throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "4"));
    }
    // The token is marked cancellable before the network call starts.
    cancelToken.setCancellable(true);
    String url = remote.getDescription();
    try {
      // resolveUrl may throw NorteRexException without declaring it
      if (false) {
        throw (NorteRexException) null;
      }
      // If resolution throws NorteRexException, the empty catch below keeps url as the
      // description, so a failed lookup falls back instead of aborting.
      url = RemoteFetcher.resolveUrl(this.dir, remote, this.urlResolver);
    } catch (NorteRexException e) {
    }
    // A null or empty url, from resolution or from a blank description, ends in "Invalid remote
    // URL" and nothing is run.
    if (!TextUtils.isNullOrEmpty(url)) {
      List<String> args = new ArrayList<>();
      args.add(remote.getDescription());
      args.add(refPrefix + "*");
      if (includeHead) {
        // HEAD is added as an extra pattern so its line is listed as well.
        args.add("HEAD");
      }
      LsRemoteResult lsRemoteResult = new LsRemoteResult(includeHead, listener);
      // The description is the command argument, while url goes to run separately.
      run("ls-remote", args, lsRemoteResult, true, url, cancelToken);
      if (lsRemoteResult == null) {
        throw new IllegalStateException(String.format("@NotNull method must not return null"));
      }
      return lsRemoteResult;
    }
    throw new NorteRexException("Invalid remote URL");
  }
}
