/*
 * On confirmation it sets each selected property to its default, choosing the setter by runtime
 * type. It then fires an update on the page table's list so the rows show the new values.
 */
package norterex;

import java.util.Set;

class ResetPropertiesTask extends ConfirmOrDeclineAction {
  final Set properties;
  final ResetPropertiesAction action;

  ResetPropertiesTask(ResetPropertiesAction action, Set properties) {
    this.action = action;
    this.properties = properties;
  }

  @Override
  protected void onConfirmed() {
    for (Property property : (Set<Property>) this.properties) {
      if (property instanceof BooleanProperty) {
        BooleanProperty booleanProperty = (BooleanProperty) property;
        booleanProperty.setValue(booleanProperty.getDefaultValue());
      } else if (property instanceof IntegerProperty) {
        IntegerProperty numberProperty = (IntegerProperty) property;
        numberProperty.setValue(numberProperty.getDefaultValue());
      } else {
        // An unknown subtype throws partway through the loop, so properties handled before it stay
        // reset and no update is fired.
        if (!(property instanceof StringProperty)) {
          throw new RegistrationException();
        }

        StringProperty textProperty = (StringProperty) property;
        textProperty.setValue(textProperty.getDefaultValue());
      }
    }

    ((TreeNodeModel) this.action.owner.table.getModel()).getList().fireUpdate();
  }
}
