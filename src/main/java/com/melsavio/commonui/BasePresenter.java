package com.melsavio.commonui;

/**
 * Presenter of a screen. The screen (uiHandler) creates it and forwards its life cycle.
 */
public abstract class BasePresenter {

    protected IUIToastHandler uiHandler;

    public BasePresenter(IUIToastHandler uiHandler) {
        this.uiHandler = uiHandler;
        init();
    }

    /**
     * Called once from the constructor.
     */
    protected void init() {
    }

    /**
     * Binds the presenter to a (new) view.
     */
    public void attachView(IUIToastHandler uiHandler) {
        this.uiHandler = uiHandler;
    }

    /**
     * Called by the screen once its views are set up.
     */
    protected void onViewReady() {
    }

    public void onResume() {
    }

    public void onStop() {
    }
}
