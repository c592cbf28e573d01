/*
 * UiAction peer of an ImageButton that forwards execution to onPressed.
 */
package norterex;

class ImageButtonAdapter extends UiAction {
  final ImageButton owner;

  ImageButtonAdapter(ImageButton owner) {
    this.owner = owner;
  }

  @Override
  protected void executeAction() {
    owner.onPressed();
  }
}
