/*
 * A single-line text box whose keyboard Done action hides it and the soft keyboard, hands its text
 * to native code and clears it.
 */
package com.garneto.axonlib.base;

import android.content.Context;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

/**
 * Text box over the game; its text goes to the engine when typing is done.
 */
public class AxonEditText extends EditText
{
    public AxonEditText(Context context)
    {
        super(context);
        setSingleLine(true);
        setImeOptions(EditorInfo.IME_ACTION_DONE);
        setOnEditorActionListener(new TextView.OnEditorActionListener()
        {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event)
            {
                if (actionId == EditorInfo.IME_ACTION_DONE)
                {
                    // Returning true marks the action handled, so the keyboard's default Done
                    // handling does not also run.
                    hideEdit(true);
                    return true;
                }
                return false;
            }
        });
    }

    /**
     * With false the box just closes and its text stays for the next opening. With true the text
     * is sent once and cleared, so a second call sends an empty string.
     */
    public void hideEdit(boolean send)
    {
        setVisibility(View.GONE);
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null)
        {
            imm.hideSoftInputFromWindow(getWindowToken(), 0);
        }
        if (send)
        {
            nativeInsertText(getText().toString());
            setText("");
        }
    }

    /**
     * Implemented in the engine's native library; it receives the text as typed, possibly empty.
     */
    public static native void nativeInsertText(String text);
}
