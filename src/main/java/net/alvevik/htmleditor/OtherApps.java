/*
 * Shows a list of other apps taken from a string array resource, and opens the Play Store page of
 * the app a row stands for when that row is tapped. The package id comes from a second array at
 * the same position, so both arrays must be kept in the same order. onCreate also gathers device
 * build fields into one numbered string and writes it to the log.
 */
package net.alvevik.htmleditor;

import android.app.ListActivity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

public class OtherApps extends ListActivity {
	List<String> model = new ArrayList<String> ();

	@Override
	public void onCreate (Bundle savedInstanceState) {
		super.onCreate (savedInstanceState);
		setContentView (R.layout.listview);

		// Row labels come from other_apps_adapter_view_array; their order must match
		// other_apps_package_ids_array.
		ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(this, R.array.other_apps_adapter_view_array, R.layout.list_item);
		setListAdapter (adapter);

		/* ------------------------------------------------------------------
		 Android lets developers read build information about the device.
		 Android returns these values as strings.
		 ------------------------------------------------------------------ */

		String board 		= Build.BOARD;
		String brand 		= Build.BRAND;
		String cpu_abi		= Build.CPU_ABI;
		String device 		= Build.DEVICE;
		String display 		= Build.DISPLAY;
		String host 		= Build.HOST;
		String id 			= Build.ID;
		String manufacturer = Build.MANUFACTURER;
		String model 		= Build.MODEL;
		String product 		= Build.PRODUCT;
		String tags 		= Build.TAGS;
		String type 		= Build.TYPE;
		String user 		= Build.USER;

		// Builds one line per field, numbered 1 to 13 in the order the fields are read above.
		String all_dev_info = "1-"+board+"\n2-"+brand+"\n3-"+cpu_abi+"\n4-"+device+"\n5-"+display+"\n6-"+host
				+"\n7-"+id+"\n8-"+manufacturer+"\n9-"+model+"\n10-"+product+"\n11-"+tags+"\n12-"+type+"\n13-"+user;


		// The device information is only logged at error level and is never shown on screen.
		Log.e ("dev info", all_dev_info);
	}

	@Override
	protected void onListItemClick (ListView l, View v, int position, long id) {
		super.onListItemClick (l, v, position, id);
		// position indexes the package id array, so a row without a matching id throws
		// ArrayIndexOutOfBoundsException.
		Uri uri = Uri.parse ("market://details?id=" + getResources().getStringArray(R.array.other_apps_package_ids_array)[position]);
		try {
			OtherApps.this.startActivity (new Intent (Intent.ACTION_VIEW, uri));
		} catch (ActivityNotFoundException e) {
			// If no installed app handles the market link, a toast is shown instead of a crash.
			Toast.makeText (this, "No app can open " + uri, Toast.LENGTH_LONG).show ();
		}
	}
}
