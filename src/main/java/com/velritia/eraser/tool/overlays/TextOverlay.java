/*
 * Keeps a piece of user text as a movable overlay. The text is split into words, wrapped into rows
 * no wider than boundingRect, and rendered into an ARGB bitmap with the chosen alignment, font,
 * color, alpha, shadow and letter spacing; that bitmap is drawn onto a canvas through textMatrix,
 * which holds position, rotation and scale. Most setters change textPaint and then rebuild the
 * bitmap along the path initWords, getNormalizedText, setTextBoardImage, then drawAlignText or
 * drawJustifyText, and getNormalizedText reads the words list, so initWords must run first
 * whenever enteredText changes. The state, matrix included, round-trips through a Bundle with
 * saveTextParams and loadParams, and orientationChanged carries it to new bounds through a
 * translation kept as fractions of the bounds. The font map is static and shared by all instances.
 */
package com.velritia.eraser.tool.overlays;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.text.TextPaint;

import com.velritia.eraser.tool.R;
import com.velritia.eraser.tool.general.QuasatroApplication;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;

public class TextOverlay implements QuasatroDrawable {
    /**
     * Values stored in textToolbarIndexAlign; setTextBoardImage sends JUSTIFY to drawJustifyText
     * and every other value to drawAlignText.
     */
    public static final int ALIGNMENT_ID_CENTER = 1;
    public static final int ALIGNMENT_ID_JUSTIFY = 2;
    public static final int ALIGNMENT_ID_LEFT = 0;
    public static final int ALIGNMENT_ID_RIGHT = 3;
    public static final String KEY_EDITED_TEXT = "edited_text";
    public static final String KEY_ENTERED_TEXT = "entered_text";
    public static final String KEY_FIRST_INIT = "first_init";
    public static final String KEY_FONT_INDEX = "font_index";
    public static final String KEY_MATRIX_VALUES = "matrix_values";
    public static final String KEY_SHADOW_ALPHA_VALUE = "shadow_alpha_value";
    public static final String KEY_SHADOW_VALUE = "shadow_value";
    public static final String KEY_SPACING_VALUE = "spacing_value";
    public static final String KEY_TEXT_COLOR = "text_color";
    public static final String KEY_TEXT_SHADOW_INIT = "text_shadow_init";
    public static final String KEY_TEXT_SIZE = "text_size";
    public static final String KEY_TEXT_SPACING_INIT = "text_spacing_init";
    public static final String KEY_TOOLBAR_INDEX_ALIGN = "toolbar_index_align";
    /**
     * Typefaces keyed by font index 0 to 41; initFonts replaces this shared map on every
     * construction, and textPaint looks up fontIndex in it.
     */
    public static HashMap<Integer, Typeface> allFonts;
    /**
     * Limits for setTextSizeFromZoom, read once from application resources when the class loads.
     */
    public static final float MIN_TEXT_SIZE;
    public static final float MAX_TEXT_SIZE;
    private Paint bitmapPaint;
    /**
     * Wrapped rows from getNormalizedText: each inner list is one row of words, each word normally
     * carrying a trailing space and, after a line break in the entered text, a leading newline
     * that the draw methods strip.
     */
    private ArrayList<ArrayList<String>> normalText;
    private Bitmap textBitmap;
    private TextPaint textPaint;
    /**
     * Tokens of enteredText split on single spaces, so two spaces in a row give an empty token.
     */
    private ArrayList<String> words;
    /**
     * While true, the next rendering of real text, meaning anything but the placeholder, centers
     * the bitmap in boundingRect once and clears this flag.
     */
    private boolean firstInit = true;
    private float angleInDegrees = 0.0f;
    private RectF boundingRect;
    private float shadowValue = 50.0f;
    private Matrix textMatrix;
    /**
     * Right angles checked by correctTextOrientation, which skips index 0.
     */
    private float[] normalAngles = {0.0f, 90.0f, 180.0f, 270.0f};
    /**
     * initTextPaint applies this color and then overrides its alpha from shadowAlphaValue.
     */
    private int textColor = 16777215;
    private float textSize = QuasatroApplication.get().getResources().getDimension(R.dimen.text_mean_size);
    /**
     * Treated as a percentage: multiplying by 2.55 maps 100 onto the 255 paint alpha, for the text
     * and, when enabled, the shadow.
     */
    private int shadowAlphaValue = 100;
    private int fontIndex = 0;
    private boolean textSpacingInit = false;
    private boolean textShadowInit = false;
    /**
     * Letter spacing in hundredths of an em, applied only while textSpacingInit is true and on API
     * 21 or later; the default 50 gives 0.5 em.
     */
    private float spacingValue = 50.0f;
    private int textToolbarIndexAlign = ALIGNMENT_ID_CENTER;
    /**
     * Placeholder text; setTextBoardImage compares enteredText with the same resource string to
     * decide whether the first centering move is due.
     */
    private String enteredText = QuasatroApplication.get().getResources().getString(R.string.tap_here_to_type);
    private boolean userEditedText = false;

    static {
        Resources resources = QuasatroApplication.get().getResources();
        MIN_TEXT_SIZE = resources.getDimension(R.dimen.text_min_size);
        MAX_TEXT_SIZE = resources.getDimension(R.dimen.text_max_size);
    }

    /**
     * Order matters: the font map must exist before initTextPaint looks up the typeface, and the
     * paint must exist before getNormalizedText measures words with it. The first render uses the
     * placeholder, so initialMove does not run yet and the matrix stays identity.
     */
    public TextOverlay(RectF boundingRect) {
        this.boundingRect = boundingRect;
        this.textMatrix = new Matrix();
        initFonts();
        initTextPaint();
        this.firstInit = true;
        initWords();
        getNormalizedText();
    }

    // Puts a space before every line break so that the break starts the following word.
    private String addSpaces() {
        // Walks the text one newline at a time, copying each segment followed by a space and the
        // newline, then appends the tail after the last newline unchanged. Example: "ab\ncd\ne"
        // becomes "ab \ncd \ne", which initWords splits into "ab", "\ncd" and "\ne". Text without
        // a newline comes back as is; this.words is reset as a side effect.
        this.words = new ArrayList<>();
        String result = "";
        String rest = this.enteredText;
        int indexN = rest.indexOf("\n");
        if (indexN != -1) {
            result = result + rest.substring(0, indexN) + " \n";
        }
        while (indexN != -1) {
            rest = rest.substring(indexN + 1, rest.length());
            indexN = rest.indexOf("\n");
            if (indexN != -1) {
                result = result + rest.substring(0, indexN) + " \n";
            }
        }
        return result + rest;
    }

    /**
     * Redraws after a paint change: if no rows exist yet it builds words and rows first, which
     * also draws; otherwise it reuses the current rows without re-wrapping.
     */
    private void correctBitmap() {
        if (this.normalText == null) {
            initWords();
            getNormalizedText();
            return;
        }
        setTextBoardImage();
    }

    /**
     * Returns the rotation that would snap angleInDegrees onto 90, 180 or 270 when it lies within
     * 5 degrees of one of them, e.g. 87 gives 3 and 272 gives -2; any other angle, including ones
     * near 0, gives 0.
     */
    private float correctTextOrientation() {
        for (int i = 1; i < this.normalAngles.length; i++) {
            if (this.angleInDegrees >= this.normalAngles[i] - 5.0f && this.angleInDegrees <= this.normalAngles[i] + 5.0f) {
                return this.normalAngles[i] - this.angleInDegrees;
            }
        }
        return 0.0f;
    }

    /**
     * Inverse of applyMatrixToAnotherScreen: turns a translation held as fractions of the bounds,
     * measured from their center, back into pixels for imageBounds, keeping scale and rotation.
     * Example: fraction 0.2 with bounds 2000 wide centered at 1000 gives x = 0.2 * 2000 + 1000 =
     * 1400.
     */
    private float[] createMatrixFromRotate(Matrix matrix, RectF imageBounds) {
        float[] mat = new float[9];
        matrix.getValues(mat);
        mat[2] = mat[2] * imageBounds.width();
        mat[5] = mat[5] * imageBounds.height();
        mat[2] = mat[2] + imageBounds.centerX();
        mat[5] = mat[5] + imageBounds.centerY();
        return mat;
    }

    /**
     * Renders the rows for left, center or right alignment into a new bitmap that replaces
     * textBitmap. The tallest row height from maxTextWidthHeight serves as line height and
     * padding: the bitmap is the widest row plus one height on each side, and rows are spaced by
     * height plus descent with one more height below. Example: widest row 300, height 40 gives a
     * bitmap 380 wide with rows starting at x = 40.
     */
    private void drawAlignText() {
        PointF data = maxTextWidthHeight();
        // Puts the vertical middle of the first line's glyph box at y = height; ascent is
        // negative, so with ascent -30 and descent 8 the baseline lands at height + 11.
        float baseline = data.y - (textPaint.descent() + textPaint.ascent()) / 2.0f;
        float x = data.y;
        int bitmapWidth = (int) (data.x + data.y * 2.0f);
        int bitmapHeight = (int) ((data.y + textPaint.descent()) * normalText.size()) + (int) data.y;
        // The floor of 1 keeps createBitmap from receiving a zero size.
        textBitmap = Bitmap.createBitmap(Math.max(bitmapWidth, 1), Math.max(bitmapHeight, 1), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(textBitmap);
        if (normalText != null) {
            for (int k = 0; k < normalText.size(); k++) {
                String rowText = "";
                Iterator it = normalText.get(k).iterator();
                while (it.hasNext()) {
                    String stringVal = (String) it.next();
                    StringBuilder sb = new StringBuilder();
                    sb.append(rowText);
                    // Words after a line break carry a leading newline from addSpaces; it is
                    // dropped so it is not drawn.
                    char charAt = stringVal.charAt(0);
                    if (charAt == '\n') {
                        stringVal = stringVal.substring(1, stringVal.length());
                    }
                    sb.append(stringVal);
                    rowText = sb.toString();
                }
                Rect bounds = new Rect();
                textPaint.getTextBounds(rowText, 0, rowText.length(), bounds);
                int align = this.textToolbarIndexAlign;
                // Center places the row in the middle of the widest row's width, and right lines
                // its end up with the widest row's end; any value other than 0, 1 or 3 draws
                // nothing for the row.
                if (align != ALIGNMENT_ID_RIGHT) {
                    if (align == ALIGNMENT_ID_LEFT) {
                        canvas.drawText(rowText, x, baseline, textPaint);
                    } else if (align == ALIGNMENT_ID_CENTER) {
                        canvas.drawText(rowText, x + ((data.x - bounds.width()) / 2.0f), baseline, textPaint);
                    }
                } else {
                    canvas.drawText(rowText, (x + data.x) - bounds.width(), baseline, textPaint);
                }
                // Advancing by height plus descent gives every row the same pitch, set by the
                // tallest row.
                baseline += data.y + textPaint.descent();
            }
        }
    }

    /**
     * Renders rows so each spreads across the widest row's word width: the leftover width is
     * shared equally between the gaps, on top of one space width per gap. The bitmap is the widest
     * row plus three heights across, with one height of left padding and two to the right.
     */
    private void drawJustifyText() {
        PointF data = maxTextWidthHeightForJustify();
        float baseline = data.y - (textPaint.descent() + textPaint.ascent()) / 2.0f;
        int bitmapWidth = (int) (data.x + data.y * 3.0f);
        int bitmapHeight = (int) ((data.y + textPaint.descent()) * normalText.size()) + (int) data.y;
        textBitmap = Bitmap.createBitmap(Math.max(bitmapWidth, 1), Math.max(bitmapHeight, 1), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(textBitmap);
        if (normalText != null) {
            // Largest word count of any row; rows with fewer words get extra space before their
            // last word below.
            int maxLine = getMaxLine();
            for (int k = 0; k < normalText.size(); k++) {
                float x = data.y;
                int sumWidth = 0;
                ArrayList<String> rowStr = normalText.get(k);
                Iterator it = rowStr.iterator();
                while (it.hasNext()) {
                    String stringVal = (String) it.next();
                    char charAt = stringVal.charAt(0);
                    if (charAt == '\n') {
                        stringVal = stringVal.substring(1, stringVal.length());
                    }
                    Rect bounds = new Rect();
                    // Measures the word without its last character, the trailing space added by
                    // getNormalizedText, so sumWidth counts only the visible words.
                    textPaint.getTextBounds(stringVal.substring(0, stringVal.length() - 1), 0, stringVal.length() - 1, bounds);
                    sumWidth += bounds.width();
                }
                // A one-word row has no gaps, so only the space width is used. Example: widest
                // width 400, this row's words 280 across in 4 words gives gaps of 40 plus a space.
                float wordGap = (((rowStr.size() - 1) == 0 ? 0.0f : (data.x - sumWidth) / (rowStr.size() - 1)) + textPaint.measureText(" "));
                for (int i = 0; i < normalText.get(k).size(); i++) {
                    String stringVal = normalText.get(k).get(i);
                    char charAt = stringVal.charAt(0);
                    if (charAt == '\n') {
                        stringVal = stringVal.substring(1, stringVal.length());
                    }
                    Rect bounds = new Rect();
                    textPaint.getTextBounds(stringVal, 0, stringVal.length(), bounds);
                    canvas.drawText(stringVal, x, baseline, textPaint);
                    // In a row with fewer words than maxLine, after the second-to-last word the
                    // pen moves right one space width per missing word, e.g. 2 spaces for a 2-word
                    // row when maxLine is 4.
                    if (maxLine != normalText.get(k).size() && i == normalText.get(k).size() - 2) {
                        x += (maxLine - normalText.get(k).size()) * textPaint.measureText(" ");
                    }
                    // The pen advances by the word's ink width, not its advance, plus the shared
                    // gap.
                    x += bounds.width() + wordGap;
                }
                baseline += data.y + textPaint.descent();
            }
        }
    }

    /**
     * Returns the static map itself, the same object every overlay reads.
     */
    public static HashMap<Integer, Typeface> getFonts() {
        return allFonts;
    }

    private int getMaxLine() {
        int max = 0;
        if (this.normalText != null) {
            for (int i = 0; i < this.normalText.size(); i++) {
                max = Math.max(this.normalText.get(i).size(), max);
            }
        }
        return max;
    }

    /**
     * Double-brace initialization builds an anonymous HashMap subclass keyed 0 to 41; each
     * construction of a TextOverlay loads every typeface again from the app assets and replaces
     * the static map.
     */
    private static void initFonts() {
        allFonts = new HashMap<Integer, Typeface>() {
            {
                put(0, Typeface.createFromAsset(QuasatroApplication.get().getAssets(), "fonts/RobotoRegular.ttf"));
                put(1, Typeface.createFromAsset(QuasatroApplication.get().getAssets(), "fonts/Amatic-Bold.ttf"));
                put(2, Typeface.createFromAsset(QuasatroApplication.get().getAssets(), "fonts/AmaticSC-Regular.ttf"));
                put(3, Typeface.createFromAsset(QuasatroApplication.get().getAssets(), "fonts/AnnieUseYourTelescope.ttf"));
                put(4, Typeface.createFromAsset(QuasatroApplication.get().getAssets(), "fonts/Baloo-Regular.ttf"));
                put(5, Typeface.createFromAsset(QuasatroApplication.get().getAssets(), "fonts/BerkshireSwash-Regular.ttf"));
                put(6, Typeface.createFromAsset(QuasatroApplication.get().getAssets(), "fonts/CabinSketch-Bold.ttf"));
                put(7, Typeface.createFromAsset(QuasatroApplication.get().getAssets(), "fonts/Caveat-Bold.ttf"));
                put(8, Typeface.createFromAsset(QuasatroApplication.get().getAssets(), "fonts/ComingSoon.ttf"));
                put(9, Typeface.createFromAsset(QuasatroApplication.get().getAssets(), "fonts/FreckleFace-Regular.ttf"));
                put(10, Typeface.createFromAsset(QuasatroApplication.get().getAssets(), "fonts/FrederickatheGreat.ttf"));
                put(11, Typeface.createFromAsset(QuasatroApplication.get().getAssets(), "fonts/FredokaOne-Regular.ttf"));
                put(12, Typeface.createFromAsset(QuasatroApplication.get().getAssets(), "fonts/JotiOne-Regular.ttf"));
                put(13, Typeface.createFromAsset(QuasatroApplication.get().getAssets(), "fonts/Kranky.ttf"));
                put(14, Typeface.createFromAsset(QuasatroApplication.get().getAssets(), "fonts/MountainsofChristmas-Bold.ttf"));
                put(15, Typeface.createFromAsset(QuasatroApplication.get().getAssets(), "fonts/PatrickHand-Regular.ttf"));
                put(16, Typeface.createFromAsset(QuasatroApplication.get().getAssets(), "fonts/Rochester-Regular.ttf"));
                put(17, Typeface.createFromAsset(QuasatroApplication.get().getAssets(), "fonts/TheGirlNextDoor.ttf"));
                put(18, Typeface.createFromAsset(QuasatroApplication.get().getAssets(), "fonts/BalooBhaina-Regular.ttf"));
                put(19, Typeface.createFromAsset(QuasatroApplication.get().getAssets(), "fonts/Anton.ttf"));
                put(20, Typeface.createFromAsset(QuasatroApplication.get().getAssets(), "fonts/DawningofaNewDay.ttf"));
                put(21, Typeface.createFromAsset(QuasatroApplication.get().getAssets(), "fonts/TrashHand.TTF"));
                put(22, Typeface.createFromAsset(QuasatroApplication.get().getAssets(), "fonts/Edo.ttf"));
                put(23, Typeface.createFromAsset(QuasatroApplication.get().getAssets(), "fonts/GoudyBookletter1911.otf"));
                put(24, Typeface.createFromAsset(QuasatroApplication.get().getAssets(), "fonts/HaloHandletter.otf"));
                put(25, Typeface.createFromAsset(QuasatroApplication.get().getAssets(), "fonts/Impact_Label.ttf"));
                put(26, Typeface.createFromAsset(QuasatroApplication.get().getAssets(), "fonts/LeagueGothic-CondensedItalic.otf"));
                put(27, Typeface.createFromAsset(QuasatroApplication.get().getAssets(), "fonts/Niconne-Regular.ttf"));
                put(28, Typeface.createFromAsset(QuasatroApplication.get().getAssets(), "fonts/Blackout-Midnight.ttf"));
                put(29, Typeface.createFromAsset(QuasatroApplication.get().getAssets(), "fonts/NixieOne-Regular.otf"));
                put(30, Typeface.createFromAsset(QuasatroApplication.get().getAssets(), "fonts/OpenSans-Bold.ttf"));
                put(31, Typeface.createFromAsset(QuasatroApplication.get().getAssets(), "fonts/OstrichSans-Black.otf"));
                put(32, Typeface.createFromAsset(QuasatroApplication.get().getAssets(), "fonts/Palitoon.otf"));
                put(33, Typeface.createFromAsset(QuasatroApplication.get().getAssets(), "fonts/Peace_sans.otf"));
                put(34, Typeface.createFromAsset(QuasatroApplication.get().getAssets(), "fonts/PlayfairDisplay-Black.otf"));
                put(35, Typeface.createFromAsset(QuasatroApplication.get().getAssets(), "fonts/Silverfake.otf"));
                put(36, Typeface.createFromAsset(QuasatroApplication.get().getAssets(), "fonts/Ritaglio.ttf"));
                put(37, Typeface.createFromAsset(QuasatroApplication.get().getAssets(), "fonts/Sacramento-Regular.ttf"));
                put(38, Typeface.createFromAsset(QuasatroApplication.get().getAssets(), "fonts/Raleway-Black.ttf"));
                put(39, Typeface.createFromAsset(QuasatroApplication.get().getAssets(), "fonts/IndieFlower.ttf"));
                put(40, Typeface.createFromAsset(QuasatroApplication.get().getAssets(), "fonts/Underwood_champion.ttf"));
                put(41, Typeface.createFromAsset(QuasatroApplication.get().getAssets(), "fonts/NimbusSanL-Bol.otf"));
            }
        };
    }

    /**
     * shadowValue / 20 sets both the x and y offset of a black shadow with the given alpha; the
     * default 50 gives offset 2.5 with blur radius 3.49 on API 21 and later, or radius 0.625 below
     * it. On API 21 and later letter spacing is also reapplied from the current flag.
     */
    private void initShadowLayer(int shadowAlpha) {
        float shadowDegree = this.shadowValue / 20.0f;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            if (this.textSpacingInit) {
                this.textPaint.setLetterSpacing(this.spacingValue / 100.0f);
            } else {
                this.textPaint.setLetterSpacing(0.0f);
            }
            this.textPaint.setShadowLayer(shadowDegree + 0.99f, shadowDegree, shadowDegree, Color.argb(shadowAlpha, 0, 0, 0));
            return;
        }
        this.textPaint.setShadowLayer(shadowDegree / 4.0f, shadowDegree, shadowDegree, Color.argb(shadowAlpha, 0, 0, 0));
    }

    /**
     * Returns a new matrix with textMatrix's values, its translation re-expressed as an offset
     * from boundingRect's center divided by the bounds' width and height, so
     * createMatrixFromRotate can map it onto bounds of another size. Example: x 700 in bounds 1000
     * wide centered at 500 becomes 0.2.
     */
    public Matrix applyMatrixToAnotherScreen() {
        PointF point = getTranslation();
        float modX = point.x - this.boundingRect.centerX();
        float modY = point.y - this.boundingRect.centerY();
        float scalerModX = modX / this.boundingRect.width();
        float scalerModY = modY / this.boundingRect.height();
        Matrix tmp = new Matrix();
        float[] values = new float[9];
        this.textMatrix.getValues(values);
        values[2] = scalerModX;
        values[5] = scalerModY;
        tmp.setValues(values);
        return tmp;
    }

    /**
     * Draws nothing until a bitmap exists and always returns 0.
     */
    @Override
    public int draw(Canvas canvas) {
        if (this.textBitmap != null) {
            canvas.drawBitmap(this.textBitmap, this.textMatrix, this.bitmapPaint);
        }
        return 0;
    }

    /**
     * Reports the paint's own alignment, which initTextPaint sets to LEFT and this class does not
     * change elsewhere; row alignment comes from textToolbarIndexAlign through the drawing
     * position.
     */
    public Paint.Align getAlignment() {
        return this.textPaint.getTextAlign();
    }

    /**
     * values[1] holds minus scale times sine and values[0] scale times cosine, so with equal scale
     * on both axes atan2 yields the negative of the matrix rotation, matching the sign rotateText
     * takes: rotateText by pi/2 posts -90 degrees, giving values[0] = 0, values[1] = 1 and a
     * result of 90.
     */
    public float getAngleInDegrees() {
        float[] tmp = new float[9];
        this.textMatrix.getValues(tmp);
        return (float) Math.toDegrees(Math.atan2(tmp[1], tmp[0]));
    }

    public String getEnteredText() {
        return this.enteredText;
    }

    public int getFontIndex() {
        return this.fontIndex;
    }

    // Wraps the words into rows that fit the bounding width; too long words are split.
    public void getNormalizedText() {
        // Each word that fits the full width starts a new row, followed by later words while each
        // fits the remaining width and has no newline. Example: width 100 and words measuring 30
        // and 50 with their spaces: the first leaves 70, the second fits and leaves 20. The method
        // ends by rendering, so each re-wrap also redraws.
        this.normalText = new ArrayList<>();
        int i = 0;
        float boundingWidth = this.boundingRect.width();
        while (i < this.words.size()) {
            // A word wider than the whole bounding width is cut into pieces, one per row; the rest
            // that fits takes the last row. The breakChars > 0 check stops the loop when not even
            // one character fits.
            int breakChars = this.textPaint.breakText(this.words.get(i), true, boundingWidth, null);
            if (breakChars < this.words.get(i).length()) {
                String rest = this.words.get(i);
                while (!rest.equals("") && breakChars < rest.length() && breakChars > 0) {
                    this.normalText.add(new ArrayList(Collections.singletonList(rest.substring(0, breakChars))));
                    rest = rest.substring(breakChars, rest.length());
                    breakChars = this.textPaint.breakText(rest, true, boundingWidth, null);
                }
                // The last piece of a split word gets the trailing space the other pieces lack,
                // and always takes its own row.
                if (!rest.equals("")) {
                    this.normalText.add(new ArrayList(Collections.singletonList(rest + " ")));
                }
            } else {
                float remainBoundingWidth = boundingWidth - this.textPaint.measureText(this.words.get(i) + " ");
                this.normalText.add(new ArrayList(Collections.singletonList(this.words.get(i) + " ")));
                int next = i + 1;
                if (next < this.words.size()) {
                    int nextBreakChars = this.textPaint.breakText(this.words.get(next), true, remainBoundingWidth, null);
                    while (true) {
                        int k = i + 1;
                        // Stops at the end of the list, at a word the remaining width would cut,
                        // or at a word carrying a newline, which therefore starts its own row.
                        if (k >= this.words.size() || nextBreakChars != this.words.get(k).length() || this.words.get(k).contains("\n")) {
                            break;
                        }
                        this.normalText.get(this.normalText.size() - 1).add(this.words.get(k) + " ");
                        remainBoundingWidth -= this.textPaint.measureText(this.words.get(k) + " ");
                        int afterNext = k + 1;
                        if (afterNext < this.words.size()) {
                            nextBreakChars = this.textPaint.breakText(this.words.get(afterNext), true, remainBoundingWidth, null);
                        }
                        // Moving i onto the consumed word keeps the outer loop from placing it
                        // again.
                        i = k;
                    }
                }
            }
            i++;
        }
        setTextBoardImage();
    }

    /**
     * Re-wraps and redraws with the current paint, shadow included, before returning the bitmap.
     */
    public Bitmap getOriginalBitmap() {
        getNormalizedText();
        return this.textBitmap;
    }

    public int getShadowAlphaValue() {
        return this.shadowAlphaValue;
    }

    public float getShadowValue() {
        return this.shadowValue;
    }

    /**
     * Returns 0 below API 21, where letter spacing is not applied.
     */
    public float getSpacing() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            return this.spacingValue;
        }
        return 0.0f;
    }

    public float getSpacingValue() {
        return this.spacingValue;
    }

    /**
     * A zero radius clears the shadow layer on textPaint, and it stays cleared until
     * initShadowLayer runs again through initTextPaint, setAlpha or setShadow.
     */
    public Bitmap getTextBitmap() {
        this.textPaint.setShadowLayer(0.0f, 0.0f, 0.0f, Color.argb(0, 0, 0, 0));
        getNormalizedText();
        return this.textBitmap;
    }

    public int getTextColor() {
        return this.textPaint.getColor();
    }

    public Matrix getTextMatrix() {
        return this.textMatrix;
    }

    public float getTextSize() {
        return this.textPaint.getTextSize();
    }

    public int getTextToolbarIndexAlign() {
        return this.textToolbarIndexAlign;
    }

    /**
     * The matrix translation, which is where the bitmap's top-left corner (0, 0) lands on the
     * canvas.
     */
    public PointF getTranslation() {
        float[] tmp = new float[9];
        this.textMatrix.getValues(tmp);
        return new PointF(tmp[2], tmp[5]);
    }

    /**
     * Builds a fresh paint from the stored fields. setAlpha must follow setColor, since setColor
     * also replaces the alpha; the shadow is added only when textShadowInit is true. Nothing is
     * redrawn here.
     */
    public void initTextPaint() {
        this.textPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG | Paint.LINEAR_TEXT_FLAG);
        this.textPaint.setStyle(Paint.Style.FILL);
        this.textPaint.setColor(this.textColor);
        this.textPaint.setTextSize(this.textSize);
        this.textPaint.setAlpha((int) (this.shadowAlphaValue * 2.55f));
        this.textPaint.setTextAlign(Paint.Align.LEFT);
        this.textPaint.setTypeface(allFonts.get(this.fontIndex));
        this.textPaint.setAntiAlias(true);
        this.textPaint.setFilterBitmap(true);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            if (this.textSpacingInit) {
                this.textPaint.setLetterSpacing(this.spacingValue / 100.0f);
            } else {
                this.textPaint.setLetterSpacing(0.0f);
            }
        }
        if (this.textShadowInit) {
            initShadowLayer((int) (this.shadowAlphaValue * 2.55f));
        }
        this.bitmapPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        this.bitmapPaint.setFilterBitmap(true);
    }

    /**
     * Splits the output of addSpaces at each single space, with the remainder after the last space
     * as the last word. Example: "ab \ncd" gives "ab" and "\ncd"; empty text gives no words.
     */
    public void initWords() {
        this.words = new ArrayList<>();
        String allText = addSpaces();
        while (!allText.equals("")) {
            int spaceIndex = allText.indexOf(" ");
            this.words.add(allText.substring(0, spaceIndex == -1 ? allText.length() : spaceIndex));
            if (spaceIndex == -1) {
                allText = "";
            } else {
                allText = allText.substring(spaceIndex + 1, allText.length());
            }
        }
    }

    /**
     * Translates relative to the current matrix so a bitmap at the origin ends up centered in
     * boundingRect. Example: center (540, 960) and a 200 by 80 bitmap give a move of (440, 920).
     * Needs textBitmap to exist.
     */
    public void initialMove() {
        this.textMatrix.postTranslate(this.boundingRect.centerX() - (this.textBitmap.getWidth() / 2.0f), this.boundingRect.centerY() - (this.textBitmap.getHeight() / 2.0f));
    }

    public boolean isFirstInit() {
        return this.firstInit;
    }

    public boolean isTextShadowInit() {
        return this.textShadowInit;
    }

    public boolean isTextSpacingInit() {
        return this.textSpacingInit;
    }

    public boolean isUserEditedText() {
        return this.userEditedText;
    }

    /**
     * An empty bundle leaves everything as is. The flags come first so later setters honor them.
     * Several setters redraw with the old text on the way; the matrix is restored after them,
     * overwriting their moves, and setEnteredText only stores, so the final initWords and
     * getNormalizedText rebuild rows from the restored text and size.
     */
    public void loadParams(Bundle savedInstanceState) {
        if (savedInstanceState.keySet().size() > 0) {
            setIsFirstInit(savedInstanceState.getBoolean(KEY_FIRST_INIT));
            setIsTextShadowInit(savedInstanceState.getBoolean(KEY_TEXT_SHADOW_INIT));
            setIsTextSpacingInit(savedInstanceState.getBoolean(KEY_TEXT_SPACING_INIT));
            setIsUserEditedText(savedInstanceState.getBoolean(KEY_EDITED_TEXT));
            setTypeface(savedInstanceState.getInt(KEY_FONT_INDEX));
            setTextToolbarIndexAlign(savedInstanceState.getInt(KEY_TOOLBAR_INDEX_ALIGN));
            setAlpha(savedInstanceState.getInt(KEY_SHADOW_ALPHA_VALUE));
            setShadow(savedInstanceState.getFloat(KEY_SHADOW_VALUE));
            setTextColor(savedInstanceState.getInt(KEY_TEXT_COLOR));
            setSpacing(savedInstanceState.getFloat(KEY_SPACING_VALUE));
            setTextSize(savedInstanceState.getFloat(KEY_TEXT_SIZE));
            setEnteredText(savedInstanceState.getString(KEY_ENTERED_TEXT));
            setMatrixValues(savedInstanceState.getFloatArray(KEY_MATRIX_VALUES));
            initWords();
            getNormalizedText();
        }
    }

    public float[] matrixValues() {
        float[] mat = new float[9];
        this.textMatrix.getValues(mat);
        return mat;
    }

    /**
     * Returns the widest and the tallest row ink bounds, each row measured as one concatenated
     * string; starting both at 1 keeps the sizes drawAlignText derives from them nonzero when
     * there are no rows.
     */
    public PointF maxTextWidthHeight() {
        PointF data = new PointF(1.0f, 1.0f);
        for (int i = 0; i < this.normalText.size(); i++) {
            String rowstr = "";
            Iterator it = this.normalText.get(i).iterator();
            while (it.hasNext()) {
                rowstr = rowstr + ((String) it.next());
            }
            Rect bounds = new Rect();
            this.textPaint.getTextBounds(rowstr, 0, rowstr.length(), bounds);
            data.y = Math.max(bounds.height(), data.y);
            data.x = Math.max(bounds.width(), data.x);
        }
        return data;
    }

    /**
     * x is the largest sum of per-word ink widths in a row and y the tallest single word; both
     * start at 0, so no rows give 0 by 0.
     */
    public PointF maxTextWidthHeightForJustify() {
        PointF data = new PointF(0.0f, 0.0f);
        for (int i = 0; i < this.normalText.size(); i++) {
            float widthForJustify = 0.0f;
            Iterator it = this.normalText.get(i).iterator();
            while (it.hasNext()) {
                String word = (String) it.next();
                Rect bounds = new Rect();
                this.textPaint.getTextBounds(word, 0, word.length(), bounds);
                widthForJustify += bounds.width();
                data.y = Math.max(bounds.height(), data.y);
            }
            data.x = Math.max(widthForJustify, data.x);
        }
        return data;
    }

    /**
     * A post-translation, so the offset is in canvas pixels whatever the rotation and scale.
     */
    public void moveText(PointF newPos) {
        this.textMatrix.postTranslate(newPos.x, newPos.y);
    }

    /**
     * Maps the overlay onto new bounds: the translation keeps its relative place around the
     * center, and text size scales by the width ratio, e.g. 40 going from 1080 to 1920 wide
     * becomes about 71.1. Equal bounds change nothing. setBoundingRect runs last so it re-wraps
     * and redraws with the new size and width.
     */
    public void orientationChanged(RectF prevBounds, RectF currBounds) {
        float[] mat = createMatrixFromRotate(applyMatrixToAnotherScreen(), currBounds);
        if (!prevBounds.equals(currBounds)) {
            setTextSize(getTextSize() * (currBounds.width() / prevBounds.width()));
            setMatrixValues(mat);
            setBoundingRect(currBounds);
        }
    }

    /**
     * Rotates about rotationCenter by moving that point to the origin, rotating and moving it
     * back; the angle is negated and turned into degrees, so positive radians turn
     * counterclockwise on a y-down screen.
     */
    public void rotateText(float angleInRadians, PointF rotationCenter) {
        float modX = rotationCenter.x;
        float modY = rotationCenter.y;
        this.textMatrix.postTranslate(-modX, -modY);
        this.textMatrix.postRotate((float) Math.toDegrees(-angleInRadians));
        this.textMatrix.postTranslate(modX, modY);
    }

    /**
     * Counterpart of loadParams with the same keys; the color is read from the paint, so it
     * carries the alpha set by setAlpha.
     */
    public Bundle saveTextParams() {
        Bundle bundleParams = new Bundle();
        bundleParams.putBoolean(KEY_FIRST_INIT, isFirstInit());
        bundleParams.putBoolean(KEY_TEXT_SPACING_INIT, isTextSpacingInit());
        bundleParams.putBoolean(KEY_TEXT_SHADOW_INIT, isTextShadowInit());
        bundleParams.putBoolean(KEY_EDITED_TEXT, isUserEditedText());
        bundleParams.putInt(KEY_FONT_INDEX, getFontIndex());
        bundleParams.putInt(KEY_TOOLBAR_INDEX_ALIGN, getTextToolbarIndexAlign());
        bundleParams.putInt(KEY_TEXT_COLOR, getTextColor());
        bundleParams.putInt(KEY_SHADOW_ALPHA_VALUE, getShadowAlphaValue());
        bundleParams.putFloat(KEY_SHADOW_VALUE, getShadowValue());
        bundleParams.putFloat(KEY_SPACING_VALUE, getSpacingValue());
        bundleParams.putFloat(KEY_TEXT_SIZE, getTextSize());
        bundleParams.putString(KEY_ENTERED_TEXT, getEnteredText());
        bundleParams.putFloatArray(KEY_MATRIX_VALUES, matrixValues());
        return bundleParams;
    }

    /**
     * Redraws from the existing rows, since alignment does not change wrapping.
     */
    public void setAlignment(int align) {
        this.textToolbarIndexAlign = align;
        setTextBoardImage();
    }

    /**
     * Sets the text alpha and, when the shadow is on, the shadow alpha, then redraws without
     * re-wrapping.
     */
    public void setAlpha(int shadowAlphaValue) {
        this.shadowAlphaValue = shadowAlphaValue;
        this.textPaint.setAlpha((int) (shadowAlphaValue * 2.55f));
        if (this.textShadowInit) {
            initShadowLayer((int) (this.shadowAlphaValue * 2.55f));
        }
        setTextBoardImage();
    }

    /**
     * A new width changes where rows break, so words and rows are rebuilt.
     */
    public void setBoundingRect(RectF bounding) {
        this.boundingRect = bounding;
        initWords();
        getNormalizedText();
    }

    /**
     * Stores and re-wraps; setEnteredText only stores and leaves rows and bitmap as they were.
     */
    public void setDrawingText(String text) {
        this.enteredText = text;
        initWords();
        getNormalizedText();
    }

    public void setEnteredText(String text) {
        this.enteredText = text;
    }

    public void setIsFirstInit(boolean flag) {
        this.firstInit = flag;
    }

    public void setIsTextShadowInit(boolean flag) {
        this.textShadowInit = flag;
    }

    public void setIsTextSpacingInit(boolean flag) {
        this.textSpacingInit = flag;
    }

    public void setIsUserEditedText(boolean userEditedText) {
        this.userEditedText = userEditedText;
    }

    public void setMatrixValues(float[] mat) {
        this.textMatrix.setValues(mat);
    }

    /**
     * With the shadow off only the value is kept; with it on, the layer is rebuilt at the current
     * alpha and the bitmap redrawn.
     */
    public void setShadow(float shadowValue) {
        this.shadowValue = shadowValue;
        if (this.textShadowInit) {
            initShadowLayer((int) (this.shadowAlphaValue * 2.55f));
            setTextBoardImage();
        }
    }

    /**
     * Takes effect only on API 21 or later with spacing enabled. Re-wraps, then shifts the matrix
     * by half the change in bitmap width so the bitmap keeps its center: 300 to 360 wide moves it
     * 30 left. Needs a bitmap already drawn.
     */
    public void setSpacing(float spacingValue) {
        this.spacingValue = spacingValue;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && this.textSpacingInit) {
            this.textPaint.setLetterSpacing(spacingValue / 100.0f);
            this.textPaint.setTextSize(this.textSize);
            float prevWidth = this.textBitmap.getWidth();
            getNormalizedText();
            this.textMatrix.postTranslate((prevWidth - this.textBitmap.getWidth()) / 2.0f, 0.0f);
        }
    }

    /**
     * Picks the renderer, then centers the bitmap once, the first time it renders text other than
     * the placeholder; clearing firstInit keeps later redraws from moving it again.
     */
    public void setTextBoardImage() {
        if (this.textToolbarIndexAlign != ALIGNMENT_ID_JUSTIFY) {
            drawAlignText();
        } else {
            drawJustifyText();
        }
        if (this.firstInit && !this.enteredText.equals(QuasatroApplication.get().getResources().getString(R.string.tap_here_to_type))) {
            initialMove();
            this.firstInit = false;
        }
    }

    public void setTextColor(int textColor) {
        this.textColor = textColor;
        this.textPaint.setColor(textColor);
        correctBitmap();
    }

    /**
     * Neither re-wraps nor redraws; orientationChanged and loadParams follow it with calls that
     * do.
     */
    public void setTextSize(float textSize) {
        this.textSize = textSize;
        this.textPaint.setTextSize(this.textSize);
    }

    /**
     * Clamps the scaled size between MIN_TEXT_SIZE and MAX_TEXT_SIZE, re-wraps, then keeps
     * textZoomPoint fixed by scaling the translation's offset from it by the bitmap's width and
     * height ratios. Example: translation (100, 100), zoom point (200, 200), bitmap 200 by 100
     * growing to 300 by 150: offset -100 scaled by 1.5 gives a new translation of (50, 50).
     */
    public void setTextSizeFromZoom(float scaleFactor, PointF textZoomPoint) {
        float prevWidth = this.textBitmap.getWidth();
        float prevHeight = this.textBitmap.getHeight();
        float newTextSize = getTextSize() * scaleFactor;
        if (newTextSize > MAX_TEXT_SIZE) {
            newTextSize = MAX_TEXT_SIZE;
        } else if (newTextSize < MIN_TEXT_SIZE) {
            newTextSize = MIN_TEXT_SIZE;
        }
        this.textSize = newTextSize;
        this.textPaint.setTextSize(newTextSize);
        initWords();
        getNormalizedText();
        float scaleWidth = this.textBitmap.getWidth() / prevWidth;
        float scaleHeight = this.textBitmap.getHeight() / prevHeight;
        float[] mat = new float[9];
        this.textMatrix.getValues(mat);
        float centerX = mat[2];
        float centerY = mat[5];
        float translationX = centerX - textZoomPoint.x;
        float translationY = centerY - textZoomPoint.y;
        // The two post-translations add up to (scale - 1) times the offset.
        this.textMatrix.postTranslate(-translationX, -translationY);
        this.textMatrix.postTranslate(translationX * scaleWidth, translationY * scaleHeight);
    }

    public void setTextToolbarIndexAlign(int textToolbarIndexAlign) {
        this.textToolbarIndexAlign = textToolbarIndexAlign;
    }

    /**
     * Re-wraps with the new glyph widths, reusing the words list since the text is unchanged; an
     * index missing from allFonts yields a null typeface from the map.
     */
    public void setTypeface(int index) {
        this.fontIndex = index;
        this.textPaint.setTypeface(allFonts.get(index));
        getNormalizedText();
    }
}
