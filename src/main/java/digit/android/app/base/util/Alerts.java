/*
 * Builder for simple alert dialogs. Callers chain withTitle, withMessage and onDismiss, then call
 * show. show resolves resource ids against the activity and wires the buttons according to the
 * type.
 */
package digit.android.app.base.util;

import android.app.Activity;
import android.app.AlertDialog;

import digit.android.app.R;

/**
 * A dialog with a title and a message. ERROR has one button; YORN asks yes or no, and its
 * onDismiss action runs only for yes.
 */
public class Alerts {
    public enum Type {
        ERROR,
        YORN
    }

    private final Type type;
    private String title;
    private Integer titleId;
    private String message;
    private Integer messageId;
    private Runnable onDismiss;

    public Alerts(Type type) {
        this.type = type;
    }

    public Alerts withTitle(String title) {
        this.title = title;
        return this;
    }

    public Alerts withTitle(int titleId) {
        this.titleId = titleId;
        return this;
    }

    public Alerts withMessage(String message) {
        this.message = message;
        return this;
    }

    public Alerts withMessage(int messageId) {
        this.messageId = messageId;
        return this;
    }

    public Alerts onDismiss(Runnable onDismiss) {
        this.onDismiss = onDismiss;
        return this;
    }

    public void show(Activity activity) {
        // The title takes a resource id first, then a plain string, then the type's default title.
        // The message likewise prefers its resource id and can be null when neither is set.
        AlertDialog.Builder builder = new AlertDialog.Builder(activity)
                .setTitle(titleId != null ? activity.getString(titleId) : title != null ? title : activity.getString(type == Type.ERROR ? R.string.alert_error_title : R.string.alert_yorn_title))
                .setMessage(messageId != null ? activity.getString(messageId) : message)
                .setCancelable(false);
        // The dialog is not cancelable, so a YORN dialog closes only through yes or no. "No" has
        // no listener, so it only closes the dialog.
        if (type == Type.YORN) {
            builder.setPositiveButton(R.string.alert_yes, (dialog, which) -> runOnDismiss())
                    .setNegativeButton(R.string.alert_no, null);
        } else {
            // ERROR runs the action from the dismiss listener, so it fires after OK closes the
            // dialog, and on any other dismissal too.
            builder.setPositiveButton(R.string.alert_ok, null)
                    .setOnDismissListener(dialog -> runOnDismiss());
        }
        builder.show();
    }

    /**
     * onDismiss is optional; without one, the buttons only close the dialog.
     */
    private void runOnDismiss() {
        if (onDismiss != null) {
            onDismiss.run();
        }
    }
}
