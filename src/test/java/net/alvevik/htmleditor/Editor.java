/*
 * Helpers that the Robolectric tests share. start builds MainActivity from an Intent and runs it
 * through its lifecycle, and pick drives the options menu. dialog, type and press find, fill in
 * and answer the AlertDialog that a click opened. Each helper whose action can post work to the
 * main looper idles that looper before returning, so the caller sees the result at once.
 */
package net.alvevik.htmleditor;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.Menu;
import android.view.MenuItem;
import android.view.Window;
import android.widget.PopupMenu;
import android.widget.TextView;

import java.util.Map;
import java.util.WeakHashMap;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/** Shared set-up: the app started as Android starts it, and its dialogs answered. */
final class Editor {
	static MainActivity start(String filename) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class);
		// With a null filename the Intent carries no extras, and the activity starts on its
		// template.
		if (filename != null) {
			intent.putExtra("filename", filename);
			intent.putExtra("start_time", System.currentTimeMillis());
		}
		// setup() runs create, start, postCreate, resume and visible, in the same order Android
		// uses.
		return Robolectric.buildActivity(MainActivity.class, intent).setup().get();
	}

	static String text(MainActivity activity) {
		return activity.html_code_entry.getText().toString();
	}

	/** The dialog that the last click opened. */
	static AlertDialog dialog() {
		// Runs work posted to the main looper first, so that a dialog shown from posted work is
		// already recorded; if no dialog was shown, the result is null.
		shadowOf(Looper.getMainLooper()).idle();
		return (AlertDialog) ShadowAlertDialog.getLatestDialog();
	}

	/**
	 * Each activity's menu is built once and then reused, so a title that an earlier pick changed
	 * stays changed for later picks. The weak keys let the menu go once its activity is collected.
	 */
	private static final Map<MainActivity, Menu> menus = new WeakHashMap<>();

	/** Picks an item of the options menu, as the activity's onCreateOptionsMenu fills it. */
	static MenuItem pick(MainActivity activity, int id) {
		MenuItem item = menus.computeIfAbsent(activity, created -> {
			// The PopupMenu only supplies an empty Menu, which the activity's own
			// onCreateOptionsMenu then fills.
			Menu menu = new PopupMenu(created, created.webview).getMenu();
			created.onCreateOptionsMenu(menu);
			return menu;
		}).findItem(id);
		// Calling onMenuItemSelected with FEATURE_OPTIONS_PANEL sends the item to
		// onOptionsItemSelected, as a real tap on the options menu does. If the id was never
		// added, findItem gives null.
		activity.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, item);
		shadowOf(Looper.getMainLooper()).idle();
		return item;
	}

	static void grantStorage() {
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
				Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
	}

	/**
	 * The view with the given id must be a TextView inside the dialog; otherwise the cast or the
	 * call fails.
	 */
	static void type(AlertDialog dialog, int id, String text) {
		((TextView) dialog.findViewById(id)).setText(text);
	}

	static void press(AlertDialog dialog, int button) {
		dialog.getButton(button).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}
}
