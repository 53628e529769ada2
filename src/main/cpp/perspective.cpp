// JNI for PerspectiveWrapper.complexTransform: scales, rotates and tilts the active layer's quad in its own frame.
#include "canvas.h"

#include <algorithm>
#include <cmath>

using namespace q;

extern "C" JNIEXPORT void JNICALL Java_us_quasatro_canvas_PerspectiveWrapper_complexTransform(JNIEnv *, jclass,
        jlong constCanvas, jlong workCanvas, jint rotV, jint rotH, jint rot2D, jint scaleH, jint scaleV) {
    CanvasPtr cc = canvasOf(constCanvas), wc = canvasOf(workCanvas);
    if (!cc || !wc) return;
    ModelLock lk(Canvas::mu);
    LayerPtr src = layerAt(*cc, cc->active), dst = layerAt(*wc, wc->active);
    if (!src || !dst) return;
    const QuadPts &q = src->quad;
    Pt c;
    for (auto &p : q) { c.x += p.x / 4; c.y += p.y / 4; }
    float ux = q[3].x - q[0].x, uy = q[3].y - q[0].y, len = std::hypot(ux, uy);
    if (len < 1e-6f) { ux = 1; uy = 0; } else { ux /= len; uy /= len; }
    float nx = -uy, ny = ux;
    float sx = std::max(0.05f, 1 + scaleH / 100.f), sy = std::max(0.05f, 1 + scaleV / 100.f), ext = 0;
    float lx[4], ly[4];
    for (int i = 0; i < 4; i++) {
        float dx = q[i].x - c.x, dy = q[i].y - c.y;
        lx[i] = (dx * ux + dy * uy) * sx;
        ly[i] = (dx * nx + dy * ny) * sy;
        ext = std::max({ext, 2 * std::fabs(lx[i]), 2 * std::fabs(ly[i])});
    }
    const float d2r = (float)M_PI / 180;
    float a = rot2D * d2r, v = rotV * d2r, h = rotH * d2r, f = std::max(1.f, 2 * ext);
    QuadPts out;
    for (int i = 0; i < 4; i++) {
        float x = lx[i] * std::cos(a) - ly[i] * std::sin(a), y = lx[i] * std::sin(a) + ly[i] * std::cos(a);
        float z = y * std::sin(v);
        y *= std::cos(v);
        float x1 = x * std::cos(h) + z * std::sin(h), z1 = -x * std::sin(h) + z * std::cos(h);
        float s = f / std::max(f * 0.05f, f + z1);
        out[i] = {c.x + (x1 * ux + y * nx) * s, c.y + (x1 * uy + y * ny) * s};
    }
    dst->quad = out;
}
