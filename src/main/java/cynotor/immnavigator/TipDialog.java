/*
 * Shows a full-screen translucent dialog that displays a localized HTML tip page in a WebView with
 * a close icon over it. The constructor maps tip resource names to raw files; onCreate builds the
 * view tree, picks the file named by the TIP_FILENAME string, falling back to the English one,
 * reads it whole as UTF-8 and loads it into the WebView. TipWebViewClient sends web links to an
 * outside viewer and closes the dialog, while TipDialogCloseListener closes it when the icon is
 * tapped.
 */
package cynotor.immnavigator;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import java.io.InputStream;
import java.util.HashMap;

public final class TipDialog extends Dialog {
	static final FrameLayout.LayoutParams FILL_PARAMS = new FrameLayout.LayoutParams(
			ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT);
	private ImageView closeButton;
	private WebView webView;
	private FrameLayout rootLayout;
	/**
	 * Maps the names TIP_FILENAME can hold to raw resource IDs; filled in the constructor, so it
	 * is ready before onCreate looks a name up.
	 */
	private HashMap tipFiles = new HashMap();
	
	public TipDialog(Context context) {
		super(context, android.R.style.Theme_Translucent_NoTitleBar);
		tipFiles.put("t2_en", R.raw.t2_en);
		tipFiles.put("t2_de", R.raw.t2_de);
		tipFiles.put("t2_fr", R.raw.t2_fr);
		tipFiles.put("t2_it", R.raw.t2_it);
		tipFiles.put("t2_pt", R.raw.t2_pt);
		tipFiles.put("t2_es", R.raw.t2_es);
		tipFiles.put("t2_ru", R.raw.t2_ru);
		tipFiles.put("t2_ja", R.raw.t2_ja);
		tipFiles.put("t2_ko", R.raw.t2_ko);
		tipFiles.put("t2_tw", R.raw.t2_tw);
		tipFiles.put("t2_cn", R.raw.t2_cn);
		
	}
	
	protected final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		rootLayout = new FrameLayout(getContext());
		closeButton = new ImageView(getContext());
		closeButton.setOnClickListener(new TipDialogCloseListener(this));
		Drawable closeButtonImage = getContext().getResources().getDrawable(
				R.drawable.closex);
		closeButton.setImageDrawable(closeButtonImage);
		closeButton.setVisibility(View.INVISIBLE);

		// Padding of half the close icon's width around the content
		final int DIM = closeButtonImage.getIntrinsicWidth() / 2;

		LinearLayout wrapper = new LinearLayout(getContext());
		FrameLayout contentView = new FrameLayout(getContext());
		
		// Show the webview related content
		webView = new WebView(getContext());
		webView.setVerticalScrollBarEnabled(false);
		webView.setHorizontalScrollBarEnabled(false);
		webView.getSettings().setJavaScriptEnabled(true);

		// register event handlers
		webView.setWebViewClient(new TipWebViewClient(this));
		contentView.setLayoutParams(FILL_PARAMS);
		contentView.setBackgroundResource(R.drawable.tipframe_layout);
		contentView.setVisibility(View.VISIBLE);

		webView.setLayoutParams(FILL_PARAMS);
		webView.setVisibility(View.VISIBLE);
		webView.setWebChromeClient(new TipWebChromeClient(this));
		wrapper.setPadding(DIM, DIM, DIM, DIM);
		// add the views
		contentView.addView(webView);
		// Added after the WebView, so the FrameLayout draws the icon on top of the page.
		contentView.addView(closeButton, new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		wrapper.addView(contentView);
		rootLayout.addView(wrapper);

		rootLayout.setBackgroundColor(0x8C000000);
		// The icon is made visible only after the whole tree has been assembled.
		closeButton.setVisibility(View.VISIBLE);
		int id;
		try{
		String resourceName=getContext().getResources().getString(R.string.TIP_FILENAME);
		// A name missing from the map, or any exception while reading the string, falls back to
		// the English tip.
		Integer val=(Integer)tipFiles.get(resourceName);
		if(val!=null)id=val.intValue();
		else id=R.raw.t2_en;
		} catch(Exception e){
			e.printStackTrace();
			id=R.raw.t2_en;
		}
		
		InputStream in = getContext().getResources().openRawResource(id);
		int len;
		try {
			// available() is taken as the whole size of the raw file and one read fills the
			// buffer; on any exception here the WebView stays blank.
			len = in.available();
			byte tipBuffer[] = new byte[len];
			in.read(tipBuffer);
			in.close();
			String page=new String(tipBuffer,"UTF-8");

			webView.loadDataWithBaseURL("file://./",page ,"text/html", "utf-8", null);
		} catch (Exception re) {

		}

		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);

		// The root layout fills the dialog window, so its background colour covers the whole
		// screen around the framed content.
		addContentView(rootLayout, new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.FILL_PARENT,
				ViewGroup.LayoutParams.FILL_PARENT));
	}
	
	
}
