/*
 * Extends EditText with a clear icon drawn as the right compound drawable. The icon shows only
 * while the field has focus and text, and lifting a finger over it empties the field. init loads
 * the icon, then adds a touch listener, the text watchers and a focus listener, each of which
 * re-runs manageClearButton. A second watcher, on by default, deletes newly inserted text that
 * holds a character outside the allowed ranges and shows a toast.
 */
package com.evdavan.sdk.ui.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import com.evdavan.sdk.util.StringUtil2;
import com.evdavan.sdk.util.ToastUtil;

public class EditTextWithClearButton extends EditText {

    /**
     * Starts true, so the filter watcher is always attached during init; later calls to
     * setFilterEmoji only switch its check on or off.
     */
    private boolean isFilterEmoji = true;
    private Context mContext;
    /**
     * The icon needs explicit bounds because setCompoundDrawables, unlike its intrinsic-bounds
     * variant, draws with the bounds the drawable already has.
     */
    private Drawable mDrawable;

    public EditTextWithClearButton(Context context) {
        super(context);
        this.mContext = context;
        init();
    }

    public EditTextWithClearButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.mContext = context;
        init();
    }

    public EditTextWithClearButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.mContext = context;
        init();
    }

    /**
     * Listening to the input
     */
    private void addTextWatcher() {
        addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable editable) {
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
                manageClearButton();
            }
        });

        if (isFilterEmoji) {
            addTextChangedListener(new TextWatcher() {
                // This is the cursor position taken before each edit; the text between it and the
                // cursor after the edit is treated as the newly inserted span.
                int preCursor = 0;

                public void afterTextChanged(Editable s) {
                    // For example, with the cursor at 3 and two characters typed, index is 5 and
                    // characters 3 to 4 are checked.
                    int index = getSelectionStart();
                    // Only edits that move the cursor forward are checked; deletions and edits
                    // behind the cursor are skipped.
                    if (isFilterEmoji && index > preCursor) {
                        String input = s.subSequence(preCursor, index).toString();
                        boolean containsEmoji = false;
                        if (!StringUtil2.isEmpty(input)) {
                            int len = input.length();
                            for (int i = 0; i < len; i++) {
                                char codePoint = input.charAt(i);
                                // The allowed characters are NUL, tab, LF, CR, 0x20 to 0xD7FF and
                                // 0xE000 to 0xFFFD. Any other char, such as a UTF-16 surrogate
                                // half, marks the span.
                                if (!(codePoint == 0x0 ||
                                        codePoint == 0x9 ||
                                        codePoint == 0xA ||
                                        codePoint == 0xD ||
                                        (codePoint >= 0x20 && codePoint <= 0xD7FF) ||
                                        (codePoint >= 0xE000 && codePoint <= 0xFFFD) || (codePoint >= 0x10000
                                        && codePoint <= 0x10FFFF))) {
                                    containsEmoji = true;
                                    break;
                                }
                            }
                        }

                        if (containsEmoji) {
                            // The whole inserted span is removed, not only the rejected character.
                            // The watchers re-run for this deletion, but the cursor doesn't move
                            // forward, so the span is not checked again.
                            s.delete(preCursor, index);
                            ToastUtil.show(mContext, "不能输入特殊表情！");
                        }
                    }

                }

                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                    preCursor = getSelectionStart();
                }

                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }
            });
        }
    }

    /**
     * Initialize the Cancel button
     */
    private void init() {
        // Initialize the icon
        mDrawable = this.getResources().getDrawable(getResId("lib_clear_edit", "drawable"));
        mDrawable.setBounds(0, 0, mDrawable.getIntrinsicWidth(), mDrawable.getIntrinsicHeight());

        // At construction the field has no focus, so this call starts with the icon removed.
        manageClearButton();

        this.setOnTouchListener(new OnTouchListener() {

            public boolean onTouch(View v, MotionEvent event) {
                EditTextWithClearButton et = EditTextWithClearButton.this;

                // Slot 2 is the right drawable; when it is null the icon is hidden and the touch
                // is passed on.
                if (et.getCompoundDrawables()[2] == null) {
                    return false;
                }
                // Only the finger-lift event can clear the field, so a press alone does nothing.
                if (event.getAction() != MotionEvent.ACTION_UP) {
                    return false;
                }
                // The hit zone is one icon width just inside the right padding; with width 400,
                // padding 10 and a 40 px icon, a lift at x above 350 clears the field.
                if (event.getX() > et.getWidth() - et.getPaddingRight() - mDrawable.getIntrinsicWidth()) {
                    et.setText("");
                    removeClearButton();
                }
                // Returning false in every case lets the EditText still handle the touch for focus
                // and cursor placement.
                return false;
            }

        });

        // The watchers are added here in init; the filter reads isFilterEmoji on each edit, so
        // setFilterEmoji takes effect after construction.
        this.addTextWatcher();

        this.setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                manageClearButton();
            }
        });
    }

    /**
     * Determine whether the empty button needs to be set
     */
    private void manageClearButton() {
        // The icon is hidden when the text is empty or the field lacks focus, and shown only when
        // both conditions fail.
        if (this.getText().toString().equals("") || !isFocused()) {
            removeClearButton();
        } else {
            addClearButton();
        }
    }

    /**
     * Show the clear button
     */
    protected void addClearButton() {
        // Only the right slot is replaced; the left, top and bottom drawables keep their current
        // values.
        this.setCompoundDrawables(this.getCompoundDrawables()[0], this.getCompoundDrawables()[1], mDrawable, this.getCompoundDrawables()[3]);
    }

    protected int getResId(String variableName, String resourceName) {
        // Looks up a resource by name in the context's package; getIdentifier returns 0 when no
        // such resource exists.
        return this.getResources().getIdentifier(variableName, resourceName, mContext.getPackageName());
    }

    /**
     * Remove Cancel button
     */
    protected void removeClearButton() {
        this.setCompoundDrawables(this.getCompoundDrawables()[0], this.getCompoundDrawables()[1], null, this.getCompoundDrawables()[3]);
    }

    // set whether or not the emoji need to be filtered
    public void setFilterEmoji(boolean isFilterEmoji) {
        this.isFilterEmoji = isFilterEmoji;
    }

    public void updateClearDrawable(int resId) {
        // The new icon is shown at once, whatever the focus or text; the next text or focus change
        // runs manageClearButton again and may hide it.
        mDrawable = mContext.getResources().getDrawable(resId);
        mDrawable.setBounds(0, 0, mDrawable.getIntrinsicWidth(), mDrawable.getIntrinsicHeight());
        addClearButton();
    }
}
