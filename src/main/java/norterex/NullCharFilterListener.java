package norterex;

import org.eclipse.swt.custom.TextChangeListener;
import org.eclipse.swt.custom.TextChangedEvent;
import org.eclipse.swt.custom.TextChangingEvent;

class NullCharFilterListener implements TextChangeListener {
    final CommitMessageField owner;

    NullCharFilterListener(CommitMessageField owner) {
        this.owner = owner;
    }

    @Override
    public void textChanging(TextChangingEvent event) {
        String newText = event.newText;
        event.newText = TextUtils.removeChar(newText, '\u0000');
    }

    @Override
    public void textChanged(TextChangedEvent event) {
    }

    @Override
    public void textSet(TextChangedEvent event) {
    }
}
