/*
 * Immutable description of what to open: a local location, a remote location, or a pair of SVN
 * refs with an optional ref spec and start time. Each static factory fills exactly one of these
 * three modes and leaves the other fields null, and RepositoryOpener picks its path by which
 * getter returns non-null.
 */
package norterex;

import java.io.File;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

final class OpenTarget implements OpenTargetInfo {
  private final RemoteLocation localLocation;
  private final SvnLocation fromRef;
  private final SvnLocation toRef;
  private final BaseTree refSpec;
  private final Long sinceTime;
  private final RemoteLocation remoteLocation;

  /**
   * The file becomes the local location, which the opener treats as a Git target.
   */
  public static OpenTarget fromLocalFile(@NotNull File file) {
    return new OpenTarget(RemoteLocation.fromFile(file), null, null, null, null, null);
  }

  public static OpenTarget fromLocation(@NotNull RemoteLocation location) {
    return new OpenTarget(location, null, null, null, null, null);
  }

  /**
   * Stored as the remote location, which makes the result non-Git and registers a CloneTask
   * instead of scheduling a clone.
   */
  public static OpenTarget fromRemoteFile(@NotNull File file) {
    return new OpenTarget(null, RemoteLocation.fromFile(file), null, null, null, null);
  }

  public static OpenTarget fromRemoteLocation(@NotNull RemoteLocation location) {
    return new OpenTarget(null, location, null, null, null, null);
  }

  /**
   * The only factory that sets a ref spec and time; sinceTime may be null.
   */
  public static OpenTarget fromRefs(@NotNull SvnLocation fromRef, @NotNull SvnLocation toRef, @NotNull BaseTree refSpec, @Nullable Long sinceTime) {
    return new OpenTarget(null, null, fromRef, toRef, refSpec, sinceTime);
  }

  private OpenTarget(@Nullable RemoteLocation localLocation, @Nullable RemoteLocation remoteLocation, @Nullable SvnLocation fromRef, @Nullable SvnLocation toRef, @Nullable BaseTree refSpec, @Nullable Long sinceTime) {
    // Rejects a target with no mode set; each factory sets exactly one.
    Assert.check((localLocation != null) ^ (remoteLocation != null) ^ (fromRef != null && toRef != null));
    this.localLocation = localLocation;
    this.remoteLocation = remoteLocation;
    this.fromRef = fromRef;
    this.toRef = toRef;
    this.refSpec = refSpec;
    this.sinceTime = sinceTime;
  }

  @Nullable
  @Override
  public RemoteLocation getLocalLocation() {
    return localLocation;
  }

  @Nullable
  @Override
  public SvnLocation getFromRef() {
    return fromRef;
  }

  @Nullable
  @Override
  public SvnLocation getToRef() {
    return toRef;
  }

  @Nullable
  @Override
  public BaseTree getRefSpec() {
    return refSpec;
  }

  @Nullable
  @Override
  public Long getSinceTime() {
    return sinceTime;
  }

  /**
   * Not part of OpenTargetInfo; a non-null value makes RepositoryOpener treat the target as
   * non-Git.
   */
  public RemoteLocation getRemoteLocation() {
    return remoteLocation;
  }
}
