/*
 * Works out the svn:mergeinfo to record for one Git commit on a Subversion branch. getMergeInfo
 * starts from the merge info the revision mapper holds for the commit. For a merge commit it adds
 * the info gathered from commits reachable through the second and later parents. It then joins the
 * svn:mergeinfo property read from Subversion for the fetched commit that findMergeSourceId
 * reports, and, unless disabled, subtracts what the first-parent history already carries. Path
 * keys are rewritten against the branch spec and their ranges collapsed by collapseMergeRanges.
 * The commit, its first-parent history and the branch path are loaded once and cached, so one
 * instance serves one commit.
 */
package norterex;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import lombok.SneakyThrows;
import org.eclipse.jgit.revwalk.RevCommit;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.tmatesoft.svn.core.SVNException;
import org.tmatesoft.svn.core.SVNMergeRange;
import org.tmatesoft.svn.core.SVNMergeRangeList;
import org.tmatesoft.svn.core.SVNProperties;
import org.tmatesoft.svn.core.io.SVNRepository;

public class MergeInfoCalculator
{
   private final GitSvnRepository repository;
   private final SvnRemote svnContext;
   private final CommitHash commitId;
   private final BranchBinding mergeEntry;
   /**
    * True by default; when false, getMergeInfo keeps the merge info that the first-parent history
    * already records.
    */
   private boolean mergeInfoEnabled;
   /**
    * branchPath, mergedCommits and headCommit are filled by their getters on first use and reused
    * afterwards.
    */
   private String branchPath;
   private List mergedCommits;
   private RevCommit headCommit;

   public MergeInfoCalculator(GitSvnRepository repository, SvnRemote svnRef, BranchBinding mergeEntry, CommitHash commitId)
   {
      this.repository = repository;
      svnContext = svnRef;
      this.commitId = commitId;
      this.mergeEntry = mergeEntry;
      this.mergeInfoEnabled = true;
   }

   public void setMergeInfoEnabled(boolean enabled)
   {
      mergeInfoEnabled = enabled;
   }

   private boolean isMergeInfoEnabled()
   {
      return mergeInfoEnabled;
   }

   @Nullable
   public CommitMetadata getMergeInfo()
   {
      SvnProperties baseMergeInfo = getBaseMergeInfo();
      if(baseMergeInfo == null)
         return  null;

      // A null base has already returned null above, so mergeWith is always called on a value.
      SvnProperties mergeInfo = baseMergeInfo.mergeWith(getRepositoryMergeInfo());

      if(isMergeInfoEnabled())
         mergeInfo = mergeWithCommitInfo(mergeInfo);

      return new CommitMetadata(mergeInfo);
   }

   /**
    * Union of the merge info the revision mapper holds for this commit and, for a merge commit
    * given a merge entry, the info from the merged-in parents.
    */
   @Nullable
   public SvnProperties getBaseMergeInfo()
   {
      return SvnProperties.merge(getBranchMergeInfo(), getMergeParentInfo());
   }

   /**
    * Rewrites each path key that PathUtils3.isAncestor relates to the remote's relative path. The
    * key is made relative to that path and matched to a fetch binding of the branch spec, and its
    * range list is collapsed against the revisions known for that branch. Keys with no relation or
    * no binding keep their ranges unchanged. Returns a new SvnProperties; null input gives null.
    */
   @Nullable
   public SvnProperties adjustMergeInfo(@Nullable SvnProperties mergeInfo)
   {
      if(mergeInfo == null)
         return null;

      String relativePath = svnContext.getRelativePath();
      // A sorted copy, so keys are handled in path order; setValue below only replaces values,
      // which a TreeMap allows during iteration.
      Map ranges = new TreeMap(mergeInfo.getRanges());
      BaseTree branches = svnContext.getRemote().getBranchSpec();

      for(Object o: ranges.entrySet())
      {
         Map.Entry bindings = (Map.Entry) o;
         // Keys lose a leading slash before being compared with the remote's relative path.
         String remotePath = PathUtils3.stripLeadingSlash((String) bindings.getKey());
         if(!PathUtils3.isAncestor(remotePath, relativePath, false))
            continue;

         remotePath = PathUtils3.relativize(relativePath, remotePath);
         BranchBinding branch = branches.findFetchBinding(remotePath);
         if(branch == null)
            continue;

         // With the bound branch's revision ids, collapseMergeRanges joins ranges whose gap holds
         // none of that branch's revisions.
         RevisionHistory foreignBranch = svnContext.getBranch(branch.getRemoteRef());
         long[] mergedRevs = foreignBranch.getRevisionIds();
         bindings.setValue(collapseMergeRanges((SVNMergeRangeList) bindings.getValue(), mergedRevs));
      }

      return new SvnProperties(ranges);
   }

   /**
    * Removes from mergeInfo what the first-parent history already records; if that history yields
    * null, mergeInfo is returned unchanged.
    */
   @Nullable
   private SvnProperties mergeWithCommitInfo(@Nullable SvnProperties mergeInfo)
   {
      if(mergeInfo == null)
         return null;

      SvnProperties commitInfo = getCommitsMergeInfo();
      return commitInfo == null? mergeInfo: mergeInfo.subtract(commitInfo);
   }

   @Nullable
   private SvnProperties getCommitsMergeInfo()
   {
      final SvnProperties commitTree = adjustMergeInfo(collectHistoryMergeInfo());
      return commitTree;
   }

   /**
    * Builds merge info rooted at the branch path from every commit in the first-parent history,
    * each commit adding its mapped branch path and Subversion revision.
    */
   @Nullable
   private SvnProperties collectHistoryMergeInfo()
   {
      SvnPropertiesBuilder mergeInfo = new SvnPropertiesBuilder(getBranchPath());

      for(RevCommit commitInfo: (List<RevCommit>) getMergedCommits())
         mergeInfo = accumulateMergeInfo(mergeInfo, commitInfo);

      SvnProperties result = mergeInfo.build();
      return result;
   }

   /**
    * Adds one entry for a commit that the remote tracker maps to a Subversion location within this
    * remote. Commits with no tracked metadata or no matching branch mapping leave the builder as
    * it was. The same builder is returned, so callers can fold it over a list.
    */
   @NotNull
   private SvnPropertiesBuilder accumulateMergeInfo(@NotNull SvnPropertiesBuilder mergeInfo, @NotNull RevCommit commitInfo)
   {
      if(mergeInfo == null)
         throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", new Object[]{"0"}));
      if(commitInfo == null)
         throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", new Object[]{"1"}));

      CommitHash commitHash = Diagnostics.requireNotNull(CommitHash.fromNullableId(commitInfo.getId()));
      CommitMeta meta = repository.getRemoteTracker().findTree(commitHash);
      if(meta == null)
         return mergeInfo;

      BranchMapping entry = repository.findRemoteLocation(meta.getUrl(), svnContext.getRemote());
      if(entry == null)
         return mergeInfo;

      mergeInfo.add(entry.getBranch().getLocal(), meta.getRevision());
      return mergeInfo;
   }

   private SvnProperties getBranchMergeInfo()
   {
      CommitInfoSource mapper = repository.getRevisionMapper();
      return (mapper.resolveCommit(CommitHash.fromId(getCommit())).getValue());
   }

   /**
    * Null for commits with fewer than two parents or when no merge entry was given; otherwise the
    * commits reached from the merged-in parents are walked and their merge info is combined.
    */
   private SvnProperties getMergeParentInfo()
   {
      if(getCommit().getParentCount() <= 1)
         return null;

      if(mergeEntry == null)
         return null;

      List summaries = walkCommits(getParentCommits());
      SvnProperties properties = mergeInfoOfCommits(summaries);
      return properties;
   }

   /**
    * Parses the svn:mergeinfo text read for the merge source commit; that text is null when there
    * is no source or the source has no Subversion location.
    */
   @Nullable
   private SvnProperties getRepositoryMergeInfo()
   {
      String abbrevId = getMergeInfoText();
      return SvnProperties.parse(abbrevId);
   }

   @Nullable
   private String getMergeInfoText()
   {
      CommitHash commitId = findMergeSourceId();
      if(commitId == null)
         return null;

      String mergeInfoProperty = readMergeInfoText(commitId);
      return mergeInfoProperty;
   }

   /**
    * Looks up the Subversion URL and revision the remote tracker holds for the commit, resolves
    * them to a branch mapping, and reads svn:mergeinfo from that branch's local path at that
    * revision; null when either lookup fails.
    */
   @Nullable
   private String readMergeInfoText(@NotNull CommitHash commitId)
   {
      if(commitId == null)
         throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", new Object[]{"0"}));

      CommitMeta meta = repository.getRemoteTracker().findTree(commitId);
      if(meta == null)
         return null;

      BranchMapping entry = repository.resolveRemoteLocation(meta);
      if(entry == null)
         return null;

      return fetchMergeInfoProperty(entry.getBranch().getLocal(), meta.getRevision());
   }

   /**
    * A fetch context is created at this commit and made to count commits before its fetched commit
    * is read; the result is that commit's id, or null.
    */
   @Nullable
   private CommitHash findMergeSourceId()
   {
      CommitHash commitId = CommitHash.fromId(getCommit());
      BranchBuilder builder = repository.createFetchContext(commitId);
      builder.countCommits();
      return CommitHash.fromNullableId(builder.getFetchedCommit());
   }

   /**
    * Reads the directory properties of path at the given revision through SVNKit, and the entry
    * list passed in is discarded. Returns null when the directory has no svn:mergeinfo property.
    */
   @Nullable
   @SneakyThrows
   private String fetchMergeInfoProperty(String path, long commitId)
   {
      SVNProperties properties = new SVNProperties();
      SVNRepository repository = svnContext.getRepositoryUnchecked();
      try
      {
         repository.getDir(path, commitId, properties, new ArrayList());
      } catch(SVNException e)
      {
         // An SVNException is rethrown wrapped as a GitException, and the finally block closes the
         // session on success and failure alike.
         throw GitException.wrap(e);
      } finally {
         repository.closeSession();
      }

      String mergeInfo = properties.getStringValue("svn:mergeinfo");
      return mergeInfo;
   }

   /**
    * Index 0 exists whenever this runs: computeMergeInfoDiff is reached only for merge commits.
    */
   @NotNull
   private RevCommit getFirstParentCommit()
   {
      RevCommit revCommit = getParentCommits()[0];
      if(revCommit == null)
         throw new IllegalStateException(String.format("@NotNull method must not return null", new Object[0]));
      return revCommit;
   }

   @NotNull
   private RevCommit getCommit()
   {
      if(headCommit == null)
         headCommit = repository.getCommit(commitId);
      RevCommit revCommit = headCommit;
      if(revCommit == null)
         throw new IllegalStateException(String.format("@NotNull method must not return null", new Object[0]));
      return revCommit;
   }

   @NotNull
   private RevCommit[] getParentCommits()
   {
      RevCommit[] parentCommits = getCommit().getParents();
      Diagnostics.requireNotNull((Object[])parentCommits);
      if(parentCommits == null)
         throw new IllegalStateException(String.format("@NotNull method must not return null", new Object[0]));
      return parentCommits;
   }

   /**
    * Folds the merge info of each walked commit into one value, starting from null; one
    * CommitPathFinder rooted at this commit serves every lookup.
    */
   @Nullable
   private SvnProperties mergeInfoOfCommits(@NotNull List commitInfos)
   {
      if(commitInfos == null)
         throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", new Object[]{"0"}));

      SvnProperties mergeInfo = null;
      CommitPathFinder finder = new CommitPathFinder(repository, getCommit());

      for(Object commitInfo1: commitInfos)
      {
         RevCommit commitInfo = (RevCommit) commitInfo1;
         mergeInfo = SvnProperties.merge(mergeInfo, mergeInfoOfCommit(finder, commitInfo));
      }

      return mergeInfo;
   }

   @Nullable
   private SvnProperties mergeInfoOfCommit(CommitPathFinder mergeEntry, @NotNull RevCommit from)
   {
      if(from == null)
         throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", new Object[]{"1"}));

      SvnProperties mergeInfo = computeMergeInfoDiff(mergeEntry, from);
      return adjustMergeInfo(mergeInfo);
   }

   /**
    * Walks back from the merged-in parents with an unordered walk filtered by
    * MappedBranchCommitFilter; the walk source is disposed in finally even if the walk throws.
    */
   @NotNull
   private List walkCommits(@NotNull RevCommit[] commits)
   {
      if(commits == null)
         throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", new Object[]{"0"}));
      CommitWalkSource builder = new CommitWalkSource(repository);
      builder.setOrdered(false);
      builder.setFilter(new MappedBranchCommitFilter(repository));

      try
      {
         List foundCommits = walkCommitsWith(commits, builder);
         if(foundCommits == null)
            throw new IllegalStateException(String.format("@NotNull method must not return null", new Object[0]));
         return foundCommits;
      } finally
      {
         builder.dispose();
      }
   }

   @NotNull
   private List walkCommitsWith(@NotNull RevCommit[] startCommits, @NotNull CommitWalkSource builder)
   {
      if(startCommits == null)
         throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", new Object[]{"0"}));
      if(builder == null)
         throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", new Object[]{"1"}));

      markMergedParents(startCommits, builder);
      List commits = collectWalkedCommits(builder);
      if(commits == null)
         throw new IllegalStateException(String.format("@NotNull method must not return null", new Object[0]));

      return commits;
   }

   /**
    * Drains the cursor into a list of distinct commits. Null entries are skipped, and duplicates
    * are found by comparing ids against the list built so far. Each kept commit is re-read through
    * repository.getCommit.
    */
   @NotNull
   private List collectWalkedCommits(CommitWalkSource builder)
   {
      List latestCommits = new ArrayList();
      LogEntryCursor cursor = builder.open();
      while(cursor.hasNext())
      {
         RevCommit commitInfo = (RevCommit) cursor.next();
         if(commitInfo == null || latestCommits.contains(commitInfo))
            continue;

         CommitHash commitHash = Diagnostics.requireNotNull(CommitHash.fromNullableId(commitInfo));
         commitInfo = repository.getCommit(commitHash);
         latestCommits.add(commitInfo);
      }

      if(latestCommits == null)
         throw new IllegalStateException(String.format("@NotNull method must not return null", new Object[0]));

      return latestCommits;
   }

   private void markMergedParents(@NotNull RevCommit[] startCommits, @NotNull CommitWalkSource builder)
   {
      if(startCommits == null)
         throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", new Object[]{"0"}));
      if(builder == null)
         throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", new Object[]{"1"}));

      // the first parent is skipped, only the merged-in parents are walked
      for(int i = 1; i < startCommits.length; i++)
      {
         CommitHash commitId = Diagnostics.requireNotNull(CommitHash.fromNullableId(startCommits[i]));
         builder.addStart(commitId);
      }
   }

   /**
    * Returns null for the first parent itself. Otherwise joins the merge info built from the
    * commits on the path CommitPathFinder finds for the given commit with the svn:mergeinfo read
    * from Subversion for that commit.
    */
   @Nullable
   private SvnProperties computeMergeInfoDiff(@NotNull CommitPathFinder mergeEntry, @NotNull RevCommit commitInfo)
   {
      if(mergeEntry == null)
         throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", new Object[]{"0"}));
      if(commitInfo == null)
         throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", new Object[]{"1"}));

      if(getFirstParentCommit().getId().equals(commitInfo.getId()))
         return null;

      SvnProperties baseMergeInfo = computeCommitMergeInfo(mergeEntry, commitInfo);
      CommitHash commitHash = CommitHash.fromId(commitInfo);
      SvnProperties commitMergeInfo = SvnProperties.parse(readMergeInfoText(commitHash));
      return SvnProperties.merge(baseMergeInfo, commitMergeInfo);
   }

   /**
    * Starts a builder at the branch path and adds the mapped location of each commit on the path
    * the finder returns for commitInfo.
    */
   @Nullable
   private SvnProperties computeCommitMergeInfo(@NotNull CommitPathFinder mergeEntry, @NotNull RevCommit commitInfo)
   {
      if(mergeEntry == null)
         throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", new Object[]{"0"}));
      if(commitInfo == null)
         throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", new Object[]{"1"}));

      SvnPropertiesBuilder spb = new SvnPropertiesBuilder(getBranchPath());
      CommitPath commitPath = mergeEntry.findCommitPath(commitInfo);

      for(RevCommit c: (List<RevCommit>) commitPath.getCommits())
         spb = accumulateMergeInfo(spb, c);

      SvnProperties result = spb.build();
      return result;
   }

   /**
    * The first-parent history, loaded once; a root commit has no parents and gets an empty list.
    */
   @NotNull
   private List getMergedCommits()
   {
      if(mergedCommits == null)
         if(getParentCommits().length >= 1)
            mergedCommits = getCommitHistory(getFirstParentCommit());
         else
            mergedCommits = Collections.emptyList();

      List commits = mergedCommits;
      if(commits == null)
         throw new IllegalStateException(String.format("@NotNull method must not return null", new Object[0]));
      return commits;
   }

   @NotNull
   private List getCommitHistory(@NotNull RevCommit commitInfo)
   {
      if(commitInfo == null)
         throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", new Object[]{"0"}));

      List commits = GitUtils.listCommits(repository, commitInfo);
      if(commits == null)
         throw new IllegalStateException(String.format("@NotNull method must not return null", new Object[0]));

      return commits;
   }

   @NotNull
   private String getBranchPath()
   {
      if(branchPath == null)
         branchPath = svnContext.getRelativePath();

      String relativePath = branchPath;
      if(relativePath == null)
         throw new IllegalStateException(String.format("@NotNull method must not return null", new Object[0]));

      return relativePath;
   }

   // With revisions given, a range is joined with the next one only if the first revision after it
   // lies at or after the next range's start; without them, only touching or overlapping ranges are joined.
   @NotNull
   public static SVNMergeRangeList collapseMergeRanges(@NotNull SVNMergeRangeList rangeList, @Nullable long[] mergedRevs)
   {
      if(rangeList == null)
         throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", new Object[]{"0"}));

      // Ranges are folded left to right. currentRange grows while the next range is joined, and it
      // is emitted once a gap stops the join.
      SVNMergeRange[] ranges = rangeList.getRanges();
      List collapsedRanges = new ArrayList();
      // Only moves forward, so the scan is right only when mergedRevs is ascending and the ranges
      // are ordered by start.
      int mergedRevIndex = 0;
      SVNMergeRange currentRange = null;

      for(SVNMergeRange otherRange: ranges)
      {
         if(currentRange == null)
            currentRange = otherRange;
         else {
            boolean merged;
            if (mergedRevs != null) {
               // Skips revisions at or before the current end, leaving the index at the first
               // branch revision after it. Example: with current 1-5, next 8-10 and revisions
               // 3,5,9, the index stops at 9, and 9 >= 8 joins them into 1-10. With revisions
               // 3,5,7 it stops at 7 and the ranges stay apart. Once no revision is left, nothing
               // more is joined.
               for (merged = false; mergedRevIndex < mergedRevs.length && mergedRevs[mergedRevIndex] <= currentRange.getEndRevision(); mergedRevIndex++);

               merged = mergedRevIndex < mergedRevs.length && mergedRevs[mergedRevIndex] >= otherRange.getStartRevision();
            } else {
               // Without revisions, 1-5 and 5-9 are joined, but 1-5 and 8-10 are not.
               merged = currentRange.getEndRevision() >= otherRange.getStartRevision();
            }

            if (merged) {
               long revisionStart = Math.min(currentRange.getStartRevision(), otherRange.getStartRevision());
               long endRevision = Math.max(currentRange.getEndRevision(), otherRange.getEndRevision());
               // The joined range spans both ends and is marked inheritable, whatever the inputs
               // were.
               currentRange = new SVNMergeRange(revisionStart, endRevision, true);
            } else {
               collapsedRanges.add(currentRange);
               currentRange = otherRange;
            }
         }
      }

      // Emits the last open range; an empty input gives an empty list.
      if(currentRange != null)
         collapsedRanges.add(currentRange);

      SVNMergeRangeList result = SVNMergeRangeList.fromCollection(collapsedRanges);
      if(result == null)
         throw new IllegalStateException(String.format("@NotNull method must not return null", new Object[0]));

      return result;
   }
}
