/*
 * Dialogs report through it: true from confirm or OK, false from cancel.
 */
package com.teltezo.app.listeners;

public interface DialogDismissListener {
    void onDismiss(boolean proceed);
}
