/*
 * Parses ls-remote lines passed to printStdout into a map from BranchName to object id, and serves
 * them through the RemoteRefs methods. A line must be an id, a tab and a ref name; other lines, a
 * null id and parse failures are logged at debug level and skipped. HEAD's id is remembered, and
 * the first later ref with the same id becomes the symbolic head. Detection therefore depends on
 * HEAD arriving before the branches that point to it.
 */
package norterex;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

class LsRemoteResult extends CallbackAdapter implements RemoteRefs {
  private final Logger2 log = LoggerFactory.getLogger("norterex.command");
  private final Map refs;
  /**
   * When true, HEAD's id is recorded in headRef but HEAD itself is not put into refs.
   */
  private final boolean includeHeadOnly;
  private TextSource2 headRef;
  private BranchName symbolicHead;

  public LsRemoteResult(boolean includeHeadOnly, @NotNull CommandListener listener) {
    super(listener, null);
    this.refs = new HashMap();
    if (listener == null) {
      throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "1"));
    }
    this.includeHeadOnly = includeHeadOnly;
  }

  @Override
  public void printStdout(@NotNull String line) {
    if (line == null) {
      throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0"));
    }
    String[] split = line.split("\t");
    // A valid line splits into exactly two parts, an id and refs/heads/main for example; a line
    // without a tab, or with an extra tab, is dropped.
    if (split.length != 2) {
      this.log.debug("Strange ls-remote line received: " + line);
      return;
    }
    try {
      // parseShaOrNull may throw NorteRexException without declaring it
      if (false) {
        throw (NorteRexException) null;
      }
      TextSource2 id = ObjectIds.parseShaOrNull(split[0]);
      BranchName ref = BranchName.of(split[1]);
      if (id == null) {
        this.log.debug("Ignoring NULL ref '" + ref + "'");
        return;
      }
      if (ref.isHead()) {
        // Only the first HEAD id is kept; a second one is only logged.
        if (this.headRef != null) {
          this.log.debug("Duplicate head " + this.headRef + " and " + id);
        } else {
          this.headRef = id;
        }
        if (this.includeHeadOnly) {
          return;
        }
      } else if (this.headRef != null && Objects.equals(this.headRef, id)) {
        if (this.symbolicHead != null) {
          this.log.debug("HEAD ambiguous " + this.symbolicHead + " vs. " + ref + " -- using first");
        } else {
          this.symbolicHead = ref;
        }
      }
      // A duplicate ref name overwrites its earlier id.
      this.refs.put(ref, id);
    } catch (NorteRexException e) {
      this.log.debug(e.getMessage());
    }
  }

  @Override
  @Nullable
  public String getOutput(int exitCode) {
    String output = super.getOutput(exitCode);
    String error = getError();
    // The error text is appended only when both parts exist, joined with ": "; otherwise the base
    // output is returned unchanged.
    if (output == null || error == null) {
      return output;
    }
    return output + ": " + error;
  }

  @Override
  public Set getRefNames() {
    return this.refs.keySet();
  }

  @Override
  public Map getRefs() {
    // Returns the internal map itself, so callers see and can change the same entries.
    return this.refs;
  }

  @Override
  @Nullable
  public BranchName getSymbolicHead() {
    return this.symbolicHead;
  }
}
