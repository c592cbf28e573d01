/*
 * Holds one resolved tracking configuration: the branch, its upstream and whether that upstream is
 * in effect, a push target, and the remote, merge and mirror refs. equals and hashCode cover all
 * seven fields with null-aware comparison, so equal candidates collapse in hash-based collections.
 * getActiveUpstream exposes the upstream only while useUpstream is set; mirrorRef takes part in
 * equality but has no getter.
 */
package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class TrackingCandidate {
  private final BranchName branch;
  private final BranchName upstream;
  private final boolean useUpstream;
  private final BranchName pushTarget;
  private final TextSource2 remoteRef;
  private final TextSource2 mergeRef;
  private final TextSource2 mirrorRef;

  /**
   * branch and remoteRef must not be null, because equals and hashCode call methods on them
   * without checks.
   */
  public TrackingCandidate(@NotNull BranchName branch, @Nullable BranchName upstream,
                           boolean useUpstream, @Nullable BranchName pushTarget,
                           @NotNull TextSource2 remoteRef,
                           @Nullable TextSource2 mergeRef, @Nullable TextSource2 mirrorRef) {
    this.branch = branch;
    this.upstream = upstream;
    this.useUpstream = useUpstream;
    this.pushTarget = pushTarget;
    this.remoteRef = remoteRef;
    this.mergeRef = mergeRef;
    this.mirrorRef = mirrorRef;
  }

  public boolean equals(Object o) {
    if(this == o) return true;
    // Requires the exact same class, so an instance of a subclass never equals an instance of this
    // class.
    if(o != null && this.getClass() == o.getClass()) {
      TrackingCandidate that = (TrackingCandidate)o;
      if(!this.branch.equals(that.branch)) {
        return false;
      } else {
        if(this.upstream != null) {
          if(!this.upstream.equals(that.upstream)) {
            return false;
          }
        } else if(that.upstream != null) {
          return false;
        }

        if(this.useUpstream != that.useUpstream) {
          return false;
        } else {
          if(this.pushTarget != null) {
            if(!this.pushTarget.equals(that.pushTarget)) {
              return false;
            }
          } else if(that.pushTarget != null) {
            return false;
          }

          if(!this.remoteRef.equals(that.remoteRef)) {
            return false;
          } else {
            if(this.mergeRef != null) {
              if(!this.mergeRef.equals(that.mergeRef)) {
                return false;
              }
            } else if(that.mergeRef != null) {
              return false;
            }

            return this.mirrorRef != null?this.mirrorRef.equals(that.mirrorRef):that.mirrorRef == null;
          }
        }
      }
    } else {
      return false;
    }
  }

  public int hashCode() {
    // Folds each field with multiplier 31; null fields add 0 and useUpstream adds 1 or 0, which
    // keeps it consistent with equals.
    int result = this.branch.hashCode();
    result = 31 * result + (this.upstream != null?this.upstream.hashCode():0);
    result = 31 * result + (this.useUpstream?1:0);
    result = 31 * result + (this.pushTarget != null?this.pushTarget.hashCode():0);
    result = 31 * result + this.remoteRef.hashCode();
    result = 31 * result + (this.mergeRef != null?this.mergeRef.hashCode():0);
    result = 31 * result + (this.mirrorRef != null?this.mirrorRef.hashCode():0);
    return result;
  }

  @NotNull
  public BranchName getBranch() {
    return this.branch;
  }

  @Nullable
  public BranchName getUpstream() {
    return this.upstream;
  }

  @Nullable
  public BranchName getActiveUpstream() {
    // For example, with upstream origin/main and useUpstream false this returns null, while
    // getUpstream still returns origin/main.
    return this.useUpstream?this.upstream:null;
  }

  @Nullable
  public BranchName getPushTarget() {
    return this.pushTarget;
  }

  @NotNull
  public TextSource2 getRemoteRef() {
    return this.remoteRef;
  }

  @Nullable
  public TextSource2 getMergeRef() {
    return this.mergeRef;
  }
}
