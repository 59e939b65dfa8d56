/*
 * Opens WebActivity in full-window and small-window modes through its static launchers and checks
 * the started activity. The checks cover window layout, the loaded URL, settings, and the
 * behaviour of its WebView clients and JavaScript bridge. A local HTTP server on the loopback
 * interface serves a page, so the page's real title can be passed to the chrome client. The Termux
 * help screen is checked the same way: its URL, its JavaScript setting, and where its WebView sits
 * after the page finishes.
 */
package com.yt.plugin;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.Gravity;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.TextView;
import android.widget.Toast;

import com.sun.net.httpserver.HttpServer;
import com.termux.app.TermuxHelpActivity;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class WebActivityTest {
    /**
     * The launchers start their activities from this caller, and follow reads the intent back from
     * it.
     */
    private final Activity caller = Robolectric.buildActivity(Activity.class).setup().get();

    /** Starts the activity that the caller was asked to start. */
    private <T extends Activity> T follow(Class<T> type) {
        Intent intent = shadowOf(caller).getNextStartedActivity();
        // Fails unless the started intent targets the expected class; that same intent then builds
        // the activity, so its extras reach it.
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** Fetches the page as the WebView's engine would, and returns its title. */
    private static String fetchTitle(String url) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        // Five-second connect and read timeouts keep a stuck server from hanging the test.
        c.setConnectTimeout(5000);
        c.setReadTimeout(5000);
        try (InputStream in = c.getInputStream()) {
            // The whole body is read as UTF-8 and the first title's text is returned; the page
            // keeps the title on one line, because . does not match newlines.
            Matcher m = Pattern.compile("<title>(.*)</title>").matcher(new String(in.readAllBytes(), StandardCharsets.UTF_8));
            assertTrue(m.find());
            return m.group(1);
        }
    }

    @Test
    public void fullWindowLoadsTheLocalPageAndTakesItsTitle() throws Exception {
        // Port 0 lets the system pick a free port, which is read back through getAddress(), and
        // binding to loopback keeps the server local.
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/help", exchange -> {
            byte[] page = "<html><head><title>Local help</title></head><body>hi</body></html>".getBytes(StandardCharsets.UTF_8);
            // The content length is sent before the body, so the body must be exactly that many
            // bytes.
            exchange.sendResponseHeaders(200, page.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(page);
            }
        });
        server.start();
        try {
            String url = "http://localhost:" + server.getAddress().getPort() + "/help";
            WebActivity.fullWindow(caller, url);
            WebActivity web = follow(WebActivity.class);
            // Until a title arrives, the action bar shows this placeholder.
            assertEquals("Loading..", web.getActionBar().getTitle().toString());
            assertEquals(url, shadowOf(web.mWebView).getLastLoadedUrl());
            // The page may not mix insecure content into a secure page.
            assertEquals(WebSettings.MIXED_CONTENT_NEVER_ALLOW, web.mWebView.getSettings().getMixedContentMode());

            // Robolectric's WebView loads nothing, so the title is fetched here and passed to the
            // chrome client as the engine would pass it.
            shadowOf(web.mWebView).getWebChromeClient().onReceivedTitle(web.mWebView, fetchTitle(url));
            assertEquals("Local help", web.getActionBar().getTitle().toString());
        } finally {
            // stop(0) closes the server at once, even after a failed assertion.
            server.stop(0);
        }
        // A blank URL is refused, so the caller starts no activity.
        WebActivity.fullWindow(caller, " ");
        assertNull(shadowOf(caller).getNextStartedActivity());
    }

    @Test
    public void smallWindowSendsOtherSchemesToAnIntentAndItsPageCanToast() {
        WebActivity.smallWindow(caller, "http://localhost:1/page");
        SmallWebActivity web = follow(SmallWebActivity.class);
        // The small window sits at the bottom of the screen and has no action bar.
        assertEquals(Gravity.BOTTOM, web.getWindow().getAttributes().gravity);
        assertNull(web.getActionBar());
        WebView view = web.mWebView;

        // A mailto link is handled outside the WebView: the call returns true and starts an
        // ACTION_VIEW intent for the same URI.
        assertTrue(shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, "mailto:someone@example.com"));
        Intent mail = shadowOf(web).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, mail.getAction());
        assertEquals(Uri.parse("mailto:someone@example.com"), mail.getData());
        assertTrue(shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, "https://localhost:1/next"));
        // An https link also returns true, but it is loaded in the same WebView.
        assertEquals("https://localhost:1/next", shadowOf(view).getLastLoadedUrl());

        // The page reaches the bridge under the name aide.
        WebViewJsBridge bridge = (WebViewJsBridge) shadowOf(view).getJavascriptInterface("aide");
        bridge.toastNormal("normal");
        bridge.toastSuccess("success");
        bridge.toastWarning("warning");
        bridge.toastError("error");
        // Each of the four toast calls shows one toast, and the last toast's view is a TextView
        // holding its message.
        assertEquals(4, ShadowToast.shownToastCount());
        Toast last = ShadowToast.getLatestToast();
        assertEquals("error", ((TextView) last.getView()).getText().toString());
        bridge.finishActivity();
        // finishActivity ends the activity that hosts the page.
        assertTrue(web.isFinishing());
    }

    @Test
    public void helpScreenOpensItsPageInTheWebView() {
        TermuxHelpActivity help = Robolectric.buildActivity(TermuxHelpActivity.class).setup().get();
        ViewGroup content = help.findViewById(android.R.id.content);
        // mWebView is private in this activity, so it is read by reflection.
        WebView view = ReflectionHelpers.getField(help, "mWebView");
        assertEquals("https://help.example/", shadowOf(view).getLastLoadedUrl());
        assertTrue(view.getSettings().getJavaScriptEnabled());
        shadowOf(view).getWebViewClient().onPageFinished(view, "https://help.example/");
        // Once the page has finished, the WebView is the content's first child.
        assertSame(view, content.getChildAt(0));
    }
}
