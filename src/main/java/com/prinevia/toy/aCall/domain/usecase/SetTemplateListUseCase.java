/*
 * Declares the template saver; after storing, listeners learn of the new list through an
 * OnChangedEvent on EventBus.
 */
package com.prinevia.toy.aCall.domain.usecase;

import com.prinevia.toy.aCall.domain.entity.TemplateItem;

import java.util.List;

/**
 * Stores the template list and posts it as an OnChangedEvent.
 */
public interface SetTemplateListUseCase {
  void setTemplateList(List<TemplateItem> items);

  class OnChangedEvent {
    public final List<TemplateItem> items;

    public OnChangedEvent(List<TemplateItem> items) {
      this.items = items;
    }
  }
}
