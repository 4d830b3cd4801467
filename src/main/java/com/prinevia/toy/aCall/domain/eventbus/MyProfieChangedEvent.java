package com.prinevia.toy.aCall.domain.eventbus;

/**
 * Posted after the stored profile has changed; subscribers read the new profile from the store.
 */
public class MyProfieChangedEvent {
}
