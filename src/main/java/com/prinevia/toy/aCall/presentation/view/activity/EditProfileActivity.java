/*
 * Lets the user edit their own profile: name, phone number, mail address and an icon that is
 * either a preset icon id or a photo. Loading, saving, contact picking, permission results and
 * activity results are handed to an EditProfilePresenter created in onCreate, and lifecycle calls
 * are forwarded to it. The icon choice lives in two fields, mRes for a preset id and mPhoto for a
 * rounded bitmap; showing a preset icon clears mPhoto, and showing a photo resets mRes to -1.
 * Public methods let outside code fill the form, set the icon and run permission and
 * activity-for-result calls on this activity. Pressing OK builds a ProfileItem from the fields and
 * both icon values, saves it through the presenter and closes the screen.
 */
package com.prinevia.toy.aCall.presentation.view.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import com.prinevia.toy.aCall.R;
import com.prinevia.toy.aCall.domain.entity.ProfileItem;
import com.prinevia.toy.aCall.domain.usecase.GetContactsDataUseCaseImpl;
import com.prinevia.toy.aCall.domain.usecase.GetResourceFromIconIDUseCaseImpl;
import com.prinevia.toy.aCall.domain.usecase.GetRoundBitmapUseCaseImpl;
import com.prinevia.toy.aCall.presentation.presenter.EditProfilePresenter;
import com.prinevia.toy.aCall.presentation.view.fragment.IconImageSelectDialogFragment;

/**
 * プロフィール編集画面 View
 */
public class EditProfileActivity extends AppCompatActivity {

	private static final String TAG = "EditProfileActivity";

	private EditProfilePresenter mPresenter;
	private ProfileItem mProfile;
	private EditText editTextName;
	private EditText editTextTel;
	private EditText editTextMail;
	private Button buttonOK;
	private Button buttonCancel;
	private Button buttonAddressbook;
	private ImageView friendIcon;
	private LinearLayout friendLayout;
	/**
	 * Rounded bitmap of the chosen photo, or null once a preset icon is shown.
	 */
	private Bitmap mPhoto;
	private FragmentManager fragmentManager;
	private DialogFragment dialogFragment;

	private GetContactsDataUseCaseImpl getContactsDataUseCase;
	// アイコン画像
	public static final int ICON_ROW_NUM = 3;
	/**
	 * -1 means no preset icon; values of 0 or more are icon ids passed to
	 * GetResourceFromIconIDUseCaseImpl.
	 */
	private int mRes = -1;
	// パーミッションのリクエストコード
	private static final int PERMISSION_REQUEST_CONTACT = 2;

	Toolbar toolbar;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_edit_profile);
		// タイトル設定
		toolbar = findViewById(R.id.toolbar);
		toolbar.setTitle(R.string.title_edit_profile);
		// Android 15以降はappbarに48dp分のpaddingを加える
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.VANILLA_ICE_CREAM) {
			// 48dp converted to pixels and rounded to nearest: at density 2.75 it is 48 * 2.75 +
			// 0.5 = 132.5, cast to 132.
			findViewById(R.id.appbar)
					.setPadding(0, (int)(getResources().getDisplayMetrics().density * 48f + 0.5f), 0, 0);
		}

		editTextName = findViewById(R.id.editText_name);
		editTextTel = findViewById(R.id.editText_tel);
		editTextMail = findViewById(R.id.editText_mail_address);
		buttonOK = findViewById(R.id.button_ok);
		buttonCancel = findViewById(R.id.button_cancel);
		buttonAddressbook = findViewById(R.id.button_addressbook);
		friendIcon = findViewById(R.id.image_friend_icon);
		friendLayout = findViewById(R.id.image_friend_layout);

		// setActivity runs before the presenter's onCreate, so the presenter holds this activity
		// by the time its onCreate runs.
		mPresenter = new EditProfilePresenter();
		mPresenter.setActivity(this);
		mPresenter.onCreate();

		buttonOK.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Text fields are read as plain strings, possibly empty, and both icon fields are
				// passed along as they are.
				mProfile =  new ProfileItem(editTextName.getText().toString(),
						editTextTel.getText().toString(),
						editTextMail.getText().toString(),
						mPhoto, mRes);
				mPresenter.saveProfile(mProfile);
				// finish runs as soon as saveProfile returns, so the screen closes without waiting
				// for any later outcome of the save.
				finish();
			}
		});

		buttonCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				finish();
			}
		});

		buttonAddressbook.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(final View view) {
				// The button is disabled for 500 ms so a quick second tap cannot start a second
				// contact pick.
				buttonAddressbook.setEnabled(false);
				(new Handler()).postDelayed(new Runnable() {

					@Override
					public void run() {
						// 0.5秒間だけクリックを無効にする
						buttonAddressbook.setEnabled(true);
					}
				}, 500);
				mPresenter.pickContactWithIntent();
			}
		});

		friendLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Same 500 ms guard, here against opening the icon source dialog twice.
				friendLayout.setEnabled(false);
				(new Handler()).postDelayed(new Runnable() {

					@Override
					public void run() {
						// 0.5秒間だけクリックを無効にする
						friendLayout.setEnabled(true);
					}
				}, 500);
				showIconResourcePicker();
			}
		});

	}

	@Override
	protected void onResume() {
		super.onResume();
		// Each lifecycle call is forwarded to the presenter after the superclass call.
		mPresenter.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
		mPresenter.onPause();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		mPresenter.onDestroy();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return true;
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		return super.onOptionsItemSelected(item);
	}

	/**
	 * A preset icon id of 0 or more wins over a photo: photoRes 2 with a photo set shows icon 2
	 * and drops the photo. A photo alone is rounded before display and kept in mPhoto; with
	 * neither, a grey default icon is shown.
	 */
	public void showProfileToView(ProfileItem profile){
		mProfile = profile;
		editTextName.setText(profile.getName());
		editTextTel.setText(profile.getTel());
		editTextMail.setText(profile.getMail());
		Bitmap photo = profile.getPhoto();
		if(profile.getPhotoRes() >= 0){
			showIconImageWithIconID(profile.getPhotoRes());
			mRes = profile.getPhotoRes();
			mPhoto = null;
		}else if(photo != null){
			GetRoundBitmapUseCaseImpl getRoundBitmapUseCase = new GetRoundBitmapUseCaseImpl();
			Bitmap roundRawBitmap = getRoundBitmapUseCase.convert(photo);
			friendIcon.setImageBitmap(roundRawBitmap);
			mPhoto = roundRawBitmap;
			mRes = -1;
		}else{
			friendIcon.setImageResource(R.drawable.ic_account_circle_light_grey);
			mRes = -1;
		}
	}

	/**
	 * アイコンImageViewに決まったアイコンを選択した際にビューに表示するためのメソッド
	 * @param res アイコンのID
	 */
	public void showIconImageWithIconID(int res) {
		// The icon id is mapped to a drawable resource through the use case; the id, not the
		// drawable, is what is kept for saving.
		mRes = res;
		GetResourceFromIconIDUseCaseImpl getResourceFromIconIDUseCase = new GetResourceFromIconIDUseCaseImpl(this);
		int showIconRes = getResourceFromIconIDUseCase.getResource(res);
		friendIcon.setImageResource(showIconRes);
		mPhoto = null;
	}

	/**
	 * 端末内のデータから画像を選択してアイコンImageViewに選択画像を入れるためのメソッド
	 * @param uri 画像データが入ったUri
	 */
	public void showIconImageFromUri(Uri uri) {
		// On any failure, the ImageView keeps its previous image, and mPhoto and mRes keep their
		// values.
		Bitmap bitmap;
		try {
			bitmap = MediaStore.Images.Media.getBitmap(getContentResolver(), uri);
			// ビットマップをImageViewに設定
			GetRoundBitmapUseCaseImpl getRoundBitmapUseCase = new GetRoundBitmapUseCaseImpl();
			// The rounded copy, not the decoded original, is what gets kept and saved.
			Bitmap roundRawBitmap = getRoundBitmapUseCase.convert(bitmap);
			friendIcon.setImageBitmap(roundRawBitmap);
			mPhoto = roundRawBitmap;
			mRes = -1;
		} catch (Exception e) {
			return;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Every result, including REQUEST_IMAGE from invokePicturePicker, is passed to the
		// presenter.
		mPresenter.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * ダイアログを表示するメソッド
	 * @param builder 表示するダイアログのBuilder
	 */
	public void showAlertDialog(AlertDialog.Builder builder){
		builder.show();
	}

	@Override
	public void onRequestPermissionsResult(
			int requestCode, String permissions[], int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		// Forwarded after super so the presenter receives every permission result, whatever its
		// request code.
		mPresenter.onRequestPermissionsResult(requestCode, permissions, grantResults);
	}

	/**
	 * アイコンを選択するためのピッカーを表示する
	 */
	private void showIconResourcePicker(){
		// Index 0 is the picture entry and any other index opens the preset icons, matching the
		// order of this array.
		String[] items={getString(R.string.label_picture), getString(R.string.label_icons)};
		String title = getString(R.string.label_select);
		new AlertDialog.Builder(EditProfileActivity.this)
				.setTitle(title)
				.setItems(items, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						if(which == 0){
							invokePicturePicker();
						}else{
							invokeIconPicker();
						}
					}
				})
				.setNegativeButton("Cancel", null)
				.show();
	}

	/**
	 * デバイスの端末内にある画像から選択するためのピッカーを呼ぶ
	 */
	private void invokePicturePicker(){
		Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
		intent.addCategory(Intent.CATEGORY_OPENABLE);
		intent.setType("image/*");
		// The chosen image comes back through onActivityResult with request code REQUEST_IMAGE.
		startActivityForResult(intent, EditProfilePresenter.REQUEST_IMAGE);
	}

	/**
	 * アプリ内部の準備されたアイコンから選択するためのピッカーを呼ぶ
	 */
	private void invokeIconPicker(){
		// Shows the preset icon dialog with the support fragment manager and returns at once.
		fragmentManager = getSupportFragmentManager();
		dialogFragment = new IconImageSelectDialogFragment();
		dialogFragment.show(fragmentManager, "test alert dialog");
	}

	/**
	 * 目的のパーミッションが与えられているかを確認するメソッド
	 * @param perm パーミッションの文字列
	 * @return パーミッション有無を示す int
	 */
	public int checkSelfPermissionFromPresenter(String perm) {
		// Returns PackageManager.PERMISSION_GRANTED or PackageManager.PERMISSION_DENIED.
		return ContextCompat.checkSelfPermission(this, perm);
	}

	/**
	 * パーミッションのリクエストをするメソッド
	 * @param perms パーミッションの文字列
	 * @param requestCode リクエストコード
	 */
	public void requestPermissionsFromPresenter(String[] perms, int requestCode){
		// The user's answer arrives in onRequestPermissionsResult with the same request code.
		requestPermissions(perms, requestCode);
	}

	/**
	 * 目的のパーミッションが説明が必要かどうかを判定するメソッド
	 * @param perm パーミッションの文字列
	 */
	public boolean shouldShowRequestPermissionRationaleFromPresenter(String perm){
		// True when the user denied the permission earlier without choosing not to be asked again.
		return shouldShowRequestPermissionRationale(perm);
	}

	/**
	 * startActivityForResultを呼ぶメソッド
	 * @param intent startActivityForResult(arg0, arg1)の1つ目の引数
	 * @param requestCode RequestCodeを格納する int
	 */
	public void startActivityForResultFromPresenter(Intent intent, int requestCode){
		// The result comes back through onActivityResult, which forwards it to the presenter.
		startActivityForResult(intent, requestCode);
	}
}
