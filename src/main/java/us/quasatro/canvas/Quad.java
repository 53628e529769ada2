/*
 * Four corner points over an initial rectangle, kept in a four-slot array in the order ll, tl, tr,
 * lr. The named getters and setters map to fixed slots. An Android Path is rebuilt from the
 * corners on each bounds, center or getPath call. Every field is transient, and custom writeObject
 * and readObject store the rectangle and points as float arrays.
 */
package us.quasatro.canvas;

import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.RectF;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

public class Quad implements Serializable {
	/**
	 * The corner slots start as null, so bounds, center, getPath or equals before all four are set
	 * throw NullPointerException.
	 */
	public Quad(){
		initialRect = new RectF();
		positions = new PointF[4];
		path = new Path();
	}
	/**
	 * Parameters arrive in the order ll, lr, ur, ul but are stored as ll, ul, ur, lr, so tl()
	 * returns ul and tr() returns ur.
	 */
	public Quad(RectF initialRect, PointF ll, PointF lr, PointF ur, PointF ul){
		this.initialRect = initialRect;
		positions = new PointF[4];
		positions[0] = ll;
		positions[1] = ul;
		positions[2] = ur;
		positions[3] = lr;
		path = new Path();
	}

	/**
	 * Keeps the caller's array itself, which needs at least four points in ll, tl, tr, lr order;
	 * the path is built at once, so a null corner throws here.
	 */
	public Quad(RectF initialRect, PointF[] positions){
		this.initialRect = initialRect;
		this.positions = positions;
		path = new Path();
		initPath();
	}
	/**
	 * For example, RectF(0,0,10,20) gives ll (0,0), tl (0,20), tr (10,20) and lr (10,0). ll takes
	 * the rect's top, and tl adds the height to it.
	 */
	public Quad(RectF initialRect){
		this.initialRect = initialRect;
		positions = new PointF[4];
		positions[0] = new PointF(initialRect.left,initialRect.top);
		positions[1] = new PointF(positions[0].x, positions[0].y + initialRect.height());
		positions[2] = new PointF(positions[0].x + initialRect.width(), positions[0].y + initialRect.height());
		positions[3] = new PointF(positions[2].x, positions[0].y);
		path = new Path();
	}
	/**
	 * Copies the rect reference and the corner PointF references, not new points, so mutating a
	 * corner object changes both quads.
	 */
	public Quad(Quad other){
		positions = new PointF[4];
		setInitialRect(other.getInitialRect());
		setLL(other.ll());
		setLR(other.lr());
		setTR(other.tr());
		setTL(other.tl());
		path = new Path();
	}

	/**
	 * Each corner may differ by up to 1.0 on x and on y, bounds included; for example, (0,0) and
	 * (1,0.5) count as equal.
	 */
	public boolean equals(Quad other){
		return pointsEqual(other.ll(), ll()) &&
				pointsEqual(other.lr(), lr()) &&
				pointsEqual(other.tl(), tl()) &&
				pointsEqual(other.tr(), tr());
	}
//Getters
	public RectF boundingRect(){
		RectF bounds = new RectF();
		initPath();
		path.computeBounds(bounds, true);
		return bounds;
	}
	/**
	 * Returns the center of the bounding box, not the mean of the corners: corners (0,0), (0,10),
	 * (10,10) and (4,0) give (5,5), not (3.5,5).
	 */
	public PointF center(){
		RectF bounds = new RectF();
		initPath();
		path.computeBounds(bounds, true);
		return new PointF(bounds.centerX(), bounds.centerY());
	}
	public RectF getInitialRect() {
		return initialRect;
	}
	public Path getPath(){
		initPath();
		return path;
	}
	public PointF ll(){
		return positions[0];
	}
	public PointF lr(){
		return positions[3];
	}
	public PointF tl(){
		return positions[1];
	}
	public PointF tr(){
		return positions[2];
	}
//Setters
	public void setInitialRect(RectF initialRect) {
		this.initialRect = initialRect;
	}
	public void setLL(PointF ll) {
		positions[0] = ll;
	}
	public void setLR(PointF lr) {
		positions[3] = lr;
	}
	public void setTL(PointF tl) {
		positions[1] = tl;
	}
	public void setTR(PointF tr) {
		positions[2] = tr;
	}
//Non-Public
	private void initPath(){
		// Draws the outline in slot order ll, tl, tr, lr and closes it, so all four slots must be
		// non-null.
		path.reset();
		path.moveTo(positions[0].x, positions[0].y);
		path.lineTo(positions[1].x, positions[1].y);
		path.lineTo(positions[2].x, positions[2].y);
		path.lineTo(positions[3].x, positions[3].y);
		path.close();
	}
	private boolean pointsEqual(PointF first, PointF second) {
		float epsilon = 1.0f;
		return Math.abs(first.x - second.x) <= epsilon && Math.abs(first.y - second.y) <= epsilon;
	}
	// RectF, PointF and Path are not Serializable: the rectangle and the points are written as
	// floats (null stays null) and the path is rebuilt.
	private void writeObject(ObjectOutputStream out) throws IOException {
		out.defaultWriteObject();
		out.writeObject(null == initialRect ? null : new float[]{initialRect.left, initialRect.top, initialRect.right, initialRect.bottom});
		float[][] points = new float[positions.length][];
		for (int i = 0; i < positions.length; i++)
			points[i] = null == positions[i] ? null : new float[]{positions[i].x, positions[i].y};
		out.writeObject(points);
	}
	private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
		in.defaultReadObject();
		float[] rect = (float[]) in.readObject();
		initialRect = null == rect ? null : new RectF(rect[0], rect[1], rect[2], rect[3]);
		float[][] points = (float[][]) in.readObject();
		positions = new PointF[points.length];
		for (int i = 0; i < points.length; i++)
			positions[i] = null == points[i] ? null : new PointF(points[i][0], points[i][1]);
		// The path is not stored; a fresh one is filled on the next bounds, center or getPath
		// call.
		path = new Path();
	}
	// Initial rectangle points. Quad's positions define 4 new points for this rectangles vertices.
	// Also note, that positions are clockwise.
	private transient RectF initialRect;
	private transient PointF[] positions;
	private transient Path path;
}
