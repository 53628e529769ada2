// Canvas and layer model, quad geometry, and the Canvas, Layer, ImageLayer and DrawableLayer natives.
#include "canvas.h"

#include <algorithm>
#include <cmath>
#include <cstdio>

namespace q {

LayerPtr copyLayer(const Layer &l) { return std::make_shared<Layer>(l); }

CanvasPtr cloneCanvas(const Canvas &c) {
    ModelLock g(Canvas::mu);
    auto n = std::make_shared<Canvas>();
    if (c.background) n->background = copyLayer(*c.background);
    for (auto &l : c.layers) n->layers.push_back(l ? copyLayer(*l) : l);
    n->active = c.active;
    n->hasBgMask = c.hasBgMask;
    std::copy_n(c.bgMask, 4, n->bgMask);
    return n;
}

ImagePtr effectiveImage(const Layer &l) {
    if (!l.image || !l.alphaMask || l.image->format == ALPHA8) return l.image;
    auto r = std::make_shared<Image>(*l.image);
    const Image &m = *l.alphaMask;
    if (m.w <= 0 || m.h <= 0) return r;
    for (int y = 0; y < r->h; y++)
        for (int x = 0; x < r->w; x++)
            r->at(x, y)[3] = m.alpha(std::min(x * m.w / r->w, m.w - 1), std::min(y * m.h / r->h, m.h - 1));
    return r;
}

LayerPtr layerAt(const Canvas &c, int idx) {
    if (idx < 0) return c.background;
    return idx < (int)c.layers.size() ? c.layers[idx] : nullptr;
}

QuadPts rectQuad(float l, float t, float r, float b) { return {{{l, t}, {l, b}, {r, b}, {r, t}}}; }

void quadBounds(const QuadPts &q, float &l, float &t, float &r, float &b) {
    l = r = q[0].x; t = b = q[0].y;
    for (auto &p : q) l = std::min(l, p.x), r = std::max(r, p.x), t = std::min(t, p.y), b = std::max(b, p.y);
}

Pt quadMap(const QuadPts &q, float u, float v) {
    float a = (1 - u) * (1 - v), b = (1 - u) * v, c = u * v, d = u * (1 - v);
    return {a * q[0].x + b * q[1].x + c * q[2].x + d * q[3].x, a * q[0].y + b * q[1].y + c * q[2].y + d * q[3].y};
}

static double cross(double ax, double ay, double bx, double by) { return ax * by - ay * bx; }

bool quadInverse(const QuadPts &q, Pt p, float &u, float &v) {
    u = v = -1;
    double ex = q[3].x - q[0].x, ey = q[3].y - q[0].y, fx = q[1].x - q[0].x, fy = q[1].y - q[0].y;
    double gx = q[0].x - q[3].x + q[2].x - q[1].x, gy = q[0].y - q[3].y + q[2].y - q[1].y;
    double hx = p.x - q[0].x, hy = p.y - q[0].y;
    double k2 = cross(gx, gy, fx, fy), k1 = cross(ex, ey, fx, fy) + cross(hx, hy, gx, gy), k0 = cross(hx, hy, ex, ey);
    auto uOf = [&](double vv, double &uu) {
        double dx = ex + gx * vv, dy = ey + gy * vv;
        if (std::fabs(dx) < 1e-12 && std::fabs(dy) < 1e-12) return false;
        uu = std::fabs(dx) > std::fabs(dy) ? (hx - fx * vv) / dx : (hy - fy * vv) / dy;
        return true;
    };
    double uu = 0, vv;
    if (std::fabs(k2) <= 1e-9 * std::fabs(k1)) {
        if (k1 == 0) return false;
        vv = -k0 / k1;
        if (!uOf(vv, uu)) return false;
    } else {
        double w = k1 * k1 - 4 * k0 * k2;
        if (w < 0) return false;
        w = std::sqrt(w);
        double v1 = (-k1 - w) / (2 * k2), v2 = (-k1 + w) / (2 * k2), u1 = 0, u2 = 0;
        bool ok1 = uOf(v1, u1), ok2 = uOf(v2, u2);
        auto out = [](double a, double b) { return std::max({0.0, -a, a - 1}) + std::max({0.0, -b, b - 1}); };
        if (!ok1 && !ok2) return false;
        if (ok1 && (!ok2 || out(u1, v1) <= out(u2, v2))) uu = u1, vv = v1;
        else uu = u2, vv = v2;
    }
    u = (float)uu; v = (float)vv;
    return uu >= 0 && uu <= 1 && vv >= 0 && vv <= 1;
}

LayerPtr layerOf(jlong h) { return fromHandle<Layer>(h); }
CanvasPtr canvasOf(jlong h) { return fromHandle<Canvas>(h); }

jobject newLayerObject(JNIEnv *env, const LayerPtr &l, const char *cls) {
    if (!l) return nullptr;
    jlong h = toHandle(l);
    jobject o = newWithHandle(env, cls, h);
    if (!o) releaseHandle<Layer>(h);
    return o;
}

jobject newCanvasObject(JNIEnv *env, const CanvasPtr &c) {
    if (!c) return nullptr;
    jlong h = toHandle(c);
    jobject o = newWithHandle(env, "us/quasatro/canvas/Canvas", h);
    if (!o) releaseHandle<Canvas>(h);
    return o;
}

jobject newQuad(JNIEnv *env, const QuadPts &q, float w, float h) {
    jclass pc = env->FindClass("android/graphics/PointF");
    jobjectArray arr = env->NewObjectArray(4, pc, nullptr);
    for (int i = 0; i < 4; i++) {
        jobject p = newPointF(env, q[i].x, q[i].y);
        env->SetObjectArrayElement(arr, i, p);
        env->DeleteLocalRef(p);
    }
    jobject rect = newRectF(env, 0, 0, w, h);
    jclass qc = env->FindClass("us/quasatro/canvas/Quad");
    return env->NewObject(qc, env->GetMethodID(qc, "<init>", "(Landroid/graphics/RectF;[Landroid/graphics/PointF;)V"), rect, arr);
}

QuadPts readQuad(JNIEnv *env, jobject quad) {
    QuadPts q{};
    if (!quad) return q;
    jclass qc = env->FindClass("us/quasatro/canvas/Quad");
    auto arr = (jobjectArray)env->GetObjectField(quad, env->GetFieldID(qc, "positions", "[Landroid/graphics/PointF;"));
    for (int i = 0; arr && i < 4 && i < env->GetArrayLength(arr); i++) {
        jobject p = env->GetObjectArrayElement(arr, i);
        readPointF(env, p, q[i].x, q[i].y);
        env->DeleteLocalRef(p);
    }
    return q;
}
}  // namespace q

using namespace q;

namespace {
float imgW(const Layer &l) { return l.image ? (float)l.image->w : 1.f; }
float imgH(const Layer &l) { return l.image ? (float)l.image->h : 1.f; }

float layerScale(const Layer &l) {
    if (!l.image || l.image->w <= 0) return 1;
    return std::hypot(l.quad[3].x - l.quad[0].x, l.quad[3].y - l.quad[0].y) / l.image->w;
}

Pt centroid(const QuadPts &q) {
    return {(q[0].x + q[1].x + q[2].x + q[3].x) / 4, (q[0].y + q[1].y + q[2].y + q[3].y) / 4};
}

ImagePtr shownImage(const Layer &l) { return l.drawable.image ? l.drawable.image : effectiveImage(l); }

template <class F> void forTargets(Canvas &c, int idx, F f) {
    std::vector<LayerPtr> t;
    if (idx == -1 || idx == -2) t.push_back(c.background);
    if (idx == -1) t.insert(t.end(), c.layers.begin(), c.layers.end());
    if (idx >= 0 && idx < (int)c.layers.size()) t.push_back(c.layers[idx]);
    for (auto &l : t)
        if (l) {
            for (auto &p : l->quad) p = f(p);
            for (auto &p : l->shadow.quad) p = f(p);
        }
}

ImagePtr scaled(const ImagePtr &i, double f) {
    if (!i || f >= 1) return i;
    return resizeImage(*i, std::max(1, (int)std::lround(i->w * f)), std::max(1, (int)std::lround(i->h * f)));
}
}  // namespace

#define JF(ret, cls, name) extern "C" JNIEXPORT ret JNICALL Java_us_quasatro_canvas_##cls##_##name
#define CANVAS(h, fail) CanvasPtr c = canvasOf(h); if (!c) return fail; ModelLock g(Canvas::mu)
#define LAYER(h, fail) LayerPtr l = layerOf(h); if (!l) return fail; ModelLock g(Canvas::mu)

// ---- Canvas ----
JF(jlong, Canvas, init)(JNIEnv *, jobject) { return toHandle(std::make_shared<Canvas>()); }
JF(void, Canvas, release)(JNIEnv *, jobject, jlong h) { releaseHandle<Canvas>(h); }
JF(jboolean, Canvas, isValid)(JNIEnv *, jobject, jlong h) { CANVAS(h, JNI_FALSE); return c->background && c->background->image; }
JF(jboolean, Canvas, backgroundIsActive)(JNIEnv *, jobject, jlong h) { CANVAS(h, JNI_FALSE); return c->active == -1; }
JF(jint, Canvas, activeIndex)(JNIEnv *, jobject, jlong h) { CANVAS(h, -1); return c->active; }
JF(jint, Canvas, layersCount)(JNIEnv *, jobject, jlong h) { CANVAS(h, 0); return (jint)c->layers.size(); }

JF(jobject, Canvas, activeImage)(JNIEnv *env, jobject, jlong h) {
    CANVAS(h, nullptr);
    LayerPtr l = layerAt(*c, c->active);
    return l ? newImage(env, effectiveImage(*l)) : nullptr;
}

JF(void, Canvas, setActiveIndex)(JNIEnv *, jobject, jlong h, jint i, jboolean) {
    CANVAS(h, );
    if (i >= -1 && i < (jint)c->layers.size()) c->active = i;
}

JF(jobject, Canvas, layer)(JNIEnv *env, jobject, jlong h) { CANVAS(h, nullptr); return newLayerObject(env, c->background); }
JF(jobject, Canvas, activeLayer)(JNIEnv *env, jobject, jlong h) { CANVAS(h, nullptr); return newLayerObject(env, layerAt(*c, c->active)); }
JF(jobject, Canvas, activeLayerEx)(JNIEnv *env, jobject, jlong h) { CANVAS(h, nullptr); return newLayerObject(env, layerAt(*c, c->active)); }
JF(jobject, Canvas, layerAtIndex)(JNIEnv *env, jobject, jlong h, jint i) { CANVAS(h, nullptr); return newLayerObject(env, layerAt(*c, i)); }

JF(void, Canvas, setLayer)(JNIEnv *, jobject, jlong h, jlong lh) {
    CANVAS(h, );
    if (LayerPtr l = layerOf(lh)) c->background = l;
}

JF(jobject, Canvas, cloneActiveLayer)(JNIEnv *env, jobject, jlong h, jobject delta) {
    CANVAS(h, nullptr);
    LayerPtr src = layerAt(*c, c->active);
    if (!src || !src->image || c->layers.size() >= 16) return nullptr;
    float dx, dy;
    readPointF(env, delta, dx, dy);
    LayerPtr n = copyLayer(*src);
    for (auto &p : n->quad) p.x += dx, p.y += dy;
    for (auto &p : n->shadow.quad) p.x += dx, p.y += dy;
    c->layers.push_back(n);
    c->active = (int)c->layers.size() - 1;
    return newLayerObject(env, n);
}

JF(jobject, Canvas, combinedQuadState)(JNIEnv *env, jobject, jlong h) {
    CanvasPtr c = canvasOf(h);
    return c ? newCombinedQuadState(env, c) : nullptr;
}

JF(void, Canvas, flip)(JNIEnv *, jobject, jlong h, jint idx, jboolean vertical) {
    CANVAS(h, );
    LayerPtr l = layerAt(*c, idx);
    if (!l) return;
    for (QuadPts *q : {&l->quad, &l->shadow.quad}) {
        if (vertical) std::swap((*q)[0], (*q)[1]), std::swap((*q)[2], (*q)[3]);
        else std::swap((*q)[0], (*q)[3]), std::swap((*q)[1], (*q)[2]);
    }
}

JF(void, Canvas, move)(JNIEnv *env, jobject, jlong h, jint idx, jobject delta) {
    CANVAS(h, );
    float dx, dy;
    readPointF(env, delta, dx, dy);
    forTargets(*c, idx, [&](Pt p) { return Pt{p.x + dx, p.y + dy}; });
}

JF(void, Canvas, rotate)(JNIEnv *env, jobject, jlong h, jint idx, jfloat angle, jobject origin, jfloat, jfloat, jfloat) {
    CANVAS(h, );
    float ox, oy;
    readPointF(env, origin, ox, oy);
    float cs = std::cos(angle), sn = std::sin(angle);
    forTargets(*c, idx, [&](Pt p) {
        float x = p.x - ox, y = p.y - oy;
        return Pt{ox + x * cs - y * sn, oy + x * sn + y * cs};
    });
}

JF(void, Canvas, zoom)(JNIEnv *env, jobject, jlong h, jint idx, jfloat sx, jfloat sy, jobject origin) {
    CANVAS(h, );
    float ox, oy;
    readPointF(env, origin, ox, oy);
    forTargets(*c, idx, [&](Pt p) { return Pt{ox + (p.x - ox) * sx, oy + (p.y - oy) * sy}; });
}

JF(void, Canvas, transformToRect)(JNIEnv *env, jobject, jlong h, jint idx, jobject rect, jboolean) {
    CANVAS(h, );
    float rl, rt, rr, rb, l, t, r, b;
    readRectF(env, rect, rl, rt, rr, rb);
    LayerPtr ref = layerAt(*c, idx);
    if (idx == -1 && !ref && !c->layers.empty()) ref = c->layers[0];
    if (!ref) return;
    quadBounds(ref->quad, l, t, r, b);
    if (r - l <= 0 || b - t <= 0 || rr - rl <= 0 || rb - rt <= 0) return;
    float s = std::min((rr - rl) / (r - l), (rb - rt) / (b - t));
    float cx = (l + r) / 2, cy = (t + b) / 2, tx = (rl + rr) / 2, ty = (rt + rb) / 2;
    forTargets(*c, idx, [&](Pt p) { return Pt{tx + (p.x - cx) * s, ty + (p.y - cy) * s}; });
}

JF(jobject, Canvas, resize)(JNIEnv *env, jobject, jlong h, jint maxSize, jboolean) {
    CanvasPtr n;
    {
        CANVAS(h, nullptr);
        n = cloneCanvas(*c);
    }
    ImagePtr bg = n->background ? n->background->image : nullptr;
    double f = (bg && maxSize > 0) ? std::min(1.0, (double)maxSize / std::max(bg->w, bg->h)) : 1.0;
    if (f < 1) {
        std::vector<LayerPtr> all(n->layers);
        all.push_back(n->background);
        for (auto &l : all) {
            if (!l) continue;
            for (ImagePtr *i : {&l->image, &l->alphaMask, &l->blendMask, &l->drawable.mask, &l->drawable.image}) *i = scaled(*i, f);
            for (auto &p : l->cut.contour) p.x *= (float)f, p.y *= (float)f;
        }
    }
    return newCanvasObject(env, n);
}

JF(jobject, Canvas, initDrawableLayer)(JNIEnv *env, jobject, jlong h) {
    CANVAS(h, nullptr);
    LayerPtr l = layerAt(*c, c->active);
    if (!l || !l->image) return nullptr;
    if (!l->drawable.mask || l->drawable.mask->w != l->image->w || l->drawable.mask->h != l->image->h)
        l->drawable.mask = std::make_shared<Image>(l->image->w, l->image->h, ALPHA8);
    return newLayerObject(env, l, "us/quasatro/canvas/DrawableLayer");
}

JF(void, Canvas, moveLayer)(JNIEnv *, jobject, jlong h, jint from, jint to) {
    CANVAS(h, );
    int n = (int)c->layers.size();
    if (from < 0 || from >= n || to < 0 || to >= n || from == to) return;
    LayerPtr act = layerAt(*c, c->active), m = c->layers[from];
    c->layers.erase(c->layers.begin() + from);
    c->layers.insert(c->layers.begin() + to, m);
    if (c->active >= 0) c->active = (int)(std::find(c->layers.begin(), c->layers.end(), act) - c->layers.begin());
}

JF(jint, Canvas, addLayer)(JNIEnv *, jobject, jlong h, jlong lh) {
    CANVAS(h, -1);
    LayerPtr l = layerOf(lh);
    if (!l) return -1;
    c->layers.push_back(l);
    return c->active = (int)c->layers.size() - 1;
}

JF(void, Canvas, removeLayer)(JNIEnv *, jobject, jlong h, jint i) {
    CANVAS(h, );
    if (i < 0 || i >= (int)c->layers.size()) return;
    c->layers.erase(c->layers.begin() + i);
    if (c->active > i || c->active >= (int)c->layers.size()) c->active--;
}

JF(jboolean, Canvas, hasBackgroundMask)(JNIEnv *, jobject, jlong h) { CANVAS(h, JNI_FALSE); return c->hasBgMask; }

JF(void, Canvas, setBackgroundMaskColor)(JNIEnv *env, jobject, jlong h, jobject color) {
    CANVAS(h, );
    c->hasBgMask = readColor(env, color, c->bgMask);
}

JF(jobject, Canvas, getBackgroundMaskColor)(JNIEnv *env, jobject, jlong h) {
    CanvasPtr c = canvasOf(h);
    float v[4] = {0, 0, 0, 0};
    if (c) {
        ModelLock g(Canvas::mu);
        if (c->hasBgMask) std::copy_n(c->bgMask, 4, v);
    }
    return newColor(env, v[0], v[1], v[2], v[3]);
}

JF(jstring, Canvas, layerImagePointer)(JNIEnv *env, jobject, jlong h, jint i) {
    CANVAS(h, env->NewStringUTF(""));
    LayerPtr l = layerAt(*c, i);
    char buf[64];
    snprintf(buf, sizeof buf, "%p_%p", l ? (void *)l->image.get() : nullptr, l ? (void *)l->alphaMask.get() : nullptr);
    return env->NewStringUTF(buf);
}

JF(jobject, Canvas, largestAreaImage)(JNIEnv *env, jobject, jlong h) {
    CANVAS(h, nullptr);
    LayerPtr best;
    for (auto &l : c->layers)
        if (l && l->cut.isCutout && l->image && (!best || (long)l->image->w * l->image->h > (long)best->image->w * best->image->h)) best = l;
    return best ? newImage(env, effectiveImage(*best)) : nullptr;
}

JF(void, Canvas, setLayerImage)(JNIEnv *, jobject, jlong h, jint idx, jlong ih) {
    CANVAS(h, );
    LayerPtr l = layerAt(*c, idx);
    ImagePtr img = imageOf(ih);
    if (!l || !img) return;
    bool had = (bool)l->image;
    l->image = img;
    l->alphaMask = nullptr;
    if (!had) {
        LayerPtr bg = c->background;
        if (idx < 0 || !bg || !bg->image || bg == l) {
            l->quad = rectQuad(0, 0, (float)img->w, (float)img->h);
        } else {
            float s = layerScale(*bg);
            Pt m = centroid(bg->quad);
            float hw = img->w * s / 2, hh = img->h * s / 2;
            l->quad = rectQuad(m.x - hw, m.y - hh, m.x + hw, m.y + hh);
        }
        l->shadow.quad = l->quad;
    }
    if (idx == -2)
        for (auto &f : c->layers)
            if (f) f->cut.contour.clear();
}

JF(jobject, Canvas, clone)(JNIEnv *env, jclass, jlong h) {
    CANVAS(h, nullptr);
    return newCanvasObject(env, cloneCanvas(*c));
}

// ---- Layer ----
JF(jlong, Layer, init)(JNIEnv *, jobject) { return toHandle(std::make_shared<Layer>()); }
JF(void, Layer, release)(JNIEnv *, jobject, jlong h) { releaseHandle<Layer>(h); }

JF(void, Layer, setMatrix)(JNIEnv *env, jobject, jlong h, jfloatArray values) {
    LAYER(h, );
    if (!values || env->GetArrayLength(values) < 9) return;
    float m[9];
    env->GetFloatArrayRegion(values, 0, 9, m);
    float w = imgW(*l), hh = imgH(*l);
    QuadPts src = rectQuad(0, 0, w, hh);
    for (int i = 0; i < 4; i++) {
        float x = src[i].x, y = src[i].y, z = m[6] * x + m[7] * y + m[8];
        if (z == 0) z = 1;
        l->quad[i] = {(m[0] * x + m[1] * y + m[2]) / z, (m[3] * x + m[4] * y + m[5]) / z};
    }
}

JF(jobject, Layer, center)(JNIEnv *env, jobject, jlong h) {
    LAYER(h, nullptr);
    Pt c = centroid(l->quad);
    return newPointF(env, c.x, c.y);
}

JF(jobject, Layer, overlayColor)(JNIEnv *env, jobject, jlong h) {
    LAYER(h, nullptr);
    return l->hasOverlay ? newColor(env, l->overlay[0], l->overlay[1], l->overlay[2], l->overlay[3]) : nullptr;
}

JF(void, Layer, setOverlayColor)(JNIEnv *env, jobject, jlong h, jobject color) {
    LAYER(h, );
    l->hasOverlay = readColor(env, color, l->overlay);
}

JF(jfloat, Layer, scale)(JNIEnv *, jobject, jlong h) { LAYER(h, 1.f); return layerScale(*l); }

JF(jobject, Layer, cutContour)(JNIEnv *env, jobject, jlong h, jlong other) {
    jclass ac = env->FindClass("java/util/ArrayList");
    jobject list = env->NewObject(ac, env->GetMethodID(ac, "<init>", "()V"));
    jmethodID add = env->GetMethodID(ac, "add", "(Ljava/lang/Object;)Z");
    LayerPtr bg = layerOf(h), l = layerOf(other);
    if (!bg || !l || !bg->image) return list;
    ModelLock g(Canvas::mu);
    for (auto &p : l->cut.contour) {
        Pt s = quadMap(bg->quad, p.x / bg->image->w, p.y / bg->image->h);
        jobject o = newPointF(env, s.x, s.y);
        env->CallBooleanMethod(list, add, o);
        env->DeleteLocalRef(o);
    }
    return list;
}

JF(jboolean, Layer, contains)(JNIEnv *, jobject, jlong h, jfloat x, jfloat y) {
    LAYER(h, JNI_FALSE);
    float u, v;
    return quadInverse(l->quad, {x, y}, u, v);
}

JF(jobject, Layer, exportThumbnail)(JNIEnv *env, jobject, jlong h, jint size) {
    ImagePtr img;
    {
        LAYER(h, nullptr);
        img = shownImage(*l);
    }
    if (!img || size <= 0) return nullptr;
    double f = (double)size / std::max(img->w, img->h);
    ImagePtr t = resizeImage(*img, std::max(1, (int)std::lround(img->w * f)), std::max(1, (int)std::lround(img->h * f)));
    return imageToBitmap(env, *t);
}

JF(jobject, Layer, boundingRect)(JNIEnv *env, jobject, jlong h) {
    float l0 = 0, t = 0, r = 0, b = 0;
    if (LayerPtr l = layerOf(h)) {
        ModelLock g(Canvas::mu);
        quadBounds(l->quad, l0, t, r, b);
    }
    return newRectF(env, l0, t, r, b);
}

JF(jboolean, Layer, isCutout)(JNIEnv *, jobject, jlong h) { LAYER(h, JNI_FALSE); return l->cut.isCutout; }
JF(jobject, Layer, quad)(JNIEnv *env, jobject, jlong h) { LAYER(h, nullptr); return newQuad(env, l->quad, imgW(*l), imgH(*l)); }
JF(jint, Layer, getType)(JNIEnv *, jobject, jlong h) { LAYER(h, 0); return l->type; }
JF(jobject, Layer, image)(JNIEnv *env, jobject, jlong h) { LAYER(h, nullptr); return newImage(env, shownImage(*l)); }

JF(void, Layer, applyQuad)(JNIEnv *, jobject, jlong dst, jlong src) {
    LayerPtr d = layerOf(dst), s = layerOf(src);
    if (!d || !s) return;
    ModelLock g(Canvas::mu);
    d->quad = s->quad;
}

// ---- ImageLayer ----
JF(jlong, ImageLayer, init)(JNIEnv *, jobject) { return toHandle(std::make_shared<Layer>()); }
JF(void, ImageLayer, release)(JNIEnv *, jobject, jlong h) { releaseHandle<Layer>(h); }
JF(jobject, ImageLayer, clone)(JNIEnv *env, jobject, jlong h) { LAYER(h, nullptr); return newLayerObject(env, copyLayer(*l)); }
JF(jfloat, ImageLayer, alpha)(JNIEnv *, jobject, jlong h) { LAYER(h, 0.f); return l->alpha; }
JF(void, ImageLayer, setAlpha)(JNIEnv *, jobject, jlong h, jfloat a) { LAYER(h, ); l->alpha = std::min(std::max(a, 0.f), 1.f); }

JF(jobject, ImageLayer, alphaMask)(JNIEnv *env, jobject, jlong h) {
    LAYER(h, nullptr);
    if (!l->alphaMask && l->image) l->alphaMask = toAlpha8(*l->image);
    return newImage(env, l->alphaMask);
}

JF(void, ImageLayer, setAlphaMask)(JNIEnv *, jobject, jlong h, jlong ih) {
    LAYER(h, );
    if (ImagePtr m = imageOf(ih)) l->alphaMask = m->format == ALPHA8 ? m : toAlpha8(*m);
}

JF(void, ImageLayer, setBlend)(JNIEnv *, jobject, jlong h, jint b) { LAYER(h, ); l->blend = std::min(std::max(b, 0), 12); }
JF(jint, ImageLayer, blend)(JNIEnv *, jobject, jlong h) { LAYER(h, 0); return l->blend; }
JF(jobject, ImageLayer, blendMask)(JNIEnv *env, jobject, jlong h) { LAYER(h, nullptr); return newImage(env, l->blendMask); }

JF(void, ImageLayer, setBlendMask)(JNIEnv *, jobject, jlong h, jlong ih) {
    LAYER(h, );
    if (ImagePtr m = imageOf(ih)) l->blendMask = m->format == ALPHA8 ? m : toAlpha8(*m);
}

JF(void, ImageLayer, initBlendMask)(JNIEnv *, jobject, jlong h) {
    LAYER(h, );
    if (l->blendMask || !l->image) return;
    auto m = std::make_shared<Image>(l->image->w, l->image->h, ALPHA8);
    std::fill(m->px.begin(), m->px.end(), 255);
    l->blendMask = m;
}

JF(jboolean, ImageLayer, hasShadow)(JNIEnv *, jobject, jlong h) { LAYER(h, JNI_FALSE); return l->shadow.on; }
JF(void, ImageLayer, initShadow)(JNIEnv *, jobject, jlong h) { LAYER(h, ); l->shadow.on = true; l->shadow.quad = l->quad; }
// A layer without a shadow has no shadow quad; setting one (ShadowFragment's Apply) turns the shadow on.
JF(jobject, ImageLayer, shadowQuad)(JNIEnv *env, jobject, jlong h) { LAYER(h, nullptr); return l->shadow.on ? newQuad(env, l->shadow.quad, imgW(*l), imgH(*l)) : nullptr; }

JF(void, ImageLayer, setShadowQuad)(JNIEnv *env, jobject, jlong h, jobject quad) {
    if (!quad) return;
    QuadPts q = readQuad(env, quad);
    LAYER(h, );
    l->shadow.quad = q;
    l->shadow.on = true;
}

JF(jfloat, ImageLayer, shadowAlpha)(JNIEnv *, jobject, jlong h) { LAYER(h, 0.f); return l->shadow.alpha; }
JF(void, ImageLayer, setShadowAlpha)(JNIEnv *, jobject, jlong h, jfloat a) { LAYER(h, ); l->shadow.alpha = a; }
JF(jfloat, ImageLayer, shadowBlur)(JNIEnv *, jobject, jlong h) { LAYER(h, 0.f); return l->shadow.blur; }
JF(void, ImageLayer, setShadowBlur)(JNIEnv *, jobject, jlong h, jfloat b) { LAYER(h, ); l->shadow.blur = b; }
JF(void, ImageLayer, resetCutContour)(JNIEnv *, jobject, jlong h) { LAYER(h, ); l->cut.contour.clear(); }
JF(jboolean, ImageLayer, hasCutContour)(JNIEnv *, jobject, jlong h) { LAYER(h, JNI_FALSE); return !l->cut.contour.empty(); }
JF(jboolean, ImageLayer, canTransform)(JNIEnv *, jobject, jlong h) { LAYER(h, JNI_FALSE); return l->canTransform; }
JF(void, ImageLayer, setCanTransform)(JNIEnv *, jobject, jlong h, jboolean b) { LAYER(h, ); l->canTransform = b; }

JF(void, ImageLayer, moveShadow)(JNIEnv *env, jobject, jlong h, jintArray idx, jobject delta) {
    if (!idx) return;
    float dx, dy;
    readPointF(env, delta, dx, dy);
    std::vector<jint> ids(env->GetArrayLength(idx));
    env->GetIntArrayRegion(idx, 0, (jsize)ids.size(), ids.data());
    LAYER(h, );
    for (jint i : ids)
        if (i >= 0 && i < 4) l->shadow.quad[i].x += dx, l->shadow.quad[i].y += dy;
}

JF(jobject, ImageLayer, pointLocation)(JNIEnv *env, jobject, jlong h, jobject p) {
    float x, y, u, v;
    readPointF(env, p, x, y);
    LAYER(h, nullptr);
    quadInverse(l->quad, {x, y}, u, v);
    return newPointF(env, u * imgW(*l), v * imgH(*l));
}

// ---- DrawableLayer ----
JF(void, DrawableLayer, release)(JNIEnv *, jobject, jlong h) { releaseHandle<Layer>(h); }
JF(void, DrawableLayer, setDrawableImage)(JNIEnv *, jobject, jlong h, jlong ih) { LAYER(h, ); if (ImagePtr i = imageOf(ih)) l->drawable.image = i; }
JF(void, DrawableLayer, setDrawableMask)(JNIEnv *, jobject, jlong h, jlong ih) { LAYER(h, ); if (ImagePtr i = imageOf(ih)) l->drawable.mask = i; }
JF(jobject, DrawableLayer, drawableMask)(JNIEnv *env, jobject, jlong h) { LAYER(h, nullptr); return newImage(env, l->drawable.mask); }

JF(void, DrawableLayer, clearDrawableMask)(JNIEnv *, jobject, jlong h) {
    LAYER(h, );
    const Image *ref = l->drawable.mask ? l->drawable.mask.get() : l->image.get();
    if (ref) l->drawable.mask = std::make_shared<Image>(ref->w, ref->h, ALPHA8);
}
