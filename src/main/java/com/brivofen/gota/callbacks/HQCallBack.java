/*
 * A one-method callback; implementers decide what refresh() does.
 */
package com.brivofen.gota.callbacks;

public interface HQCallBack {
    void refresh();
}
