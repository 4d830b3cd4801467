/*
 * Serialises templates into a JSON array of objects holding mainText, subText and type, and
 * replaces the stored string with it. It then posts OnChangedEvent carrying the caller's own list,
 * so the list's order is the stored order.
 */
package com.prinevia.toy.aCall.domain.usecase;

import android.content.Context;

import com.prinevia.toy.aCall.domain.entity.TemplateItem;
import com.prinevia.toy.aCall.infra.repository.MyApplicationImpl;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.List;

/**
 * Keeps the list as a JSON array under "items" in the "templates" preferences.
 */
public class SetTemplateListUseCaseImpl implements SetTemplateListUseCase {
  static final String PREFS_TEMPLATES = "templates";
  static final String KEY_ITEMS = "items";

  @Override
  public void setTemplateList(List<TemplateItem> items) {
    JSONArray array = new JSONArray();
    try {
      for (TemplateItem item : items) {
        // JSONObject.put drops a null text from the object, so that text reloads as "".
        array.put(new JSONObject().put("mainText", item.mainText).put("subText", item.subText)
            .put("type", item.type));
      }
    } catch (JSONException e) {
      throw new IllegalStateException(e);
    }
    new MyApplicationImpl().getMyContext().getSharedPreferences(PREFS_TEMPLATES, Context.MODE_PRIVATE)
        .edit().putString(KEY_ITEMS, array.toString()).apply();
    EventBus.getDefault().post(new OnChangedEvent(items));
  }
}
