/*
 * Maps paths on one side to git refs on the other through a set of BranchBinding patterns: a fetch
 * pattern, a branches pattern, a tags pattern, optional extra patterns and a list of excluded
 * names. The constructor gathers the non-null patterns, in that order, into allPatterns and builds
 * a RuleMatcher index over this tree. The private lookups query that index by local name or by
 * GitRef, or scan allPatterns with reverseBind, and each one discards a match whose local part
 * hits an excluded pattern. The public find methods accept a match only when the lookup in the
 * opposite direction returns an equal binding.
 */
package norterex;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import lombok.SneakyThrows;
import org.eclipse.jgit.util.CompareUtils;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class BaseTree
{
	/**
	 * Shared bindings for the preset layouts below; each string pairs a left part with a ref
	 * pattern, separated by a colon.
	 */
	private static final BranchBinding gitSvnRefs = new BranchBinding(":refs/remotes/git-svn");
	private static final BranchBinding trunkRefs = new BranchBinding("trunk:refs/remotes/trunk");
	private static final BranchBinding branchRefs = new BranchBinding("branches/*:refs/remotes/*");
	private static final BranchBinding tagRefs = new BranchBinding("tags/*:refs/remotes/tags/*");
	private static final BranchBinding svnTrunkRefs = new BranchBinding("trunk:refs/remotes/svn/trunk");
	private static final BranchBinding svnBranchRefs = new BranchBinding("branches/*:refs/remotes/svn/*");
	private static final BranchBinding plainTagRefs = new BranchBinding("tags/*:refs/tags/*");
	private static final BranchBinding svnTagRemoteRefs = new BranchBinding("tags/*:refs/remote-tags/svn/*");
	private static final BranchBinding trunkLayoutRefs = new BranchBinding("trunk:refs/remotes/svn/trunk");
	private static final BranchBinding branchLayoutRefs = new BranchBinding("branches/*:refs/remotes/svn/branches/*");
	private static final BranchBinding tagLayoutRefs = new BranchBinding("tags/*:refs/remote-tags/svn/tags/*");
	/**
	 * Preset layouts; toString reports four of them by a fixed name, while SVN_LAYOUT prints its
	 * config string. INITIAL has only a fetch pattern, so its allPatterns holds one binding.
	 */
	public static final BaseTree STANDARD = new BaseTree(trunkRefs, branchRefs, tagRefs);
	public static final BaseTree STANDARD_TAGS = new BaseTree(trunkRefs, branchRefs, plainTagRefs);
	public static final BaseTree COMPLIANT = new BaseTree(svnTrunkRefs, svnBranchRefs, svnTagRemoteRefs);
	public static final BaseTree INITIAL = new BaseTree(gitSvnRefs, null, null);
	public static final BaseTree SVN_LAYOUT = new BaseTree(trunkLayoutRefs, branchLayoutRefs, tagLayoutRefs);
	protected final BranchBinding fetchPattern;
	protected final BranchBinding branchesPattern;
	protected final BranchBinding tagsPattern;
	/**
	 * Extra bindings as passed in, possibly null; their entries are also copied into allPatterns.
	 */
	protected final List extraPatterns;
	/**
	 * Non-null patterns in the order fetch, branches, tags, then extras; this order decides which
	 * binding wins in lookupBranchBinding and which pair findFirstConflict reports.
	 */
	protected final List allPatterns;
	/**
	 * Patterns tested with pathMatchesLoose against the local part of every lookup result; never
	 * null after construction.
	 */
	protected final List excludedBranches;
	/**
	 * Built in the constructor from this tree and queried by lookupFetchBinding and
	 * lookupRefBinding.
	 */
	protected final RuleMatcher index;

	/**
	 * Strips the leading slash from each URL path so both prefixes are joined to patterns in the
	 * same form, then compares as below.
	 */
	public static boolean isCompatible(@NotNull SvnUrl url1, @NotNull BaseTree layout1, @NotNull SvnUrl url2, @NotNull BaseTree layout2)
	{
		String path1 = PathUtils3.stripLeadingSlash(url1.getPath());
		String path2 = PathUtils3.stripLeadingSlash(url2.getPath());
		return isCompatible(path1, layout1, path2, layout2);
	}

	/**
	 * Returns true when every pattern of layout2, joined onto prefix2, segment-matches at least
	 * one pattern of layout1 joined onto prefix1. The test runs one way only: each layout2 pattern
	 * must find a partner in layout1, not the reverse, and a layout2 with no patterns yields true.
	 */
	public static boolean isCompatible(String prefix1, BaseTree layout1, String prefix2, BaseTree layout2)
	{
		Collection set = layout1.getAllPatterns();
		for (Iterator iterator = layout2.getAllPatterns().iterator(); iterator.hasNext();) {
			BranchBinding binding2 = (BranchBinding)iterator.next();
			String path2 = PathUtils3.joinPaths(prefix2, binding2.getLocal());

			boolean matches = false;
			for (Iterator iterator1 = set.iterator(); iterator1.hasNext();) {
				BranchBinding binding1 = (BranchBinding)iterator1.next();
				String path1 = PathUtils3.joinPaths(prefix1, binding1.getLocal());
				// One partner is enough, so the inner loop stops at the first match.
				if (PathUtils3.segmentsPatternMatch(path1, path2))
				{
					matches = true;
					break;
				}
			}

			// A single layout2 pattern without a partner makes the whole result false.
			if (!matches)
				return false;
		}

		return true;
	}

	public BaseTree(@Nullable BranchBinding fetchPattern, @Nullable BranchBinding branchesPattern, @Nullable BranchBinding tagsPattern)
	{
		this(fetchPattern, branchesPattern, tagsPattern, null);
	}

	public BaseTree(@Nullable BranchBinding fetchPattern, @Nullable BranchBinding branchesPattern, @Nullable BranchBinding tagsPattern, @Nullable List extraPatterns)
	{
		this(fetchPattern, branchesPattern, tagsPattern, extraPatterns, null);
	}

	/**
	 * The excludedBranches list is kept by reference, so later changes to it affect lookups;
	 * extraPatterns is copied into allPatterns, so changes to it after construction do not reach
	 * allPatterns.
	 */
	public BaseTree(@Nullable BranchBinding fetchPattern, @Nullable BranchBinding branchesPattern, @Nullable BranchBinding tagsPattern, @Nullable List extraPatterns, @Nullable List excludedBranches)
	{
		this.fetchPattern = fetchPattern;
		this.branchesPattern = branchesPattern;
		this.tagsPattern = tagsPattern;
		this.extraPatterns = extraPatterns;
		// Capacity 3 fits the three main patterns; extra patterns grow the list as needed.
		this.allPatterns = new ArrayList(3);
		if (fetchPattern != null)
			allPatterns.add(fetchPattern);
		if (branchesPattern != null)
			allPatterns.add(branchesPattern);
		if (tagsPattern != null)
			allPatterns.add(tagsPattern);
		if (extraPatterns != null)
			allPatterns.addAll(extraPatterns);
		// Null becomes an empty list so isExcludedBranch and getExcludedBranches can iterate
		// without a null check.
		this.excludedBranches = (excludedBranches == null ? Collections.emptyList() : excludedBranches);
		// These two lines come last so the RuleMatcher is handed this tree only after every field
		// above is assigned.
		this.index = new RuleMatcher(this, null);
		this.index.buildTries();
	}

	@SneakyThrows
	public void validateBindings()
	{
		// SneakyThrows lets the checked GitException escape without a throws clause; nothing
		// happens when no pair conflicts.
		BranchBinding[] conflictingBindings = findFirstConflict();
		if (conflictingBindings != null)
			throw new GitException("Cannot parse repository config: branch bindings " + conflictingBindings[0] + " and " + conflictingBindings[1] + " intersect");
	}

	@Override
	public boolean equals(Object obj)
	{
		if ((obj == null) || (obj.getClass() != getClass())) {
			return false;
		}
		BaseTree other = (BaseTree)obj;
		// Requires the exact same runtime class, so a subclass instance never equals a BaseTree;
		// all six pattern fields are compared and the index is left out.
		return (CompareUtils.areEqual(this.fetchPattern, other.fetchPattern)) && (CompareUtils.areEqual(this.branchesPattern, other.branchesPattern)) && (CompareUtils.areEqual(this.tagsPattern, other.tagsPattern)) && (CompareUtils.areEqual(this.extraPatterns, other.extraPatterns)) && (CompareUtils.areEqual(this.allPatterns, other.allPatterns)) && (CompareUtils.areEqual(this.excludedBranches, other.excludedBranches));
	}

	@Override
	public int hashCode()
	{
		// Combines by XOR the hashes of the same six fields that equals compares, null counting as
		// 0, so equal trees hash alike.
		int result = 0;
		result ^= (this.fetchPattern != null ? this.fetchPattern.hashCode() : 0);
		result ^= (this.branchesPattern != null ? this.branchesPattern.hashCode() : 0);
		result ^= (this.tagsPattern != null ? this.tagsPattern.hashCode() : 0);
		result ^= (this.extraPatterns != null ? this.extraPatterns.hashCode() : 0);
		result ^= (this.allPatterns != null ? this.allPatterns.hashCode() : 0);
		result ^= (this.excludedBranches != null ? this.excludedBranches.hashCode() : 0);
		return result;
	}

	@Nullable
	public BranchBinding getFetchPattern()
	{
		return this.fetchPattern;
	}

	@Nullable
	public BranchBinding getBranchesPattern()
	{
		return this.branchesPattern;
	}

	@Nullable
	public BranchBinding getTagsPattern()
	{
		return this.tagsPattern;
	}

	@Nullable
	public List getExtraPatterns()
	{
		return this.extraPatterns;
	}

	@NotNull
	public List getExcludedBranches()
	{
		return this.excludedBranches;
	}

	@NotNull
	public List getAllPatterns()
	{
		return this.allPatterns;
	}

	@Nullable
	public BranchBinding findFetchBinding(String git)
	{
		// Resolves a local name through the index, then checks the round trip: the ref of the
		// match must look up to an equal binding, otherwise null. A name under an excluded branch
		// already yields null in this first step.
		BranchBinding fetchBinding = lookupFetchBinding(git);
		if (fetchBinding == null) {
			return null;
		}
		BranchBinding remoteBinding = lookupRefBinding(fetchBinding.getRemoteRef());
		if (!fetchBinding.equals(remoteBinding)) {
			return null;
		}
		return fetchBinding;
	}

	@Nullable
	public BranchBinding findRefBinding(GitRef git)
	{
		// Mirror of findFetchBinding starting from a GitRef: the ref's binding must lead back,
		// through its local part, to an equal binding.
		BranchBinding refBinding = lookupRefBinding(git);
		if (refBinding == null) {
			return null;
		}
		BranchBinding remoteBinding = lookupFetchBinding(refBinding.getLocal());
		if (!refBinding.equals(remoteBinding)) {
			return null;
		}
		return refBinding;
	}

	@Nullable
	public BranchBinding findRemoteBinding(@NotNull String svn)
	{
		// Starts from reverseBind over allPatterns in list order, then requires the ref of that
		// match to look up to an equal binding; null when either step fails.
		BranchBinding mapping = lookupBranchBinding(svn);
		if (mapping == null) {
			return null;
		}
		BranchBinding remoteBinding = lookupRefBinding(mapping.getRemoteRef());
		if (!mapping.equals(remoteBinding)) {
			return null;
		}
		return mapping;
	}

	@Nullable
	public BranchBinding findNearestBinding(String git)
	{
		// Walks from git up through its parents until findFetchBinding succeeds; the empty path is
		// tried last and ends the loop with null if it fails too.
		while (true)
		{
			BranchBinding binding = findFetchBinding(git);
			if (binding != null)
				return binding;
			if (git.length() == 0)
				return null;
			git = PathUtils3.getParentPath(git);
		}
	}

	@NotNull
	public String toSvnBranch(@NotNull String git)
	{
		// Precondition: git must resolve through findFetchBinding, checked by
		// Diagnostics.assertTrue.
		Diagnostics.assertTrue(findFetchBinding(git) != null, "SVN branch " + git + " contradicts the layout " + toString());

		// Reverses the segments, so for a/b/c the list holds c, b, a and the loop below can
		// prepend one segment at a time.
		LinkedList segments = new LinkedList();
		for (Iterator it = PathUtils3.getSegments(git).iterator(); it.hasNext();) {
			segments.add(0, it.next());
		}

		// tries ever longer trailing parts of the path, shortest first
		String path = "";
		for (Iterator it = segments.iterator(); it.hasNext();) {
			String segment = (String)it.next();
			path = PathUtils3.joinPaths(segment, path);
			BranchBinding mapping = findRemoteBinding(path);
			// A candidate is accepted only when its binding maps back to exactly the local name
			// git.
			if (mapping != null && git.equals(mapping.getLocal())) {
				return path;
			}
		}

		// No trailing part maps back, so git is returned unchanged.
		return git;
	}

	@Nullable
	public BranchBinding[] findFirstConflict() {
		List conflicts = findAllConflicts();
		// Null rather than an empty array when no pair conflicts; otherwise the first pair in
		// findAllConflicts order.
		return conflicts.size() == 0 ? null : (BranchBinding[])conflicts.get(0);
	}

	@NotNull
	public List findAllConflicts()
	{
		List result = new ArrayList();
		BranchBinding fetchBinding = getFetchPattern();
		for (Iterator it1 = getAllPatterns().iterator(); it1.hasNext();) {
			BranchBinding binding1 = (BranchBinding)it1.next();
			for (Iterator it2 = getAllPatterns().iterator(); it2.hasNext();) {
				BranchBinding binding2 = (BranchBinding)it2.next();
				// Breaking at binding1 itself limits the inner loop to patterns listed before it,
				// so each pair is examined once and no binding is compared with itself.
				if (binding1 == binding2)
					break;
				// A pair counts only when COMPARATOR ranks the two bindings equal and overlaps
				// reports them overlapping.
				int cmp = BranchBinding.COMPARATOR.compare(binding1, binding2);
				if ((cmp != 0) || (!BranchBinding.overlaps(binding1, binding2)))
					continue;
				// Pairs involving the fetch pattern, matched by equals rather than identity, are
				// never reported.
				if ((fetchBinding != null) && (
					(fetchBinding.equals(binding1)) || (fetchBinding.equals(binding2))))
				{
					continue;
				}
				// Each reported pair holds the later pattern first, then the earlier one.
				result.add(new BranchBinding[] { binding1, binding2 });
			}

		}

		return result;
	}

	public boolean matchesAnyBinding(@NotNull String svn, boolean includeRoot)
	{
		for (Iterator it = getAllPatterns().iterator(); it.hasNext();) {
			BranchBinding binding = (BranchBinding)it.next();
			// includeRoot is passed unchanged to PathUtils3.matchesSegments; exclusions are not
			// consulted here.
			if (PathUtils3.matchesSegments(binding.getLocal(), svn, includeRoot)) {
				return true;
			}
		}
		return false;
	}

	public boolean isSimpleLayout()
	{
		// Simple means exactly one pattern and no wildcard in it; two or more patterns give false.
		List bindings = getAllPatterns();
		if (bindings.size() > 1) {
			return false;
		}
		BranchBinding binding = (BranchBinding)bindings.get(0);
		return !binding.isWildcard();
	}

	@Override
	public String toString()
	{
		// Presets are recognised by identity, so an equal tree built separately prints its config
		// string instead.
		if (STANDARD == this) {
			return "standard";
		}
		if (COMPLIANT == this) {
			return "compliant";
		}
		if (INITIAL == this) {
			return "initial";
		}
		if (STANDARD_TAGS == this) {
			return "standard-tags";
		}
		return toConfigString();
	}

	public String toConfigString() {
		StringBuilder buf = new StringBuilder();
		// Each binding is followed by ';', then each excluded name is written as excludedBranches=
		// plus the name and ';'.
		for (Iterator it = this.allPatterns.iterator(); it.hasNext();) {
			BranchBinding binding = (BranchBinding)it.next();
			buf.append(binding);
			buf.append(';');
		}
		if (this.excludedBranches != null) {
			for (Iterator it = this.excludedBranches.iterator(); it.hasNext();) {
				String excluded = (String)it.next();
				buf.append("excludedBranches=");
				buf.append(excluded);
				buf.append(';');
			}
		}
		return buf.toString();
	}

	@Nullable
	private BranchBinding lookupFetchBinding(@NotNull String local) {
		// Takes the first index candidate whose bindLocal succeeds; if that result is excluded the
		// lookup returns null at once instead of trying later candidates.
		for (Iterator it = this.index.matchName(local).iterator(); it.hasNext();) {
			BranchBinding defective = (BranchBinding)it.next();
			BranchBinding result = defective.bindLocal(local);
			if (result != null) {
				if (isExcludedBranch(result.getLocal())) {
					return null;
				}
				return result;
			}
		}
		return null;
	}

	@Nullable
	private BranchBinding lookupRefBinding(GitRef git) {
		// Same first-match and exclusion rule as lookupFetchBinding, keyed by ref through matchRef
		// and bindRef.
		for (Iterator it = this.index.matchRef(git).iterator(); it.hasNext();) {
			BranchBinding defective = (BranchBinding)it.next();
			BranchBinding result = defective.bindRef(git);
			if (result != null) {
				if (isExcludedBranch(result.getLocal())) {
					return null;
				}
				return result;
			}
		}
		return null;
	}

	@Nullable
	private BranchBinding lookupBranchBinding(@NotNull String svn) {
		// Linear scan in allPatterns order rather than through the index; the first reverseBind
		// hit decides, including the early null when it is excluded.
		for (Iterator it = getAllPatterns().iterator(); it.hasNext();) {
			BranchBinding binding = (BranchBinding)it.next();
			binding = binding.reverseBind(svn);
			if (binding != null) {
				if (isExcludedBranch(binding.getLocal())) {
					return null;
				}
				return binding;
			}
		}
		return null;
	}

	private boolean isExcludedBranch(@NotNull String local) {
		for (Iterator it = getExcludedBranches().iterator(); it.hasNext();) {
			String excluded = (String)it.next();
			// One excluded pattern accepted by pathMatchesLoose against the local part is enough.
			if (BranchBinding.pathMatchesLoose(excluded, local)) {
				return true;
			}
		}
		return false;
	}
}
