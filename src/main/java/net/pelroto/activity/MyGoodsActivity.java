/*
 * Shows a form for a goods entry's name, price, description and picture, and submits it either as
 * a new entry or as changes to an existing one, depending on the "from" extra ("add" or "edit").
 * The picture is chosen in the system gallery: onActivityResult resolves its file path, checkFiles
 * may write a rotated or downscaled JPEG copy, and uploadImage posts the file so the returned
 * attach_id lands in thumb_pic. Each network call runs on its own worker thread and reports to
 * mUIHandler. The handler shows the server message, closes the progress dialog and, after a
 * successful submit, returns result code 9 and finishes. The fields title, price, detail and
 * thumb_pic are written on the UI thread and read by those workers.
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
import android.widget.LinearLayout;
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

public class MyGoodsActivity extends Activity implements View.OnClickListener {

	/**
	 * Taken from the shop_id extra and appended unencoded to both add and modify requests.
	 */
	private String shop_id = "";
	/**
	 * Copied from the EditTexts at submit time; the worker threads read them, so they are assigned
	 * before each thread starts.
	 */
	private String title = null;
	/**
	 * In edit mode this first holds the picture URL from the thumb_pic extra; after a successful
	 * upload it holds the server's attach_id, which add requests send and checkData requires.
	 */
	private String thumb_pic = null;
	private String price = "";
	private String detail = "";
	private EditText my_goods_name, my_goods_price, my_goods_describe;
	private Button my_goods_add;
	private ImageView my_goods_icon;

	private static final int PHOTOGRAPH = 1;// 拍照
	private static final int PHOTORESULT = 3;// 结果
	private static final String IMAGE_UNSPECIFIED = "image/*";
	private Uri uriPhoto = null;
	private ProgressDialog dialog;
	private File files;
	/**
	 * File path of the picked image, read from the gallery's DATA column and possibly replaced by
	 * checkFiles with the path of its re-encoded copy.
	 */
	private String path = null;
	/**
	 * Decoded preview shown in my_goods_icon; recycled in onDestroy.
	 */
	private Bitmap bitmap = null;
	/**
	 * Compared with "add" and "edit" below; any other value leaves the form empty and makes the
	 * submit button do nothing.
	 */
	private String from = "";
	/**
	 * Set only in edit mode, from the goods_id extra, and sent with modify requests.
	 */
	private String goods_id = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_goods);
		findViewById(R.id.iv_back).setOnClickListener(this);
		shop_id = getIntent().getStringExtra("shop_id");
		from = getIntent().getStringExtra("from");
		my_goods_name = (EditText) findViewById(R.id.my_goods_name);
		my_goods_price = (EditText) findViewById(R.id.my_goods_price);
		my_goods_describe = (EditText) findViewById(R.id.my_goods_describe);
		my_goods_icon = (ImageView) findViewById(R.id.my_goods_icon);
		my_goods_icon.setOnClickListener(this);
		my_goods_add = (Button) findViewById(R.id.my_goods_add);
		my_goods_add.setOnClickListener(this);
		// One progress dialog is shared by all three requests; each sets its own message before
		// show, and mUIHandler dismisses it.
		dialog = new ProgressDialog(this);
		dialog.setMessage("正在提交数据");
		// Runs after the views are bound because it fills them.
		initView();
	}

	/**
	 * In edit mode, fills each field from the intent extra of the same name, skipping blank ones,
	 * loads the current picture from its URL and relabels the button for saving changes.
	 */
	private void initView() {
		if (from.equals("edit")) {
			title = getIntent().getStringExtra("title");
			if (StringUtils.isNotBlank(title)) {
				my_goods_name.setText(title);
			}
			price = getIntent().getStringExtra("price");
			if (StringUtils.isNotBlank(price)) {
				my_goods_price.setText(price);
			}
			detail = getIntent().getStringExtra("detail");
			if (StringUtils.isNotBlank(detail)) {
				my_goods_describe.setText(detail);
			}
			thumb_pic = getIntent().getStringExtra("thumb_pic");
			if (StringUtils.isNotBlank(thumb_pic)) {
				BitmapManager bm = new BitmapManager();
				bm.loadBitmap(thumb_pic, my_goods_icon);
			}
			goods_id = getIntent().getStringExtra("goods_id");
			my_goods_add.setText("保存修改");
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back:
			MyGoodsActivity.this.finish();
			break;
		case R.id.my_goods_icon:
			// A one-item menu whose only entry opens the gallery picker.
			String[] menuItems = { "上传商品图片" };
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setItems(menuItems, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					getLocalImage();
				}
			});
			final AlertDialog adialog = builder.create();
			adialog.show();
			// The window attributes are changed after show, fixing the dialog at 400 pixels wide,
			// content height, centred.
			WindowManager.LayoutParams layoutParams = adialog.getWindow().getAttributes();
			layoutParams.width = 400;
			layoutParams.height = LinearLayout.LayoutParams.WRAP_CONTENT;
			layoutParams.gravity = Gravity.CENTER;
			adialog.getWindow().setAttributes(layoutParams);
			break;
		case R.id.my_goods_add:
			// Adding validates every field and the uploaded picture first; editing skips
			// validation and sends the current field text as it stands, even if blank.
			if (from.equals("add")) {
				if (checkData()) {
					loadSubmitGoodsInfo();
				}
			} else if (from.equals("edit")) {
				title = my_goods_name.getText().toString();
				price = my_goods_price.getText().toString();
				detail = my_goods_describe.getText().toString();
				loadModifyGoodsInfo();
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Copies each field into its member and stops at the first blank one with a toast, in the
	 * order name, price, description, picture. The picture check passes only after an upload
	 * returned result "1", because in add mode that is the only place that sets thumb_pic.
	 */
	private boolean checkData() {
		title = my_goods_name.getText().toString();
		if (StringUtils.isBlank(title)) {
			Toast.makeText(MyGoodsActivity.this, "请输入正确的酒品名", Toast.LENGTH_LONG).show();
			return false;
		}
		price = my_goods_price.getText().toString();
		if (StringUtils.isBlank(price)) {
			Toast.makeText(MyGoodsActivity.this, "请输入正确的价格", Toast.LENGTH_LONG).show();
			return false;
		}
		detail = my_goods_describe.getText().toString();
		if (StringUtils.isBlank(detail)) {
			Toast.makeText(MyGoodsActivity.this, "写点酒品的描述吧", Toast.LENGTH_LONG).show();
			return false;
		}
		if (StringUtils.isBlank(thumb_pic)) {
			Toast.makeText(MyGoodsActivity.this, "请上传酒品图片", Toast.LENGTH_LONG).show();
			return false;
		}
		return true;
	}

	/**
	 * 选择图片
	 */
	private void getLocalImage() {
		// 激活系统图库，选择一张图片
		Intent intent = new Intent(Intent.ACTION_PICK, null);
		// 开启一个带有返回值的Activity，请求码为PHOTORESULT
		intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, IMAGE_UNSPECIFIED);

		// The chosen image comes back in onActivityResult under PHOTORESULT.
		startActivityForResult(intent, PHOTORESULT);

	}

	/**
	 * A cancelled pick does nothing. Only PHOTORESULT is handled.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// 如果返回码是可以用的
		if (resultCode != RESULT_CANCELED) {
			switch (requestCode) {
			case PHOTORESULT:
				uriPhoto = data.getData();
				String[] projection = { MediaStore.Images.Media.DATA };
				// managedQuery maps the content URI to a file path through the DATA column, and
				// the first row is used.
				Cursor cursor = managedQuery(uriPhoto, projection, null, null, null);
				if (cursor != null) {
					try {
						ContentResolver cr = this.getContentResolver();
						int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
						cursor.moveToFirst();
						path = cursor.getString(column_index);
						// checkFiles must run before files is built, because it may swap path to
						// the rotated or downscaled copy.
						checkFiles();
						files = new File(path);
						// Only paths ending in jpg or png are previewed and uploaded; other picks
						// are ignored without a message. A copy written by checkFiles always ends
						// in .jpg.
						if (path.endsWith("jpg") || path.endsWith("png")) {
							// The preview is decoded from the final path, so it shows the rotated
							// copy when one was written.
							bitmap = BitmapFactory.decodeStream(cr.openInputStream(Uri.fromFile(files)));
							my_goods_icon.setImageBitmap(bitmap);
							// The upload starts after the preview is set; thumb_pic changes only
							// later, when the reply reaches mUIHandler.
							uploadImage(files);
						}
					} catch (Exception e) {
						e.printStackTrace();
					} finally {
						if (cursor != null) {
							cursor.close();
						}
					}
				}
				break;

			}
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

	/**
	 * Uploads on a worker thread and reports back through mUIHandler with what=1. If the response
	 * is blank or not JSON, the message asks to check the network and the dialog still closes.
	 */
	private void uploadImage(final File file) {
		dialog.setMessage("正在上传图片");
		dialog.show();
		new Thread(new Runnable() {
			@Override
			public void run() {
				// prepare lets this thread own a Looper while it runs the request. It is quit before
				// the loop at the end, so the thread ends after the reply is sent.
				Looper.prepare();
				// The request URL comes from GetRealURL with selector 8, distinct from the 9 and
				// 11 used for add and modify.
				AppData mAppData = (AppData) getApplicationContext();
				String path = GetRealURL.getRealUrlByOauth(mAppData, 8);
				String allData = PostUtil.uploadFile(file, path);
				// Only the result, message and attach_id keys are copied; a reply that has none of
				// them leaves the map empty, which is treated like no reply.
				HashMap<String, String> maps = new HashMap<String, String>();
				if (StringUtils.isNotBlank(allData)) {
					JSONObject item = null;
					try {
						item = new JSONObject(allData);
						if (item.has("result")) {
							maps.put("result",
									item.getString("result"));
						}
						if (item.has("message")) {
							maps.put("message",
									item.getString("message"));
						}
						if (item.has("attach_id")) {
							maps.put("attach_id",
									item.getString("attach_id"));
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}

				}
				if (maps.isEmpty()) {// 请求失败
					maps.put("message", "请确认网络连接");
				}
				// obtainMessage binds the message to mUIHandler, so handleMessage runs it on that
				// handler's thread.
				Message msg = mUIHandler.obtainMessage(1);
				msg.obj = maps;
				msg.sendToTarget();
				Looper.myLooper().quit();
				Looper.loop();
			}
		}).start();
	}

	/**
	 * Created with the no-argument constructor during field initialisation, so it is bound to the
	 * Looper of the thread that constructs the activity, the main thread. Message codes are 1 for
	 * upload, 2 for add and 3 for modify.
	 */
	private Handler mUIHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {

			switch (msg.what) {
			case 1:
				if (msg.obj != null) {
					@SuppressWarnings("unchecked")
					HashMap<String, String> maps = (HashMap<String, String>) msg.obj;
					Toast.makeText(MyGoodsActivity.this, maps.get("message"), Toast.LENGTH_LONG).show();
					// String.valueOf turns a missing result into "null", so only an explicit "1"
					// counts as success; any other result leaves thumb_pic as it was.
					if (String.valueOf(maps.get("result")).trim().equals("1")) {
						thumb_pic = maps.get("attach_id");
					}
				}
				if (dialog != null && dialog.isShowing()) {
					dialog.dismiss();
				}
				break;
			case 2:
				if (msg.obj != null) {
					@SuppressWarnings("unchecked")
					HashMap<String, String> maps = (HashMap<String, String>) msg.obj;
					Toast.makeText(MyGoodsActivity.this, maps.get("message"), Toast.LENGTH_LONG).show();
					if (String.valueOf(maps.get("result")).trim().equals("1")) {
						String goodsId = maps.get("goods_id");
						// Result code 9 goes back to the caller before finishing; a modify success
						// uses the same code. The goods_id read above is not used further.
						setResult(9);
						MyGoodsActivity.this.finish();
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
					Toast.makeText(MyGoodsActivity.this, maps.get("message"), Toast.LENGTH_LONG).show();
					if (String.valueOf(maps.get("result")).trim().equals("1")) {
						setResult(9);
						MyGoodsActivity.this.finish();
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
	 * Posts a new entry with the uploaded attach_id. Title, price and detail pass through
	 * PostUtil.encode, while shop_id and thumb_pic are appended as they are.
	 */
	private void loadSubmitGoodsInfo() {
		dialog.setMessage("正在提交数据");
		dialog.show();
		new Thread(new Runnable() {
			@Override
			public void run() {
				Looper.prepare();
				AppData mAppData = (AppData) getApplicationContext();
				String path = GetRealURL.getRealUrlByOauth(mAppData, 9);
				String params = "&shop_id=" + shop_id + "&title=" + PostUtil.encode(title) + "&attach_id=" + thumb_pic + "&price=" + PostUtil.encode(price) + "&detail=" + PostUtil.encode(detail);
				String allData = PostUtil.sendPost(path, params);
				HashMap<String, String> maps = new HashMap<String, String>();
				if (StringUtils.isNotBlank(allData)) {
					Log.i("dev.user", "allData is **** " + allData);
					JSONObject item = null;
					try {
						item = new JSONObject(allData);
						if (item.has("result")) {
							maps.put("result",
									item.getString("result"));
						}
						if (item.has("message")) {
							maps.put("message",
									item.getString("message"));
						}
						if (item.has("goods_id")) {
							maps.put("goods_id",
									item.getString("goods_id"));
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
	 * Follows the same flow as loadSubmitGoodsInfo, with selector 11 and goods_id added; only
	 * result and message are read from the reply.
	 */
	private void loadModifyGoodsInfo() {
		dialog.setMessage("正在提交数据");
		dialog.show();
		new Thread(new Runnable() {
			@Override
			public void run() {
				Looper.prepare();
				AppData mAppData = (AppData) getApplicationContext();
				String path = GetRealURL.getRealUrlByOauth(mAppData, 11);
				String params = "&shop_id=" + shop_id + "&title=" + PostUtil.encode(title) + "&price=" + PostUtil.encode(price) + "&detail=" + PostUtil.encode(detail) + "&goods_id=" + goods_id;
				// 图片是新上传的附件时才提交attach_id
				if (!thumb_pic.startsWith("http")) {
					params += "&attach_id=" + thumb_pic;
				}
				String send = PostUtil.sendPost(path, params);
				String allData = PostUtil.sendPost(path, params);
				Log.i("dev.user", "allData is " + allData);
				HashMap<String, String> maps = new HashMap<String, String>();
				if (StringUtils.isNotBlank(allData)) {
					JSONObject item = null;
					try {
						item = new JSONObject(allData);
						if (item.has("result")) {
							maps.put("result",
									item.getString("result"));
						}
						if (item.has("message")) {
							maps.put("message",
									item.getString("message"));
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
	 * Reads the EXIF orientation of path. For 90, 180 or 270 it decodes the image, downsampled
	 * when large, rotates it and writes a JPEG copy; an unrotated image is copied only when it
	 * needs downsampling. A successful write replaces path with the copy's path; otherwise path is
	 * left as it was. Exceptions and OutOfMemoryError are logged and swallowed, so the caller
	 * continues with whatever path holds.
	 */
	private void checkFiles() {
		int rotation = 0;
		String file_m = path;
		ExifInterface exifInterface = null;
		try {
			exifInterface = new ExifInterface(file_m);
		} catch (IOException e) {
			e.printStackTrace();
		}
		// -1 is returned when the tag is absent; like ORIENTATION_NORMAL, it leaves rotation at 0.
		int orientation = exifInterface.getAttributeInt(ExifInterface.TAG_ORIENTATION, -1);
		Log.i("dev.user", "****rotation is " + orientation + "   path" + file_m);
		if (orientation == ExifInterface.ORIENTATION_ROTATE_90) {
			rotation = 90;
		} else if (orientation == ExifInterface.ORIENTATION_ROTATE_180) {
			rotation = 180;
		} else if (orientation == ExifInterface.ORIENTATION_ROTATE_270) {
			rotation = 270;
		}
		Bitmap pic = null;
		if (rotation != 0) {
			try {
				if (file_m != null) {
					BitmapFactory.Options op = new BitmapFactory.Options();
					// The first pass reads only the dimensions, without allocating pixels.
					op.inJustDecodeBounds = true;
					BitmapFactory.decodeStream(getContentResolver().openInputStream(Uri.fromFile(new File(file_m))), null, op);
					// Sampling applies only when the image is over 720 wide and over 960 high, and
					// the larger ratio wins. Example: 3000x4000 gives ceil(4.17)=5 for both, so
					// inSampleSize 5 decodes about 600x800. 1440x900 gives 2 and 1, so it decodes
					// at full size.
					int wRatio = (int) Math.ceil(op.outWidth / ((float) 720));
					int hRatio = (int) Math.ceil(op.outHeight / ((float) 960));
					if (wRatio > 1 && hRatio > 1) {
						if (wRatio > hRatio) {
							op.inSampleSize = wRatio;
						} else {
							op.inSampleSize = hRatio;
						}
					}
					op.inJustDecodeBounds = false;
					pic = BitmapFactory.decodeStream(getContentResolver().openInputStream(Uri.fromFile(new File(file_m))), null, op);
				}
				Log.i("dev.user", "picW: " + pic.getWidth() + "  picH: " + pic.getHeight());
				if (pic != null) {
					Matrix m = new Matrix();
					// Rotates about the centre with filtering; for 90 and 270 the resulting bitmap
					// has width and height swapped.
					m.setRotate(rotation, (float) pic.getWidth() / 2, (float) pic.getHeight() / 2);
					Bitmap transformed = Bitmap.createBitmap(pic, 0, 0, pic.getWidth(), pic.getHeight(), m, true);
					if (transformed != null) {
						pic.recycle();
						try {
							ByteArrayOutputStream baos = new ByteArrayOutputStream();
							// Quality 100 keeps JPEG loss small; the bytes are written in one go
							// to a file in the jiu folder on external storage.
							transformed.compress(Bitmap.CompressFormat.JPEG, 100, baos);
							byte[] byteArray = baos.toByteArray();
							String saveDir = Environment.getExternalStorageDirectory() + "/jiu";
							File dir = new File(saveDir);
							if (!dir.exists()) {
								dir.mkdir();
							}
							// The name includes the getStringToday timestamp, to the second, so
							// repeated picks of the same file get separate copies unless they fall
							// in the same second, when the delete below replaces the earlier one.
							String ImageName = "/jiu" + getStringToday() + file_m.substring(file_m.lastIndexOf("/") + 1, file_m.length() - 1) + ".jpg";
							File file = new File(saveDir, ImageName);
							// 删除之前的文件
							file.delete();
							if (!file.exists()) {
								file.createNewFile();
							}
							FileOutputStream fos = new FileOutputStream(file);
							BufferedOutputStream bos = new BufferedOutputStream(fos);
							bos.write(byteArray);
							bos.close();
							String path = file.getPath();
							if (StringUtils.isNotBlank(path)) {
								this.path = path;
							}
							if (transformed != null && !transformed.isRecycled()) {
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
			try {
				if (file_m != null) {
					BitmapFactory.Options op = new BitmapFactory.Options();
					op.inJustDecodeBounds = true;
					pic = BitmapFactory.decodeStream(getContentResolver().openInputStream(Uri.fromFile(new File(file_m))), null, op);
					int wRatio = (int) Math.ceil(op.outWidth / ((float) 720));
					int hRatio = (int) Math.ceil(op.outHeight / ((float) 960));
					// Without rotation, only an image large enough to need sampling is re-encoded;
					// smaller ones keep their original path.
					if (wRatio > 1 && hRatio > 1) {
						if (wRatio > hRatio) {
							op.inSampleSize = wRatio;
						} else {
							op.inSampleSize = hRatio;
						}
						op.inJustDecodeBounds = false;
						pic = BitmapFactory.decodeStream(getContentResolver().openInputStream(Uri.fromFile(new File(file_m))), null, op);
						Log.i("dev.user", "picW: " + pic.getWidth() + "  picH: " + pic.getHeight());
						ByteArrayOutputStream baos = new ByteArrayOutputStream();
						pic.compress(Bitmap.CompressFormat.JPEG, 100, baos);
						byte[] byteArray = baos.toByteArray();
						String saveDir = Environment.getExternalStorageDirectory() + "/jiu";
						File dir = new File(saveDir);
						if (!dir.exists()) {
							dir.mkdir();
						}
						String ImageName = "/jiu" + getStringToday() + file_m.substring(file_m.lastIndexOf("/") + 1, file_m.length() - 1) + ".jpg";
						File file = new File(saveDir, ImageName);
						// 删除之前的文件
						file.delete();
						if (!file.exists()) {
							file.createNewFile();
						}
						FileOutputStream fos = new FileOutputStream(file);
						BufferedOutputStream bos = new BufferedOutputStream(fos);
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
				Log.i("dev.user", "picW: " + pic.getWidth() + "  picH: " + pic.getHeight());
			} catch (Exception e) {
				e.printStackTrace();
			} catch (OutOfMemoryError e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Formats the current local time as a 14-digit yyyyMMddHHmmss string, using a new formatter on
	 * each call.
	 */
	private static String getStringToday() {
		Date currentTime = new Date();
		SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMddHHmmss");
		String dateString = formatter.format(currentTime);
		return dateString;
	}

	@Override
	public void onPause() {
		super.onPause();

	}

	@Override
	public void onResume() {
		super.onResume();

	}

	/**
	 * 弹出的提示
	 */
	private void showMessage(String msg) {
		Toast.makeText(MyGoodsActivity.this, msg, Toast.LENGTH_LONG).show();
	}

	@Override
	public void onDestroy() {
		// Releases the preview bitmap set in onActivityResult before the activity is torn down.
		if (bitmap != null && !bitmap.isRecycled()) {
			bitmap.recycle();
		}
		super.onDestroy();
	}

}
