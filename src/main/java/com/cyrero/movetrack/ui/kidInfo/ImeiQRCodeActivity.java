/*
 * Shows a watch's IMEI as text and as a QR code, and lets the user save or share that code as a
 * PNG. onCreate reads the IMEI from the "watch_Imei" extra and, if it is present, starts
 * QrBitmapTask. That task works out the bitmap size in onPreExecute, draws the code off the main
 * thread and puts the result into qrImageView. The menu's save and share items both go through
 * exportQrCode, which writes whatever bitmap qrImageView holds to a file before passing it on.
 */
package com.cyrero.movetrack.ui.kidInfo;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.cyrero.movetrack.R;
import com.cyrero.movetrack.common.CommonUtil;
import com.cyrero.movetrack.common.utils.Logger;
import com.cyrero.movetrack.common.utils.PathUtil;
import com.cyrero.movetrack.ui.BaseHandlerActivity;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.io.File;
import java.io.FileOutputStream;
import java.io.UnsupportedEncodingException;
import java.lang.ref.WeakReference;

import org.json.JSONException;
import org.json.JSONObject;

public class ImeiQRCodeActivity extends BaseHandlerActivity {
	/**
	 * Holds "" until onCreate runs, and becomes null there if the intent carries no "watch_Imei"
	 * extra.
	 */
	private String imei = "";
	private Toolbar toolbar;
	private TextView imeiTextView;
	private ImageView backButton;
	private ImageView qrImageView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_qrcode);
		toolbar = findViewById(R.id.kidwatch_info_toolbar);
		imeiTextView = findViewById(R.id.kidwatch_imei);
		
		setSupportActionBar(toolbar);
		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
			actionBar.setDisplayHomeAsUpEnabled(false);
			// remove default title
			actionBar.setDisplayShowTitleEnabled(false);
		}
		backButton = findViewById(R.id.back_btn);
		backButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				onBackPressed();

			}
		});
         qrImageView = findViewById(R.id.code_image);
		    // A missing or empty IMEI is handled just below by a toast and finish().
		    imei = getIntent().getStringExtra("watch_Imei");
		    imeiTextView.setText(imei);

			// A null value (no extra) and an empty string both end the screen before any QR work
			// starts.
			if (imei != null && imei.length() > 0) {
				QrBitmapTask qrTask = new QrBitmapTask(imei,getApplicationContext());
				qrTask.execute();
			} else {
				CommonUtil.showShortToast(getApplicationContext(),
						getString(R.string.QRcode_PhoneNumberNull));
				finish();
			}
			
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.menu_qrcode, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item){
		// Save passes 0 and share passes 1 to exportQrCode; any other item goes to the superclass.
		int id = item.getItemId();
		// Handle item selection
		switch (id) {
		    case R.id.action_save:
		        exportQrCode(0);
		        return true;
			case R.id.action_share:
				exportQrCode(1);
				return true;
			default:
				return super.onOptionsItemSelected(item);
			}
		}
	//save==0 share==1
	private void exportQrCode(int mSaveOrShare){
		Drawable drawable = qrImageView.getDrawable();
		// The cast needs qrImageView to hold a BitmapDrawable, which is what
		// ImageView.setImageBitmap in onPostExecute leaves there.
		Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();
		
		File folder = new File(PathUtil.getExternalDirectory(), "/" + "movetrack");
		// The result of mkdirs is not checked; it returns false when the folder already exists,
		// and the file write below then proceeds as usual.
		folder.mkdirs();

		// Reads the extra again when imei is empty, so the file name comes from the same intent
		// value that onCreate used.
		if (imei == null || imei.length() <= 0) {
			imei = getIntent().getExtras()
					.getString("watch_Imei");
		}
		File f = new File(folder, imei + "_QRcode.png");
		// Removes an earlier export for the same IMEI, so "<imei>_QRcode.png" is always written
		// fresh.
		if (f.exists())
			f.delete();
		// Errors while writing are only printed; the save or share step below still runs with
		// whatever file is on disk.
		try {
			f.createNewFile();

			FileOutputStream out = new FileOutputStream(f);
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
			out.flush();
			out.close();
		} catch (Exception e) {
			e.printStackTrace();
		}

		// Saving registers the file in MediaStore by its absolute path and shows the saved toast
		// whether or not the insert returned a row.
		if (mSaveOrShare == 0) {// save
			insertQrImage(ImeiQRCodeActivity.this, f.getAbsolutePath(),
					"QRCODE", "KidwatchQRCode");
			CommonUtil.showShortToast(ImeiQRCodeActivity.this,
					getString(R.string.QRcode_saved));
		}
		if (mSaveOrShare == 1) {// share
			Intent intent = new Intent(Intent.ACTION_SEND);
			intent.setType("image/png");

			// The file is exposed through the FileProvider authority taken from resources, and the
			// read-grant flag lets the chosen app open that content URI.
			Uri shareUri = FileProvider.getUriForFile(
					ImeiQRCodeActivity.this,
					getResources().getString(R.string.file_provider_authority),
					f);
			intent.putExtra(Intent.EXTRA_STREAM, shareUri);
			intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
			startActivity(Intent.createChooser(intent,
					getResources().getString(R.string.Share)));
		}
	}
	
	/**
	 * Adds a MediaStore image row that points at filePath, with the given title and description
	 * and the current time as the date taken, and returns the URI from ContentResolver.insert.
	 */
	public static Uri insertQrImage(Context context, String filePath, String name, String description) {
		ContentValues values = new ContentValues();
		values.put(MediaStore.Images.Media.TITLE, name);
		values.put(MediaStore.Images.Media.DESCRIPTION, description);
		values.put(MediaStore.Images.Media.DATE_TAKEN, System.currentTimeMillis());
		values.put(MediaStore.Images.Media.MIME_TYPE, "image/png");
		values.put(MediaStore.Images.Media.DATA, filePath);
		return context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
	}
	
	/**
	 * Builds the QR bitmap in the background; the context is held through a WeakReference, and the
	 * finished bitmap goes into the outer activity's qrImageView.
	 */
	private class QrBitmapTask extends AsyncTask<Void, Void, Bitmap> {
		private WeakReference<Context> contextRef;
		/**
		 * Stays 0 unless onPreExecute finds the context still alive.
		 */
		private int size;
		private String imei;
		public QrBitmapTask(String imeiString,Context context) {
			imei = imeiString;
			contextRef = new WeakReference<Context>(context);
		}
		
		@Override
		protected Bitmap doInBackground(Void... params) {
			BitMatrix result = null;
			try {
				JSONObject json = new JSONObject();
				json.put("imei", imei);
				String testString = json.toString();
				Logger.d("CheckInfo", "String: " + testString);
				// The JSON text and its Base64 form are only logged; the content passed to encode
				// is the raw imei string.
				String qrString = Base64.encodeToString(testString.getBytes("UTF-8"),Base64.NO_WRAP);
				Logger.d("CheckInfo", "String: " + qrString);
				result = new QRCodeWriter().encode(imei,BarcodeFormat.QR_CODE,size, size);
			}catch (JSONException e) {
				Logger.d(QRCodeActivity.class.getSimpleName(),"JsonException");
				CommonUtil.showShortToast(getApplicationContext(),
						getString(R.string.QRcode_PhoneNumberNull));
				finish();
			}catch (WriterException e) {
				Logger.d(QRCodeActivity.class.getSimpleName(),"WriterException");
				CommonUtil.showShortToast(getApplicationContext(),
						getString(R.string.QRcode_PhoneNumberNull));
				finish();
			} catch (UnsupportedEncodingException e) {
				Logger.d(QRCodeActivity.class.getSimpleName(),"UnsupportedEncodingException");
				CommonUtil.showShortToast(getApplicationContext(),
						getString(R.string.QRcode_PhoneNumberNull));
				finish();
			}
		    // Each BitMatrix cell becomes one pixel, black when set and white otherwise, so the
		    // bitmap is size by size pixels.
		    Bitmap bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.RGB_565);
		    for (int i = 0; i < size; i++) {
		        for (int j = 0; j < size; j++) {
		            bitmap.setPixel(i, j, result.get(i, j) ? Color.BLACK : Color.WHITE);
		        }
		    }
		    return bitmap;
		}
		@Override
	    protected void onPreExecute() {
	        super.onPreExecute();
	        Context context = contextRef.get();
	        if (context != null) {
	            // size is the dimension in pixels divided by the display density; for example, a
	            // 300px dimension at density 2.0 gives a size of 150.
	            float widthInPx = context.getResources().getDimension(R.dimen.qrcode_icon_width);
	            DisplayMetrics metrics = context.getResources().getDisplayMetrics();
	            float logicalDensity = metrics.density;
	            size = (int) (widthInPx / logicalDensity);
	        }
	    }
		@Override
	    protected void onPostExecute(Bitmap bitmap) {
	        super.onPostExecute(bitmap);
	        // Runs on the main thread, which is why the view can be updated here.
	        qrImageView.setImageBitmap(bitmap);
	    }
	}
}
