package com.dorvalia.base;

/**
 * T is the presenter type the view is bound to.
 */
public interface MvpView<T> {

    /**
     * Sets the presenter.
     *
     * @param presenter the presenter
     */
    void setPresenter(T presenter);


}
