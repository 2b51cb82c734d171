package com.jalsavio.views;

import android.content.Context;
import android.support.v7.widget.AppCompatEditText;
import android.util.AttributeSet;
import android.view.KeyEvent;

/**
 * An EditText that tells its {@link ImeBackListener} when the back key closes the keyboard. The
 * key is still passed on, so the keyboard closes as usual.
 */
public class ImeBackEditText extends AppCompatEditText {

    private ImeBackListener imeBackListener;

    public ImeBackEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setImeBackListener(ImeBackListener listener) {
        this.imeBackListener = listener;
    }

    @Override
    public boolean onKeyPreIme(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP
                && imeBackListener != null) {
            imeBackListener.onImeBack();
        }

        return super.onKeyPreIme(keyCode, event);
    }
}
