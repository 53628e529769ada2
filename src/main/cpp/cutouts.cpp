// Canvas.initCutouts: turns the extracted cut regions into cutout layers, with an undo state.
#include "oculus.h"
#include "states.h"

using namespace q;

extern "C" JNIEXPORT jlong JNICALL Java_us_quasatro_canvas_CanvasState_init(JNIEnv *, jobject, jlong, jlong);

// CanvasState (toggles l's membership of c) taken at the current layer position.
static StatePtr canvasState(const CanvasPtr &c, const LayerPtr &l) {
    jlong ch = toHandle(c), lh = toHandle(l), sh = Java_us_quasatro_canvas_CanvasState_init(nullptr, nullptr, ch, lh);
    StatePtr s = fromHandle<State>(sh);
    releaseHandle<State>(sh);
    releaseHandle<Canvas>(ch);
    releaseHandle<Layer>(lh);
    return s;
}

// Each piece becomes a cutout layer over its area of the active layer (a re-cut cutout is replaced),
// the largest on top and active; the cut contour is kept in background image pixels.
extern "C" JNIEXPORT jobject JNICALL Java_us_quasatro_canvas_Canvas_initCutouts(JNIEnv *env, jobject, jlong h, jlong eh) {
    CanvasPtr c = canvasOf(h);
    auto ex = fromHandle<Extractor>(eh);
    auto cs = std::make_shared<CombinedState>();
    if (c && ex) {
        ModelLock g(Canvas::mu);
        std::lock_guard<std::mutex> el(ex->mu);
        LayerPtr src = layerAt(*c, c->active), bg = c->background;
        if (src && src->image && ex->src && !ex->pieces.empty()) {
            float W = (float)ex->src->w, H = (float)ex->src->h;
            int at = (int)c->layers.size();
            if (c->active >= 0 && src->cut.isCutout) {
                at = c->active;
                cs->list.push_back(canvasState(c, src));
                c->layers.erase(c->layers.begin() + at);
            }
            for (auto p = ex->pieces.rbegin(); p != ex->pieces.rend(); ++p) {
                auto l = std::make_shared<Layer>();
                l->image = p->image;
                float u0 = p->x / W, v0 = p->y / H, u1 = (p->x + p->image->w) / W, v1 = (p->y + p->image->h) / H;
                l->quad = {quadMap(src->quad, u0, v0), quadMap(src->quad, u0, v1), quadMap(src->quad, u1, v1), quadMap(src->quad, u1, v0)};
                l->cut.isCutout = true;
                for (auto &pt : p->contour) {
                    float u = pt.first / W, v = pt.second / H;
                    if (src != bg && bg && bg->image) {
                        quadInverse(bg->quad, quadMap(src->quad, u, v), u, v);
                        l->cut.contour.push_back({u * bg->image->w, v * bg->image->h});
                    } else {
                        l->cut.contour.push_back({u * src->image->w, v * src->image->h});
                    }
                }
                c->layers.insert(c->layers.begin() + at, l);
                c->active = at++;
                cs->list.push_back(canvasState(c, l));
            }
        }
    }
    return newWithHandle(env, "us/quasatro/canvas/CombinedState", toHandle<State>(cs));
}
