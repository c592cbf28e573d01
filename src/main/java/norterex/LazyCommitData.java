/*
 * Commit info that keeps only the raw commit bytes and puts off parsing until a getter needs data.
 * Each getter calls parseCommit. On first use, parseCommit rebuilds a RevCommit from the bytes
 * through the given RevWalk and wraps it, with the refs and shallowInfo, in a cached RevCommitInfo
 * that serves every later call.
 */
package norterex;

import java.io.IOException;
import java.util.Collections;
import java.util.List;

import org.eclipse.jgit.revwalk.RevCommit;
import org.eclipse.jgit.revwalk.RevWalk;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

class LazyCommitData implements CommitInfo2 {
  private final byte[] rawBuffer;
  private final TextResolver shallowInfo;
  private RevCommitInfo parsedCommit;
  private final RevWalk revWalk;
  private final StashEntry2 refs;

  public LazyCommitData(
    @NotNull RevCommit rawCommit,
    @Nullable StashEntry2 refs,
    @Nullable TextResolver shallowInfo,
    @NotNull RevWalk revWalk
  ) {
    // Only the raw buffer is stored; the RevCommit passed in is not kept.
    this.rawBuffer = rawCommit.getRawBuffer();
    this.refs = refs;
    this.shallowInfo = shallowInfo;
    this.revWalk = revWalk;
  }

  @Override
  @Nullable
  public String getBody() {
    // Without shallowInfo, the body is reported as null and no parsing is triggered.
    if (shallowInfo == null) {
      return null;
    }
    parseCommit();
    return parsedCommit != null ? parsedCommit.getBody() : null;
  }

  @Override
  @Nullable
  public String getSubject() {
    parseCommit();
    return parsedCommit != null ? parsedCommit.getSubject() : null;
  }

  @Override
  @Nullable
  public PersonInfo getAuthor() {
    parseCommit();
    return parsedCommit != null ? parsedCommit.getAuthor() : null;
  }

  @Override
  @Nullable
  public PersonInfo getCommitter() {
    parseCommit();
    return parsedCommit != null ? parsedCommit.getCommitter() : null;
  }

  @Override
  @Nullable
  public String getSearchText() {
    parseCommit();
    return parsedCommit != null ? parsedCommit.getSearchText() : null;
  }

  @Override
  @NotNull
  public List getParents() {
    parseCommit();
    // Falls back to an empty list when nothing was parsed, so callers never get null.
    var list = parsedCommit != null ? parsedCommit.getParents() : Collections.emptyList();
    if (list == null) {
      throw new IllegalStateException("@NotNull method must not return null");
    }
    return list;
  }

  // Parses the raw commit buffer on first access
  private void parseCommit() {
    if (parsedCommit != null) {
      return;
    }
    RevCommit rawCommit;
    try {
      rawCommit = RevCommit.parse(revWalk, rawBuffer);
    } catch (IOException e) {
      // An unreadable buffer surfaces as an unchecked RuntimeException from whichever getter
      // triggered the parse.
      throw new RuntimeException(e);
    }
    parsedCommit = new RevCommitInfo(rawCommit, refs, shallowInfo);
  }
}
