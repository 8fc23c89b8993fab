/*
 * Shows one notification passed in the "infoitem" Parcelable extra, marks it read on the server as
 * soon as the screen is created, and lets the user delete it. The back and delete buttons both set
 * result code 101 and close the screen. The list screen reloads on return from request code 100
 * whatever the result code is. The read request uses the parcelled item's id and the delete
 * request uses the "informationId" extra; the list screen fills both from the same item.
 */
package com.cyrero.movetrack.ui.message;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.cyrero.movetrack.KidsWatchApp;
import com.cyrero.movetrack.R;
import com.cyrero.movetrack.common.utils.Logger;
import com.cyrero.movetrack.httpservice.ApiClient;
import com.cyrero.movetrack.httpservice.BaseCallback;
import com.cyrero.movetrack.httpservice.requestBody.DeleteInformationRequestBody;
import com.cyrero.movetrack.httpservice.requestBody.SetInformationReadRequestBody;
import com.cyrero.movetrack.httpservice.responseBody.BaseResponse;
import com.cyrero.movetrack.ui.BaseActivity;
import com.cyrero.movetrack.ui.message2.InformationAdapter;
import com.cyrero.movetrack.ui.message2.InformationItem;

public class TabNotificationContentActivity extends BaseActivity {

	private TextView titleView;
	private TextView contentView;
	private TextView timeView;
	private ImageView backButton;
	private ImageView deleteButton;
	private InformationItem item;
	private String informationId;
	private int position;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_timeline_notification);

		backButton = findViewById(R.id.contentBack);
		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				Intent intent = new Intent();
				setResult(101, intent);
				TabNotificationContentActivity.this.onBackPressed();
			}
		});

		titleView = findViewById(R.id.topicTitle);
		timeView = findViewById(R.id.topicDatetime);
		contentView = findViewById(R.id.topicContent);

		Intent intent = getIntent();
		// get title
		String title = intent.getStringExtra("title");
		String timeStr = intent.getStringExtra("time");
		String content = intent.getStringExtra("content");

		position = intent.getIntExtra("mPosition", 0);
		informationId = intent.getStringExtra("informationId");
		boolean unread = intent.getBooleanExtra("unread", false);

		// This extra must be present: markAsRead and the three setText calls below dereference it.
		// The text shown comes from the item, not from the separate string extras.
		item = intent.getParcelableExtra("infoitem");
		markAsRead(position);

		titleView.setText(item.getTitle());
		timeView.setText(item.getTime());
		contentView.setText(item.getMessage());

		deleteButton = findViewById(R.id.contentDelete);
		deleteButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The request is sent asynchronously and the screen closes right away, before any
				// answer arrives. The toasts use the application context, so they can still show
				// after this activity is gone.
				deleteInformation();
				Intent intent = new Intent();
				setResult(101, intent);
				TabNotificationContentActivity.this.onBackPressed();
			}
		});
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	/**
	 * Sends the item's id with true and the account's access token. Both callbacks only log, so
	 * the user sees nothing either way.
	 */
	public void markAsRead(int mPosition) {
		Logger.verbose("Information", "infoitem = " + item.getId());

		SetInformationReadRequestBody body = new SetInformationReadRequestBody(item.getId(), true, KidsWatchApp.getInstance().getAccessToken());
				ApiClient.getApi().setInformationRead(body, new BaseCallback<BaseResponse>(getApplicationContext(), InformationAdapter.class.getSimpleName()) {
					@Override
					public void onDataReceived(BaseResponse baseResponse) {
						Logger.verbose("Information", "setInformationUnread success");
					}

					@Override
					public void onFinished() {
						Logger.debug("Information", "setInformationUnread fail");
					}
				});
	}

	/**
	 * Names the item by the informationId extra, not by the parcelled item. The user learns the
	 * outcome only through a success or system-error toast.
	 */
	public void deleteInformation() {

		DeleteInformationRequestBody body = new DeleteInformationRequestBody(informationId,
				KidsWatchApp.getInstance().getAccessToken());
				ApiClient.getApi().deleteInformation(body, new BaseCallback<BaseResponse>(getApplicationContext(), InformationAdapter.class.getSimpleName()) {
					@Override
					public void onDataReceived(BaseResponse s) {
						Logger.debug("Information", "DoAfterSuccess");
						Toast.makeText(getApplicationContext(),
								getString(R.string.delete_success), Toast.LENGTH_SHORT).show();
					}

					@Override
					public void onFinished() {
						Logger.debug("Information", "DoAfterFailure");
						Toast.makeText(
								getApplicationContext(),
								getString(R.string.system_error),
								Toast.LENGTH_SHORT).show();
					}

				});

	}
}
