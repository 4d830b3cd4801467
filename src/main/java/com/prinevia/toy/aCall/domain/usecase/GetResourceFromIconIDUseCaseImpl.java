/*
 * Looks an icon id up in the icon_images typed array and recycles the array after each lookup. Ids
 * outside 0 to length-1, such as -1, and entries without a resource give the default account icon.
 */
package com.prinevia.toy.aCall.domain.usecase;

import android.content.Context;
import android.content.res.TypedArray;

import com.prinevia.toy.aCall.R;

/**
 * Maps a built-in icon id, an index into the icon_images array, to its drawable.
 */
public class GetResourceFromIconIDUseCaseImpl {
  private final Context mContext;

  public GetResourceFromIconIDUseCaseImpl(Context context) {
    mContext = context;
  }

  public int getResource(int id) {
    TypedArray icons = mContext.getResources().obtainTypedArray(R.array.icon_images);
    int res = R.drawable.ic_account_circle_light_grey;
    if (0 <= id && id < icons.length()) {
      res = icons.getResourceId(id, res);
    }
    icons.recycle();
    return res;
  }
}
