package norterex;

class ContentChangeListener2 implements ContentListener {
    final LogChooserSupport owner;

    ContentChangeListener2(LogChooserSupport logChooserSupport) {
        owner = logChooserSupport;
    }

    @Override
    public void contentChanged() {
        // Graph view follows list content.
        owner.treeController.refresh();
    }
}
