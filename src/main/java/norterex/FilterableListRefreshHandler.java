package norterex;

/**
 * Given to show by FilterableListPanel.open; on confirmation it refreshes the panel.
 */
class FilterableListRefreshHandler extends ConfirmOrDeclineAction {
  FilterableListRefreshHandler(FilterableListPanel owner) {
    this.owner_ = owner;
  }

  @Override
  protected void onConfirmed() {
    owner_.refresh();
  }

  final FilterableListPanel owner_;
}
