package com.jalsavio.activities;

import android.graphics.Color;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;

class ImageButtonTouchListener implements View.OnTouchListener {

    final HomeActivity activity;

    ImageButtonTouchListener(HomeActivity activity) {
        this.activity = activity;
    }

    /**
     * Tints the button semi-transparent white (alpha 100 of 255) while pressed and clears it on
     * release or when the press is cancelled. Returning false lets the click still happen.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        ImageButton myButton = (ImageButton) v;
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            myButton.setColorFilter(Color.argb(100, 255, 255, 255));
        } else if (event.getAction() == MotionEvent.ACTION_UP
                || event.getAction() == MotionEvent.ACTION_CANCEL) {
            myButton.setColorFilter(null);
        }
        return false;
    }
}
