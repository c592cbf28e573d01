/*
 * Ranks a log commit by the Git-Flow categories of the branches that point at it, using an order
 * read once from BranchOrderProp when the class loads. A priority is the index of a category in
 * that configured list, so a lower number comes earlier in the order. getMin delegates to
 * getPriority, which takes the smallest index over the commit's refs. getMax always yields null
 * through getDefaultPriority.
 */
package norterex;

import java.util.HashSet;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

class BranchOrderPriority extends DelegatingPositions
  {
  private static final Logger2 log = LoggerFactory.getLogger("norterex.log.graph.cache");

  /**
   * Each priority is the index of its token in the configured list; with the default order develop
   * is 0, feature 1, release 2, master 3, hotfix 4 and support 5.
   */
  private static final int DEVELOP_PRIORITY;
  private static final int FEATURE_PRIORITY;
  private static final int RELEASE_PRIORITY;
  private static final int MASTER_PRIORITY;
  private static final int HOTFIX_PRIORITY;
  private static final int SUPPORT_PRIORITY;

  static
  {
  String customOrder = new BranchOrderProp().getValue();
  List defaultTokens = TextUtils.splitWithDelimiters("develop,feature,release,master,hotfix,support", ", ", false);
  List tokens = TextUtils.splitWithDelimiters(customOrder, ", ", false);
  // Comparing as sets ignores order, so any permutation of the six tokens passes; a mismatch only
  // logs a warning, and the custom list is still used for the indexes below.
  if (!new HashSet(tokens).equals(new HashSet(defaultTokens)))
    {
    log.warn( "Invalid custom log priorities '" + customOrder + "', because not exactly following set of tokens has been used '" + "develop,feature,release,master,hotfix,support" + "'");
    }

  DEVELOP_PRIORITY = tokens.indexOf("develop");
  FEATURE_PRIORITY = tokens.indexOf("feature");
  RELEASE_PRIORITY = tokens.indexOf("release");
  MASTER_PRIORITY = tokens.indexOf("master");
  HOTFIX_PRIORITY = tokens.indexOf("hotfix");
  SUPPORT_PRIORITY = tokens.indexOf("support");
  }
  private final GitFlowConfig branchClassifier;

  public BranchOrderPriority(@NotNull Positions positions, @NotNull GitFlowConfig branchClassifier)
    {
    super(positions);
    //noinspection ConstantConditions
      if (positions == null)
      {
         throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0"));
      }
      //noinspection ConstantConditions
      if (branchClassifier == null)
      {
         throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "1"));
      }
      this.branchClassifier = branchClassifier;
  }

    @Nullable
    public Integer getPriority(LogCommitRow commit)
    {
        // A commit without refs gets no priority.
        List items = commit.getRefs();
        if ( items.isEmpty() )
        {
            return null;
        }
        List parents = commit.getParents();
        // A commit whose only parent is hidden gets no priority either.
        if ( parents.size() == 1 && (( LogCommitRow ) ( parents.get( 0 ) )).isHidden() )
        {
          return null;
        }

        // Integer.MAX_VALUE marks that no branch has matched yet and turns into null at the end.
        // Example: refs feature/x and master under the default order give min(1, 3) = 1.
        int result = Integer.MAX_VALUE;
        for ( Object itemObj : items )
        {
            BranchListItem item = ( BranchListItem ) itemObj;
            BranchName branch = item.getBranch();
            // The checks run in a fixed order and each branch lands in the first category it
            // matches, develop first; a branch that matches none leaves result unchanged.
            if ( branchClassifier.matchesDevelop( branch, true )  )
            {
                result = Math.min( DEVELOP_PRIORITY, result );
            }
            else if (branchClassifier.isFeatureBranch(branch))
            {
                result = Math.min(FEATURE_PRIORITY, result);
            }
            else if (branchClassifier.isReleaseBranch(branch))
            {
                result = Math.min(RELEASE_PRIORITY, result);
            }
            else if (branchClassifier.matchesMaster(branch, true)  )
            {
                result = Math.min(MASTER_PRIORITY, result);
            }
            else if (branchClassifier.isHotfixBranch(branch))
            {
                result = Math.min(HOTFIX_PRIORITY, result);
            }
            else if (branchClassifier.isSupportBranch(branch))
            {
                result = Math.min(SUPPORT_PRIORITY, result);
            }
        }

    return result != Integer.MAX_VALUE ? result : null;
  }

    @Nullable
    public Integer getDefaultPriority(LogCommitRow commit)
    {
        return null;
    }

    @Override
    @Nullable
    public Integer getMax(Object commit)
    {
        return getDefaultPriority((LogCommitRow) commit);
    }

    @Override
    @Nullable
    public Integer getMin(Object commit)
    {
        return getPriority((LogCommitRow) commit);
    }
}
