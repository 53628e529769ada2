/*
 * Wraps an EditText with a status line beneath it and checks its text as a name, email, password
 * or password confirmation. The type, hint, warning text and whether checking runs at all come
 * from the ValidatedEditText styleable. When checking is on, focus, text and layout changes each
 * call updateView and also notify the focus listener. updateView shows the hint in a neutral color
 * while the user is editing, and the pink warning once the field is left with invalid text. Key
 * and editor actions go to a separate key listener without being consumed.
 */
package com.velritia.eraser.tool.utils;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Rect;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import quasatro.R;

import us.quasatro.utils.L;

public class ValidatedEditText extends LinearLayout
{
    /**
     * Order matters: the XML vetType integer indexes values(), and inputType below is indexed by
     * ordinal.
     */
    private enum Type
    {
        NAME,
        EMAIL,
        PASSWORD,
        CONFIRM_PASSWORD
    }
    
    private final View layout;
    private EditText editText;
    private TextView warning;
    private String hint;
    private String warningMsg;
    private Type type;
    /**
     * When false, none of the focus, text or keyboard listeners are attached, so updateView is
     * never called.
     */
    private boolean isValidated;

    private OnValidatedEditTextFocusChangeListener focusChangeListener;
    private OnKeyChangeListener keyListener;

    /**
     * One entry per Type in ordinal order; both password types hide the typed characters.
     */
    private int inputType[] = new int[]{
            InputType.TYPE_CLASS_TEXT,
            InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS,
            InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD,
            InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD,
    };

    /**
     * find() with the ^ and $ anchors only succeeds on a whole-string match, and the part after
     * the last dot must be 2 to 6 letters.
     */
    private Pattern emailPattern = Pattern.compile("^[A-Z0-9._%+-]+@[A-Z0-9.-]+\\.[A-Z]{2,6}$", Pattern.CASE_INSENSITIVE);
    /**
     * Six to thirty letters or digits and nothing else, so "abc12" (5 characters) or any text with
     * a symbol fails.
     */
    private Pattern passwordPattern = Pattern.compile("^[a-zA-Z0-9]{6,30}$", Pattern.CASE_INSENSITIVE);
    /**
     * Field whose text a CONFIRM_PASSWORD item must equal; set through putPasswordItem.
     */
    private ValidatedEditText passwordItem;

    /**
     * Passing true forces the neutral style with the hint, whatever the text holds; passing false
     * lets validation() choose between the hint and the pink warning.
     */
    private void updateView(boolean needValidation)
    {
        
        // Empty text hides the status line but keeps its space, since INVISIBLE is used rather
        // than GONE.
        if (getText().length() > 0)
        {
            if (needValidation || validation())
            {
                warning.setTextColor(getResources().getColor(com.velritia.eraser.tool.R.color.black_light));
                warning.setText(hint);
                warning.setVisibility(View.VISIBLE);
                editText.setTextColor(getResources().getColor(com.velritia.eraser.tool.R.color.black_light));
            }
            else
            {
                warning.setTextColor(getResources().getColor(com.velritia.eraser.tool.R.color.pink));
                warning.setText(warningMsg);
                warning.setVisibility(View.VISIBLE);
                editText.setTextColor(getResources().getColor(com.velritia.eraser.tool.R.color.pink));
            }
        }
        else
        {
            warning.setVisibility(View.INVISIBLE);
        }
    }
    
    public ValidatedEditText(final Context context, @Nullable AttributeSet attrs)
    {
        super(context, attrs);
        
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.ValidatedEditText, 0, 0);
        
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        layout = inflater.inflate(com.velritia.eraser.tool.R.layout.view_validated_edittaxt, this, true);
        editText = layout.findViewById(com.velritia.eraser.tool.R.id.validated_edit_taxt);
        warning = layout.findViewById(com.velritia.eraser.tool.R.id.validated_warning_text);

        // Attribute values 0 to 3 map to NAME, EMAIL, PASSWORD and CONFIRM_PASSWORD; any other
        // value throws ArrayIndexOutOfBoundsException.
        type = Type.values()[a.getInt(R.styleable.ValidatedEditText_vetType, 0)];
        hint = a.getString(R.styleable.ValidatedEditText_vetHint);
        warningMsg = a.getString(R.styleable.ValidatedEditText_vetWarning);
        isValidated = a.getBoolean(R.styleable.ValidatedEditText_vetIsValidated, true);

        editText.setInputType(inputType[type.ordinal()]);

        editText.setHint(hint);
        warning.setText(warningMsg);
        if (isValidated)
        {
            editText.setOnFocusChangeListener(new OnFocusChangeListener()
            {
                @Override
                public void onFocusChange(View v, boolean hasFocus)
                {
                    try
                    {
                        // Gaining focus shows the neutral hint; losing focus shows the warning if
                        // the text is invalid.
                        updateView(hasFocus);
                        if (!hasFocus && focusChangeListener != null)
                        {
                            // The listener is notified only on focus loss, and always receives
                            // true as its second argument.
                            focusChangeListener.onFocusChange(ValidatedEditText.this, true);
                        }
                    }
                    catch (Exception ex)
                    {
                        // Exceptions from the update or the callback are logged and not rethrown.
                        L.e("ValidatedEditText.setOnFocusChangeListener: " + ex.getMessage());
                    }
                }
            });

            editText.addTextChangedListener(new TextWatcher()
            {
                @Override
                public void afterTextChanged(Editable s)
                {
                }

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after)
                {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count)
                {
                    // While typing, the style stays neutral, so the warning only appears on focus
                    // loss or when the keyboard hides; the listener is still told of every change.
                    updateView(true);
                    if (focusChangeListener != null) focusChangeListener.onFocusChange(ValidatedEditText.this, true);
                }
            });


            // for detect keyboard appearing
            layout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

                @Override
                public void onGlobalLayout() {

                    if (editText.isFocused()) {
                        Rect r = new Rect();
                        layout.getWindowVisibleDisplayFrame(r);
                        // Root height minus the visible frame height approximates the space
                        // covered by the soft keyboard.
                        int heightDiff = layout.getRootView().getHeight() - r.height();
                        // A difference under 300 pixels counts as no keyboard; e.g. a root of 1920
                        // and a visible height of 1800 give 120, so hidden.
                        boolean isKeyboardHidden = heightDiff < 300;

                        // With the keyboard shown the neutral hint stays; once it hides while the
                        // field is still focused, the text is checked and the listener notified.
                        updateView(!isKeyboardHidden);
                        if (isKeyboardHidden && focusChangeListener != null) focusChangeListener.onFocusChange(ValidatedEditText.this, true);
                    }
                }
            });
        }
        editText.setOnKeyListener(new OnKeyListener()
        {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event)
            {
                if (keyListener != null) keyListener.onKey(v, keyCode, event);
                // Returning false leaves the key event to the EditText's default handling.
                return false;
            }
        });

        editText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent keyEvent) {
                // The IME action id arrives in the listener's keyCode parameter, and the event may
                // be null for editor actions.
                if (keyListener != null) keyListener.onKey(v, actionId, keyEvent);
                return false;
            }
        });

        a.recycle();
    }
    
    public String getText()
    {
        return editText.getText().toString();
    }
    
    public boolean isValid()
    {
        return validation();
    }
    
    /**
     * EMAIL and PASSWORD use the patterns above. CONFIRM_PASSWORD compares with passwordItem and
     * stays false until putPasswordItem is called. NAME needs at least two characters.
     */
    private boolean validation()
    {
        String enteredText = editText.getText().toString();
        Matcher matcher;
        switch (type)
        {
            case EMAIL:
                matcher = emailPattern.matcher(enteredText);
                return matcher.find();
            case PASSWORD:
                matcher = passwordPattern.matcher(enteredText);
                return matcher.find();
            case CONFIRM_PASSWORD:
                if (passwordItem != null)
                {
                    return editText.getText().toString().equals(passwordItem.getText());
                }
                return false;
            case NAME:
                return enteredText.length() >= 2;
        }
        
        return false;
    }
    
    /**
     * Must be called on a CONFIRM_PASSWORD field before it can ever check as valid.
     */
    public void putPasswordItem(ValidatedEditText passwordItem)
    {
        this.passwordItem = passwordItem;
    }
    
    /**
     * Takes EditorInfo IME action constants; the chosen action then reaches the key listener
     * through onEditorAction.
     */
    public void setActionType(int imeAction)
    {
        editText.setImeOptions(imeAction);
    }

    /**
     * Overloads View.setOnFocusChangeListener with the custom listener type; notifications come
     * from the inner EditText's handlers, which exist only when vetIsValidated is true.
     */
    public void setOnFocusChangeListener(OnValidatedEditTextFocusChangeListener listener)
    {
        focusChangeListener = listener;
    }

    public void setOnKeyChangeListener(OnKeyChangeListener listener)
    {
        keyListener = listener;
    }
    
    public interface OnValidatedEditTextFocusChangeListener
    {
        void onFocusChange(ValidatedEditText view, boolean hasFocus);
    }

    public interface OnKeyChangeListener
    {
        void onKey(View v, int keyCode, KeyEvent event);
    }
}
