package com.garneto.host;

import com.garneto.axonlib.base.AxonEditText;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowTextView;

/** ENGINE STAND-IN (see Engine): the edit box's native. */
@Implements(AxonEditText.class)
public class ShadowAxonEditText extends ShadowTextView {
    @Implementation
    protected static void nativeInsertText(String text) {
        Engine.hear("AxonEditText.nativeInsertText", text);
    }
}
