package com.dorvalia.base;

/**
 * Presenter whose work runs while its view is resumed: subscribe starts it, unsubscribe drops it.
 */
public interface BasePresenter {

    void subscribe();

    void unsubscribe();

}
