/*
 * Computes the top and bottom insets of the middle editor's text area and gives the same pair to
 * the navigator, both as insets and as margins.
 */
package norterex;

class PopupPositioner implements Runnable {
    final MergeController diffSide;

    PopupPositioner(MergeController paramDiffSide2) {
        this.diffSide = paramDiffSide2;
    }

    @Override
    public void run() {
        if (this.diffSide.middleEditor.isDisposed())
            return;
        // The top value is the scale plus the header height when a header exists. The bottom value
        // is the full height minus the client height minus the top. With scale 2, header 20,
        // height 500 and client 450, top is 22 and bottom is 28.
        int i = this.diffSide.middleEditor.getScale();
        if (this.diffSide.middleEditor.hasHeader())
            i += this.diffSide.middleEditor.getHeaderHeight();
        int j = this.diffSide.middleEditor.getStyledText().getClientArea().height;
        int k = this.diffSide.middleEditor.getSize().y - j - i;
        this.diffSide.navigator.setInsets(i, k);
        this.diffSide.navigator.setMargins(i, k);
    }
}
