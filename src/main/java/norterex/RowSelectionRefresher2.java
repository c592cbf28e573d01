package norterex;

class RowSelectionRefresher2 implements RowSelectionListener {

  RowSelectionRefresher2(CompareController owner) {
    this.owner = owner;
  }

  @Override
  public void rowSelectionChanged() {
    // Each selection change triggers a full refresh of the owner.
    owner.refresh();
  }

  private final CompareController owner;
}
