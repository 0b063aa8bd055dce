package cynotor.immnavigator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
public class ScreensTest {

	private static <T extends View> T find(View v, Class<T> type) {
		if (type.isInstance(v))
			return type.cast(v);
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				T t = find(((ViewGroup) v).getChildAt(i), type);
				if (t != null)
					return t;
			}
		return null;
	}

	@Test
	public void tipDialogShowsItsPageAndCloses() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		TipDialog dialog = new TipDialog(activity);
		dialog.show();
		View root = dialog.getWindow().getDecorView();
		ShadowWebView web = shadowOf(find(root, WebView.class));
		assertTrue(web.getLastLoadDataWithBaseURL().data.contains("<h3>Tips</h3>"));

		// a link to the web opens outside and closes the tip
		web.getWebViewClient().onPageStarted(find(root, WebView.class), "http://example.com/", null);
		Intent view = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertFalse(dialog.isShowing());

		dialog.show();
		find(root, ImageView.class).performClick();
		assertFalse(dialog.isShowing());
	}
}
