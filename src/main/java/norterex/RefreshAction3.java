package norterex;

class RefreshAction3 extends OptionHandler2 {
  RefreshAction3(FilterableListPanel owner) {
    this.owner_ = owner;
  }

  /**
   * Refreshes the panel's items when the handler is asked for its value.
   */
  @Override
  protected void getValue() {
    owner_.refresh();
  }

  final FilterableListPanel owner_;
}
