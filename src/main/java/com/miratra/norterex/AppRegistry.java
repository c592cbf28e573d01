/*
 * Keeps the keyboard accelerator maps for several windows and the completion key stroke, and
 * stores them as an XML document in a single file. load reads that file using the registry that
 * findRepository builds, and falls back to an empty instance bound to the same file and registry
 * when reading fails. Each getter creates its map on first use and stores it, so callers can
 * change the returned map in place and save later writes that change. writeTo and readFrom use the
 * same keys, so whatever one writes the other can read back.
 */
package com.miratra.norterex;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Set;

import org.jetbrains.annotations.NotNull;

import norterex.Assertions;
import norterex.Accelerator;
import norterex.KeyStrokeMapping;
import norterex.Logger2;
import norterex.LoggerFactory;
import norterex.ErrorReporter;
import norterex.Persistable;
import norterex.ProjectProvider;
import norterex.XmlDocumentIo;
import norterex.DescriptionErrorHandler;
import norterex.DataException;
import norterex.SettingsFormatException;
import norterex.ValueReader;
import norterex.ClassIdentifierRegistry;
import norterex.DefaultRegistry;
import norterex.ValueWriter;
import norterex.TextKeyHandler;

public final class AppRegistry implements ActionProvider, ProjectProvider, Persistable
{

    /**
     * Used only by load to report a file that is missing or cannot be read.
     */
    private static final Logger2 log = LoggerFactory.getLogger("norterex.accelerators");
    /**
     * The file that load reads and that save overwrites.
     */
    private final File file;
    /**
     * The registry passed to XmlDocumentIo on both read and write, so saved documents can be read
     * back with the same type names.
     */
    private final ClassIdentifierRegistry storage;
    /**
     * Each map stays null until readFrom sets it or its getter first creates it; writeTo hands the
     * fields over as they are, including ones never created.
     */
    private KeyStrokeMapping compareAccelerators;
    private KeyStrokeMapping conflictSolverAccelerators;
    private KeyStrokeMapping projectAccelerators;
    private KeyStrokeMapping gitAnnotateAccelerators;
    private KeyStrokeMapping fileEditorAccelerators;
    private KeyStrokeMapping indexEditorAccelerators;
    private KeyStrokeMapping logAccelerators;
    private KeyStrokeMapping deepGitAccelerators;
    private KeyStrokeMapping hgAnnotateAccelerators;
    private KeyStrokeMapping hgLogAccelerators;
    /**
     * Stays null until read or until getComparator stores TextKeyHandler.DEFAULT_SETTINGS in it.
     */
    private Accelerator completionKeyStroke;

    @NotNull
    public static AppRegistry load(@NotNull final File file, @NotNull final Set set) {
        if (file == null) {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0"));
        }
        if (set == null) {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "1"));
        }
        // The registry is built before the try so that the parsed instance and the fallback
        // instance share it.
        final ClassIdentifierRegistry repository = findRepository(file);
        try {
            // The cast throws ClassCastException when the document's root maps to another type,
            // and that case is reported like a format error.
            final AppRegistry fromDocument = (AppRegistry)XmlDocumentIo.fromDocument(XmlDocumentIo.read(file), repository, DescriptionErrorHandler.getInstance());
            if (fromDocument == null) {
                throw new IllegalStateException(String.format("@NotNull method must not return null"));
            }
            return fromDocument;
        } catch (ClassCastException | SettingsFormatException | DataException ex) {
            // Only format and type errors pass the set to ErrorReporter; a missing file is
            // reported without it.
            ErrorReporter.report(ex, file, AppRegistry.log, set);
        } catch (FileNotFoundException ex) {
            ErrorReporter.report(ex, file, AppRegistry.log);
        }
        // The fallback has every map null, so the getters hand out fresh empty maps and the next
        // save creates the file.
        final AppRegistry registry2 = new AppRegistry(file, repository);
        if (registry2 == null) {
            throw new IllegalStateException(String.format("@NotNull method must not return null"));
        }
        return registry2;
    }

    /**
     * Private: instances come only from load's fallback and from the factory registered in
     * findRepository.
     */
    private AppRegistry(@NotNull final File file, @NotNull final ClassIdentifierRegistry storage) {
        if (file == null) {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0"));
        }
        if (storage == null) {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "1"));
        }
        this.file = file;
        this.storage = storage;
    }

    @Override
    @NotNull
    public KeyStrokeMapping getValue() {
        if (this.compareAccelerators == null) {
            this.compareAccelerators = new KeyStrokeMapping();
        }
        final KeyStrokeMapping compareAccelerators2 = this.compareAccelerators;
        if (compareAccelerators2 == null) {
            throw new IllegalStateException(String.format("@NotNull method must not return null"));
        }
        return compareAccelerators2;
    }

    @Override
    @NotNull
    public KeyStrokeMapping isGrouped() {
        if (this.conflictSolverAccelerators == null) {
            this.conflictSolverAccelerators = new KeyStrokeMapping();
        }
        final KeyStrokeMapping conflictSolverAccelerators2 = this.conflictSolverAccelerators;
        if (conflictSolverAccelerators2 == null) {
            throw new IllegalStateException(String.format("@NotNull method must not return null"));
        }
        return conflictSolverAccelerators2;
    }

    @Override
    @NotNull
    public KeyStrokeMapping getLogActions() {
        if (this.logAccelerators == null) {
            this.logAccelerators = new KeyStrokeMapping();
        }
        final KeyStrokeMapping logAccelerators2 = this.logAccelerators;
        if (logAccelerators2 == null) {
            throw new IllegalStateException(String.format("@NotNull method must not return null"));
        }
        return logAccelerators2;
    }

    @Override
    @NotNull
    public KeyStrokeMapping getProjectActions() {
        if (this.gitAnnotateAccelerators == null) {
            this.gitAnnotateAccelerators = new KeyStrokeMapping();
        }
        final KeyStrokeMapping gitAnnotateAccelerators2 = this.gitAnnotateAccelerators;
        if (gitAnnotateAccelerators2 == null) {
            throw new IllegalStateException(String.format("@NotNull method must not return null"));
        }
        return gitAnnotateAccelerators2;
    }

    @Override
    @NotNull
    public KeyStrokeMapping getBranchActions() {
        if (this.deepGitAccelerators == null) {
            this.deepGitAccelerators = new KeyStrokeMapping();
        }
        final KeyStrokeMapping deepGitAccelerators2 = this.deepGitAccelerators;
        if (deepGitAccelerators2 == null) {
            throw new IllegalStateException(String.format("@NotNull method must not return null"));
        }
        return deepGitAccelerators2;
    }

    @Override
    @NotNull
    public KeyStrokeMapping getStashActions() {
        if (this.fileEditorAccelerators == null) {
            this.fileEditorAccelerators = new KeyStrokeMapping();
        }
        final KeyStrokeMapping fileEditorAccelerators2 = this.fileEditorAccelerators;
        if (fileEditorAccelerators2 == null) {
            throw new IllegalStateException(String.format("@NotNull method must not return null"));
        }
        return fileEditorAccelerators2;
    }

    @Override
    @NotNull
    public KeyStrokeMapping getCompareActions() {
        if (this.indexEditorAccelerators == null) {
            this.indexEditorAccelerators = new KeyStrokeMapping();
        }
        final KeyStrokeMapping indexEditorAccelerators2 = this.indexEditorAccelerators;
        if (indexEditorAccelerators2 == null) {
            throw new IllegalStateException(String.format("@NotNull method must not return null"));
        }
        return indexEditorAccelerators2;
    }

    @Override
    @NotNull
    public KeyStrokeMapping getProject() {
        if (this.hgLogAccelerators == null) {
            this.hgLogAccelerators = new KeyStrokeMapping();
        }
        final KeyStrokeMapping hgLogAccelerators2 = this.hgLogAccelerators;
        if (hgLogAccelerators2 == null) {
            throw new IllegalStateException(String.format("@NotNull method must not return null"));
        }
        return hgLogAccelerators2;
    }

    @NotNull
    public KeyStrokeMapping getProjectAccelerators() {
        if (this.projectAccelerators == null) {
            this.projectAccelerators = new KeyStrokeMapping();
        }
        final KeyStrokeMapping projectAccelerators2 = this.projectAccelerators;
        if (projectAccelerators2 == null) {
            throw new IllegalStateException(String.format("@NotNull method must not return null"));
        }
        return projectAccelerators2;
    }

    /**
     * Takes over the accelerators after Customize changed them (the only sender of
     * "settings.accelerators"): the maps, which the windows hold, already have the change, so they
     * stay in place and are written to the file; the completion key is applied again.
     */
    public synchronized void reloadAccelerators() throws IOException {
        // Saving comes first; if it throws IOException, the completion key is not applied again.
        save();
        TextKeyHandler.setSettings(this.getComparator());
    }

    /**
     * Writes the whole document with root name "Accelerators"; a DataException is handed to
     * Assertions.exception and not thrown, while an IOException from writing reaches the caller.
     */
    public void save() throws IOException {
        try {
            XmlDocumentIo.write(XmlDocumentIo.toDocument(this, "Accelerators", this.storage), this.file);
        } catch (DataException theException) {
            Assertions.exception(theException);
        }
    }

    @NotNull
    public Accelerator getComparator() {
        // Once the default is stored here, writeTo persists it like a key the user chose.
        if (this.completionKeyStroke == null) {
            this.completionKeyStroke = TextKeyHandler.DEFAULT_SETTINGS;
        }
        final Accelerator completionKeyStroke2 = this.completionKeyStroke;
        if (completionKeyStroke2 == null) {
            throw new IllegalStateException(String.format("@NotNull method must not return null"));
        }
        return completionKeyStroke2;
    }

    @NotNull
    private static ClassIdentifierRegistry findRepository(final File file) {
        // The factory lambda captures this registry, so an AppRegistry it creates while reading
        // shares both the file and the registry with the loader.
        final DefaultRegistry registry = new DefaultRegistry();
        registry.register("AllAccelerators", AppRegistry.class, () -> {
            return new AppRegistry(file, registry);
        });
        // Registers the mapping type as well, so nested maps in the document can be created.
        KeyStrokeMapping.register(registry);
        if (registry == null) {
            throw new IllegalStateException(String.format("@NotNull method must not return null"));
        }
        return registry;
    }

    @Override
    public void writeTo(@NotNull final ValueWriter writer) throws DataException {
        if (writer == null) {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0"));
        }
        writer.putPersistable("compareAccelerators", this.compareAccelerators);
        writer.putPersistable("conflictSolverAccelerators", this.conflictSolverAccelerators);
        writer.putPersistable("gitAnnotate", this.gitAnnotateAccelerators);
        writer.putPersistable("indexEditorAccelerators", this.indexEditorAccelerators);
        writer.putPersistable("fileEditor", this.fileEditorAccelerators);
        writer.putPersistable("logAccelerators", this.logAccelerators);
        writer.putPersistable("deepGitAccelerators", this.deepGitAccelerators);
        writer.putPersistable("project", this.projectAccelerators);
        writer.putPersistable("hgAnnotate", this.hgAnnotateAccelerators);
        writer.putPersistable("hgLog", this.hgLogAccelerators);
        // Goes through getComparator, so a missing completion key is written as the default and
        // not as null.
        Accelerator.write("completionKeyStroke", this.getComparator(), writer);
    }

    @Override
    public void readFrom(@NotNull final ValueReader settingsReader) throws DataException {
        if (settingsReader == null) {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0"));
        }
        this.compareAccelerators = (KeyStrokeMapping)settingsReader.getPersistable("compareAccelerators", (Persistable)null);
        this.conflictSolverAccelerators = (KeyStrokeMapping)settingsReader.getPersistable("conflictSolverAccelerators", (Persistable)null);
        this.gitAnnotateAccelerators = (KeyStrokeMapping)settingsReader.getPersistable("gitAnnotate", (Persistable)null);
        this.fileEditorAccelerators = (KeyStrokeMapping)settingsReader.getPersistable("fileEditor", (Persistable)null);
        this.indexEditorAccelerators = (KeyStrokeMapping)settingsReader.getPersistable("indexEditorAccelerators", (Persistable)null);
        this.logAccelerators = (KeyStrokeMapping)settingsReader.getPersistable("logAccelerators", (Persistable)null);
        this.deepGitAccelerators = (KeyStrokeMapping)settingsReader.getPersistable("deepGitAccelerators", (Persistable)null);
        this.projectAccelerators = (KeyStrokeMapping)settingsReader.getPersistable("project", (Persistable)null);
        this.hgAnnotateAccelerators = (KeyStrokeMapping)settingsReader.getPersistable("hgAnnotate", (Persistable)null);
        this.hgLogAccelerators = (KeyStrokeMapping)settingsReader.getPersistable("hgLog", (Persistable)null);
        this.completionKeyStroke = Accelerator.read("completionKeyStroke", settingsReader);
    }
}
