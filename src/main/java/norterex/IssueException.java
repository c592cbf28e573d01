/*
 * Git exception tagged with an IssueType kind. Every constructor and the of factory reject a null
 * kind with IllegalArgumentException, and getKind throws IllegalStateException rather than return
 * null. Callers can therefore use the kind directly, for example in a switch.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

public class IssueException extends GitException {
  private final IssueType kind;

  public static IssueException of(@NotNull IssueType kind, Throwable cause) {
    if (kind == null) {
      // The check runs before any exception object is built, so a null kind never reaches a
      // constructor from here.
      throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", 0));
    } else {
      return new IssueException(kind, cause);
    }
  }

  public IssueException(@NotNull IssueType kind, String message, Throwable cause) {
    super(message, cause);
    // The superclass constructor has already stored the message and cause, so this check runs
    // afterwards and the throw discards the half-built object.
    if (kind == null) {
      throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", 0));
    } else {
      this.kind = kind;
    }
  }

  public IssueException(@NotNull IssueType kind, Throwable cause) {
    super(cause);
    if (kind == null) {
      throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", 0));
    } else {
      this.kind = kind;
    }
  }

  public IssueException(@NotNull IssueType kind, String message) {
    super(message);
    if (kind == null) {
      throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", 0));
    } else {
      this.kind = kind;
    }
  }

  @NotNull
  public IssueType getKind() {
    IssueType kind = this.kind;
    if (kind == null) {
      throw new IllegalStateException(String.format("@NotNull method must not return null"));
    } else {
      return this.kind;
    }
  }
}
