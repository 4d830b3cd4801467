/*
 * Renders the stored profile and routes the page's taps to FirstViewPresenter, which drives the
 * page back through the FirstView methods. The presenter gets each lifecycle step, so call order
 * matters: views are found before the presenter is attached, and every permission result passes
 * through to it. Snackbars anchor on getView(), so they can only be shown while the view exists.
 */
package com.prinevia.toy.aCall.presentation.view.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.google.android.material.snackbar.Snackbar;
import com.prinevia.toy.aCall.R;
import com.prinevia.toy.aCall.domain.entity.ProfileItem;
import com.prinevia.toy.aCall.domain.usecase.GetResourceFromIconIDUseCaseImpl;
import com.prinevia.toy.aCall.presentation.presenter.FirstViewPresenter;
import com.prinevia.toy.aCall.presentation.view.FirstView;
import com.prinevia.toy.aCall.presentation.view.activity.EditProfileActivity;

/**
 * Main page: the profile's icon, name and number, a call button and the way to the editor.
 */
public class FirstViewFragment extends Fragment implements FirstView {
  /**
   * Created with the fragment, not the view, so it survives onDestroyView and receives the new
   * view through setView on the next onCreateView.
   */
  private final FirstViewPresenter mPresenter = new FirstViewPresenter();
  private ImageView imageIcon;
  private TextView textName;
  private TextView textTel;
  /**
   * Holds the last cancel snackbar so that hideSnackbarToCancelCall can dismiss it; it stays null
   * until one has been shown.
   */
  private Snackbar cancelSnackbar;

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    View view = inflater.inflate(R.layout.fragment_first_view, container, false);
    imageIcon = view.findViewById(R.id.image_profile_icon);
    textName = view.findViewById(R.id.text_profile_name);
    textTel = view.findViewById(R.id.text_profile_tel);

    view.findViewById(R.id.button_call).setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        mPresenter.startToCall();
      }
    });
    view.findViewById(R.id.button_edit_profile).setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        startActivity(new Intent(getContext(), EditProfileActivity.class));
      }
    });
    imageIcon.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // The chosen index comes back only as an EventBus OnLoadedEvent posted by the dialog; this
        // fragment does not receive it itself.
        new IconImageSelectDialogFragment().show(getChildFragmentManager(), "icon");
      }
    });

    // The view fields are set above because the presenter may call showProfile from within
    // onCreateView.
    mPresenter.setView(this);
    mPresenter.onCreateView();
    return view;
  }

  @Override
  public void onResume() {
    super.onResume();
    mPresenter.onResume();
  }

  @Override
  public void onPause() {
    super.onPause();
    mPresenter.onPause();
  }

  @Override
  public void onDestroyView() {
    super.onDestroyView();
    mPresenter.onDestroyView();
  }

  @Override
  public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
      @NonNull int[] grantResults) {
    // The request code and results pass through unchanged, so they match what the presenter gave
    // requestPermissionsFromPresenter.
    mPresenter.onRequestPermissionsResult(requestCode, permissions, grantResults);
  }

  @Override
  public Context getViewContext() {
    return getContext();
  }

  @Override
  public void showProfile(ProfileItem item) {
    textName.setText(item.getName());
    textTel.setText(item.getTel());
    // Follows the same rule as the shortcut: the bitmap appears only with a negative photoRes and
    // a photo. -1 without a photo gives the default account icon, and 0 or more gives that
    // built-in icon even when a photo exists.
    if (item.getPhotoRes() < 0 && item.getPhoto() != null) {
      imageIcon.setImageBitmap(item.getPhoto());
    } else {
      imageIcon.setImageResource(
          new GetResourceFromIconIDUseCaseImpl(getContext()).getResource(item.getPhotoRes()));
    }
  }

  @Override
  public void showSnackbar(String msg) {
    Snackbar.make(getView(), msg, Snackbar.LENGTH_SHORT).show();
  }

  @Override
  public void showSnackbarWithIntent(String msg, String action, final Intent intent) {
    Snackbar.make(getView(), msg, Snackbar.LENGTH_LONG).setAction(action, new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        startActivity(intent);
      }
    }).show();
  }

  @Override
  public void showSnackbarToCancelCall(String msg, String action) {
    // LENGTH_INDEFINITE keeps the snackbar up until its action calls cancelCall or
    // hideSnackbarToCancelCall dismisses it.
    cancelSnackbar = Snackbar.make(getView(), msg, Snackbar.LENGTH_INDEFINITE)
        .setAction(action, new View.OnClickListener() {
          @Override
          public void onClick(View v) {
            mPresenter.cancelCall();
          }
        });
    cancelSnackbar.show();
  }

  @Override
  public void hideSnackbarToCancelCall() {
    // Hiding before any cancel snackbar has been shown does nothing.
    if (cancelSnackbar != null) {
      cancelSnackbar.dismiss();
    }
  }

  @Override
  public void showAlertDialog(AlertDialog.Builder builder) {
    builder.show();
  }

  @Override
  public void showTermOfUse() {
    new AlertDialog.Builder(getContext()).setTitle(R.string.title_term_of_use)
        .setMessage(R.string.msg_term_of_use).setPositiveButton(android.R.string.ok, null).show();
  }

  @Override
  public int checkSelfPermissionFromPresenter(String permission) {
    // Gives PERMISSION_GRANTED or PERMISSION_DENIED for the fragment's context.
    return ContextCompat.checkSelfPermission(getContext(), permission);
  }

  @Override
  public boolean shouldShowRequestPermissionRationaleFromPresenter(String permission) {
    return shouldShowRequestPermissionRationale(permission);
  }

  @Override
  public void requestPermissionsFromPresenter(String[] permissions, int requestCode) {
    requestPermissions(permissions, requestCode);
  }

  @Override
  public void startActivityFromPresenter(Intent intent) {
    startActivity(intent);
  }

  @Override
  public void startActivityForResultFromPresenter(Intent intent, int requestCode) {
    startActivityForResult(intent, requestCode);
  }
}
