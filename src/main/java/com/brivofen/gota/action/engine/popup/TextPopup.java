/*
 * A map popup that adds nothing to MapPopupBase's placement behaviour.
 */
package com.brivofen.gota.action.engine.popup;

import android.content.Context;
import android.view.ViewGroup;

public class TextPopup extends MapPopupBase {

	public TextPopup(Context context, ViewGroup parent) {
		super(context, parent);
	}
}
