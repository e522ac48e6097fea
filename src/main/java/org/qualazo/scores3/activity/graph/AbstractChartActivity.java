/*
 * Hosts a chart drawn by a local HTML page in a WebView and gives subclasses one way to feed it
 * data. Once the page has loaded, the subclass's updateGraph() builds JSON arrays and passes them
 * to the three-array overload, which sets them as page globals and calls the page's draw(). A
 * progress view stays up and the share item stays disabled until that load completes.
 */
package org.qualazo.scores3.activity.graph;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import org.qualazo.scores3.R;
import org.qualazo.scores3.services.Database;
import org.json.JSONArray;

public abstract class AbstractChartActivity extends ActionBarActivity {
	
	private MenuItem shareMenuItem;
	private View progressView;
	protected WebView webView;
	
	@SuppressLint("SetJavaScriptEnabled")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Database.openDatabase(this);
		setContentView(R.layout.chart);
		
		webView = (WebView) findViewById(R.id.webview);
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				updateGraph();
				webView.setVisibility(View.VISIBLE);
				progressView.setVisibility(View.GONE);
				shareMenuItem.setEnabled(true);
			}
		});
		webView.setWebChromeClient(new WebChromeClient() {
			@Override
			public boolean onJsAlert(WebView view, String url, String message,
					JsResult result) {
				// Script alerts are logged as errors and then handled by the default client.
				Log.e("webview", message);
				return super.onJsAlert(view, url, message, result);
			}
		});
		webView.clearCache(true);
		
		progressView = findViewById(R.id.progress);
		
		webView.getSettings().setJavaScriptEnabled(true);
		webView.loadUrl("file:///android_asset/chart.html");
	}
	
	protected abstract void updateGraph();

	public void updateGraph(JSONArray data, JSONArray series, JSONArray ticks) {
		String jsonData = data.toString();
		Log.d("JSON", jsonData);
		String jsonSeries = series.toString();
		Log.d("JSON", jsonSeries);
		String jsonTick = ticks.toString();
		Log.d("JSON", jsonTick);

		// Each javascript: URL runs in the loaded page. The three globals are assigned before
		// draw() reads them, and JSON text is valid as a script literal.
		webView.loadUrl("javascript:data = " + jsonData + ";");
		webView.loadUrl("javascript:series = " + jsonSeries + ";");
		webView.loadUrl("javascript:ticks = " + jsonTick + ";");
		webView.loadUrl("javascript:draw();");
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.chart, menu);
		shareMenuItem = menu.findItem(R.id.menu_share_chart);
		// Kept disabled until onPageFinished enables it.
		shareMenuItem.setEnabled(false);
		return super.onCreateOptionsMenu(menu);
	}
	
}
