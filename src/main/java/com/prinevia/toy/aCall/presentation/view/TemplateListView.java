/*
 * Lets TemplateListPresenter show the list and report through a snackbar. It can also start an
 * activity, which the fragment wraps in a chooser with the given title.
 */
package com.prinevia.toy.aCall.presentation.view;

import android.content.Context;
import android.content.Intent;

import com.prinevia.toy.aCall.domain.entity.TemplateItem;

import java.util.List;

/**
 * The template list page, as TemplateListPresenter drives it.
 */
public interface TemplateListView {
  Context getViewContext();

  void showView(List<TemplateItem> items);

  void showSnackbar(String msg);

  void throwStartActivity(Intent intent, String title);
}
