// Cut, correction, extraction and hair engines (us.quasatro.oculus) shared by cut.cpp, hair.cpp, cutouts.cpp.
#pragma once

#include "core.h"

#include <atomic>
#include <utility>

namespace q {

inline void rgbOf(const Image &im, size_t i, float c[3]) {
    if (im.format == ALPHA8) { c[0] = c[1] = c[2] = im.px[i]; return; }
    for (int k = 0; k < 3; k++) c[k] = im.px[i * 4 + k];
}
std::vector<uint8_t> alphaAt(const Image &m, int w, int h);   // alpha of m sampled (nearest) at w x h

// Local mean colours of two sample classes (labels 1 and 2) per tile, widened over neighbouring
// tiles until each class has minN samples. has bit 0/1 = class 1/2 found at all.
struct TileMeans {
    int T = 32, tw = 0, th = 0;
    std::vector<float> m;      // 6 a tile: class 1 RGB, class 2 RGB
    std::vector<uint8_t> has;
    void build(const Image &src, const std::vector<uint8_t> &lab, int tile, int minN);
    size_t tile(int x, int y) const { return (size_t)(y / T) * tw + x / T; }
};

struct CutEngine {
    ImagePtr src;
    std::mutex mu;
    ImagePtr mask;   // ALPHA8 cut, 0/255; guarded by mu
    std::atomic<int> progress{0};
    std::atomic<bool> cancel{false}, closed{false};
    ImagePtr getMask() { std::lock_guard<std::mutex> l(mu); return mask; }
    void setMask(const ImagePtr &m) { std::lock_guard<std::mutex> l(mu); mask = m; }
};

struct CutLine { float x0, y0, x1, y1, r; };

struct InteractiveCutEngine {
    std::shared_ptr<CutEngine> cut;
    ImagePtr src;
    std::mutex mu;
    std::vector<CutLine> lines;
    std::vector<ImagePtr> steps;   // steps[0] = initial mask
    size_t pos = 0;
    ImagePtr current() { std::lock_guard<std::mutex> l(mu); return steps[pos]; }
};

struct CutPiece {
    ImagePtr image;   // RGBA8 crop of the source, alpha = mask of this region
    int x = 0, y = 0; // crop origin in source pixels
    std::vector<std::pair<float, float>> contour;   // outline in source pixels
};

struct Extractor {
    ImagePtr src, mask;
    std::mutex mu;
    std::vector<CutPiece> pieces;
};

struct HairEngine {
    ImagePtr src;
    std::mutex mu;
    ImagePtr alpha, bg;   // ALPHA8 result alpha; RGBA8 background colour estimate (A=255 where estimated)
    std::atomic<int> progress{0};
};
}  // namespace q
