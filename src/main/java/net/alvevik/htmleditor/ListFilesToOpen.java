/*
 * Lets the user browse the file system in a list, starting from the root directory. onCreate fills
 * the list with the root's entries, sorted, with the external storage path put first. Tapping a
 * readable directory replaces the list with its parent and contents. Tapping anything else starts
 * MainActivity with that path and closes this screen. list_of_files, adapter, f and
 * current_directory hold the state between taps.
 */
package net.alvevik.htmleditor;

import android.Manifest.permission;
import android.app.ListActivity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.ActivityCompat;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

public class ListFilesToOpen extends ListActivity {
	/**
	 * Each row is a full path string, and the text of a tapped row is used directly as a path.
	 */
	List<String> list_of_files = new ArrayList<String>();
	ArrayAdapter<String> adapter = null;
	String current_directory = "/"; //Start from root directory
	/**
	 * f starts at the root and is reassigned to each tapped entry.
	 */
	File f = new File (current_directory);

	@Override
	protected void onCreate (Bundle savedInstanceState)
	{
		super.onCreate (savedInstanceState);
		// The screen closes only when neither read nor write storage permission is granted; if
		// either one is held, it continues.
		if (ActivityCompat.checkSelfPermission (this, permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED &&  ActivityCompat.checkSelfPermission (this, permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED)
		{
			Toast.makeText (this, R.string.please_allow_storage__permissions_str, Toast.LENGTH_LONG).show ();
			finish ();
			return;
		}

		for (File file:f.listFiles ())
			list_of_files.add (file.toString ());
		//this one colates the list
		Collections.sort (list_of_files, Collator.getInstance ());

		// This is inserted after sorting, so the external storage path stays at the top of the
		// first list.
		list_of_files.add (0, Environment.getExternalStorageDirectory ().getPath ()); //Add phone root directory always on top of this list

		adapter = new ArrayAdapter<String> (this, android.R.layout.simple_list_item_1, list_of_files);
		setListAdapter (adapter);
	} // onCreate


	@Override
	protected void onListItemClick (ListView l, View v, int position, long id)
	{
		super.onListItemClick (l, v, position, id);
		try
		{
			String selected_file_or_folder = ((TextView) v).getText ().toString ();

			f = new File (selected_file_or_folder);
			// A directory needs both execute and read permission to be entered; anything failing
			// this check is opened as a file.
			if (f.isDirectory () && f.canExecute ()  && f.canRead ())
			{
				current_directory = f.getAbsolutePath ();
				File[] folder_contents = f.listFiles ();

				list_of_files.clear ();
				// The parent is added as a way up; it is then sorted in with the other entries
				// rather than kept first.
				if (f.getParent () != null)
					list_of_files.add (f.getParent ());
				for (File file:folder_contents)
					list_of_files.add (file.getCanonicalPath ());

				Collections.sort (list_of_files, Collator.getInstance ());
				adapter = new ArrayAdapter <String> (this, android.R.layout.simple_list_item_1, list_of_files);
				setListAdapter (adapter);
			} // if
			else
			{
				//Open the selected file in the editor
				Toast.makeText (this, f.getAbsolutePath (), Toast.LENGTH_LONG).show ();
				Intent intent = new Intent (this, MainActivity.class);
				// MainActivity receives the path as "filename" and the current time in
				// milliseconds as "start_time".
				intent.putExtra ("filename", selected_file_or_folder);
				intent.putExtra ("start_time", new Date ().getTime ());
				startActivity (intent);
				// Finishing means Back does not return to the browser.
				this.finish ();
			}
		} // try
		catch (Exception e)
		{
			// Any failure leaves the current list unchanged and shows a short toast.
			Toast.makeText (this, "Permssion Denied!", Toast.LENGTH_SHORT).show ();
			e.printStackTrace ();
		} 
	} // onListItemClick
} // Class
