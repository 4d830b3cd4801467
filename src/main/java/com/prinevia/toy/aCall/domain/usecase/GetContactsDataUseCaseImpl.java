/*
 * Reads a picked contact through several ContentResolver queries. The contact row gives its id and
 * display name, then that id drives a phone query, an e-mail query and a photo stream.
 * putContactData fills the fields and the getters hand them out, so it must run first; a new
 * instance answers null everywhere.
 */
package com.prinevia.toy.aCall.domain.usecase;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.ContactsContract;

import java.io.InputStream;

/**
 * Reads a contact chosen in the contacts picker: display name, first phone number, first e-mail
 * address and photo, each null where the contact has none.
 */
public class GetContactsDataUseCaseImpl {
  private String name;
  private String tel;
  private String mail;
  private Bitmap photo;

  /**
   * The picker's result carries a contact URI, which is the form putContactData expects.
   */
  public static Intent getContactPickerIntent() {
    return new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI);
  }

  public void putContactData(Uri uri, Context context) {
    ContentResolver resolver = context.getContentResolver();
    String id = null;
    try (Cursor c = resolver.query(uri, new String[] {ContactsContract.Contacts._ID,
        ContactsContract.Contacts.DISPLAY_NAME}, null, null, null)) {
      if (c != null && c.moveToFirst()) {
        id = c.getString(0);
        name = c.getString(1);
      }
    }
    // An unknown URI leaves every field as it was, null on a new instance, and runs no further
    // query.
    if (id == null) {
      return;
    }
    tel = readFirst(resolver, ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
        ContactsContract.CommonDataKinds.Phone.NUMBER,
        ContactsContract.CommonDataKinds.Phone.CONTACT_ID, id);
    mail = readFirst(resolver, ContactsContract.CommonDataKinds.Email.CONTENT_URI,
        ContactsContract.CommonDataKinds.Email.ADDRESS,
        ContactsContract.CommonDataKinds.Email.CONTACT_ID, id);
    Uri contact = Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_URI, id);
    // A contact without a photo gives a null stream, which leaves photo unchanged; any failure
    // while opening, decoding or closing sets it null.
    try (InputStream in = ContactsContract.Contacts.openContactPhotoInputStream(resolver, contact)) {
      if (in != null) {
        photo = BitmapFactory.decodeStream(in);
      }
    } catch (Exception e) {
      photo = null;
    }
  }

  /**
   * Returns the column from the first row whose contact id matches, in the provider's own order
   * since no sort is given, or null when no row matches.
   */
  private static String readFirst(ContentResolver resolver, Uri table, String column,
      String contactIdColumn, String id) {
    try (Cursor c = resolver.query(table, new String[] {column}, contactIdColumn + " = ?",
        new String[] {id}, null)) {
      return (c != null && c.moveToFirst()) ? c.getString(0) : null;
    }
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
}
