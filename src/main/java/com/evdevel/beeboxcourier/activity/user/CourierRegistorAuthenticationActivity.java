/*
 * Collects a courier's name, ID number, company and up to four photos, checks them, and submits
 * them either as a first registration or as a repeat verification. On creation the company list is
 * fetched into `data`, which backs the spinner and is also handed to a separate list screen whose
 * chosen name is matched back onto the spinner. Tapping an image view records its slot in
 * photoPickerFlag and opens PhotoPickup, whose selectBtn callback starts a gallery or camera
 * request; onActivityResult then stores the picked image's file path in pathArr slot 0–3. On
 * submit, doRegistor validates fields, required photos and duplicates, then branches on the
 * launching intent's "FirstProfile" extra; both submit paths send the photos as URL-safe Base64
 * JPEG strings. Camera files are created empty up front and tracked in pathList so onDestroy can
 * delete those that stayed empty.
 */
package com.evdevel.beeboxcourier.activity.user;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Base64;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.SpinnerAdapter;
import android.widget.TextView;

import com.android.volley.Response;
import com.google.gson.reflect.TypeToken;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.evdevel.beeboxcourier.MainActivity;
import com.evdevel.beeboxcourier.R;
import com.evdevel.beeboxcourier.activity.user.adapter.CompanyAdapter;
import com.evdevel.beeboxcourier.base.BasicActivity;
import com.evdevel.beeboxcourier.dialog.DialogLoadingMore;
import com.evdevel.beeboxcourier.dialog.PageSelectDialog;
import com.evdevel.beeboxcourier.dialog.PhotoPickup;
import com.evdevel.beeboxcourier.dto.CommentResult;
import com.evdevel.beeboxcourier.dto.CompanyDto;
import com.evdevel.beeboxcourier.dto.JsonResult;
import com.evdevel.beeboxcourier.dto.KeyDto;
import com.evdevel.beeboxcourier.dto.LoginDto;
import com.evdevel.beeboxcourier.tool.Preference;
import com.evdevel.beeboxcourier.utils.CheckUtil;
import com.evdevel.beeboxcourier.utils.ClippingPicture;
import com.evdevel.beeboxcourier.utils.ContantsUtil;
import com.evdevel.beeboxcourier.utils.IDCardCheckUtil;
import com.evdevel.beeboxcourier.utils.ImagePathUtils;
import com.evdevel.beeboxcourier.utils.SdCardUtil;
import com.evdevel.beeboxcourier.widget.anotation.ViewInject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.Serializable;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/*
 * 快递员身份验证
 */
public class CourierRegistorAuthenticationActivity extends BasicActivity
		implements View.OnClickListener, PhotoPickup.ClickListener {
	/**
	 * userName and idCard are read trimmed in doRegistor and copied into the LoginDto by both
	 * submit methods.
	 */
	@ViewInject(id = R.id.user_name)
	private EditText userName;
	@ViewInject(id = R.id.idCard)
	private EditText idCard;
	/**
	 * Position 0 of this spinner is the placeholder entry inserted by companyList, so doRegistor
	 * treats position 0 as no company chosen.
	 */
	@ViewInject(id = R.id.company)
	private Spinner company;
	/**
	 * Opens the company list screen; its text mirrors the chosen company name and is reset to the
	 * placeholder text whenever the list loads.
	 */
	@ViewInject(id = R.id.companyName)
	private Button btnCompanyName;
	@ViewInject(id = R.id.workId)
	private EditText workId;
	@ViewInject(id = R.id.selectIdFront)
	private ImageView selectIdFront;
	@ViewInject(id = R.id.selectIdBack)
	private ImageView selectIdBack;
	@ViewInject(id = R.id.workFront)
	private ImageView workFront;
	@ViewInject(id = R.id.selectIdSelfie)
	private ImageView selectIdSelfie;
	@ViewInject(id = R.id.registor)
	private Button registor;
	@ViewInject(id = R.id.errorTips)
	private TextView errorTips;

	/**
	 * loadingMore covers the two submit requests, while the inherited `loading` dialog covers the
	 * company list request.
	 */
	private DialogLoadingMore loadingMore;
	private PageSelectDialog dialog;
	private PhotoPickup photoPickup;
	private CompanyAdapter adapter;
	/**
	 * One list instance is shared: the adapter displays it, companyList clears and refills it, and
	 * onClick passes it whole to the company list screen.
	 */
	private List<CompanyDto> data;

	private DisplayImageOptions options;
	/**
	 * Static, so the counter is shared by every instance; only base64ToBitmap reads and increments
	 * it to number its output files.
	 */
	static int imageIndex = 0;

	/**
	 * Camera file paths created by photoFromCamera, checked by cleanUnusedImg when the activity is
	 * destroyed.
	 */
	private List<String> pathList;
	/**
	 * Gallery request codes; each maps to one pathArr slot: ID_FRONT to 0, ID_BACK to 1,
	 * WORK_FRONT to 2, ID_SELFIE to 3.
	 */
	private final int ID_FRONT = 1005;
	private final int ID_BACK = 1006;
	private final int WORK_FRONT = 1007;
	private final int ID_SELFIE = 1008;

	/**
	 * Camera request codes, mapped to the same four pathArr slots as the gallery codes above.
	 */
	private final int FROM_CAMERA_ID_FRONT = 1010;
	private final int FROM_CAMERA_ID_BACK = 1011;
	private final int FROM_CAMERA_WORK_FRONT = 1012;
	private final int FROM_CAMERA_ID_SELFIE = 1013;

	private final int FROM_COMPANY_SELECTED = 1014;

	/**
	 * Slot order is fixed: 0 ID front, 1 ID back, 2 work card (optional), 3 handheld-ID selfie;
	 * doRegistor's toasts and both commit methods depend on this order.
	 */
	private String[] pathArr = new String[4];
	/**
	 * Set true by either work-card result; the commit methods encode slot 2 only when it is true
	 * and send "" otherwise.
	 */
	private boolean selectWorkIdCard = false; // false 没上传 ,默认没上传

	/**
	 * 1–4 names the image view last tapped in onClick and is read later in selectBtn; while it is
	 * still -1 neither picker switch matches, so nothing starts.
	 */
	private int photoPickerFlag = -1;

	/**
	 * Set only when photoFromCamera creates a new file; the camera cases in onActivityResult build
	 * the displayed image and stored path from it.
	 */
	private String imgFilePath = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_courier_registor_authentication_layout);
		// The dialogs are created before initActivity, because it registers this activity as
		// photoPickup's listener.
		loadingMore = new DialogLoadingMore(context);
		photoPickup = new PhotoPickup(context);
		dialog = new PageSelectDialog(context);
		initTitleBar("身份验证", true);
		initActivity();
		// Every displayImage call in onActivityResult uses these options: the same placeholder
		// drawable for stub, empty, loading and failure, cached in memory and on disc.
		options = new DisplayImageOptions.Builder()
				.showStubImage(R.drawable.beebox)
				.showImageForEmptyUri(R.drawable.beebox)
				.showImageOnLoading(R.drawable.beebox)
				.showImageOnFail(R.drawable.beebox).cacheInMemory(true)
				.cacheOnDisc(true).build();

	}

	private void initActivity() {
		pathList = new ArrayList<String>();
		btnCompanyName.setOnClickListener(this);
		registor.setOnClickListener(this);
		selectIdFront.setOnClickListener(this);
		selectIdBack.setOnClickListener(this);
		workFront.setOnClickListener(this);
		selectIdSelfie.setOnClickListener(this);
		photoPickup.setClickListener(this);

		// The adapter keeps this same list object, so companyList can clear and refill it and
		// notifyDataSetChanged shows the new items.
		data = new ArrayList<>();
		adapter = new CompanyAdapter(context, data);
		company.setAdapter(adapter);

		companyList();
	}

	/**
	 * Posts an empty parameter map to COMPANY_LIST; on a non-ok status nothing changes, so on
	 * first load the spinner stays empty.
	 */
	private void companyList() {

		loading.show();
		Map<String, Object> params = new HashMap<>();
		addSecRequest(params, ContantsUtil.COMPANY_LIST, new Response.Listener<JsonResult>() {
			@Override
			public void onResponse(JsonResult response) {
				loading.dismiss();
				CommentResult result = response.get(CommentResult.class);
				if (result.checkStatusOk()) {
					List<CompanyDto> list = result
							.get(new TypeToken<ArrayList<CompanyDto>>() {
							});

					// Placeholder inserted at index 0 so the spinner starts on a "please select"
					// entry that doRegistor rejects by its position.
					CompanyDto cdto = new CompanyDto();
					cdto.compId = "999999";
					cdto.compName = "请选择";
					cdto.compShortName = "请选择";
					list.add(0, cdto);
					data.clear();
					data.addAll(list);
					adapter.notifyDataSetChanged();

					// This text is non-empty after loading, so doRegistor's empty-text check
					// passes; the spinner position check is what rejects the placeholder.
					btnCompanyName.setText("请选择");

				}
			}
		});

	}

	/**
	 * Scans adapter items in order and selects the first whose compName equals value; with no
	 * match the selection is left unchanged. value must be non-null, since equals is called on it.
	 */
	private void setSpinnerItemSelectedByValue(String value) {
		SpinnerAdapter apsAdapter = company.getAdapter();
		int count = apsAdapter.getCount();
		for (int i = 0; i < count; i++) {
			CompanyDto companyDto = (CompanyDto) apsAdapter.getItem(i);
			if (value.equals(companyDto.compName)) {
				company.setSelection(i);
				break;
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Gallery results carry the image as the intent's data uri; camera results are written to
		// imgFilePath through EXTRA_OUTPUT, so those cases read the file path instead.
		Uri uri = null;
		// Cancelled results are ignored, leaving the previous image and pathArr entry in place.
		if (resultCode == Activity.RESULT_OK) {
			if (data != null) {
				uri = data.getData();
			}
			Uri imgUri = null;
			switch (requestCode) {
			// 取得要打开的文件路径
			case ID_FRONT:
				// The uri is shown at once, then resolved to a filesystem path, because getBase64
				// later decodes the image from a path rather than a uri.
				ImageLoader.getInstance().displayImage(uri.toString(),
						selectIdFront, options); // String imageUri, ImageView
												 // imageView
				pathArr[0] = ImagePathUtils.getImageAbsolutePath(this, uri);

				break;
			case ID_BACK:
				ImageLoader.getInstance().displayImage(uri.toString(),
						selectIdBack, options); // String imageUri, ImageView
												// imageView
				pathArr[1] = ImagePathUtils.getImageAbsolutePath(this, uri);

				break;
			case WORK_FRONT:
				// Marks the optional work card as supplied so the commit methods encode slot 2.
				selectWorkIdCard = true;
				ImageLoader.getInstance().displayImage(uri.toString(),
						workFront, options); // String imageUri, ImageView
												// imageView
				pathArr[2] = ImagePathUtils.getImageAbsolutePath(this, uri);
				break;
			case ID_SELFIE:
				ImageLoader.getInstance().displayImage(uri.toString(),
						selectIdSelfie, options); // String imageUri, ImageView
													// imageView

				pathArr[3] = ImagePathUtils.getImageAbsolutePath(this, uri);

				break;
			case FROM_CAMERA_ID_FRONT:
				ImageLoader.getInstance().displayImage("file://" + imgFilePath,
						selectIdFront, options); // String imageUri, ImageView
													// imageView

				imgUri = Uri.fromFile(new File(imgFilePath));
				pathArr[0] = ImagePathUtils
						.getImageAbsolutePath(this, imgUri);
				// Broadcasts a media scan so the newly captured photo appears in the gallery.
				scanFile(imgUri);
				break;
			case FROM_CAMERA_ID_BACK:
				ImageLoader.getInstance().displayImage("file://" + imgFilePath,
						selectIdBack, options); // String imageUri, ImageView
												// imageView
				imgUri = Uri.fromFile(new File(imgFilePath));
				pathArr[1] = ImagePathUtils
						.getImageAbsolutePath(this, imgUri);
				scanFile(imgUri);
				break;
			case FROM_CAMERA_WORK_FRONT:
				selectWorkIdCard = true;
				ImageLoader.getInstance().displayImage("file://" + imgFilePath,
						workFront, options); // String imageUri, ImageView
												// imageView
				imgUri = Uri.fromFile(new File(imgFilePath));
				pathArr[2] = ImagePathUtils
						.getImageAbsolutePath(this, imgUri);
				scanFile(imgUri);
				break;
			case FROM_CAMERA_ID_SELFIE:
				ImageLoader.getInstance().displayImage("file://" + imgFilePath,
						selectIdSelfie, options); // String imageUri, ImageView
													// imageView
				imgUri = Uri.fromFile(new File(imgFilePath));
				pathArr[3] = ImagePathUtils
						.getImageAbsolutePath(this, imgUri);
				scanFile(imgUri);
				break;
			// Reads the chosen company name from the "company_selected" extra and applies it both
			// to the button and to the spinner, since doRegistor checks the spinner position.
			case FROM_COMPANY_SELECTED:
				if (resultCode == Activity.RESULT_OK) {
					String companyData = data.getStringExtra("company_selected");

					btnCompanyName.setText(companyData);
					setSpinnerItemSelectedByValue(companyData);
				}
				break;
			default:
				break;
			}
		}
	}

	@Override
	public void onClick(View view) {
		// Each image view stores its slot (1 ID front, 2 ID back, 3 work card, 4 selfie) before
		// showing the picker dialog, which reports the choice back through selectBtn.
		switch (view.getId()) {
		case R.id.companyName:
			Bundle bundle = new Bundle();
			// The cast holds because data is created as an ArrayList in initActivity, and
			// ArrayList is Serializable.
			bundle.putSerializable("company", (Serializable) data);
			Intent intent = new Intent(
					CourierRegistorAuthenticationActivity.this,
					CourierRegistorCompanylistActivity.class);
			intent.putExtras(bundle);
			startActivityForResult(intent, FROM_COMPANY_SELECTED);
			break;
		case R.id.selectIdFront:
			photoPickerFlag = 1;
			photoPickup.show();
			break;
		case R.id.selectIdBack:
			photoPickerFlag = 2;
			photoPickup.show();

			break;
		case R.id.workFront:
			photoPickerFlag = 3;
			photoPickup.show();

			break;
		case R.id.selectIdSelfie:
			photoPickerFlag = 4;
			photoPickup.show();
			break;
		case R.id.registor:
			doRegistor();
			break;
		default:
			break;
		}
	}

	/**
	 * Requests any image through ACTION_GET_CONTENT; the result returns to onActivityResult under
	 * the given request code.
	 */
	private void photoPicker(int requestCode) {
		Intent intent = new Intent();
		intent.setType("image/*");
		intent.setAction(Intent.ACTION_GET_CONTENT);
		startActivityForResult(intent, requestCode);
	}

	@Override
	public void onDestroy() {
		// Empty camera files are removed before the activity is torn down.
		cleanUnusedImg();
		super.onDestroy();
	}

	/**
	 * Works only while external storage is mounted: creates an empty timestamp-named file under
	 * DCIM/Camera, records its path, and asks the camera app to write the photo into it.
	 */
	private void photoFromCamera(int requestCode) {
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			String filePath = SdCardUtil.DCIM + "/Camera/" + getPhotoFileName();
			File file = new File(filePath);
			if (!file.exists()) {
				try {
					file.createNewFile();
					imgFilePath = filePath;

					pathList.add(imgFilePath);
				} catch (IOException e) {
					showToast("创建文件失败");
					e.printStackTrace();
				}
			}
			Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file));
			startActivityForResult(intent, requestCode);

		} else {
			showToast("请插入sd卡");
		}
	}

	/**
	 * 使用当前系统时间作为上传图片的名称
	 * 
	 * @return
	 */
	private String getPhotoFileName() {

		// The pattern gives names of the form IMG_ plus eight date digits, an underscore, six time
		// digits and .jpg, at one-second resolution.
		Date date = new Date(System.currentTimeMillis());
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd_HHmmss");
		return "IMG_" + dateFormat.format(date) + ".jpg";
	}

	/**
	 * Checks run in order and the first failure shows its toast and stops: name, ID number,
	 * company, ID format, required photos, duplicate photos, then the launching extras.
	 */
	private void doRegistor() {

		if (CheckUtil.isNull(userName.getText().toString().trim())) {
			showToast("姓名不能为空");
		} else if (CheckUtil.isNull(idCard.getText().toString().trim())) {
			showToast("身份证不能为空");
		} else if (company.getSelectedItemPosition() == 0) {
			showToast("请选择所在公司");
		} else if (btnCompanyName.getText().toString().isEmpty()) {
			showToast("请选择所在公司");
		} else {
			// An empty or null message from IDCardValidate means the number passed; any other
			// text, including the "-1" kept when parsing throws, leads to the error toast.
			String idMsg = "-1";
			try {
				idMsg = IDCardCheckUtil.IDCardValidate(idCard.getText()
						.toString().trim());
			} catch (ParseException e) {
				e.printStackTrace();
			}
			if (CheckUtil.isNull(idMsg)) {


				// 1.	身份证正面 2.	身份证背面 3.	工牌正面 4.手持身份证自拍照

				for (int i = 0; i < pathArr.length; i++) {

					if (CheckUtil.isNull(pathArr[i])) {
						if (i == 2) { // 工牌是自选的， 不是必须的
							continue;
						} else {
							switch (i) {
							case 0:
								showToast("请上传身份证正面照");
								break;
							case 1:
								showToast("请上传身份证反面照");
								break;
							case 3:
								showToast("请上传手持身份证自拍照");
								break;
							}
							return;
						}

					}

				}
				
				// Compares each pair of slots once, six pairs for four slots, so picking the same
				// file for two slots is rejected.
				for (int i = 0; i < pathArr.length; i++) {

					for (int j = i+1; j < pathArr.length; j++) {
						String image1 = pathArr[i];
						String image2 = pathArr[j];
						if (CheckUtil.checkEquels(image1, image2)) {
							showToast("不能选择相同的图片");
							return;
						}
					}
				}

				// The launching intent's extras choose the path: "FirstProfile" true registers
				// with the passed LoginDto, otherwise the saved credentials are re-verified; with
				// no extras the screen closes.
				Bundle bundle = getIntent().getExtras();
				if (bundle != null) {
					bindDevice();
					if (bundle.getBoolean("FirstProfile")) {
						commitIdInfoFirstTime(bundle);
					} else {

						commitIdInfoAgain(bundle);
					}

				} else {
					showToast("请重新填写资料");
					finish();
				}

			} else {
				showToast("请填写正确的身份证号码");
			}

		}
	}

	/**
	 * Completes the LoginDto passed in under "LoginDto", which supplies password, captcha, salt
	 * and phone, and posts it with the photos to REGISTER.
	 */
	private void commitIdInfoFirstTime(Bundle bundle) {

		LoginDto dto = (LoginDto) bundle.getSerializable("LoginDto");// 获取一下传过来的资料

		if (dto != null) {
			dto.userName = userName.getText().toString().trim();
			dto.idCard = idCard.getText().toString().trim();
			dto.company = (CompanyDto) company.getSelectedItem();
			if (CheckUtil.isNull(workId.getText().toString().trim())) {
				dto.workId = "";
			} else {
				dto.workId = workId.getText().toString().trim();
			}
		} else {
			showToast("请重新填写资料");
			finishSimple();
			return;
		}

		loadingMore.show();

		List<String> name = new ArrayList<String>();// 和图片name顺序相对应
		name.add("idFront");
		name.add("idBack");
		name.add("workFront");
		name.add("idSelfie");
		// photoCode follows pathArr's slot order; a slot whose image cannot be decoded comes out
		// null from getBase64.
		List<String> photoCode = new ArrayList<>();
		photoCode.add(getBase64(pathArr[0]));
		photoCode.add(getBase64(pathArr[1]));
		if (selectWorkIdCard) {// false 没上传 ,默认没上传
			photoCode.add(getBase64(pathArr[2]));
		} else {
			photoCode.add("");
		}
		photoCode.add(getBase64(pathArr[3]));

		// LinkedHashMap keeps the parameters in insertion order for the request.
		Map<String, Object> params = new LinkedHashMap<>(); // 有序存放map

		params.put("password", dto.password);// '新密码'
		params.put("captcha", dto.captcha);// '机器生成的随机码',
		params.put("salt", dto.salt);// '客户端提交上来的salt'
		params.put("userName", dto.userName);// '姓名'
		params.put("idCardNo", dto.idCard);// '身份证号码'
		String compId = dto.company.compId;
		// Drops the last two characters when ".0" appears, for example "12.0" becomes "12".
		if (compId.contains(".0")) {
			params.put("compId",
					compId.substring(0, compId.length() - 2));// '公司id'
		} else {
			params.put("compId", compId);// '公司id'
		}

		params.put("compName", dto.company.compName);// '公司名字'
		// The work ID goes under "number" and is "" when left blank.
		params.put("number", dto.workId);
		
		params.put("idcardFrontPic", photoCode.get(0));
		params.put("idcardBackPic", photoCode.get(1));
		params.put("workCardPic", photoCode.get(2));
		params.put("deliverIdcardPic", photoCode.get(3));

		final LoginDto finalDto = dto;

		addSecRequest(params, ContantsUtil.REGISTER, new Response.Listener<JsonResult>() {
			@Override
			public void onResponse(JsonResult response) {
				loadingMore.dismiss();
				CommentResult result = response.get(CommentResult.class);
				// On success the returned keys are saved and the phone and password are stored
				// both in ContantsUtil and in preferences, before the center view refreshes and
				// navigation happens.
				if (result.checkStatusOk()) {
					KeyDto keyDto = result.get(KeyDto.class);
					saveKeyDto(keyDto);
					ContantsUtil.userPhone = finalDto.phone;
					ContantsUtil.userPassword = finalDto.password;

					// These keys, including the "user_passsword" spelling, must match the ones
					// commitIdInfoAgain reads back.
					preference.putString("user_phone", ContantsUtil.userPhone);
					preference.putString("user_passsword", ContantsUtil.userPassword);
					// 注册前的绑定发生在未登录的会话上，注册后用新会话再绑定一次
					bindDevice();
					CourierCenterFragment.loginView();
					showToast("注册成功");
					// With ContantsUtil.activityCls set the user goes to MainActivity; otherwise
					// the page-select dialog is shown and this screen stays open.
					if (ContantsUtil.activityCls != null) {
						startActivity(null, MainActivity.class);
						finishSimple();
					} else{
						dialog.show();
					}
				} else {
					// The server's message is shown when present, otherwise a generic failure
					// toast.
					if (CheckUtil.isNull(result.message)) {
						showToast("注册失败");
					} else {
						showToast(result.message);
					}
				}
			}
		});

	}

	/**
	 * Builds a fresh LoginDto from the phone and password saved at registration, fills it from the
	 * form, and posts it to VALID_AGAIN with the same parameters and photo encoding.
	 */
	private void commitIdInfoAgain(Bundle bundle) {
		
		String phone = preference.getString("user_phone");
		String password = preference.getString("user_passsword");
		
		LoginDto dto = new LoginDto();
		dto.phone = phone;
		dto.password = password;
		dto.userName = userName.getText().toString().trim();
		dto.idCard = idCard.getText().toString().trim();
		dto.company = (CompanyDto) company.getSelectedItem();
		if (CheckUtil.isNull(workId.getText().toString().trim())) {
			dto.workId = "";
		} else {
			dto.workId = workId.getText().toString().trim();
		}

		loadingMore.show();

		List<String> name = new ArrayList<String>();// 和图片name顺序相对应
		name.add("idFront");
		name.add("idBack");
		name.add("workFront");
		name.add("idSelfie");
		List<String> photoCode = new ArrayList<>();
		photoCode.add(getBase64(pathArr[0]));
		photoCode.add(getBase64(pathArr[1]));
		if (selectWorkIdCard) {// false 没上传 ,默认没上传
			photoCode.add(getBase64(pathArr[2]));
		} else {
			photoCode.add("");
		}
		photoCode.add(getBase64(pathArr[3]));

		Map<String, Object> params = new LinkedHashMap<>(); // 有序存放map

		params.put("password", dto.password);// '新密码'
		params.put("captcha", dto.captcha);// '机器生成的随机码',
		params.put("salt", dto.salt);// '客户端提交上来的salt'
		params.put("userName", dto.userName);// '姓名'
		params.put("idCardNo", dto.idCard);// '身份证号码'
		
		// Same compId normalization as in commitIdInfoFirstTime.
		String compId = dto.company.compId;
		if (compId.contains(".0")) {
			params.put("compId",
					compId.substring(0, compId.length() - 2));// '公司id'
		} else {
			params.put("compId", compId);// '公司id'
		}
		

		params.put("compName", dto.company.compName);// '公司名字'
		params.put("number", dto.workId);
		
		params.put("idcardFrontPic", photoCode.get(0));
		params.put("idcardBackPic", photoCode.get(1));
		params.put("workCardPic", photoCode.get(2));
		params.put("deliverIdcardPic", photoCode.get(3));
		
		addSecRequest(params, ContantsUtil.VALID_AGAIN, new Response.Listener<JsonResult>() {

			@Override
			public void onResponse(JsonResult response) {
				loadingMore.dismiss();
				CommentResult result = response.get(CommentResult.class);
				// Unlike first registration, success here stores no keys or credentials before
				// navigating.
				if (result.checkStatusOk()) {
					CourierCenterFragment.loginView();
					if (ContantsUtil.activityCls != null) {
						startActivity(null, MainActivity.class);
						finishSimple();
					} else{
						dialog.show();
					}
				} else {
					if (CheckUtil.isNull(result.message)) {
						showToast("提交失败");
					} else {
						showToast(result.message);
					}
				}

			}
		});
	}

	@Override
	public void startActivity(Bundle bundle, Class<?> target) {
		Intent intent = new Intent(this, target);
		// CLEAR_TOP with SINGLE_TOP brings an existing instance of the target to the front and
		// finishes the activities above it, instead of stacking a new copy.
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
				| Intent.FLAG_ACTIVITY_SINGLE_TOP);
		if (bundle != null) {
			intent.putExtras(bundle);
		}
		startActivity(intent);
	}

	private String getBase64(String path) {
		// Decodes the file downscaled through ClippingPicture with 480 by 800 bounds, then encodes
		// it; a null bitmap gives a null string.
		Bitmap bitmap = ClippingPicture.decodeResizeBitmapSd(path, 480, 800);
		return bitmapToBase64(bitmap);
	}

	public String bitmapToBase64(Bitmap bitmap) {
		String result = null;
		ByteArrayOutputStream baos = null;
		try {
			if (bitmap != null) {
				baos = new ByteArrayOutputStream();
				// JPEG at quality 80; URL_SAFE swaps '+' and '/' for '-' and '_', and without
				// NO_WRAP Android inserts line breaks into long output.
				bitmap.compress(Bitmap.CompressFormat.JPEG, 80, baos);

				baos.flush();
				baos.close();

				

				byte[] bitmapBytes = baos.toByteArray();
				result = Base64.encodeToString(bitmapBytes, Base64.URL_SAFE);
			}
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			// Closing a ByteArrayOutputStream has no effect, so closing it again here does no
			// harm.
			try {
				if (baos != null) {
					baos.flush();
					baos.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return result;
	}

	// 绑定设备
	private void bindDevice() {
		// Posts device "0" and the "BAIDUID" preference value to BAIDU_URL; it runs before either
		// submit and again after a successful registration.
		Map<String, Object> params = new HashMap<>();
		params.put("device", "0");

		params.put("messageId", Preference.instance(context).getString(
				"BAIDUID"));
		addSecRequest(params, ContantsUtil.BAIDU_URL, new Response.Listener<JsonResult>() {

			@Override
			public void onResponse(JsonResult response) {
				CommentResult result = response.get(CommentResult.class);
				if (result.checkStatusOk()) {

				} else {

				}
			}
		});
	}

	private void base64ToBitmap(String result) {
		// Writes the decoded bytes to two numbered files, for example "/sdcard/test0.jpg" and
		// "/sdcard/img0.jpg" on the first call, then advances imageIndex.
		byte[] bitmapBytes = Base64.decode(result, Base64.URL_SAFE);
		ClippingPicture.savePicture("/sdcard/test" + imageIndex + ".jpg",
				bitmapBytes);
		byteToImage(bitmapBytes, "/sdcard/img" + imageIndex + ".jpg");
		imageIndex++;
	}

	private void byteToImage(byte[] data, String path) {
		// Fewer than three bytes or an empty path returns without writing anything.
		if (data.length < 3 || path.equals("")) return;
		FileOutputStream imageOutput;
		try {
			imageOutput = new FileOutputStream(new File(path));
			imageOutput.write(data, 0, data.length);
			imageOutput.close();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	@Override
	public void selectBtn(int selectId) {
		// PhotoPickup reports 1 for camera and 2 for gallery; the slot comes from photoPickerFlag
		// set in onClick.
		switch (selectId) {
		case 1:
			cameraPickup(photoPickerFlag);
			break;
		case 2:
			photoPickup(photoPickerFlag);
			break;
		default:
			break;
		}
	}

	private void photoPickup(int flag) {
		// Maps slot 1–4 to its gallery request code; any other flag starts nothing.
		switch (flag) {
		case 1:
			photoPicker(ID_FRONT);
			break;
		case 2:
			photoPicker(ID_BACK);
			break;
		case 3:
			photoPicker(WORK_FRONT);
			break;
		case 4:
			photoPicker(ID_SELFIE);
			break;
		default:
			break;
		}
	}

	private void cameraPickup(int flag) {

		// Maps slot 1–4 to its camera request code; any other flag starts nothing.
		switch (flag) {
		case 1:
			photoFromCamera(FROM_CAMERA_ID_FRONT);
			break;
		case 2:
			photoFromCamera(FROM_CAMERA_ID_BACK);
			break;
		case 3:
			photoFromCamera(FROM_CAMERA_WORK_FRONT);
			break;
		case 4:
			photoFromCamera(FROM_CAMERA_ID_SELFIE);
			break;
		default:
			break;
		}
	}

	/**
	 * 拍照后 动态显示sdcard上的图片
	 * 
	 * @param uri
	 */
	private void scanFile(Uri uri) {
		// Asks the media scanner to index the file at this uri.
		Intent scanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
		scanIntent.setData(uri);
		context.sendBroadcast(scanIntent);
	}

	/**
	 * 清理多余的图片
	 */
	private void cleanUnusedImg() {
		// A camera file still at zero bytes after capture was never written, so it is deleted;
		// paths that no longer exist throw FileNotFoundException and are skipped.
		for (String imagePath : pathList) {
			File file = new File(imagePath);
			FileInputStream fis;
			try {
				fis = new FileInputStream(file);
				int size = fis.available();// 获取文件大小
				if (size == 0) {
					file.delete();
				}
				fis.close();
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

	}
}
