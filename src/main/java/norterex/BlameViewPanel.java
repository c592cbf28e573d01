/*
 * Builds and drives the blame window: a navigation tab, a blame text view with line history, an
 * origin view, and compare panels for the origins and log perspectives. The constructor copies
 * user preferences into a BlameModel and creates the widget-independent helpers, and createContent
 * builds the SWT tree, the updaters and the event subscriptions. Model changes reach the panel as
 * named events on the shared EventBus. Each event triggers refresh, which runs every updater,
 * repaints the views for the current AnnotationMode and pushes the caret line back into the model.
 * The refreshDepth counter keeps listeners from starting a refresh while one is already running.
 */
package norterex;

import java.io.File;
import java.nio.charset.Charset;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Holds the state of one blame window. Most view fields are null until createContent runs, so the
 * layout and display setters, dispose, refresh and loadFile all need createContent to have been
 * called first.
 */
public class BlameViewPanel implements LayoutMode {

   /**
    * A single EventDispatcher shared by the model, the views, the layout updater and this panel's
    * own subscriptions, so one fired event name reaches all of them.
    */
   final EventBus eventBus;
   final Services context;
   final DialogParent errorHandler;

   /**
    * Helpers created in the constructor, before any widget exists. Each builds its control later,
    * inside createContent, on a parent chosen there.
    */
   private final BlameViewer navigationTree;
   private final HistoryNavigator blameActions;
   private final CommitFilesView blameHeaderBar;
   private final OriginCandidatesView blameStatusBar;

   /**
    * Creates the bottom progress row in createContent. The notification group is keyed "git-log"
    * and is released in dispose.
    */
   private final ProgressPanel toolbarFactory;
   private final NotificationGroup gitLogProcess;
   private final BlameTask blameTextPanel;
   private final OriginTextPanel originTextPanel;

   /**
    * The central state. Views read from it in refresh, and its setters fire the events this panel
    * subscribes to.
    */
   final BlameModel blameModel;

   /**
    * Subscribed to "frame-layout-changed" when it is created, so a layout flip re-lays the panels
    * without a full refresh.
    */
   private final PanelGroup layoutUpdater;
   /**
    * Handed both to the model and to the blame runner, so both work on the same cache instance.
    */
   private final RepositoryCache blameCache;
   /**
    * Colours and the colour-scheme widget are built from the parent display in createContent and
    * released in dispose.
    */
   private BlameColorScheme blameColors;
   private BlameView blameView;
   private BlameLineHistoryView lineHistoryView;
   private BlameOriginView originView;
   private DoubleSashPane originSplit;
   private DoubleSashPane historySplit;
   /**
    * Mirror the stored preferences, so the setters can skip work and events when the value does
    * not change.
    */
   private boolean showLineNumbers;
   private boolean highlightBlame;
   private boolean highlightOrigin;
   /**
    * The main split between the right-hand navigation and file panes and the card panel holding
    * the text views. Its ratio is saved when it is disposed.
    */
   private SplitPane blameCanvas;
   private Composite viewContainer;
   private OriginCompareView originsPanel;
   CommitCompareView logPanel;
   /**
    * Counts nested refresh calls. While it is above zero, the caret listener and the data-change
    * subscription return at once, so events fired by the updaters during a refresh cannot start
    * another refresh or overwrite the selected line.
    */
   private int refreshDepth;
   /**
    * The updaters are created in createContent and called in a fixed order at the start of every
    * refresh.
    */
   private BlameRunner blameUpdater;
   private OriginUpdater fileHistoryUpdater;
   private ContentUpdater originUpdater;
   private FileListUpdater toolbarUpdater;
   private CommitCompareUpdater statusUpdater;
   /**
    * Gets each finished selection in refresh, after the views have been updated.
    */
   private OriginTracker viewStateTracker;
   private GoDeeperAction goDeeperAction;
   /**
    * Given every pane and card so it can switch what is shown. It is initialized by refreshAll and
    * told after each refresh through finishUpdate.
    */
   private BlameCoordinator blameCoordinator;
   private BlamePopup modelStatusPanel;
   private TabContainer tabFolder;
   private TabPage navigationTab;
   private ColorScheme2 resourceManager;
   /**
    * Set by dispose. From then on, refresh does nothing, which covers events that arrive after the
    * window is closed.
    */
   private boolean disposed;

   //#######################################################################
   //## Construction
   //#######################################################################

   public BlameViewPanel(
      @NotNull Services a_context,
      @Nullable Charset charset,
      @NotNull DialogParent a_parent) {
      // The bus must exist before createLayoutUpdater runs further down, because that method
      // subscribes to it.
      this.eventBus = new EventDispatcher();
      this.blameCache = new RepositoryCache();
      // Fails construction early when the setup has no file, before any field that depends on it
      // is assigned.
      Checks.checkNotNull(a_context.getSetup().getSetup().getFile());
      this.context = a_context;
      this.errorHandler = a_parent;
      // The preferences are read once here. Later changes made through the setters are written
      // back to them one at a time.
      BlamePreferences blamePreferences = this.context.getPreferences();
      this.showLineNumbers = blamePreferences.isShowLineNumbers();
      this.highlightBlame = blamePreferences.isHighlightBlameChanges();
      this.highlightOrigin = blamePreferences.isHighlightOriginChanges();
      DateFormatSource dateFormatSource = this.context.getDateFormatSource();
      this.blameModel = new BlameModel(this.blameCache, this.eventBus, dateFormatSource);
      // Charset priority: an explicit argument wins. Otherwise the preference charset is used, but
      // only when an encoding is stored. With neither, null is passed. For example, a null
      // argument and no stored encoding gives the model a null custom charset.
      this.blameModel.setCustomCharset((charset != null) ? charset :
                                             ((blamePreferences.getEncoding() != null) ?
                                                                                         blamePreferences.getCharset() :
                                                                                         null));
      // The same preference picks both the model flag and the starting view mode: true starts in
      // AnnotationMode.blame, false in AnnotationMode.blameOrigin.
      this.blameModel.setShowBlame(blamePreferences.isPreferSimpleBlamePerspective());
      this.blameModel.setShowOrigins(blamePreferences.isLineHistoryVisible());
      AnnotationMode annotationMode = blamePreferences.isPreferSimpleBlamePerspective() ?
                                                                                          AnnotationMode.blame :
                                                                                          AnnotationMode.blameOrigin;
      this.blameModel.setViewMode(annotationMode);
      this.toolbarFactory = new ProgressPanel();
      this.gitLogProcess = this.context.getNotificationModel().createGroup("git-log");
      // Works on a copy of the editor settings, so enabling line numbers below changes only this
      // copy and not the shared settings data.
      EditorSettings editorSettings = EditorSettings.copy(this.context.getEditorSettingsData());
      this.navigationTree = new BlameViewer(this.blameModel, this.context.getFileCache(), this.eventBus, dateFormatSource,
                                            this.context.getTaskContext(), this.errorHandler);
      this.blameActions = new HistoryNavigator(this.blameModel, this.blameCache, dateFormatSource);
      this.blameHeaderBar = new CommitFilesView(this.blameModel, this.context.getTheme(), this.context.getSettings(),
                                                this.context.getInlineHelp());
      this.blameStatusBar = new OriginCandidatesView(this.blameModel, this.context.getTheme(), this.context.getSettings(),
                                                     this.context.getInlineHelp());
      editorSettings.setShowLineNumbers(true);
      GravatarCache avatarCache = this.context.getAvatarCache();
      // Must run before the two text panels, because both receive the layout updater in their
      // constructors.
      this.layoutUpdater = createLayoutUpdater();
      this.blameTextPanel = new BlameTask(this.blameModel, avatarCache, dateFormatSource, this.layoutUpdater);
      this.originTextPanel = new OriginTextPanel(this.blameModel, avatarCache, dateFormatSource, this.layoutUpdater);
      // The model's whitespace, blank-line, case and show-all options are each set from the
      // preference getter named on the same line.
      this.blameModel.setIgnoreWhitespace(blamePreferences.isFollowRenames());
      this.blameModel.setIgnoreBlankLines(blamePreferences.isIgnoreWhitespaceOnlyChanges());
      this.blameModel.setIgnoreCase(blamePreferences.isExtendLineToBlock());
      this.blameModel.setShowAllLines(blamePreferences.isOptimizeCreationOrigins());
   }

   /**
    * Reads the orientation from the origin split itself rather than from a stored flag, so it
    * needs createContent to have built originSplit.
    */
   @Override
   public boolean isHorizontalLayout() {
      return (this.originSplit.getOrientation() == 256); // 256 = SWT.HORIZONTAL
   }

   @NotNull
   public EventBus getEventBus() {
      return this.eventBus;
   }

   /**
    * Does nothing when the orientation would not change. Otherwise it flips the split between 256
    * and 512 (vertical), saves the choice, and fires "frame-layout-changed", which makes the
    * layout updater re-lay the panels.
    */
   public void setHorizontalLayout(boolean a_horizontal) {
      if (a_horizontal == this.isHorizontalLayout()) {
         return;
      }
      this.originSplit.setOrientation(a_horizontal ? 256 : 512);
      this.context.getLayoutSettings().setFrameHorizontalLayout(a_horizontal);
      this.eventBus.fireEvent("frame-layout-changed");
   }

   public boolean getShowLineNumbers() {
      return this.showLineNumbers;
   }

   /**
    * Each display toggle follows the same pattern: return if unchanged, store the field, persist
    * the preference, push the value to the views, then fire a named event for listeners such as
    * toolbar actions.
    */
   public void setShowLineNumbers(boolean a_showLineNumbers) {
      if (this.showLineNumbers == a_showLineNumbers) {
         return;
      }
      this.showLineNumbers = a_showLineNumbers;
      this.context.getPreferences().setShowLineNumbers(a_showLineNumbers);
      // The blame view and the origin view both get the flag, so their line-number gutters stay in
      // step.
      this.blameView.setRedraw(a_showLineNumbers);
      this.originView.setRedraw(a_showLineNumbers);
      this.eventBus.fireEvent("show-line-numbers");
   }

   public boolean getHighlightBlame() {
      return this.highlightBlame;
   }

   /**
    * Only the blame view gets this flag, while the origin flag below goes only to the origin view.
    */
   public void setHighlightBlame(boolean a_b) {
      if (this.highlightBlame == a_b) {
         return;
      }
      this.highlightBlame = a_b;
      this.context.getPreferences().setHighlightBlameChanges(a_b);
      this.blameView.setHighlightEnabled(a_b);
      this.eventBus.fireEvent("highlight-blame-changes");
   }

   public boolean getHighlightOrigin() {
      return this.highlightOrigin;
   }

   public void setHighlightOrigin(boolean a_b) {
      if (this.highlightOrigin == a_b) {
         return;
      }
      this.highlightOrigin = a_b;
      this.context.getPreferences().setHighlightOriginChanges(a_b);
      this.originView.setRevisionVisible(a_b);
      this.eventBus.fireEvent("highlight-origin-changes");
   }

   /**
    * Refreshes the blame view whatever the argument is. When not registered and the setup still
    * needs registration, it also posts an INFO notification in the git-log group, which the
    * notification model receives through onCreate.
    */
   public void updateRegistrationReminder(final boolean a_registered) {
      this.blameView.refresh();
      // A registered caller stops here, after the refresh but before the setup is checked.
      if (a_registered) {
         return;
      }
      LicenseFile2 repo = this.context.getSetup().getSetup();
      if (repo.needsRegistration()) {
         RegistrationNotification notification = new RegistrationNotification(
            this, "registration-reminder", null,
            "Register DeepGit " + BuildInfo4.getInstance().getVersion() + " now!",
            Severity2.INFO, this.gitLogProcess, true,
            this.context.getNotificationModel());
         this.context.getNotificationModel().onCreate(notification);
      }
   }

   /**
    * Releases the notification group and the two colour resources created in createContent, then
    * marks the panel disposed so later refresh calls return at once.
    */
   public final void dispose() {
      this.gitLogProcess.dispose();
      this.blameColors.dispose();
      this.resourceManager.dispose();
      this.disposed = true;
   }

   /**
    * Builds the whole widget tree under a_parent and returns its root. The order matters: views
    * must exist before the coordinator and updaters that receive them, and the event subscriptions
    * and the final refreshAll come last, once every collaborator is set.
    */
   public final Composite createContent(
      @NotNull Composite a_parent, @Nullable UiAction a_tooltipAction,
      @NotNull BlameActions a_actionSource, @NotNull KeyStrokeMapping a_keyStrokeMapping) {
      // The outer composite fills itself with viewContainer through ControlFillLayout. All other
      // content hangs below viewContainer.
      final Composite result = WidgetFactory.createOutlinedComposite(a_parent);
      this.viewContainer = WidgetFactory.createOutlinedComposite(result);
      result.setLayout(new ControlFillLayout(this.viewContainer));
      this.blameCanvas = WidgetFactory.createPanel(this.viewContainer);
      // The main split ratio is restored from the layout settings here and written back when the
      // split is disposed, so the divider position carries over to the next window.
      this.blameCanvas.setRatio(this.context.getLayoutSettings().getMainSplitPaneResizeWeight());
      this.blameCanvas.addDisposeListener(new DisposeListener() {
         @Override
         public void widgetDisposed(DisposeEvent a_e) {
            BlameViewPanel.this.context.getLayoutSettings().setMainSplitPaneResizeWeight(BlameViewPanel.this.blameCanvas.getRatio());
         }
      });
      // 65792 is the horizontal orientation 256 combined with the 1<<16 style bit also used for
      // originSplit. The pane starts split evenly.
      DoubleSashPane rightPane = new DoubleSashPane(this.blameCanvas, 65792);
      rightPane.setRatio(0.5d);
      Layouts.setPreferredSize(rightPane, new Point(100, 200));
      CardPanel cards = new CardPanel(this.blameCanvas);
      Layouts.setPreferredSize(cards, new Point(100, 200));
      // The orientation comes from the saved frame layout: 256 for horizontal, 512 otherwise.
      // Either way it is OR'ed with 1<<16.
      this.originSplit = new DoubleSashPane(cards, ((this.context.getLayoutSettings().isFrameHorizontalLayout() ? 256 : 512) | 1<<16));
      this.originSplit.setRatio(this.context.getLayoutSettings().getTextSplitPaneResizeWeight());
      // Saves the text split ratio on disposal, the same way as the main split.
      this.originSplit.addDisposeListener(new DisposeListener() {
         @Override
         public void widgetDisposed(DisposeEvent a_e) {
            double ratio = BlameViewPanel.this.originSplit.getRatio();
            BlameViewPanel.this.context.getLayoutSettings().setTextSplitPaneResizeWeight(ratio);
         }
      });
      // 66048 is 512 combined with 1<<16, so blame and line history stack vertically, with 0.8 of
      // the space going to the first pane.
      this.historySplit = new DoubleSashPane(this.originSplit, 66048);
      this.historySplit.setRatio(0.8d);
      // The cast expects the colour settings holder to hold ConflictColorSettings. The display for
      // resolving colours comes from a_parent.
      this.blameColors = createBlameColors((ConflictColorSettings) this.context.getColorSettingsHolder().getColors().getObject(), a_parent);
      this.resourceManager = this.context.getColorSchemeFactory().createWidget(a_parent.getDisplay());
      MonospaceFontSetting fontSetting = new MonospaceFontSetting();
      Settings settings = this.context.getSettings();
      // Each text view sits inside a collapsible help pane. The view is created on the pane body,
      // and the pane control is what takes part in layout. Each pane gets its own settings key.
      CollapsiblePane blameHelp = InlineHelpSupport.createHelpView(this.historySplit, getBlameViewHelp(), "q.inlinehelp.blameView.visible", settings, this.context.getInlineHelp());
      this.blameView = BlameView.create(blameHelp.getBody(), this.blameColors, this.context.getDateFormatSource(), this.resourceManager);
      // The blame view is set up as read-only monospace text. Line numbers and highlight follow
      // the stored flags, and clicking a linked line moves the blame position through the model.
      this.blameView.setDataProvider(SelectionMode.NONE);
      this.blameView.setFont(fontSetting.createFont(blameHelp.getBody().getDisplay()));
      this.blameView.setRedraw(this.showLineNumbers);
      this.blameView.setHighlightEnabled(this.highlightBlame);
      this.blameView.applyStyle(createSelectionListener(this.blameModel));
      // One menu provider serves both the context menu and the selection menu, so both offer the
      // same copy actions.
      BlameMenuProvider contextMenu = createContextMenu();
      this.blameView.attachContextMenu(contextMenu);
      this.blameView.attachSelectionMenu(contextMenu);
      this.blameView.setEditable(false);
      // The line history pane is the second child of historySplit. It starts visible or hidden
      // according to the model's show-origins flag.
      CollapsiblePane lineHistoryHelp = InlineHelpSupport.createHelpView(this.historySplit, getLineHistoryHelp(), "q.inlinehelp.lineHistoryView.visible", settings, this.context.getInlineHelp());
      this.lineHistoryView = BlameLineHistoryView.create(lineHistoryHelp.getBody(), this.blameColors, this.resourceManager);
      this.lineHistoryView.setDataProvider(SelectionMode.NONE);
      this.lineHistoryView.setFont(fontSetting.createFont(lineHistoryHelp.getBody().getDisplay()));
      this.lineHistoryView.setSelection(createSelectionListener(this.blameModel));
      this.lineHistoryView.setEditable(false);
      lineHistoryHelp.getControl().setVisible(this.blameModel.getShowOrigins());
      // The origin view lives in originSplit, next to historySplit, so the frame orientation
      // decides whether it sits beside or below the blame column.
      CollapsiblePane originViewHelp = InlineHelpSupport.createHelpView(this.originSplit, getOriginViewHelp(), "q.inlinehelp.originView.visible", settings, this.context.getInlineHelp());
      this.originView = new BlameOriginView(originViewHelp.getBody(), this.blameColors, this.resourceManager);
      this.originView.setDataProvider(SelectionMode.NONE);
      this.originView.setFont(fontSetting.createFont(originViewHelp.getControl().getDisplay()));
      this.originView.setRedraw(this.showLineNumbers);
      this.originView.setRevisionVisible(this.highlightOrigin);
      // Creates the toolbars for the blame and origin panes. It gets both views, the navigator and
      // this panel so its actions can call back into them.
      ViewActions viewActions = new ViewActions(a_tooltipAction, a_actionSource, a_keyStrokeMapping, this.blameView, this.originView,
                                                this.blameActions, this, this.context);
      // The right pane holds the Navigation tab folder first and then a card panel that switches
      // between the commit-files and origin-candidates controls.
      this.tabFolder = TabContainer.create(rightPane);
      this.navigationTab = this.tabFolder.addTitledPage("Navigation");
      CollapsiblePane navigationTabHelp = InlineHelpSupport.createHelpView(this.navigationTab.getContent(), getNavigationHelp(), "q.inlinehelp.navigationTab.visible", settings, this.context.getInlineHelp());
      GridLayoutHelper navigation_gridLayout = GridLayoutHelper.createGrid(navigationTabHelp.getBody());
      navigation_gridLayout.addColumnGrow();
      navigation_gridLayout.addRowScaled();
      // The navigation tree fills the single growing cell of the tab's grid.
      Control navigationTreeControl = this.navigationTree.createControl(navigationTabHelp.getBody());
      navigation_gridLayout.place(navigationTreeControl, 0, 0);
      Layouts.setPreferredSize(navigationTabHelp.getControl(), new Point(200, 150));
      // Both bars are created on the same card panel, and the coordinator decides later which card
      // shows.
      CardPanel cardPane = new CardPanel(rightPane);
      Control blameHeaderBarControl = this.blameHeaderBar.createControl(cardPane);
      Control blameStatusBarControl = this.blameStatusBar.createControl(cardPane);
      Layouts.setPreferredSize(cardPane, new Point(200, 150));
      // Blame pane grid: column 0 is a margin, column 1 holds the header text, column 2 the
      // toolbar, column 3 padding, and column 4 the go-deeper strip. The view spans columns 0 to 2
      // in the scaled row.
      GridLayoutHelper blame_gridLayouter = GridLayoutHelper.createGrid(blameHelp.getBody());
      blame_gridLayouter.addColumnMargin();
      blame_gridLayouter.addColumnGrow();
      blame_gridLayouter.addColumnWeighted();
      blame_gridLayouter.addColumnPadding();
      blame_gridLayouter.addColumnScaled();
      // Row 0 grows and holds the header text and toolbar. The fixed row after it separates them
      // from the view.
      int rowIndex_ = blame_gridLayouter.addRowGrow();
      Control blameTextControl = this.blameTextPanel.createBlameText(blameHelp.getBody());
      blame_gridLayouter.place(blameTextControl, rowIndex_, 1);
      Control blameToolbar = viewActions.createToolbar(blameHelp.getBody());
      blame_gridLayouter.place(blameToolbar, rowIndex_, 2);
      ShowRevisionAction showRevisionAction = new ShowRevisionAction(this.blameModel);
      blame_gridLayouter.addRowFixed();
      blame_gridLayouter.placeSpan(this.blameView.getControl(), blame_gridLayouter.addRowScaled(), 0, 1, 3);
      // The go-deeper control is placed at column 4 spanning three rows from row 0, so it runs
      // down the right side of the header, spacer and view rows.
      this.goDeeperAction = createGoDeeperAction(showRevisionAction, blameHelp.getBody());
      Control blameGdPanel = this.goDeeperAction.getControl();
      blame_gridLayouter.placeFull(blameGdPanel, 0, 4, 3, 1, true, true, true, true);
      Layouts.setPreferredSize(blameHelp.getControl(), new Point(200, 100));
      // The line history pane has a fixed "Line History" caption in column 1 above the view, which
      // spans both columns.
      GridLayoutHelper lineHistory_gridLayouter = GridLayoutHelper.createGrid(lineHistoryHelp.getBody());
      lineHistory_gridLayouter.addColumnMargin();
      lineHistory_gridLayouter.addColumnGrow();
      StyledText textArea = BlameTask.createTextArea(lineHistoryHelp.getBody());
      StyledTextBuilder textBuilder = new StyledTextBuilder();
      textBuilder.setText("Line History");
      textBuilder.applyTo(textArea);
      lineHistory_gridLayouter.place(textArea, lineHistory_gridLayouter.addRowFixed(), 1);
      lineHistory_gridLayouter.addRowFixed();
      Control lineHistoryControl = this.lineHistoryView.getControl();
      lineHistory_gridLayouter.placeSpan(lineHistoryControl, lineHistory_gridLayouter.addRowScaled(), 0, 1, 2);
      Layouts.setPreferredSize(lineHistoryHelp.getControl(), new Point(100, 100));
      // The origin pane uses the same header layout: text in column 0 and toolbar in column 1 of
      // the first row, then a spacer, then the view spanning both columns.
      GridLayoutHelper originView_gridLayouter = GridLayoutHelper.createGrid(originViewHelp.getBody());
      originView_gridLayouter.addColumnGrow();
      originView_gridLayouter.addColumnWeighted();
      Control originTextControl = this.originTextPanel.createBlameText(originViewHelp.getBody());
      originView_gridLayouter.place(originTextControl, originView_gridLayouter.addRowGrow(), 0);
      Control originToolbar = viewActions.createOriginToolbar(originViewHelp.getBody());
      originView_gridLayouter.place(originToolbar, originView_gridLayouter.lastRowIndex(), 1);
      originView_gridLayouter.addRowFixed();
      Control originViewControl = this.originView.getControl();
      originView_gridLayouter.placeSpan(originViewControl, originView_gridLayouter.addRowScaled(), 0, 1, 2);
      Layouts.setPreferredSize(originViewHelp.getControl(), new Point(200, 100));
      // The origins and log perspectives each get a compare view with fresh CompareEditorSettings.
      // Both are cards in the same card panel as originSplit.
      this.originsPanel = new OriginCompareView(new CompareEditorSettings(), this.context.getColorSchemeFactory(), this.context.getAvatarCache(), this.context.getDateFormatSource(), settings, this.context.getInlineHelp());
      Control originsControl = this.originsPanel.createControl(cards);
      this.logPanel = new CommitCompareView(new CompareEditorSettings(), this.context.getColorSchemeFactory(), this.context.getAvatarCache(), this.context.getDateFormatSource(), settings, this.context.getInlineHelp());
      // The log card wraps the compare view and a plain "Blame" action strip side by side in one
      // scaled row.
      Composite logContainer = WidgetFactory.createOutlinedComposite(cards);
      GridLayoutHelper logGrid = GridLayoutHelper.createGrid(logContainer);
      logGrid.addColumnGrow();
      logGrid.addColumnScaled();
      Control logPanelControl = this.logPanel.createControl(logContainer);
      logGrid.placeWithFlags(logPanelControl, logGrid.addRowScaled(), 0, true, true, true, true);
      GoDeeperAction blameAction = createBlameAction(logContainer);
      Control blameActionControl = blameAction.getControl();
      logGrid.placeWithFlags(blameActionControl, logGrid.lastRowIndex(), 1, true, true, true, true);
      NotificationPanelFactory notificationPanels = new NotificationPanelFactory(this.context.getNotificationModel(), this.gitLogProcess);
      GridLayoutHelper containerGrid = GridLayoutHelper.createGrid(this.viewContainer);
      containerGrid.addColumnGrow();
      // On Windows, a fixed row is added above the main split, so it moves down by one grid row.
      if (Platform2.isWindows()) {
         containerGrid.addRowFixed();
      }
      containerGrid.place(this.blameCanvas, containerGrid.addRowScaled(), 0);
      // The notification panel is placed in the same grid row as the main split, so the two share
      // one cell.
      Control notificationPanelControl = (Control) notificationPanels.createControlFactory().createObject(this.viewContainer);
      containerGrid.placeWithFlags(notificationPanelControl, containerGrid.lastRowIndex(), 0, false, false, true, true);
      // The progress row is always last, in its own fixed row under the split.
      containerGrid.place(this.toolbarFactory.createControl(notificationPanels, this.viewContainer), containerGrid.addRowFixed(), 0);
      // The popup gets its own colour-scheme widget, separate from resourceManager, built on the
      // same display.
      ColorScheme2 colorScheme = this.context.getColorSchemeFactory().createWidget(a_parent.getDisplay());
      this.modelStatusPanel = new BlamePopup(showRevisionAction, result,
                                             this.blameView.getView(), this.blameColors, this.context.getColorSettingsHolder().getActions(),
                                             colorScheme, fontSetting);
      // Caret moves write the selected line back to the model, except during a refresh, when the
      // view's caret reflects the model rather than the user.
      this.blameView.setSelectionListener(new CaretListener() {

         @Override
         public void caretMoved(int a_lineIndex, int a_charIndex, int a_offset) {
            if (BlameViewPanel.this.refreshDepth > 0) {
               return;
            }
            BlameViewPanel.this.syncSelectedHunk();
         }
      });
      // The coordinator receives every pane, split and card built above. It must be created before
      // refreshAll, which calls its initialize.
      this.blameCoordinator = new BlameCoordinator(this.blameModel, this.navigationTree, this.blameView,
                                                   this.lineHistoryView, this.originView, this.logPanel,
                                                   this.originsPanel, this.blameStatusBar, rightPane,
                                                   this.originSplit, this.historySplit, cardPane, blameHeaderBarControl, blameStatusBarControl,
                                                   cards, logContainer, originsControl, originViewHelp, this.modelStatusPanel);
      FileBackedCache nodeCache = this.context.getFileCache();
      TaskContext taskContext = this.context.getTaskContext();
      // Each updater reads the model and writes into one target view. The final false argument to
      // BlameRunner is fixed for this panel.
      this.blameUpdater = new BlameRunner(this.blameModel, nodeCache, taskContext,
                                          this.blameView, this.eventBus, this.blameCache, this.errorHandler,
                                          false);
      this.fileHistoryUpdater = new OriginUpdater(this.blameModel, nodeCache, taskContext, this.blameStatusBar, this.errorHandler);
      this.originUpdater = new ContentUpdater(this.blameModel, nodeCache, taskContext, this.originView, this.errorHandler);
      this.toolbarUpdater = new FileListUpdater(this.blameModel, nodeCache, taskContext, this.blameHeaderBar, this.errorHandler);
      this.statusUpdater = new CommitCompareUpdater(this.blameModel, nodeCache, taskContext, this.originView, this.errorHandler);
      this.viewStateTracker = new OriginTracker();
      // Data and option changes start a plain refresh, but not while one is running, because the
      // updaters themselves change the model.
      this.eventBus.subscribe(new PathListener() {

         @Override
         public void event(Set<String> a_events) {
            if (BlameViewPanel.this.refreshDepth > 0) {
               return;
            }
            BlameViewPanel.this.refresh(false);
         }
      }, new String[] { "model-data-changed", "model-options-changed" });
      // A view-mode change refreshes everything and initializes the coordinator again. This
      // subscription has no refreshDepth check.
      this.eventBus.subscribe(new PathListener() {

         @Override
         public void event(Set<String> a_events) {
            BlameViewPanel.this.refreshAll();
         }
      }, new String[] { "model-view-changed" });
      // The go-deeper label depends on both the data and the view mode, so it listens to both
      // events.
      this.eventBus.subscribe(new PathListener() {

         @Override
         public void event(Set<String> a_events) {
            BlameViewPanel.this.updateGoDeeperLabel(BlameViewPanel.this.blameModel);
         }
      }, new String[] { "model-data-changed", "model-view-changed" });
      // Origin progress updates only the status title and the go-deeper label, without a full
      // refresh.
      this.eventBus.subscribe(new PathListener() {

         @Override
         public void event(Set<String> a_events) {
            BlameViewPanel.this.refreshSummary();
         }
      }, new String[] { "model-origin-progress-changed" });
      // Blame progress only changes the Navigation tab title and the in-progress markers.
      this.eventBus.subscribe(new PathListener() {

         @Override
         public void event(Set<String> a_events) {
            BlameViewPanel.this.updateNavigation();
         }
      }, new String[] { "blame-progress-changed" });
      // Fills every view once from the model as it stands when the tree is first built.
      refreshAll();
      return result;
   }

   public final DialogParent getErrorHandler() {
      return this.errorHandler;
   }

   /**
    * Resolves the revision and computes the blame off the UI thread, then hands both to the model
    * on the UI thread.
    */
   public void loadFile(@NotNull File a_file, @NotNull UnixPath a_path, @Nullable TextSource2 a_revision, @Nullable Integer a_line) {
      // Blocks calls from the SWT thread, because the repository and blame work below can take
      // long.
      UiThread.checkNoSwtThread();
      DirectoryRepository directoryRepository = new DirectoryRepository(a_file);
      final TextSource2 fileRevision;
      final AnchoredValue blame;
      // The repository handle is closed when the try block ends, before the UI update is
      // scheduled. Only the resolved revision and the blame result escape.
      try (RepositoryHandle handle = new RepositoryHandle(directoryRepository, this.context.getFileCache())) {
         try {
            GitRepository repo = handle.getRepository();
            NodeCacheRegistry.getInstance().getCache(repo.getRepository().getGitDir());
            // A null revision falls back to the repository HEAD, as required by requireHead.
            fileRevision = (a_revision != null) ?
                                                 a_revision :
                                                 repo.requireHead();
            blame = BlameGenerator.createBlame(directoryRepository, new SourcedPath(fileRevision, a_path), null, handle.getRepository());
         } catch (NorteRexException ex) {
            CommandErrorReporter.report(ex, false, this.errorHandler);
            return;
         }
      }
      // The model update is skipped if viewContainer has been disposed by then. A null line is
      // passed together with true as the third argument of setBlamePosition.
      UiThread.syncExecUnlessDisposed(() -> {
         this.blameModel.setFileContents(fileRevision);
         this.blameModel.setBlamePosition(blame, a_line, a_line == null, true);
      }, this.viewContainer);
   }

   public BlameModel getBlameModel() {
      return this.blameModel;
   }

   public BlameView getBlameView() {
      return this.blameView;
   }

   public BlameOriginView getOriginView() {
      return this.originView;
   }

   public HistoryNavigator getBlameActions() {
      return this.blameActions;
   }

   public OriginCompareView getOriginsPanel() {
      return this.originsPanel;
   }

   public CommitCompareView getLogPanel() {
      return this.logPanel;
   }

   /**
    * The blame view row at the caret, as a list of one, or an empty list while the view has no
    * rows.
    */
   @NotNull
   public List getSelectedEntries() {
      if (this.blameView.getItemCount() == 0) {
         return Collections.emptyList();
      }
      Object row = this.blameView.getItem(this.blameView.getSelectedRow());
      return (row != null) ? Collections.singletonList(row) : Collections.emptyList();
   }

   /**
    * Builds the window title. With a blame file it looks like "[repo-dir] path/to/file - Name
    * version", followed by " (UNREGISTERED)" when registration is needed and a US month-and-day
    * expiry note when the build has an expiry date.
    */
   public String buildTitle() {
      AnchoredValue blameFile = this.blameModel.getBlameFile();
      StringBuilder sb = new StringBuilder();
      // Without a blame file, the title starts directly with the product name.
      if (blameFile != null) {
         ChainLink chainLink = blameFile.getAnchor();
         sb.append("[");
         sb.append(chainLink.getKey().getDirectory());
         sb.append("] ");
         sb.append(chainLink.getPath().toRelativeString());
         sb.append(" - ");
      }
      sb.append(Product.getName());
      sb.append(" ");
      sb.append(BuildInfo4.getInstance().getDisplayedVersion());
      BuildInfo4 buildInfo = BuildInfo4.getInstance();
      LicenseFile2 embeddedRepo = this.context.getSetup().getSetup();
      if (embeddedRepo.needsRegistration()) {
         sb.append(" (UNREGISTERED)");
      }
      // The system property hideBetaExpirationDate, false by default, suppresses the expiry note
      // even when the build has an expiry date.
      boolean hideExpiration = SystemProps.getBooleanProperty("hideBetaExpirationDate", false);
      Date a_expirationDate = buildInfo.getExpiryDate();
      if ((a_expirationDate != null) && !hideExpiration) {
         sb.append(" Preview (expires on ");
         sb.append(new SimpleDateFormat("MMMM d", Locale.US).format(a_expirationDate));
         sb.append(")");
      }
      return sb.toString();
   }

   /**
    * Both menus list the same two actions, Copy SHA and Copy Details, each built for the lines
    * passed to fillMenu.
    */
   protected BlameMenuProvider createContextMenu() {
      return new BlameMenuProvider() {

         @Override
         public void fillMenu(MenuBuilder a_menu, List a_lines) {
            a_menu.add(BlameViewPanel.this.createCopyShaAction(a_lines));
            a_menu.add(BlameViewPanel.this.createCopyDetailsAction(a_lines));
         }
      };
   }

   /**
    * A full refresh followed by a coordinator reset. It is used at startup and on every view-mode
    * change.
    */
   private void refreshAll() {
      refresh(false);
      // Runs after refresh, which has already called finishUpdate on the coordinator.
      this.blameCoordinator.initialize();
   }

   //#########################################################################
   //## Refresher
   //#########################################################################

   private void refresh(boolean a_option) {
      // Events that arrive after dispose are ignored here, before the model batch begins.
      if (this.disposed) {
         return;
      }
      // The batch and refreshDepth are paired with the finally block, so a failing updater still
      // ends the batch and resets the counter.
      this.blameModel.beginBatch();
      this.refreshDepth++;
      try {
         // Every updater runs on every refresh, whatever the mode. Only the view updates below
         // depend on the mode.
         this.blameUpdater.refresh();
         this.fileHistoryUpdater.updateOrigin();
         this.originUpdater.updateContent();
         this.toolbarUpdater.update();
         this.statusUpdater.update();
         // Every call in this class passes false, so the mode branches below decide which views
         // are repainted.
         boolean all = a_option;
         this.blameHeaderBar.updateFromModel(this.blameModel);
         this.blameStatusBar.updateFromModel(this.blameModel);
         AnnotationMode mode = this.blameModel.getViewMode();
         // With all set, every text view and both compare panels are updated. Otherwise only the
         // views of the current perspective are updated.
         if (all) {
            this.blameView.updateFromModel(this.blameModel);
            this.lineHistoryView.updateFromModel(this.blameModel);
            this.originView.updateFromModel(this.blameModel, this.blameView);
            this.layoutUpdater.layoutPanels();
            this.originsPanel.updateFromSelection(this.blameModel);
            this.logPanel.updateFromSelection(this.blameModel);
         } else if (mode == AnnotationMode.blame) {
            this.blameView.updateFromModel(this.blameModel);
            this.lineHistoryView.updateFromModel(this.blameModel);
            this.layoutUpdater.layoutPanels();
         } else if (mode == AnnotationMode.blameOrigin) {
            this.blameView.updateFromModel(this.blameModel);
            this.lineHistoryView.updateFromModel(this.blameModel);
            this.originView.updateFromModel(this.blameModel, this.blameView);
            this.layoutUpdater.layoutPanels();
         } else if (mode == AnnotationMode.origins) {
            this.originsPanel.updateFromSelection(this.blameModel);
         } else if (mode == AnnotationMode.log) {
            this.logPanel.updateFromSelection(this.blameModel);
         }
         // The tracker and popup run for every mode.
         this.viewStateTracker.onSelectionChanged(this.blameModel);
         this.modelStatusPanel.showBlameFor(this.blameModel);
      } finally {
         this.refreshDepth--;
         this.blameModel.endBatch();
      }
      // Runs after the guard is released, so the caret line becomes the model's selected line once
      // the views have been refilled.
      syncSelectedHunk();
      this.blameCoordinator.finishUpdate();
   }

   /**
    * Skips the update when the tab folder is gone, for example for a blame progress event that
    * arrives after the window closed.
    */
   private void updateNavigation() {
      if (this.tabFolder.isDisposed()) {
         return;
      }
      // A non-null status message means blame lines are still pending. For example, a message
      // "12/40" gives the tab title "Navigation (12/40)", and null gives just "Navigation".
      String statusMessage = this.blameUpdater.getStatusMessage();
      boolean hasUnfinishedBlameLines = statusMessage != null;
      this.navigationTab.setTitle("Navigation"
                                 + (hasUnfinishedBlameLines ?
                                                              (" (" + statusMessage) + ")" :
                                                              ""));
      this.navigationTree.setInProgress(hasUnfinishedBlameLines);
      this.blameTextPanel.setInProgress(hasUnfinishedBlameLines);
   }

   /**
    * Runs on origin progress and refreshes only the status bar title and the go-deeper label.
    */
   private void refreshSummary() {
      this.blameStatusBar.updateTitle();
      updateGoDeeperLabel(this.blameModel);
   }

   /**
    * Chooses the go-deeper caption from the origin confidence and the current view mode, and adds
    * a progress suffix while hunks are being processed.
    */
   private void updateGoDeeperLabel(BlameModel a_blameModel) {
      // Label updates can arrive after the window has closed and the strip is disposed.
      if (this.goDeeperAction.isDisposed()) {
         return;
      }
      // With a progress of 0 the caption has no suffix. With 42 it becomes " (42 hunks processed"
      // plus the ellipsis from DialogStrings and a closing ")".
      String suffix = "";
      int originProgress = a_blameModel.getOriginProgress();
      if (originProgress > 0) {
         String str = DialogStrings.appendEllipsis(originProgress + " hunks processed");
         suffix = " (" + str + ")";
      }
      // Only a confidence below high in the blame perspective shows "Investigate origins". Every
      // other combination shows "Blame (go deeper)".
      if ((a_blameModel.getOriginConfidence() != Priority.high) &&
          (this.blameModel.getViewMode() == AnnotationMode.blame)) {
         this.goDeeperAction.setText("Investigate origins" + suffix);
      } else {
         this.goDeeperAction.setText("Blame (go deeper)" + suffix);
      }
   }

   /**
    * Copies the caret row into the model as the selected blame line. This happens only in the two
    * blame perspectives and only while the blame view reports itself editable.
    */
   private void syncSelectedHunk() {
      AnnotationMode viewMode = this.blameModel.getViewMode();
      // The check returns early when the view is not editable or the mode is origins or log.
      if ((!this.blameView.isEditable()) ||
          ((viewMode != AnnotationMode.blameOrigin) && (viewMode != AnnotationMode.blame))) {
         return;
      }
      int lineSlot = this.blameView.getLineSlot(this.blameView.getSelectedRow());
      // An empty view clears the selection with null instead of passing the line slot of a missing
      // row.
      this.blameModel.setBlameLineIndex((this.blameView.getItemCount() > 0) ?
                                                                           Integer.valueOf(lineSlot) :
                                                                           null);
   }

   /**
    * The blame pane strip carries the go-deeper caption and the show-revision action that the
    * popup also uses.
    */
   @NotNull
   private GoDeeperAction createGoDeeperAction(UiAction a_action, Composite a_parent) {
      return new BlameGoDeeperAction(this, "Blame (go deeper)", true, a_action, a_parent);
   }

   /**
    * The log card strip shows a fixed "Blame" caption and gets its label behaviour from
    * BlameActionLabel.
    */
   @NotNull
   private GoDeeperAction createBlameAction(Composite a_parent) {
      return new GoDeeperAction(this, "Blame", false, new BlameActionLabel(this), a_parent);
   }

   /**
    * Subscribes the new group to "frame-layout-changed" before returning it, so an orientation
    * change re-lays the panels even when no other refresh follows.
    */
   @NotNull
   private PanelGroup createLayoutUpdater() {
      PanelGroup layoutUpdater = new PanelGroup(this);
      this.eventBus.subscribe(new PathListener() {
         @Override
         public void event(Set<String> a_events) {
            layoutUpdater.layoutPanels();
         }
      }, new String[] { "frame-layout-changed" });
      return layoutUpdater;
   }

   //#########################################################################
   //## Blame-View Actions
   //#########################################################################

   private UiAction createCopyShaAction(List a_lines) {
      // The copy actions work on the lines passed in by the menu, and they take the display from
      // the blame view.
      return new CopyShaAction(this, "Copy SHA", a_lines, this.blameView.getDisplay());
   }

   private UiAction createCopyDetailsAction(List a_lines) {
      // Copy Details formats dates with the date-time format from the current date options, read
      // each time the menu is built.
      DateFormats2 dateFormat = this.context.getDateFormatSource().getOptions();
      DateFormat dateFormatter = dateFormat.getDateTimeFormat();
      return new CopyBlameDetailsAction(this, "Copy Details", a_lines, this.blameView.getDisplay(), dateFormatter);
   }

   //#########################################################################
   //## Helpers
   //#########################################################################

   @NotNull
   private static String getNavigationHelp() {
      // Static help text for the inline help panes. The asterisks and slashes are passed through
      // to InlineHelpSupport unchanged.
      return "This view shows the Log for the investigated file and for all previous files you have navigated to." +
             " For the selected commit, the file's content will be displayed in the *Blame* view and a" +
             " summary of all modified files will be displayed in the *Files* view (*Log* perspective).";
   }

   @NotNull
   private static String getBlameViewHelp() {
      return "This view shows the blame for the selected file\\/commit from the *Navigation* tree. When selecting a line " +
             Product.getName() + " will start searching for the origin of this line and show results in the" +
             " *Origin Candidates* view (only available in the *Blame+Origins* perspective). The best origin candidate will be" +
             " selected and highlighted. " + Product.getName() + " will follow across line moves and file renames" +
             " and taking into account the line's vicinity, so origin candidates will usually be blocks, not just single lines.";
   }

   @NotNull
   private static String getLineHistoryHelp() {
      return "This view shows how the selected line from the *Blame* view has changed in the past.";
   }

   @NotNull
   private static String getOriginViewHelp() {
      return "The *Origin View*: it highlights the selected origin candidate. By invoking *Blame (go deeper)*" +
             " DeepGit will move its /focus/ onto the shown file\\/commit and select the corresponding" +
             " commit in the *Navigation* view.";
   }

   /**
    * Builds the blame colour scheme. It resolves three colours against the control, takes three
    * backgrounds from the conflict settings, and passes 22 colours to BlameColorScheme.
    */
   @NotNull
   private static BlameColorScheme createBlameColors(ConflictColorSettings settings, Control control) {
      // The three resolved colours are used as they are and also scaled. For example, the accent
      // is passed at factors 1.0, 1.3 and 0.8.
      RgbColor foreground = RgbColor.fromColor(ColorSpec.resolve(BlameColors.inPlace, control));
      RgbColor secondaryColor = RgbColor.fromColor(ColorSpec.resolve(BlameColors.inPlaceBrighter, control));
      RgbColor accentColor = RgbColor.fromColor(ColorSpec.resolve(BlameColors.creation, control));
      // The three background colours from the settings are each passed only after scaling by 1.1.
      RgbColor backgroundConflictColor = settings.getBackgroundConflictColor();
      RgbColor darkDefaults = settings.getBackgroundModified();
      RgbColor lightDefaults = settings.getBackgroundAdded();
      Display display = control.getDisplay();
      // The display scheme reads from the same settings object through a supplier. It provides the
      // background, text, highlight, border, selection, header, neutral and muted colours.
      final DisplayColorScheme colorScheme = DisplayColorScheme.create(() -> settings, display);
      // The argument order matters. The foreground triple appears twice, and the muted colour
      // fills two neighbouring slots.
      BlameColorScheme colorSettings = new BlameColorScheme(foreground.toColor(display),
                                                            secondaryColor.toColor(display),
                                                            RgbColor.scale(foreground, 0.8d).toColor(display),
                                                            foreground.toColor(display),
                                                            secondaryColor.toColor(display),
                                                            RgbColor.scale(foreground, 0.8d).toColor(display),
                                                            accentColor.toColor(display),
                                                            RgbColor.scale(accentColor, 1.3d).toColor(display),
                                                            RgbColor.scale(accentColor, 0.8d).toColor(display),
                                                            colorScheme.getBackgroundColor(),
                                                            RgbColor.scale(backgroundConflictColor, 1.1d).toColor(display),
                                                            colorScheme.getTextColor(),
                                                            colorScheme.getHighlightColor(),
                                                            RgbColor.scale(darkDefaults, 1.1d).toColor(display),
                                                            colorScheme.getBorderColor(),
                                                            colorScheme.getSelectionColor(),
                                                            RgbColor.scale(lightDefaults, 1.1d).toColor(display),
                                                            colorScheme.getHeaderColor(),
                                                            colorScheme.getNeutralColor(),
                                                            colorScheme.getMutedColor(),
                                                            colorScheme.getMutedColor(),
                                                            RgbColor.DEFAULT_COLOR.toColor(display)
                                                            );
      return colorSettings;
   }

   /**
    * Returns a listener that turns a click on a line in another file or commit into a new blame
    * position. When the clicked row is the selected one, it keeps the caret's offset within the
    * hunk.
    */
   private static HyperlinkListener createSelectionListener(@NotNull final BlameModel model) {
      // selecting a line in another file/commit moves the blame position there
      HyperlinkListener hyperlinkListener = new HyperlinkListener() {

         @Override
         public void hyperlinkClicked(@NotNull Object a_e) {
            // Other click payloads are ignored. Only CellHit carries the line, node and row needed
            // here.
            if (!(a_e instanceof CellHit)) {
               return;
            }
            CellHit selectionEvent = (CellHit)a_e;
            FileLine lineItem = selectionEvent.line;
            DockTreeNode parentNode = selectionEvent.node;
            // lineIndex is the clicked line's position among its node's children, and it is
            // negative when the line is not a child.
            int lineIndex = parentNode.indexOfChild(lineItem);
            Node2 blameSource = model.getBlameSource();
            List blameLines = model.getBlameLines();
            // Without a blame source or blame lines there is nothing to anchor the new position
            // to, so the click is dropped.
            if ((blameSource == null) || (blameLines == null)) {
               return;
            }
            // itemIndex is the clicked row's index in the blame lines.
            int itemIndex = blameLines.indexOf(selectionEvent.row);
            // selectedIndex is the model's current line. A null or negative value means nothing is
            // selected.
            Integer selectedIndex = model.getBlameLinePosition().getLine();
            StateItem selectedLine = ((selectedIndex == null) || (selectedIndex.intValue() < 0)) ?
                                                                                                     (StateItem)null :
                                                                                                     (StateItem)blameLines.get(selectedIndex.intValue());
            Integer targetLine;
            // A negative lineIndex gives a null target, and null also sets the third argument of
            // setBlamePosition to true.
            if (lineIndex >= 0) {
               // When the selected line and the clicked row share the same settings object, the
               // caret's offset is kept. For example, with lineIndex 10, selectedIndex 5 and
               // itemIndex 3, the target is 10 + (5 - 3) = 12.
               if ((selectedLine != null) && (selectedLine.getSettings() == selectionEvent.row
                     .getSettings())) {
                  targetLine = Integer.valueOf(lineIndex + (selectedIndex.intValue() - itemIndex));
               } else {
                  // For any other row, the target is simply the clicked line's own index.
                  targetLine = Integer.valueOf(lineIndex);
               }
            } else {
               targetLine = null;
            }
            // The new anchor combines the root of the blame source with the clicked node's style,
            // and the final false matches neither of the true values used in loadFile.
            model.setBlamePosition(new AnchoredValue(blameSource.getRoot(), parentNode.getStyle()), targetLine, targetLine == null, false);
         }
      };
      return hyperlinkListener;
   }
}
