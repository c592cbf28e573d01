/*
 * Defines the program's action identifiers as public static final ActionId constants. Each one is
 * created once, when the class is initialized, by passing a string key to ActionId.of. The
 * constants sit in groups under section comments by feature area. The class holds only these
 * fields and has no methods, so it does no lookup or registration of its own. A field's name and
 * its string key are spelled alike in all but one case, assumeUnchangedToggle.
 */
package norterex;

public final class ActionIds
{
  // Bisect actions
  public static final ActionId bisectStart = ActionId.of("bisectStart");
  /**
   * Bisect identifiers. The key passed to ActionId.of is spelled exactly like the field name, with
   * the single exception of assumeUnchangedToggle further down. Searching for a field name
   * therefore also finds its key.
   */
  public static final ActionId bisectGood = ActionId.of("bisectGood");
  public static final ActionId bisectBad = ActionId.of("bisectBad");
  public static final ActionId bisectExit = ActionId.of("bisectExit");

  // Branching actions
  public static final ActionId branchAbort = ActionId.of("branchAbort");
  /**
   * The Branching group holds more than branch-prefixed ids. changePhase, checkout, cherryPick,
   * merge, the rebase family, the reveal ids, revert and stripCommit also sit here. The section
   * comment, not the prefix, shows where an id is placed.
   */
  public static final ActionId branchAdd = ActionId.of("branchAdd");
  public static final ActionId branchAddTag = ActionId.of("branchAddTag");
  public static final ActionId changePhase = ActionId.of("changePhase");
  public static final ActionId checkout = ActionId.of("checkout");
  public static final ActionId cherryPick = ActionId.of("cherryPick");
  public static final ActionId branchClose = ActionId.of("branchClose");
  public static final ActionId branchDelete = ActionId.of("branchDelete");
  public static final ActionId merge = ActionId.of("merge");
  /**
   * There are six rebase keys. rebaseHeadTo and rebaseToHead differ only in word order, yet they
   * are distinct strings and so give distinct ActionId.of calls.
   */
  public static final ActionId rebaseAbort = ActionId.of("rebaseAbort");
  public static final ActionId rebaseContinue = ActionId.of("rebaseContinue");
  public static final ActionId rebaseHeadTo = ActionId.of("rebaseHeadTo");
  public static final ActionId rebaseInteractive = ActionId.of("rebaseInteractive");
  public static final ActionId rebaseSkip = ActionId.of("rebaseSkip");
  public static final ActionId rebaseToHead = ActionId.of("rebaseToHead");
  public static final ActionId branchRename = ActionId.of("branchRename");
  public static final ActionId branchResetTracking = ActionId.of("branchResetTracking");
  /**
   * revealCommit, revealCommitExtend and revealCommitWithHead are three separate keys. The suffix
   * is part of the string, not a modifier applied to one shared id.
   */
  public static final ActionId revealCommit = ActionId.of("revealCommit");
  public static final ActionId revealCommitExtend = ActionId.of("revealCommitExtend");
  public static final ActionId revealCommitWithHead = ActionId.of("revealCommitWithHead");
  public static final ActionId revert = ActionId.of("revert");
  public static final ActionId branchSetTracking = ActionId.of("branchSetTracking");
  public static final ActionId branchSplit = ActionId.of("branchSplit");
  public static final ActionId stripCommit = ActionId.of("stripCommit");

  // Branches actions
  public static final ActionId branchesSortByName = ActionId.of("branchesSortByName");
  /**
   * The three sort ids are ByName, ByNameReversed and ByTime. Below them come two git-flow filters
   * and two sectionize variants, each with its own key.
   */
  public static final ActionId branchesSortByNameReversed = ActionId.of("branchesSortByNameReversed");
  public static final ActionId branchesSortByTime = ActionId.of("branchesSortByTime");
  public static final ActionId branchesGitFlowRemoteOnly = ActionId.of("branchesGitFlowRemoteOnly");
  public static final ActionId branchesGitFlowTracked = ActionId.of("branchesGitFlowTracked");
  public static final ActionId branchesSectionize = ActionId.of("branchesSectionize");
  public static final ActionId branchesSectionizeCompact = ActionId.of("branchesSectionizeCompact");

  // Common actions
  public static final ActionId clearOutput = ActionId.of("clearOutput");
  public static final ActionId copyCommitMessage = ActionId.of("copyCommitMessage");
  public static final ActionId copyCommitId = ActionId.of("copyCommitId");
  public static final ActionId copyName = ActionId.of("copyName");
  public static final ActionId copyPath = ActionId.of("copyPath");
  public static final ActionId copyRelativePath = ActionId.of("copyRelativePath");
  public static final ActionId customize = ActionId.of("customize");
  public static final ActionId filterCommits = ActionId.of("filterCommits");
  public static final ActionId filterFiles = ActionId.of("filterFiles");
  public static final ActionId selectCommittableFiles = ActionId.of("selectCommittableFiles");
  public static final ActionId selectDirectory = ActionId.of("selectDirectory");
  public static final ActionId selectRoot = ActionId.of("selectRoot");

  // Flow actions
  public static final ActionId flowConfigure = ActionId.of("flowConfigure");
  public static final ActionId flowContext = ActionId.of("flowContext");
  public static final ActionId flowFeatureFinish = ActionId.of("flowFeatureFinish");
  public static final ActionId flowFeatureStart = ActionId.of("flowFeatureStart");
  public static final ActionId flowHotfixFinish = ActionId.of("flowHotfixFinish");
  public static final ActionId flowHotfixStart = ActionId.of("flowHotfixStart");
  public static final ActionId flowIntegrateDevelop = ActionId.of("flowIntegrateDevelop");
  public static final ActionId flowReleaseFinish = ActionId.of("flowReleaseFinish");
  public static final ActionId flowReleaseStart = ActionId.of("flowReleaseStart");
  public static final ActionId flowSupportStart = ActionId.of("flowSupportStart");

  // LFS actions
  public static final ActionId lfsInstall = ActionId.of("lfsInstall");
  public static final ActionId lfsPrune = ActionId.of("lfsPrune");
  public static final ActionId lfsTrack = ActionId.of("lfsTrack");
  public static final ActionId lfsLock = ActionId.of("lfsLock");
  public static final ActionId lfsUnlock = ActionId.of("lfsUnlock");

  // Local actions
  public static final ActionId add = ActionId.of("add");
  /**
   * This is the one key not spelled like its field. It is the lowercase, hyphenated
   * "assume-unchanged-toggle". Code that matches on the string rather than the field needs that
   * exact form.
   */
  public static final ActionId assumeUnchangedToggle = ActionId.of("assume-unchanged-toggle");
  public static final ActionId clean = ActionId.of("clean");
  public static final ActionId commit = ActionId.of("commit");
  public static final ActionId delete = ActionId.of("delete");
  public static final ActionId discard = ActionId.of("discard");
  public static final ActionId editCommitAuthor = ActionId.of("editCommitAuthor");
  public static final ActionId editCommitMessage = ActionId.of("editCommitMessage");
  public static final ActionId editLastCommitMessage = ActionId.of("editLastCommitMessage");
  /**
   * localGc lives in the Local group. debugRunGc in the Debug group is a different key.
   */
  public static final ActionId localGc = ActionId.of("localGc");
  public static final ActionId ignore = ActionId.of("ignore");
  public static final ActionId ignoreReveal = ActionId.of("ignoreReveal");
  public static final ActionId indexEditor = ActionId.of("indexEditor");
  public static final ActionId squashCommits = ActionId.of("squashCommits");
  public static final ActionId remove = ActionId.of("remove");
  public static final ActionId rename = ActionId.of("rename");
  public static final ActionId reset = ActionId.of("reset");
  public static final ActionId resolve = ActionId.of("resolve");
  public static final ActionId skipWorkTree = ActionId.of("skipWorkTree");
  /**
   * stage and unstage, like add and remove, are separate keys rather than one toggling id.
   */
  public static final ActionId stage = ActionId.of("stage");
  /**
   * The stash keys are apply, drop, rename, save and saveSelection. stashSave and
   * stashSaveSelection are distinct strings.
   */
  public static final ActionId stashApply = ActionId.of("stashApply");
  public static final ActionId stashDrop = ActionId.of("stashDrop");
  public static final ActionId stashRename = ActionId.of("stashRename");
  public static final ActionId stashSave = ActionId.of("stashSave");
  public static final ActionId stashSaveSelection = ActionId.of("stashSaveSelection");
  public static final ActionId undoLastCommit = ActionId.of("undoLastCommit");
  public static final ActionId unstage = ActionId.of("unstage");
  public static final ActionId worktreeAdd = ActionId.of("worktreeAdd");
  public static final ActionId worktreeRemove = ActionId.of("worktreeRemove");

  // Preview actions
  public static final ActionId previewCompareAutomatic = ActionId.of("previewCompareAutomatic");
  public static final ActionId previewCompareHeadVsIndex = ActionId.of("previewCompareHeadVsIndex");
  public static final ActionId previewCompareIndexVsWT = ActionId.of("previewCompareIndexVsWT");
  public static final ActionId previewRefresh = ActionId.of("previewRefresh");
  public static final ActionId previewUndo = ActionId.of("previewUndo");

  // Repository actions
  public static final ActionId repositoryAdd = ActionId.of("repositoryAdd");
  public static final ActionId repositoryAddGroup = ActionId.of("repositoryAddGroup");
  public static final ActionId repositoryClone = ActionId.of("repositoryClone");
  public static final ActionId repositoryClose = ActionId.of("repositoryClose");
  public static final ActionId repositoryFavorite = ActionId.of("repositoryFavorite");
  public static final ActionId repositoryOpen = ActionId.of("repositoryOpen");
  public static final ActionId repositoryOpenInNewWindow = ActionId.of("repositoryOpenInNewWindow");
  public static final ActionId openRootLog = ActionId.of("openRootLog");
  public static final ActionId openWorkingTree = ActionId.of("openWorkingTree");
  public static final ActionId repositoryRename = ActionId.of("repositoryRename");
  public static final ActionId repositoryRemove = ActionId.of("repositoryRemove");
  public static final ActionId repositorySearch = ActionId.of("repositorySearch");
  public static final ActionId repositorySelectObsolete = ActionId.of("repositorySelectObsolete");
  public static final ActionId repositorySettings = ActionId.of("repositorySettings");
  public static final ActionId repositoryEditConfig = ActionId.of("repositoryEditConfig");
  public static final ActionId repositoryEditConfigUser = ActionId.of("repositoryEditConfigUser");

  /**
   * The ids from here to saveAs have no section comment of their own. They follow the Repository
   * group but are not labeled as part of it.
   */
  public static final ActionId annotate = ActionId.of("annotate");
  public static final ActionId investigate = ActionId.of("investigate");
  public static final ActionId conflictSolver = ActionId.of("conflictSolver");
  public static final ActionId log = ActionId.of("log");
  public static final ActionId open = ActionId.of("open");
  public static final ActionId showChanges = ActionId.of("showChanges");
  public static final ActionId compareWithWorkingTree = ActionId.of("compareWithWorkingTree");
  public static final ActionId saveAs = ActionId.of("saveAs");

  // Remote actions
  public static final ActionId remoteAdd = ActionId.of("remoteAdd");
  public static final ActionId remoteDelete = ActionId.of("remoteDelete");
  public static final ActionId remoteProperties = ActionId.of("remoteProperties");
  public static final ActionId remoteFetch = ActionId.of("remoteFetch");
  public static final ActionId remoteFetchMore = ActionId.of("remoteFetchMore");
  public static final ActionId fetch = ActionId.of("fetch");
  public static final ActionId push = ActionId.of("push");
  public static final ActionId pushCommits = ActionId.of("pushCommits");
  public static final ActionId pushTo = ActionId.of("pushTo");
  public static final ActionId pushToGerrit = ActionId.of("pushToGerrit");
  public static final ActionId remoteRename = ActionId.of("remoteRename");
  public static final ActionId setDepth = ActionId.of("setDepth");
  public static final ActionId sync = ActionId.of("sync");

  // Review actions
  public static final ActionId reviewCommentCreate = ActionId.of("reviewCommentCreate");
  public static final ActionId previewCommentNext = ActionId.of("previewCommentNext");
  public static final ActionId previewCommentPrevious = ActionId.of("previewCommentPrevious");
  public static final ActionId reviewConfigure = ActionId.of("reviewConfigure");
  public static final ActionId reviewDumpDatabase = ActionId.of("reviewDumpDatabase");
  public static final ActionId reviewPullRequestCreate = ActionId.of("reviewPullRequestCreate");
  public static final ActionId reviewShowClosedPullRequests = ActionId.of("reviewShowClosedPullRequests");
  public static final ActionId reviewSync = ActionId.of("reviewSync");
  public static final ActionId reviewPullRequestIntegrate = ActionId.of("reviewPullRequestIntegrate");

  // Submodule actions
  public static final ActionId submoduleRegister = ActionId.of("submoduleRegister");
  public static final ActionId submoduleDeactivate = ActionId.of("submoduleDeactivate");
  public static final ActionId submoduleDeinit = ActionId.of("submoduleDeinit");
  public static final ActionId submoduleInit = ActionId.of("submoduleInit");
  public static final ActionId submoduleReset = ActionId.of("submoduleReset");
  public static final ActionId submoduleSync = ActionId.of("submoduleSync");
  public static final ActionId submoduleUnregister = ActionId.of("submoduleUnregister");

  // View actions
  public static final ActionId viewFromSubmodules = ActionId.of("viewFromSubmodules");
  public static final ActionId viewIgnored = ActionId.of("viewIgnored");
  public static final ActionId viewRenameSource = ActionId.of("viewRenameSource");
  public static final ActionId refresh = ActionId.of("refresh");
  public static final ActionId viewRecursive = ActionId.of("viewRecursive");
  public static final ActionId viewSkipped = ActionId.of("viewSkipped");
  public static final ActionId viewStaged = ActionId.of("viewStaged");
  public static final ActionId viewToolBar = ActionId.of("viewToolBar");
  public static final ActionId viewUnchanged = ActionId.of("viewUnchanged");
  public static final ActionId viewUnchangedAssumed = ActionId.of("viewUnchangedAssumed");
  public static final ActionId viewUnversioned = ActionId.of("viewUnversioned");
  public static final ActionId viewStyleMixed = ActionId.of("viewStyleMixed");
  public static final ActionId viewStyleIndex = ActionId.of("viewStyleIndex");
  public static final ActionId viewStyleWorkingTree = ActionId.of("viewStyleWorkingTree");
  public static final ActionId filesTreeView = ActionId.of("filesTreeView");
  public static final ActionId filesFlatView = ActionId.of("filesFlatView");

  // Window actions
  public static final ActionId windowClose = ActionId.of("windowClose");
  public static final ActionId windowLayoutSetMain = ActionId.of("windowLayoutSetMain");
  public static final ActionId windowLayoutSetReview = ActionId.of("windowLayoutSetReview");
  public static final ActionId logRepository = ActionId.of("logRepository");
  public static final ActionId windowMaximizeRestore = ActionId.of("windowMaximizeRestore");
  public static final ActionId newWindow = ActionId.of("newWindow");
  public static final ActionId windowHideView = ActionId.of("windowHideView");
  public static final ActionId windowBranches = ActionId.of("windowBranches");
  public static final ActionId windowChanges = ActionId.of("windowChanges");
  public static final ActionId windowComments = ActionId.of("windowComments");
  public static final ActionId windowCommitMessage = ActionId.of("windowCommitMessage");
  public static final ActionId windowCommits = ActionId.of("windowCommits");
  public static final ActionId windowDetails = ActionId.of("windowDetails");
  public static final ActionId windowDirectories = ActionId.of("windowDirectories");
  public static final ActionId windowFiles = ActionId.of("windowFiles");
  public static final ActionId windowJournal = ActionId.of("windowJournal");
  public static final ActionId windowOutput = ActionId.of("windowOutput");
  public static final ActionId windowWorkingTree = ActionId.of("windowWorkingTree");

  // Debug actions
  public static final ActionId debugAllocateMemory = ActionId.of("debugAllocateMemory");
  public static final ActionId debugCreateThreadDumps = ActionId.of("debugCreateThreadDumps");
  public static final ActionId debugCreateHeapDump = ActionId.of("debugCreateHeapDump");
  public static final ActionId debugEnableRefreshTraceLogging = ActionId.of("debugEnableRefreshTraceLogging");
  public static final ActionId debugEndlessOperation = ActionId.of("debugEndlessOperation");
  public static final ActionId debugLogOpenRepositories = ActionId.of("debugLogOpenRepositories");
  public static final ActionId debugLogFileMonitorEvents = ActionId.of("debugLogFileMonitorEvents");
  public static final ActionId debugLogFileMonitorState = ActionId.of("debugLogFileMonitorState");
  public static final ActionId debugNativeCrash = ActionId.of("debugNativeCrash");
  public static final ActionId debugRunGc = ActionId.of("debugRunGc");
  public static final ActionId debugThrowVisibleException = ActionId.of("debugThrowVisibleException");
  public static final ActionId debugThrowSilentException = ActionId.of("debugThrowSilentException");

  // Application actions
  public static final ActionId about = ActionId.of("about");
  public static final ActionId checkForNewVersion = ActionId.of("checkForNewVersion");
  public static final ActionId checkForLatestBuild = ActionId.of("checkForLatestBuild");
  public static final ActionId contactSupport = ActionId.of("contactSupport");
  public static final ActionId licenseAgreement = ActionId.of("licenseAgreement");
  public static final ActionId mailingList = ActionId.of("mailingList");
  public static final ActionId openDocumentation = ActionId.of("openDocumentation");
  public static final ActionId register = ActionId.of("register");

  /**
   * findObject, exit and preferences follow the Application group without a section comment.
   */
  public static final ActionId findObject = ActionId.of("findObject");
  public static final ActionId exit = ActionId.of("exit");
  public static final ActionId preferences = ActionId.of("preferences");

  // Commits window actions

  public static final ActionId groupBranchCommitTogether = ActionId.of("groupBranchCommitTogether");

  /**
   * This belongs to the Commits window group begun by groupBranchCommitTogether just above. The
   * group continues with navigation (children, parents, previous commit, working tree), anchor
   * setting and the two menuExtra ids.
   */
  public static final ActionId includeTrackedRemoteBranches = ActionId.of("includeTrackedRemoteBranches");
  public static final ActionId gotoChildrenCommit = ActionId.of("gotoChildrenCommit");
  public static final ActionId gotoParentsCommit = ActionId.of("gotoParentsCommit");
  public static final ActionId viewSetAnchorCommit = ActionId.of("viewSetAnchorCommit");
  public static final ActionId revealPrevCommit = ActionId.of("revealPrevCommit");
  public static final ActionId revealWorkingTree = ActionId.of("revealWorkingTree");
  public static final ActionId branchMenuExtra = ActionId.of("branchMenuExtra");
  public static final ActionId commitMenuExtra = ActionId.of("commitMenuExtra");

  /**
   * Log display options: working-tree/index rows as Permanent or OnDemand, first-parent only, and
   * four coloring modes (Default, Branch, Merge, Legacy).
   */
  public static final ActionId logWorkingTreeIndexPermanent = ActionId.of("logWorkingTreeIndexPermanent");
  public static final ActionId logWorkingTreeIndexOnDemand = ActionId.of("logWorkingTreeIndexOnDemand");
  public static final ActionId logShowOnlyFirstParents = ActionId.of("logShowOnlyFirstParents");
  public static final ActionId logCommitsColoringDefault = ActionId.of("logCommitsColoringDefault");
  public static final ActionId logCommitsColoringBranch = ActionId.of("logCommitsColoringBranch");
  public static final ActionId logCommitsColoringMerge = ActionId.of("logCommitsColoringMerge");
  public static final ActionId logCommitsColoringLegacy = ActionId.of("logCommitsColoringLegacy");

}
