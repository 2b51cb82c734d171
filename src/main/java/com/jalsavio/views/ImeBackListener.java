package com.jalsavio.views;

/**
 * Notified when the keyboard's back key is pressed while an {@link ImeBackEditText} has focus.
 */
public interface ImeBackListener {
    public void onImeBack();
}
