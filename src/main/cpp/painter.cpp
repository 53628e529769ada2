// LinePainter natives: a round soft brush painting into a private working copy of a mask.
#include "core.h"

#include <algorithm>
#include <cmath>

using namespace q;

namespace {
struct Painter {
    ImagePtr work;
    bool erase = false;
    float radius = 1, soft = 0;
};
}  // namespace

extern "C" {

JNIEXPORT jlong JNICALL Java_us_quasatro_eagle_LinePainter_init(JNIEnv *, jobject) {
    return toHandle(std::make_shared<Painter>());
}

JNIEXPORT void JNICALL Java_us_quasatro_eagle_LinePainter_release(JNIEnv *, jobject, jlong h) {
    releaseHandle<Painter>(h);
}

JNIEXPORT void JNICALL Java_us_quasatro_eagle_LinePainter_startDraw(JNIEnv *, jobject, jlong h,
        jlong image, jboolean erase, jfloat radius, jfloat softness) {
    auto p = fromHandle<Painter>(h);
    if (!p) return;
    ImagePtr src = imageOf(image);
    p->work = src ? copyImage(*src) : ImagePtr();
    p->erase = erase;
    p->radius = std::max(radius, 0.5f);
    p->soft = std::min(std::max(softness, 0.f), 1.8f);
}

JNIEXPORT void JNICALL Java_us_quasatro_eagle_LinePainter_draw(JNIEnv *env, jobject, jlong h,
        jobject a, jobject b) {
    auto p = fromHandle<Painter>(h);
    if (!p || !p->work) return;
    Image &img = *p->work;
    float ax, ay, bx, by;
    readPointF(env, a, ax, ay);
    readPointF(env, b, bx, by);
    const float r = p->radius, inner = r * (1 - p->soft / 1.8f);
    const float dx = bx - ax, dy = by - ay, len2 = dx * dx + dy * dy;
    int x0 = std::max(0, (int)std::floor(std::min(ax, bx) - r)), x1 = std::min(img.w - 1, (int)std::ceil(std::max(ax, bx) + r));
    int y0 = std::max(0, (int)std::floor(std::min(ay, by) - r)), y1 = std::min(img.h - 1, (int)std::ceil(std::max(ay, by) + r));
    const int ch = img.channels();
    for (int y = y0; y <= y1; y++)
        for (int x = x0; x <= x1; x++) {
            float px = x + 0.5f - ax, py = y + 0.5f - ay;
            float t = len2 > 0 ? std::min(1.f, std::max(0.f, (px * dx + py * dy) / len2)) : 0;
            float ex = px - t * dx, ey = py - t * dy, d = std::sqrt(ex * ex + ey * ey);
            if (d >= r) continue;
            float c = d <= inner ? 1.f : (r - d) / (r - inner);
            uint8_t *v = img.at(x, y);
            if (p->erase) {
                uint8_t &al = v[ch - 1];
                al = (uint8_t)std::lround(al * (1 - c));
            } else {
                for (int k = 0; k < ch; k++) v[k] = (uint8_t)std::lround(v[k] + (255 - v[k]) * c);
            }
        }
}

JNIEXPORT jobject JNICALL Java_us_quasatro_eagle_LinePainter_result(JNIEnv *env, jobject, jlong h) {
    auto p = fromHandle<Painter>(h);
    return p ? newImage(env, p->work) : nullptr;
}

}  // extern "C"
