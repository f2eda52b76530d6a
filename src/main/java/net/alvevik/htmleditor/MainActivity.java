/*
 * Runs a single-screen HTML editor: the text box holds the HTML source with tags shown in colour,
 * and a WebView previews it on every edit. Toolbar buttons and tag dialogs put markup and a U+2964
 * cursor marker in the field tag; add_tag inserts it, reindents the whole document with Jericho,
 * recolours it and puts the cursor on the marker. A Timer writes the text to a fixed file on
 * external storage at a saved interval; onStop cancels it and onRestart rebuilds it. Menu items
 * save as HTML or PDF, email, share and toggle views.
 */
package net.alvevik.htmleditor;

import android.Manifest;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.support.v4.app.ActivityCompat;
import android.text.Editable;
import android.text.Html;
import android.text.InputType;
import android.text.SpannableStringBuilder;
import android.text.TextWatcher;
import android.text.util.Linkify;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.itextpdf.text.Document;
import com.itextpdf.text.DocumentException;
import com.itextpdf.text.Element;
import com.itextpdf.text.PageSize;
import com.itextpdf.text.Paragraph;
import com.itextpdf.text.html.simpleparser.HTMLWorker;
import com.itextpdf.text.pdf.PdfWriter;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.StringReader;
import java.io.StringWriter;
import java.util.Date;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import net.htmlparser.jericho.MasonTagTypes;
import net.htmlparser.jericho.MicrosoftConditionalCommentTagTypes;
import net.htmlparser.jericho.PHPTagTypes;
import net.htmlparser.jericho.Source;
import net.htmlparser.jericho.SourceFormatter;

public class MainActivity extends Activity {
	WebView webview;
	EditText html_code_entry;
	/**
	 * timer runs timerTask, the autosave; onStop cancels it and onRestart replaces both with new
	 * objects.
	 */
	Timer timer, ads_timer;
	TimerTask timerTask, ads_timerTask;
	EditText filename;
	/**
	 * MIME type and charset passed to both loadDataWithBaseURL calls that fill the preview.
	 */
	String mime = "text/html";
	String tmp_s = "";
	/**
	 * Last text built by add_tag, after indenting and before colouring.
	 */
	String code = "";
	String encoding = "utf-8";
	/**
	 * Path last typed into the save or PDF dialog, or taken from the filename extra;
	 * create_new_file clears it.
	 */
	String new_file_name="";
	/**
	 * Cleared when a tag dialog opens and filled by its OK handler with NAME="value" pairs, each
	 * followed by a space.
	 */
	String attribs = "";
	/**
	 * Text that add_tag inserts at the cursor; every toolbar case and dialog sets it, with a
	 * U+2964 marker where the cursor should end up.
	 */
	String tag = "";
	String all_html_code = "";
	int current_cursor_position = 0;
	/**
	 * Every id here gets btn_listener in onCreate; an id added here also needs a case in that
	 * listener's switch to do anything.
	 */
	int tag_buttons_ids[] = { R.id.paragraph_btn, R.id.bold_btn, R.id.br_btn, R.id.underline_btn,R.id.url_btn, R.id.hr_btn, R.id.underline_btn, 
							  R.id.img_btn, R.id.italic_btn, R.id.table_btn, R.id.td_btn, R.id.tr_btn,R.id.center_btn, R.id.indent_code_btn, R.id.ul_btn, 
							  R.id.li_btn, R.id.input_btn, R.id.form_btn, R.id.select_btn, R.id.option_btn};
	/**
	 * Shared click handler for the tag toolbar, dispatching on the clicked view's id.
	 */
	View.OnClickListener btn_listener;
	/**
	 * Holds the tag buttons; a menu item switches it between VISIBLE and GONE.
	 */
	ScrollView tags_toolbar_scrollview;
	/**
	 * Title-bar state; the menu item flips it before toggleFullscreen applies it.
	 */
	boolean fullscreen = false;
	/**
	 * Set by the first back press and cleared 2000 ms later; a second press while it is true
	 * leaves the activity.
	 */
	boolean doubleBackToExitPressedOnce = false;
	protected boolean isClosingTag;

    /** Called when the activity is first created. */
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_new);	                   
        Toast.makeText(this, "This App can load huge files. However, it's not meant to edit them. ", Toast.LENGTH_LONG).show();
        
        // Same path define_timer_task writes to: the external storage directory plus
        // autoSaveHTMLEditor.html.
        Toast.makeText(this, getString(R.string.your_file_is_autosaved_to_your_sdcard) + Environment.getExternalStorageDirectory().getPath() + File.separator + 
        		"autoSaveHTMLEditor.html", Toast.LENGTH_LONG).show();

        tags_toolbar_scrollview = findViewById(R.id.tags_toolbar_scrollview);
        // Ads start with the app id from resources, and one banner request is made each time the
        // activity is created.
        MobileAds.initialize(this, getResources().getString(R.string.admob_id));
        AdView mAdView = findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);
        
        html_code_entry = findViewById(R.id.html_code_entry);
    	
    	webview = findViewById(R.id.webview);
        webview.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Returning false after loadUrl leaves the WebView to handle the link, so links
                // followed in the preview open inside it.
                view.loadUrl(url);
                return false;
            }
        });
        // Preview settings: zoom controls and pinch zoom, a wide viewport fitted to the screen on
        // load, larger text, and JavaScript on so scripts in the edited page run in the preview.
        webview.getSettings().setBuiltInZoomControls(true);
        webview.getSettings().setTextSize(WebSettings.TextSize.LARGER); 
        webview.getSettings().setSupportZoom(true);
        webview.getSettings().setUseWideViewPort(true);
        webview.getSettings().setLoadWithOverviewMode(true);
        webview.getSettings().setJavaScriptEnabled(true);
        webview.getSettings().setPluginState(WebSettings.PluginState.ON);
        webview.invokeZoomPicker();

        // The template goes in first and a passed-in file replaces it below. If opening fails, the
        // exception is only printed and the template stays, as with the empty filename extra that
        // the new-file menu item sets, since an empty path names no file.
        create_new_file();
        if (getIntent().getStringExtra("filename") != null){
        	String my_filename = getIntent().getExtras().getString("filename");
        	Log.e("filename",my_filename);
        	try {
           		File fl = new File(my_filename);
           		FileInputStream fin = new FileInputStream(fl);
           		InputStreamReader inputStreamReader = new InputStreamReader(fin);
           		BufferedReader bufferedReader = new BufferedReader( inputStreamReader);
           		String line;
                               
                // start_time comes from the caller's intent and defaults to 0; the time shown is
                // in whole seconds, so 2500 ms shows as 2.
                long start_milliseconds = getIntent().getLongExtra("start_time",0);
                String file_content = "";
                html_code_entry.setText("");
                // Each line is appended with a newline, so a file without a final newline gains
                // one.
                while((line = bufferedReader.readLine())!= null) {
                    file_content = file_content + line + "\n";
                }

                // The text listener is attached only later in onCreate, so this setText does not
                // run it, and the preview is loaded by hand a few lines down.
                html_code_entry.setText(Html.fromHtml(color_code(file_content)) , TextView.BufferType.SPANNABLE);
                setTitle(getString(R.string.app_name) + " "  + fl.getName() );
                bufferedReader.close();

                long end_milliseconds = new Date().getTime();
                long load_time_in_seconds = (end_milliseconds - start_milliseconds )/1000 ; 
                // Newlines become spaces only in the copy sent to the preview; the editor keeps
                // its own text.
                webview.loadDataWithBaseURL(null,html_code_entry.getText().toString().replace("\n"," "), mime, encoding,null);                 
         Toast.makeText(this, "File size:"+ fl.length() + " bytes" + "\nLoaded in: " + load_time_in_seconds + " sec", Toast.LENGTH_LONG).show();
           	} catch (Exception e) {
               e.printStackTrace();
           }
        }else{
        	setTitle(getString(R.string.app_name) + " "  + "Untitled.html");	
        }

       
        // Every change reloads the whole preview; a closing bracket also recolours the whole text,
        // which reparses all of it.
        html_code_entry.addTextChangedListener(
        		new TextWatcher() {
                
				@Override
            	public void onTextChanged(CharSequence text, int start, int before, int count) {
                	webview.loadDataWithBaseURL(null,text.toString().replace("\n"," "), mime, encoding,null);
                	// Guards charAt below: deleting the last character of "ab" gives start 1 and a
                	// new length of 1, which would be out of range.
                	if (start >= html_code_entry.getText().toString().length()){ 
                		return;
                	}
                	if (html_code_entry.getText().toString().length() > 0){
                		// The character now at start is checked, so after a deletion it is the one
                		// that moved into place; removing the character just before a '>' also
                		// recolours.
                		if (html_code_entry.getText().toString().charAt(start) == '>'){
                		try {
                			html_code_entry.removeTextChangedListener(this); //avoids triggering method again
                			html_code_entry.setText(Html.fromHtml(color_code(text.toString() )));
                			// The +1 covers the space added inside a tag; a bracket that gets none, typed
                			// last, would put the cursor past the end, so it stops there.
                			html_code_entry.setSelection(Math.min(start+count+1, html_code_entry.length())); //place cursor previous position
                			html_code_entry.addTextChangedListener(this);
                		} catch (Exception e) {
                			e.printStackTrace();
                		}
                	}
                }
            }

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,int after) {}
	        
			@Override
			public void afterTextChanged(Editable s) {}
        });

        // Fixed-markup buttons set tag and call add_tag at once; the others open a dialog whose OK
        // handler builds tag and calls add_tag.
        btn_listener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				tag = "";
				switch (v.getId()) {
					case R.id.paragraph_btn:
						paragraph_tag_dialog();
					break;
					case R.id.bold_btn:
						bold_text_tag_dialog();
					break;	
					case R.id.br_btn:
						tag = "<br>\u2964";
						add_tag();
					break;	
					case R.id.underline_btn:
						underlined_text_tag_dialog();
					break;	
					case R.id.url_btn:
						a_tag_dialog();
					break;	
					case R.id.hr_btn:
						tag = "<hr>\u2964";
						add_tag();
					break;	
					case R.id.img_btn:
						image_tag_dialog();
					break;	
					case R.id.italic_btn:
						italic_text_tag_dialog();
					break;		
					case R.id.table_btn:
						// The table starts on its own line with tab indents, and the marker sits
						// inside its single cell.
						tag =  "\n\t<table border=\"1\">\n\t\t<tr><td>\u2964</td></tr>\n\t</table>";
						add_tag();
					break;
					case R.id.td_btn:
						tag = "<td>\u2964</td>";
						add_tag();
					break;
					case R.id.tr_btn:
						tag = "<tr><td>\u2964</td></tr>";
						add_tag();
					break;
					case R.id.center_btn:
						tag = "<center>\u2964</center>";
						add_tag();
					break;	
					case R.id.indent_code_btn:
						// Only the marker is inserted, so this reindents and recolours the whole
						// document and keeps the cursor at the same place in the text.
						tag = "\u2964";
						add_tag();
					break;	
					case R.id.ul_btn:
						tag = "<ul>\u2964</ul>";
						add_tag();
					break;	
					case R.id.li_btn:
						tag = "<li>\u2964</li>";
						add_tag();
					break;	
					case R.id.input_btn:
						input_tag_dialog();
					break;
					case R.id.form_btn:
						Log.e("form", "fooooooorm");
						// Each attribute starts as a single space between quotes, for the user to
						// fill in.
						tag = "<form id=\" \" name=\" \" action=\" \" method=\" \" >\n\u2964</form>";
						add_tag();
					break;
					case R.id.select_btn:
						tag = "<select id=\" \" name=\" \"  >" + "\n" +
						 						     "<option id=\" \" name=\" \">\u2964</option>" + "\n" +
						 							 "</select>";
						add_tag();
					break;
					case R.id.option_btn:
						tag = "\n<option id=\" \" name=\" \">\u2964</option>\n";
						add_tag();
					break;
				}
			}
        };
        
		// Links each toolbar id to the switch above.
		for (int id_: tag_buttons_ids){
			findViewById(id_).setOnClickListener(btn_listener);
		}
		 
		define_timer_task();
		timer = new Timer();
		// The interval is read in milliseconds, defaulting to 300000 (5 minutes), and 0 means off.
		// The first save comes after 60000 ms, then one per interval.
		int interval_ms = getSharedPreferences("HTMLEditor", Context.MODE_PRIVATE).getInt("autosave every",300000);
		if (interval_ms !=0){
			timer.purge();
			timer.scheduleAtFixedRate(timerTask, 60000, interval_ms);
		}
		
		// A message is shown only when neither storage permission is granted; no permission
		// request is made here.
		if (ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) 
				!= PackageManager.PERMISSION_GRANTED && 
				ActivityCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != 
				PackageManager.PERMISSION_GRANTED) {
			FormValidation.messageBox(this, R.string.please_allow_storage__permissions_str);
			return;
		}
		
    }
    
	/**
	 * Builds a new TimerTask on each call, because a java.util.TimerTask that was scheduled or
	 * cancelled cannot be scheduled again; onCreate, autosave_settings and onRestart each call it
	 * before scheduling.
	 */
	private void define_timer_task() {
	      //initialize the TimerTask's job
        timerTask = new TimerTask() {
          public void run() {
        	  // the file is written on the UI thread
        	  MainActivity.this.runOnUiThread(new Runnable() {
                  public void run() {
              		try {
            			// Each run overwrites the whole file with the editor's text in the
            			// platform default charset; try-with-resources closes the stream even when
            			// write throws.
            			try (FileOutputStream fOut = new FileOutputStream( new File( Environment.getExternalStorageDirectory()
            					.getPath() + File.separator + "autoSaveHTMLEditor.html" ) )) {
            				fOut.write( html_code_entry.getText().toString().getBytes() );
            			}
            			Log.e("autosaved", getString(R.string.your_file_is_autosaved_to_your_sdcard) + Environment.getExternalStorageDirectory().getPath() + File.separator + 
            			    		"autoSaveHTMLEditor.html");
            		} catch (IOException e) {
            			// A failing write shows this toast on every tick until a write succeeds.
            			Toast.makeText( MainActivity.this , R.string.error_cannot_autosave_to_your_sdcard, Toast.LENGTH_LONG).show();
            			e.printStackTrace();
            		}
                  }
              });
          }
      };
	}    
   
    /**
     * Reformats HTML with Jericho's SourceFormatter using tab indents, tidied tags and collapsed
     * whitespace. On any exception it returns whatever reached the StringWriter so far, which can
     * be empty, so callers get no error signal.
     */
    public String indent_code(String html_code) {
		StringWriter sw = new StringWriter();
		try {
			StringReader sr = new StringReader( html_code );

			// Registers these tag types with the parser so such blocks are read as tags rather
			// than text; this runs on every call.
			MicrosoftConditionalCommentTagTypes.register();
			PHPTagTypes.register();
			MasonTagTypes.register();

			new SourceFormatter( new Source(sr) )
			.setIndentString("\t")
			.setTidyTags(true)
			.setCollapseWhiteSpace(true)
			.writeTo(sw);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return ( sw.toString() );
    }
    
	/**
	 * Replaces the editor content with a fixed HTML template, cursor inside the body, and clears
	 * both the stored save path and the PDF dialog's EditText field.
	 */
	private void create_new_file() {
		String tmp_html_code = "<html>\n" +
        					   "\t<head>\n" +
        					   "\t\t<meta http-equiv=\"Content-Type\" content=\"text/html; charset=UTF-8\" />\n" +
        					   "\t\t<title>New HTML Document</title>\n" +
        					   "\t</head>\n" +
        					   "\t\t<body>|\n\n\n\t\t</body>\n" +
        					   "</html>";
        // The "|" in the template marks where the cursor goes.
        show_colored_code(tmp_html_code, "|");

    	setTitle(getString(R.string.app_name) + " " +"Untitled.html");
        new_file_name = "";
        if (filename != null){
        	filename = null;
        }
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.physical_menu_button, menu);
		return true;
	}

	/**
	 * Sets or clears FLAG_FULLSCREEN on the window and retitles the menu item to offer the
	 * opposite action.
	 */
	public void toggleFullscreen(boolean fullscreen_, MenuItem item) {
	    WindowManager.LayoutParams attrs = getWindow().getAttributes();
	    if (fullscreen_) {
	        attrs.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
	        item.setTitle(R.string.menu_show_title_bar);
	    }else {
	        attrs.flags &= ~WindowManager.LayoutParams.FLAG_FULLSCREEN;
	        item.setTitle(R.string.menu_hide_title_bar);
	    }
	    getWindow().setAttributes(attrs);
	}

	@SuppressLint("NewApi")
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Every item, handled or not, continues to the superclass call at the end, whose result is
		// returned.
		switch (item.getItemId()) {
		case R.id.menu_new_file:
				// The save and PDF dialogs prefill from this extra whenever it is not null, so an
				// empty one makes them start blank.
				getIntent().putExtra("filename", "");
				create_new_file();
				break;
			case R.id.menu_open:
				open_file();
				break;
			case R.id.menu_save:
				save_file();
				break;
			case R.id.menu_preview_visibility:
				// Only VISIBLE and GONE are handled; a view in any other state is left as it is.
				switch (webview.getVisibility()) {
					case View.VISIBLE:
						webview.setVisibility(View.GONE);
						item.setTitle(R.string.menu_show_preview);
					break;
					case View.GONE:
						webview.setVisibility(View.VISIBLE);
						item.setTitle(R.string.menu_hide_preview);
					break;
				}
				break;
			case R.id.menu_tags_toolbar_visibility:
				switch (tags_toolbar_scrollview.getVisibility()) {
					case View.VISIBLE:
						tags_toolbar_scrollview.setVisibility(View.GONE);
						item.setTitle(R.string.menu_show_tags_toolbar);
					break;
					case View.GONE:
						tags_toolbar_scrollview.setVisibility(View.VISIBLE);
						item.setTitle(R.string.menu_hide_tags_toolbar);

					break;
				}
				break;
			case R.id.menu_autosave_settings:
				autosave_settings();
			break;	
			case R.id.menu_title_bar_visibility:
				fullscreen = !fullscreen;
				toggleFullscreen(fullscreen, item);
				break;
			case R.id.menu_email_html_file:
				email_html_file();
			break;
			case R.id.menu_zoom_in:
				webview.zoomIn();
			break;
			case R.id.menu_zoom_out:
				webview.zoomOut();
			break;
			case R.id.menu_convert_to_pdf:
				convert_to_pdf();
			break;
			case R.id.menu_our_apps:
				Intent intent = new Intent(this,OtherApps.class)	;
				 startActivity(intent);
			break;
			case R.id.menu_about:
				messageBox(this, R.string.about_message);
			break;
			case R.id.menu_share:
				// Shares the app's download link through the first installed activity whose class
				// name contains the searched text; if none matches, a toast asks the user to
				// install it.
				Intent shareIntent = new Intent(Intent.ACTION_SEND);
				shareIntent.setType("text/plain");
				shareIntent.putExtra(Intent.EXTRA_TEXT, getString(R.string.this_app_download_url));
		  		boolean found = false;
		  		// gets the list of intents that can be loaded.
		  		List<ResolveInfo> resInfo = getPackageManager().queryIntentActivities(shareIntent, 0);
	  			for (ResolveInfo info : resInfo) {
	  				if (info.activityInfo.name.contains("facebook")){
	  					ActivityInfo activity = info.activityInfo;
			    	    ComponentName name = new ComponentName(activity.applicationInfo.packageName, 
			    	    										activity.name);
			    	    // The launcher category, new-task flags and explicit component send the
			    	    // intent straight to the matched activity without a chooser.
			    	    shareIntent.addCategory(Intent.CATEGORY_LAUNCHER);
			    	    shareIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
			    	    					 Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
			    	    shareIntent.setComponent(name);
			    	    startActivity( shareIntent );
			    	    found = true;
	  					break;
	  				}
	  			}
	  			if (! found) {
	  			    Toast.makeText(this, R.string.please_install_facebook, Toast.LENGTH_LONG).show();
	  			}
	        break;
		}
		return super.onOptionsItemSelected(item);
	}
	
	/**
	 * Asks for an interval in whole minutes, stores it as milliseconds under "autosave every" and
	 * reschedules the running timer. An empty field does nothing; 0 turns autosave off.
	 */
	private void autosave_settings() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		final EditText minutes_edittext = new EditText(this);
		minutes_edittext.setInputType(InputType.TYPE_CLASS_NUMBER  );
		builder.setTitle(R.string.autosave_every_minutes);
		builder.setView(minutes_edittext);
    	    	
		builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				if (!minutes_edittext.getText().toString().isEmpty()){
					// Minutes are stored as milliseconds, e.g. 5 minutes gives 5 * 60 * 1000 =
					// 300000. Values up to 35791 minutes fit in an int; larger ones are refused.
					int milliseconds;
					try {
						milliseconds = Math.multiplyExact(Integer.parseInt(minutes_edittext.getText().toString()), 60 * 1000);
					} catch (ArithmeticException | NumberFormatException e) {
						Toast.makeText(MainActivity.this, "Autosave takes at most 35791 minutes", Toast.LENGTH_LONG).show();
						return;
					}
			    	SharedPreferences.Editor editor = getSharedPreferences("HTMLEditor", MODE_PRIVATE).edit();
			    	editor.putInt("autosave every", milliseconds);
			    	editor.commit();
					// The old task is cancelled before any new one is scheduled, so the old
					// interval stops even when 0 turns autosave off; the Timer itself stays alive
					// for a later task.
					timerTask.cancel();
					if (milliseconds !=0){
						define_timer_task();
						// As at start-up, the first save under the new interval comes 60000 ms
						// after scheduling.
						timer.scheduleAtFixedRate(timerTask, 60000, milliseconds);
					} else{
						Toast.makeText(MainActivity.this, "Autosave is now disabled ", Toast.LENGTH_LONG).show();
					}					
				}	
			}
		});
		builder.show();
	}

	/**
	 * Asks for a full path and writes the editor's text as an A4 PDF through iText's HTMLWorker.
	 * Every exception during the write ends in the same "cannot save" toast.
	 */
	public void convert_to_pdf() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		// The dialog's EditText is kept in the filename field so the Save handler can read it.
		filename = new EditText(this);
		filename.setHint("Please use full path starting with root folder. e.g. /mnt/sdcard/mydoc.pdf");
		if (getIntent().getStringExtra("filename") != null){
			filename.setText(getIntent().getStringExtra("filename"));
	    	new_file_name = getIntent().getStringExtra("filename");
		}
		builder.setView(filename);
		builder.setTitle(R.string.dialog_save_file_as_pdf);
		builder.setPositiveButton("Save", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				try{
					new_file_name = filename.getText().toString();
					if (new_file_name.isEmpty()) {
		    			Toast.makeText(MainActivity.this, "Please type a file name", Toast.LENGTH_SHORT).show();
		    			return;
		    		}
					File f = new File(new_file_name);
					// createNewFile only creates a missing file; the FileOutputStream below
					// truncates it either way.
					f.createNewFile();
			    	Document doc = new Document();
			    	
			    	Log.e("new file", new_file_name);
			        StringReader htmlReader = new StringReader(html_code_entry.getText().toString());
					// The PdfWriter is attached before doc.open, so the opened document writes
					// into the file.
					PdfWriter pdfWriter = PdfWriter.getInstance(doc, new FileOutputStream(new_file_name));
		            doc.addAuthor("HTML Editor");
		            doc.addCreationDate();
		            doc.addProducer();
		            doc.addCreator("HTML Editor");
		            doc.addTitle(new_file_name);
		            doc.setPageSize(PageSize.A4);

		            doc.open();
		            doc.newPage();

			    	// With this paragraph the page has content even when HTMLWorker returns no
			    	// elements.
			    	doc.add( new Paragraph(" "));
	
			        // HTMLWorker turns the source into iText elements, with no style sheet and no
			        // provider map; each is added in document order.
			        List<Element> elements = HTMLWorker.parseToList(htmlReader, null, null);
			        for (Element e : elements) {
			        	Log.e(e.toString(), "");
			        	doc.add(e);
			        }
			        // Closing the document flushes its pages through the writer; the writer is
			        // closed after it.
			        doc.close();
			        pdfWriter.close();
				} catch (FileNotFoundException e) {
					e.printStackTrace();
					Toast.makeText(MainActivity.this, "Error: cannot save " + new_file_name, Toast.LENGTH_LONG).show();
				} catch (IOException e) {
					e.printStackTrace();
					Toast.makeText(MainActivity.this, "Error: cannot save " + new_file_name, Toast.LENGTH_LONG).show();
				} catch (DocumentException e) {
					e.printStackTrace();
					Toast.makeText(MainActivity.this, "Error: cannot save " + new_file_name, Toast.LENGTH_LONG).show();
				} catch (Exception e) {
					e.printStackTrace();
					Toast.makeText(MainActivity.this, "Error: cannot save " + new_file_name, Toast.LENGTH_LONG).show();
				}
			}
		});
		builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
			}
		});
    	builder.create();
		builder.show();
	}
	
	/**
	 * Hands over to the ListFilesToOpen activity; this activity reads a file only from a filename
	 * extra in onCreate.
	 */
	public void open_file() {
				Intent intent = new Intent(this,ListFilesToOpen.class)	;
				 startActivity(intent);			
	}
	
	/**
	 * Asks for a full path with directory completion and writes the editor's text there, replacing
	 * any existing file. Colours live only in spans, so getText().toString() yields the HTML
	 * source.
	 */
	public void save_file() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		// This local view shadows the filename field, so the PDF dialog's field is left alone.
		final CustomAutoCompleteView filename = (CustomAutoCompleteView) getLayoutInflater().inflate(R.layout.custom_autocomplete_view, null);
		filename.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence text, int start, int before, int count) {
			Log.e("src", text.toString());
				// Suggestions appear only when the typed text is an existing readable directory,
				// and they are its entry names, not full paths.
				if (text.length()==0) return;
	    		File src = new File(text.toString());
	    		if (!src.exists()) return;
	    		if (!src.canRead()) return;
	    		if (!src.isDirectory()) return;
	    		Log.e("src", "OK!");
	    		String items[] = src.list();
	    		ArrayAdapter adapter = new ArrayAdapter(getApplicationContext(), android.R.layout.simple_dropdown_item_1line, items);          
	    		adapter.notifyDataSetChanged();
	    		filename.setAdapter(adapter);
			}

			@Override
			public void beforeTextChanged(CharSequence text, int start, int count,int after) {}
	        
			@Override
			public void afterTextChanged(Editable s) {}
        });

		filename.setHint("Please use full path starting with root folder. e.g. /mnt/sdcard/mydoc.html");

		if (getIntent().getStringExtra("filename") != null){
			filename.setText(getIntent().getStringExtra("filename"));
	    	new_file_name = getIntent().getStringExtra("filename");
		}
		builder.setView(filename);
		builder.setTitle(R.string.dialog_save_file_as_html);
		builder.setPositiveButton("Save", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				new_file_name = filename.getText().toString();
		    	if (new_file_name.isEmpty()) {
		    		Toast.makeText(MainActivity.this, "Please type a file name", Toast.LENGTH_SHORT).show();
		    		return;
		    	}
				try {
					FileOutputStream fOut = new FileOutputStream(	new File(new_file_name) );
					// getBytes() encodes with the platform default charset.
					fOut.write(html_code_entry.getText().toString().getBytes());
					fOut.close();
				} catch (Exception e) {
					e.printStackTrace();
					Toast.makeText(MainActivity.this, "Error: cannot save " + new_file_name, Toast.LENGTH_LONG).show();
				}

			}
		});
		builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
			}
		});
    	builder.create();
		builder.show();
	}

    /**
     * Rewrites one element's start tag into font-wrapped escaped text: the name in colour, the
     * attributes' text in attrColour, then the closing bracket; every copy of its end tag becomes
     * coloured too. The start tag is replaced by replaceFirst, so only its first remaining copy
     * changes. A failure on the start tag returns the input unchanged; on the end tag, a
     * NullPointerException or any other failure keeps the start-tag change.
     */
    public String setTagColour(net.htmlparser.jericho.Element elem, String colour, String attrColour , String html_code){
    	String new_html_code = html_code;
		try{
			String startTag = "<font color=" + colour + ">&lt;" + elem.getStartTag().getName() + "</font>  <font color=" + attrColour +">" +  elem.getStartTag().getAttributes().toString() + " </font> <font color=" + colour + ">&gt;</font>";
			new_html_code = new_html_code.replaceFirst(elem.getStartTag().toString(), startTag );
		}catch( java.lang.Throwable e ){
			return html_code;
		}
		
		try{
			if(elem.getEndTag() != null){
				String endTag = "<font color=" + colour + ">&lt;/" + elem.getEndTag().getName() + "&gt;</font>";
	 			new_html_code = new_html_code.replaceAll(elem.getEndTag().toString(), endTag );
			}
		}catch( java.lang.NullPointerException e){
		}catch( java.lang.Throwable e){
			return new_html_code;
		}

    	return (new_html_code);
    }

    public String color_code(String html_code) {
		net.htmlparser.jericho.Source source = new net.htmlparser.jericho.Source(html_code);
		List<net.htmlparser.jericho.Element> tags = source.getAllElements();
		String new_html_code = html_code;
		// Each element is rewritten in turn on the result of the previous one. The tags are turned
		// into font-wrapped &lt; and &gt; text, so Html.fromHtml shows them as coloured literal
		// text instead of treating them as markup.
		for(net.htmlparser.jericho.Element t:tags){
			// For two identical <td> start tags, the first call rewrites the first one, so the
			// second call's replaceFirst finds the next; the first element's replaceAll colours
			// every </td>, leaving later calls none to find.
			new_html_code = setTagColour(t, "blue", "green", new_html_code);
		}
		
		
		return new_html_code;
	}
	
    /**
     * Shows a string resource as HTML in a scrollable white-on-black dialog with links made
     * clickable; the about text gets the app's versionName added, and if the package lookup fails
     * it is shown without it.
     */
    public void messageBox(Context context, int id) {
		AlertDialog.Builder dlgAlert = new AlertDialog.Builder(context);
		final TextView txt = new TextView (context);
		txt.setAutoLinkMask(Linkify.ALL);
		txt.setBackgroundColor(Color.BLACK);
		txt.setTextColor(Color.WHITE);
		txt.setText(Html.fromHtml(context.getString(id)));
		if (id == R.string.about_message) {
			try {
				PackageInfo pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
				String version = pInfo.versionName;
				txt.setText(Html.fromHtml(context.getString(id)+"\n Version: " + version ));
			} catch (PackageManager.NameNotFoundException e) {
				txt.setText(Html.fromHtml(context.getString(id)));
			}
		}
		txt.setTextSize(20);
		ScrollView scroll_view = new ScrollView(context);
		scroll_view.addView(txt);
		dlgAlert.setView(scroll_view);		   
		dlgAlert.show();
    }

	/**
	 * Shows html_code coloured in the editor and puts the cursor where the one-character marker
	 * stands. Colouring adds and collapses characters, so the marker's index is taken in the text
	 * that is shown, and only then is the marker removed.
	 */
	private void show_colored_code(String html_code, String marker) {
		SpannableStringBuilder colored_code = new SpannableStringBuilder(Html.fromHtml(color_code(html_code)));
		// The first occurrence is taken, so a marker character already in the text would receive
		// the cursor instead.
		int cursor_position = colored_code.toString().indexOf(marker);
		colored_code.delete(cursor_position, cursor_position + 1);
		html_code_entry.setText(colored_code, TextView.BufferType.SPANNABLE);
		// After the delete the cursor stands where the marker was, e.g. between <td> and </td> for
		// the td button.
		html_code_entry.setSelection(cursor_position); //place cursor previous position
	}

	/**
	 * Inserts tag at the selection start, so with a range selected the text goes before it and
	 * nothing is replaced. The whole document is then reindented and recoloured with the cursor on
	 * the marker, and exceptions are only printed.
	 */
	void add_tag(){
		int selection_start = html_code_entry.getSelectionStart();
		code = html_code_entry.getText().toString();
		StringBuilder html_code_builder = new StringBuilder(code);
		html_code_builder.insert(selection_start,tag);
		try{
			// The marker stays in through indenting and colouring and is removed only then.
			code = indent_code(html_code_builder.toString());
			show_colored_code(code, "\u2964");
		}catch (Exception e){
			e.printStackTrace();
		}
	}
	
	/**
	 * Builds an input element from the dialog's fields when OK is pressed and passes it to
	 * add_tag. View-id arrays and name arrays are paired by index, and each loop runs to the
	 * length of the view-id array.
	 */
	void input_tag_dialog(){
		attribs = "";
		final View input_tag_dialog_layout = LayoutInflater.from(this).inflate(R.layout.input_tag_dialog, null);
	    AlertDialog.Builder dialog_builder = new AlertDialog.Builder(this);
	    dialog_builder.setView(input_tag_dialog_layout);
	    dialog_builder.setTitle(R.string.dialog_title_input_tag);
	    dialog_builder.setPositiveButton(R.string.dialog_button_ok, new DialogInterface.OnClickListener() {
	    	@Override
				public void onClick(DialogInterface dialog, int which) {
	    		int[] input_tag_attribs_edittext_ids={
        				R.id.id_attrib, R.id.accesskey_attrib, R.id.contextmenu_attrib,
        				R.id.lang_attrib, R.id.class_attrib,R.id.style_attrib,
        				R.id.title_attrib, R.id.tabindex_attrib, };
    			
    			// This array has four more entries than the view-id array above; the loop stops at
    			// the view-id array's length, so only its first eight entries are read.
    			int[] input_tag_attribs_ids={
    					R.string.id_attrib, R.string.accesskey_attrib, R.string.contextmenu_attrib,
        				R.string.lang_attrib, R.string.class_attrib,R.string.style_attrib,
        				R.string.title_attrib, R.string.tabindex_attrib, R.string.value_attrib,
        				R.string.alt_attrib, R.string.form_attrib,R.string.formaction_attrib};
    			EditText current_edittext;
    			for ( int i=0; i < input_tag_attribs_edittext_ids.length; i++){
    				current_edittext = input_tag_dialog_layout.findViewById(input_tag_attribs_edittext_ids[i]);
    				if (!current_edittext.getText().toString().isEmpty()){
    					// Each non-empty field adds NAME="text" plus a space, NAME being the
    					// string resource at the same index.
    					attribs += getString(input_tag_attribs_ids[i]) + "=" +  "\"" + current_edittext.getText().toString() + "\"" + " ";
    				}
    			}
  
    			int[] input_tag_checkboxes_ids={
        				R.id.draggable_attrib, R.id.dropzone_attrib,R.id.hidden_attrib,
        				R.id.spellcheck_attrib, R.id.translate_attrib,R.id.contenteditable_attrib, };

    			int[] input_tag_checkboxes_names_ids={ R.string.draggable_attrib, R.string.dropzone_attrib, R.string.hidden_attrib,
								    				   R.string.spellcheck_attrib, R.string.translate_attrib, R.string.contenteditable_attrib};
    			CheckBox current_checkbox;

    			for ( int i=0; i < input_tag_checkboxes_ids.length; i++){
    					current_checkbox = input_tag_dialog_layout.findViewById(input_tag_checkboxes_ids[i]);
    					if (current_checkbox.isChecked()){
    						// A checked box writes its attribute with the value "true".
    						attribs += getString(input_tag_checkboxes_names_ids[i]) + "=" +  "\"" + "true" + "\"" + " ";
    					}
    			}

    			Spinner spinner = input_tag_dialog_layout.findViewById(R.id.text_dir_spinner);
				int pos = spinner.getSelectedItemPosition();
			    // dir is always written, taking the entry of text_dir_entries at the spinner's
			    // position.
			    attribs += "dir=" + "\"" + getResources().getStringArray(R.array.text_dir_entries)[pos]+ "\"" + " ";

				int[] input_tag_edittexts_ids={R.id.value_attrib, R.id.name_attrib,R.id.alt_attrib,
						R.id.form_attrib, R.id.formaction_attrib,
						R.id.width_attrib, R.id.height_attrib, R.id.list_attrib,
						R.id.max_attrib, R.id.maxlength_attrib, R.id.min_attrib, R.id.pattern_attrib,
						R.id.placeholder_attrib, R.id.size_attrib, R.id.src_attrib,R.id.step_attrib};

				int[] input_tag_edittexts_names_ids={R.string.value_attrib, R.string.name_attrib, R.string.alt_attrib,
								 R.string.form_attrib,
								R.string.formaction_attrib,
								R.string.width_attrib, R.string.height_attrib, R.string.list_attrib,
								R.string.max_attrib, R.string.maxlength_attrib, R.string.min_attrib,
								R.string.pattern_attrib, R.string.placeholder_attrib, R.string.size_attrib,
								R.string.src_attrib, R.string.step_attrib};
				for ( int i=0; i < input_tag_edittexts_ids.length; i++){
					current_edittext = input_tag_dialog_layout.findViewById(input_tag_edittexts_ids[i]);
					if (!current_edittext.getText().toString().isEmpty()){
						attribs += getString(input_tag_edittexts_names_ids[i]) + "=" +  "\"" + current_edittext.getText().toString() + "\"" + " ";
					}
				}

				int[] input_tag_checkbox_attrib_ids={
        				R.id.autocomplete_attrib, R.id.autofocus_attrib,R.id.checked_attrib,
        				R.id.disabled_attrib, R.id.readonly_attrib,R.id.required_attrib, R.id.multiple_attrib };

				int[] input_tag_checkbox_attrib_names_ids={ R.string.autocomplete_attrib, R.string.autofocus_attrib, R.string.checked_attrib,
								    				   R.string.disabled_attrib, R.string.readonly_attrib, R.string.required_attrib, R.string.multiple_attrib };

				for ( int i=0; i < input_tag_checkbox_attrib_ids.length; i++){
					current_checkbox = input_tag_dialog_layout.findViewById(input_tag_checkbox_attrib_ids[i]);
					if (current_checkbox.isChecked()){
						// These checked boxes add only the bare attribute name, with no value.
						attribs += getString(input_tag_checkbox_attrib_names_ids[i])  + " ";
					}
				}
				
				spinner = input_tag_dialog_layout.findViewById(R.id.input_tag_type_spinner);
				pos = spinner.getSelectedItemPosition();
			    // Like dir, type, formenctype and formtarget are always written from their
			    // spinners' positions.
			    attribs += "type=" + "\"" + getResources().getStringArray(R.array.input_tag_types_entries)[pos]+ "\"" + " ";

				spinner = input_tag_dialog_layout.findViewById(R.id.input_tag_formenctype_spinner);
				pos = spinner.getSelectedItemPosition();
			    attribs += "formenctype=" + "\"" + getResources().getStringArray(R.array.input_tag_formenctype_entries)[pos]+ "\"" + " ";

				spinner = input_tag_dialog_layout.findViewById(R.id.input_tag_formtarget_spinner);
				pos = spinner.getSelectedItemPosition();
			    attribs += "formtarget=" + "\"" + getResources().getStringArray(R.array.input_tag_formtarget_entries)[pos]+ "\"" + " ";
			    
			    // The marker follows the self-closing tag, so the cursor lands just past it.
			    tag = "<input "+ attribs + " />\u2964";
			    Log.e("input tag", tag);
			    add_tag();
			}
	    });
	    dialog_builder.setNegativeButton(R.string.dialog_button_cancel, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
			}
		});
	    dialog_builder.show();
        }

	/**
	 * Follows the same steps as input_tag_dialog, with href, hreflang, media and type fields, rel
	 * and target spinners, and link text.
	 */
	void a_tag_dialog(){
		attribs = "";
		final View a_tag_dialog_layout = LayoutInflater.from(this).inflate(R.layout.url_tag_dialog, null);
	    AlertDialog.Builder dialog_builder = new AlertDialog.Builder(this);
	    dialog_builder.setView(a_tag_dialog_layout);
	    dialog_builder.setTitle(R.string.dialog_title_a_tag);
	    dialog_builder.setPositiveButton(R.string.dialog_button_ok, new DialogInterface.OnClickListener() {
	    	@Override
				public void onClick(DialogInterface dialog, int which) {
	    		int[] a_tag_attribs_edittext_ids={
				R.id.id_attrib, R.id.accesskey_attrib, R.id.contextmenu_attrib,
				R.id.lang_attrib, R.id.class_attrib,R.id.style_attrib,
				R.id.title_attrib, R.id.tabindex_attrib, };
	    		
	    		int[] a_tag_attribs_ids={
				R.string.id_attrib, R.string.accesskey_attrib, R.string.contextmenu_attrib,
				R.string.lang_attrib, R.string.class_attrib,R.string.style_attrib,
				R.string.title_attrib, R.string.tabindex_attrib, R.string.value_attrib,
				R.string.alt_attrib, R.string.form_attrib,R.string.formaction_attrib};
	    		EditText current_edittext;
	    		for ( int i=0; i < a_tag_attribs_edittext_ids.length; i++){
	    			current_edittext = a_tag_dialog_layout.findViewById(a_tag_attribs_edittext_ids[i]);
	    			if (!current_edittext.getText().toString().isEmpty()){
	    				attribs += getString(a_tag_attribs_ids[i]) + "=" +  "\"" + current_edittext.getText().toString() + "\"" + " ";
	    			}
	    		}

	    		int[] a_tag_checkboxes_ids={
	    				R.id.draggable_attrib, R.id.dropzone_attrib,R.id.hidden_attrib,
	    				R.id.spellcheck_attrib, R.id.translate_attrib,R.id.contenteditable_attrib, };

	    		int[] a_tag_checkboxes_names_ids={ R.string.draggable_attrib, R.string.dropzone_attrib, R.string.hidden_attrib,
	    								    				   R.string.spellcheck_attrib, R.string.translate_attrib, R.string.contenteditable_attrib};
	    		CheckBox current_checkbox;
	    		
	    		for ( int i=0; i < a_tag_checkboxes_ids.length; i++){
	    			current_checkbox = a_tag_dialog_layout.findViewById(a_tag_checkboxes_ids[i]);
	    			if (current_checkbox.isChecked()){
	    				attribs += getString(a_tag_checkboxes_names_ids[i]) + "=" +  "\"" + "true" + "\"" + " ";
	    			}
	    		}

	    		Spinner spinner = a_tag_dialog_layout.findViewById(R.id.text_dir_spinner);
	    		int pos = spinner.getSelectedItemPosition();
	    	    attribs += "dir=" + "\"" + getResources().getStringArray(R.array.text_dir_entries)[pos]+ "\"" + " ";

				int[] a_tag_edittexts_ids={R.id.href_attrib, R.id.hreflang_attrib,R.id.media_attrib,
				R.id.type_attrib};

				int[] a_tag_edittexts_names_ids={R.string.href_attrib, R.string.hreflang_attrib, R.string.media_attrib,
				R.string.type_attrib};
				for ( int i=0; i < a_tag_edittexts_ids.length; i++){
					current_edittext = a_tag_dialog_layout.findViewById(a_tag_edittexts_ids[i]);
					if (!current_edittext.getText().toString().isEmpty()){
					attribs += getString(a_tag_edittexts_names_ids[i]) + "=" +  "\"" + current_edittext.getText().toString() + "\"" + " ";
					}
				}
				
				spinner = a_tag_dialog_layout.findViewById(R.id.a_tag_rel_spinner);
				pos = spinner.getSelectedItemPosition();
			    attribs += "rel=" + "\"" + getResources().getStringArray(R.array.a_tag_rel_entries)[pos]+ "\"" + " ";

				spinner = a_tag_dialog_layout.findViewById(R.id.a_tag_target_spinner);
				pos = spinner.getSelectedItemPosition();
			    // The position of a_tag_target_spinner indexes input_tag_formtarget_entries, so
			    // that spinner's list has to line up with this array.
			    attribs += "target=" + "\"" + getResources().getStringArray(R.array.input_tag_formtarget_entries)[pos]+ "\"" + " ";
			    
			    EditText url_comment_edittext = a_tag_dialog_layout.findViewById(R.id.url_comment_attrib);
			    // An empty link-text field falls back to the url_comment_attrib string.
			    String url_comment = getString(R.string.url_comment_attrib);
			    if (!url_comment_edittext.getText().toString().isEmpty()){
		    		url_comment = url_comment_edittext.getText().toString();		    		
			    }
			    		
			    // The cursor lands between the link text and </a>.
			    tag = "<a " + attribs + " />" + url_comment + "\u2964</a>" ;
			    Log.e("input tag", tag);
			    add_tag();
			}
	    });
	    dialog_builder.setNegativeButton(R.string.dialog_button_cancel, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
			}
		});
	    dialog_builder.show();
      }
	
	/**
	 * Opens an email app through mailto: with the editor's content as the body. The body is
	 * Html.fromHtml of the source, so it carries rendered text rather than markup. An empty editor
	 * only gives a warning and the email still opens; with no mail app a toast is shown.
	 */
	void email_html_file(){
		if (html_code_entry.getText().toString().trim().isEmpty() ){
			Toast.makeText(getApplicationContext(), R.string.warning_email_will_open_although_html_code_entry_is_empty, Toast.LENGTH_LONG).show();
		}
	    Intent emailIntent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:"));
	    emailIntent.putExtra(Intent.EXTRA_SUBJECT, "The Subject");
	    emailIntent.putExtra(Intent.EXTRA_TEXT, Html.fromHtml(html_code_entry.getText().toString()));
	    try {
	    	startActivity(emailIntent);
	    } catch (ActivityNotFoundException e) {
	    	Toast.makeText(this, "No app can open mailto:", Toast.LENGTH_LONG).show();
	    }
	}

	/**
	 * Builds a p element from the shared attribute fields, the dir spinner and the contents field,
	 * with the cursor placed before </p>.
	 */
	void paragraph_tag_dialog(){
		attribs = "";
		final View dialog_layout = LayoutInflater.from(this).inflate(R.layout.paragraph_tag_dialog, null);
	    AlertDialog.Builder dialog_builder = new AlertDialog.Builder(this);
	    dialog_builder.setView(dialog_layout);
	    dialog_builder.setTitle(R.string.dialog_title_paragraph_tag);
	    dialog_builder.setPositiveButton(R.string.dialog_button_ok, new DialogInterface.OnClickListener() {
	    	@Override
				public void onClick(DialogInterface dialog, int which) {
	    		int[] attribs_edittext_ids={
				R.id.id_attrib, R.id.accesskey_attrib, R.id.contextmenu_attrib,
				R.id.lang_attrib, R.id.class_attrib,R.id.style_attrib,
				R.id.title_attrib, R.id.tabindex_attrib, };
	    		
	    		int[] attribs_ids={
				R.string.id_attrib, R.string.accesskey_attrib, R.string.contextmenu_attrib,
				R.string.lang_attrib, R.string.class_attrib,R.string.style_attrib,
				R.string.title_attrib, R.string.tabindex_attrib, R.string.value_attrib,
				R.string.alt_attrib, R.string.form_attrib,R.string.formaction_attrib};
	    		EditText current_edittext;
	    		for ( int i=0; i < attribs_edittext_ids.length; i++){
	    			current_edittext = dialog_layout.findViewById(attribs_edittext_ids[i]);
	    			if (!current_edittext.getText().toString().isEmpty()){
	    				attribs += getString(attribs_ids[i]) + "=" +  "\"" + current_edittext.getText().toString() + "\"" + " ";
	    			}
	    		}

	    		int[] attribs_checkboxes_ids={ R.id.draggable_attrib, R.id.dropzone_attrib,R.id.hidden_attrib,
	    				R.id.spellcheck_attrib, R.id.translate_attrib,R.id.contenteditable_attrib, };

	    		int[] attribs_checkboxes_names_ids={ R.string.draggable_attrib, R.string.dropzone_attrib, R.string.hidden_attrib,
	    								    				   R.string.spellcheck_attrib, R.string.translate_attrib, R.string.contenteditable_attrib};
	    		CheckBox current_checkbox;
	    		
	    		for ( int i=0; i < attribs_checkboxes_ids.length; i++){
	    			current_checkbox = dialog_layout.findViewById(attribs_checkboxes_ids[i]);
	    			if (current_checkbox.isChecked()){
	    				attribs += getString(attribs_checkboxes_names_ids[i]) + "=" +  "\"" + "true" + "\"" + " ";
	    			}
	    		}

	    		Spinner spinner = dialog_layout.findViewById(R.id.text_dir_spinner);
	    		int pos = spinner.getSelectedItemPosition();
	    	    attribs += "dir=" + "\"" + getResources().getStringArray(R.array.text_dir_entries)[pos]+ "\"" + " ";

			    EditText paragraph_contents_edittext = dialog_layout.findViewById(R.id.paragraph_contents_attrib);
			    String paragraph_contents = paragraph_contents_edittext.getText().toString();
			    		
			    tag = "<p " + attribs + " />" + paragraph_contents + "\u2964</p>" ;
			    Log.e("input tag", tag);
			    add_tag();
			}
	    });
	    dialog_builder.setNegativeButton(R.string.dialog_button_cancel, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
			}
		});
	    dialog_builder.show();
	}

	/**
	 * Same steps as paragraph_tag_dialog, producing a B element from its own layout and contents
	 * field.
	 */
	void bold_text_tag_dialog(){
		attribs = "";
		final View dialog_layout = LayoutInflater.from(this).inflate(R.layout.bold_tag_dialog, null);
	    AlertDialog.Builder dialog_builder = new AlertDialog.Builder(this);
	    dialog_builder.setView(dialog_layout);
	    dialog_builder.setTitle(R.string.dialog_title_bold_tag);
	    dialog_builder.setPositiveButton(R.string.dialog_button_ok, new DialogInterface.OnClickListener() {
	    	@Override
				public void onClick(DialogInterface dialog, int which) {
	    		int[] attribs_edittext_ids={
				R.id.id_attrib, R.id.accesskey_attrib, R.id.contextmenu_attrib,
				R.id.lang_attrib, R.id.class_attrib,R.id.style_attrib,
				R.id.title_attrib, R.id.tabindex_attrib, };
	    		
	    		int[] attribs_ids={
				R.string.id_attrib, R.string.accesskey_attrib, R.string.contextmenu_attrib,
				R.string.lang_attrib, R.string.class_attrib,R.string.style_attrib,
				R.string.title_attrib, R.string.tabindex_attrib, R.string.value_attrib,
				R.string.alt_attrib, R.string.form_attrib,R.string.formaction_attrib};

	    		EditText current_edittext;
	    		for ( int i=0; i < attribs_edittext_ids.length; i++){
	    			current_edittext = dialog_layout.findViewById(attribs_edittext_ids[i]);
	    			if (!current_edittext.getText().toString().isEmpty()){
	    				attribs += getString(attribs_ids[i]) + "=" +  "\"" + current_edittext.getText().toString() + "\"" + " ";
	    			}
	    		}

	    		int[] attribs_checkboxes_ids={ R.id.draggable_attrib, R.id.dropzone_attrib,R.id.hidden_attrib,
	    				R.id.spellcheck_attrib, R.id.translate_attrib,R.id.contenteditable_attrib, };

	    		int[] attribs_checkboxes_names_ids={ R.string.draggable_attrib, R.string.dropzone_attrib, R.string.hidden_attrib,
	    								    				   R.string.spellcheck_attrib, R.string.translate_attrib, R.string.contenteditable_attrib};
	    		CheckBox current_checkbox;
	    		
	    		for ( int i=0; i < attribs_checkboxes_ids.length; i++){
	    			current_checkbox = dialog_layout.findViewById(attribs_checkboxes_ids[i]);
	    			if (current_checkbox.isChecked()){
	    				attribs += getString(attribs_checkboxes_names_ids[i]) + "=" +  "\"" + "true" + "\"" + " ";
	    			}
	    		}

	    		Spinner spinner = dialog_layout.findViewById(R.id.text_dir_spinner);
	    		int pos = spinner.getSelectedItemPosition();
	    	    attribs += "dir=" + "\"" + getResources().getStringArray(R.array.text_dir_entries)[pos]+ "\"" + " ";

			    EditText contents_edittext = dialog_layout.findViewById(R.id.bold_text_contents_attrib);
			    String contents = contents_edittext.getText().toString();
			    		
			    tag = "<B " + attribs + " />" + contents + "\u2964</B>" ;
			    Log.e("input tag", tag);
			    add_tag();
			}
	    });
	    dialog_builder.setNegativeButton(R.string.dialog_button_cancel, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
			}
		});
	    dialog_builder.show();
	}

	void italic_text_tag_dialog(){
		attribs = "";
		final View dialog_layout = LayoutInflater.from(this).inflate(R.layout.italic_tag_dialog, null);
	    AlertDialog.Builder dialog_builder = new AlertDialog.Builder(this);
	    dialog_builder.setView(dialog_layout);
	    dialog_builder.setTitle(R.string.dialog_title_italic_tag);
	    dialog_builder.setPositiveButton(R.string.dialog_button_ok, new DialogInterface.OnClickListener() {
	    	@Override
				public void onClick(DialogInterface dialog, int which) {
	    		int[] attribs_edittext_ids={
				R.id.id_attrib, R.id.accesskey_attrib, R.id.contextmenu_attrib,
				R.id.lang_attrib, R.id.class_attrib,R.id.style_attrib,
				R.id.title_attrib, R.id.tabindex_attrib, };
	    		
	    		int[] attribs_ids={
				R.string.id_attrib, R.string.accesskey_attrib, R.string.contextmenu_attrib,
				R.string.lang_attrib, R.string.class_attrib,R.string.style_attrib,
				R.string.title_attrib, R.string.tabindex_attrib, R.string.value_attrib,
				R.string.alt_attrib, R.string.form_attrib,R.string.formaction_attrib};

	    		EditText current_edittext;
	    		for ( int i=0; i < attribs_edittext_ids.length; i++){
	    			current_edittext = dialog_layout.findViewById(attribs_edittext_ids[i]);
	    			if (!current_edittext.getText().toString().isEmpty()){
	    				attribs += getString(attribs_ids[i]) + "=" +  "\"" + current_edittext.getText().toString() + "\"" + " ";
	    			}
	    		}

	    		int[] attribs_checkboxes_ids={ R.id.draggable_attrib, R.id.dropzone_attrib,R.id.hidden_attrib,
	    				R.id.spellcheck_attrib, R.id.translate_attrib,R.id.contenteditable_attrib, };

	    		int[] attribs_checkboxes_names_ids={ R.string.draggable_attrib, R.string.dropzone_attrib, R.string.hidden_attrib,
	    				R.string.spellcheck_attrib, R.string.translate_attrib, R.string.contenteditable_attrib};
	    		CheckBox current_checkbox;
	    		
	    		for ( int i=0; i < attribs_checkboxes_ids.length; i++){
	    			current_checkbox = dialog_layout.findViewById(attribs_checkboxes_ids[i]);
	    			if (current_checkbox.isChecked()){
	    				attribs += getString(attribs_checkboxes_names_ids[i]) + "=" +  "\"" + "true" + "\"" + " ";
	    			}
	    		}

	    		Spinner spinner = dialog_layout.findViewById(R.id.text_dir_spinner);
	    		int pos = spinner.getSelectedItemPosition();
	    	    attribs += "dir=" + "\"" + getResources().getStringArray(R.array.text_dir_entries)[pos]+ "\"" + " ";

			    EditText contents_edittext = dialog_layout.findViewById(R.id.italic_text_contents_attrib);
			    String contents = contents_edittext.getText().toString();
			    		
			    tag = "<I " + attribs + " />" + contents + "\u2964</I>" ;
			    Log.e("input tag", tag);
			    add_tag();
			}
	    });
	    dialog_builder.setNegativeButton(R.string.dialog_button_cancel, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
			}
		});
	    dialog_builder.show();
	}

	/**
	 * Same steps as paragraph_tag_dialog, producing a U element from its own layout and contents
	 * field.
	 */
	void underlined_text_tag_dialog(){
		attribs = "";
		final View dialog_layout = LayoutInflater.from(this).inflate(R.layout.underlined_tag_dialog, null);
	    AlertDialog.Builder dialog_builder = new AlertDialog.Builder(this);
	    dialog_builder.setView(dialog_layout);
	    dialog_builder.setTitle(R.string.dialog_title_underline_tag);
	    dialog_builder.setPositiveButton(R.string.dialog_button_ok, new DialogInterface.OnClickListener() {
	    	@Override
				public void onClick(DialogInterface dialog, int which) {
	    		int[] attribs_edittext_ids={
				R.id.id_attrib, R.id.accesskey_attrib, R.id.contextmenu_attrib,
				R.id.lang_attrib, R.id.class_attrib,R.id.style_attrib,
				R.id.title_attrib, R.id.tabindex_attrib, };
	    		
	    		int[] attribs_ids={
				R.string.id_attrib, R.string.accesskey_attrib, R.string.contextmenu_attrib,
				R.string.lang_attrib, R.string.class_attrib,R.string.style_attrib,
				R.string.title_attrib, R.string.tabindex_attrib, R.string.value_attrib,
				R.string.alt_attrib, R.string.form_attrib,R.string.formaction_attrib};

	    		EditText current_edittext;
	    		for ( int i=0; i < attribs_edittext_ids.length; i++){
	    			current_edittext = dialog_layout.findViewById(attribs_edittext_ids[i]);
	    			if (!current_edittext.getText().toString().isEmpty()){
	    				attribs += getString(attribs_ids[i]) + "=" +  "\"" + current_edittext.getText().toString() + "\"" + " ";
	    			}
	    		}

	    		int[] attribs_checkboxes_ids={ R.id.draggable_attrib, R.id.dropzone_attrib,R.id.hidden_attrib,
	    				R.id.spellcheck_attrib, R.id.translate_attrib,R.id.contenteditable_attrib, };

	    		int[] attribs_checkboxes_names_ids={ R.string.draggable_attrib, R.string.dropzone_attrib, R.string.hidden_attrib,
	    				R.string.spellcheck_attrib, R.string.translate_attrib, R.string.contenteditable_attrib};
	    		CheckBox current_checkbox;
	    		
	    		for ( int i=0; i < attribs_checkboxes_ids.length; i++){
	    			current_checkbox = dialog_layout.findViewById(attribs_checkboxes_ids[i]);
	    			if (current_checkbox.isChecked()){
	    				attribs += getString(attribs_checkboxes_names_ids[i]) + "=" +  "\"" + "true" + "\"" + " ";
	    			}
	    		}

	    		Spinner spinner = dialog_layout.findViewById(R.id.text_dir_spinner);
	    		int pos = spinner.getSelectedItemPosition();
	    	    attribs += "dir=" + "\"" + getResources().getStringArray(R.array.text_dir_entries)[pos]+ "\"" + " ";

			    EditText contents_edittext = dialog_layout.findViewById(R.id.underlined_text_contents_attrib);
			    String contents = contents_edittext.getText().toString();
			    		
			    tag = "<U " + attribs + " />" + contents + "\u2964</U>" ;
			    Log.e("input tag", tag);
			    add_tag();
			}
	    });
	    dialog_builder.setNegativeButton(R.string.dialog_button_cancel, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
			}
		});
	    dialog_builder.show();
	}

	/**
	 * Same steps as the other tag dialogs plus image fields; src offers the save dialog's
	 * directory completion, and a non-empty link URL wraps the image in an a element with the
	 * cursor after </a>.
	 */
	void image_tag_dialog(){
		attribs = "";
		final View dialog_layout = LayoutInflater.from(this).inflate(R.layout.image_tag_dialog, null);
	    AlertDialog.Builder dialog_builder = new AlertDialog.Builder(this);
	    dialog_builder.setView(dialog_layout);
	    final CustomAutoCompleteView image_src = dialog_layout.findViewById(R.id.src_attrib);
		
	    image_src.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence text, int start, int count,
					int after) {
				Log.e("src", text.toString());
				if (text.length()==0) return;
	    		File src = new File(text.toString());
	    		if (!src.exists()) return;
	    		if (!src.canRead()) return;
	    		if (!src.isDirectory()) return;
	    		Log.e("src", "OK!");
	    		String items[] = src.list();
	    		ArrayAdapter adapter = new ArrayAdapter(getApplicationContext(), android.R.layout.simple_dropdown_item_1line, items);          
	    		adapter.notifyDataSetChanged();
	    		image_src.setAdapter(adapter);
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}
			
			@Override
			public void afterTextChanged(Editable s) {
			}
		});
	    
	    dialog_builder.setTitle(R.string.dialog_title_image_tag);
	    dialog_builder.setPositiveButton(R.string.dialog_button_ok, new DialogInterface.OnClickListener() {
	    	@Override
				public void onClick(DialogInterface dialog, int which) {
	    		int[] attribs_edittext_ids={
				R.id.id_attrib, R.id.accesskey_attrib, R.id.contextmenu_attrib,
				R.id.lang_attrib, R.id.class_attrib,R.id.style_attrib,
				R.id.title_attrib, R.id.tabindex_attrib, };
	    		
	    		int[] attribs_ids={
				R.string.id_attrib, R.string.accesskey_attrib, R.string.contextmenu_attrib,
				R.string.lang_attrib, R.string.class_attrib,R.string.style_attrib,
				R.string.title_attrib, R.string.tabindex_attrib, R.string.value_attrib,
				R.string.alt_attrib, R.string.form_attrib,R.string.formaction_attrib};
	    		EditText current_edittext;
	    		for ( int i=0; i < attribs_edittext_ids.length; i++){
	    			current_edittext = dialog_layout.findViewById(attribs_edittext_ids[i]);
	    			if (!current_edittext.getText().toString().isEmpty()){
	    				attribs += getString(attribs_ids[i]) + "=" +  "\"" + current_edittext.getText().toString() + "\"" + " ";
	    			}
	    		}

	    		int[] attribs_checkboxes_ids={ R.id.draggable_attrib, R.id.dropzone_attrib,R.id.hidden_attrib,
	    				R.id.spellcheck_attrib, R.id.translate_attrib,R.id.contenteditable_attrib, };

	    		int[] attribs_checkboxes_names_ids={ R.string.draggable_attrib, R.string.dropzone_attrib, R.string.hidden_attrib,
	    								    				   R.string.spellcheck_attrib, R.string.translate_attrib, R.string.contenteditable_attrib};
	    		CheckBox current_checkbox;
	    		
	    		for ( int i=0; i < attribs_checkboxes_ids.length; i++){
	    			current_checkbox = dialog_layout.findViewById(attribs_checkboxes_ids[i]);
	    			if (current_checkbox.isChecked()){
	    				attribs += getString(attribs_checkboxes_names_ids[i]) + "=" +  "\"" + "true" + "\"" + " ";
	    			}
	    		}

	    		Spinner spinner = dialog_layout.findViewById(R.id.text_dir_spinner);
	    		int pos = spinner.getSelectedItemPosition();
	    	    attribs += "dir=" + "\"" + getResources().getStringArray(R.array.text_dir_entries)[pos]+ "\"" + " ";
	    	    int[] imgs_attribs_edittext_ids={R.id.alt_attrib,R.id.height_attrib, R.id.width_attrib,R.id.longdesc_attrib, 
	    	    		R.id.src_attrib, R.id.usemap_attrib, R.id.border_attrib,  };

	    	    int[] imgs_attribs_names_ids={R.string.alt_attrib,R.string.height_attrib, R.string.width_attrib,R.string.longdesc_attrib, 
	    	    		R.string.src_attrib, R.string.usemap_attrib, R.string.border_attrib};
	    	    
	    	    for ( int i=0; i < imgs_attribs_edittext_ids.length; i++){
	    			current_edittext = dialog_layout.findViewById(imgs_attribs_edittext_ids[i]);
	    			if (!current_edittext.getText().toString().isEmpty()){
	    				attribs += getString(imgs_attribs_names_ids[i]) + "=" +  "\"" + current_edittext.getText().toString() + "\"" + " ";
	    			}
	    		}
	    	    
	    	    // A checked ismap box adds the bare attribute name with no value.
	    	    int[] ismap_checkboxes_ids={ R.id.ismap_attrib, };

	    	    int[] ismap_checkboxes_names_ids={ R.string.ismap_attrib };
	    		
	    		for ( int i=0; i < ismap_checkboxes_ids.length; i++){
	    			current_checkbox = dialog_layout.findViewById(ismap_checkboxes_ids[i]);
	    			if (current_checkbox.isChecked()){
	    				attribs += getString(ismap_checkboxes_names_ids[i])  + " ";
	    			}
	    		}
	    		
					spinner = dialog_layout.findViewById(R.id.image_tag_crossorigin_spinner);
					pos = spinner.getSelectedItemPosition();
				    attribs += "crossorigin=" + "\"" + getResources().getStringArray(R.array.crossorigin_entries)[pos]+ "\"" + " ";
				    EditText image_url = dialog_layout.findViewById(R.id.embedded_url_for_img_tag);
				    String url = image_url.getText().toString();
				    
				    tag = "<IMG " + attribs + " />\u2964" ;
				    // Without a link URL the plain IMG tag stays, with the marker right after it.
				    if (!url.isEmpty()){
				    	tag = "<a href=\"" + url + "\" ><IMG " + attribs + " /></a>" + "\u2964";
				    }
				    Log.e("input tag", tag);
				    add_tag();
			}
	    });
	    dialog_builder.setNegativeButton(R.string.dialog_button_cancel, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
			}
		});
	    dialog_builder.show();
	}


	/**
	 * Leaves the activity only on a second back press within 2000 ms of the first.
	 */
	@Override
    public void onBackPressed() {
            if (doubleBackToExitPressedOnce) {
                    super.onBackPressed();
                    return;
            }

            this.doubleBackToExitPressedOnce = true;
            Toast.makeText(this, R.string.press_back_key_again_to_exit, Toast.LENGTH_SHORT).show();

            // The Handler is created on the UI thread and bound to its looper, so the flag is
            // reset on the same thread that reads it.
            new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                            doubleBackToExitPressedOnce=false;
                            timer.purge();
                    }
            }, 2000);
    }

	@Override
    protected void onStop(){
       // onRestart starts a new timer, so this one is ended and its thread with it.
       timer.cancel();
       super.onStop();
    }
	  
	@Override
	protected void onRestart() {
		// Both a new task and a new Timer are needed: onStop cancelled the old Timer, and a
		// cancelled Timer accepts no new tasks.
		define_timer_task();
        timer = new Timer();
        // The saved interval applies again, and 0 keeps autosave off. The first save again comes
        // after one minute.
		int interval_ms = getSharedPreferences("HTMLEditor", Context.MODE_PRIVATE).getInt("autosave every",300000);
		if (interval_ms !=0){
			timer.scheduleAtFixedRate(timerTask, 60000, interval_ms);
		}
		super.onRestart();
		
	}
}
