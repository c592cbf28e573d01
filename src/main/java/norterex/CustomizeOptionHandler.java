/*
 * An action that, when confirmed, calls performCustomize on the CustomizeActionBase given to its
 * constructor.
 */
package norterex;

class CustomizeOptionHandler extends ConfirmOrDeclineAction
{
  CustomizeOptionHandler(CustomizeActionBase action)
  {
    super();
    owner = action;
  }

  @Override
  protected void onConfirmed() {
		owner.performCustomize();
	}

  final CustomizeActionBase owner;
}
