/*
 * Rebuilds the profile from the "my_profile" preferences using the keys SetMyProfileUseCaseImpl
 * defines. Missing keys give empty texts and photoRes -1, so the result is never null and the
 * built-in default icon is shown for it.
 */
package com.prinevia.toy.aCall.domain.usecase;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;

import com.prinevia.toy.aCall.domain.entity.ProfileItem;
import com.prinevia.toy.aCall.infra.repository.MyApplicationImpl;

import static com.prinevia.toy.aCall.domain.usecase.SetMyProfileUseCaseImpl.*;

/**
 * Reads the profile that SetMyProfileUseCaseImpl stored; with nothing stored it is empty, with
 * photoRes -1.
 */
public class GetMyProfileUseCaseImpl {
  public ProfileItem getMyProfile() {
    SharedPreferences pref = new MyApplicationImpl().getMyContext()
        .getSharedPreferences(PREFS_PROFILE, Context.MODE_PRIVATE);
    Bitmap photo = null;
    String encoded = pref.getString(KEY_PHOTO, null);
    // The photo is stored as Base64 text; bytes that are not an image give a null photo, since
    // decodeByteArray returns null for them.
    if (encoded != null) {
      byte[] bytes = Base64.decode(encoded, Base64.NO_WRAP);
      photo = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
    }
    return new ProfileItem(pref.getString(KEY_NAME, ""), pref.getString(KEY_TEL, ""),
        pref.getString(KEY_MAIL, ""), photo, pref.getInt(KEY_PHOTO_RES, -1));
  }
}
