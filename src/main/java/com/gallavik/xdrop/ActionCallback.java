package com.gallavik.xdrop;

/**
 * Answers from a dialog. The implementers name the answers differently; each name hands over to
 * the next, so whichever one an implementer overrides is the one that runs:
 * <ul>
 * <li>positive button: onAction, onConfirm, onAgree, onFinish, onStart;</li>
 * <li>negative button: onReject, onStop;</li>
 * <li>back key or tap outside: onCancelled, onCancel;</li>
 * <li>dialog gone: onDismiss.</li>
 * </ul>
 */
public interface ActionCallback {

    default void onConfirm() {
        onAgree();
    }

    default void onAgree() {
        onFinish();
    }

    default void onFinish() {
        onStart();
    }

    default void onAction() {
        onConfirm();
    }

    /** Last name of the positive answer; an implementer that ignores it leaves it as is. */
    default void onStart() {
    }

    default void onReject() {
        onStop();
    }

    /** Last name of the negative answer; an implementer that ignores it leaves it as is. */
    default void onStop() {
    }

    default void onCancelled() {
        onCancel();
    }

    /** Last name of the cancel answer; an implementer that ignores it leaves it as is. */
    default void onCancel() {
    }

    /** The dialog has gone; an implementer that keeps no reference to it leaves it as is. */
    default void onDismiss() {
    }

    /** The "open" button of a permission explanation (PermissionDialogFragment): a positive answer. */
    default void onClose() {
        onAction();
    }
}
