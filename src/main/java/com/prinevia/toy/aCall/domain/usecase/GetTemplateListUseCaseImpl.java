/*
 * Parses the JSON array kept under "items" in the "templates" preferences into TemplateItems in
 * stored order, then posts them on the default EventBus. Subscribers must be registered before
 * execute runs.
 */
package com.prinevia.toy.aCall.domain.usecase;

import android.content.Context;

import com.prinevia.toy.aCall.domain.entity.TemplateItem;
import com.prinevia.toy.aCall.infra.repository.MyApplicationImpl;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

import static com.prinevia.toy.aCall.domain.usecase.SetTemplateListUseCaseImpl.*;

/**
 * Reads what SetTemplateListUseCaseImpl stored; nothing stored gives an empty list.
 */
public class GetTemplateListUseCaseImpl implements GetTemplateListUseCase {
  @Override
  public void execute() {
    String json = new MyApplicationImpl().getMyContext()
        .getSharedPreferences(PREFS_TEMPLATES, Context.MODE_PRIVATE).getString(KEY_ITEMS, "[]");
    ArrayList<TemplateItem> items = new ArrayList<>();
    try {
      JSONArray array = new JSONArray(json);
      for (int i = 0; i < array.length(); i++) {
        JSONObject o = array.getJSONObject(i);
        // optString gives "" for a missing text, so a template saved with a null text loads as
        // empty; bad JSON or a missing or non-numeric type becomes an IllegalStateException, and
        // nothing is posted.
        items.add(new TemplateItem(o.optString("mainText"), o.optString("subText"), o.getInt("type")));
      }
    } catch (JSONException e) {
      throw new IllegalStateException(e);
    }
    EventBus.getDefault().post(new OnLoadedEvent(items));
  }
}
