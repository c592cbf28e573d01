/*
 * Takes a snapshot of a repository's refs. open walks every ref and resolves it through resolve to
 * a commit id and, for annotated tags, the tag object. It stores both in maps keyed by BranchName,
 * together with the checked-out local branch. With upstream set, tags and remote-tracking branches
 * are filtered by include and exclude regexes read from the norterex.refLimit config, and refs
 * that do not resolve to a commit are left out. The static helpers resolve, findTag, resolveCommit
 * and currentBranch also work on their own on a jgit Repository.
 */
package norterex;

import lombok.SneakyThrows;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

import org.eclipse.jgit.errors.MissingObjectException;
import org.eclipse.jgit.lib.ObjectId;
import org.eclipse.jgit.lib.Ref;
import org.eclipse.jgit.lib.Repository;
import org.eclipse.jgit.lib.StoredConfig;
import org.eclipse.jgit.revwalk.RevCommit;
import org.eclipse.jgit.revwalk.RevObject;
import org.eclipse.jgit.revwalk.RevTag;
import org.eclipse.jgit.revwalk.RevWalk;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class RefSource {
	private static final Logger2 log = LoggerFactory.getLogger("norterex.core");

	public static RefSource empty() {
		return new RefSource(null, Collections.emptyMap(), Collections.emptyMap());
	}

	public static RefSource open(Repository repository, boolean upstream) {
		return open(new GitRepository2(repository), upstream);
	}

	@SneakyThrows
	public static RefSource open(GitRepository2 repository, boolean upstream) {
		final Pattern remoteBranchExcludeRegEx;
		final Pattern remoteBranchIncludeRegEx;
		final Pattern tagExcludeRegEx;
		final Pattern tagIncludeRegEx;
		// Without upstream, all four patterns stay null, so isExcluded keeps every ref.
		if (upstream) {
			try {
				// Reading the config throws IOException without declaring it; this lets the catch below compile
				if (false) {
					throw (IOException) null;
				}
				final StoredConfig config = repository.getConfig();
				remoteBranchExcludeRegEx = compilePattern(config.getString("norterex", "refLimit", "remoteBranchExcludeRegEx"));
				remoteBranchIncludeRegEx = compilePattern(config.getString("norterex", "refLimit", "remoteBranchIncludeRegEx"));
				tagExcludeRegEx = compilePattern(config.getString("norterex", "refLimit", "tagExcludeRegEx"));
				tagIncludeRegEx = compilePattern(config.getString("norterex", "refLimit", "tagIncludeRegEx"));
			} catch (IOException e) {
				throw new NorteRexException(e);
			}
		} else {
			remoteBranchExcludeRegEx = null;
			remoteBranchIncludeRegEx = null;
			tagExcludeRegEx = null;
			tagIncludeRegEx = null;
		}

		String rname;
		Map<BranchName, TextSource2> cgRefs = new HashMap<>();
		Map<BranchName, RevTag> cgTags = new HashMap<>();
		Map<String, Ref> allRefs = repository.getRefs();
		RevWalk walk = repository.newRevWalk();
		Repository r = repository.getRepository();
		// All refs share one RevWalk. A ref whose commit part comes back null is skipped, so it
		// appears in neither map.
		for (String name : allRefs.keySet()) {
			Ref git = allRefs.get(name);
			BlockSplit ref = resolve(git, walk, r);
			TextSource2 commit = (TextSource2) ref.getFirst();
			RevTag tag = (RevTag) ref.getSecond();
			if (commit != null) {
				BranchName cgBranch = BranchName.of(git.getName());
				// Filtering uses the short title, so a tag regex sees "v1.0" and a remote regex
				// sees "origin/main", never the refs/ prefix. refs/remotes/git-svn has no remote
				// part and is never filtered here.
				rname = cgBranch.getTitle();

				// Exclude stuff
				if (
					(cgBranch.isTag() && isExcluded(rname, tagIncludeRegEx, tagExcludeRegEx)) ||
						(cgBranch.isRemoteTracking(false) && isExcluded(rname, remoteBranchIncludeRegEx, remoteBranchExcludeRegEx))
					) {
					log.debug(" ... excluded by regex.");
					continue;
				}

				// Only annotated tags carry a RevTag; lightweight tags and branches land in cgRefs
				// alone.
				if (tag != null) {
					cgTags.put(cgBranch, tag);
				}
				cgRefs.put(cgBranch, commit);
			}
		}
		// head is null unless HEAD names a local branch.
		BranchName head = RefSource.currentBranch(r);
		return new RefSource(head, cgRefs, cgTags);
	}

	/**
	 * Resolves a ref.
	 *
	 * @return a pair of commit/tag, both null if the ref did not resolve to a commit.
	 */
	@NotNull
	public static BlockSplit resolve(@NotNull Ref ref, @NotNull RevWalk walk, @NotNull Repository repository) throws NorteRexException {
		ObjectId oid = ref.getObjectId();
		// A null or zero id yields the (null, null) pair with a warning.
		if (oid == null || ObjectId.zeroId().equals(oid)) {
			log.warn("Ref '" + ref + "' has no objectId.");
			return new BlockSplit(null, null);
		}
		try {
			// Peeling through the ref database fills in the peeled id: for an annotated tag that
			// is the tagged object, and for other refs it stays null.
			ref = repository.getRefDatabase().peel(ref);
			if (!ref.isPeeled()) {
				log.warn("Ref '" + ref + "' should be peeled.");
				return new BlockSplit(null, null);
			}
		} catch (MissingObjectException e) {
			log.warn("Ref '" + ref + "' points to missing commit.");
			return new BlockSplit(null, null);
		} catch (IOException e) {
			log.warn(e.getMessage(), e);
			if (!ref.isPeeled()) {
				return new BlockSplit(null, null);
			}
		}
		ObjectId commit = ref.getPeeledObjectId();
		// No peeled id means the ref points straight at its object, which is taken as the commit
		// without parsing it.
		if (commit == null) {
			return new BlockSplit(ObjectIds.wrapId(oid), null);
		}

		RevObject revObject;
		try {
			revObject = walk.parseAny(commit);
		} catch (IOException e) {
			log.warn(e.getMessage());
			return new BlockSplit(null, null);
		}
		// Annotated tags of trees or blobs are dropped here.
		if (!(revObject instanceof RevCommit)) {
			log.warn("Ref '" + ref + "' does not point to a commit.");
			return new BlockSplit(null, null);
		}

		try {
			// Here oid is the tag object itself. A read failure becomes NorteRexException, and
			// from open it propagates to the caller.
			RevTag tag = walk.parseTag(oid);
			return new BlockSplit(ObjectIds.wrapId(commit), tag);
		} catch (IOException e) {
			throw new NorteRexException(e);
		}
	}

	/**
	 * Returns null for non-tag names, refs that no longer exist, lightweight tags, and any error
	 * while reading; missing refs and errors are logged.
	 */
	@Nullable
	public static RevTag  findTag(BranchName branch, RevWalk walk, Repository repository) {
		if (!branch.isTag()) {
			return null;
		}
		Ref git;
		try {
			git = repository.findRef(branch.refName());
			if (git == null) {
				log.warn("Ref '" + branch.refName() + "' not found anymore.");
				return null;
			}
			BlockSplit ref = resolve(git, walk, repository);
			RevTag tag = (RevTag) ref.getSecond();
			return tag;
		} catch (IOException | NorteRexException e1) {
			log.error(e1.getMessage());
			return null;
		}
	}

	@Nullable
	@SneakyThrows
	public static TextSource2 resolveCommit(@NotNull Repository repository, @NotNull Ref ref) {
		// A fresh RevWalk for each call, closed in finally even when resolve throws.
		final RevWalk walk = new RevWalk(repository);
		try {
			return (TextSource2) resolve(ref, walk, repository).getFirst();
		} finally {
			walk.close();
		}
	}

	// repository

	@Nullable
	@SneakyThrows
	public static BranchName currentBranch(Repository repository) {
		final String name;
		try {
			// getFullBranch gives the full ref name HEAD points to, or an object id when detached;
			// only refs/heads/ names pass the check below.
			name = repository.getFullBranch();
			if (name == null) {
				return null;
			}
		} catch (IOException e) {
			throw new NorteRexException(e);
		}
		final BranchName branch = BranchName.of(name);
		return branch.isBranch() ? branch : null;
	}

	private final BranchName head;
	private final Map<BranchName, TextSource2> refs;
	private final Map<BranchName, RevTag> tags;

	/**
	 * The maps are kept as passed, not copied; the accessors below hand out unmodifiable views of
	 * them.
	 */
	private RefSource(@Nullable BranchName head, @NotNull Map<BranchName, TextSource2> refs, @NotNull Map<BranchName, RevTag> tags) {
		this.head = head;
		this.refs = refs;
		this.tags = tags;
	}

	@Nullable
	public BranchName getHead() {
		return head;
	}

	// full names

	@NotNull
	public Set<BranchName> branchNames() {
		return Collections.unmodifiableSet(refs.keySet());
	}

	// find

	@Nullable
	public TextSource2 getCommit(BranchName ref) {
		return refs.get(ref);
	}

	@Nullable
	public RevTag getTag(BranchName ref) {
		return tags.get(ref);
	}

	@NotNull
	public Collection<TextSource2> commits() {
		return Collections.unmodifiableCollection(refs.values());
	}

	/**
	 * Keeps input order and drops branches absent from the snapshot, such as refs excluded by
	 * regex or refs that did not resolve.
	 */
	@NotNull
	public List<RefTarget> toRefCommits(Collection<BranchName> branches) {
		List<RefTarget> refCommits = new ArrayList<>();
		for (BranchName branch : branches) {
			TextSource2 commit = refs.get(branch);
			if (commit != null) {
				refCommits.add(new RefTarget(commit, branch));
			}
		}
		return refCommits;
	}

	/**
	 * Include wins over exclude. With include "v.*" and exclude ".*", "v2" is kept and "rc1" is
	 * excluded. With only include "v.*", "rc1" is still excluded. With only an exclude pattern,
	 * names it does not match are kept, and with neither pattern nothing is excluded.
	 */
	private static boolean isExcluded(String name, @Nullable Pattern includePattern, @Nullable Pattern excludePattern) {
		if (includePattern != null && includePattern.matcher(name).matches()) {
			return false;
		}
		if (excludePattern != null && excludePattern.matcher(name).matches()) {
			return true;
		}
		if (includePattern != null) {
			return true;
		}
		return false;
	}

	@Nullable
	private static Pattern compilePattern(String s) {
		if (s == null) {
			return null;
		}

		Pattern pattern;
		try {
			pattern = Pattern.compile(s);
		} catch (PatternSyntaxException e) {
			log.error(e.getMessage(), e);
			pattern = null;
		}
		return pattern;
	}
}
