package unnamed

/** Listener for a built dialog's events; each does nothing unless overridden. */
abstract class SimpleDialogListener {
    /**
     * Empty by default, so subclasses override only the events they need.
     */
    open fun onCancel(dialog: AlertDialogBuilder) {}
}
