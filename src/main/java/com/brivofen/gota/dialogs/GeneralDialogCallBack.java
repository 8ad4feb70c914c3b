/*
 * A callback reporting whether a dialog was confirmed (onOk) or cancelled (onCancel).
 */
package com.brivofen.gota.dialogs;

public interface GeneralDialogCallBack {
    void onOk();

    void onCancel();
}
