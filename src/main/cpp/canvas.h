// Data model of canvases and layers, shared by canvas, renderer, states, session, serializer and text code.
#pragma once

#include "core.h"

#include <array>

namespace q {

struct Pt { float x = 0, y = 0; };
// Screen positions of the image corners (0,0), (0,H), (W,H), (W,0) (Quad.positions order).
using QuadPts = std::array<Pt, 4>;

struct Shadow { bool on = false; QuadPts quad{}; float alpha = 0.5f, blur = 0.25f; };
struct Cut { bool isCutout = false; std::vector<Pt> contour; };   // contour in source image pixels
struct Drawable { ImagePtr mask, image; };

struct Layer {
    int type = 0;                   // 0 image, 1 text
    ImagePtr image;                 // RGBA8
    ImagePtr alphaMask, blendMask;  // ALPHA8 or null
    QuadPts quad{};
    float alpha = 1;
    int blend = 0;                  // BlendMode ordinal
    bool hasOverlay = false;
    float overlay[4] = {0, 0, 0, 0};
    Shadow shadow;
    Cut cut;
    bool canTransform = true;
    Drawable drawable;
};
using LayerPtr = std::shared_ptr<Layer>;

// One recursive lock guards the whole model (layers are shared by canvases, states and threads):
// lock Canvas::mu around every read or change of a Canvas or Layer.
struct Canvas {
    static inline std::recursive_mutex mu;
    LayerPtr background;
    std::vector<LayerPtr> layers;   // 0 = bottom
    int active = -1;                // -1 = background
    bool hasBgMask = false;
    float bgMask[4] = {0, 0, 0, 0};
};
using CanvasPtr = std::shared_ptr<Canvas>;
using ModelLock = std::lock_guard<std::recursive_mutex>;

// canvas.cpp
LayerPtr copyLayer(const Layer &l);                 // deep copy, images shared
CanvasPtr cloneCanvas(const Canvas &c);             // deep copy of layers, images shared
ImagePtr effectiveImage(const Layer &l);            // image with alpha mask applied
LayerPtr layerAt(const Canvas &c, int idx);         // -1/-2 = background, null when out of range
QuadPts rectQuad(float l, float t, float r, float b);
void quadBounds(const QuadPts &q, float &l, float &t, float &r, float &b);
Pt quadMap(const QuadPts &q, float u, float v);     // u,v in 0..1 (image x/W, y/H) -> screen
bool quadInverse(const QuadPts &q, Pt p, float &u, float &v);   // screen -> u,v; false if outside
LayerPtr layerOf(jlong handle);
CanvasPtr canvasOf(jlong handle);
jobject newLayerObject(JNIEnv *env, const LayerPtr &l, const char *cls = "us/quasatro/canvas/ImageLayer");
jobject newCanvasObject(JNIEnv *env, const CanvasPtr &c);
jobject newQuad(JNIEnv *env, const QuadPts &q, float w, float h);
QuadPts readQuad(JNIEnv *env, jobject quad);

// renderer.cpp
ImagePtr compositeCanvas(const Canvas &c);          // RGBA8 at background image size (caller locks or passes a clone)

// states.cpp
jobject newCombinedQuadState(JNIEnv *env, const CanvasPtr &c);   // CombinedState of QuadStates, bg + layers
}  // namespace q
