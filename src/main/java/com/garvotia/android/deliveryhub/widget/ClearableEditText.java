/*
 * All three constructors run init. It loads the platform close icon, sizes it to the text, and
 * adds a watcher that shows or hides the icon as the right compound drawable whenever the text
 * becomes empty or non-empty. onTouchEvent treats a release inside the strip at the right edge as
 * a tap on the icon.
 */
package com.garvotia.android.deliveryhub.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.EditText;

/**
 * EditText with a clear icon at its right end while it holds text; tapping the icon empties it.
 */
public class ClearableEditText extends EditText {

    /**
     * A single drawable shared across show and hide; its bounds also give the tap width used in
     * onTouchEvent.
     */
    private Drawable clearIcon;

    public ClearableEditText(Context context) {
        super(context);
        init(context);
    }

    public ClearableEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public ClearableEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context) {
        clearIcon = context.getResources().getDrawable(android.R.drawable.ic_menu_close_clear_cancel);
        // The icon is sized to the text so it does not make the field taller.
        int size = (int) getTextSize();
        clearIcon.setBounds(0, 0, size, size);
        // Sets the starting state, since any text from XML attributes was applied by the super
        // constructor before the watcher existed.
        showClearIcon(length() > 0);
        addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                showClearIcon(s.length() > 0);
            }
        });
    }

    private void showClearIcon(boolean show) {
        Drawable[] drawables = getCompoundDrawables();
        // Keeps the left, top and bottom drawables and swaps only the right one.
        setCompoundDrawables(drawables[0], drawables[1], show ? clearIcon : null, drawables[3]);
    }

    /**
     * A touch released over the icon clears the text and is not passed on as a click.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The icon sits just left of the right padding. With a width of 400, right padding of 10
        // and a 30-pixel icon, any x from 360 up counts. Only the release is tested, and only
        // while the icon is shown.
        if (getCompoundDrawables()[2] != null && event.getAction() == MotionEvent.ACTION_UP
                && event.getX() >= getWidth() - getPaddingRight() - clearIcon.getBounds().width()) {
            // Clearing fires the watcher, which hides the icon again.
            setText("");
            return true;
        }
        // Every other touch keeps EditText's normal behavior, such as moving the cursor.
        return super.onTouchEvent(event);
    }
}
