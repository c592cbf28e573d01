/*
 * Finds, imports and loads a signed licence file, leaving validation, verification and the License
 * itself to subclasses. It keeps two directories. baseDirectory, given at construction, is where
 * the default licence is looked up unless the license.defaultPath system property names another
 * file. licenseDirectory, set through setBaseDirectory, is the target of getFile, getExpiredFile
 * and importFile, and must be set before any of them runs.
 */
package norterex;

import java.io.File;
import java.io.IOException;
import java.text.DateFormat;
import java.util.Locale;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class LicenseFile {
  
  /**
   * Medium-style date format in the US locale, shared as a static constant.
   */
  public static final DateFormat DATE_FORMAT = DateFormat.getDateInstance(DateFormat.MEDIUM, Locale.US);
  
  private final File baseDirectory;

  private final String fileName;
  /**
   * Null until setBaseDirectory is called; getFile and getExpiredFile assert that it is set.
   */
  private File       licenseDirectory;


  @NotNull

  public abstract License getLicense();

  public abstract boolean verify(File file) throws IOException, ServiceException;

  protected abstract boolean isValid(File file);

  
  protected LicenseFile(@NotNull File baseDirectory, @NotNull String fileName) {
    this.baseDirectory = baseDirectory;
    this.fileName = fileName;
  }


  public final void importFile(@NotNull File importFile) throws IOException {
    File targetFile = getFile();

    // File.equals compares the abstract paths as given, so only an identical path is rejected
    // here.
    if (importFile.equals(targetFile)) {
      throw new IOException("Can't copy a file to itself.");
    }

    FileUtils2.copyFileDispatch(importFile, targetFile);
  }

  public final void setBaseDirectory(File licenseDirectory) {
    this.licenseDirectory = licenseDirectory;
  }

  
  public final File getFile() {
    Assertions.checkNotNull(licenseDirectory);
    return new File(licenseDirectory, fileName);
  }

  protected final File getExpiredFile() {
    Assertions.checkNotNull(licenseDirectory);
    // Same directory as getFile, with the name passed through LicenseFields.toExpiredName.
    return new File(licenseDirectory, LicenseFields.toExpiredName(fileName));
  }

  @Nullable
  public final File findLicenseFile() {
    // Returns null instead of the default path when the subclass's isValid rejects that file.
    File licenseFile = getDefaultFile();
    return isValid(licenseFile) ? licenseFile : null;
  }

  /*
   * The license.defaultPath property overrides the default location.
   */
  @NotNull
  protected final File getDefaultFile() {
    String file = SystemProps.getStringProperty("license.defaultPath", null);
    File licenseFile = (file != null) ? new File(file) : new File(baseDirectory, fileName);
    if (licenseFile == null) {
      throw new IllegalStateException(String.format("@NotNull method must not return null"));
    }
    return licenseFile;
  }

  /**
   * Loads a license file.
   * @deprecated Use {@link #loadLicense(InputStreamSource, String, String, boolean, boolean)} instead.
   */
  @Deprecated
  @NotNull

  protected final BlockSplit loadLicense(InputStreamSource inputStreamSource, String modulusString, String publicExponentString, boolean checkForDemo) throws IOException, ServiceException {
    // Delegates with checkForExpired set to false.
    final BlockSplit split = loadLicense(inputStreamSource, modulusString, publicExponentString, checkForDemo, false);
    if (split == null) {
      throw new IllegalStateException(String.format("@NotNull method must not return null"));
    }
    return split;
  }

  @NotNull

  protected final BlockSplit loadLicense(InputStreamSource inputStreamSource, String modulusString, String publicExponentString, boolean checkForDemo, boolean checkForExpired) throws IOException, ServiceException {
    // The modulus and exponent strings are parsed with CompactNumber, and checkForDemo goes to the
    // loader. The first element of the loaded pair must be a LicenseParser, or the cast throws
    // ClassCastException.
    final BlockSplit loaded = new LicenseLoader(CompactNumber.parse(modulusString), CompactNumber.parse(publicExponentString), checkForDemo).load(inputStreamSource);

    final License license = new License((LicenseParser) loaded.getFirst(), checkForExpired);
    // Pairs the new License with the loader's second element, passed through as is.
    final BlockSplit result = new BlockSplit(license, loaded.getSecond());
    if (result == null) {
      throw new IllegalStateException(String.format("@NotNull method must not return null"));
    }
    return result;
  }

}
