/*
 * Starts the app through Editor.start, optionally with the file named by the file system property,
 * and prints the window title, the editor text and the data of the preview's last
 * loadDataWithBaseURL call. It then draws the whole decor view into an ARGB bitmap and writes it
 * as target/start.png.
 */
package net.alvevik.htmleditor;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The app's start under Robolectric, its host here (not a test; Surefire's default run leaves it
 * out): mvn test -Dtest=AppStart [-Dfile=PATH]. MainActivity is created, started and resumed as
 * Android does; a file given by -Dfile is handed on as ListFilesToOpen hands it on.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {
	@Test
	public void start() throws Exception {
		MainActivity activity = Editor.start(System.getProperty("file"));
		System.out.println("Title: " + activity.getTitle());
		System.out.println("Editor:\n" + activity.html_code_entry.getText());
		// Prints "nothing" when the WebView was never given data through loadDataWithBaseURL.
		System.out.println("Preview loaded: " + (shadowOf(activity.webview).getLastLoadDataWithBaseURL() == null ? "nothing"
				: shadowOf(activity.webview).getLastLoadDataWithBaseURL().data));

		// The setup in Editor.start has already attached and laid out the window, so the decor
		// view has a size for the bitmap; the NATIVE graphics mode above lets the draw produce
		// real pixels.
		View window = activity.getWindow().getDecorView();
		Bitmap bitmap = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
		window.draw(new Canvas(bitmap));
		// The target folder has to exist already, because FileOutputStream does not create folders
		// and would throw.
		try (FileOutputStream png = new FileOutputStream("target/start.png")) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, png);
		}
		System.out.println("Screenshot: target/start.png");
	}
}
