/*
 * Declares the template loader; the result comes not as a return value but as an OnLoadedEvent on
 * EventBus holding the loaded list.
 */
package com.prinevia.toy.aCall.domain.usecase;

import com.prinevia.toy.aCall.domain.entity.TemplateItem;

import java.util.List;

/**
 * Loads the stored template list and posts it as an OnLoadedEvent.
 */
public interface GetTemplateListUseCase {
  void execute();

  class OnLoadedEvent {
    public final List<TemplateItem> items;

    public OnLoadedEvent(List<TemplateItem> items) {
      this.items = items;
    }
  }
}
