/*
 * Immutable record of one conflicted path: its sourced path, change kind, an optional helper
 * commit, a cache flag, and optional diff details with line counts summarized from them. Instances
 * start through create with no details and zero counts. withDetails derives a new instance that
 * carries the details and the changed, deleted and inserted counts computed from their chunks.
 */
package norterex;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class ConflictRegion
{
  private final SourcedPath source;
  private final CommitChangeKind ref;
  private final Commit conflictHelper;
  private final boolean fromCache;
  private final RefMapping details;
  private final int changedLines;
  private final int deletedLines;
  private final int insertedLines;


  public static ConflictRegion withDetails( @NotNull ConflictRegion conflict, @Nullable RefMapping details )
  {
    // The details must describe this region: their first side must equal the region's source, and
    // when a helper exists their second side must equal the helper's path.
    Assertions.check( details == null || conflict.source.equals( details.getFirst() ) );
    Assertions.check( details == null || conflict.conflictHelper == null || conflict.conflictHelper.getSourcedPath().equals( details.getSecond() ) );

    int changedLines = 0;
    int deletedLines = 0;
    int insertedLines = 0;
    if ( details != null )
    {
      for ( DiffChunk chunk : (List<DiffChunk>)details.getItems() )
      {
        // A chunk whose old and new ranges are both non-empty (start <= end) counts as changed, by
        // the longer side; e.g. old 3..5 and new 3..6 add max(3, 4) = 4.
        if ( !( chunk.getStartOld() > chunk.getEndOld() || chunk.getStartNew() > chunk.getEndNew() ) )
        {
          changedLines += Math.max( chunk.getEndOld() - chunk.getStartOld() + 1, chunk.getEndNew() - chunk.getStartNew() + 1 );
        }
        else if ( !( chunk.getStartOld() > chunk.getEndOld() || chunk.getStartNew() <= chunk.getEndNew() ) )
        {
          // Old range non-empty and new range empty is a pure deletion counted by old lines; old
          // 10..12 adds 3.
          deletedLines += chunk.getEndOld() - chunk.getStartOld() + 1;
        }
        else if ( !( chunk.getStartOld() <= chunk.getEndOld() || chunk.getStartNew() > chunk.getEndNew() ) )
        {
          // Old range empty and new range non-empty is a pure insertion; a chunk with both ranges
          // empty adds to no counter.
          insertedLines += chunk.getEndNew() - chunk.getStartNew() + 1;
        }
      }
    }

    // The given instance is left as is; all its other fields carry over to the new one.
    return new ConflictRegion( conflict.source, conflict.ref, conflict.conflictHelper, conflict.fromCache, details, changedLines, deletedLines, insertedLines );
  }


  public static ConflictRegion create( @NotNull SourcedPath source, @NotNull CommitChangeKind ref, @Nullable Commit conflictHelper, boolean fromCache )
  {
    return new ConflictRegion( source, ref, conflictHelper, fromCache, null, 0, 0, 0 );
  }


  private ConflictRegion( @NotNull SourcedPath source, @NotNull CommitChangeKind ref, @Nullable Commit conflictHelper, boolean fromCache, @Nullable RefMapping details, int changedLines, int deletedLines, int insertedLines )
  {
    this.source = source;
    this.ref = ref;
    this.conflictHelper = conflictHelper;
    this.fromCache = fromCache;
    this.details = details;
    this.changedLines = changedLines;
    this.deletedLines = deletedLines;
    this.insertedLines = insertedLines;
  }


  @Override
  public String toString()
  {
    return source.toString();
  }


  @NotNull
  public SourcedPath getCommit()
  {
    return source;
  }


  @NotNull
  public UnixPath getRefName()
  {
    return source.getPath();
  }


  @NotNull
  public TextSource2 getCommitId()
  {
    return source.getSource();
  }


  public CommitChangeKind getSource()
  {
    return ref;
  }


  @Nullable
  public Commit getHelper()
  {
    return conflictHelper;
  }


  @Nullable
  public SourcedPath getOtherCommit()
  {
    return conflictHelper != null ? conflictHelper.getSourcedPath() : null;
  }


  public boolean isFromCache()
  {
    return fromCache;
  }


  @Nullable
  public RefMapping getDetails()
  {
    return details;
  }


  public int getChangedLines()
  {
    return changedLines;
  }


  public int getDeletedLines()
  {
    return deletedLines;
  }


  public int getInsertedLines()
  {
    return insertedLines;
  }
}
