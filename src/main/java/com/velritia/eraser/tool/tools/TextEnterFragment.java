/*
 * Lets the user type or edit the text. onViewCreated builds an overlay from the arguments and
 * fills the EditText from it. On a first entry it empties the field, hides the overlay with alpha
 * 0 and disables Done. A watcher then enables Done only while the text has some non-blank
 * character. Done marks the text as edited, stores it without leading spaces and pops back with
 * the saved params. The keyboard is shown when the view is created and hidden on pause and on any
 * menu click.
 */
package com.velritia.eraser.tool.tools;

import android.graphics.RectF;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;

import com.velritia.eraser.tool.R;
import com.velritia.eraser.tool.base.ToolFragment;
import com.velritia.eraser.tool.base.TransitionMode;
import com.velritia.eraser.tool.general.Validator;
import com.velritia.eraser.tool.overlays.TextOverlay;

import us.quasatro.canvas.Canvas;

public class TextEnterFragment extends ToolFragment
{
    private EditText editText;
    /**
     * Built from the arguments; it carries the font, text and flags that Done saves back out.
     */
    private TextOverlay textOverlay;

    @Override
    protected int getLayout()
    {
        return R.layout.fragment_tool_text_enter;
    }

    @Override
    protected int getToolID()
    {
        return Validator.TOOL_ID_TEXT;
    }

    @Override
    protected void initCanvases(Canvas canvas)
    {
        quasatroCanvas = Validator.resize(canvas, Validator.CanvasScale.CANVAS_SCALE_SCREEN);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);

        // Instantiate text overlay
        RectF boundingRect = quasatroCanvas.layer().boundingRect();
        textOverlay = new TextOverlay(boundingRect);
        canvasOverlay.addDrawable(textOverlay);

        // Load previous text params
        textOverlay.loadParams(getArgumentsBundle());
        canvasOverlay.invalidate();

        // Set typeface
        editText = view.findViewById(R.id.text_enter_edit_txt);
        // The field uses the font at the overlay's font index in TextOverlay.allFonts, so typing
        // looks like the placed text.
        editText.setTypeface(TextOverlay.allFonts.get(textOverlay.getFontIndex()));

        // First entry: nothing has been confirmed yet, so the field starts empty, Done is off and
        // the overlay stays invisible at alpha 0.
        if (!textOverlay.isUserEditedText())
        {
            topToolbar.enableMenuItem(R.id.tool_done, false);
            editText.setText("");
            textOverlay.setAlpha(0);
        }
        else
        {
            editText.setText(textOverlay.getEnteredText());
        }

        // Puts the cursor after the last character, e.g. at 5 for "Hello".
        editText.setSelection(editText.getText().length());
        editText.setRawInputType(InputType.TYPE_CLASS_TEXT);
        editText.setCursorVisible(true);

        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void afterTextChanged(Editable editable) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Blank input keeps Done off: "   " has length 3 but trims to length 0.
                boolean enabled = (editText.getText().toString().length() > 0) && (String.valueOf(s).trim().length() != 0);
                topToolbar.enableMenuItem(R.id.tool_done, enabled);
            }
        });

        showKeyboard(editText);
    }

    @Override
    public void onPause()
    {
        super.onPause();

        hideKeyboard();
    }

    @Override
    public void onToolbarMenuClicked(MenuItem item)
    {
        // Runs before the item check, so the keyboard closes for every item, not only Done.
        hideKeyboard();

        if (item.getItemId() == R.id.tool_done)
        {
            if (!textOverlay.isUserEditedText())
            {
                // First confirmation: the text becomes edited and the overlay is shown at alpha
                // 100, the top of the 0–100 slider range. The first-init flag is cleared for the
                // setAlpha call and set again right after.
                textOverlay.setIsUserEditedText(true);
                textOverlay.setIsFirstInit(false);
                textOverlay.setAlpha(100);
                textOverlay.setIsFirstInit(true);
            }
            //save text content
            textOverlay.setEnteredText(editText.getText().toString().replaceFirst("^ *", ""));
            //save text parameters
            Bundle args = textOverlay.saveTextParams();
            // The text was stored with only leading spaces removed, e.g. "  Hi " becomes "Hi ".
            // The bundle carries it back to the screen below.
            communicator.createTransition(null, TransitionMode.POP, args);
        }
    }
}
