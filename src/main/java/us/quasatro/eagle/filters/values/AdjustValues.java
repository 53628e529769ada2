/*
 * Holds twelve float adjustments that serialize along with a filter's settings. The constructor
 * sets each field to its neutral value, and isTrivial checks every field against those same
 * values. Each setter silently ignores input outside its own range, so a stored field always stays
 * within bounds.
 */
package us.quasatro.eagle.filters.values;

public class AdjustValues extends BasicValueType {
    private float brightness;
    private float warmth;
    private float contrast;
    private float hue;
    private float saturation;
    private float tint;
    private float sepia;
    private float exposure;
    private float gamma;
    private float highlights;
    private float shadow;
    private float sharpen;
    
    /**
     * Contrast, saturation, gamma and highlights start at 1, and the others start at 0. isTrivial
     * compares against exactly these values, so a change here must be matched there.
     */
    public AdjustValues() {
        brightness = 0;
        warmth = 0;
        contrast = 1;
        hue = 0; 
        saturation = 1;
        tint = 0;
        sepia = 0;
        exposure = 0;
        gamma = 1;
        highlights = 1;
        shadow = 0;
        sharpen = 0;
    }
    @Override
    public boolean isTrivial() {
        // Uses exact float equality, so any change makes the set non-trivial; for example,
        // brightness 0.001 does.
        return brightness == 0 && warmth == 0 && contrast == 1 && hue == 0 && saturation == 1 &&
                tint == 0 && sepia == 0 && exposure == 0 && gamma == 1 && highlights == 1 && shadow == 0 && sharpen == 0;
    }

    public float get_brightness() {
        return brightness;
    }

    public float get_warmth() {
        return warmth;
    }

    public float get_contrast() {
        return contrast;
    }

    public float get_hue() {
        return hue;
    }

    public float get_tint() {
        return tint;
    }

    public float get_saturation() {
        return saturation;
    }

    public float get_sepia() {
        return sepia;
    }

    public float get_exposure() {
        return exposure;
    }

    public float get_gamma() {
        return gamma;
    }

    public float get_highlights() {
        return highlights;
    }

    public float get_shadow() {
        return shadow;
    }

    public float get_sharpen() {
        return sharpen;
    }

    public void set_brightness(float brightness) {
        // Out-of-range input is dropped without error and the old value is kept; for example,
        // set_brightness(1.5) on a fresh object leaves brightness at 0.
        if (brightness >= -1 && brightness <= 1)
            this.brightness = brightness;
    }

    public void set_warmth(float warmth) {
        if (warmth >= -1 && warmth <= 1)
            this.warmth = warmth;
    }

    public void set_contrast(float contrast) {
        if (contrast >= 0 && contrast <= 2)
            this.contrast = contrast;
    }

    public void set_hue(float hue) {
        // Hue accepts -2.5..2.5. The float is compared against double literals, which widens the
        // value without changing the outcome.
        if (hue >= -2.5 && hue <= 2.5)
            this.hue = hue;
    }

    public void set_saturation(float saturation) {
        if (saturation >= 0 && saturation <= 2)
            this.saturation = saturation;
    }

    public void set_tint(float tint) {
        if (tint >= -1 && tint <= 1)
            this.tint = tint;
    }

    public void set_sepia(float sepia) {
        if (sepia >= -1 && sepia <= 1) 
            this.sepia = sepia;
    }

    public void set_exposure(float exposure) {
        if (exposure >= -1 && exposure <= 1)
            this.exposure = exposure;
    }

    public void set_gamma(float gamma) {
        if (gamma >= 0 && gamma <= 3)
            this.gamma = gamma;
    }

    public void set_highlights(float highlights) {
        if (highlights >= 0 && highlights <= 1)
            this.highlights = highlights;
    }

    public void set_shadow(float shadow) {
        // Shadow accepts -300..300, a far wider range than the other fields.
        if (shadow >= -300 && shadow <= 300)
            this.shadow = shadow;
    }

    public void set_sharpen(float sharpen) {
        if (sharpen >= 0 && sharpen <= 1)
            this.sharpen = sharpen;
    }

    public String toString() {
        // Joins a two-letter tag to each value. A fresh object gives
        // br0.0wa0.0co1.0hu0.0sa1.0ti0.0se0.0ex0.0ga1.0hi1.0sh0.0sr0.0, where shadow and sharpen
        // use sh and sr.
        return "br" + brightness + "wa" + warmth + "co" + contrast + "hu" + hue +"sa" + saturation + "ti" + tint + "se" + sepia +
                "ex" + exposure + "ga" + gamma + "hi" + highlights + "sh" + shadow + "sr" + sharpen;
    }
}
