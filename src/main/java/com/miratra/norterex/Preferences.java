/*
 * Holds the application-wide settings as one object tree that is loaded from one XML file and
 * saved back to it. open builds a type registry that maps element names to settings classes. It
 * starts from an empty instance and swaps in the one read from the file when reading succeeds;
 * read and format errors are reported, and the empty instance is kept. Each settings group is
 * created by its getter on first access and kept in its field, so every caller shares and changes
 * the same objects. save writes the whole tree back through writeTo, and readFrom must use the
 * same keys, since that pairing is the file format.
 */
package com.miratra.norterex;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.HashSet;
import java.util.Random;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import com.miratra.dvcs.transport.ssh.SshSettings;

import norterex.HgExecutableSetting;
import norterex.HgSettingsProvider;
import norterex.HgActivityState;
import norterex.ReportSink;
import norterex.UpdateSettings;
import norterex.TextUtils;
import norterex.SystemProps;
import norterex.Persistable;
import norterex.DataException;
import norterex.ExternalSource;
import norterex.ValueReader;
import norterex.ValueWriter;
import norterex.Assertions;
import norterex.DefaultRegistry;
import norterex.ClassIdentifierRegistry;
import norterex.Logger2;
import norterex.LoggerFactory;
import norterex.SettingsCodec;
import norterex.CloneSession;
import norterex.ObjectCloner;
import norterex.DescriptionErrorHandler;
import norterex.XmlDocumentIo;
import norterex.MergeSettings;
import norterex.FileStarterSettings;
import norterex.FileCompareSettings;
import norterex.ConflictSolverConfig;
import norterex.CredentialStore;
import norterex.AppContext2;
import norterex.SpellCheckSettings;
import norterex.CommitPreferences;
import norterex.GcSettings;
import norterex.Enableable;
import norterex.AutoStashSettings;
import norterex.FilterState;
import norterex.HttpProxySettings;
import norterex.PathConverter;
import norterex.SettingsFormatException;
import norterex.ErrorReporter;
import norterex.DateFormatSettings;
import norterex.InstallLayout;
import norterex.TrialState;
import norterex.SettingsHolder;
import norterex.CompareSettings;
import norterex.RefSettings;
import norterex.GitSettings;
import norterex.StartupSettings;
import norterex.ViewSettings;
import norterex.RepositoryOptions;
import norterex.WorkingTreeCompareSettings;
import norterex.GitSettings2;
import norterex.BooleanSetting;
import norterex.AppContext3;
import norterex.BlamePreferences;
import norterex.ChangeStatus2;
import norterex.BuildInfo5;
import norterex.ConflictOptions;
import norterex.Refreshable6;
import norterex.Lifecycle;
import norterex.EditorSetting;

/**
 * Acts as settings provider, report sink and application context at once, so several interface
 * getters below hand out the same settings objects under other types.
 */
public final class Preferences implements HgSettingsProvider, ReportSink, AppContext3 {
   private static final Logger2 log = LoggerFactory.getLogger("norterex.preferences");
   /**
    * Negation of the disableBugReporting property, fixed when the class loads; while it is false,
    * isStacktraceConsentNeeded returns false whatever choice is stored.
    */
   public static final boolean bugReportingEnabled = !SystemProps.getBooleanProperty("disableBugReporting", false);
   /**
    * Class-wide lock shared by every instance; it guards only the one-time creation of machineId
    * in getDescription.
    */
   private static final Object lock = new Object();
   private final File file;
   private final ClassIdentifierRegistry registry;
   private final ExternalSource format;
   private final AppContext2 appContext;
   /**
    * Each instance has its own set, made in the constructor and handed to the reader by readFrom;
    * readFrom and writeTo both lock on the set itself.
    */
   private final Set tempDirs;
   private boolean askForMasterPasswordOnStartup;
   private String lastUsedVersion;
   private GitSettings actionSettings;
   private RefSettings logSettings;
   private CompareSettings comparePreviewSettings;
   private DateFormatSettings dateFormatSettings;
   private MergeSettings defaultViewSettings;
   private GitSettings2 gitSettings;
   private HgExecutableSetting hgSettings;
   private SshSettings sshSettings;
   private BlamePreferences deepGit2Settings;
   private StartupSettings projectSettings;
   private SettingsHolder globalTextComponentSettings;
   private UsageTimestamps vcsRecords;
   private UpdateSettings updateCheck;
   private UpdateSettings updateCheckDg;
   private HttpProxySettings proxySettings;
   private CredentialStore proxyPassword;
   private ViewSettings uiSettings;
   private TrialState listSettings;
   /**
    * Null when nothing was stored; the setter only stores a definite value.
    */
   private Boolean warnForMissingMasterPassword;
   /**
    * Null until a choice is stored or set; it is saved under the key sendStacktraces2, and a null
    * value is what makes isStacktraceConsentNeeded return true.
    */
   private Boolean sendStacktraces;
   private boolean sendStacktracesBeta;
   /**
    * Null until the first start of this version decided it: true when the settings were migrated
    * from an older version.
    */
   private Boolean settingsUpgraded;
   /**
    * Created lazily by getDescription and written by writeTo, so once saved the same id is read
    * back by later loads.
    */
   private String machineId;
   private SpellCheckSettings spellCheck;

   /**
    * Loads the preferences for file, falling back to a default instance whose groups are all
    * created on demand; pathConverter only shapes the codec, and tempDirs is passed to the error
    * report but never stored.
    */
   public static Preferences open(@NotNull File file, @NotNull PathConverter pathConverter, InstallLayout layout, @NotNull AppContext2 appContext, @NotNull Set tempDirs) {
      if (file == null) {
         throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0"));
      } else if (pathConverter == null) {
         throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "1"));
      } else if (appContext == null) {
         throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "3"));
      } else if (tempDirs == null) {
         throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "4"));
      } else {
         // Codec context built from the path converter; this same format object is used both for
         // this read and for every later save.
         ExternalSource format = SettingsCodec.pathMapperContext(pathConverter);
         // The registry must exist before reading, because it maps each element name in the file
         // to a class and factory, the root Preferences type included.
         ClassIdentifierRegistry registry = createRegistry(file, format, appContext);
         // Fallback returned when reading fails; it has no stored values, so every getter starts
         // from defaults.
         Preferences preferences = new Preferences(file, registry, format, appContext);

         try {
            // On success the whole object is replaced by the one the registry's Preferences
            // factory builds, which is bound to the same file, registry, format and app context,
            // so later saves go to the same file.
            preferences = (Preferences)XmlDocumentIo.fromDocument(XmlDocumentIo.read(file), registry, format, DescriptionErrorHandler.getInstance());
         } catch (DataException | SettingsFormatException e) {
            // Malformed content is reported together with the temp dirs, and the assignment above
            // never happened, so the default instance is returned.
            ErrorReporter.report(e, file, log, tempDirs);
         } catch (FileNotFoundException e) {
            // A missing file is reported without temp dirs and likewise leaves the default
            // instance.
            ErrorReporter.report(e, file, log);
         }

         // Runs on whichever instance is returned, loaded or default, so spell checking is set up
         // on every open, even after a failed read.
         preferences.initSpellCheck(layout);
         return preferences;
      }
   }

   /**
    * Private, so instances come only from open or from the registry factory in createRegistry; all
    * settings fields start null and are filled by readFrom or lazily by the getters.
    */
   private Preferences(@NotNull File file, @NotNull ClassIdentifierRegistry registry, @NotNull ExternalSource format, @NotNull AppContext2 appContext) {
      if (file == null) {
         throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0"));
      } else if (registry == null) {
         throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "1"));
      } else if (format == null) {
         throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "2"));
      } else if (appContext == null) {
         throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "3"));
      } else {
         // Always a fresh empty set here; readFrom hands this same object to the reader instead of
         // replacing the field.
         this.tempDirs = new HashSet();
         this.file = file;
         this.registry = registry;
         this.format = format;
         this.appContext = appContext;
      }
   }

   /**
    * Creates the action settings on first use and keeps them, so every caller gets and changes the
    * same object and writeTo later saves it; getFileCompareSettings, getConflictOptions,
    * getRepositoryOptions and getActivityState all go through here.
    */
   @NotNull
   public GitSettings getActionSettings() {
      if (this.actionSettings == null) {
         this.actionSettings = new GitSettings();
      }

      GitSettings result = this.actionSettings;
      if (result == null) {
         throw new IllegalStateException(String.format("@NotNull method must not return null"));
      } else {
         return result;
      }
   }

   /**
    * Same lazy pattern as getActionSettings; the field is stored under the key logSettings, and
    * readFrom may force its gravatar loading off.
    */
   @Override
   @NotNull
   public RefSettings getRefSettings() {
      if (this.logSettings == null) {
         this.logSettings = new RefSettings();
      }

      RefSettings result = this.logSettings;
      if (result == null) {
         throw new IllegalStateException(String.format("@NotNull method must not return null"));
      } else {
         return result;
      }
   }

   @Override
   @NotNull
   public DateFormatSettings getDateFormatSettings() {
      if (this.dateFormatSettings == null) {
         this.dateFormatSettings = new DateFormatSettings();
      }

      DateFormatSettings result = this.dateFormatSettings;
      if (result == null) {
         throw new IllegalStateException(String.format("@NotNull method must not return null"));
      } else {
         return result;
      }
   }

   /**
    * Backed by the field defaultViewSettings and stored under the key defaultViewSettings, not
    * under a merge-related name.
    */
   @Override
   @NotNull
   public MergeSettings getMergeSettings() {
      if (this.defaultViewSettings == null) {
         this.defaultViewSettings = new MergeSettings();
      }

      MergeSettings result = this.defaultViewSettings;
      if (result == null) {
         throw new IllegalStateException(String.format("@NotNull method must not return null"));
      } else {
         return result;
      }
   }

   /**
    * Stored under the key git; readFrom also uses it to derive SSH settings when none were stored.
    */
   @Override
   @NotNull
   public GitSettings2 getGitSettings() {
      if (this.gitSettings == null) {
         this.gitSettings = new GitSettings2();
      }

      GitSettings2 result = this.gitSettings;
      if (result == null) {
         throw new IllegalStateException(String.format("@NotNull method must not return null"));
      } else {
         return result;
      }
   }

   @NotNull
   public HgExecutableSetting getHgSettings() {
      if (this.hgSettings == null) {
         this.hgSettings = new HgExecutableSetting();
      }

      HgExecutableSetting result = this.hgSettings;
      if (result == null) {
         throw new IllegalStateException(String.format("@NotNull method must not return null"));
      } else {
         return result;
      }
   }

   /**
    * writeTo calls this getter rather than reading the field, so an SSH entry is created and
    * written even when none was loaded.
    */
   @Override
   @NotNull
   public SshSettings getSshSettings() {
      if (this.sshSettings == null) {
         this.sshSettings = new SshSettings();
      }

      SshSettings result = this.sshSettings;
      if (result == null) {
         throw new IllegalStateException(String.format("@NotNull method must not return null"));
      } else {
         return result;
      }
   }

   /**
    * Backed by the field deepGit2Settings, stored under the key deepGit2 and registered under the
    * name DeepGitSettings2.
    */
   @Override
   @NotNull
   public BlamePreferences getBlamePreferences() {
      if (this.deepGit2Settings == null) {
         this.deepGit2Settings = new BlamePreferences();
      }

      BlamePreferences result = this.deepGit2Settings;
      if (result == null) {
         throw new IllegalStateException(String.format("@NotNull method must not return null"));
      } else {
         return result;
      }
   }

   @NotNull
   public StartupSettings getProjectSettings() {
      if (this.projectSettings == null) {
         this.projectSettings = new StartupSettings();
      }

      StartupSettings result = this.projectSettings;
      if (result == null) {
         throw new IllegalStateException(String.format("@NotNull method must not return null"));
      } else {
         return result;
      }
   }

   /**
    * Backed by globalTextComponentSettings; PreferencesAccessor takes the monospace font settings
    * from this object.
    */
   @Override
   @NotNull
   public SettingsHolder getSettingsHolder() {
      if (this.globalTextComponentSettings == null) {
         this.globalTextComponentSettings = new SettingsHolder();
      }

      SettingsHolder result = this.globalTextComponentSettings;
      if (result == null) {
         throw new IllegalStateException(String.format("@NotNull method must not return null"));
      } else {
         return result;
      }
   }

   @NotNull
   public UsageTimestamps getVcsRecords() {
      if (this.vcsRecords == null) {
         this.vcsRecords = new UsageTimestamps();
      }

      UsageTimestamps result = this.vcsRecords;
      if (result == null) {
         throw new IllegalStateException(String.format("@NotNull method must not return null"));
      } else {
         return result;
      }
   }

   /**
    * Backed by the field comparePreviewSettings and stored under the key comparePreviewSettings.
    */
   @Override
   @NotNull
   public CompareSettings getCompareSettings() {
      if (this.comparePreviewSettings == null) {
         this.comparePreviewSettings = new CompareSettings();
      }

      CompareSettings result = this.comparePreviewSettings;
      if (result == null) {
         throw new IllegalStateException(String.format("@NotNull method must not return null"));
      } else {
         return result;
      }
   }

   /**
    * Stored under the key listx and registered under the name L.
    */
   @NotNull
   public TrialState getListSettings() {
      if (this.listSettings == null) {
         this.listSettings = new TrialState();
      }

      TrialState result = this.listSettings;
      if (result == null) {
         throw new IllegalStateException(String.format("@NotNull method must not return null"));
      } else {
         return result;
      }
   }

   /**
    * One of two separate UpdateSettings instances: this one is stored under updateCheck, while
    * getUpdateSettings uses updateCheckDg.
    */
   @NotNull
   public UpdateSettings getUpdateCheck() {
      if (this.updateCheck == null) {
         this.updateCheck = new UpdateSettings();
      }

      UpdateSettings result = this.updateCheck;
      if (result == null) {
         throw new IllegalStateException(String.format("@NotNull method must not return null"));
      } else {
         return result;
      }
   }

   /**
    * Returns the instance stored under updateCheckDg, not the one from getUpdateCheck.
    */
   @Override
   @NotNull
   public UpdateSettings getUpdateSettings() {
      if (this.updateCheckDg == null) {
         this.updateCheckDg = new UpdateSettings();
      }

      UpdateSettings result = this.updateCheckDg;
      if (result == null) {
         throw new IllegalStateException(String.format("@NotNull method must not return null"));
      } else {
         return result;
      }
   }

   @Override
   @NotNull
   public HttpProxySettings getProxySettings() {
      if (this.proxySettings == null) {
         this.proxySettings = new HttpProxySettings();
      }

      HttpProxySettings result = this.proxySettings;
      if (result == null) {
         throw new IllegalStateException(String.format("@NotNull method must not return null"));
      } else {
         return result;
      }
   }

   /**
    * Reached through the action settings, so calling it creates them first if they are missing.
    */
   @Override
   @NotNull
   public FileCompareSettings getFileCompareSettings() {
      WorkingTreeCompareSettings result = this.getActionSettings().getCompareOptions();
      if (result == null) {
         throw new IllegalStateException(String.format("@NotNull method must not return null"));
      } else {
         return result;
      }
   }

   @Override
   @NotNull
   public ConflictOptions getConflictOptions() {
      // Also taken from the action settings rather than from a field of its own.
      ConflictOptions result = this.getActionSettings().getConflictSolverOptions();
      if (result == null) {
         throw new IllegalStateException(String.format("@NotNull method must not return null"));
      } else {
         return result;
      }
   }

   /**
    * Not built here but fetched from the app context on first use, unless readFrom already set it
    * via loadPassphrase; writeTo calls this getter, so every save fetches a store even when none
    * was loaded.
    */
   @Override
   @NotNull
   public CredentialStore getCredentialStore() {
      if (this.proxyPassword == null) {
         this.proxyPassword = this.appContext.getStoredPassphrase();
      }

      CredentialStore result = this.proxyPassword;
      if (result == null) {
         throw new IllegalStateException(String.format("@NotNull method must not return null"));
      } else {
         return result;
      }
   }

   @NotNull
   public ViewSettings getUiSettings() {
      if (this.uiSettings == null) {
         this.uiSettings = new ViewSettings();
      }

      ViewSettings result = this.uiSettings;
      if (result == null) {
         throw new IllegalStateException(String.format("@NotNull method must not return null"));
      } else {
         return result;
      }
   }

   /**
    * Builds a new accessor on each call; it holds no copies and reads through this object on every
    * query, so answers reflect the current settings even after readFrom swaps the field objects.
    */
   @Override
   @NotNull
   public Enableable getEnableable() {
      PreferencesAccessor result = new PreferencesAccessor(this);
      if (result == null) {
         throw new IllegalStateException(String.format("@NotNull method must not return null"));
      } else {
         return result;
      }
   }

   /**
    * An explicit opt-in wins; otherwise the beta flag decides, and only in a trial build. For
    * example, sendStacktraces null, a trial build and sendStacktracesBeta true give true, and the
    * same values outside a trial give false. Boolean.TRUE.equals treats null as not opted in.
    */
   @Override
   public boolean isSelected() {
      return Boolean.TRUE.equals(this.sendStacktraces) || BuildInfo5.getInstance().isTrial() && this.sendStacktracesBeta;
   }

   /**
    * Stores a definite choice, after which isStacktraceConsentNeeded returns false.
    */
   @Override
   public void setSelected(boolean value) {
      this.sendStacktraces = value;
   }

   /**
    * Returns the machine id, making a random hex id on the first call; the class-wide lock keeps
    * two concurrent first calls from each making and storing a different id.
    */
   @Override
   public String getDescription() {
      synchronized(lock) {
         if (this.machineId == null) {
            this.machineId = Long.toHexString(Math.abs((new Random()).nextLong()) % 4294967295L);
         }

         return this.machineId;
      }
   }

   public SpellCheckSettings getSpellCheck() {
      if (this.spellCheck == null) {
         this.spellCheck = new SpellCheckSettings();
      }

      return this.spellCheck;
   }

   /**
    * Returns the live set, not a copy; readFrom and writeTo synchronize on it, so code that
    * changes it while a save may run should hold the same lock.
    */
   public Set getTempDirs() {
      return this.tempDirs;
   }

   public Boolean getWarnForMissingMasterPassword() {
      return this.warnForMissingMasterPassword;
   }

   public void setWarnForMissingMasterPassword(boolean value) {
      this.warnForMissingMasterPassword = value;
   }

   @Nullable
   public Boolean getSettingsUpgraded() {
      return this.settingsUpgraded;
   }

   public void setSettingsUpgraded(boolean value) {
      this.settingsUpgraded = value;
   }

   /**
    * Takes over the preferences after the Preferences dialog changed them (the only sender of
    * "settings.preferences"): the settings objects, which the program's parts hold and listen to,
    * already have the change, so they stay in place and are written to the file.
    */
   public void reloadPreferences() throws IOException {
      save();
   }

   /**
    * Writes this whole tree under the root name Preferences, which must match the name registered
    * in createRegistry so that open can read it back; a DataException is handed to
    * Assertions.exception instead of being thrown on.
    */
   public void save() throws IOException {
      try {
         XmlDocumentIo.write(XmlDocumentIo.toDocument(this, "Preferences", this.registry, this.format), this.file);
      } catch (DataException e) {
         Assertions.exception(e);
      }

   }

   /**
    * Returns this same object under its ReportSink type.
    */
   public ReportSink asPreferences() {
      return this;
   }

   /**
    * True only while bug reporting is enabled and no choice was ever stored or set; setSelected
    * with either value ends it.
    */
   public boolean isStacktraceConsentNeeded() {
      return bugReportingEnabled && this.sendStacktraces == null;
   }

   public boolean isAskForMasterPasswordOnStartup() {
      return this.askForMasterPasswordOnStartup;
   }

   public void setAskForMasterPasswordOnStartup(boolean value) {
      this.askForMasterPasswordOnStartup = value;
   }

   public boolean isSendStacktracesBeta() {
      return this.sendStacktracesBeta;
   }

   public void setSendStacktracesBeta(boolean value) {
      this.sendStacktracesBeta = value;
   }

   /**
    * Holds the version read from the file, which is the version that saved it last; only readFrom
    * assigns the field, because writeTo stores the running build's version instead.
    */
   @NotNull
   public String getLastUsedVersion() {
      String result = TextUtils.nullToEmpty(this.lastUsedVersion);
      if (result == null) {
         throw new IllegalStateException(String.format("@NotNull method must not return null"));
      } else {
         return result;
      }
   }

   /**
    * Each call starts a new CloneSession over this object, using the same registry and format as
    * save.
    */
   @NotNull
   public CloneSession createEditor() {
      CloneSession result = new CloneSession(this, this.registry, this.format);
      if (result == null) {
         throw new IllegalStateException(String.format("@NotNull method must not return null"));
      } else {
         return result;
      }
   }

   /**
    * Clones through the registry, so the copy relies on the types registered in createRegistry.
    */
   public Preferences copy() {
      return (Preferences)ObjectCloner.cloneWith(this, this.registry);
   }

   /**
    * Replaces the spell check settings when none were loaded or the loaded ones report isUnused,
    * then asks them to create the personal file, which happens on every open.
    */
   private void initSpellCheck(InstallLayout layout) {
      if (this.spellCheck == null || this.spellCheck.isUnused()) {
         this.spellCheck = SpellCheckSettings.create(layout);
      }

      this.spellCheck.createPersonalFile(layout);
   }

   private static ClassIdentifierRegistry createRegistry(@NotNull File file, @NotNull ExternalSource format, @NotNull AppContext2 appContext) {
      if (file == null) {
         throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0"));
      } else if (format == null) {
         throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "1"));
      } else if (appContext == null) {
         throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "2"));
      } else {
         DefaultRegistry registry = new DefaultRegistry();
         // These types register their own names; those names are not visible here.
         UpdateSettings.register(registry);
         HttpProxySettings.register(registry);
         SpellCheckSettings.registerTypes(registry);
         FilterState.register2(registry);
         // Factory for the root type used while reading; it captures this call's file, format, app
         // context and the registry itself, so a loaded instance keeps saving to the same file
         // with the same registry.
         registry.register("Preferences", Preferences.class, () -> {
            if (file == null) {
               throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0"));
            } else if (format == null) {
               throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "2"));
            } else if (appContext == null) {
               throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "3"));
            } else {
               return new Preferences(file, registry, format, appContext);
            }
         });
         registry.register("ActionSettings", GitSettings.class, () -> {
            return new GitSettings();
         });
         registry.register("GitLogSettings", RefSettings.class, () -> {
            return new RefSettings();
         });
         registry.register("CleanupSettings", GcSettings.class, () -> {
            return new GcSettings();
         });
         registry.register("CommitSettings", CommitPreferences.class, () -> {
            return new CommitPreferences();
         });
         registry.register("StashSettings", AutoStashSettings.class, () -> {
            return new AutoStashSettings();
         });
         registry.register("ComparePreviewSettings", CompareSettings.class, () -> {
            return new CompareSettings();
         });
         registry.register("GitSettings", GitSettings2.class, () -> {
            return new GitSettings2();
         });
         // Registers only the name DeepGitSettings, with no class or factory; the blame
         // preferences use DeepGitSettings2.
         registry.registerName("DeepGitSettings");
         registry.register("DeepGitSettings2", BlamePreferences.class, () -> {
            return new BlamePreferences();
         });
         registry.register("GlobalProjectSettings", StartupSettings.class, () -> {
            return new StartupSettings();
         });
         registry.register("UiSettings", ViewSettings.class, () -> {
            return new ViewSettings();
         });
         // Uses the one-letter name L for TrialState; the name is what the registry uses for this
         // type.
         registry.register("L", TrialState.class, () -> {
            return new TrialState();
         });
         registry.register("CompareSettings", WorkingTreeCompareSettings.class, () -> {
            return new WorkingTreeCompareSettings();
         });
         // Like the calls at the top, these types register their own names and parts.
         FileCompareSettings.register(registry);
         EditorSetting.registerClasses(registry);
         SettingsHolder.register(registry);
         MergeSettings.register(registry);
         registry.register("ConflictSolverSettings", ConflictOptions.class, () -> {
            return new ConflictOptions();
         });
         registry.register("ConflictSolver", ConflictSolverConfig.class, () -> {
            return new ConflictSolverConfig();
         });
         DateFormatSettings.register(registry);
         registry.register("DirectoryCommand", FileStarterSettings.class, () -> {
            return new FileStarterSettings();
         });
         registry.register("SshSettings", SshSettings.class, () -> {
            return new SshSettings();
         });
         // Name-only registrations like these two, and the run from Bounds to WindowBounds below,
         // carry no class or factory, unlike register.
         registry.registerName("ConfigDefaults");
         registry.registerName("ProjectDefaultSettings");
         registry.register("VcsRecords", UsageTimestamps.class, () -> {
            return new UsageTimestamps();
         });
         registry.register("HgSettings", HgExecutableSetting.class, () -> {
            return new HgExecutableSetting();
         });
         registry.registerName("Bounds");
         registry.registerName("QColumnSettings");
         registry.registerName("ColumnWidth");
         registry.registerName("DockingLayout");
         registry.registerName("DockingLayouts");
         registry.registerName("GithubSettings");
         registry.registerName("LargeTreeUiSettings");
         registry.registerName("LicenseSupportSettings");
         registry.registerName("LogGraphColorSettings");
         registry.registerName("LogSettings");
         registry.registerName("MergeFrameSettings");
         registry.registerName("PathSettings");
         registry.registerName("PullSettings");
         registry.registerName("PushSettings");
         registry.registerName("OpenSettings");
         registry.registerName("QuickStashSettings");
         registry.registerName("RebaseSettings");
         registry.registerName("RefreshSettings");
         registry.registerName("TableColumnSortOrder");
         registry.registerName("TableColumnWidth");
         registry.registerName("TableUiSettings");
         registry.registerName("WindowBounds");
         return registry;
      }
   }

   /**
    * Each key must match the one readFrom uses. Groups written straight from their fields are
    * passed as they are, possibly null, while git, hg, ssh, deepGit2, proxy and the credential
    * store go through getters and are created first if missing.
    */
   @Override
   public void writeTo(@NotNull ValueWriter writer) throws DataException {
      if (writer == null) {
         throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0"));
      } else {
         writer.putPersistable("actions", this.actionSettings);
         writer.putPersistable("logSettings", this.logSettings);
         writer.putPersistable("comparePreviewSettings", this.comparePreviewSettings);
         writer.putPersistable("dateFormat", this.dateFormatSettings);
         writer.putPersistable("defaultViewSettings", this.defaultViewSettings);
         writer.putPersistable("git", this.getGitSettings());
         writer.putPersistable("hg", this.getHgSettings());
         writer.putPersistable("ssh", this.getSshSettings());
         writer.putPersistable("deepGit2", this.getBlamePreferences());
         writer.putPersistable("globalTextComponentSettings", this.globalTextComponentSettings);
         writer.putPersistable("listx", this.listSettings);
         writer.putPersistable("project", this.projectSettings);
         writer.putPersistable("uiSettings", this.uiSettings);
         writer.putPersistable("vcsRecords", this.vcsRecords);
         writer.putPersistable("updateCheck", this.updateCheck);
         writer.putPersistable("updateCheckDg", this.updateCheckDg);
         writer.putPersistable("proxy", this.getProxySettings());
         // The proxy password goes through the app context instead of putPersistable;
         // loadPassphrase in readFrom is its counterpart.
         this.appContext.savePassphrase(writer, "proxyPassword", this.getCredentialStore());
         writer.putPersistable("spellCheck", this.spellCheck);
         writer.putBoolean("warnForMissingMasterPassword", this.warnForMissingMasterPassword);
         writer.putBoolean("askForMasterPasswordOnStartup", this.askForMasterPasswordOnStartup);
         // The key is sendStacktraces2, not the field name; readFrom uses the same key.
         writer.putBoolean("sendStacktraces2", this.sendStacktraces);
         writer.putBoolean("sendStacktracesBeta", this.sendStacktracesBeta);
         writer.putBoolean("settingsUpgraded", this.settingsUpgraded);
         writer.putString("machineId", this.machineId);
         // Stores the running build's version, not the lastUsedVersion field, so the next load
         // sees which version saved last.
         writer.putString("lastUsedVersion", BuildInfo5.getInstance().getVersion());
         // Locked on the set so that it is not changed while it is being written.
         synchronized(this.tempDirs) {
            writer.putCollection("tempDirs", this.tempDirs);
         }
      }
   }

   /**
    * Replaces every settings group with the stored one or with null; groups left null are rebuilt
    * with defaults by their getters later.
    */
   @Override
   public void readFrom(@NotNull ValueReader reader) throws DataException {
      if (reader == null) {
         throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0"));
      } else {
         this.actionSettings = (GitSettings)reader.getPersistable("actions", (Persistable)null);
         this.logSettings = (RefSettings)reader.getPersistable("logSettings", (Persistable)null);
         // When the action settings have gravatars turned off, the log settings are forced not to
         // load them. For example, showGravatars false and a stored loadGravatars true end with
         // loadGravatars false.
         if (this.logSettings != null && this.actionSettings != null && !this.actionSettings.getShowGravatars()) {
            this.logSettings.setLoadGravatars(false);
         }

         this.comparePreviewSettings = (CompareSettings)reader.getPersistable("comparePreviewSettings", (Persistable)null);
         this.dateFormatSettings = (DateFormatSettings)reader.getPersistable("dateFormat", (Persistable)null);
         this.defaultViewSettings = (MergeSettings)reader.getPersistable("defaultViewSettings", (Persistable)null);
         this.gitSettings = (GitSettings2)reader.getPersistable("git", (Persistable)null);
         this.hgSettings = (HgExecutableSetting)reader.getPersistable("hg", (Persistable)null);
         this.sshSettings = (SshSettings)reader.getPersistable("ssh", (Persistable)null);
         // No stored SSH settings: derive them from the git settings
         if (this.sshSettings == null && this.gitSettings != null) {
            // Only the own-SSH-client choice is carried over from the git settings; every other
            // SSH setting starts from its defaults.
            this.sshSettings = new SshSettings();
            this.sshSettings.setUseOwnSshClient(this.gitSettings.isUseOwnSshClient());
         }

         this.deepGit2Settings = (BlamePreferences)reader.getPersistable("deepGit2", (Persistable)null);
         this.globalTextComponentSettings = (SettingsHolder)reader.getPersistable("globalTextComponentSettings", (Persistable)null);
         this.listSettings = (TrialState)reader.getPersistable("listx", (Persistable)null);
         this.projectSettings = (StartupSettings)reader.getPersistable("project", (Persistable)null);
         this.uiSettings = (ViewSettings)reader.getPersistable("uiSettings", (Persistable)null);
         this.vcsRecords = (UsageTimestamps)reader.getPersistable("vcsRecords", (Persistable)null);
         this.updateCheck = (UpdateSettings)reader.getPersistable("updateCheck", (Persistable)null);
         this.updateCheckDg = (UpdateSettings)reader.getPersistable("updateCheckDg", (Persistable)null);
         this.proxySettings = (HttpProxySettings)reader.getPersistable("proxy", (Persistable)null);
         this.proxyPassword = this.appContext.loadPassphrase(reader, "proxyPassword");
         // From here on, several fallbacks are the fields' current values; in a fresh instance
         // those are null or false.
         this.spellCheck = (SpellCheckSettings)reader.getPersistable("spellCheck", this.spellCheck);
         this.warnForMissingMasterPassword = reader.getBoolean("warnForMissingMasterPassword", this.warnForMissingMasterPassword);
         this.askForMasterPasswordOnStartup = reader.getBoolean("askForMasterPasswordOnStartup", this.askForMasterPasswordOnStartup);
         // Null fallback, and a null result here keeps isStacktraceConsentNeeded true while bug
         // reporting is enabled.
         this.sendStacktraces = reader.getBoolean("sendStacktraces2", (Boolean)null);
         this.sendStacktracesBeta = reader.getBoolean("sendStacktracesBeta", false);
         this.settingsUpgraded = reader.getBoolean("settingsUpgraded", (Boolean)null);
         this.machineId = reader.getString("machineId", this.machineId);
         // Read into the field only; writeTo ignores this field and writes the current build's
         // version.
         this.lastUsedVersion = reader.getString("lastUsedVersion", (String)null);
         synchronized(this.tempDirs) {
            reader.getCollection("tempDirs", this.tempDirs);
         }
      }
   }

   /**
    * The BooleanSetting is the project settings object, the same one getProjectSettings creates
    * and returns.
    */
   @Override
   @NotNull
   public BooleanSetting getBooleanSetting() {
      StartupSettings result = this.getProjectSettings();
      if (result == null) {
         throw new IllegalStateException(String.format("@NotNull method must not return null"));
      } else {
         return result;
      }
   }

   @Override
   @NotNull
   public Refreshable6 getRefreshable() {
      // The Refreshable6 view is the UI settings object from getUiSettings.
      ViewSettings result = this.getUiSettings();
      if (result == null) {
         throw new IllegalStateException(String.format("@NotNull method must not return null"));
      } else {
         return result;
      }
   }

   @Override
   @NotNull
   public Lifecycle getLifecycle() {
      // The Lifecycle view is the VCS records object from getVcsRecords.
      UsageTimestamps result = this.getVcsRecords();
      if (result == null) {
         throw new IllegalStateException(String.format("@NotNull method must not return null"));
      } else {
         return result;
      }
   }

   @Override
   @NotNull
   public RepositoryOptions getRepositoryOptions() {
      // The RepositoryOptions view is the action settings object, which getActivityState also
      // returns.
      GitSettings result = this.getActionSettings();
      if (result == null) {
         throw new IllegalStateException(String.format("@NotNull method must not return null"));
      } else {
         return result;
      }
   }

   @Override
   @NotNull
   public ChangeStatus2 getChangeStatus() {
      // A new accessor on each call, as in getEnableable.
      Enableable result = this.getEnableable();
      if (result == null) {
         throw new IllegalStateException(String.format("@NotNull method must not return null"));
      } else {
         return result;
      }
   }

   @Override
   @NotNull
   public HgActivityState getActivityState() {
      GitSettings result = this.getActionSettings();
      if (result == null) {
         throw new IllegalStateException(String.format("@NotNull method must not return null"));
      } else {
         return result;
      }
   }
}
