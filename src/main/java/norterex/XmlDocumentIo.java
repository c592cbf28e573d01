/*
 * Converts Persistable objects to and from SettingsDocument trees, and moves those trees between
 * XML and files or streams. Writing a file goes through a temporary file in the same directory,
 * which then replaces the target. Reading a file keeps a copy in a .backup subdirectory after each
 * successful read, and falls back to that copy when the file exists but cannot be read or parsed.
 * Object conversion is handed to ObjectWriter with an ObjectIdRegistry, and to XmlObjectReader.
 */
package norterex;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;

import org.jetbrains.annotations.NotNull;

/**
 * Умеет писать и читать документы.
 */
public final class XmlDocumentIo {
    private final static Logger2 log = LoggerFactory.getLogger("q.description.xml.utils");

    /**
     * Записывает объект в документ.
     */
    public static SettingsDocument toDocument(Persistable source,
                                              String startTag,
                                              @NotNull ClassIdentifierRegistry objectId2ClassIdentifierRegistry) throws DataException {
        return toDocument(source, startTag, objectId2ClassIdentifierRegistry, DelegatingExternalObjects.EMPTY);
    }


    /**
     * Записывает объект в документ.
     */
    public static SettingsDocument toDocument(Persistable source,
                                              String startTag,
                                              @NotNull ClassIdentifierRegistry objectId2ClassIdentifierRegistry,
                                              @NotNull ExternalSource settings) throws DataException {
        // The registry is given to the writer and checked against the source with checkAllWritten
        // only after the whole tree has been written.
        ObjectIdRegistry idRegistry = new ObjectIdRegistry(objectId2ClassIdentifierRegistry);
        ObjectWriter writer = new ObjectWriter(idRegistry, settings);
        writer.putPersistable(startTag, source);
        SettingsDocument result = writer.getRoot();
        idRegistry.checkAllWritten(source);
        return result;
    }

    public static void write(SettingsDocument document, File file) throws IOException {
        write(document, file, "UTF-8");
    }

    /**
     * Пишет во временный файл и затем переименовывает его.
     */
    public static void write(SettingsDocument document, File file, String encoding) throws IOException {
        // The temp file sits in the target's directory and is named from the target's name, so the
        // final move stays within one directory.
        File tempFile = FileUtils2.createTempFile(file.getName() + "--", "backup", file.getParentFile());
        // The stream is closed before the target is touched, so a failed write leaves the old file
        // in place.
        try (OutputStream os = new FileOutputStream(tempFile)) {
            write(document, os, encoding);
        }
        log.debug(tempFile + " written with size=" + tempFile.length());

        // Deletes the existing target first, then moves the temp file onto its name.
        FileUtils2.deleteFile(file);
        FileUtils2.moveFileWithRetry(tempFile, file);

        log.debug(tempFile + " renamed to " + file + " with size=" + file.length());
    }

    /**
     * Пишет в поток.
     */
    public static void write(SettingsDocument document, OutputStream dest, String encoding) throws IOException {
        OutputStreamWriter streamWriter = new OutputStreamWriter(dest, encoding);
        @SuppressWarnings("resource") Writer bufferedWriter = streamWriter;
        // Output is indented with tabs, and the encoding is also passed to the tree writer.
        writeTo(document, bufferedWriter, "\t", encoding);
    }

    /**
     * Пишет в Writer.
     */
    private static void writeTo(SettingsDocument document, Writer dest, String indent, String encoding) throws IOException {
        XmlTreeWriter treeWriter = null;
        try {
            treeWriter = new XmlTreeWriter(dest, indent, true, encoding);
            treeWriter.write(document);
        } finally {
            if (treeWriter != null) {
                try {
                    treeWriter.close();
                } catch (IOException ignored) {
                }
            }
        }
    }

    /**
     * Читает документ из файла, а при ошибке чтения - из резервной копии.
     */
    public static SettingsDocument read(@NotNull File file) throws FileNotFoundException, SettingsFormatException {
        // Example: /cfg/app.xml uses /cfg/.backup/app.xml.
        File backup = backupFile(file);

        SettingsDocument protectedResult;
        try {
            protectedResult = readFile(file);
            // Сохраняем копию успешно прочитанного файла в .backup
            try {
                FileUtils2.createDirectoryRecursive(backup.getParentFile());
                // A failed backup copy is logged but does not fail the read.
                FileUtils2.copyFileDispatch(file, backup);
            } catch (IOException e) {
                log.error("Failed to write backup file '" + backup + "' for file '" + file + "'", e);
            }
            return protectedResult;
        } catch (FileNotFoundException e) {
            throw e;
        } catch (IOException e) {
            // читаем резервную копию ниже
        } catch (SettingsFormatException e) {
            // читаем резервную копию ниже
        }

        // Файл прочитать не удалось - читаем резервную копию.
        try {
            // An IOException from the backup, including a missing backup, becomes
            // SettingsFormatException; a parse error in the backup propagates as is.
            protectedResult = readFile(backup);
        } catch (IOException e) {
            throw new SettingsFormatException(e);
        }
        return protectedResult;
    }

    /**
     * Файл резервного сохранения.
     */
    public static File backupFile(@NotNull File settingsFile) {
        File dir = settingsFile.getParentFile();
        // A file with no parent directory gets a relative .backup directory.
        return new File(new File(dir, ".backup"), settingsFile.getName());
    }

    public static SettingsDocument read(InputStream input) throws SettingsFormatException {
        // Character data is discarded, since keepCharacters is false.
        return new XmlDocumentReader(input, false).parse();
    }

    private static SettingsDocument readFile(File file) throws IOException, SettingsFormatException {
        try (InputStream input = new BufferedInputStream(new FileInputStream(file))) {
            return read(input);
        }
    }

    public static Persistable fromDocument(SettingsDocument document,
                                           @NotNull ClassIdentifierRegistry objectId2ClassIdentifierRegistry,
                                           ErrorHandler xmlErrorHandler) throws DataException {
        return new XmlObjectReader(objectId2ClassIdentifierRegistry, xmlErrorHandler, DelegatingExternalObjects.EMPTY).readRoot(document);
    }


    public static Persistable fromDocument(SettingsDocument document,
                                           @NotNull ClassIdentifierRegistry objectId2ClassIdentifierRegistry,
                                           ExternalSource settings,
                                           ErrorHandler xmlErrorHandler) throws DataException {
        return new XmlObjectReader(objectId2ClassIdentifierRegistry, xmlErrorHandler, settings).readRoot(document);
    }
}
