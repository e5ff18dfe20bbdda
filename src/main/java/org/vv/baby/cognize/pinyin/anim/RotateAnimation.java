package org.vv.baby.cognize.pinyin.anim;

import android.graphics.Camera;
import android.graphics.Matrix;
import android.view.animation.Animation;
import android.view.animation.Transformation;

/**
 * Turns a view half a turn about the Y axis through (centerX, centerY), forward one way and back
 * the other, and reports each interpolated time to the listener.
 */
public class RotateAnimation extends Animation {
	private float centerX;
	private float centerY;
	private boolean forward;
	private Camera camera = new Camera();
	private InterpolatedTimeListener listener;

	public interface InterpolatedTimeListener {
		void interpolatedTime(float interpolatedTime);
	}

	public RotateAnimation(float centerX, float centerY, boolean forward) {
		this.centerX = centerX;
		this.centerY = centerY;
		this.forward = forward;
		setDuration(500);
	}

	public void setInterpolatedTimeListener(InterpolatedTimeListener listener) {
		this.listener = listener;
	}

	@Override
	protected void applyTransformation(float interpolatedTime, Transformation t) {
		if (listener != null) {
			listener.interpolatedTime(interpolatedTime);
		}
		float degrees = 180 * interpolatedTime;
		// Past halfway the other image is showing: turn it from -90 back to 0 so it reads the right way round.
		if (interpolatedTime > 0.5f) {
			degrees -= 180;
		}
		if (!forward) {
			degrees = -degrees;
		}
		Matrix matrix = t.getMatrix();
		camera.save();
		camera.rotateY(degrees);
		camera.getMatrix(matrix);
		camera.restore();
		matrix.preTranslate(-centerX, -centerY);
		matrix.postTranslate(centerX, centerY);
	}
}
