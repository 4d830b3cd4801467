/*
 * Holds one contact's name, number, mail address and two possible pictures: a Bitmap photo and
 * photoRes, an index into the icon_images array. Readers show the photo only when photoRes is
 * negative and a photo exists. Otherwise photoRes picks a built-in icon, and only photoRes can
 * change after construction.
 */
package com.prinevia.toy.aCall.domain.entity;

import android.graphics.Bitmap;

/**
 * The contact that the app calls and writes to. photoRes is a built-in icon id, -1 for none.
 */
public class ProfileItem {
  private String name;
  private String tel;
  private String mail;
  private Bitmap photo;
  private int photoRes;

  public ProfileItem(String name, String tel, String mail, Bitmap photo, int photoRes) {
    this.name = name;
    this.tel = tel;
    this.mail = mail;
    this.photo = photo;
    this.photoRes = photoRes;
  }

  public String getName() {
    return name;
  }

  public String getTel() {
    return tel;
  }

  public String getMail() {
    return mail;
  }

  public Bitmap getPhoto() {
    return photo;
  }

  public int getPhotoRes() {
    return photoRes;
  }

  public void setPhotoRes(int photoRes) {
    this.photoRes = photoRes;
  }
}
