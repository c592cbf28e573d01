/*
 * Finds, checks and installs the application's license. Files are parsed by trying each
 * LicenseSource in turn, and checkStatus maps the parsed License to a LicenseStatus. updateLicense
 * runs synchronizeLicense, which refreshes cachedLicense, falls back to a default license from
 * findLicenseFile when the current one is unusable, and backs up or marks files by status. The
 * chosen License is stored under the object lock, so getLicense returns null until updateLicense
 * has run once.
 */
package norterex;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class LicenseManager extends LicenseFile {

  private final AppContext appContext;
  private final Logger2 logger;
  private License license;
  /**
   * Raw bytes and parsed license of the last usable file read by synchronizeLicense; cleared on
   * BLOCKED.
   */
  private BlockSplit<byte[], License> cachedLicense;

  protected abstract List<LicenseSource> getLicenseSources();

  public static void appendEvaluationNote(License license, TrialState trialState, StringBuilder result) {
    appendEvaluationNoteWithFormat(license, trialState, result, new SimpleDateFormat("MMM d", Locale.US));
  }

  /**
   * Only non-commercial licenses get a note: the trial end date during a commercial demo trial,
   * otherwise the non-commercial-use text.
   */
  public static void appendEvaluationNoteWithFormat(License license, TrialState trialState, StringBuilder result, DateFormat dateFormat) {
    if (!license.isNonCommercial()) {
      return;
    }

    if (TrialState.isCommercialDemo(trialState, license)) {
      Date expires = trialState.getTrialEnd();
      result.append(" (evaluation until ");
      result.append(dateFormat.format(expires));
      result.append(")");
    } else {
      result.append(" (for non-commercial use only)");
    }
  }

  public static boolean isWithinMaintenance(License license, Date now) {
    Date expiryDate = license.getStartDate();
    // A missing start date counts as within, and the same instant as now still counts.
    return expiryDate == null || !now.after(expiryDate);
  }

  protected LicenseManager(@NotNull File file, @NotNull AppContext appContext, @NotNull Logger2 logger) {
    super(file, LicenseFields.getLicenseFileName());
    this.appContext = appContext;
    this.logger = logger;
  }

  @Override
  @NotNull
  public final synchronized License getLicense() {
    return license;
  }

  @Override
  public boolean verify(File file) throws IOException, ServiceException {
    // An existing zero-length file passes without parsing; otherwise parse errors propagate and
    // the answer is the status's usable flag.
    if (isEmptyFile(file)) {
      return true;
    }
    License info = loadFromSources(new FileStreamSource(file)).getFirst();
    LicenseStatus result = checkStatus(info);
    return result.isUsable();
  }

  @Override
  protected boolean isValid(File file) {
    byte[] bytes = readCachedBytes(file);
    return bytes != null;
  }

  @Nullable
  public byte[] getLicenseBytes() {
    File file = getDefaultFile();
    return readCachedBytes(file);
  }

  @Nullable
  public byte[] getCachedBytes(boolean excludePermanent) {
    if (cachedLicense == null) {
      return null;
    }
    if (excludePermanent && cachedLicense.getSecond().isRegistered()) {
      return null;
    }
    return cachedLicense.getFirst();
  }

  @NotNull
  public LicenseStatus updateLicense(@NotNull TrialState trialState, boolean manual) {
    BlockSplit<LicenseStatus, License> result = synchronizeLicense(trialState);
    synchronized (this) {
      // The lookup runs outside the lock and only the swap is synchronized; a missing result
      // becomes an empty License, so the field is never null afterwards.
      license = result.getSecond() != null ? result.getSecond() : new License();
      LoggerFactory.getLogger("sc.license").info("License type is '" + (license != null ? license.getLicenseType() : "null") + "'.");
    }
    return result.getFirst();
  }

  protected boolean isBlocked(@NotNull License license) {
    return false;
  }

  protected boolean isRestricted(@NotNull License license) {
    return false;
  }

  @Nullable
  public BlockSplit<byte[],License> loadLicense(InputStreamSource source) {
    License license;
    try {
      license = loadFromSources(source).getFirst();
      // Parse failures and licenses failing isUsable both give null instead of an exception.
      if (!isUsable(license)) {
        return null;
      }
    } catch (ServiceException e) {
      return null;
    } catch (IOException e) {
      return null;
    }

    try {
      ByteArrayOutputStream bos = new ByteArrayOutputStream(2 * 1000);
      // A fresh stream from the source supplies the raw bytes kept for the cache.
      try (InputStream stream = source.createStream()) {
        // copies until the end of the stream or the first zero byte
        for (int i = stream.read(); i > 0; i = stream.read()) {
          bos.write(i);
        }
        return new BlockSplit<byte[], License>(bos.toByteArray(), license);
      }
    } catch (IOException e) {
      return null;
    }
  }

  @Nullable
  public String decodeText(@NotNull byte[] data) {
    try (InputStream stream = new ByteArrayInputStream(data)) {
      BufferedReader reader = StreamUtils.createReader(stream);
      StringBuilder result = new StringBuilder(1000);
      for (String str = reader.readLine(); str != null; str = reader.readLine()) {
        if (result.length() > 0) {
          result.append('\n');
        }
        result.append(str);
      }
      return TextUtils.trimToNull(result.toString());
    } catch (IOException e) {
      return null;
    }
  }

  public BlockSplit<License, byte[]> loadFromSources(InputStreamSource source) throws IOException, ServiceException {
    // Sources are tried in list order; an ApiException moves on to the next, the first successful
    // parse wins, and if all fail or the list is empty an ApiException is thrown.
    for (LicenseSource s : getLicenseSources()) {
      try {
        return loadLicense(source, s.location, s.name, s.useCache, s.required);
      } catch (ApiException ignored) {
      }
    }
    throw new ApiException();
  }

  @NotNull
  public LicenseStatus checkStatus(License license) {
    // Order decides the result: expiry is tested before the maintenance branch, so an expired
    // license with a maintenance end reports EXPIRED, and such licenses never reach isBlocked or
    // the cutoff check.
    if (!license.isCancelled()) {
      return LicenseStatus.UNLICENSED;
    }
    Date now = new Date();

    Date expiryDate = license.getExpiryDate();
    if (expiryDate != null && now.after(expiryDate)) {
      return LicenseStatus.EXPIRED;
    }

    if (license.hasMaintenance()) {
      if (isRestricted(license)) {
        return LicenseStatus.BLOCKED;
      }
      if (now.after(license.getMaintenanceEnd())) {
        return LicenseStatus.MAINTENANCE_EXPIRED;
      }
      return LicenseStatus.FREE;
    }

    if (isBlocked(license)) {
      return LicenseStatus.BLOCKED;
    }

    if (!isWithinMaintenance(license, appContext.getCutoffDate())) {
      return LicenseStatus.OUTDATED;
    }

    if (isRestricted(license)) {
      return LicenseStatus.BLOCKED;
    }

    return LicenseStatus.VALID;
  }

  @Nullable
  private byte[] readCachedBytes(File file) {
    BlockSplit<License, byte[]> dataAndLicense;
    try {
      dataAndLicense = loadFromSources(new FileStreamSource(file));
    } catch (ServiceException e) {
      return null;
    } catch (IOException e) {
      return null;
    }

    License license = dataAndLicense.getFirst();
    byte[] bytes = dataAndLicense.getSecond();

    LicenseStatus licenseStatus = checkStatus(license);
    // Bytes are handed out only for an allowed status, no maintenance end, isCancelled true and at
    // least 10 seats; a 5-seat license gives null.
    if (!licenseStatus.isAllowed()) {
      return null;
    }
    if (license.hasMaintenance()) {
      return null;
    }
    if (!license.isCancelled() || license.getSeats() < 10) {
      return null;
    }
    return bytes;
  }

  private BlockSplit<LicenseStatus, License> synchronizeLicense(@NotNull TrialState trialState) {
    File file = getFile();

    cachedLicense = loadLicense(new FileStreamSource(file));
    if (cachedLicense == null) {
      cachedLicense = loadLicense(new FileStreamSource(getExpiredFile()));
    }

    // This exit needs an existing empty file, such as the marker written for OUTDATED, and a
    // complete trial state; the loadDefaultLicense call here also imports a valid default license,
    // which skips the exit.
    if (isEmptyFile(file) && !trialState.isIncomplete() && loadDefaultLicense(null) == null) {
      if (trialState.checkExpired(appContext)) {
        return new BlockSplit<LicenseStatus, License>(LicenseStatus.MAINTENANCE_EXPIRED, null);
      }
      return new BlockSplit<LicenseStatus, License>(LicenseStatus.FREE, null);
    }

    try {
      License current = null;
      LicenseStatus result;
      try {
        current = loadFromSources(new FileStreamSource(file)).getFirst();
        result = checkStatus(current);
      } catch (FileNotFoundException e) {
        result = LicenseStatus.NOT_FOUND;
      }
      // Each of these four statuses triggers the fallback; a default is taken only when it is
      // VALID.
      if (result == LicenseStatus.EXPIRED || result == LicenseStatus.OUTDATED || result == LicenseStatus.BLOCKED || result == LicenseStatus.NOT_FOUND) {
        BlockSplit<License, LicenseStatus> info = loadDefaultLicense(null);
        if (info != null) {
          current = info.getFirst();
          result = info.getSecond();
        }
      }

      if (current != null) {
        boolean check = SystemProps.getBooleanProperty("license.alwaysCheckForNewerDefaultLicense", false);
        if (check) {
          BlockSplit<License, LicenseStatus> n = loadDefaultLicense(current);
          if (n != null) {
            current = n.getFirst();
            result = n.getSecond();
          }
        }
      }

      if (result == LicenseStatus.EXPIRED) {
        backupLicenseFile();
      } else if (result == LicenseStatus.OUTDATED) {
        // After the rename an empty file is created at the license path, so the next run takes the
        // empty-file branch above.
        backupLicenseFile();
        createMarkerFile();
        trialState.setTrial(true, appContext);
      } else if (result == LicenseStatus.BLOCKED) {
        cachedLicense = null;
      } else if (result.isAllowed()) {
        return new BlockSplit<LicenseStatus, License>(result, current);
      }
      return new BlockSplit<LicenseStatus, License>(result, null);
    } catch (ServiceException e) {
    } catch (IOException e) {
      logger.error("", e);
    }
    // Reached only after a ServiceException, which is not logged, or a logged IOException; both
    // give BLOCKED with no license.
    return new BlockSplit<LicenseStatus, License>(LicenseStatus.BLOCKED, null);
  }

  @Nullable
  private BlockSplit<License, LicenseStatus> loadDefaultLicense(@Nullable License old) {
    File source;

    try {
      // Gives null when no default file exists, its status is not VALID or its dates are not newer
      // than old; errors are logged and also give null.
      source = findLicenseFile();
      if (source == null) {
        return null;
      }
      License newLicense = loadFromSources(new FileStreamSource(source)).getFirst();
      LicenseStatus newResult = checkStatus(newLicense);
      if (newResult != LicenseStatus.VALID) {
        return null;
      }

      // the default license replaces the current one only if no date is older and at least one is newer
      if (old != null) {
        // For example, a later upgrade date with equal start and expiry dates is accepted; a null
        // date on either side neither blocks nor accepts.
        if (isAfter(old.getStartDate(), newLicense.getStartDate()) || isAfter(old.getUpgradeDate(), newLicense.getUpgradeDate()) || isAfter(old.getExpiryDate(), newLicense.getExpiryDate())) {
          return null;
        }
        boolean accept = isAfter(newLicense.getStartDate(), old.getStartDate()) || isAfter(newLicense.getUpgradeDate(), old.getUpgradeDate()) || isAfter(newLicense.getExpiryDate(), old.getExpiryDate());
        if (!accept) {
          return null;
        }
      }

      // The file is imported before returning, so even probing calls install a valid default.
      importFile(source);
      return new BlockSplit<License, LicenseStatus>(newLicense, newResult);
    } catch (IOException e) {
      logger.error(e.getMessage(), e);
    } catch (ServiceException e) {
      logger.error(e.getMessage(), e);
    }

    return null;
  }

  private void backupLicenseFile() {
    File file = getFile();
    if (file.isFile()) {
      File backup = getExpiredFile();
      // The old backup is deleted first so the rename onto that name can proceed.
      backup.delete();
      file.renameTo(backup);
    }
  }

  private void createMarkerFile() {
    File marker = getFile();
    try {
      marker.createNewFile();
    } catch (IOException ignored) {
    }
  }

  private boolean isUsable(License license) {
    return license.isCancelled() && !license.hasMaintenance() && !isBlocked(license);
  }

  private static boolean isAfter(@Nullable Date next, @Nullable Date previous) {
    return next != null && previous != null && next.after(previous);
  }

  private static boolean isEmptyFile(File file) {
    // A missing file or a directory is not empty; only an existing regular file of length zero is.
    return file.isFile() && file.length() == 0L;
  }
}
