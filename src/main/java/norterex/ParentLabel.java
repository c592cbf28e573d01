/*
 * Completion item that shows a User. Index 0 uses the default rendering; any other index writes "
 * ... ", the name and, when the email is not empty, the email in angle brackets.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

class ParentLabel extends CompletionItem {
    final User label;
    final AssigneeAutoCompleter owner;

    ParentLabel(AssigneeAutoCompleter owner, String text, User entity) {
        super(text);
        this.owner = owner;
        this.label = entity;
    }

    @Override
    public void writeAttributes(int index, @NotNull TextAttributes context) {
        if (context == null) {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "1"));
        } else if (index == 0) {
            super.writeAttributes(index, context);
        } else {
            context.setForeground(new ColorSpec(16));
            context.setLinkData(" ... ");
            context.setLinkData(this.label.getName());
            String value = this.label.getEmail();
            // An empty email gives " ... " and the name only; a non-empty email appends " <", the
            // email and ">".
            if (value.length() > 0) {
                context.setLinkData(" <");
                context.setLinkData(value);
                context.setLinkData(">");
            }

        }
    }
}
