/*
 * Shows a web page in a WebView, with a title bar, a back button and a share sheet. The page comes
 * from intent extras: tag_url, with tag_url_ext appended after "?" when present. Without tag_url
 * the activity finishes. While one of the app's own pages loads, a waiting loader (a spinning logo
 * on a panel) covers the view, and it slides away once progress reaches 50. tag_url_current
 * follows every page that starts, and back navigation and sharing both use it. The title the page
 * reports becomes the shared title. The share sheet offers email, WeChat chat or timeline, and
 * reload.
 */
package com.landevia.boonboompass;

import Utils.AlertDialogManager;
import Utils.Debug;
import Utils.Util;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

public class ExclusiveBenifitActivity extends BaseActivity {
	WebView mWebView;
	ImageView img_back, btn_share;
	/**
	 * tag_url is the starting page, and tag_url_current is the page most recently started, which
	 * the back logic and the share link use.
	 */
	String tag_url, tag_url_ext, tag_title, tag_url_current;
	boolean isrefresh = false;
	String web_title;

	// ================Action Bar title
	// TextView====================================================

	TextView txt_Title_Bar;

	// =======================================================================================
	String TAG = getClass().getName();
	/**
	 * The address actually loaded: for example, tag_url "a/b" with tag_url_ext "id=5" gives
	 * "a/b?id=5".
	 */
	String tagIDUrl = "";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_exclusive_benifit);

		// The no-internet alert doesn't stop setup; the rest of onCreate still runs and tries to
		// load the page.
		if (!Util.isInternetConnected(getActivity())) {
			AlertDialogManager alert = new AlertDialogManager();
			alert.NoInternetAlert(getActivity(), true);

		}
		Intent mIntent = getIntent();

		// Each extra is read only when the bundle exists and holds the key, so a missing extra
		// leaves the field null, or false for isrefresh.
		if (mIntent.getExtras() != null)
			if (mIntent.getExtras().containsKey("tag_url")) {
				tag_url = mIntent.getStringExtra("tag_url");
			}

		if (mIntent.getExtras() != null)
			if (mIntent.getExtras().containsKey("tag_url_ext")) {
				tag_url_ext = mIntent.getStringExtra("tag_url_ext");
			}

		if (mIntent.getExtras() != null)
			if (mIntent.getExtras().containsKey("tag_title")) {
				tag_title = mIntent.getStringExtra("tag_title");
			}

		if (mIntent.getExtras() != null)
			if (mIntent.getExtras().containsKey("isrefresh")) {
				isrefresh = mIntent.getBooleanExtra("isrefresh", false);
			}

		// When this branch finishes, mWebView stays null, which is why onDestroy checks it.
		if (tag_url == null || tag_url.length() == 0) {

			finish();
		} else {

			if (tag_url_ext != null && tag_url_ext.length() > 0)
				tagIDUrl = tag_url + "?" + tag_url_ext;
			else
				tagIDUrl = tag_url;

			mWebView = (WebView) findViewById(R.id.webview);
			// -------------Top action bar
			// View-------------------------------------------------
			txt_Title_Bar = (TextView) findViewById(R.id.txt_title_bar);
			// With no title extra, the bar shows the app name.
			if (tag_title != null && tag_title.length() != 0)
				txt_Title_Bar.setText(tag_title);
			else
				txt_Title_Bar.setText("" + getString(R.string.app_name));

			img_back = (ImageView) findViewById(R.id.btn_back);
			img_back.setVisibility(View.VISIBLE);
			img_back.setOnClickListener(mMenuBtnClickListener);

			btn_share = (ImageView) findViewById(R.id.btn_share);
			btn_share.setOnClickListener(mMenuBtnClickListener);

			// ----------------------------------------------------------------------------

			rotateAnimation = new RotateAnimation(0.0f, 360.0f, RotateAnimation.RELATIVE_TO_SELF, 0.5f, RotateAnimation.RELATIVE_TO_SELF, 0.5f);
			rotateAnimation.setInterpolator(new LinearInterpolator());
			rotateAnimation.setRepeatCount(Animation.INFINITE);
			rotateAnimation.setDuration(500L);
			rotateAnimation.setFillAfter(true);
			rotateAnimation.setFillEnabled(true);

			slide_upAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.wating_bg_slide_up);
			slide_upAnimation.setFillAfter(true);
			slide_upAnimation.setFillEnabled(true);
			lnrslideup = (LinearLayout) findViewById(R.id.lnrslideup);
			imglogo = (ImageView) findViewById(R.id.imglogo);

			mWebView.setFocusable(true);
			mWebView.setFocusableInTouchMode(true);
			mWebView.getSettings().setJavaScriptEnabled(true);
			mWebView.getSettings().setLoadWithOverviewMode(true);
			mWebView.getSettings().setDomStorageEnabled(true);
			mWebView.getSettings().setDatabaseEnabled(true);

			mWebView.setWebChromeClient(new WebChromeClient());

			mWebView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);

			final ProgressBar Pbar = (ProgressBar) findViewById(R.id.pB1);

			final Activity activity = this;
			// This replaces the plain WebChromeClient set a few lines above, so this one handles
			// titles and progress.
			mWebView.setWebChromeClient(new WebChromeClient() {
				@Override
				public void onReceivedTitle(WebView view, String title) {
					super.onReceivedTitle(view, title);
					web_title = title;
				}

				@Override
				public void onProgressChanged(WebView view, int progress) {
					Log.e("Loading", String.valueOf(progress));
					// The first time progress reaches 50 while the loader is up, the loader is
					// hidden. Clearing bLoading makes this happen once per load, until
					// onPageStarted sets it again.
					if ((progress >= 50) && bLoading) {

						Pbar.setProgress(0);
						Pbar.setVisibility(View.VISIBLE);
						Debug.e("Loading", "Splash Off");
						bLoading = false;
						ShowWaitingLoader(false);
					}

					// Window progress runs from 0 to 10000, so page progress is scaled by 100; for
					// example, 42 becomes 4200.
					activity.setProgress(progress * 100);
					Pbar.setProgress(progress);
					if (progress == 100) {
						Pbar.setVisibility(View.GONE);
					}
				}
			});

			mWebView.setWebViewClient(new WebViewClient() {

				@Override
				public void onPageStarted(WebView view, String url, Bitmap favicon) {
					super.onPageStarted(view, url, favicon);
					tag_url_current = url;
					Debug.e("Loading", "OnPageLoaded");
					// The loader appears only for URLs on the app's own server. The bLoading check
					// keeps it from restarting while it is already showing.
					if (url.contains("http://app-server.example/")) {
						// show the waiting loader for the app's own pages
						if (!bLoading) {
							bLoading = true;
							ShowWaitingLoader(true);
						}
					}
				}

				@Override
				public void onPageFinished(WebView view, String url) {
					super.onPageFinished(view, url);
					// The share button is hidden on any page whose URL contains tag_url and shown
					// on every other page.
					if (url.contains(tag_url)) {
						Debug.e("Loading", "onPageFished");
						btn_share.setVisibility(View.INVISIBLE);
					} else {
						btn_share.setVisibility(View.VISIBLE);
					}
				}
			});

			Debug.e("Loading", "tagIDUrl:" + tagIDUrl);
			tag_url_current = tagIDUrl;

			mWebView.loadUrl(tagIDUrl);

		}
	}

	@Override
	protected void onDestroy() {
		if (mWebView != null) {
			// Loading empty content clears the page before the activity is destroyed.
			mWebView.loadData("", "text/html", null);
		}
		super.onDestroy();
	}

	View.OnClickListener mMenuBtnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(final View v) {

			if (v == img_back) {
				// Back steps through web history only away from the starting page; from the
				// starting page it leaves the activity. tag_url_current starts as the URL first
				// loaded, and each onPageStarted moves it on.
				if (mWebView.canGoBack() && !tag_url_current.contains(tag_url)) {
					mWebView.goBack();
				} else {
					onBackPressed();
				}

			}
			if (v == btn_share) {
				showActionSheet();
			}
		}
	};

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The hardware back key follows the same rule as the on-screen back button. Returning true
		// consumes the key; otherwise the default handling finishes the activity.
		if (keyCode == KeyEvent.KEYCODE_BACK && mWebView.canGoBack() && !tag_url_current.contains(tag_url)) {
			mWebView.goBack();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	private ImageView imglogo;
	private boolean bLoading = false;
	private LinearLayout lnrslideup;
	private RotateAnimation rotateAnimation;
	private Animation slide_upAnimation;

	/**
	 * Showing starts the spin and makes the logo and panel visible. Hiding clears the spin and
	 * plays the slide-up on the panel, and only when that animation ends are both views set to
	 * GONE, so the panel stays visible while it slides.
	 */
	public void ShowWaitingLoader(final boolean bShow) {
		if (bShow) {
			imglogo.startAnimation(rotateAnimation);
			imglogo.setVisibility(View.VISIBLE);
			lnrslideup.setVisibility(View.VISIBLE);

		} else {
			imglogo.setAnimation(null);
			lnrslideup.startAnimation(slide_upAnimation);
			slide_upAnimation.setAnimationListener(new Animation.AnimationListener() {
				@Override
				public void onAnimationStart(Animation animation) {
				}

				@Override
				public void onAnimationRepeat(Animation animation) {
				}

				@Override
				public void onAnimationEnd(Animation animation) {
					imglogo.setVisibility(View.GONE);
					lnrslideup.setVisibility(View.GONE);
				}
			});

		}
	}

	/**
	 * Builds a cancellable sheet anchored at the bottom of the screen. Every action dismisses the
	 * sheet before doing its work. The gravity and full-width layout are applied after show.
	 */
	public void showActionSheet() {
		final Dialog myDialog = new Dialog(getActivity(), R.style.ActionSheetTheme);
		myDialog.setContentView(R.layout.actionsheet_share2);
		myDialog.setCancelable(true);
		myDialog.setCanceledOnTouchOutside(true);

		LinearLayout btn_email = (LinearLayout) myDialog.findViewById(R.id.lay_actionsheet_share_email);
		btn_email.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				myDialog.dismiss();
				try {
					Resources res = getResources();
					CharSequence Subject = res.getString(R.string.email_subject2);
					// The email body holds the page title and current URL, then the app's messages
					// and the hub link.
					CharSequence Body = "" + web_title + "\n" + tag_url_current + "\n\n\n\n" + res.getString(R.string.login_dash_msg)
							+ res.getString(R.string.email_body) + "http://app-server.example/hub/shanghai";
					// ACTION_SENDTO with a mailto URI offers only apps that handle email. Any
					// exception is printed and nothing else happens.
					final Intent emailIntent = new Intent(android.content.Intent.ACTION_SENDTO, Uri.fromParts("mailto", getString(R.string.email_to),
							null));
					emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, Subject + "");
					emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, Body + "");
					startActivity(Intent.createChooser(emailIntent, getString(R.string.Sendemail)));

				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
		LinearLayout btn_wechat = (LinearLayout) myDialog.findViewById(R.id.lay_actionsheet_share_wechat);
		btn_wechat.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				myDialog.dismiss();
				shareNews(0);

			}
		});
		LinearLayout btn_circle = (LinearLayout) myDialog.findViewById(R.id.lay_actionsheet_share_circle);
		btn_circle.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				myDialog.dismiss();
				shareNews(1);

			}
		});

		LinearLayout btn_refresh = (LinearLayout) myDialog.findViewById(R.id.lay_actionsheet_refresh);
		btn_refresh.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				myDialog.dismiss();
				mWebView.reload();

			}
		});

		TextView txt_actionsheet_cancel = (TextView) myDialog.findViewById(R.id.txt_actionsheet_cancel);
		txt_actionsheet_cancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				myDialog.dismiss();
			}
		});

		myDialog.show();
		myDialog.getWindow().setGravity(Gravity.BOTTOM);
		myDialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

	}

	/**
	 * A flag of 0 shares to a chat session, and any other value shares to the timeline. The first
	 * call creates and registers the shared Util.api without an install check. Later calls return
	 * quietly when WeChat isn't installed.
	 */
	public void shareNews(int flag) {
		if (Util.api == null) {
			Util.api = WXAPIFactory.createWXAPI(getApplicationContext(), "YOUR_WECHAT_APP_ID", false);
			Util.api.registerApp("YOUR_WECHAT_APP_ID");
		} else {
			if (!Util.api.isWXAppInstalled()) {
				return;
			}
			Util.api.registerApp("YOUR_WECHAT_APP_ID");
		}
		WXWebpageObject webpage = new WXWebpageObject();
		webpage.webpageUrl = tag_url_current;
		WXMediaMessage msg = new WXMediaMessage(webpage);

		// Titles shorter than 4 characters, or none before the page reports one, fall back to the
		// app's dash title.
		if (web_title == null || web_title.length() < 4)
			msg.title = getString(R.string.dash_title);
		else
			msg.title = web_title;

		msg.description = getString(R.string.dash_title);
		Bitmap thumb = BitmapFactory.decodeResource(getResources(), R.drawable.boonboom2);
		// The thumbnail is the app drawable scaled to 150×150 without filtering.
		Bitmap thumbBmp = Bitmap.createScaledBitmap(thumb, 150, 150, false);
		msg.setThumbImage(thumbBmp);
		SendMessageToWX.Req req = new SendMessageToWX.Req();
		// The current time in milliseconds serves as the transaction id.
		req.transaction = String.valueOf(System.currentTimeMillis());
		req.message = msg;
		req.scene = (flag == 0) ? SendMessageToWX.Req.WXSceneSession : SendMessageToWX.Req.WXSceneTimeline;
		// The result of sendReq is only logged.
		Log.e("wechat", Boolean.toString(Util.api.sendReq(req)));
	}

}
