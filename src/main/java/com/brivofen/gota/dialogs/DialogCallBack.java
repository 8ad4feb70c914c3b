/*
 * A callback with two hooks, refresh() and redirect(), for the holder to invoke.
 */
package com.brivofen.gota.dialogs;

public interface DialogCallBack {
    void refresh();

    void redirect();
}
