/*
 * Draws a quad's outline as an alternating white and black dashed line with square handles, and
 * picks which handle a touch is nearest to. Nine handle points are derived from the quad: four
 * corners, four edge midpoints and the center. setAnchor selects the nearest handle, and
 * getAnchorVertexes maps it to the list of corner indices that handle stands for. Handle points
 * are recomputed from the quad on construction, on setQuad and on every setAnchor.
 */
package com.velritia.eraser.tool.overlays;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.PointF;

import com.velritia.eraser.tool.R;
import com.velritia.eraser.tool.utils.Bridge;

import java.util.ArrayList;
import java.util.Arrays;

import us.quasatro.canvas.Quad;

public class ShadowContour implements QuasatroDrawable {
    // interval = { stroke 1st, space 1st, stroke 2nd, space 2nd, ... }
    private float[] intervals = new float[]{10.0f,10.0f};
    private Paint pathPaint;
    private Paint squarePaint;
    private Paint contourPaint;
    protected Quad quad;
    /**
     * Index into both shadowVertices and points; stays 0 until setAnchor runs.
     */
    protected int anchorVertex;
    /**
     * Order: ll, mid of ll-lr, lr, mid of tr-lr, tr, mid of tr-tl, tl, mid of ll-tl, center.
     */
    private PointF[] shadowVertices = new PointF[9];

    /**
     * Corner index lists in the same order as shadowVertices; corners list one index, midpoints
     * the two ends of their edge, and the center all four.
     */
    private ArrayList<int[]> points;

    public ShadowContour(Quad newQuad) {
        quad = newQuad;

        pathPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        pathPaint.setStrokeWidth(Bridge.dpResourceToPixel(R.dimen.d2));
        pathPaint.setStyle(Paint.Style.STROKE);

        squarePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        squarePaint.setColor(Color.WHITE);

        contourPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        contourPaint.setColor(Color.BLACK);
        contourPaint.setStrokeWidth(Bridge.dpResourceToPixel(R.dimen.d2));
        contourPaint.setStyle(Paint.Style.STROKE);

        points = new ArrayList<int[]>(Arrays.asList(
                new int[]{0},
                new int[]{0, 3},
                new int[]{3},
                new int[]{3, 2},
                new int[]{2},
                new int[]{2, 1},
                new int[]{1},
                new int[]{1, 0},
                new int[]{0, 1, 2, 3}
        ));

        initCommon();
    }

    private float getDistance(PointF a, PointF b) {
        return (float) Math.sqrt(Math.pow(b.x - a.x, 2) + Math.pow(b.y - a.y, 2));
    }

    private void initCommon() {
        shadowVertices[0] = quad.ll();
        // min plus half the span equals the plain average; for x 10 and 30 the midpoint x is 20.
        shadowVertices[1] = new PointF(Math.min(quad.ll().x, quad.lr().x) + (Math.max(quad.ll().x, quad.lr().x) - Math.min(quad.ll().x, quad.lr().x)) / 2, Math.min(quad.ll().y, quad.lr().y) + ((Math.max(quad.ll().y, quad.lr().y) - Math.min(quad.ll().y, quad.lr().y)) / 2));
        shadowVertices[2] = quad.lr();
        shadowVertices[3] = new PointF(Math.min(quad.tr().x, quad.lr().x) + (Math.max(quad.tr().x, quad.lr().x) - Math.min(quad.tr().x, quad.lr().x)) / 2, Math.min(quad.tr().y, quad.lr().y) + ((Math.max(quad.tr().y, quad.lr().y) - Math.min(quad.tr().y, quad.lr().y)) / 2));
        shadowVertices[4] = quad.tr();
        shadowVertices[5] = new PointF(Math.min(quad.tr().x, quad.tl().x) + (Math.max(quad.tr().x, quad.tl().x) - Math.min(quad.tr().x, quad.tl().x)) / 2, Math.min(quad.tr().y, quad.tl().y) + ((Math.max(quad.tr().y, quad.tl().y) - Math.min(quad.tr().y, quad.tl().y)) / 2));
        shadowVertices[6] = quad.tl();
        shadowVertices[7] = new PointF(Math.min(quad.ll().x, quad.tl().x) + (Math.max(quad.ll().x, quad.tl().x) - Math.min(quad.ll().x, quad.tl().x)) / 2, Math.min(quad.ll().y, quad.tl().y) + ((Math.max(quad.ll().y, quad.tl().y) - Math.min(quad.ll().y, quad.tl().y)) / 2));
        // Center is the mean of the four corners, not the diagonals' intersection.
        shadowVertices[8] = new PointF((quad.ll().x + quad.lr().x + quad.tl().x + quad.tr().x) / 4, (quad.ll().y + quad.lr().y + quad.tl().y + quad.tr().y) / 4);
    }

    @Override
    public int draw(Canvas canvas) {
        DashPathEffect dashPathEffect = new DashPathEffect(intervals, 0);
        // A phase of 10 shifts the pattern by one dash, so the black dashes fall into the white
        // gaps.
        DashPathEffect secondDashPathEffect = new DashPathEffect(intervals, 10);
        pathPaint.setPathEffect(dashPathEffect);

        pathPaint.setColor(Color.WHITE);
        canvas.drawPath(quad.getPath(), pathPaint);

        pathPaint.setPathEffect(secondDashPathEffect);

        pathPaint.setColor(Color.BLACK);
        canvas.drawPath(quad.getPath(), pathPaint);

        // Stops before the last point, so the center gets no square even though setAnchor can
        // select it.
        for (int i = 0; i < shadowVertices.length - 1; i++) {
            // A 20-pixel white square with a 24-pixel black outline around it.
            canvas.drawRect(shadowVertices[i].x - 10, shadowVertices[i].y - 10,
                    shadowVertices[i].x + 10, shadowVertices[i].y + 10, squarePaint);
            canvas.drawRect(shadowVertices[i].x - 12, shadowVertices[i].y - 12,
                    shadowVertices[i].x + 12, shadowVertices[i].y + 12, contourPaint);
        }

        return 0;
    }

    public int[] getAnchorVertexes() {
        return points.get(anchorVertex);
    }

    /**
     * Nearest of all nine points wins; on equal distance the earlier index is kept, and -1 marks
     * that none has been measured yet.
     */
    public void setAnchor(PointF touchPoint) {
        // Recomputes midpoints and center first so the search uses the quad's current corners.
        initCommon();
        anchorVertex = -1;
        float distance = -1;
        for (int i = 0; i < shadowVertices.length; i++) {
            float currentDistance = getDistance(shadowVertices[i], touchPoint);
            if ((currentDistance < distance) || (distance < 0)) {
                anchorVertex = i;
                distance = currentDistance;
            }
        }
    }

    public void setQuad(Quad quad) {
        this.quad = quad;
        initCommon();
    }
}
