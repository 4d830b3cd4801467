/*
 * Lets EditTemplatePresenter fill in subject and body, choose the SMS or mail layout, and set the
 * title.
 */
package com.prinevia.toy.aCall.presentation.view;

/**
 * The template editor, as EditTemplatePresenter drives it.
 */
public interface EditTemplateView {
  void showSubject(String subject);

  void showBody(String body);

  void showSMSLayout();

  void showMailLayout();

  void showActivityTitle(String title);
}
