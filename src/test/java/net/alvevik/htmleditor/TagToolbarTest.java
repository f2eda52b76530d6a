/*
 * Clicks the tag toolbar's buttons and answers the tag dialogs they open, then checks the markup
 * written into the editor, the cursor position, the colour spans and the preview. It also types
 * straight into the editor to reach its text watcher, and calls FormValidation's helpers on the
 * editor field.
 */
package net.alvevik.htmleditor;

import static net.alvevik.htmleditor.Editor.dialog;
import static net.alvevik.htmleditor.Editor.press;
import static net.alvevik.htmleditor.Editor.text;
import static net.alvevik.htmleditor.Editor.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.text.style.ForegroundColorSpan;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class TagToolbarTest {
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	private final MainActivity activity = Editor.start(null);

	private AlertDialog open(int button) {
		// A button that opens a dialog does so through the click; dialog() then idles the looper
		// and returns that dialog.
		activity.findViewById(button).performClick();
		return dialog();
	}

	@Test
	public void directButtonsInsertAtTheCursorAndIndentKeepsIt() {
		activity.findViewById(R.id.br_btn).performClick();
		String text = text(activity);
		// The tag goes in at the cursor inside the body, and the opening tag gets a space before
		// its closing bracket.
		assertTrue(text, text.contains("<body ><br > </body>"));
		// U+2964 must not remain in the text after the tag is inserted.
		assertFalse(text.contains("\u2964"));
		// The cursor ends right after "<br >", five characters from the start of the tag.
		assertEquals(text.indexOf("<br >") + 5, activity.html_code_entry.getSelectionStart());
		assertEquals(text.replace("\n", " "), shadowOf(activity.webview).getLastLoadDataWithBaseURL().data);

		activity.findViewById(R.id.td_btn).performClick();
		int cursor = activity.html_code_entry.getSelectionStart();
		assertEquals(text(activity).indexOf("<td >") + 5, cursor);
		// Indenting rewrites the whole text but puts the cursor back after the same tag.
		activity.findViewById(R.id.indent_code_btn).performClick();
		assertFalse(text(activity).contains("\u2964"));
		assertEquals(text(activity).indexOf("<td >") + 5, activity.html_code_entry.getSelectionStart());
	}

	@Test
	public void typingAClosingBracketRecoloursTheText() {
		EditText editor = activity.html_code_entry;
		// Inserting at the cursor stands for typing; without a closing bracket the text is not
		// reformatted.
		editor.getText().insert(editor.getSelectionStart(), "<em");
		assertFalse(text(activity).contains("<em >"));
		// The closing bracket triggers the reformat. The tag gains its space, a colour span covers
		// the start of the tag, and the cursor moves past "<em >".
		editor.getText().insert(editor.getSelectionStart(), ">");
		int tag = text(activity).indexOf("<em >");
		assertTrue(text(activity), tag > 0);
		assertTrue(editor.getText().getSpans(tag, tag + 2, ForegroundColorSpan.class).length > 0);
		assertEquals(tag + 5, editor.getSelectionStart());

		// A bracket that adds no space, typed last, leaves the cursor at the end and the watcher on.
		editor.getText().append("a").append(">");
		assertEquals(editor.length(), editor.getSelectionStart());
		editor.getText().append("b");
		// The preview still changes after the last character, which shows the watcher stayed
		// active.
		assertTrue(shadowOf(activity.webview).getLastLoadDataWithBaseURL().data.endsWith("a>b"));
	}

	@Test
	public void contentDialogsWrapTheTextAndTheIdTyped() {
		// Each pair is the toolbar button and the id of the dialog's content field.
		int[][] dialogs = { { R.id.paragraph_btn, R.id.paragraph_contents_attrib }, { R.id.bold_btn, R.id.bold_text_contents_attrib },
				{ R.id.italic_btn, R.id.italic_text_contents_attrib }, { R.id.underline_btn, R.id.underlined_text_contents_attrib } };
		String[] tags = { "p", "b", "i", "u" };
		for (int i = 0; i < tags.length; i++) {
			AlertDialog dialog = open(dialogs[i][0]);
			type(dialog, R.id.id_attrib, "first");
			type(dialog, dialogs[i][1], tags[i] + " text");
			((CheckBox) dialog.findViewById(R.id.hidden_attrib)).setChecked(true);
			((Spinner) dialog.findViewById(R.id.text_dir_spinner)).setSelection(1);
			press(dialog, DialogInterface.BUTTON_POSITIVE);
		}
		// Each tag's cursor is left inside it, so the next one goes within.
		assertTrue(text(activity), text(activity).contains("<p id=\"first\" hidden=\"true\" dir=\"rtl\" >p text"
				+ "<b id=\"first\" hidden=\"true\" dir=\"rtl\" >b text<i id=\"first\" hidden=\"true\" dir=\"rtl\" >i text"
				+ "<u id=\"first\" hidden=\"true\" dir=\"rtl\" >u text</u></i></b></p>"));
	}

	@Test
	public void linkDialogWritesItsAttributesAndTheDefaultLinkText() {
		AlertDialog dialog = open(R.id.url_btn);
		// The link dialog writes dir="ltr" even though the test never touches a direction control.
		type(dialog, R.id.href_attrib, "https://example.org/");
		((Spinner) dialog.findViewById(R.id.a_tag_target_spinner)).setSelection(1);
		((Spinner) dialog.findViewById(R.id.a_tag_rel_spinner)).setSelection(2);
		press(dialog, DialogInterface.BUTTON_POSITIVE);
		assertTrue(text(activity), text(activity).contains(
				"<a dir=\"ltr\" href=\"https://example.org/\" rel=\"bookmark\" target=\"_self\" >link</a>"));
	}

	@Test
	public void imageDialogOffersAFoldersEntriesAndWrapsTheImageInALink() throws Exception {
		folder.newFile("cat.png");
		AlertDialog dialog = open(R.id.img_btn);
		CustomAutoCompleteView src = (CustomAutoCompleteView) dialog.findViewById(R.id.src_attrib);
		// A folder path typed here, even without a trailing slash, makes the adapter list that
		// folder's entries by their bare names.
		src.setText(folder.getRoot().getPath());
		assertEquals("cat.png", src.getAdapter().getItem(0));
		src.setText("cat.png");
		type(dialog, R.id.alt_attrib, "A cat");
		type(dialog, R.id.embedded_url_for_img_tag, "https://example.org/");
		((CheckBox) dialog.findViewById(R.id.ismap_attrib)).setChecked(true);
		((Spinner) dialog.findViewById(R.id.image_tag_crossorigin_spinner)).setSelection(1);
		press(dialog, DialogInterface.BUTTON_POSITIVE);
		// Filling in the embedded URL wraps the img in an a tag. ismap is written bare, and
		// crossorigin position 1 gives use-credentials.
		assertTrue(text(activity), text(activity).contains("<a href=\"https://example.org/\" ><img dir=\"ltr\" alt=\"A cat\" "
				+ "src=\"cat.png\" ismap crossorigin=\"use-credentials\" ></a>"));
	}

	@Test
	public void inputDialogWritesTypeEncodingTargetAndBooleanAttributes() {
		AlertDialog dialog = open(R.id.input_btn);
		type(dialog, R.id.id_attrib, "mail");
		type(dialog, R.id.name_attrib, "address");
		((CheckBox) dialog.findViewById(R.id.required_attrib)).setChecked(true);
		((CheckBox) dialog.findViewById(R.id.draggable_attrib)).setChecked(true);
		((Spinner) dialog.findViewById(R.id.input_tag_type_spinner)).setSelection(6);
		((Spinner) dialog.findViewById(R.id.input_tag_formenctype_spinner)).setSelection(1);
		((Spinner) dialog.findViewById(R.id.input_tag_formtarget_spinner)).setSelection(3);
		press(dialog, DialogInterface.BUTTON_POSITIVE);
		// The checked required box is written bare, while draggable is written as "true".
		assertTrue(text(activity), text(activity).contains("<input id=\"mail\" draggable=\"true\" dir=\"ltr\" name=\"address\" "
				+ "required type=\"email\" formenctype=\"multipart/form-data\" formtarget=\"_top\" >"));
	}

	@Test
	public void cancelInsertsNothing() {
		String before = text(activity);
		AlertDialog dialog = open(R.id.bold_btn);
		type(dialog, R.id.bold_text_contents_attrib, "unused");
		// The negative button closes the dialog without changing the editor, even though the
		// content field was filled in.
		press(dialog, DialogInterface.BUTTON_NEGATIVE);
		assertEquals(before, text(activity));
	}

	@Test
	public void formValidationChecksAndResetsTheAppsOwnFields() {
		// The two arrays run in step: each EditText id is paired with the string id that names it
		// in the toast.
		int[] editor = { R.id.html_code_entry };
		int[] name = { R.string.app_name };
		// Despite its name, the method returns true while every field has text. It returns false
		// when one holds only spaces, and then shows a toast naming that field.
		assertTrue(FormValidation.isAnyEditTextEmpty(activity, editor, name));
		activity.html_code_entry.setText("  ");
		assertFalse(FormValidation.isAnyEditTextEmpty(activity, editor, name));
		assertEquals("Missing: HTML Editor", ShadowToast.getTextOfLatestToast());

		activity.html_code_entry.setText("<p>x</p>");
		// reset_form returns a click listener that sets the field to the given string. The null
		// view passed here shows the listener never reads its argument.
		FormValidation.reset_form(activity, editor, R.id.html_code_entry, R.string.app_name).onClick(null);
		assertEquals("HTML Editor", text(activity));
	}
}
