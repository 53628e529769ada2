/*
 * Draws and edits a crop box over a canvas: the four corner points tl, tr, ll and lr are drawn as
 * a dashed outline with a thirds grid and corner brackets. A caller first picks a handle with
 * setAnchor, which rebuilds nine touch targets and the table of which corners each target moves.
 * It then feeds drag deltas to moveContour, which moves those corners, optionally re-applies the
 * aspect ratio, and rolls back any move that makes the box too small or leaves boundingRect.
 * animateContour plans a 16-step glide toward an aspect-fitted box, and draw advances that glide
 * one step per call.
 */
package com.velritia.eraser.tool.overlays;

import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.RectF;
import android.util.Pair;

import com.velritia.eraser.tool.R;
import com.velritia.eraser.tool.general.QuasatroApplication;

import java.util.ArrayList;
import java.util.Arrays;

import us.quasatro.canvas.Quad;

public class CropContour implements QuasatroDrawable {

	/**
	 * Float so the per-step increments in animateContour divide without integer truncation; a
	 * glide covers its distance in 16 steps.
	 */
	private static final float CROP_ANIMATION_STEPS = 16f;
	private Paint linePaint, pathPaint, cornerPaint;
	private float[] intervals;
	private Path path;
	private float cornerWidth;
	/**
	 * Move modes stored with each entry of points and dispatched on in moveContour.
	 */
	private final int CHANGE_X = 0;
	private final int CHANGE_Y = 1;
	private final int CHANGE_XY = 2;
	private final int CHANGE_ALL = 3;

	/**
	 * Live corners; the old* copies are snapshots taken at the start of each moveContour so that a
	 * rejected move can be rolled back.
	 */
	private PointF tl, tr, ll, lr, oldTL, oldTR, oldLL, oldLR;
	/**
	 * Nine handle positions filled by initCommon: 0, 2, 4 and 6 sit just inside the corners, 1, 3,
	 * 5 and 7 at the middle of the edges, and 8 at the centre; setAnchor picks the nearest one.
	 */
	private PointF[] cropVertices = new PointF[9];
	private int anchorVertex = -1;
	/**
	 * Indexed like cropVertices. Each entry holds the very PointF objects (not copies) that a drag
	 * on that handle moves, plus its move mode, so mutating an entry moves the corner fields
	 * directly.
	 */
	private ArrayList<Pair<ArrayList<PointF>, Integer>> points;

	private PointF prevDelta;

	private Quad quad;
	private Quad newQuad;
	private RectF boundingRect;

	/**
	 * -1 means free crop; any other value is a width/height ratio used by correctQuad and
	 * fixAspect.
	 */
	private float aspectRatio = -1;

	/**
	 * Per-step increments for ll and tr while a glide runs; draw only reads them while newQuad is
	 * non-null.
	 */
	private PointF transformTR;
	private PointF transformLL;

	public CropContour(Quad quad, RectF boundingRect) {
		this.quad = quad;
		this.boundingRect = boundingRect;
		intervals = new float[]{QuasatroApplication.get().getResources().getDimension(R.dimen.crop_dash_size), QuasatroApplication.get().getResources().getDimension(R.dimen.crop_dash_size)};
		cornerWidth = QuasatroApplication.get().getResources().getDimension(R.dimen.crop_corner_size);

		linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		pathPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		cornerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		path = new Path();

		linePaint.setStrokeWidth(QuasatroApplication.get().getResources().getDimension(R.dimen.crop_line_height));
		linePaint.setColor(0xFFFFFFFF);

		pathPaint.setColor(0xFFFFFFFF);
		pathPaint.setStrokeWidth(QuasatroApplication.get().getResources().getDimension(R.dimen.crop_dash_height));
		pathPaint.setStyle(Paint.Style.STROKE);

		cornerPaint.setColor(0xFFFFFFFF);
		cornerPaint.setStrokeWidth(QuasatroApplication.get().getResources().getDimension(R.dimen.crop_corner_height));
		cornerPaint.setStyle(Paint.Style.STROKE);

		// Copies, so dragging never mutates the quad's own points. initCommon is not run here, so
		// setAnchor or setQuad must fill points before moveContour is called.
		ll = new PointF(quad.ll().x, quad.ll().y);
		lr = new PointF(quad.lr().x, quad.lr().y);
		tl = new PointF(quad.tl().x, quad.tl().y);
		tr = new PointF(quad.tr().x, quad.tr().y);

		points = new ArrayList<>();
	}

	private void baseDrawing(Canvas canvas) {
		drawCenterLines(canvas);
		drawContour(canvas);
		drawCorners(canvas);
	}

	/**
	 * Translates the whole box. Each axis moves only if the shifted box stays strictly inside
	 * boundingRect, or if one side already lies within 1 px of the matching side of quad, the move
	 * goes back inward, and the opposite side stays inside. The tests read only the old*
	 * snapshots, so every point in the list gets the same decision.
	 */
	private void changeAll(PointF delta) {

		// Nothing moves until an earlier moveContour has recorded prevDelta, so the very first
		// delta received is dropped.
		if (prevDelta == null) {
			return;
		}

		int count = points.get(anchorVertex).first.size();
		for (int i = 0; i < count; i++) {
			if (oldLR.x + delta.x < boundingRect.right && oldLL.x + delta.x > boundingRect.left
				|| Math.abs(oldLR.x - quad.lr().x) < 1f && delta.x < 0 && oldLL.x + delta.x > boundingRect.left
				|| Math.abs(oldLL.x - quad.ll().x) < 1f && delta.x > 0 && oldLR.x + delta.x < boundingRect.right) {
				points.get(anchorVertex).first.get(i).x += delta.x;
			}

			if (oldTL.y + delta.y < boundingRect.bottom && oldLL.y + delta.y > boundingRect.top
				|| Math.abs(oldTL.y - quad.tl().y) < 1f && delta.y < 0 && oldLL.y + delta.y > boundingRect.top
				|| Math.abs(oldLL.y - quad.ll().y) < 1f && delta.y > 0 && oldTL.y + delta.y < boundingRect.bottom) {
				points.get(anchorVertex).first.get(i).y += delta.y;
			}
		}
	}

	/**
	 * Edge handle: shifts every listed point horizontally, e.g. both lr and tr for handle 3.
	 */
	private void changeX(PointF delta) {
		int count = points.get(anchorVertex).first.size();
		for (int i = 0; i < count; i++) {
			points.get(anchorVertex).first.get(i).x += delta.x;
		}
	}

	/**
	 * Corner handle: entry 0 is the dragged corner and moves on both axes, entry 1 shares its x
	 * and entry 2 shares its y, which keeps the box rectangular. E.g. dragging handle 0 by (5, -3)
	 * moves ll by (5, -3), tl.x by 5 and lr.y by -3.
	 */
	private void changeXY(PointF delta) {
		points.get(anchorVertex).first.get(0).x += delta.x;
		points.get(anchorVertex).first.get(0).y += delta.y;
		points.get(anchorVertex).first.get(1).x += delta.x;
		points.get(anchorVertex).first.get(2).y += delta.y;
	}

	private void changeY(PointF delta) {
		int count = points.get(anchorVertex).first.size();
		for (int i = 0; i < count; i++) {
			points.get(anchorVertex).first.get(i).y += delta.y;
		}
	}

	/**
	 * Pulls the box back toward aspectRatio after a drag. deltaX and deltaY are half the mismatch
	 * between the current width or height and the one the ratio implies from the other side.
	 * Corner handles move one horizontal edge by deltaY. Handles 3 and 7 move both horizontal
	 * edges, and 1 and 5 both vertical edges, in opposite directions, so the centre stays put. The
	 * centre handle 8 gets no correction.
	 */
	private void correctQuad() {

		float deltaX = (tr.x - tl.x - (tl.y - ll.y) * aspectRatio) / 2f;
		float deltaY = (tr.y - ll.y - (tr.x - tl.x) / aspectRatio) / 2f;

		switch (anchorVertex) {
			case 0:
			case 2: // bottom
				lr.y += deltaY;
				ll.y += deltaY;
				break;

			case 4:
			case 6: // top
				tr.y -= deltaY;
				tl.y -= deltaY;
				break;

			case 3:
			case 7:
				ll.y += deltaY;
				lr.y += deltaY;
				tl.y -= deltaY;
				tr.y -= deltaY;
				break;

			case 1:
			case 5:
				ll.x += deltaX;
				lr.x -= deltaX;
				tl.x += deltaX;
				tr.x -= deltaX;
				break;
		}
	}

	/**
	 * Rule-of-thirds guides at one and two thirds of the width and height, e.g. tl.x 0 and tr.x
	 * 300 give x1 100 and x2 200.
	 */
	private void drawCenterLines(Canvas canvas) {
		float x1 = tl.x + (tr.x - tl.x) / 3f;
		float x2 = tl.x + (tr.x - tl.x) * 2f / 3f;
		float y1 = tl.y + (ll.y - tl.y) / 3f;
		float y2 = tl.y + (ll.y - tl.y) * 2f / 3f;

		canvas.drawLine(ll.x, y1, lr.x, y1, linePaint);
		canvas.drawLine(ll.x, y2, lr.x, y2, linePaint);
		canvas.drawLine(x1, tl.y, x1, ll.y, linePaint);
		canvas.drawLine(x2, tl.y, x2, ll.y, linePaint);
	}

	/**
	 * Strokes the same path twice with equal dash intervals: white with phase 0, then black with
	 * phase 10. This offsets the two dash patterns so the border shows on both light and dark
	 * images. The path is rebuilt from the current corners on every call.
	 */
	private void drawContour(Canvas canvas) {
		path = new Path();
		path.moveTo(tl.x, tl.y);
		path.lineTo(tr.x, tr.y);
		path.lineTo(lr.x, lr.y);
		path.lineTo(ll.x, ll.y);
		path.lineTo(tl.x, tl.y);
		DashPathEffect effect = new DashPathEffect(intervals, 0);
		DashPathEffect effect1 = new DashPathEffect(intervals, 10);

		pathPaint.setPathEffect(effect);
		pathPaint.setColor(0xFFFFFFFF);
		canvas.drawPath(path, pathPaint);

		pathPaint.setPathEffect(effect1);
		pathPaint.setColor(0xFF000000);
		canvas.drawPath(path, pathPaint);
	}

	/**
	 * L-shaped brackets cornerWidth long at each corner. The vertical strokes start half a stroke
	 * width past the corner, so they cover the end of the horizontal stroke and the corner shows
	 * no notch.
	 */
	private void drawCorners(Canvas canvas) {

		canvas.drawLine(tl.x, tl.y, tl.x + cornerWidth, tl.y, cornerPaint);
		canvas.drawLine(tr.x, tl.y, tr.x - cornerWidth, tl.y, cornerPaint);
		canvas.drawLine(tl.x, tl.y + cornerPaint.getStrokeWidth() / 2, tl.x, tl.y - cornerWidth, cornerPaint);
		canvas.drawLine(tr.x, tl.y + cornerPaint.getStrokeWidth() / 2, tr.x, tr.y - cornerWidth, cornerPaint);

		canvas.drawLine(ll.x, ll.y, ll.x + cornerWidth, ll.y, cornerPaint);
		canvas.drawLine(lr.x, ll.y, lr.x - cornerWidth, ll.y, cornerPaint);
		canvas.drawLine(ll.x, ll.y - cornerPaint.getStrokeWidth() / 2, ll.x, ll.y + cornerWidth, cornerPaint);
		canvas.drawLine(lr.x, lr.y - cornerPaint.getStrokeWidth() / 2, lr.x, lr.y + cornerWidth, cornerPaint);

	}

	/**
	 * Builds the largest box of aspectRatio that fits boundingRect, centred on quad's centre along
	 * the shortened axis. If the bounds are relatively narrower than the ratio, the box spans the
	 * full width; otherwise it spans the full height. E.g. bounds of 300x400 (ratio 0.75) with
	 * ratio 1 give the full width and a half height of 150 around the centre y.
	 */
	private Quad fixAspect() {
		PointF newTL = new PointF(boundingRect.left, boundingRect.top);
		PointF newTR = new PointF(boundingRect.right, boundingRect.top);
		PointF newLL = new PointF(boundingRect.left, boundingRect.bottom);
		PointF newLR = new PointF(boundingRect.right, boundingRect.bottom);

		float cropRatio = (boundingRect.right - boundingRect.left) / (boundingRect.bottom - boundingRect.top);
		if (cropRatio <= aspectRatio) {
			// vertical crop rectangle
			float halfHeight = (boundingRect.right - boundingRect.left) / aspectRatio / 2f;
			newTL.y = quad.center().y - halfHeight;
			newTR.y = quad.center().y - halfHeight;
			newLL.y = quad.center().y + halfHeight;
			newLR.y = quad.center().y + halfHeight;

		} else {
			// horizontal crop rectangle
			float halfWidth = (boundingRect.bottom - boundingRect.top) * aspectRatio / 2f;
			newTL.x = quad.center().x - halfWidth;
			newTR.x = quad.center().x + halfWidth;
			newLL.x = quad.center().x - halfWidth;
			newLR.x = quad.center().x + halfWidth;
		}
		return new Quad(new RectF(), newTL, newTR, newLR, newLL);
	}

	private float getDistance(PointF p1, PointF p2) {
		return (float) Math.sqrt(Math.pow(p2.x - p1.x, 2) + Math.pow(p2.y - p1.y, 2));
	}

	/**
	 * True while the box stays within boundingRect, allowing 0.5 px of float slack; only the ll/lr
	 * x values and the tl/ll y values are tested.
	 */
	private boolean inBounds() {
		return !(ll.x < boundingRect.left - 0.5f ||
				lr.x > boundingRect.right + 0.5f ||
				tl.y > boundingRect.bottom + 0.5f ||
				ll.y < boundingRect.top - 0.5f);
	}

	/**
	 * vOffset is a third of the width and hOffset a signed third of the height, so corner handles
	 * sit half a third inside each corner. Nine fresh entries are inserted at indices 0-8
	 * referencing the current corner objects, and older entries shift past index 8. This must run
	 * again whenever the corner fields are replaced with new objects, or points would keep moving
	 * the discarded ones.
	 */
	private void initCommon() {
		float vOffset = (tr.x - tl.x) / 3f;
		float hOffset = (tl.y - ll.y) / 3f;
		cropVertices[0] = new PointF(ll.x + vOffset / 2f, ll.y + hOffset / 2f);
		cropVertices[1] = new PointF(ll.x + (lr.x - ll.x) / 2f, ll.y + hOffset / 2f);
		cropVertices[2] = new PointF(lr.x - vOffset / 2f, ll.y + hOffset / 2f);
		cropVertices[3] = new PointF(lr.x - vOffset / 2f, ll.y + (tr.y - lr.y) / 2f);
		cropVertices[4] = new PointF(tr.x - vOffset / 2f, tr.y - hOffset / 2f);
		cropVertices[5] = new PointF(ll.x + (lr.x - ll.x) / 2f, tr.y - hOffset / 2f);
		cropVertices[6] = new PointF(tl.x + vOffset / 2f, tr.y - hOffset / 2f);
		cropVertices[7] = new PointF(tl.x + vOffset / 2f, ll.y + (tr.y - lr.y) / 2f);
		cropVertices[8] = new PointF(ll.x + (lr.x - ll.x) / 2f, ll.y + (tr.y - lr.y) / 2f);
		points.add(0, new Pair<>(new ArrayList<>(Arrays.asList(ll, tl, lr)), CHANGE_XY));
		points.add(1, new Pair<>(new ArrayList<>(Arrays.asList(ll, lr)), CHANGE_Y));
		points.add(2, new Pair<>(new ArrayList<>(Arrays.asList(lr, tr, ll)), CHANGE_XY));
		points.add(3, new Pair<>(new ArrayList<>(Arrays.asList(lr, tr)), CHANGE_X));
		points.add(4, new Pair<>(new ArrayList<>(Arrays.asList(tr, lr, tl)), CHANGE_XY));
		points.add(5, new Pair<>(new ArrayList<>(Arrays.asList(tr, tl)), CHANGE_Y));
		points.add(6, new Pair<>(new ArrayList<>(Arrays.asList(tl, ll, tr)), CHANGE_XY));
		points.add(7, new Pair<>(new ArrayList<>(Arrays.asList(tl, ll)), CHANGE_X));
		points.add(8, new Pair<>(new ArrayList<>(Arrays.asList(ll, lr,tr, tl)), CHANGE_ALL));
	}

	/**
	 * True when the points are more than 1.5 corner widths apart, e.g. a cornerWidth of 20
	 * requires over 30, so the box never shrinks below that size.
	 */
	private boolean minDistance(PointF p1, PointF p2) {
		double dist = Math.sqrt(Math.pow(p1.x - p2.x, 2) + Math.pow(p1.y - p2.y, 2));
		return dist > cornerWidth * 3 / 2f;
	}

	/**
	 * Swaps in the snapshot objects rather than copying their values, which is why moveContour
	 * follows this with initCommon.
	 */
	private void undoPoints(PointF ll, PointF lr, PointF tl, PointF tr) {
		this.ll = ll;
		this.lr = lr;
		this.tl = tl;
		this.tr = tr;
	}

	//public methods

	public void animateContour() {
		// Only ll and tr get increments; draw derives the other two corners from them on each
		// step.
		newQuad = fixAspect();
		Quad currentQuad = getQuad();
		transformLL = new PointF(
				(newQuad.ll().x - currentQuad.ll().x) / CROP_ANIMATION_STEPS,
				(newQuad.ll().y - currentQuad.ll().y) / CROP_ANIMATION_STEPS
		);

		transformTR = new PointF(
				(newQuad.tr().x - currentQuad.tr().x) / CROP_ANIMATION_STEPS,
				(newQuad.tr().y - currentQuad.tr().y) / CROP_ANIMATION_STEPS
		);
	}

	/**
	 * Advances a pending glide by one step before drawing: ll and tr move by their increments, lr
	 * and tl are rebuilt from them, and setQuad reloads the fields and the handle table. Returns
	 * 10 as the invalidate delay while the box differs from newQuad. Once they match it clears
	 * newQuad and returns 0.
	 */
	@Override
	public int draw(Canvas canvas) {
		int invalidateDelay = 0;
		if (newQuad != null) {
			Quad currentQuad = getQuad();
			currentQuad.setLL(new PointF(currentQuad.ll().x + transformLL.x, currentQuad.ll().y + transformLL.y));
			currentQuad.setTR(new PointF(currentQuad.tr().x + transformTR.x, currentQuad.tr().y + transformTR.y));

			currentQuad.setLR(new PointF(currentQuad.tr().x,currentQuad.ll().y));
			currentQuad.setTL(new PointF(currentQuad.ll().x,currentQuad.tr().y));
			setQuad(currentQuad);
			if (!currentQuad.equals(newQuad)) {
				invalidateDelay = 10;
			} else {
				newQuad = null;
			}
		}

		baseDrawing(canvas);

		return invalidateDelay;
	}

	public Quad getQuad() {
		return new Quad(new RectF(), ll, lr, tr, tl);
	}

	/**
	 * Precondition: setAnchor has chosen a handle; while anchorVertex is still -1, the lookup in
	 * points throws IndexOutOfBoundsException.
	 */
	public void moveContour(PointF delta) {

		//save old points position
		oldLL = new PointF(ll.x, ll.y);
		// The snapshots pair each x with the y of its row (lr with ll.y, tl with tr.y), so a
		// rollback restores a rectangle.
		oldLR = new PointF(lr.x, ll.y);
		oldTL = new PointF(tl.x, tr.y);
		oldTR = new PointF(tr.x, tr.y);

		//move points
		switch (points.get(anchorVertex).second) {
			case CHANGE_X:
				changeX(delta);
				break;

			case CHANGE_XY:
				changeXY(delta);
				break;

			case CHANGE_Y:
				changeY(delta);
				break;

			case CHANGE_ALL:
				changeAll(delta);
				break;

			default:
				break;
		}


		// Aspect correction runs after the raw move and before the checks, so a corrected box that
		// breaks the limits is rolled back too.
		if (aspectRatio != -1) {
			correctQuad();
		}

		// Rejects the move if the width or height falls to 1.5 corner widths or less, or if the
		// box leaves boundingRect.
		if (!minDistance(ll, lr)
				|| !minDistance(tl, ll)
				|| !inBounds()) {

			//undo changes
			undoPoints(oldLL, oldLR, oldTL, oldTR);
			//recalculate crop vertices points
			initCommon();
		}

		// Recorded only so that changeAll acts on later calls.
		prevDelta = delta;
	}

	/**
	 * Rebuilds the handles from the current corners, then picks the one nearest the touch. A
	 * negative dist makes the first handle the initial candidate, and ties keep the lower index.
	 */
	public void setAnchor(PointF anchor) {
		initCommon();
		anchorVertex = -1;
		float dist = -1f;
		float currDist;
		for (int i = 0; i < cropVertices.length; i++) {
			currDist = getDistance(cropVertices[i], anchor);
			if (currDist < dist || dist < 0) {
				anchorVertex = i;
				dist = currDist;
			}
		}

	}

	public void setAspectRatio(float ratio) {
		aspectRatio = ratio;
	}

	/**
	 * Replaces the base quad as well as the corners; changeAll and fixAspect measure against this
	 * quad.
	 */
	public void setQuad(Quad quad) {
		this.quad = quad;
		ll = new PointF(quad.ll().x, quad.ll().y);
		lr = new PointF(quad.lr().x, quad.lr().y);
		tl = new PointF(quad.tl().x, quad.tl().y);
		tr = new PointF(quad.tr().x, quad.tr().y);
		initCommon();
	}

	/**
	 * Returns the live corner object, which reflects in-place moves until setQuad or a rollback
	 * replaces the field.
	 */
	public PointF endPoint() {
		return lr;
	}

	public PointF startPoint() {
		return tl;
	}
}
