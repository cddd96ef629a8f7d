/*
 * Lets the user finish a store application or edit by picking a store image and entering a
 * description, then sends every store field to the server. Store fields arrive as intent extras
 * from the previous screen, and the "from" extra chooses between the apply flow and the edit flow.
 * A picked image is resolved to a file path, and checkFiles may rotate or shrink it into a JPEG
 * copy. That file is previewed and uploaded, and the returned attach_id is kept in thumb_pic for
 * the later submit. Each network call runs on its own thread and reports back to mUIHandler with
 * message code 1 (upload), 2 (apply) or 3 (edit), and that handler dismisses the shared progress
 * dialog.
 */
package net.pelroto.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.MediaStore;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;

import net.pelroto.util.AppData;
import net.pelroto.util.BitmapManager;
import net.pelroto.util.GetRealURL;
import net.pelroto.util.PostUtil;
import net.pelroto.util.StringUtils;
import net.evtavio.chuanggu.R;

import org.json.JSONException;
import org.json.JSONObject;

public class MyStoreNextActivity extends Activity implements View.OnClickListener {

	private TextView tv_top_title;
	private ImageView my_store_icon;
	private EditText my_store_describe;
	private Button my_store_submit;

	/**
	 * Request codes for startActivityForResult; only PHOTORESULT is ever started, by
	 * getLocalImage.
	 */
	private static final int PHOTOGRAPH = 1;// 拍照
	private static final int PHOTORESULT = 3;// 结果
	private static final String IMAGE_UNSPECIFIED = "image/*";

	private Uri uriPhoto = null;
	private File files;
	/**
	 * File system path of the picked image, which checkFiles may point at a rotated or scaled JPEG
	 * copy instead.
	 */
	private String path = null;
	/**
	 * Holds either the thumb_pic extra passed in, or the attach_id returned by a successful
	 * upload, which replaces it.
	 */
	private String thumb_pic = null;
	private Bitmap bitmap = null;

	/**
	 * One dialog is shared by the upload, apply and edit tasks; only mUIHandler dismisses it.
	 */
	private ProgressDialog dialog;

	private String title = null;
	private String province = null;
	private String city = null;
	private String region = null;
	private String latitude = null;
	private String longitude = null;
	private String phone = null;
	private String ship_price = null;
	private String person = null;
	private String address = null;
	/**
	 * These defaults are overwritten by the extras read in onCreate.
	 */
	private String detail = "";
	private String from = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_store_next);

		findViewById(R.id.iv_back).setOnClickListener(this);

		// Extras carry the store details entered on the previous screen, and are passed on
		// unchanged in the submit and edit requests.
		Bundle bd = getIntent().getExtras();
		title = bd.getString("title");
		province = bd.getString("province");
		city = bd.getString("city");
		region = bd.getString("region");
		latitude = bd.getString("latitude");
		longitude = bd.getString("longitude");
		phone = bd.getString("phone");
		ship_price = bd.getString("ship_price");
		person = bd.getString("person");
		address = bd.getString("address");
		thumb_pic = bd.getString("thumb_pic");
		detail = bd.getString("detail");
		from = bd.getString("from");

		my_store_icon = (ImageView) findViewById(R.id.my_store_icon);
		my_store_icon.setOnClickListener(this);
		my_store_describe = (EditText) findViewById(R.id.my_store_describe);
		my_store_submit = (Button) findViewById(R.id.my_store_submit);
		my_store_submit.setOnClickListener(this);

		tv_top_title = (TextView) findViewById(R.id.tv_top_title);

		dialog = new ProgressDialog(this);
		dialog.setMessage("正在提交数据");


		initView();
	}


	/**
	 * The "from" extra sets the title and button text; any other value leaves the layout's own
	 * text. An existing thumbnail and description are shown so an edit starts from the current
	 * values.
	 */
	private void initView() {
		if (from.equals("apply")) {
			tv_top_title.setText("申请店铺");
			my_store_submit.setText("提交申请");
		} else if (from.equals("edit")) {
			tv_top_title.setText("编辑店铺");
			my_store_submit.setText("提交修改");

		}
		if (StringUtils.isNotBlank(thumb_pic)) {
			BitmapManager bm = new BitmapManager();
			bm.loadBitmap(thumb_pic, my_store_icon);
		}
		if (StringUtils.isNotBlank(detail)) {
			
			my_store_describe.setText(detail);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back:
			this.finish();
			break;
		case R.id.my_store_icon:
			// The menu has a single entry, so choosing it always opens the gallery picker.
			final String[] menuItems = { "上传店铺图片" };
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setItems(menuItems, new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					getLocalImage();
				}
			});
			AlertDialog adialog = builder.create();
			adialog.show();
			WindowManager.LayoutParams layoutParams = adialog.getWindow()
					.getAttributes();
			// Fixed width in pixels, centred, with height fitted to the content.
			layoutParams.width = 400;
			layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
			layoutParams.gravity = Gravity.CENTER;
			adialog.getWindow().setAttributes(layoutParams);
			break;
		// Apply runs checkData, which also reads the description; edit reads the description
		// directly and sends it without checks.
		case R.id.my_store_submit:
			if (from.equals("apply")) {
				if (checkData()) {
					loadSubmitStoreInfo();
				}
			} else if (from.equals("edit")) {
				detail = my_store_describe.getText().toString();
				loadEditStoreInfo();
			}

			break;

		default:
			break;
		}

	}

	/**
	 * 验证用户输入是否合法
	 */
	private boolean checkData() {

		// Checks the image before the description, so only the first missing item is reported. As
		// a side effect it stores the typed text in detail, which loadSubmitStoreInfo sends.
		boolean result = false;
		if (StringUtils.isBlank(thumb_pic)) {
			Toast.makeText(this, "请上传商店图片", Toast.LENGTH_LONG).show();
		} else {
			detail = my_store_describe.getText().toString();
			if (StringUtils.isBlank(detail)) {
				Toast.makeText(this, "请上填写商店详细描述", Toast.LENGTH_LONG).show();
			} else {
				result = true;
			}
		}
		return result;
	}

	// 通过相册获取相片
	private void getLocalImage() {
		// Asks a gallery app to pick from external images; the reply comes back to
		// onActivityResult as PHOTORESULT.
		Intent intent = new Intent(Intent.ACTION_PICK, null);

		intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
				IMAGE_UNSPECIFIED);
		startActivityForResult(intent, PHOTORESULT);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Cancelled picks are ignored entirely. PHOTOGRAPH is accepted but does nothing.
		if (resultCode != RESULT_CANCELED) {
			switch (requestCode) {
			case PHOTORESULT:
				Uri uri = data.getData();
				uriPhoto = uri;

				String[] projection = { MediaStore.Images.Media.DATA };
				// Resolves the returned content URI to a file path by reading the MediaStore DATA
				// column of the first row.
				Cursor cursor = managedQuery(uri, projection, null, null, null);
				try {
					if (cursor != null) {
						ContentResolver cr = this.getContentResolver();
						int column_index = cursor
								.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
						cursor.moveToFirst();
						path = cursor.getString(column_index);
						// This must run before new File(path): checkFiles may replace path with a
						// rotated or shrunk copy, and that copy is what gets previewed and
						// uploaded.
						checkFiles();
						files = new File(path);
						// Only paths ending in jpg or png are previewed and uploaded; a copy made
						// by checkFiles always ends in .jpg, so it qualifies.
						if (path.endsWith("jpg") || path.endsWith("png")) {
							bitmap = BitmapFactory
									.decodeStream(cr.openInputStream(Uri
											.fromFile(files)));
							my_store_icon.setImageBitmap(bitmap);
							// Upload starts after the preview is set; thumb_pic changes only when
							// the reply reports success.
							uploadImage(files);
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					if (cursor != null) {
						cursor.close();
					}
				}

				break;
			case PHOTOGRAPH:

				break;
			default:
				break;
			}
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

	/**
	 * Posts the image file on a worker thread and returns the parsed reply to mUIHandler as
	 * message 1.
	 */
	private void uploadImage(final File file) {
		dialog.setMessage("正在上传图片");
		dialog.show();
		new Thread(new Runnable() {
			public void run() {
				// The worker thread gets its own Looper, quit before Looper.loop() so the thread ends
				// after the request; the reply reaches the UI only through mUIHandler.
				Looper.prepare();
				AppData app = (AppData) getApplicationContext();
				// Upload uses URL selector 4, apply uses 5 and edit uses 6.
				String realUrl = GetRealURL.getRealUrlByOauth(app, 4);
				String allData = PostUtil.uploadFile(file, realUrl);

				HashMap<String, String> maps = new HashMap<String, String>();
				// A reply is posted even when the response is blank or not JSON, since the
				// progress dialog is dismissed only in mUIHandler.
				if (StringUtils.isNotBlank(allData)) {
					JSONObject item;
					try {
						item = new JSONObject(allData);
						if (item.has("result")) {
							maps.put("result", item.getString("result"));
						}

						if (item.has("message")) {
							maps.put("message", item.getString("message"));
						}
						if (item.has("attach_id")) {
							maps.put("attach_id", item.getString("attach_id"));
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				if (maps.isEmpty()) {// 请求失败
					maps.put("message", "请确认网络连接");
				}
				// Code 1 tells mUIHandler to treat the reply as an image upload and read attach_id
				// from it.
				Message msg = mUIHandler.obtainMessage(1);
				msg.obj = maps;
				msg.sendToTarget();
				Looper.myLooper().quit();
				Looper.loop();
			}
		}).start();
	}

	/**
	 * Sends the edited store fields on a worker thread and returns result and message to
	 * mUIHandler as message 3.
	 */
	private void loadEditStoreInfo() {
		dialog.setMessage("正在提交数据");
		dialog.show();
		new Thread(new Runnable() {
			public void run() {
				Looper.prepare();
				AppData app = (AppData) getApplicationContext();
				String realUrl = GetRealURL.getRealUrlByOauth(app, 6);
				// Title, phone, address, ship_price and detail pass through PostUtil.encode;
				// province, city, region, coordinates and person are appended as they are.
				String params = "&title=" + PostUtil.encode(title) + "&phone=" + PostUtil.encode(phone)
						+ "&province=" + province + "&city=" + city
						+ "&region=" + region + "&address=" + PostUtil.encode(address)
						+ "&latitude=" + latitude + "&longitude=" + longitude
						+ "&ship_price=" + PostUtil.encode(ship_price) + "&person=" + person
						+ "&detail=" + PostUtil.encode(detail);
				// a URL in thumb_pic is the existing image, not a new upload
				if (StringUtils.isNotBlank(thumb_pic)
						&& !thumb_pic.startsWith("http")) {
					params += "&attach_id=" + thumb_pic;
				}
				String allData = PostUtil.sendPost(realUrl, params);
				Log.i("store.debug", "allData is :" + realUrl + params);
				Log.i("store.debug", "allData is :" + allData);
				HashMap<String, String> maps = new HashMap<String, String>();
				if (StringUtils.isNotBlank(allData)) {
					JSONObject item;
					try {
						item = new JSONObject(allData);

						if (item.has("result")) {
							maps.put("result", item.getString("result"));
						}

						if (item.has("message")) {
							maps.put("message", item.getString("message"));
						}

					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				if (maps.isEmpty()) {// 请求失败
					maps.put("message", "请确认网络连接");
				}
				Message msg = mUIHandler.obtainMessage(3);
				msg.obj = maps;
				msg.sendToTarget();
				Looper.myLooper().quit();
				Looper.loop();
			}
		}).start();
	}

	/**
	 * Sends a new store application on a worker thread and returns result, message and shop_id to
	 * mUIHandler as message 2.
	 */
	private void loadSubmitStoreInfo() {
		dialog.setMessage("正在提交数据");
		dialog.show();
		new Thread(new Runnable() {
			public void run() {
				Looper.prepare();
				AppData app = (AppData) getApplicationContext();
				String realUrl = GetRealURL.getRealUrlByOauth(app, 5);
				String params = "&title=" + PostUtil.encode(title) + "&phone=" + PostUtil.encode(phone)
						+ "&province=" + province + "&city=" + city
						+ "&region=" + region + "&address=" + PostUtil.encode(address)
						+ "&latitude=" + latitude + "&longitude=" + longitude
						+ "&ship_price=" + PostUtil.encode(ship_price) + "&person=" + person
						+ "&attach_id=" + thumb_pic + "&detail=" + PostUtil.encode(detail);
				String allData = PostUtil.sendPost(realUrl, params);
				HashMap<String, String> maps = new HashMap<String, String>();
				if (StringUtils.isNotBlank(allData)) {
					JSONObject item;
					try {
						item = new JSONObject(allData);

						if (item.has("result")) {
							maps.put("result", item.getString("result"));
						}

						if (item.has("message")) {
							maps.put("message", item.getString("message"));
						}

						if (item.has("shop_id")) {
							maps.put("shop_id", item.getString("shop_id"));
						}

					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				if (maps.isEmpty()) {// 请求失败
					maps.put("message", "请确认网络连接");
				}
				Message msg = mUIHandler.obtainMessage(2);
				msg.obj = maps;
				msg.sendToTarget();
				Looper.myLooper().quit();
				Looper.loop();
			}
		}).start();
	}

	/**
	 * Created while the activity is constructed on the main thread, so the no-argument Handler
	 * binds to that thread's Looper. Its handleMessage therefore runs on the UI thread, where the
	 * Toasts and view changes are allowed.
	 */
	private Handler mUIHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				if (msg.obj != null) {
					@SuppressWarnings("unchecked")
					HashMap<String, String> maps = (HashMap<String, String>) msg.obj;
					Toast.makeText(MyStoreNextActivity.this,
							maps.get("message"), Toast.LENGTH_LONG).show();
					// String.valueOf turns a missing result into "null", which fails the
					// comparison instead of throwing; only a result of "1" counts as success.
					if (String.valueOf(maps.get("result")).trim().equals("1")) {
						// A later apply or edit sends this attach_id in place of the old image
						// value.
						thumb_pic = maps.get("attach_id");
					}
				}
				// Dismissed on success and failure alike, so the dialog never stays up after a
				// reply.
				if (dialog != null && dialog.isShowing()) {
					dialog.dismiss();
				}
				break;
			case 2:
				if (msg.obj != null) {
					@SuppressWarnings("unchecked")
					HashMap<String, String> maps = (HashMap<String, String>) msg.obj;
					Toast.makeText(MyStoreNextActivity.this,
							maps.get("message"), Toast.LENGTH_LONG).show();
					if (String.valueOf(maps.get("result")).trim().equals("1")) {
						String shop_id = maps.get("shop_id");
						// On success the caller gets result code 9 and this screen closes.
						MyStoreNextActivity.this.setResult(9);
						MyStoreNextActivity.this.finish();
					}
				}
				if (dialog != null && dialog.isShowing()) {
					dialog.dismiss();
				}
				break;
			case 3:
				if (msg.obj != null) {
					@SuppressWarnings("unchecked")
					HashMap<String, String> maps = (HashMap<String, String>) msg.obj;
					Toast.makeText(MyStoreNextActivity.this,
							maps.get("message"), Toast.LENGTH_LONG).show();
					if (String.valueOf(maps.get("result")).trim().equals("1")) {
						MyStoreNextActivity.this.setResult(9);
						MyStoreNextActivity.this.finish();
					}
				}
				if (dialog != null && dialog.isShowing()) {
					dialog.dismiss();
				}
				break;
			default:
				break;
			}
		}

	};

	/**
	 * Rotates the picked image by its EXIF orientation or scales it down,
	 * saves the result as a JPEG and points path at the saved file.
	 */
	private void checkFiles() {
		String file_m = path;
		ExifInterface exifInterface = null;
		try {
			exifInterface = new ExifInterface(file_m);
		} catch (IOException e) {
			e.printStackTrace();
		}
		// A missing orientation tag reads as -1 and leaves degree at 0, so such images take the
		// scale-only branch.
		int orientation = exifInterface.getAttributeInt(
				ExifInterface.TAG_ORIENTATION, -1);
		Log.i("store.debug", "****rotation is " + orientation + "   path" + file_m);
		int degree = 0;
		if (orientation == ExifInterface.ORIENTATION_ROTATE_90) {
			degree = 90;
		} else if (orientation == ExifInterface.ORIENTATION_ROTATE_180) {
			degree = 180;
		} else if (orientation == ExifInterface.ORIENTATION_ROTATE_270) {
			degree = 270;
		}
		if (degree != 0) {
			try {
				Bitmap pic = null;
				if (file_m != null) {
					BitmapFactory.Options op = new BitmapFactory.Options();
					// First pass reads only the image size, so no pixel memory is used.
					op.inJustDecodeBounds = true;
					pic = BitmapFactory.decodeStream(getContentResolver()
							.openInputStream(
									Uri.fromFile(new File(file_m))), null, op);
					// Sample size is the larger of the width ratio to 720 and the height ratio to
					// 960, used only when both exceed 1. For example, 3000x4000 gives ceil(4.17)=5
					// for each, so inSampleSize is 5; 700x2000 gives ratios 1 and 3 and is decoded
					// at full size.
					int wRatio = (int) Math.ceil(op.outWidth / (float) 720);
					int hRatio = (int) Math.ceil(op.outHeight / (float) 960);
					if (wRatio > 1 && hRatio > 1) {
						if (wRatio > hRatio) {
							op.inSampleSize = wRatio;
						} else {
							op.inSampleSize = hRatio;
						}
					}
					op.inJustDecodeBounds = false;
					pic = BitmapFactory
							.decodeStream(getContentResolver()
									.openInputStream(
											Uri.fromFile(new File(file_m))),
									null, op);
				}

				Log.i("store.debug", "picW: " + pic.getWidth() + "  picH: "
						+ pic.getHeight());
				if (pic != null) {
					Matrix m = new Matrix();
					// Rotates about the bitmap centre; for 90 or 270 degrees createBitmap returns
					// a bitmap with width and height swapped.
					m.setRotate(degree, pic.getWidth() / (float) 2,
							pic.getHeight() / (float) 2);
					Bitmap transformed = Bitmap.createBitmap(pic, 0, 0,
							pic.getWidth(), pic.getHeight(), m, true);
					if (transformed != null) {
						// The source is freed once the rotated copy exists, so only one full
						// bitmap stays in memory while compressing.
						pic.recycle();
						try {
							java.io.ByteArrayOutputStream baos = new ByteArrayOutputStream();
							transformed
									.compress(Bitmap.CompressFormat.JPEG, 100, baos);
							byte[] byteArray = baos.toByteArray();
							// Copies are written to a folder on external storage, created on first
							// use.
							String saveDir = Environment
									.getExternalStorageDirectory() + "/jiu";
							File dir = new File(saveDir);
							if (!dir.exists()) {
								dir.mkdir();
							}
							// The file name is built from "jiu", the timestamp from getStringToday
							// and the picked file's name, so copies made from the same file in
							// different seconds do not overwrite each other.
							String ImageName = "/jiu"
									+ getStringToday()
									+ file_m.substring(
											file_m.lastIndexOf("/") + 1,
											file_m.length() - 1) + ".jpg";
							File file = new File(saveDir, ImageName);

							// Any old file of the same name is removed before an empty file is
							// created and written.
							file.delete();
							if (!file.exists()) {
								file.createNewFile();
							}
							FileOutputStream fos = new FileOutputStream(file);
							BufferedOutputStream bos = new BufferedOutputStream(
									fos);
							bos.write(byteArray);
							bos.close();
							// This local shadows the field; the field is updated only when the
							// saved path is not blank.
							String path = file.getPath();
							if (StringUtils.isNotBlank(path)) {
								this.path = path;
							}
							if (transformed != null
									&& !transformed.isRecycled()) {
								transformed.recycle();
							}
							System.gc();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
				}

			} catch (Exception e) {
				e.printStackTrace();
			} catch (OutOfMemoryError e) {
				e.printStackTrace();
				System.gc();
			}

		} else {
			Bitmap pic = null;
			try {
				if (file_m != null) {
					BitmapFactory.Options op = new BitmapFactory.Options();
					op.inJustDecodeBounds = true;
					pic = BitmapFactory.decodeStream(getContentResolver()
							.openInputStream(
									Uri.fromFile(new File(file_m))), null, op);
					int wRatio = (int) Math.ceil(op.outWidth / (float) 720);
					int hRatio = (int) Math.ceil(op.outHeight / (float) 960);
					// Without rotation a copy is written only when downscaling is needed; for
					// example 1080x1920 gives ratios 2 and 2 and is saved at half size, while
					// 720x960 gives 1 and 1 and keeps its original path.
					if (wRatio > 1 && hRatio > 1) {
						if (wRatio > hRatio) {
							op.inSampleSize = wRatio;
						} else {
							op.inSampleSize = hRatio;
						}
						op.inJustDecodeBounds = false;
						pic = BitmapFactory
								.decodeStream(getContentResolver()
										.openInputStream(
												Uri.fromFile(new File(file_m))),
										null, op);

						Log.i("store.debug", "picW: " + pic.getWidth()
								+ "  picH: " + pic.getHeight());

						java.io.ByteArrayOutputStream baos = new ByteArrayOutputStream();
						pic.compress(Bitmap.CompressFormat.JPEG, 100, baos);
						byte[] byteArray = baos.toByteArray();
						String saveDir = Environment
								.getExternalStorageDirectory() + "/jiu";
						File dir = new File(saveDir);
						if (!dir.exists()) {
							dir.mkdir();
						}
						String ImageName = "/jiu"
								+ getStringToday()
								+ file_m.substring(
										file_m.lastIndexOf("/") + 1,
										file_m.length() - 1) + ".jpg";
						File file = new File(saveDir, ImageName);

						file.delete();
						if (!file.exists()) {
							file.createNewFile();
						}
						FileOutputStream fos = new FileOutputStream(file);
						BufferedOutputStream bos = new BufferedOutputStream(
								fos);
						bos.write(byteArray);
						bos.close();
						String path = file.getPath();
						if (StringUtils.isNotBlank(path)) {
							this.path = path;
						}
						if (pic != null && !pic.isRecycled()) {
							pic.recycle();
						}
						System.gc();

					}

				}

				Log.i("store.debug", "picW: " + pic.getWidth() + "  picH: "
						+ pic.getHeight());

			} catch (Exception e) {
				e.printStackTrace();
			} catch (OutOfMemoryError e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Returns the current local time as a 14-digit string down to the second, such as
	 * 20240101093000 for 9:30:00 on 1 January 2024.
	 */
	private static String getStringToday() {
		Date currentTime = new Date();
		SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMddHHmmss");
		String dateString = formatter.format(currentTime);
		return dateString;
	}

	public void onPause() {
		super.onPause();
	}

	public void onResume() {
		super.onResume();
	}

	public void onDestroy() {
		// Frees only the preview bitmap set in onActivityResult. Bitmaps made in checkFiles are
		// recycled there.
		if (bitmap != null && !bitmap.isRecycled()) {
			bitmap.recycle();
		}
		super.onDestroy();
	}

}
