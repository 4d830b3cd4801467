/*
 * Edits one message template, either a new one or the one at the list position given by the
 * intent's "position" extra, which defaults to -1. An EditTemplatePresenter receives the view and
 * the position before its onCreate, and the activity implements EditTemplateView so the
 * presenter's calls can fill the subject, body and title and switch between the SMS and mail
 * layouts. Tapping SMS or Mail asks the presenter to select type 0 or 1. Save, delete and cancel
 * each show a toast and close the screen.
 */
package com.prinevia.toy.aCall.presentation.view.activity;

import android.content.Intent;
import android.content.res.ColorStateList;
import android.os.Build;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Space;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import com.google.android.material.textfield.TextInputLayout;
import com.prinevia.toy.aCall.R;
import com.prinevia.toy.aCall.presentation.presenter.EditTemplatePresenter;
import com.prinevia.toy.aCall.presentation.view.EditTemplateView;

/**
 * メッセージテンプレート編集画面 View
 */
public class EditTemplateActivity extends AppCompatActivity implements EditTemplateView {

	EditTemplatePresenter presenter;
	ColorStateList csActive, csInActive;

	EditText editTextSubject;
	EditText editTextBody;
	ImageView imageSMS;
	ImageView imageMail;
	LinearLayout layoutSMS;
	LinearLayout layoutMail;
	LinearLayout layoutDelete;
	TextView textSMS;
	TextView textMail;
	TextInputLayout textInputSubject;
	Space spaceSubject;
	Button buttonOK;
	Button buttonCancel;

	/**
	 * Static, and set again by each onCreate from the application context; used for the SMS and
	 * Mail label colors.
	 */
	static int ACTIVE_COLOR;
	static int IN_ACTIVE_COLOR;
	final float ACTIVE_ALPHA = 1.0f;
	final float IN_ACTIVE_ALPHA = 0.3f;
	/**
	 * Marks a new template when the intent carries no position.
	 */
	final int POSITION_ADD_NEW = -1;

	Toolbar toolbar;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_edit_template);
		// タイトル設定
		toolbar = findViewById(R.id.toolbar);
		toolbar.setTitle(R.string.title_edit_template);
		setSupportActionBar(toolbar);
		// Android 15以降はappbarに48dp分のpaddingを加える
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.VANILLA_ICE_CREAM) {
			findViewById(R.id.appbar)
					.setPadding(0, (int)(getResources().getDisplayMetrics().density * 48f + 0.5f), 0, 0);
		}

		ACTIVE_COLOR = ContextCompat.getColor(getApplicationContext(), R.color.colorPrimaryDark);
		IN_ACTIVE_COLOR = ContextCompat.getColor(getApplicationContext(), R.color.colorLightGrey);
		// Active icons are tinted colorPrimary while active labels use colorPrimaryDark; both use
		// light grey when inactive.
		csActive = ColorStateList.valueOf(ContextCompat.getColor(this, R.color.colorPrimary));
		csInActive = ColorStateList.valueOf(ContextCompat.getColor(this, R.color.colorLightGrey));

		editTextSubject = findViewById(R.id.editText_subject);
		editTextBody = findViewById(R.id.editText_body);
		textSMS = findViewById(R.id.text_sms);
		textMail = findViewById(R.id.text_mail);
		imageSMS = findViewById(R.id.image_sms);
		imageMail = findViewById(R.id.image_mail);
		layoutSMS = findViewById(R.id.layout_sms);
		layoutMail = findViewById(R.id.layout_mail);
		layoutDelete = findViewById(R.id.layout_delete);
		textInputSubject = findViewById(R.id.text_input_subject);
		spaceSubject = findViewById(R.id.space_subject);
		buttonOK = findViewById(R.id.button_ok);
		buttonCancel = findViewById(R.id.button_cancel);

		Intent intent = getIntent();
		int position = POSITION_ADD_NEW;
		// The extra is read only when an intent is present; otherwise the position stays -1.
		if(intent != null){
			position = intent.getIntExtra("position", POSITION_ADD_NEW);
		}

		presenter = new EditTemplatePresenter();
		presenter.setView(this, position);
		presenter.onCreate();

		// 0: SMS, 1: Mail
		layoutSMS.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				presenter.selectSMSorMail(0);
			}
		});

		layoutMail.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				presenter.selectSMSorMail(1);
			}
		});

		layoutDelete.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Deletes through the presenter before finishing, so the presenter acts while the
				// screen is still open.
				deleteTemplate();
				finish();
				Toast.makeText(v.getContext(), R.string.msg_deleted, Toast.LENGTH_SHORT).show();
			}
		});

		buttonOK.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Saving comes before finish, so the text is read while the fields still hold it.
				saveTemplate();
				Toast.makeText(v.getContext(), R.string.msg_saved, Toast.LENGTH_SHORT).show();
				finish();
			}
		});

		buttonCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Toast.makeText(v.getContext(), R.string.msg_canceled, Toast.LENGTH_SHORT).show();
				finish();
			}
		});

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Forwarded after the superclass call.
		presenter.onDestroy();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void showSubject(String subject) {
		editTextSubject.setText(subject);
	}

	@Override
	public void showBody(String body) {
		editTextBody.setText(body);
	}

	public void saveTemplate(){
		// In SMS mode the subject field is only hidden, so any text it still holds is passed along
		// with the body.
		String subject = editTextSubject.getText().toString();
		String body = editTextBody.getText().toString();
		presenter.saveTemplate(subject, body);
	}

	public void deleteTemplate(){
		presenter.deleteTemplate();
	}

	@Override
	public void showSMSLayout() {
		textSMS.setTextColor(ACTIVE_COLOR);
		imageSMS.setImageTintList(csActive);
		textMail.setTextColor(IN_ACTIVE_COLOR);
		imageMail.setImageTintList(csInActive);

		// The space is taken out of the layout with GONE, while the subject views are INVISIBLE
		// and keep their room.
		spaceSubject.setVisibility(View.GONE);
		textInputSubject.setVisibility(View.INVISIBLE);
		editTextSubject.setVisibility(View.INVISIBLE);
	}

	@Override
	public void showMailLayout() {
		textSMS.setTextColor(IN_ACTIVE_COLOR);
		imageSMS.setImageTintList(csInActive);
		textMail.setTextColor(ACTIVE_COLOR);
		imageMail.setImageTintList(csActive);

		spaceSubject.setVisibility(View.VISIBLE);
		textInputSubject.setVisibility(View.VISIBLE);
		editTextSubject.setVisibility(View.VISIBLE);
	}

	@Override
	public void showActivityTitle(String title) {
		// A null or empty title falls back to the app title.
		if((title != null) && (title.length() > 0)){
			toolbar.setTitle(title);
		}else{
			toolbar.setTitle(R.string.app_title);
		}
	}
}
