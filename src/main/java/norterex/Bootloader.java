/*
 * Locates the application's installation, per-user configuration and update directories on each
 * platform, and builds the class path for starting an installed version from an update repository.
 * The app root comes from where this class was loaded, or from the smartboot.classSource property;
 * getAppRoot derives it and getInstallationRoot refines it on Mac. The per-user folders come from
 * environment variables and the user's home directory. readConfiguration parses a control file
 * into an UpdateManifest and maps each jar listed in the config jar's bootloader/config resource
 * to a repository file, returning the main class with that file list. Other helpers read and write
 * single-number version files, compute SHA checksums of files and links, and parse build
 * properties; the static fields are fixed once in the static block.
 */
package norterex;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.net.URLClassLoader;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.Properties;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class Bootloader {
    /**
     * True only when the JVM was started with smartboot.debug set to true; gates debugLog output.
     */
    public static final boolean DEBUG;
    /**
     * Library directory of an installation: "lib" on most platforms, the bundle's
     * Contents/Resources/Java on Mac; the jar paths below and the Mac branch of
     * getInstallationRoot are derived from it.
     */
    private static final UnixPath libDir;
    private static final UnixPath bootloaderJar;
    private static final UnixPath bootloaderConfigJar;
    /**
     * GUI toolkit names substituted for $G in additional jar paths, keyed by operating system.
     */
    private static final Map<OperatingSystem2, String> swtPlatforms;

    /**
     * Loads build properties from a classpath resource. A missing resource yields a placeholder
     * with no build number, the current date and display version "0". Any read or parse failure,
     * including a missing or non-numeric buildNumber, is rethrown as RegistrationException.
     */
    public static BuildInfo readBuildInfoResource(final String path) {
        try {
            final InputStream is 
                    = Bootloader.class.getResourceAsStream(path);
            if (is == null) {
                return new BuildInfo(null, new Date(), "0", null);
            }
            return parseBuildInfo(is);
        }
        catch (final Exception e) {
            throw new RegistrationException(e);
        }
    }

    @NotNull
    public static File getConfigDir(final String productName, final String vendorName) {
        // Stays null until a platform rule yields a directory, so any rule that fails drops
        // through to the home-directory fallback below.
        File baseDir = null;
        if (Platform2.isWindows()) {
            final String appData = System.getenv("APPDATA");
            if (appData != null) {
                final File dir = new File(appData);
                if (dir.isAbsolute() && dir.isDirectory()) {
                    // Skips the vendor level when vendor and product match ignoring case: product
                    // "Foo" with vendor "foo" gives APPDATA/Foo, and with vendor "Acme" it gives
                    // APPDATA/Acme/Foo.
                    final String s = Objects.equals(productName.toLowerCase(), vendorName.toLowerCase()) ? productName : (vendorName + '/' + productName);
                    baseDir = new File(dir, s);
                }
            }
        }
        else if (Platform2.isMac()) {
            // Unlike the other branches, this path is used without checking that it exists.
            baseDir = new File(SystemProps.userHome, "Library/Preferences/" + productName);
        }
        else {
            final String basePath = System.getenv("XDG_CONFIG_HOME");
            // An unset XDG_CONFIG_HOME means ~/.config; the folder name is the lower-cased
            // product.
            final File baseFile = (basePath != null) ? new File(basePath) : new File(SystemProps.userHome, ".config");
            if (baseFile.isAbsolute() && baseFile.isDirectory()) {
                baseDir = new File(baseFile, productName.toLowerCase());
            }
        }
        // Used when APPDATA or the XDG base is unset, relative or not a directory; for example
        // product "NorteRex" gives ~/.norterex.
        if (baseDir == null) {
            baseDir = new File(SystemProps.userHome, '.' + productName.toLowerCase());
        }
        final File result = baseDir;
        if (result == null) {
            throw new IllegalStateException(String.format("@NotNull method must not return null"));
        }
        return result;
    }

    /**
     * Resolves inside getUpdatesDir, so the smartboot.sourceDirectory override applies here too.
     */
    public static File getUpdatesFile(final String productName, final String vendorName, final String fileName) {
        return new File(getUpdatesDir(productName, vendorName), fileName);
    }

    /**
     * The repository is the "repo" child of the updates directory.
     */
    public static File getRepoDir(final String productName, final String vendorName) {
        return new File(getUpdatesDir(productName, vendorName), "repo");
    }

    /**
     * readCurrentVersion reads this path as a version file holding one integer, with current.bak
     * as its backup.
     */
    public static File getCurrentDir(final File installationRoot) {
        return new File(installationRoot, "current");
    }

    public static File getBackupDir(final File installationRoot) {
        return new File(installationRoot, "current.bak");
    }

    /**
     * Returns the number in the current file, or recovers it from current.bak. If the current file
     * is absent, or is unreadable while a backup exists, the backup's number is returned and the
     * backup is moved into place as the new current file. Null means neither file exists.
     */
    @Nullable
    public static Integer readCurrentVersion(final File installationRoot) throws IOException {
        final File currentVersion = getCurrentDir(installationRoot);
        final File backupFile = getBackupDir(installationRoot);
        if (currentVersion.isFile()) {
            try {
                return readVersionFile(currentVersion);
            }
            catch (IOException ex) {
                // Without a backup, the read error goes to the caller; with one, the recovery
                // below takes over.
                if (!backupFile.isFile()) {
                    throw ex;
                }
            }
        }
        if (backupFile.isFile()) {
            final int version = readVersionFile(backupFile);
            // Deleting first clears a corrupt current file so the move has a free target.
            FileUtils2.deleteFile(currentVersion);
            FileUtils2.moveFileWithRetry(backupFile, currentVersion);
            return version;
        }
        return null;
    }

    /**
     * Uses the JDK "SHA" algorithm (SHA-1, 20-byte digests) and turns its absence into an
     * IOException, so callers handle one checked type; only the message is kept.
     */
    public static MessageDigest createDigest() throws IOException {
        MessageDigest digest;
        try {
            digest = MessageDigest.getInstance("SHA");
        }
        catch (final NoSuchAlgorithmException | InternalError e) {
            throw new IOException(e.getMessage());
        }
        return digest;
    }

    /**
     * Hashes the UTF-8 bytes of the strings in order, with no separators. Empty strings therefore
     * change nothing, and ["ab"] hashes the same as ["a", "b"].
     */
    public static CompactNumber hashStrings(final List<String> strings) throws IOException {
        final MessageDigest digest = createDigest();
        for (final String s : strings) {
            if (s.isEmpty()) {
                continue;
            }
            digest.update(s.getBytes("UTF-8"));
        }
        final byte[] bytes = digest.digest();
        // clear the sign bit and set the next one
        bytes[0] &= (byte)127;
        bytes[0] |= 64;
        return CompactNumber.fromBytes(bytes);
    }

    /**
     * Symbolic links are tested before isFile, which follows links, so a link is hashed by its
     * target path text (platform default charset) rather than by the target's contents. Regular
     * files hash their bytes. Directories and missing paths hash nothing and get the all-zero
     * checksum.
     */
    public static String computeChecksum(final File file) throws IOException {
        final Path path = file.toPath();
        if (Files.isSymbolicLink(path)) {
            final Path link = Files.readSymbolicLink(path);
            final InputStream is = new ByteArrayInputStream(link.toString().getBytes());
            return computeStreamChecksum(is);
        }
        if (file.isFile()) {
            final InputStream is2 = new FileInputStream(file);
            // Records the primary failure so that a failing close is attached to it as suppressed
            // instead of replacing it; the same pattern recurs in the methods below.
            Throwable t = null;
            try {
                return computeStreamChecksum(is2);
            }
            catch (final Throwable exception) {
                t = exception;
                throw exception;
            }
            finally {
                if (is2 != null) {
                    if (t != null) {
                        try {
                            is2.close();
                        }
                        catch (final Throwable exception2) {
                            t.addSuppressed(exception2);
                        }
                    }
                    else {
                        is2.close();
                    }
                }
            }
        }
        final InputStream is3 = new ByteArrayInputStream(new byte[0]);
        return computeStreamChecksum(is3);
    }

    /**
     * Reads only the first line. An empty file gives a null line, which parseInt rejects, and that
     * NumberFormatException, like any non-numeric text, surfaces as IOException.
     */
    public static int readVersionFile(final File file) throws IOException {
        try {
            final BufferedReader reader = new BufferedReader(new FileReader(file));
            Throwable t = null;
            try {
                return Integer.parseInt(reader.readLine());
            }
            catch (final Throwable exception) {
                t = exception;
                throw exception;
            }
            finally {
                if (reader != null) {
                    if (t != null) {
                        try {
                            reader.close();
                        }
                        catch (final Throwable exception2) {
                            t.addSuppressed(exception2);
                        }
                    }
                    else {
                        reader.close();
                    }
                }
            }
        }
        catch (NumberFormatException e) {
            throw new IOException(e);
        }
    }

    /**
     * Writes the number and a line separator, the format readVersionFile reads back. PrintWriter
     * reports no write errors as exceptions, so the declared IOException comes from opening the
     * FileWriter.
     */
    public static void writeVersionFile(final File file, final int value) throws IOException {
        final PrintWriter writer = new PrintWriter(new FileWriter(file));
        Throwable t = null;
        try {
            writer.println(value);
        }
        catch (final Throwable exception) {
            t = exception;
            throw exception;
        }
        finally {
            if (writer != null) {
                if (t != null) {
                    try {
                        writer.close();
                    }
                    catch (final Throwable exception2) {
                        t.addSuppressed(exception2);
                    }
                }
                else {
                    writer.close();
                }
            }
        }
    }

    /**
     * Same as getAppRoot except on Mac. There, an app root ending in the parent of the library
     * directory is lifted two levels to the bundle, for example .../X.app/Contents/Resources to
     * .../X.app; any other Mac root is logged as strange and returned unchanged.
     */
    @NotNull
    public static File getInstallationRoot() {
        final File appRoot = getAppRoot();
        if (!Platform2.isMac()) {
            if (appRoot == null) {
                throw new IllegalStateException(String.format("@NotNull method must not return null"));
            }
            return appRoot;
        }
        else {
            if (appRoot.getAbsolutePath().endsWith(Bootloader.libDir.requireParent().getPath())) {
                final File installationRoot = appRoot.getParentFile().getParentFile();
                if (installationRoot == null) {
                    throw new IllegalStateException(String.format("@NotNull method must not return null"));
                }
                return installationRoot;
            }
            else {
                LoggerFactory.getLogger("bootloader").warn("Strange installation root '" + appRoot + "'");
                if (appRoot == null) {
                    throw new IllegalStateException(String.format("@NotNull method must not return null"));
                }
                return appRoot;
            }
        }
    }

    /**
     * Derives the application root from where this class was loaded. A jar's own directory is the
     * root unless that directory is named "lib" ("Java" on Mac), in which case the root is one
     * level above it. A class directory ending in production/q-bootloader sits three levels below
     * a root that must contain src; any other class directory sits five levels below.
     */
    @NotNull
    public static File getAppRoot() {
        final File source = getClassSource();
        File appRoot = null;
        if (source.isFile()) {
            final File parent = source.getParentFile();
            if (parent == null) {
                throw new InternalError("Can't determine parent file.");
            }
            if (Platform2.isMac()) {
                if (!"Java".equalsIgnoreCase(parent.getName())) {
                    if (parent == null) {
                        throw new IllegalStateException(String.format("@NotNull method must not return null"));
                    }
                    return parent;
                }
            }
            else if (!"lib".equalsIgnoreCase(parent.getName())) {
                if (parent == null) {
                    throw new IllegalStateException(String.format("@NotNull method must not return null"));
                }
                return parent;
            }
            // For /opt/app/lib/bootloader.jar the parent is lib, so /opt/app becomes the root.
            final File grandParent = parent.getParentFile();
            appRoot = grandParent;
        }
        else {
            final String normalizedPath = source.getAbsolutePath().replace(File.separatorChar, '/');
            if (normalizedPath.endsWith("production/q-bootloader")) {
                final File parent2 = source.getParentFile();
                final File grandParent2 = (parent2 != null) ? parent2.getParentFile() : null;
                File appRoot2 = (grandParent2 != null) ? grandParent2.getParentFile() : null;
                // For example, root/out/production/q-bootloader resolves to root and is accepted
                // only when root/src is a directory.
                Checks.check(new File(appRoot2, "src").isDirectory());
                appRoot = appRoot2;
            }
            else {
                final File parent3 = source.getParentFile();
                final File grandParent3 = (parent3 != null) ? parent3.getParentFile() : null;
                final File greatGrandParent = (grandParent3 != null) ? grandParent3.getParentFile() : null;
                final File greatGreatGrandParent = (greatGrandParent != null) ? greatGrandParent.getParentFile() : null;
                // A null at any step leaves appRoot null, which ends in the InternalError below.
                appRoot = ((greatGreatGrandParent != null) ? greatGreatGrandParent.getParentFile() : null);
            }
        }
        if (appRoot == null) {
            throw new InternalError("Can't determine appRoot; source=" + source);
        }
        final File file = appRoot;
        if (file == null) {
            throw new IllegalStateException(String.format("@NotNull method must not return null"));
        }
        return file;
    }

    /**
     * For example, version 42 gives control-42 under repoRoot.
     */
    public static File getControlFileByIndex(final File repoRoot, final int version) {
        return new File(repoRoot, "control-" + version);
    }

    /**
     * The smartboot.sourceDirectory property overrides everything, and a relative value resolves
     * against the app root. Otherwise Mac uses Application Support and Linux an existing XDG data
     * directory. Every other case, including a missing Linux data directory, falls back to
     * getConfigDir, and the result is the "updates" child of that base.
     */
    public static File getUpdatesDir(final String productName, final String vendorName) {
        final String controlBaseDir = System.getProperty("smartboot.sourceDirectory");
        File dir;
        if (controlBaseDir != null) {
            final File file = new File(controlBaseDir);
            dir = (file.isAbsolute() ? file : new File(getAppRoot(), controlBaseDir));
        }
        else {
            File baseDir = null;
            if (Platform2.isMac()) {
                baseDir = new File(SystemProps.userHome, "Library/Application Support/" + productName);
            }
            else if (Platform2.isLinux()) {
                final String basePath = System.getenv("XDG_DATA_HOME");
                final File baseFile = (basePath != null) ? new File(basePath) : new File(SystemProps.userHome, ".local/share");
                if (baseFile.isAbsolute() && baseFile.isDirectory()) {
                    baseDir = new File(baseFile, productName.toLowerCase());
                }
            }
            if (baseDir == null) {
                baseDir = getConfigDir(productName, vendorName);
            }
            dir = new File(baseDir, "updates");
        }
        return dir;
    }

    /**
     * Builds the boot class path for one control file. The manifest maps the config jar's path to
     * a repository file. That jar's bootloader/config resource holds the main class name on its
     * first line and one library path on each following line, each resolved against the library
     * directory and then through the manifest. Jars from getAdditionalJars are appended after
     * those entries. Any path the manifest cannot map stops the read with ControlFileException.
     */
    public static BlockSplit readConfiguration(final File controlFile, final File repoRoot, final Properties bootProperties) throws IOException {
        final InputStream controlStream = new FileInputStream(controlFile);
        Throwable t = null;
        UpdateManifest manifest;
        try {
            manifest = UpdateManifest.parse(controlStream);
        }
        catch (final Throwable exception) {
            t = exception;
            throw exception;
        }
        finally {
            if (controlStream != null) {
                if (t != null) {
                    try {
                        controlStream.close();
                    }
                    catch (final Throwable exception2) {
                        t.addSuppressed(exception2);
                    }
                }
                else {
                    controlStream.close();
                }
            }
        }
        final Logger2 logger = LoggerFactory.getLogger("bootloader");
        logger.debug("readConfigurationFromControlFile: controlFile=" + controlFile + ",repoRoot=" + repoRoot + ",bootProperties=" + bootProperties);
        final File configFile = resolveControlEntry(Bootloader.bootloaderConfigJar, controlFile, manifest, repoRoot);
        logger.debug("configFile=" + configFile);
        // With NoResourceClassLoader as parent, getResource delegation finds nothing outside the
        // config jar; findResource itself searches only the jar.
        final URLClassLoader loader = new URLClassLoader(new URL[] { configFile.toURI().toURL() }, new NoResourceClassLoader());
        final URL configJarURL = loader.findResource("bootloader/config");
        if (configJarURL == null) {
            throw new IOException("Could not find bootloader/config in " + configFile);
        }
        logger.debug("resource=" + configJarURL);
        final InputStream configStream = configJarURL.openStream();
        Throwable t2 = null;
        BlockSplit split;
        try {
            final BufferedReader reader = new BufferedReader(new InputStreamReader(configStream, StandardCharsets.UTF_8));
            Throwable t3 = null;
            try {
                // An empty resource gives a null main class and no files.
                final String bootMainClass = reader.readLine();
                final List<File> files = new ArrayList<File>();
                for (String path = reader.readLine(); path != null; path = reader.readLine()) {
                    final UnixPath unixPath = UnixPath.resolve(Bootloader.bootloaderConfigJar.requireParent(), path);
                    files.add(resolveControlEntry(unixPath, controlFile, manifest, repoRoot));
                }
                final List<File> additionalFiles = new ArrayList<File>();
                for (final String additionalJar : getAdditionalJars(bootProperties)) {
                    final UnixPath unixPath2 = UnixPath.resolve(Bootloader.bootloaderConfigJar.requireParent(), additionalJar);
                    additionalFiles.add(resolveControlEntry(unixPath2, controlFile, manifest, repoRoot));
                }
                files.addAll(additionalFiles);
                split = new BlockSplit(bootMainClass, files);
            }
            catch (final Throwable exception3) {
                t3 = exception3;
                throw exception3;
            }
            finally {
                if (reader != null) {
                    if (t3 != null) {
                        try {
                            reader.close();
                        }
                        catch (final Throwable exception4) {
                            t3.addSuppressed(exception4);
                        }
                    }
                    else {
                        reader.close();
                    }
                }
            }
        }
        catch (final Throwable exception5) {
            t2 = exception5;
            throw exception5;
        }
        finally {
            if (configStream != null) {
                if (t2 != null) {
                    try {
                        configStream.close();
                    }
                    catch (final Throwable exception6) {
                        t2.addSuppressed(exception6);
                    }
                }
                else {
                    configStream.close();
                }
            }
        }
        return split;
    }

    /**
     * Reads bootloader/build through a loader on the installation's bootloader jar. Because a
     * URLClassLoader asks its system parent first, a copy on the launch class path takes
     * precedence. When the debug menu is off and no resource is found, three build files under the
     * source tree are tried in order, and the first that opens is used.
     */
    public static BuildInfo readBuildInfoFromDir(final File appRoot) throws IOException {
        InputStream is = null;
        final File bootloaderJarFile = new File(appRoot, Bootloader.bootloaderJar.withoutLeadingSlash());
        final ClassLoader loader = new URLClassLoader(new URL[] { bootloaderJarFile.toURI().toURL() }, ClassLoader.getSystemClassLoader());
        is = loader.getResourceAsStream("bootloader/build");
        if (!Debug.isDebugMenuEnabled()) {
            // fall back to the build files of a source checkout
            if (is == null) {
                try {
                    is = new FileInputStream(new File(appRoot, "src/dvcsbase/resources/norterex/build"));
                }
                catch (FileNotFoundException e) {}
            }
            if (is == null) {
                try {
                    is = new FileInputStream(new File(appRoot, "src/app/resources/deepgit/build"));
                }
                catch (FileNotFoundException e) {}
            }
            if (is == null) {
                try {
                    is = new FileInputStream(new File(appRoot, "src/deepgit/resources/deepgit/build"));
                }
                catch (FileNotFoundException e) {}
            }
        }
        if (is == null) {
            throw new IOException("Could not find build properties for '" + appRoot + "'.");
        }
        // Parse errors become IOException without the cause. A missing or non-numeric buildNumber
        // escapes as NumberFormatException, since parseBuildInfo does not catch it.
        try {
            return parseBuildInfo(is);
        }
        catch (final ParseException e) {
            throw new IOException("Could not parse build-properties for '" + appRoot + "'.");
        }
        finally {
            is.close();
        }
    }

    public static void debugLog(final String message) {
        if (!Bootloader.DEBUG) {
            return;
        }
        System.out.println(message);
    }

    /**
     * A missing resource or a read error leaves the properties empty.
     */
    public static Properties loadBootProperties() {
        final Properties bootProperties = new Properties();
        try {
            final InputStream is = Bootloader.class.getResourceAsStream("/bootloader/properties");
            if (is != null) {
                bootProperties.load(is);
            }
        }
        catch (IOException ex) {}
        return bootProperties;
    }

    /**
     * An installation counts as valid when its checksums file exists; on Mac, a checksums file
     * directly in the bundle root is also accepted. Debug.skipInstallationCheck bypasses the test.
     */
    public static boolean isInstallationValid() {
        if (Debug.skipInstallationCheck) {
            return true;
        }
        final File installationRoot = getInstallationRoot();
        final File checksums = getChecksumsFile(installationRoot);
        if (checksums.isFile()) {
            return true;
        }
        if (Platform2.isMac()) {
            return new File(installationRoot, checksums.getName()).isFile();
        }
        return false;
    }

    @NotNull
    public static File getChecksumsFile(@NotNull final File installationRoot) {
        if (installationRoot == null) {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0"));
        }
        String fileName = "checksums";
        if (Platform2.isMac()) {
            // On Mac the file sits inside the bundle, for example
            // X.app/Contents/Resources/checksums.
            fileName = "Contents/Resources/" + fileName;
        }
        return new File(installationRoot, fileName);
    }

    /**
     * Feeds the stream to the digest in 64 KiB reads until read returns -1 or 0. No bytes in total
     * gives twenty zero bytes (forty '0' digits) instead of the digest of empty input, so empty
     * files, directories and missing paths share one value.
     */
    private static String computeStreamChecksum(final InputStream is) throws IOException {
        final MessageDigest digest = createDigest();
        final BufferedInputStream bis = new BufferedInputStream(is);
        final byte[] buffer = new byte[65536];
        int total = 0;
        for (int numRead = bis.read(buffer); numRead > 0; numRead = bis.read(buffer)) {
            total += numRead;
            digest.update(buffer, 0, numRead);
        }
        if (total == 0) {
            return toHex(new byte[20]);
        }
        return toHex(digest.digest());
    }

    /**
     * Expects buildNumber, buildDate in yyyy-MM-dd form, and displayVersion. A build number of 0
     * or below is stored as null, so "0" means none. The stream is closed here whatever the
     * outcome.
     */
    private static BuildInfo parseBuildInfo(final InputStream is) throws IOException, ParseException {
        try {
            final Properties properties = new Properties();
            properties.load(is);
            Integer buildNumber = Integer.parseInt(properties.getProperty("buildNumber"));
            if (buildNumber <= 0) {
                buildNumber = null;
            }
            final Date buildDate = new SimpleDateFormat("yyyy-MM-dd", Locale.US).parse(properties.getProperty("buildDate"));
            final String displayVersion = properties.getProperty("displayVersion");
            return new BuildInfo(buildNumber, buildDate, displayVersion, null);
        }
        finally {
            is.close();
        }
    }

    /**
     * The system property smartboot.additionalJars wins over the boot property of the same name,
     * while smartboot.force64Bit is read only from the boot properties. Each comma-separated path
     * has $P replaced by the platform suffix and $G by the toolkit name. For example, on 64-bit
     * Linux lib/swt-$P-$G.jar becomes lib/swt-linux.x86_64-gtk.jar, or
     * lib/swt-linux.x86_64-gtk2.jar when SWT_GTK3 is "0".
     */
    private static List<String> getAdditionalJars(final Properties bootProperties) {
        boolean force64Bit = false;
        String additionalJars = System.getProperty("smartboot.additionalJars");
        final List<String> result = new ArrayList<String>();
        if (additionalJars == null) {
            additionalJars = bootProperties.getProperty("smartboot.additionalJars");
        }
        if (bootProperties.getProperty("smartboot.force64Bit") != null) {
            force64Bit = Boolean.parseBoolean(bootProperties.getProperty("smartboot.force64Bit"));
        }
        if (additionalJars != null) {
            debugLog("smartboot.additionalJars: " + additionalJars);
            final List<String> jars = TextUtils.splitWithDelimiters(additionalJars, ",", false);
            for (final String jar : jars) {
                final OperatingSystem2 os = OperatingSystem2.current;
                String res = jar;
                res = res.replace("$P", getPlatformSuffix(os, force64Bit));
                String guiPlatform = Bootloader.swtPlatforms.get(os);
                if (os == OperatingSystem2.LINUX && "0".equals(System.getenv("SWT_GTK3"))) {
                    guiPlatform = "gtk2";
                }
                res = res.replace("$G", guiPlatform);
                result.add(res);
            }
        }
        return result;
    }

    /**
     * The smartboot.classSource property names the code location directly; otherwise it comes from
     * this class's protection domain.
     */
    @NotNull
    private static File getClassSource() {
        final String classSource = System.getProperty("smartboot.classSource");
        if (classSource != null) {
            final File file = new File(classSource);
            if (file == null) {
                throw new IllegalStateException(String.format("@NotNull method must not return null"));
            }
            return file;
        }
        else {
            final File result = findClassSourceFile();
            if (result == null) {
                throw new IllegalStateException(String.format("@NotNull method must not return null"));
            }
            return result;
        }
    }

    /**
     * Accepts only file: URLs and percent-decodes the path as UTF-8, so a space written %20 in the
     * URL becomes a real space in the File.
     */
    private static File findClassSourceFile() {
        final URL url = Bootloader.class.getProtectionDomain().getCodeSource().getLocation();
        try {
            if (!Objects.equals(url.getProtocol(), "file")) {
                throw new RegistrationException();
            }
            final String s = URLDecoder.decode(url.getFile(), "UTF-8");
            return new File(s);
        }
        catch (final UnsupportedEncodingException e) {
            throw new RegistrationException(e);
        }
    }

    /**
     * Two hex digits per byte, so a 20-byte SHA-1 digest gives a 40-character string.
     */
    private static String toHex(final byte[] digest) {
        final StringBuilder buffer = new StringBuilder(digest.length * 2);
        for (final byte b : digest) {
            TextUtils.appendHexDigits(b, 2, false, buffer);
        }
        return buffer.toString();
    }

    /**
     * Maps a manifest path to its repository file through three checks: the manifest must list the
     * path, the entry must name a repository file, and that file must exist under repoRoot. Each
     * failure's message carries full paths, while the detail text names only the file or entry.
     */
    private static File resolveControlEntry(final UnixPath path, final File controlFile, final UpdateManifest manifest, final File repoRoot) throws ControlFileException {
        final ControlEntry entry = manifest.getFile(path);
        if (entry == null) {
            throw new ControlFileException("Control file '" + controlFile + "' does not contain entry '" + path.withoutLeadingSlash() + "'.", "Control file '" + controlFile.getName() + "' does not contain entry '" + path.withoutLeadingSlash() + "'.");
        }
        final String repoName = entry.getRepoName();
        if (repoName == null) {
            throw new ControlFileException("Control file entry for '" + path + "' does not have a repository name assigned.", "Control file entry for '" + path + "' does not have a repository name assigned.");
        }
        final File result = new File(repoRoot, repoName);
        if (!result.isFile()) {
            throw new ControlFileException("Repository at '" + repoRoot + "' does not contain file '" + result + "'", "Repository does not contain file '" + repoName + "'");
        }
        return result;
    }

    /**
     * Builds "<os>.<arch>". Solaris uses the raw os.arch value; every other OS uses x86_64 for a
     * 64-bit JVM or when forced, and x86 otherwise, for example win32.x86 on a 32-bit Windows JVM.
     */
    private static String getPlatformSuffix(final OperatingSystem2 os, final boolean force64Bit) {
        final StringBuilder result = new StringBuilder();
        final boolean is64Bit = "64".equals(System.getProperty("sun.arch.data.model")) || force64Bit;
        result.append(os.getName());
        result.append(".");
        if (os == OperatingSystem2.SOLARIS) {
            result.append(System.getProperty("os.arch"));
        }
        else if (is64Bit) {
            result.append("x86_64");
        }
        else {
            result.append("x86");
        }
        return result.toString();
    }

    static {
        // Boolean.getBoolean is true only when the system property's text is "true", ignoring
        // case.
        DEBUG = Boolean.getBoolean("smartboot.debug");
        // libDir must be assigned before the two jar paths, because both are resolved against it.
        libDir = (Platform2.isMac() ? UnixPath.fromString("/Contents/Resources/Java") : UnixPath.fromString("lib"));
        bootloaderJar = UnixPath.resolve(Bootloader.libDir, "bootloader.jar");
        bootloaderConfigJar = UnixPath.resolve(Bootloader.libDir, "bootloader-config.jar");
        swtPlatforms = new HashMap<OperatingSystem2, String>();
        Bootloader.swtPlatforms.put(OperatingSystem2.WIN32, "win32");
        Bootloader.swtPlatforms.put(OperatingSystem2.MAC_OS_X, "cocoa");
        Bootloader.swtPlatforms.put(OperatingSystem2.LINUX, "gtk");
        Bootloader.swtPlatforms.put(OperatingSystem2.SOLARIS, "gtk");
        Bootloader.swtPlatforms.put(OperatingSystem2.FREE_BSD, "gtk");
    }
}
