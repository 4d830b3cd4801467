/*
 * Lets code without a Context of its own reach one through getMyContext.
 */
package com.prinevia.toy.aCall.domain.repository;

import android.content.Context;

/**
 * Gives the application context to classes that have no context of their own.
 */
public interface MyApplication {
  Context getMyContext();
}
