/*
 * Fires the hub's selection listeners with the hub's key whenever a selection change reaches this
 * bridge.
 */
package norterex;

class SelectionBridge implements SelectionListener3 {
    final SelectionHub owner;
    
    SelectionBridge(SelectionHub hub) {
        super();
        this.owner = hub;
    }
    
    @Override
    public void selectionChanged() {
        owner.selectionListeners.fire(this.owner.key);
    }
}
