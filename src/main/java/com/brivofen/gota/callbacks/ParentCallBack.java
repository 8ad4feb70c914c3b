/*
 * A one-method callback; implementers supply what refresh() does when invoked.
 */
package com.brivofen.gota.callbacks;

public interface ParentCallBack {
    void refresh();
}
