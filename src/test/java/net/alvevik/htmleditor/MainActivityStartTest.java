/*
 * Starts MainActivity through Editor.start in four ways: with no file, with storage permission
 * granted, with an existing file and with a missing one. Each test checks the title, the editor
 * text, the preview data and the permission message box.
 */
package net.alvevik.htmleditor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static net.alvevik.htmleditor.Editor.start;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.widget.ScrollView;
import android.widget.TextView;

import java.io.File;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class MainActivityStartTest {
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Test
	public void newEditorShowsTheTemplateAndAsksForStoragePermission() {
		MainActivity activity = start(null);
		assertTrue(activity.html_code_entry.getText().toString().contains("New HTML Document"));
		assertEquals("HTML Editor Untitled.html", activity.getTitle().toString());
		AlertDialog box = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(box.isShowing());
		// The message box's content view is a ScrollView, and its first child is the TextView that
		// holds the message.
		TextView message = (TextView) ((ScrollView) shadowOf(box).getView()).getChildAt(0);
		assertEquals(activity.getString(R.string.please_allow_storage__permissions_str), message.getText().toString());
	}

	@Test
	public void grantedStoragePermissionOpensNoMessageBox() {
		Editor.grantStorage();
		start(null);
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
	}

	@Test
	public void opensTheFileGivenAsFilename() throws Exception {
		File page = folder.newFile("page.html");
		Files.write(page.toPath(), "<p>Hello</p>".getBytes());
		MainActivity activity = start(page.getPath());
		assertEquals("HTML Editor page.html", activity.getTitle().toString());
		String text = activity.html_code_entry.getText().toString();
		// The text comes back as "<p >", which shows that loading rewrites the text with a space
		// before the closing bracket of each opening tag.
		assertEquals("<p >Hello</p>", text.trim());
		// The preview gets the editor's text with every newline replaced by a space.
		assertEquals(text.replace("\n", " "), shadowOf(activity.webview).getLastLoadDataWithBaseURL().data);
	}

	@Test
	public void aMissingFileLeavesTheTemplate() {
		// Naming a file that does not exist throws nothing; the template and the Untitled title
		// stay.
		MainActivity activity = start(new File(folder.getRoot(), "missing.html").getPath());
		assertTrue(activity.html_code_entry.getText().toString().contains("New HTML Document"));
		assertEquals("HTML Editor Untitled.html", activity.getTitle().toString());
	}
}
