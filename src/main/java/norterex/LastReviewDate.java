/*
 * Reads the committer time of the review database's head commit as milliseconds since the epoch,
 * in the form Date.getTime gives it.
 */
package norterex;

import java.util.Date;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class LastReviewDate {
  private final long timestamp;

  @Nullable
  public static LastReviewDate fetchLastReview(@NotNull GitRepositoryHandle repository, @NotNull GitConfigReader settings) throws NorteRexException {
    ReviewDatabase database = new ReviewDatabase(new EmptyReviewListener(repository, settings));
    // Null means no review database could be read; a database without a head or a commit date
    // yields a timestamp of 0 instead.
    if (database.readDatabase() == null) {
      return null;
    }

    GitCommitInfo head = database.getReviewsHead();
    Date date = head != null ? head.getCommitterDate() : null;
    long stamp = date != null ? date.getTime() : 0;
    return new LastReviewDate(stamp);
  }

  public LastReviewDate(long timestamp) {
    this.timestamp = timestamp;
  }

  public long getTimestamp() {
    return timestamp;
  }
}
