/*
 * Exercises My account, the benefit web page and its share sheet under Robolectric. The tests call
 * the page's WebViewClient and WebChromeClient callbacks by hand, because no real page loads.
 * Every page opens at the same start address, so the tests can tell the start page from pages
 * reached from it. Util.api is cleared before each test, so the first share in each test creates
 * the WeChat API anew.
 */
package com.landevia.boonboompass;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import Utils.Constant;
import Utils.Pref_Setting;
import Utils.Util;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWebView;

/** Jobs 8 (My account), 10 (benefit page) and 11 (share sheet). */
public class BenefitTest extends AppTestBase {
	/**
	 * The address the dashboard opens; loads of it count as the app's own page in the checks
	 * below.
	 */
	private static final String START = "http://app-server.example/hub/shanghai";

	@Before
	public void noWeChatApiYet() {
		// Util.api is static and outlives each test in the same JVM; without this, a share would
		// reuse an API built by an earlier test.
		Util.api = null;
	}

	private static String text(Activity screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	/**
	 * A null ext or title leaves that extra out, to test the defaults.
	 */
	private ExclusiveBenifitActivity open(String ext, String title) {
		Intent intent = new Intent(app(), ExclusiveBenifitActivity.class).putExtra("tag_url", START);
		if (ext != null) {
			intent.putExtra("tag_url_ext", ext);
		}
		if (title != null) {
			intent.putExtra("tag_title", title);
		}
		return start(ExclusiveBenifitActivity.class, intent);
	}

	private static ShadowWebView web(ExclusiveBenifitActivity page) {
		return shadowOf((WebView) page.findViewById(R.id.webview));
	}

	@Test
	public void myAccountShowsSavedCardAndPhone() {
		Pref_Setting.setPref(app(), Constant.PREF_UID, "880000000001");
		Pref_Setting.setPref(app(), Constant.PREF_PHONE_CODE, "+86");
		Pref_Setting.setPref(app(), Constant.PREF_PHONE_NUMBER, "13800138000");
		MyAccount account = start(MyAccount.class);
		assertEquals("880000000001", text(account, R.id.txt_card_number));
		// PhoneNumberFormat turns 13800138000 into " 138 0013 8000", which follows the code to
		// give "+86 138 0013 8000".
		assertEquals("+86 138 0013 8000", text(account, R.id.txt_phone_number));
		click(account, R.id.btn_back);
		assertTrue(account.isFinishing());
	}

	@Test
	public void benefitPageClosesWithoutUrl() {
		// With no tag_url extra the page finishes at once.
		assertTrue(start(ExclusiveBenifitActivity.class).isFinishing());
	}

	@Test
	public void benefitPageLoadsUrlWithExtAndTitle() {
		ExclusiveBenifitActivity page = open("id=5", "Spa day");
		assertFalse(page.isFinishing());
		// The ext is joined after a question mark, giving START + "?id=5".
		assertEquals(START + "?id=5", web(page).getLastLoadedUrl());
		assertEquals("Spa day", text(page, R.id.txt_title_bar));
		// With no title, the app name shows.
		assertEquals(app().getString(R.string.app_name), text(open(null, null), R.id.txt_title_bar));
	}

	@Test
	public void ownPageShowsLoaderUntilHalfLoadedAndHidesShare() {
		ExclusiveBenifitActivity page = open(null, null);
		WebView view = page.findViewById(R.id.webview);
		View loader = page.findViewById(R.id.lnrslideup);
		web(page).getWebViewClient().onPageStarted(view, START, null);
		assertEquals(View.VISIBLE, loader.getVisibility());
		// 49 keeps the loader; 50 is the first value that hides it.
		web(page).getWebChromeClient().onProgressChanged(view, 49);
		assertEquals(View.VISIBLE, loader.getVisibility());
		web(page).getWebChromeClient().onProgressChanged(view, 50);
		// The loader is checked only after the main looper has advanced a second.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals(View.GONE, loader.getVisibility());
		web(page).getWebViewClient().onPageFinished(view, START);
		// Share is hidden on the start page and shown on any other address.
		assertEquals(View.INVISIBLE, page.findViewById(R.id.btn_share).getVisibility());
		web(page).getWebViewClient().onPageFinished(view, "http://partner.example/offer");
		assertEquals(View.VISIBLE, page.findViewById(R.id.btn_share).getVisibility());
	}

	@Test
	public void backStepsThroughHistoryAwayFromStartPage() {
		ExclusiveBenifitActivity page = open(null, null);
		WebView view = page.findViewById(R.id.webview);
		// Two history entries, so the WebView has a page to go back to.
		web(page).pushEntryToHistory(START);
		web(page).pushEntryToHistory("http://partner.example/offer");
		web(page).getWebViewClient().onPageStarted(view, "http://partner.example/offer", null);
		click(page, R.id.btn_back);
		// Back on a partner page steps back in history instead of closing.
		assertEquals(1, web(page).getGoBackInvocations());
		assertFalse(page.isFinishing());
		web(page).getWebViewClient().onPageStarted(view, START, null);
		page.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		// On the start page, back calls goBack no more, even though history remains.
		assertEquals(1, web(page).getGoBackInvocations());
	}

	@Test
	public void backBeforeAnyPageStartedLeaves() {
		ExclusiveBenifitActivity page = open(null, null);
		web(page).pushEntryToHistory(START);
		web(page).pushEntryToHistory("http://partner.example/offer");
		// No page has started, so back closes the page even with history present.
		click(page, R.id.btn_back);
		assertTrue(page.isFinishing());
	}

	private Dialog openSheet(ExclusiveBenifitActivity page) {
		click(page, R.id.btn_share);
		Dialog sheet = ShadowDialog.getLatestDialog();
		assertTrue(sheet.isShowing());
		return sheet;
	}

	/**
	 * Opens the sheet, picks an entry, and checks that picking closes the sheet.
	 */
	private void choose(ExclusiveBenifitActivity page, int entry) {
		Dialog sheet = openSheet(page);
		sheet.findViewById(entry).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(sheet.isShowing());
	}

	@Test
	public void shareByEmailOpensChooserWithTitleAndUrl() {
		ExclusiveBenifitActivity page = open(null, null);
		web(page).getWebChromeClient().onReceivedTitle(page.findViewById(R.id.webview), "Spa day offer");
		choose(page, R.id.lay_actionsheet_share_email);
		Intent chooser = shadowOf(app()).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent email = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SENDTO, email.getAction());
		assertEquals("mailto", email.getData().getScheme());
		assertEquals(app().getString(R.string.email_to), email.getData().getSchemeSpecificPart());
		assertEquals(app().getString(R.string.email_subject2), email.getStringExtra(Intent.EXTRA_SUBJECT));
		// The text begins with the received title, then the address, each on its own line.
		assertTrue(email.getStringExtra(Intent.EXTRA_TEXT).startsWith("Spa day offer\n" + START + "\n"));
	}

	@Test
	public void shareToWeChatChatAndMomentsSendsPageTitleAndScene() {
		ExclusiveBenifitActivity page = open(null, null);
		choose(page, R.id.lay_actionsheet_share_wechat);
		Intent chat = shadowOf(app()).getNextStartedActivity();
		// The WeChat SDK sends by starting WeChat's activity with the request in extras; scene 0
		// is a chat.
		assertEquals("com.tencent.mm", chat.getComponent().getPackageName());
		assertEquals(START, chat.getStringExtra("_wxwebpageobject_webpageUrl"));
		// With no title received, the dash_title string is sent.
		assertEquals(app().getString(R.string.dash_title), chat.getStringExtra("_wxobject_title"));
		assertEquals(0, chat.getIntExtra("_wxapi_sendmessagetowx_req_scene", -1));

		// Later shares go out only while WeChat is installed.
		choose(page, R.id.lay_actionsheet_share_circle);
		assertEquals(null, shadowOf(app()).getNextStartedActivity());
		PackageInfo wechat = new PackageInfo();
		wechat.packageName = "com.tencent.mm";
		// Installing the package in Robolectric's package manager lets the next share go out.
		shadowOf(app().getPackageManager()).installPackage(wechat);
		web(page).getWebChromeClient().onReceivedTitle(page.findViewById(R.id.webview), "Spa day offer");
		choose(page, R.id.lay_actionsheet_share_circle);
		Intent moments = shadowOf(app()).getNextStartedActivity();
		assertEquals("Spa day offer", moments.getStringExtra("_wxobject_title"));
		// Scene 1 is Moments, in contrast with 0 for a chat.
		assertEquals(1, moments.getIntExtra("_wxapi_sendmessagetowx_req_scene", -1));
	}

	@Test
	public void refreshReloadsAndCancelCloses() {
		ExclusiveBenifitActivity page = open(null, null);
		choose(page, R.id.lay_actionsheet_refresh);
		assertEquals(1, web(page).getReloadInvocations());
		choose(page, R.id.txt_actionsheet_cancel);
		// Cancel closes the sheet without another reload.
		assertEquals(1, web(page).getReloadInvocations());
	}
}
