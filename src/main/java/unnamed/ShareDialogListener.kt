package unnamed

/**
 * Marks a BaseDialog content that closes itself from its own views.
 */
interface ShareDialogListener
