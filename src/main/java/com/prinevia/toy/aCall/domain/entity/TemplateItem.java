/*
 * Carries one message template as two texts and a type code, exposing public fields alongside
 * accessors. SetTemplateListUseCaseImpl writes the fields straight to JSON and
 * GetTemplateListUseCaseImpl rebuilds items through the constructor, so these three fields are
 * everything that is stored.
 */
package com.prinevia.toy.aCall.domain.entity;

/**
 * A message template. type 0: SMS (subText is the body), type 1: mail (mainText is the subject,
 * subText the body).
 */
public class TemplateItem {
  public String mainText;
  public String subText;
  public int type;

  public TemplateItem(String mainText, String subText, int type) {
    this.mainText = mainText;
    this.subText = subText;
    this.type = type;
  }

  public String getMainText() {
    return mainText;
  }

  public void setMainText(String mainText) {
    this.mainText = mainText;
  }

  public String getSubText() {
    return subText;
  }

  public void setSubText(String subText) {
    this.subText = subText;
  }

  public int getType() {
    return type;
  }

  public void setType(int type) {
    this.type = type;
  }
}
