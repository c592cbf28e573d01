/*
 * Immutable parameters for one tree load: the revision index whose changed files are listed, the
 * ref set as each node's selected revision, and optional from and to refs; a null fromRef or toRef
 * omits that side.
 */
package norterex;

final class LogTreeRequest
{
  private final int revisionIndex;
  private final TextSource2 headRef;
  private final TextSource2 fromRef;
  private final TextSource2 toRef;

  public LogTreeRequest(int revisionIndex, TextSource2 headRef, TextSource2 fromRef, TextSource2 toRef) {
    this.revisionIndex = revisionIndex;
    this.headRef = headRef;
    this.fromRef = fromRef;
    this.toRef = toRef;
  }

  public int getRevisionIndex() {
    return revisionIndex;
  }

  public TextSource2 getHeadRef() {
    return headRef;
  }

  public TextSource2 getFromRef() {
    return fromRef;
  }

  public TextSource2 getToRef() {
    return toRef;
  }
}
