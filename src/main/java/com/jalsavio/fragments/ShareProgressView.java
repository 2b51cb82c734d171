/*
 * A two-method contract for showing and hiding a progress view.
 */
package com.jalsavio.fragments;

public interface ShareProgressView {

    public void show();
    public void hide();

}
