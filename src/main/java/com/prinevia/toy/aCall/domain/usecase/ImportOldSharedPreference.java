/*
 * Moves the earlier profile into the current store through SetMyProfileUseCaseImpl. Either a
 * stored name or a stored number is enough to import. The old preferences are left in place, so
 * every call copies them over the current profile again.
 */
package com.prinevia.toy.aCall.domain.usecase;

import android.content.Context;
import android.content.SharedPreferences;

import com.prinevia.toy.aCall.domain.entity.ProfileItem;

/**
 * Copies the profile that earlier versions kept in the "aCall" preferences (keys "name", "tel",
 * "mail", "icon") into the profile store. Without a stored name or number nothing changes.
 */
public class ImportOldSharedPreference {
  static final String OLD_PREFS = "aCall";
  private final Context mContext;

  public ImportOldSharedPreference(Context context) {
    mContext = context;
  }

  public void execute() {
    SharedPreferences old = mContext.getSharedPreferences(OLD_PREFS, Context.MODE_PRIVATE);
    if (!old.contains("name") && !old.contains("tel")) {
      return;
    }
    // The photo is null, so saving removes any stored photo and the icon id alone decides the
    // picture.
    ProfileItem item = new ProfileItem(old.getString("name", ""), old.getString("tel", ""),
        old.getString("mail", ""), null, old.getInt("icon", -1));
    new SetMyProfileUseCaseImpl().setMyProfile(item);
  }
}
