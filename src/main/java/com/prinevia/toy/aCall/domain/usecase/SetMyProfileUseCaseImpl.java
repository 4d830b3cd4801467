/*
 * Writes every profile field to the "my_profile" preferences in one edit. The key constants reach
 * GetMyProfileUseCaseImpl and ImportOldSharedPreference's store through static import, so a key
 * only needs changing here.
 */
package com.prinevia.toy.aCall.domain.usecase;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.util.Base64;

import com.prinevia.toy.aCall.domain.entity.ProfileItem;
import com.prinevia.toy.aCall.infra.repository.MyApplicationImpl;

import java.io.ByteArrayOutputStream;

/**
 * Stores the profile in the "my_profile" preferences; the photo is kept as a Base64 PNG.
 */
public class SetMyProfileUseCaseImpl {
  static final String PREFS_PROFILE = "my_profile";
  static final String KEY_NAME = "name";
  static final String KEY_TEL = "tel";
  static final String KEY_MAIL = "mail";
  static final String KEY_PHOTO = "photo";
  static final String KEY_PHOTO_RES = "photo_res";

  public void setMyProfile(ProfileItem item) {
    SharedPreferences pref = new MyApplicationImpl().getMyContext()
        .getSharedPreferences(PREFS_PROFILE, Context.MODE_PRIVATE);
    String photo = null;
    if (item.getPhoto() != null) {
      ByteArrayOutputStream out = new ByteArrayOutputStream();
      // PNG is lossless, so the quality value 100 has no effect.
      item.getPhoto().compress(Bitmap.CompressFormat.PNG, 100, out);
      photo = Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP);
    }
    // putString with null removes the key, so a profile without a photo erases the stored one and
    // a null name reads back as "". apply() updates memory at once, so an immediate getMyProfile
    // already sees the new values.
    pref.edit()
        .putString(KEY_NAME, item.getName())
        .putString(KEY_TEL, item.getTel())
        .putString(KEY_MAIL, item.getMail())
        .putString(KEY_PHOTO, photo)
        .putInt(KEY_PHOTO_RES, item.getPhotoRes())
        .apply();
  }
}
