/*
 * Builds an alert dialog around a GridView with one cell per entry of icon_images. Each cell gets
 * its drawable from GetResourceFromIconIDUseCaseImpl by position. A tap posts that position on the
 * default EventBus and then closes, so the posted value is the same id that getResource and
 * photoRes use.
 */
package com.prinevia.toy.aCall.presentation.view.fragment;

import android.app.Dialog;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.prinevia.toy.aCall.R;
import com.prinevia.toy.aCall.domain.usecase.GetResourceFromIconIDUseCaseImpl;
import com.prinevia.toy.aCall.presentation.view.activity.EditProfileActivity;

import org.greenrobot.eventbus.EventBus;

/**
 * Shows the built-in icons in a grid; a tap posts the icon's id as an OnLoadedEvent and closes.
 */
public class IconImageSelectDialogFragment extends DialogFragment {

  /**
   * Despite its name, res holds the tapped position, which is an icon id and not a drawable
   * resource.
   */
  public static class OnLoadedEvent {
    public final int res;

    public OnLoadedEvent(int res) {
      this.res = res;
    }
  }

  @NonNull
  @Override
  public Dialog onCreateDialog(Bundle savedInstanceState) {
    // The array is needed here only for its length, so it is recycled at once; each cell looks its
    // drawable up again.
    TypedArray icons = getResources().obtainTypedArray(R.array.icon_images);
    final int count = icons.length();
    icons.recycle();
    final GetResourceFromIconIDUseCaseImpl getResourceUseCase =
        new GetResourceFromIconIDUseCaseImpl(requireContext());
    // Converts 64 dp to pixels, rounded: at density 2.0, 64*2 + 0.5 = 128.5 becomes 128.
    final int size = (int) (64 * getResources().getDisplayMetrics().density + 0.5f);

    GridView grid = new GridView(requireContext());
    grid.setNumColumns(EditProfileActivity.ICON_ROW_NUM);
    grid.setAdapter(new BaseAdapter() {
      @Override
      public int getCount() {
        return count;
      }

      @Override
      public Object getItem(int position) {
        return position;
      }

      @Override
      public long getItemId(int position) {
        return position;
      }

      @Override
      public View getView(int position, View convertView, ViewGroup parent) {
        // The adapter only ever returns ImageViews, so a reused view is one of them and only its
        // image changes.
        ImageView image = (ImageView) convertView;
        if (image == null) {
          image = new ImageView(parent.getContext());
          image.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, size));
        }
        image.setImageResource(getResourceUseCase.getResource(position));
        return image;
      }
    });
    grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
      @Override
      public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The fifth cell, for example, posts 4.
        EventBus.getDefault().post(new OnLoadedEvent(position));
        dismiss();
      }
    });
    return new AlertDialog.Builder(requireContext()).setTitle(R.string.label_icons).setView(grid).create();
  }
}
