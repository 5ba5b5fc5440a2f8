/*
 * Stand-in for the cocos2d-android engine's CGAffineTransform (the engine is outside code, see
 * README): a 2D affine matrix [a b; c d] with translation (tx, ty).
 */
package org.cocos2d.types;

public class CGAffineTransform {
	public double a = 1, b, c, d = 1, tx, ty;

	public static CGAffineTransform identity() {
		return new CGAffineTransform();
	}

	public void setToIdentity() {
		a = d = 1;
		b = c = tx = ty = 0;
	}

	public void translate(double x, double y) {
		tx += a * x + c * y;
		ty += b * x + d * y;
	}

	public void scale(double sx, double sy) {
		a *= sx;
		b *= sx;
		c *= sy;
		d *= sy;
	}

	/** Writes the transform as a column-major 4x4 GL matrix. */
	public static void CGAffineToGL(CGAffineTransform t, float[] m) {
		java.util.Arrays.fill(m, 0);
		m[0] = (float) t.a;
		m[1] = (float) t.b;
		m[4] = (float) t.c;
		m[5] = (float) t.d;
		m[10] = 1;
		m[12] = (float) t.tx;
		m[13] = (float) t.ty;
		m[15] = 1;
	}
}
