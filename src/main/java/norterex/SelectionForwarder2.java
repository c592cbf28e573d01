package norterex;

class SelectionForwarder2 implements RowSelectionListener {
    final StashViewModel owner;

    SelectionForwarder2(StashViewModel owner) {
        this.owner = owner;
    }

    @Override
    public void rowSelectionChanged() {
        // Recomputes the owner's selection whenever the table row selection changes.
        this.owner.refresh();
    }
}
