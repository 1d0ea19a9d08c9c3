package com.lormeren.ui.button;

/**
 * Called when a button is clicked.
 */
public interface IButtonCallBack {
    void onClick();
}
