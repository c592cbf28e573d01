/*
 * Holds one immutable license record read from a DateParser property set, or an empty placeholder,
 * and derives its classification from which fields are present. The properties constructor reads
 * each key and passes the values positionally to the private constructor, which validates the
 * combination, splits the features, defaults the seats and computes the commercial flag and
 * display name. The DateParser is kept so hasFlag can read further keys later.
 */
package norterex;

import java.util.Collections;
import java.util.Date;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class License implements Cancellable {

  private final boolean commercial;
  private final String licensee;
  private final String company;
  private final String comment;
  private final List features;
  private final String licenseKey;
  private final Date startDate;
  private final Date maintenanceEnd;
  private final Date expiryDate;
  private final Date upgradeDate;
  private final Date renewalDate;
  private final boolean bleFlag;
  private final int seats;
  private final DateParser properties;
  private final String displayName;

  public static License createEmpty() {
    return new License();
  }

  /**
   * The empty license has no dates, no features, one seat and is not commercial, so getLicenseType
   * gives the foundation type.
   */
  License() {
    this.commercial = false;
    this.licensee = null;
    this.company = null;
    this.comment = "";
    this.features = Collections.emptyList();
    this.licenseKey = null;
    this.startDate = null;
    this.maintenanceEnd = null;
    this.expiryDate = null;
    this.upgradeDate = null;
    this.renewalDate = null;
    this.bleFlag = false;
    this.seats = 1;
    this.properties = new DateParser();
    this.displayName = "";
  }


  License(DateParser properties, boolean cancelled) throws ServiceException {
    // Arguments are positional, so each key read here must stay aligned with the private
    // constructor's parameter order; the seat count tries the license-count key, then the
    // max-users key, then null.
    this(properties.getString(LicenseFields.getType()),
        properties.getString(LicenseFields.getSubscription()),
        properties.getString(LicenseFields.getName()),
        properties.getString(LicenseFields.getAddress()),
        properties.getString(LicenseFields.getEmail()),
        properties.getString(LicenseFields.getProgramVersion()),
        properties.getDate(LicenseFields.getFreeUpdatesUntil(), true),
        properties.getDate(LicenseFields.getValidUntil(), true),
        properties.getDate(LicenseFields.getDemoUntil(), true),
        properties.getDate(LicenseFields.getSupportUntil(), true),
        properties.getDate(LicenseFields.getSubscriptionTo(), true),
        properties.getInteger(LicenseFields.getLicenseCount(), properties.getInteger(LicenseFields.getMaxUsers(), (Integer) null)),
        properties.getBoolean(LicenseFields.getEnterprise(), false),
        cancelled,
        properties);
  }

  private License(@Nullable String type,
                  @Nullable String licensee,
                  @Nullable String company,
                  @Nullable String comment,
                  @Nullable String featureList,
                  @Nullable String licenseKey,
                  @Nullable Date startDate,
                  @Nullable Date expiryDate,
                  @Nullable Date maintenanceEnd,
                  @Nullable Date upgradeDate,
                  @Nullable Date renewalDate,
                  @Nullable Integer seats,
                  boolean bleFlag,
                  boolean cancelled,
                  DateParser properties) throws ServiceException {
    // A record with no license key and none of the three main dates is rejected unless it is
    // cancelled.
    if (licenseKey == null && startDate == null && maintenanceEnd == null && expiryDate == null && !cancelled) {
      throw new ServiceException();
    }
    // A record with a licensee must also carry both a start date and an expiry date.
    if (licensee != null && (startDate == null || expiryDate == null)) {
      throw new ServiceException();
    }

    this.licensee = licensee;
    this.company = company;
    this.comment = comment;
    // Features are the tab-separated parts of featureList; a null list gives an empty one.
    this.features = featureList != null ? TextUtils.splitWithDelimiters(featureList, "\t", false) : Collections.emptyList();
    this.licenseKey = licenseKey;
    this.startDate = startDate;
    this.maintenanceEnd = maintenanceEnd;
    this.expiryDate = expiryDate;
    this.upgradeDate = upgradeDate;
    this.renewalDate = renewalDate;
    // Without an explicit count, seats default to 0 when bleFlag is set and to 1 otherwise.
    this.seats = seats != null ? seats : (bleFlag ? 0 : 1);
    this.bleFlag = bleFlag;
    // For example, a non-cancelled record of type Professional, in any letter case, with only an
    // expiry date is commercial; a cancelled record or another type is not.
    this.commercial = !cancelled && (type == null || type.equalsIgnoreCase("professional")) && (startDate != null || maintenanceEnd != null || expiryDate != null);
    this.properties = properties;

    CompactNumber value = properties.getNumber();
    CompactNumber number = properties.getFallbackNumber();
    String l1;
    // The display name prefers the primary number's text, then the fallback number's restricted
    // encoding, else the empty string.
    if (value != null) {
      l1 = value.toString();
    } else if (number != null) {
      l1 = number.encodeRestricted();
    } else {
      l1 = "";
    }
    this.displayName = l1;
  }

  @Override
  public boolean isCancelled() {
    return commercial;
  }

  @NotNull
  public String getDisplayName() {
    return displayName;
  }

  public boolean isNonCommercial() {
    return !commercial;
  }

  /**
   * True only for a non-commercial license with a non-blank company and at least one feature.
   */
  public boolean hasFeatureList() {
    return !commercial && !TextUtils.isNullOrBlank(company) && features.size() >= 1;
  }

  public int getSeats() {
    return seats;
  }

  public String getCompany() {
    // A missing company is reported as the anybody value from LicenseFields rather than null.
    return company != null ? company : LicenseFields.getAnybody();
  }

  @Nullable
  public String getComment() {
    return comment;
  }

  @Deprecated
  @Nullable
  public String getFirstFeature() {
    return features.size() >= 1 ? (String) features.get(0) : null;
  }

  @NotNull
  public List getFeatures() {
    return Collections.unmodifiableList(features);
  }

  public boolean hasMaintenance() {
    return maintenanceEnd != null;
  }

  public boolean hasNoFeatures() {
    return hasMaintenance() && features.isEmpty();
  }

  public boolean hasCompany() {
    return hasMaintenance() && company != null;
  }

  public boolean isRegistered() {
    return licensee != null && renewalDate != null;
  }

  @Nullable
  public String getLicenseKey() {
    return licenseKey;
  }

  @Nullable
  public Date getStartDate() {
    return startDate;
  }

  @Nullable
  public Date getMaintenanceEnd() {
    return maintenanceEnd;
  }

  @Nullable
  public Date getExpiryDate() {
    return expiryDate;
  }

  @Nullable
  public Date getUpgradeDate() {
    return upgradeDate;
  }

  @Nullable
  public Date getRenewalDate() {
    return renewalDate;
  }

  /**
   * Commercial licenses split by maintenance end and features into the two demo kinds or
   * professional; all others are foundation.
   */
  public String getLicenseType() {
    if (commercial) {
      if (hasMaintenance()) {
        if (hasNoFeatures()) {
          return LicenseFields.getDemoAutogenerated();
        } else {
          return LicenseFields.getDemoManual();
        }
      } else {
        return LicenseFields.getProfessional();
      }
    } else {
      return LicenseFields.getFoundation();
    }
  }

  public DateParser getProperties() {
    return properties;
  }

  public boolean isLegacy() {
    // All conditions must hold: the flag, a comment ending in the given suffix and a start date
    // later than the fixed millisecond bound.
    return bleFlag && comment != null && comment.endsWith("BLE Str.") && startDate != null && startDate.getTime() > 4070905200000L;
  }

  public boolean hasFlag() {
    // Only the exact lowercase string true counts; any other value, including null, gives false.
    return "true".equals(properties.getString(LicenseFields.getLifeLongUpdates()));
  }
}
