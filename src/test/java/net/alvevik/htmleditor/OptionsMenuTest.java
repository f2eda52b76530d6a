/*
 * Drives each item of the options menu through Editor.pick and checks what follows. Items may open
 * dialogs, which the tests answer with Editor.dialog and press, or start activities, read back
 * from the shadow's queue of started Intents. Some items show toasts, change visibility or window
 * flags, or write files and preferences. Activities that an item starts, such as the file chooser,
 * the other-apps list or a reopened editor, are built by hand from the recorded Intent, because
 * Robolectric does not launch them. Autosave is checked through the activity's timer and timerTask
 * fields and the stored "autosave every" preference.
 */
package net.alvevik.htmleditor;

import static net.alvevik.htmleditor.Editor.dialog;
import static net.alvevik.htmleditor.Editor.pick;
import static net.alvevik.htmleditor.Editor.press;
import static net.alvevik.htmleditor.Editor.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.ResolveInfo;
import android.os.Environment;
import android.os.Looper;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.itextpdf.text.pdf.PdfReader;
import com.itextpdf.text.pdf.parser.PdfTextExtractor;

import java.io.File;
import java.nio.file.Files;
import java.text.Collator;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class OptionsMenuTest {
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	/**
	 * JUnit builds a new instance for each test, so every test begins with a fresh editor that has
	 * no file; tests that need a file or a lifecycle controller replace it.
	 */
	private MainActivity activity = Editor.start(null);

	private Intent started() {
		// Takes the next started Intent off the queue, so each call returns a different one; it
		// returns null once none are left.
		return shadowOf(activity).getNextStartedActivity();
	}

	private static void click(ListView list, int position) {
		// Builds the row's view and passes the position as both position and id, which reaches the
		// list's item-click handling just as a tap would.
		list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
	}

	@Test
	public void newFileBringsBackTheTemplateAndAnEmptySaveName() throws Exception {
		File page = folder.newFile("page.html");
		Files.write(page.toPath(), "<p>Old</p>".getBytes());
		activity = Editor.start(page.getPath());
		pick(activity, R.id.menu_new_file);
		assertTrue(text(activity).contains("New HTML Document"));
		assertEquals("HTML Editor Untitled.html", activity.getTitle().toString());
		pick(activity, R.id.menu_save);
		// The Save dialog's view is a bare TextView; being empty shows that New file also cleared
		// the earlier save name.
		assertEquals("", ((TextView) shadowOf(dialog()).getView()).getText().toString());
	}

	@Test
	public void openBrowsesFoldersAndHandsTheChosenFileToTheEditor() throws Exception {
		Editor.grantStorage();
		File storage = Environment.getExternalStorageDirectory();
		// Robolectric's external storage folder may not exist yet, so it is created before the
		// file is written into it.
		storage.mkdirs();
		Files.write(new File(storage, "page.html").toPath(), "<h1>Found</h1>".getBytes());
		pick(activity, R.id.menu_open);
		ListFilesToOpen files = Robolectric.buildActivity(ListFilesToOpen.class, started()).setup().get();
		ListView list = files.getListView();
		// Row 0 is a folder to move to. At first it is the storage folder, and once that folder is
		// entered it is the parent. The rows after it are the listed folder's entries as full
		// paths, in Collator order.
		assertEquals(storage.getPath(), list.getAdapter().getItem(0));
		List<String> root = new ArrayList<>();
		for (int i = 1; i < list.getAdapter().getCount(); i++)
			root.add((String) list.getAdapter().getItem(i));
		List<String> sorted = new ArrayList<>(root);
		Collections.sort(sorted, Collator.getInstance());
		assertEquals(sorted, root);
		assertTrue(root.contains("/tmp"));

		click(list, 0);
		assertEquals(storage.getParent(), list.getAdapter().getItem(0));
		assertEquals(new File(storage, "page.html").getPath(), list.getAdapter().getItem(1));
		click(list, 1);
		// Clicking a file closes the chooser and starts an editor whose Intent carries a positive
		// start_time, along with the file.
		assertTrue(files.isFinishing());
		Intent open = shadowOf(files).getNextStartedActivity();
		assertTrue(open.getLongExtra("start_time", 0) > 0);
		MainActivity editor = Robolectric.buildActivity(MainActivity.class, open).setup().get();
		assertEquals("HTML Editor page.html", editor.getTitle().toString());
		// As on a normal start, the loaded text gets a space before the opening tag's closing
		// bracket.
		assertEquals("<h1 >Found</h1>", text(editor).trim());
	}

	@Test
	public void openWithoutStoragePermissionFinishes() {
		pick(activity, R.id.menu_open);
		ListFilesToOpen files = Robolectric.buildActivity(ListFilesToOpen.class, started()).setup().get();
		// Without storage permission the chooser finishes straight away and only shows the
		// permission toast.
		assertTrue(files.isFinishing());
		assertEquals(files.getString(R.string.please_allow_storage__permissions_str), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void saveOffersAFoldersEntriesAndWritesTheEditorText() throws Exception {
		folder.newFile("page.html");
		pick(activity, R.id.menu_save);
		AlertDialog dialog = dialog();
		CustomAutoCompleteView name = (CustomAutoCompleteView) shadowOf(dialog).getView();
		// With a path ending in a slash, the adapter offers that folder's entries by their bare
		// names. replaceText, which choosing a suggestion calls, keeps the folder part and appends
		// the chosen name, as the next assertion shows.
		name.setText(folder.getRoot().getPath() + "/");
		assertEquals("page.html", name.getAdapter().getItem(0));
		name.replaceText("page.html");
		assertEquals(folder.getRoot().getPath() + "/page.html", name.getText().toString());
		press(dialog, DialogInterface.BUTTON_POSITIVE);
		assertEquals(text(activity), new String(Files.readAllBytes(new File(folder.getRoot(), "page.html").toPath())));
	}

	@Test
	public void emptyNamesAndMissingFoldersWriteNothingAndSaySo() {
		// Save and Convert to PDF share the empty-name check and the toast it shows.
		int[] menus = { R.id.menu_save, R.id.menu_convert_to_pdf };
		for (int menu : menus) {
			ShadowToast.reset();
			pick(activity, menu);
			AlertDialog dialog = dialog();
			((TextView) shadowOf(dialog).getView()).setText("");
			press(dialog, DialogInterface.BUTTON_POSITIVE);
			assertEquals("Please type a file name", ShadowToast.getTextOfLatestToast());
		}
		// A folder that does not exist is not created; the save fails with a toast that names the
		// full path.
		String missing = folder.getRoot().getPath() + "/missing/page.html";
		pick(activity, R.id.menu_save);
		AlertDialog dialog = dialog();
		((TextView) shadowOf(dialog).getView()).setText(missing);
		press(dialog, DialogInterface.BUTTON_POSITIVE);
		assertEquals("Error: cannot save " + missing, ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void convertToPdfWritesTheEditorsPage() throws Exception {
		activity.html_code_entry.setText("<p>Hello PDF</p>");
		File pdf = new File(folder.getRoot(), "page.pdf");
		pick(activity, R.id.menu_convert_to_pdf);
		AlertDialog dialog = dialog();
		((TextView) shadowOf(dialog).getView()).setText(pdf.getPath());
		press(dialog, DialogInterface.BUTTON_POSITIVE);
		PdfReader reader = new PdfReader(pdf.getPath());
		// 595 points is the width of an A4 page in PDF units, checked to within one point.
		assertEquals(595f, reader.getPageSize(1).getWidth(), 1f);
		assertTrue(PdfTextExtractor.getTextFromPage(reader, 1).contains("Hello PDF"));
	}

	@Test
	public void togglesHideAndShowAndNameTheOppositeAction() {
		// pick returns the item, so its title can be read after the click; each toggle's title
		// names the opposite action.
		MenuItem preview = pick(activity, R.id.menu_preview_visibility);
		assertEquals(View.GONE, activity.webview.getVisibility());
		assertEquals("Show preview", preview.getTitle().toString());
		MenuItem toolbar = pick(activity, R.id.menu_tags_toolbar_visibility);
		assertEquals(View.GONE, activity.tags_toolbar_scrollview.getVisibility());
		assertEquals("Show tags toolbar", toolbar.getTitle().toString());
		MenuItem titleBar = pick(activity, R.id.menu_title_bar_visibility);
		// The title bar is hidden by setting FLAG_FULLSCREEN on the window, and shown again by
		// clearing it.
		assertTrue((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
		assertEquals("Show title bar", titleBar.getTitle().toString());

		pick(activity, R.id.menu_preview_visibility);
		pick(activity, R.id.menu_tags_toolbar_visibility);
		pick(activity, R.id.menu_title_bar_visibility);
		assertEquals(View.VISIBLE, activity.webview.getVisibility());
		assertEquals(View.VISIBLE, activity.tags_toolbar_scrollview.getVisibility());
		assertEquals(0, activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN);
		assertEquals("Hide preview", preview.getTitle().toString());
		assertEquals("Hide tags toolbar", toolbar.getTitle().toString());
		assertEquals("Hide title bar", titleBar.getTitle().toString());
	}

	private void setAutosave(String minutes) {
		pick(activity, R.id.menu_autosave_settings);
		AlertDialog dialog = dialog();
		((EditText) shadowOf(dialog).getView()).setText(minutes);
		press(dialog, DialogInterface.BUTTON_POSITIVE);
	}

	private int savedInterval() {
		// -1 is the default here, meaning nothing is stored under "autosave every".
		return activity.getSharedPreferences("HTMLEditor", Context.MODE_PRIVATE).getInt("autosave every", -1);
	}

	@Test
	public void autosaveStoresTheIntervalAndTheTaskWritesTheEditorText() throws Exception {
		TimerTask first = activity.timerTask;
		setAutosave("2");
		// The dialog takes minutes but stores milliseconds: 2 × 60 × 1000 = 120000.
		assertEquals(120000, savedInterval());
		// A new interval replaces the task object rather than rescheduling the old one.
		assertTrue(activity.timerTask != first);
		// The task is run directly instead of waiting for the timer. Idling then runs the
		// main-looper work it posts, which writes autoSaveHTMLEditor.html in external storage.
		activity.timerTask.run();
		shadowOf(Looper.getMainLooper()).idle();
		File saved = new File(Environment.getExternalStorageDirectory(), "autoSaveHTMLEditor.html");
		assertEquals(text(activity), new String(Files.readAllBytes(saved.toPath())));
	}

	@Test
	public void autosaveOfZeroTurnsItOffForThisAndTheNextStartAndEmptyChangesNothing() {
		// Empty input is ignored, so nothing is stored.
		setAutosave("");
		assertEquals(-1, savedInterval());
		setAutosave("0");
		assertEquals(0, savedInterval());
		assertEquals("Autosave is now disabled ", ShadowToast.getTextOfLatestToast());
		// TimerTask.cancel returns true only if it stops a scheduled run, so false shows that 0
		// left no scheduled task.
		assertFalse(activity.timerTask.cancel());
		// A task that was never scheduled cannot be cancelled; a scheduled one can.
		assertFalse(Editor.start(null).timerTask.cancel());
		// Clearing the preferences brings back the default interval, so the next start schedules a
		// task that can be cancelled.
		activity.getSharedPreferences("HTMLEditor", Context.MODE_PRIVATE).edit().clear().commit();
		assertTrue(Editor.start(null).timerTask.cancel());
	}

	@Test
	public void restartReplacesTheAutosaveTimerAndKeepsTheSavedInterval() {
		// A controller built without extras is kept so the test can drive pause, stop and restart
		// on this exact activity.
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
		activity = controller.get();
		setAutosave("3");
		Timer stopped = activity.timer;
		controller.pause().stop().restart().start().resume();
		TimerTask nothing = new TimerTask() {
			public void run() {}
		};
		// A Timer throws IllegalStateException on schedule once it has been cancelled, so this
		// shows the restart cancelled the old timer.
		assertThrows(IllegalStateException.class, () -> stopped.schedule(nothing, 1));
		// For a repeating task, scheduledExecutionTime gives the next run minus the period. A
		// first run after 60000 ms with the stored 180000 ms period gives now + 60000 − 180000,
		// allowing 5 s of slack.
		assertEquals(System.currentTimeMillis() + 60000 - 180000, activity.timerTask.scheduledExecutionTime(), 5000);
		setAutosave("0");
		controller.pause().stop().restart().start().resume();
		// 0 is what a task that was never scheduled reports, so with autosave off the restart
		// schedules nothing.
		assertEquals(0, activity.timerTask.scheduledExecutionTime());
	}

	@Test
	public void emailCarriesTheEditorTextAndWarnsWhenItIsEmpty() {
		ShadowToast.reset();
		pick(activity, R.id.menu_email_html_file);
		Intent email = started();
		assertEquals(Intent.ACTION_SENDTO, email.getAction());
		assertEquals("mailto:", email.getDataString());
		assertEquals("The Subject", email.getStringExtra(Intent.EXTRA_SUBJECT));
		// The body is the editor text, which at this point still holds the template.
		assertTrue(email.getCharSequenceExtra(Intent.EXTRA_TEXT).toString().contains("New HTML Document"));
		assertNull(ShadowToast.getTextOfLatestToast());

		// Text of only spaces counts as empty. It brings a warning toast, but the mail Intent is
		// still started.
		activity.html_code_entry.setText(" ");
		pick(activity, R.id.menu_email_html_file);
		assertEquals(activity.getString(R.string.warning_email_will_open_although_html_code_entry_is_empty), ShadowToast.getTextOfLatestToast());
		assertEquals(Intent.ACTION_SENDTO, started().getAction());

		// With checkActivities on, starting an Intent that no activity resolves throws
		// ActivityNotFoundException; the app catches it and shows the toast checked below.
		shadowOf(activity.getApplication()).checkActivities(true);
		pick(activity, R.id.menu_email_html_file);
		assertEquals("No app can open mailto:", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void zoomReachesThePreview() {
		int[] zooms = new int[2];
		// The field is replaced after start-up. The zoom items therefore act on whatever
		// activity.webview holds when they are picked, and here the counters record each call.
		activity.webview = new WebView(activity) {
			@Override
			public boolean zoomIn() {
				zooms[0]++;
				return true;
			}

			@Override
			public boolean zoomOut() {
				zooms[1]++;
				return true;
			}
		};
		pick(activity, R.id.menu_zoom_in);
		pick(activity, R.id.menu_zoom_out);
		assertEquals(1, zooms[0]);
		assertEquals(1, zooms[1]);
	}

	@Test
	public void ourAppsOpensTheChosenAppsStorePage() {
		pick(activity, R.id.menu_our_apps);
		OtherApps apps = Robolectric.buildActivity(OtherApps.class, started()).setup().get();
		// The other-apps list shows the app's own name in its first row.
		assertEquals("HTML Editor", apps.getListView().getAdapter().getItem(0).toString());
		click(apps.getListView(), 0);
		Intent store = shadowOf(apps).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, store.getAction());
		assertEquals("market://details?id=net.alvevik.htmleditor", store.getDataString());

		shadowOf(apps.getApplication()).checkActivities(true);
		click(apps.getListView(), 0);
		assertEquals("No app can open market://details?id=net.alvevik.htmleditor", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void aboutShowsTheMessageAndTheVersion() {
		pick(activity, R.id.menu_about);
		TextView about = (TextView) ((ScrollView) shadowOf(dialog()).getView()).getChildAt(0);
		assertTrue(about.getText().toString().startsWith("HTML Editor"));
		assertTrue(about.getText().toString().endsWith(" Version: 1.0"));
	}

	@Test
	public void shareGoesToFacebookOrAsksToInstallIt() {
		pick(activity, R.id.menu_share);
		// While no activity handles a text/plain ACTION_SEND in the expected package, Share only
		// shows the install toast and starts nothing.
		assertEquals(activity.getString(R.string.please_install_facebook), ShadowToast.getTextOfLatestToast());
		assertNull(started());

		ResolveInfo facebook = new ResolveInfo();
		facebook.activityInfo = new ActivityInfo();
		facebook.activityInfo.name = "com.facebook.composer.ShareActivity";
		facebook.activityInfo.packageName = "com.facebook.katana";
		facebook.activityInfo.applicationInfo = new ApplicationInfo();
		facebook.activityInfo.applicationInfo.packageName = "com.facebook.katana";
		Intent send = new Intent(Intent.ACTION_SEND).setType("text/plain");
		// Registering this ResolveInfo makes the package manager report the share activity. Share
		// then targets that component and sends the app's store link as the text.
		shadowOf(activity.getPackageManager()).addResolveInfoForIntent(send, facebook);
		pick(activity, R.id.menu_share);
		Intent shared = started();
		assertEquals("com.facebook.composer.ShareActivity", shared.getComponent().getClassName());
		assertEquals("market://details?id=net.alvevik.htmleditor", shared.getStringExtra(Intent.EXTRA_TEXT));
	}

	@Test
	public void backTwiceLeavesAndOnceStays() {
		activity.onBackPressed();
		// The first back press only shows the "press again" toast.
		assertFalse(activity.isFinishing());
		assertEquals(activity.getString(R.string.press_back_key_again_to_exit), ShadowToast.getTextOfLatestToast());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		// After 2 seconds the window for the second press has lapsed, so the next press counts as
		// a first press again.
		assertFalse(activity.isFinishing());
		// Autosave's timer still takes tasks.
		activity.timer.schedule(new TimerTask() {
			public void run() {}
		}, 60000);
		// This press opens a new window, and the press right after it finishes the activity.
		activity.onBackPressed();
		assertFalse(activity.isFinishing());
		activity.onBackPressed();
		assertTrue(activity.isFinishing());
	}
}
