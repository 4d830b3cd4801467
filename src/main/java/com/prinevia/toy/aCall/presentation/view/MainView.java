/*
 * Lets a page set the toolbar name, rebuild the menu, or close the app.
 */
package com.prinevia.toy.aCall.presentation.view;

/**
 * The main window, as its pages reach it.
 */
public interface MainView {
  void showNameAtToolbar(String name);

  void closeApp();

  void refreshMenu(int menuId);
}
