/*
 * Shows an image in a popup built on MapPopupBase, using that base class's container view and
 * screen metrics. The constructor pads and sizes an ImageView and adds it to the inherited
 * container. setDrawable then loads an animation resource as the image background and starts it.
 * moveBy shifts the popup by changing the container's padding.
 */
package com.brivofen.gota.action.engine.popup;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.brivofen.gota.utils.ImageUtils;

public class AnimationPopup extends MapPopupBase {

	public String name;
	private final Context context;
	private ImageView imageView;
	public AnimationDrawable animationDrawable;

	public static final int PADDING_LEFT = 0;
	public static final int PADDING_TOP = 5;
	public static final int PADDING_RIGHT = 0;
	public static final int PADDING_BOTTOM = 0;

	@SuppressLint("ResourceAsColor")
	public AnimationPopup(String name, final Context context, ViewGroup parent, boolean isAnimPopop) {
		super(context, parent);

		this.context = context;
		this.name = name;
		imageView = new ImageView(context);
		// Only the top padding is nonzero: 5 times dipScaleFactor, so 10 pixels at a factor of
		// 2.0.
		imageView.setPadding((int) (PADDING_LEFT * dipScaleFactor), (int) (PADDING_TOP * dipScaleFactor),
				(int) (PADDING_RIGHT * dipScaleFactor), (int) (PADDING_BOTTOM * dipScaleFactor));

		ImageUtils.LongPoint sizeCorrection = ImageUtils.getSizeCorrection(name);
		if (sizeCorrection != null) {
			// Each size correction component goes through toString and parseInt, so a value
			// outside int range throws NumberFormatException.
			imageView.setLayoutParams(new ViewGroup.LayoutParams(Integer.parseInt(sizeCorrection.x.toString()),
					Integer.parseInt(sizeCorrection.y.toString())));
		} else {
			if (isAnimPopop) {
				imageView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
						ViewGroup.LayoutParams.WRAP_CONTENT));
			} else {
				// Without a correction, a plain popup gets a fixed size of 160 by 160 pixels,
				// which is not scaled by dipScaleFactor.
				imageView.setLayoutParams(new ViewGroup.LayoutParams(160, 160));
			}
		}

		container.addView(imageView);
	}

	@Override
	public void moveBy(int x, int y) {
		// Moves are ignored while lastX or lastY still holds -1.
		if (lastX != -1 && lastY != -1) {
			int paddingTop = 0;
			int paddingRight = 0;
			if (container.getPaddingTop() > screenHeight - (imageView.getHeight() + 3)) {
				paddingTop = container.getPaddingBottom() - y;
			}
			if (container.getPaddingLeft() > screenWidth - (imageView.getWidth() + 3)) {
				paddingRight = container.getPaddingRight() - x;
			}

			container.setPadding(container.getPaddingLeft() + x, container.getPaddingTop() + y,
					paddingRight, paddingTop);
		}
	}

	public void setDrawable(int id) {
		imageView.setBackgroundResource(id);
		// The resource must be an animation drawable, otherwise this cast throws
		// ClassCastException.
		animationDrawable = (AnimationDrawable)imageView.getBackground();
		animationDrawable.start();
	}

	public AnimationDrawable getDrawable() {
		return animationDrawable;
	}
}
