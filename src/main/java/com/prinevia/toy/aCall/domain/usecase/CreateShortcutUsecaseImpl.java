/*
 * Builds and publishes one dynamic launcher shortcut through ShortcutManagerCompat. The label
 * falls back to the app title when the name is null or empty. The icon follows the same
 * photo-or-built-in rule that the main page uses.
 */
package com.prinevia.toy.aCall.domain.usecase;

import android.content.Context;
import android.content.Intent;

import androidx.core.content.pm.ShortcutInfoCompat;
import androidx.core.content.pm.ShortcutManagerCompat;
import androidx.core.graphics.drawable.IconCompat;

import com.prinevia.toy.aCall.R;
import com.prinevia.toy.aCall.domain.entity.ProfileItem;
import com.prinevia.toy.aCall.presentation.view.activity.MainActivity;

import java.util.Collections;

/**
 * Publishes the one shortcut that opens MainActivity, labelled and drawn after the profile; the
 * fixed id makes a later call update it. A null profile means the stored one.
 */
public class CreateShortcutUsecaseImpl {
  static final String SHORTCUT_ID = "call_profile";

  public void create(Context context, ProfileItem profile) {
    if (profile == null) {
      profile = new GetMyProfileUseCaseImpl().getMyProfile();
    }
    // GetMyProfileUseCaseImpl gives "" for an unset name, so an empty store ends up labelled with
    // the app title.
    String label = profile.getName();
    if (label == null || label.length() <= 0) {
      label = context.getString(R.string.app_title);
    }
    IconCompat icon;
    // Example: photoRes -1 with no photo falls to getResource(-1), which returns the default
    // account icon; photoRes 4 uses built-in icon 4 even when a photo is set.
    if (profile.getPhotoRes() < 0 && profile.getPhoto() != null) {
      icon = IconCompat.createWithBitmap(profile.getPhoto());
    } else {
      icon = IconCompat.createWithResource(context,
          new GetResourceFromIconIDUseCaseImpl(context).getResource(profile.getPhotoRes()));
    }
    Intent intent = new Intent(context, MainActivity.class).setAction(Intent.ACTION_MAIN);
    ShortcutInfoCompat shortcut = new ShortcutInfoCompat.Builder(context, SHORTCUT_ID)
        .setShortLabel(label).setIcon(icon).setIntent(intent).build();
    ShortcutManagerCompat.addDynamicShortcuts(context, Collections.singletonList(shortcut));
  }
}
