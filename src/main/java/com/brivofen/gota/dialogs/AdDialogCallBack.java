/*
 * Receives a request to show an ad, with a unit name and the open AlertDialog.
 */
package com.brivofen.gota.dialogs;

import android.app.AlertDialog;

public interface AdDialogCallBack {
    void onShowAd(String unitName, AlertDialog dialog);
}
