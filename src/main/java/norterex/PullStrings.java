/*
 * Each method returns a fixed English string. Only pullSubmoduleQuestion and localizedName build
 * their result, the first from a path and the second from rawName. No state is kept, so the
 * methods can be called in any order.
 */
package norterex;

/**
 * Fixed English labels and messages for the pull, fetch and submodule dialogs, and the pull command's
 * names (localizedName appends an ellipsis to the raw name).
 */
public final class PullStrings
{

  /**
   * pullTitle, pullButton, pullSubmoduleButton and rawName each return their own "Pull" literal,
   * so editing one leaves the others unchanged.
   */
  public static String pullTitle()
  {
    return "Pull";
  }

  public static String pullMerge() {
    return "Pull (Merge)";
  }

  public static String pullMergeNoCommit() {
    return "Pull (Merge, no commit)";
  }

  public static String pullRebase() {
    return "Pull (Rebase)";
  }

  public static String fetch()
  {
    return "Fetch";
  }

  public static String mergeFetchedChanges()
  {
    return "Merge fetched remote changes";
  }

  public static String rebaseOntoFetchedChanges()
  {
    return "Rebase local branch onto fetched changes";
  }

  public static String updateRegisteredSubmodules() {
    return "Update registered submodules";
  }

  public static String initializeNewSubmodules() {
    return "Initialize new submodules";
  }

  public static String pruneObsoleteRemoteBranches()
  {
    return "Prune obsolete remote tracked branches";
  }

  public static String pullButton()
  {
    return "Pull";
  }

  public static String pullSubmoduleTitle()
  {
    return "Pull Submodule";
  }

  /**
   * The path is rendered with PathUtils2.toRelativeString and wrapped in single quotes inside the
   * question.
   */
  public static String pullSubmoduleQuestion(UnixPath path)
  {
    return "Do you want to pull submodule '" + PathUtils2.toRelativeString(path) + "'?";
  }

  public static String pullSubmoduleDetails()
  {
    return "The git infrastructure for this submodule will be initialized and all commits will be pulled.";
  }

  public static String pullSubmoduleButton() {
    return "Pull";
  }

  public static String alwaysFetchFromSubmodule() {
    return "Always fetch new commits, tags and branches from submodule";
  }

  public static String noRemoteFound() {
    return "No remote repository has been found.";
  }

  public static String addRemoteFirst() {
    return "You first need to add a remote repository to pull from.";
  }

  public static String pullOrFetchTitle() {
    return "Pull or Fetch";
  }

  public static String remoteLabel() {
    return "Remote";
  }

  public static String getMergeOrRebaseTitle() {
    return "Merge or Rebase";
  }

  public static String localizedName() {
    return DialogStrings.appendEllipsis(rawName());
  }

  /**
   * name() and localizedName() both derive from rawName(), so changing rawName changes both.
   */
  public static String name() {
    return rawName();
  }

  public static String description() {
    return "Fetch commits from a remote repository and (optionally) integrate them with possible local commits.";
  }

  public static String rawName() {
    return "Pull";
  }

  public static String fetchFromName() {
    return "Fetch From";
  }
}
