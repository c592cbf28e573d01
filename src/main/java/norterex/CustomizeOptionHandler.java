package norterex;

class CustomizeOptionHandler extends OptionHandler2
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
