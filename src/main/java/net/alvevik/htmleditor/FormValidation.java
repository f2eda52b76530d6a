/*
 * Static helpers that act on an activity's or context's views: one checks a set of EditTexts by
 * id, one shows a scrollable dialog built from a string resource, and one builds a click listener
 * that clears a form. The id arrays passed to the validation and reset helpers are read by index,
 * and every lookup goes through findViewById on the given activity.
 */
package net.alvevik.htmleditor;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.text.Html;
import android.text.util.Linkify;
import android.view.View;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

public class FormValidation 
{
	//Validates the visible EditTexts in a form; returns false and shows a toast for the first empty one
	public static boolean isAnyEditTextEmpty (Activity mActivity, int[] edit_texts_id, int[] string_id)
		{
		boolean allFilled = true;
		// edit_texts_id and string_id are paired by index, so string_id[i] must exist for any i
		// whose field can turn out empty.
		for (int i=0; i < edit_texts_id.length; i++)
			{
			// Hidden or gone fields are skipped, so they never block the form.
			if (((EditText) mActivity.findViewById (edit_texts_id[i])).getVisibility () == View.VISIBLE)
				{ 
				// trim makes whitespace-only input count as empty; for example, "   " gives length
				// 0.
				if (((EditText) mActivity.findViewById (edit_texts_id[i])).getText ().toString ().trim ().length () == 0)
					{
					String noti_field = mActivity.getString (string_id[i]);
					Toast toast = Toast.makeText (mActivity, mActivity.getString (R.string.error_missing_str) + noti_field, Toast.LENGTH_SHORT);
					toast.show ();
					allFilled = false;
					// Stopping at the first empty field means only one toast shows, and the result
					// is true only when every visible field has text.
					break;
					} // if
				} // if
			}// for
		return allFilled;
		} // isAnyEditTextEmpty

	//Method displays message box with a custom text.
	public static void messageBox (Context mContext, int message_id)
		{
		AlertDialog.Builder mAlertbox = new AlertDialog.Builder (mContext);
		TextView tv = new TextView (mContext);
		// Linkify.ALL turns web addresses, email addresses and phone numbers in the message into
		// tappable links.
		tv.setAutoLinkMask (Linkify.ALL);
		tv.setBackgroundColor (Color.BLACK);
		tv.setTextColor (Color.WHITE);
		tv.setText (Html.fromHtml (mContext.getString (message_id)));
		
		// Only the about message gets the app's version name appended; if the package lookup
		// fails, it falls back to the plain message.
		if (message_id == R.string.about_message) 
			{
			try {
					PackageInfo pinfo = mContext.getPackageManager().getPackageInfo(mContext.getPackageName(),0);
					String version = pinfo.versionName;
					tv.setText(Html.fromHtml(mContext.getString (message_id) + "\n Version: " + version)); 
				}
				catch (PackageManager.NameNotFoundException e) {
					tv.setText(Html.fromHtml(mContext.getString (message_id))); 
				}
			}
		
		tv.setTextSize (20);
		// Wrapping the TextView in a ScrollView lets long messages scroll inside the dialog.
		ScrollView sv = new ScrollView (mContext);
		sv.addView (tv);
		mAlertbox.setView (sv);
		mAlertbox.show ();
		} //messageBox

	/**
	 * The views are looked up when the click happens. Each listed EditText is emptied and the
	 * result TextView is reset to the given string resource.
	 */
	public static View.OnClickListener reset_form (final Activity mActivity, final int[] edit_texts_id, final int result_id_textview, final int result_string_id)
		{
		return (new View.OnClickListener () { //new ClickListener
			public void onClick (View v)
				{
				//This is done to reset all the fields to empty
				for (int i=0; i < edit_texts_id.length; i++)
					((EditText) mActivity.findViewById (edit_texts_id[i])).setText ("");
				
				((TextView) mActivity.findViewById (result_id_textview)).setText (mActivity.getString (result_string_id));
				} // onClick
			}); // new ClickListener
		} // reset_form
} // class
