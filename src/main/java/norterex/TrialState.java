/*
 * Persistable record of a trial period, display and activation timestamps, a product id and a user
 * id. Long.MIN_VALUE in trialEnd or checkpoint means no trial. setTrial(true) starts a trial
 * lasting 2,678,400,000 ms (31 days), with a checkpoint halfway. The expiry checks also treat a
 * clock more than 31 days behind the end as expired, and checkExpired restarts the trial when the
 * product id differs from the stored one. The static helpers combine this state with a License to
 * classify the user.
 */
package norterex;

import java.util.Date;
import java.util.Objects;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

@SuppressWarnings("all")
public final class TrialState implements Persistable {
  private long trialEnd;
  
  private long checkpoint;
  
  private long lastShown;
  
  private long activatedAt;
  
  private String licenseKey;
  
  private String userId;
  
  /**
   * True for a non-commercial license whenever a trial has been set, whether expired or not.
   */
  public static boolean isCommercialDemo(final TrialState data, final License license) {
    return (license.isNonCommercial() && (data.getTrialEnd() != null));
  }
  
  /**
   * A non-commercial license gets the commercial features while its trial has not expired.
   */
  public static boolean isAllowed(final TrialState data, final License license) {
    return (TrialState.isCommercialDemo(data, license) && (!data.isExpired()));
  }
  
  /**
   * For non-commercial licenses, the complement of isCommercialDemo: no trial has been started.
   */
  public static boolean isTrialAbsent(final TrialState data, final License license) {
    return (license.isNonCommercial() && (data.getTrialEnd() == null));
  }
  
  @Nullable
  public static String getLicenseType(final TrialState data, final License license) {
    // A null argument yields null; otherwise "commercial-demo" overrides the license's own type.
    if (((data == null) || (license == null))) {
      return null;
    }
    String _xifexpression = null;
    boolean _isCommercialDemo = TrialState.isCommercialDemo(data, license);
    if (_isCommercialDemo) {
      _xifexpression = "commercial-demo";
    } else {
      _xifexpression = license.getLicenseType();
    }
    return _xifexpression;
  }
  
  @Nullable
  public Date getTrialEnd() {
    boolean _equals = (this.trialEnd == Long.MIN_VALUE);
    if (_equals) {
      return null;
    }
    return new Date(this.trialEnd);
  }
  
  public void setTrial(final boolean flag, @NotNull final AppContext context) {
    if (context == null) {
      throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "1"));
    }
    if (flag) {
      // The trial ends 31 days ahead; trialEnd must be assigned before midpoint reads it, giving a
      // checkpoint about 15.5 days ahead. licenseKey is set in both branches, so isKeyChanged
      // becomes false.
      long _currentTimeMillis = System.currentTimeMillis();
      this.trialEnd = (_currentTimeMillis + 2678400000L);
      this.checkpoint = this.midpoint(_currentTimeMillis);
    } else {
      this.trialEnd = Long.MIN_VALUE;
      this.checkpoint = Long.MIN_VALUE;
    }
    this.licenseKey = context.getProductId();
  }
  
  public boolean isExpired() {
    boolean _equals = (this.trialEnd == Long.MIN_VALUE);
    if (_equals) {
      return false;
    }
    long _currentTimeMillis = System.currentTimeMillis();
    // Past the end, or before the trial's start (end minus 31 days), counts as expired, e.g. when
    // the clock is set back before setTrial ran.
    return ((_currentTimeMillis > this.trialEnd) || (_currentTimeMillis < (this.trialEnd - 2678400000L)));
  }
  
  public boolean checkExpired(@NotNull final AppContext context) {
    if (context == null) {
      throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0"));
    }
    boolean _equals = (this.trialEnd == Long.MIN_VALUE);
    if (_equals) {
      return false;
    }
    // A different product id starts a fresh 31-day trial and reports not expired.
    boolean _isKeyChanged = this.isKeyChanged(context);
    if (_isKeyChanged) {
      this.setTrial(true, context);
      return false;
    }
    return this.isExpired();
  }
  
  public boolean isKeyChanged(@NotNull final AppContext context) {
    if (context == null) {
      throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0"));
    }
    // Objects.equals treats two null ids as equal.
    return (!Objects.equals(this.licenseKey, context.getProductId()));
  }
  
  /**
   * The renewal pages suit an ended trial of this product; otherwise the license setup is shown.
   */
  public boolean canShowRenewal(@NotNull final AppContext context) {
    return (this.isExpired() && (!this.isKeyChanged(context)));
  }
  
  public boolean isCheckpointDue() {
    boolean _equals = (this.checkpoint == Long.MIN_VALUE);
    if (_equals) {
      return false;
    }
    long _currentTimeMillis = System.currentTimeMillis();
    // Due once the checkpoint has passed, or when the clock reads more than 31 days before it.
    boolean _greaterThan = (_currentTimeMillis > this.checkpoint);
    if (_greaterThan) {
      return true;
    }
    return (_currentTimeMillis < (this.checkpoint - 2678400000L));
  }
  
  public void refreshCheckpoint() {
    long _currentTimeMillis = System.currentTimeMillis();
    // Places the checkpoint halfway between now and the stored trialEnd, e.g. 10 days before the
    // end gives 5 days from now.
    this.checkpoint = this.midpoint(_currentTimeMillis);
  }
  
  /**
   * trialEnd or checkpoint not yet set
   */
  public boolean isIncomplete() {
    return ((this.trialEnd == 0) || (this.checkpoint == 0));
  }
  
  @Nullable
  public String getUserId() {
    return this.userId;
  }
  
  public void setUserId(final String userId) {
    this.userId = userId;
  }
  
  public long getLastShown() {
    return this.lastShown;
  }
  
  public void markShown() {
    this.lastShown = System.currentTimeMillis();
  }
  
  public boolean isActivated() {
    // activatedAt holds the activation time, or 0 when not activated.
    return (this.activatedAt > 0);
  }
  
  public void setActivated(final boolean activated) {
    long _xifexpression = (long) 0;
    if (activated) {
      _xifexpression = System.currentTimeMillis();
    } else {
      _xifexpression = 0;
    }
    this.activatedAt = _xifexpression;
  }
  
  private long midpoint(final long now) {
    // Adds half the remaining time: now 0 and end 2,678,400,000 give 1,339,200,000.
    return (now + ((this.trialEnd - now) / 2));
  }
  
  @Override
  public void writeTo(@NotNull final ValueWriter writer) {
    if (writer == null) {
      throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0"));
    }
    // The field-to-key pairs here must match readFrom.
    writer.putLong("eUT", this.trialEnd);
    writer.putLong("nRT", this.checkpoint);
    writer.putLong("lLCT", this.lastShown);
    writer.putLong("ePP", this.activatedAt);
    writer.putString("eV", this.licenseKey);
    writer.putString("uid", this.userId);
  }
  
  @Override
  public void readFrom(@NotNull final ValueReader reader) throws DataException {
    if (reader == null) {
      throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0"));
    }
    // Missing keys keep the current field value, except licenseKey, which falls back to null.
    this.trialEnd = reader.getLong("eUT", this.trialEnd);
    this.checkpoint = reader.getLong("nRT", this.checkpoint);
    this.lastShown = reader.getLong("lLCT", this.lastShown);
    this.activatedAt = reader.getLong("ePP", this.activatedAt);
    this.licenseKey = reader.getString("eV", ((String) null));
    this.userId = reader.getString("uid", this.userId);
  }
}
