package norterex;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.jetbrains.annotations.NotNull;

/**
 * Shows the panes and cards of the blame window that the model's perspective uses: the log
 * perspective shows the log panel and the Files view, the two blame perspectives show the blame
 * view (with the origin view and the Origin Candidates view only for blame+origins), and the
 * origins perspective shows the origins panel and the Origin Candidates view.
 */
public class BlameCoordinator {
	private final BlameModel model;
	private final DoubleSashPane historySplit;
	private final CardPanel cardPane;
	private final Control blameHeaderBarControl;
	private final Control blameStatusBarControl;
	private final CardPanel cards;
	private final Control originSplit;
	private final Composite logContainer;
	private final Control originsControl;
	private final CollapsiblePane originViewHelp;

	public BlameCoordinator(@NotNull BlameModel model, @NotNull BlameViewer navigationTree, @NotNull BlameView blameView,
	                        @NotNull BlameLineHistoryView lineHistoryView, @NotNull BlameOriginView originView, @NotNull CommitCompareView logPanel,
	                        @NotNull OriginCompareView originsPanel, @NotNull OriginCandidatesView blameStatusBar,
	                        @NotNull DoubleSashPane rightPane, @NotNull DoubleSashPane originSplit, @NotNull DoubleSashPane historySplit,
	                        @NotNull CardPanel cardPane, @NotNull Control blameHeaderBarControl, @NotNull Control blameStatusBarControl,
	                        @NotNull CardPanel cards, @NotNull Composite logContainer, @NotNull Control originsControl,
	                        @NotNull CollapsiblePane originViewHelp, @NotNull BlamePopup modelStatusPanel) {
		this.model = model;
		this.originSplit = originSplit;
		this.historySplit = historySplit;
		this.cardPane = cardPane;
		this.blameHeaderBarControl = blameHeaderBarControl;
		this.blameStatusBarControl = blameStatusBarControl;
		this.cards = cards;
		this.logContainer = logContainer;
		this.originsControl = originsControl;
		this.originViewHelp = originViewHelp;
	}

	/**
	 * Lays the window out for the model's current perspective.
	 */
	public void initialize() {
		final AnnotationMode mode = model.getViewMode();
		if (mode == AnnotationMode.log) {
			cards.showCard(logContainer);
			showSideCard(blameHeaderBarControl);
		} else if (mode == AnnotationMode.origins) {
			cards.showCard(originsControl);
			showSideCard(blameStatusBarControl);
		} else {
			final boolean withOrigins = mode == AnnotationMode.blameOrigin;
			cards.showCard(originSplit);
			originViewHelp.getControl().setVisible(withOrigins);
			((Composite) originSplit).layout();
			if (withOrigins) {
				showSideCard(blameStatusBarControl);
			} else {
				cardPane.setVisible(false);
				cardPane.getParent().layout();
			}
		}
		finishUpdate();
	}

	/**
	 * Shows the line history pane only while the model shows origins.
	 */
	public void finishUpdate() {
		final Control lineHistoryPane = historySplit.secondPane();
		if (lineHistoryPane != null && lineHistoryPane.getVisible() != model.getShowOrigins()) {
			lineHistoryPane.setVisible(model.getShowOrigins());
			historySplit.layout();
		}
	}

	private void showSideCard(@NotNull Control card) {
		cardPane.showCard(card);
		if (!cardPane.getVisible()) {
			cardPane.setVisible(true);
			cardPane.getParent().layout();
		}
	}
}
