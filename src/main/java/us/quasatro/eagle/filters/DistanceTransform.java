/*
 * Static entry point for native distance-transform variants that turn an image into a mask.
 * getMask picks a variant by the integer codes below and calls its public wrapper. The wrapper
 * unwraps the Image handle for the private native call. The four directional variants take no
 * alpha flag, and the others pass addAlpha through.
 */
package us.quasatro.eagle.filters;

import us.quasatro.eagle.Image;

/*
 * Distance Transformation Filter used for calculating masks
 */
public class DistanceTransform {
	/**
	 * Codes read by getMask. NORMAL has no case of its own and ends up in the default branch.
	 */
	public final static int NORMAL = 0;
	public final static int DISTANCE_TRANSFORM = 1;
	public final static int VERTICAL_DISTANCE_TRANSFORM = 2;
	public final static int HORIZONTAL_DISTANCE_TRANSFORM = 3;
	public final static int UP_DOWN_DISTANCE_TRANSFORM = 4;
	public final static int DOWN_UP_DISTANCE_TRANSFORM = 5;
	public final static int LEFT_RIGHT_DISTANCE_TRANSFORM = 6;
	public final static int RIGHT_LEFT_DISTANCE_TRANSFORM = 7;
	public final static int NORMALIZED_DISTANCE_TRANSFORM = 8;
	public final static int NORMALIZED_VERTICAL_DISTANCE_TRANSFORM = 9;
	public final static int NORMALIZED_HORIZONTAL_DISTANCE_TRANSFORM = 10;

	private static native Image distanceTransform(long image, boolean addAlpha);

	static public Image distanceTransform(Image img, boolean addAlpha) {
		return distanceTransform(img.getHandle(), addAlpha);
	}

	private static native Image downUpDistanceTransform(long image);

	static public Image downUpDistanceTransform(Image img) {
		return downUpDistanceTransform(img.getHandle());
	}

	/**
	 * Codes 4 to 7 ignore addAlpha, while codes 1 to 3 and 8 to 10 forward it. getMask(img, true,
	 * 9) calls normalizedVerticalDistanceTransform(img, true), but getMask(img, true, 5) calls
	 * downUpDistanceTransform(img) and drops the flag.
	 */
	static public Image getMask(Image img, boolean addAlpha, int transform) {
		switch (transform) {
		case DOWN_UP_DISTANCE_TRANSFORM:
			return downUpDistanceTransform(img);
		case UP_DOWN_DISTANCE_TRANSFORM:
			return upDownDistanceTransform(img);
		case LEFT_RIGHT_DISTANCE_TRANSFORM:
			return lefRightDistanceTransform(img);
		case RIGHT_LEFT_DISTANCE_TRANSFORM:
			return rightLeftDistanceTransform(img);

		case DISTANCE_TRANSFORM:
			return distanceTransform(img, addAlpha);
		case VERTICAL_DISTANCE_TRANSFORM:
			return verticalDistanceTransform(img, addAlpha);
		case HORIZONTAL_DISTANCE_TRANSFORM:
			return horizontalDistanceTransform(img, addAlpha);

		case NORMALIZED_DISTANCE_TRANSFORM:
			return normalizedDistanceTransform(img, addAlpha);
		case NORMALIZED_VERTICAL_DISTANCE_TRANSFORM:
			return normalizedVerticalDistanceTransform(img, addAlpha);
		case NORMALIZED_HORIZONTAL_DISTANCE_TRANSFORM:
			return normalizedHorizontalDistanceTransform(img, addAlpha);

		default:
			// For NORMAL or any unknown code the caller gets back the same Image instance it
			// passed, and no new native image is made.
			return img;
		}
	}

	private static native Image horizontalDistanceTransform(long image,
			boolean addAlpha);

	static public Image horizontalDistanceTransform(Image img, boolean addAlpha) {
		return horizontalDistanceTransform(img.getHandle(), addAlpha);
	}

	/**
	 * The native binding is matched by this exact method name, lefRight spelling included, so
	 * renaming it would break the link to native code.
	 */
	private static native Image lefRightDistanceTransform(long image);

	static public Image lefRightDistanceTransform(Image img) {
		return lefRightDistanceTransform(img.getHandle());
	}

	private static native Image normalizedDistanceTransform(long image,
			boolean addAlpha);

	static public Image normalizedDistanceTransform(Image img, boolean addAlpha) {
		return normalizedDistanceTransform(img.getHandle(), addAlpha);
	}

	private static native Image normalizedHorizontalDistanceTransform(
			long image, boolean addAlpha);

	static public Image normalizedHorizontalDistanceTransform(Image img,
			boolean addAlpha) {
		return normalizedHorizontalDistanceTransform(img.getHandle(), addAlpha);
	}

	private static native Image normalizedVerticalDistanceTransform(long image,
			boolean addAlpha);

	static public Image normalizedVerticalDistanceTransform(Image img,
			boolean addAlpha) {
		return normalizedVerticalDistanceTransform(img.getHandle(), addAlpha);
	}

	private static native Image rightLeftDistanceTransform(long image);

	static public Image rightLeftDistanceTransform(Image img) {
		return rightLeftDistanceTransform(img.getHandle());
	}

	private static native Image upDownDistanceTransform(long image);

	static public Image upDownDistanceTransform(Image img) {
		return upDownDistanceTransform(img.getHandle());
	}

	private static native Image verticalDistanceTransform(long image,
			boolean addAlpha);

	static public Image verticalDistanceTransform(Image img, boolean addAlpha) {
		return verticalDistanceTransform(img.getHandle(), addAlpha);
	}
}
