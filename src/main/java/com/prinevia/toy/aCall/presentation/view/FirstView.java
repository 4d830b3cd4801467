/*
 * Exposes to FirstViewPresenter what only the fragment has: its Context, the profile display,
 * snackbars, dialogs, and the permission and activity-start calls. The FromPresenter methods
 * forward to the Fragment's own methods. Permission results therefore return to the fragment,
 * which passes them back to the presenter.
 */
package com.prinevia.toy.aCall.presentation.view;

import android.content.Context;
import android.content.Intent;

import androidx.appcompat.app.AlertDialog;

import com.prinevia.toy.aCall.domain.entity.ProfileItem;

/**
 * The main page, as FirstViewPresenter drives it.
 */
public interface FirstView {
  Context getViewContext();

  void showProfile(ProfileItem item);

  void showSnackbar(String msg);

  void showSnackbarWithIntent(String msg, String action, Intent intent);

  void showSnackbarToCancelCall(String msg, String action);

  void hideSnackbarToCancelCall();

  void showAlertDialog(AlertDialog.Builder builder);

  void showTermOfUse();

  int checkSelfPermissionFromPresenter(String permission);

  boolean shouldShowRequestPermissionRationaleFromPresenter(String permission);

  void requestPermissionsFromPresenter(String[] permissions, int requestCode);

  void startActivityFromPresenter(Intent intent);

  void startActivityForResultFromPresenter(Intent intent, int requestCode);
}
