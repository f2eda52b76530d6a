package net.alvevik.htmleditor;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/** Shared set-up: the app started as Android starts it, and its dialogs answered. */
final class Editor {
	static MainActivity start(String filename) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class);
		if (filename != null) {
			intent.putExtra("filename", filename);
			intent.putExtra("start_time", System.currentTimeMillis());
		}
		return Robolectric.buildActivity(MainActivity.class, intent).setup().get();
	}

	static String text(MainActivity activity) {
		return activity.html_code_entry.getText().toString();
	}

	/** The dialog that the last click opened. */
	static AlertDialog dialog() {
		shadowOf(Looper.getMainLooper()).idle();
		return (AlertDialog) ShadowAlertDialog.getLatestDialog();
	}

	static void type(AlertDialog dialog, int id, String text) {
		((TextView) dialog.findViewById(id)).setText(text);
	}

	static void press(AlertDialog dialog, int button) {
		dialog.getButton(button).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}
}
