/*
 * Keeps two lookup tables under the instance lock. One maps a root link to a pair of a query and
 * its commit graph; the other maps a repository to its graph loader. Entries are stored under the
 * query's own root and read back by link. getEntryChecked hands an entry back only when the stored
 * query was built with the same two flags and charset the caller asks for, so a graph made for
 * other options is never returned from it.
 */
package norterex;

import java.nio.charset.Charset;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Class to store log queries for repositories.
 */
public class RepositoryCache
{
  /**
   * True when both queries agree on both flags and on the charset; two null charsets count as
   * equal. Roots are not compared.
   */
  public static boolean isSameKey(Node2 e1, Node2 e2)
  {
    return (e1.isReadOnly() == e2.isReadOnly()) && (e1.isLenient() == e2.isLenient()) && (Objects.equals(e1.getCharset(), e2.getCharset()));
  }


  public synchronized void putEntry(@NotNull Node2 query, @NotNull CommitGraph data)
  {
    if (query == null) throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", new Object[] { "0" }));
    if (data == null) throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", new Object[] { "1" }));
    // A later put for the same root replaces the earlier entry, whatever flags it had.
    this.entries.put(query.getRoot(), new BlockSplit(query, data));
  }

  public synchronized void putByKey(@NotNull DirectoryRepository key, @NotNull GraphLoader parser)
  {
    if (key == null) throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", new Object[] { "0" }));
    if (parser == null) throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", new Object[] { "1" }));
    this.byKey.put(key, parser);
  }


  @Nullable
  public synchronized BlockSplit getEntry(@NotNull ChainLink link)
  {
    if (link == null) throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", new Object[] { "0" }));
    // Unlike getEntryChecked, this returns the stored entry without comparing flags or charset.
    return (BlockSplit)this.entries.get(link);
  }

  @Nullable
  public synchronized GraphLoader getByKey(@NotNull DirectoryRepository key)
  {
    if (key == null) throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", new Object[] { "0" }));
    return this.byKey.get(key);
  }


  @Nullable
  public synchronized Node2 getValue(@NotNull ChainLink link, boolean onlyRegularCommits, boolean onlyFirstParent, Charset charset)
  {
    if (link == null) throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", new Object[] { "0" }));
    BlockSplit result = getEntryChecked(link, onlyRegularCommits, onlyFirstParent, charset);

    // Gives only the query half of the matching entry, or null when getEntryChecked finds no
    // match.
    return result != null ? (Node2)result
      .getFirst() : null;
  }


  @Nullable
  public synchronized BlockSplit<Node2,CommitGraph> getEntryChecked(@NotNull ChainLink link, boolean onlyRegularCommits, boolean onlyFirstParent, Charset charset)
  {
    if (link == null) throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", new Object[] { "0" }));
    BlockSplit<Node2,CommitGraph> result = (BlockSplit)this.entries.get(link);
    if (result == null)
    {
      return null;
    }

    Node2 costed = result.getFirst();
    // Example: a stored query with isReadOnly true is rejected when the caller passes
    // onlyRegularCommits false, and the caller gets null just as for a missing entry.
    if ((costed.isReadOnly() != onlyRegularCommits) || (costed.isLenient() != onlyFirstParent) || (!Objects.equals(charset, costed.getCharset())))
    {
      return null;
    }

    return result;
  }

  private final Map<ChainLink, BlockSplit<Node2, CommitGraph>> entries = new HashMap();
  private final Map<DirectoryRepository, GraphLoader> byKey = new HashMap();

  /**
   * Empties only the entry map; the loaders held in byKey stay.
   */
  public synchronized void clear() {
    this.entries.clear();
  }
}
