/*
 * Persistent UI state kept in one XML file: window bounds, panel and column settings, git and hg
 * project and log layouts, annotate layouts, frame settings, file filters and a UI configuration.
 * open reads the file through a class registry built by createModel. If reading fails with a data,
 * format or missing-file error, open reports it and starts from a fresh object bound to the same
 * file. save writes the object back through writeTo, and readFrom restores it, both using matching
 * keys. Several members are created on first get, and the annotate and status getters return new
 * wrapper objects over this object's fields.
 */
package norterex;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Set;

import org.jetbrains.annotations.NotNull;

public final class UiSettings implements SaveableState, Persistable, UiContext {

	private static final Logger2 LOG = LoggerFactory.getLogger("norterex.settings");

	/**
	 * Saved and loaded under the key bounds, and passed to every status lookup.
	 */
	private final WindowStateMap bounds = new WindowStateMap();
	private final MapSettings panelState = new MapSettings();
	/**
	 * Wraps panelState, so the cloned URLs it manages are stored inside that map; writeTo and
	 * readFrom order their calls around this.
	 */
	private final CloneSettings layoutStore = new CloneSettings(panelState);
	private final ColumnSettingsRegistry columns = new ColumnSettingsRegistry();
	private final MainReviewSettingsImpl gitProjectLayout = new MainReviewSettingsImpl();
	/**
	 * Each layout is saved and loaded under its own key by writeTo and readFrom.
	 */
	private final MainReviewSettingsImpl gitLogRootLayout = new MainReviewSettingsImpl();
	private final MainReviewSettingsImpl gitLogSubtreeLayout = new MainReviewSettingsImpl();
	private final MainReviewSettingsImpl hgProjectLayout = new MainReviewSettingsImpl();
	private final MainReviewSettingsImpl hgLogLayout = new MainReviewSettingsImpl();

	private final File file;
	private final ClassIdentifierRegistry settingsModel;

	private LayoutSettings conflictSolverFrame;
	private LayoutSettings indexEditorFrame;

	/**
	 * Package-visible so the git and hg annotate wrappers read and write these two fields
	 * directly; each is null unless set by a wrapper's save or read from the file.
	 */
	String gitAnnotateLayout;

	String hgAnnotateLayout;

	private ViewOptions gitViewFileFilter;
	private ViewOptions hgViewFileFilter;
	private LayoutPreferences deepGitUiConfiguration;

	/**
	 * The args set is passed to the error report for data and format errors, but not for a missing
	 * file. The fallback object uses the registry from createModel, so a later save writes to the
	 * same file.
	 */
	public static @NotNull UiSettings open(@NotNull File file, @NotNull Set args) {
		final ClassIdentifierRegistry settingsModel = createModel(file);
		try {
			final UiSettings settings = (UiSettings) XmlDocumentIo.fromDocument(XmlDocumentIo.read(file), settingsModel, DescriptionErrorHandler.getInstance());
			if (settings != null) {
				return settings;
			}
			throw new IllegalStateException(String.format("@NotNull method must not return null"));
		} catch (DataException e) {
			ErrorReporter.report(e, file, LOG, args);
		} catch (SettingsFormatException e) {
			ErrorReporter.report(e, file, LOG, args);
		} catch (FileNotFoundException e) {
			ErrorReporter.report(e, file, LOG);
		}

		final UiSettings settings = new UiSettings(file, settingsModel);
		if (settings != null) {
			return settings;
		} else {
			throw new IllegalStateException(String.format("@NotNull method must not return null"));
		}
	}

	/**
	 * Only open and the registry factory in createModel construct instances.
	 */
	private UiSettings(File file, ClassIdentifierRegistry settingsModel) {
		this.file = file;
		this.settingsModel = settingsModel;
	}

	@Override
	public @NotNull Settings getStore() {
		MapSettings store = this.panelState;
		if (store != null) {
			return store;
		} else {
			throw new IllegalStateException(String.format("@NotNull method must not return null"));
		}
	}

	/**
	 * Returns the conflict solver frame settings, created on the first call and kept, so later
	 * calls share one object.
	 */
	@Override
	public @NotNull LayoutSettings getSettings() {
		if(this.conflictSolverFrame == null) {
			this.conflictSolverFrame = new LayoutSettings();
		}

		LayoutSettings frameSettings = this.conflictSolverFrame;
		if (frameSettings != null) {
			return frameSettings;
		} else {
			throw new IllegalStateException(String.format("@NotNull method must not return null"));
		}
	}


	/**
	 * Uses the same create-on-first-call pattern for the index editor frame.
	 */
	@Override
	public @NotNull LayoutSettings getIndexEditorFrame() {
		if(this.indexEditorFrame == null) {
			this.indexEditorFrame = new LayoutSettings();
		}

		LayoutSettings frameSettings = this.indexEditorFrame;
		if (frameSettings != null) {
			return frameSettings;
		} else {
			throw new IllegalStateException(String.format("@NotNull method must not return null"));
		}
	}

	@Override
	public @NotNull MainReviewSettings getGitProjectLayout() {
		MainReviewSettingsImpl layout = this.gitProjectLayout;
		if (layout != null) {
			return layout;
		} else {
			throw new IllegalStateException(String.format("@NotNull method must not return null"));
		}
	}

	@Override
	public @NotNull MainReviewSettings getGitLogRootLayout() {
		MainReviewSettingsImpl layout = this.gitLogRootLayout;
		if (layout != null) {
			return layout;
		} else {
			throw new IllegalStateException(String.format("@NotNull method must not return null"));
		}
	}


	@Override
	public @NotNull MainReviewSettings getGitLogSubtreeLayout() {
		MainReviewSettingsImpl layout = this.gitLogSubtreeLayout;
		if (layout != null) {
			return layout;
		} else {
			throw new IllegalStateException(String.format("@NotNull method must not return null"));
		}
	}


	@Override
	public @NotNull MainReviewSettings getHgProjectLayout() {
		MainReviewSettingsImpl layout = this.hgProjectLayout;
		if (layout != null) {
			return layout;
		} else {
			throw new IllegalStateException(String.format("@NotNull method must not return null"));
		}
	}


	@Override
	public @NotNull MainReviewSettings getHgLogLayout() {
		MainReviewSettingsImpl layout = this.hgLogLayout;
		if (layout != null) {
			return layout;
		} else {
			throw new IllegalStateException(String.format("@NotNull method must not return null"));
		}
	}

	/**
	 * A new wrapper is returned on each call, but all wrappers write the same hgAnnotateLayout
	 * field here.
	 */
	@Override
	public @NotNull HistoryModel2 getHgAnnotateLayoutSetting() {
		HgAnnotateLayoutSetting setting = new HgAnnotateLayoutSetting(this);
		if (setting != null) {
			return setting;
		} else {
			throw new IllegalStateException(String.format("@NotNull method must not return null"));
		}
	}

	@Override
	public @NotNull HistoryModel2 getGitAnnotateLayoutSetting() {
		GitAnnotateLayoutSetting setting = new GitAnnotateLayoutSetting(this);
		if (setting != null) {
			return setting;
		} else {
			throw new IllegalStateException(String.format("@NotNull method must not return null"));
		}
	}

	/**
	 * A new lookup over the shared bounds and column settings is built on each call.
	 */
	@Override
	public @NotNull RangeLookup getStatusSource() {
		DelegatingRangeLookup statusSource = new DelegatingRangeLookup(this.bounds, this.columns);
		if (statusSource != null) {
			return statusSource;
		} else {
			throw new IllegalStateException(String.format("@NotNull method must not return null"));
		}
	}


	/**
	 * Created on the first call and kept; readFrom may also replace it with the stored value.
	 */
	@Override
	public @NotNull ViewOptions getGitViewFileFilter() {
		if(this.gitViewFileFilter == null) {
			this.gitViewFileFilter = new ViewOptions();
		}

		ViewOptions filter = this.gitViewFileFilter;
		if (filter != null) {
			return filter;
		} else {
			throw new IllegalStateException(String.format("@NotNull method must not return null"));
		}
	}


	@Override
	public @NotNull ViewOptions getHgViewFileFilter() {
		if(this.hgViewFileFilter == null) {
			this.hgViewFileFilter = new ViewOptions();
		}

		ViewOptions filter = this.hgViewFileFilter;
		if (filter != null) {
			return filter;
		} else {
			throw new IllegalStateException(String.format("@NotNull method must not return null"));
		}
	}

	public @NotNull CloneSettings getLayoutStore() {
		CloneSettings store = this.layoutStore;
		if (store != null) {
			return store;
		} else {
			throw new IllegalStateException(String.format("@NotNull method must not return null"));
		}
	}


	@Override
	public @NotNull LayoutPreferences getDeepGitUiConfiguration() {
		if(this.deepGitUiConfiguration == null) {
			this.deepGitUiConfiguration = new LayoutPreferences();
		}

		LayoutPreferences configuration = this.deepGitUiConfiguration;
		if (configuration != null) {
			return configuration;
		} else {
			throw new IllegalStateException(String.format("@NotNull method must not return null"));
		}
	}

	/**
	 * A DataException while building the document goes to Assertions.exception instead of the
	 * caller, while an IOException from the write propagates.
	 */
	public void save() throws IOException {
		try {
			XmlDocumentIo.write(XmlDocumentIo.toDocument(this, "UiConfig", this.settingsModel), this.file);
		} catch (DataException ex) {
			Assertions.exception(ex);
		}

	}

	/**
	 * Maps the XML names used in the file to classes and factories. The UiSettings factory
	 * captures the file and this registry, so an instance built while reading can later save to
	 * the same place. LayoutSettings is registered under the name MergeFrameSettings.
	 */
	private static @NotNull ClassIdentifierRegistry createModel(File file) {
		final DefaultRegistry registry = new DefaultRegistry();

		ColumnSettings.register(registry);

		registry.register("UiSettings", UiSettings.class, () -> new UiSettings(file, registry));

		registry.register("Bounds", WindowState.class, () -> new WindowState());
		registry.register("MergeFrameSettings", LayoutSettings.class, () -> new LayoutSettings());
		registry.register("ViewFilter", ViewOptions.class, () -> new ViewOptions());
		registry.register("DeepGitUiConfiguration", LayoutPreferences.class, () -> new LayoutPreferences());
		if (registry != null) {
			return registry;
		} else {
			throw new IllegalStateException(String.format("@NotNull method must not return null"));
		}
	}

	/**
	 * saveClonedUrls runs first, so the cloned URLs are in panelState before panelState.save
	 * writes it; the keys and their order mirror readFrom.
	 */
	@Override
	public void writeTo(@NotNull ValueWriter writer) throws DataException {
		if (writer == null) {
			throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0"));
		} else {
			this.layoutStore.saveClonedUrls();
			this.bounds.save("bounds", writer);
			writer.putPersistable("conflictSolverFrame", conflictSolverFrame);
			writer.putPersistable("indexEditorFrame", indexEditorFrame);
			writer.putString("gitAnnotateLayout", this.gitAnnotateLayout);
			writer.putString("hgAnnotateLayout", this.hgAnnotateLayout);
			this.gitProjectLayout.saveTo("gitProjectLayout", writer);
			this.gitLogRootLayout.saveTo("gitLogRootLayout", writer);
			this.gitLogSubtreeLayout.saveTo("gitLogSubtreeLayout", writer);
			this.hgProjectLayout.saveTo("hgProjectLayout", writer);
			this.hgLogLayout.saveTo("hgLogLayout", writer);
			this.panelState.save(writer);
			this.columns.write("columns", writer);
			writer.putPersistable("gitViewFileFilter", this.gitViewFileFilter);
			writer.putPersistable("hgViewFileFilter", this.hgViewFileFilter);
			writer.putPersistable("deepGitUiConfiguration", this.deepGitUiConfiguration);
		}
	}

	/**
	 * Reverse of writeTo: loadClonedUrls runs last, after panelState is loaded. The persistable
	 * fields keep their current value when a key is absent, but the annotate layouts fall back to
	 * null.
	 */
	@Override
	public void readFrom(@NotNull ValueReader reader) throws DataException {
		if (reader == null) {
			throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0"));
		} else {
			this.bounds.load("bounds", reader);
			this.conflictSolverFrame = LayoutSettings.load(reader, "conflictSolverFrame");
			this.indexEditorFrame = (LayoutSettings)reader.getPersistable("indexEditorFrame", this.indexEditorFrame);
			this.gitAnnotateLayout = reader.getString("gitAnnotateLayout", (String)null);
			this.hgAnnotateLayout = reader.getString("hgAnnotateLayout", (String)null);
			this.gitProjectLayout.loadFrom("gitProjectLayout", reader);
			this.gitLogRootLayout.loadFrom("gitLogRootLayout", reader);
			this.gitLogSubtreeLayout.loadFrom("gitLogSubtreeLayout", reader);
			this.hgProjectLayout.loadFrom("hgProjectLayout", reader);
			this.hgLogLayout.loadFrom("hgLogLayout", reader);
			this.panelState.load(reader);
			this.columns.read("columns", reader);
			// Column settings stored under these two ids are dropped after reading, so the next
			// save no longer writes them.
			this.columns.removeSettings("outgoing.git");
			this.columns.removeSettings("outgoing.hg");
			this.gitViewFileFilter = (ViewOptions)reader.getPersistable("gitViewFileFilter", this.gitViewFileFilter);
			this.hgViewFileFilter = (ViewOptions)reader.getPersistable("hgViewFileFilter", this.hgViewFileFilter);
			this.deepGitUiConfiguration = (LayoutPreferences)reader.getPersistable("deepGitUiConfiguration", this.deepGitUiConfiguration);
			this.layoutStore.loadClonedUrls();
		}
	}

	/**
	 * Returns the same clone store as getLayoutStore.
	 */
	@Override
	public @NotNull ManagedSettings getManagedSettings() {
		CloneSettings store = this.getLayoutStore();
		if (store != null) {
			return store;
		} else {
			throw new IllegalStateException(String.format("@NotNull method must not return null"));
		}
	}
}
