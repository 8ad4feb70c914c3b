package com.brivofen.gota.action.engine.popup;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * A view laid over the map. The container fills its parent and its content is placed by the
 * container's left and top padding, in screen pixels.
 */
public class MapPopupBase {

	protected ViewGroup container;
	protected float dipScaleFactor;
	protected int screenWidth;
	protected int screenHeight;
	/**
	 * -1 until show is called; moves are ignored before that.
	 */
	protected int lastX = -1;
	protected int lastY = -1;

	public MapPopupBase(Context context, ViewGroup parent) {
		DisplayMetrics metrics = context.getResources().getDisplayMetrics();
		dipScaleFactor = metrics.density;
		screenWidth = metrics.widthPixels;
		screenHeight = metrics.heightPixels;
		container = new FrameLayout(context);
		container.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
	}

	public void show(ViewGroup parent, int x, int y) {
		lastX = x;
		lastY = y;
		container.setPadding(x, y, 0, 0);
		if (container.getParent() == null) {
			parent.addView(container);
		}
	}

	public void moveBy(int x, int y) {
		if (lastX != -1 && lastY != -1) {
			container.setPadding(container.getPaddingLeft() + x, container.getPaddingTop() + y, 0, 0);
		}
	}

	public void hide() {
		if (container.getParent() != null) {
			((ViewGroup) container.getParent()).removeView(container);
		}
	}

	public boolean isVisible() {
		return container.getParent() != null;
	}
}
