/*
 * Declares a show and hide pair for a loading indicator; each implementation decides what is
 * displayed.
 */
package com.jalsavio.fragments;

public interface LoadingIndicator {

    public void show();
    public void hide();

}
