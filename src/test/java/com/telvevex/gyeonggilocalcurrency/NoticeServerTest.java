/*
 * Runs the main screen against a local HTTP file server started as a separate Java process. The
 * JVM's HTTP proxy is pointed at that server, so the app's notice, keyword and share requests are
 * answered from local files. Network work runs in AsyncTasks, so settle waits on their serial
 * executor and then idles the main looper to deliver the results. Tests cover keyword chips
 * fetched for a sector, the start-up notice dialog and its certificate-error prompt, share texts
 * chosen by installer package, the no-network alert, parser and request failures, and start-up
 * with no server reachable.
 */
package com.telvevex.gyeonggilocalcurrency;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.http.SslCertificate;
import android.net.http.SslError;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.google.android.material.chip.Chip;
import com.google.android.material.chip.ChipGroup;
import com.telvevex.gyeonggilocalcurrency.Json.JsonParser;
import com.telvevex.gyeonggilocalcurrency.Network.RequestHttpURLConnection;

import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/** Notices, keyword chips and share texts against the stub notice server on loopback. */
@RunWith(RobolectricTestRunner.class)
public class NoticeServerTest {

    /**
     * One server process is shared by all tests in the class and destroyed after the last of them.
     */
    private static Process server;

    @BeforeClass
    public static void startServer() throws Exception {
        // Runs the server source file with the current JVM, passing 0 as its argument. Error
        // output is merged into standard output, and the first line, after the prefix "listening
        // on ", gives the port.
        server = new ProcessBuilder(System.getProperty("java.home") + "/bin/java",
                "stubs/notice-server/FileServer.java", "0").redirectErrorStream(true).start();
        String first = new BufferedReader(new InputStreamReader(server.getInputStream())).readLine();
        // These proxy properties send every plain-HTTP URLConnection in this JVM to the server,
        // whatever host the URL names.
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", first.substring("listening on ".length()));
    }

    @AfterClass
    public static void stopServer() {
        server.destroy();
        System.clearProperty("http.proxyHost");
        System.clearProperty("http.proxyPort");
    }

    /** Waits until the AsyncTasks queued so far have run, then delivers their results. */
    private static void settle() throws Exception {
        // A task queued on SERIAL_EXECUTOR runs only after the tasks queued before it, so its
        // countdown shows they are done. Idling then runs their onPostExecute on the main thread.
        // The wait gives up after 20 seconds.
        CountDownLatch done = new CountDownLatch(1);
        AsyncTask.SERIAL_EXECUTOR.execute(done::countDown);
        assertTrue(done.await(20, TimeUnit.SECONDS));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static MainSubActivity start() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        MainSubActivity a = Robolectric.buildActivity(MainSubActivity.class).setup().get();
        settle();
        return a;
    }

    private static void tapCell(MainSubActivity a, int grid, String text) {
        // Idles before searching so the cells are laid out and earlier clicks are handled; unlike
        // tap in the other test class, it does not idle after its own click.
        shadowOf(Looper.getMainLooper()).idle();
        GridView g = a.findViewById(grid);
        for (int i = 0; i < g.getChildCount(); i++) {
            TextView tv = g.getChildAt(i).findViewById(R.id.tvGirdItem);
            if (tv.getText().toString().equals(text)) { tv.performClick(); return; }
        }
        fail(text + " not shown");
    }

    private static AlertDialog noticeShown() {
        Dialog d = ShadowDialog.getLatestDialog();
        // Counts the latest dialog as the notice only if it is a showing AppCompat AlertDialog
        // that holds the notice web view; otherwise returns null.
        return d instanceof AlertDialog && d.isShowing() && d.findViewById(R.id.wbNotice) != null ? (AlertDialog) d : null;
    }

    @Test
    public void sectorChipsFromServerAndChipMakesNextSearchANameSearch() throws Exception {
        MainSubActivity a = start();
        tapCell(a, R.id.grid_view_place, "광명시");
        tapCell(a, R.id.grid_view_sector, "마트/슈퍼");
        // Choosing a sector fetches its keywords in the background; settle delivers them, and they
        // appear as chips in the order the server sent them.
        settle();
        ChipGroup chips = a.findViewById(R.id.cg_keyword);
        StringBuilder shown = new StringBuilder();
        for (int i = 0; i < chips.getChildCount(); i++) shown.append(((Chip) chips.getChildAt(i)).getText()).append(';');
        assertEquals("하나로;알뜰;마트;슈퍼;", shown.toString());

        // The chip's name search ignores the sector, also for a name edited after it: 광명 is in the
        // names of four 광명시 shops, one of them of sector 마트.
        chips.getChildAt(0).performClick();
        EditText name = a.findViewById(R.id.et_name);
        assertEquals("하나로", name.getText().toString());
        name.setText("광명");
        TextView count = a.findViewById(R.id.tv_search_result);
        a.findViewById(R.id.btn_change_search).performClick();
        assertEquals(a.getString(R.string.data_search_result) + "(4)", count.getText().toString());
        a.findViewById(R.id.btn_change_search).performClick(); // only the next search: now by sector
        assertEquals(a.getString(R.string.data_search_result) + "(1)", count.getText().toString());
    }

    @Test
    public void noticeAtStartUntilOkAndAgainAfterDoubleBack() throws Exception {
        MainSubActivity a = start();
        AlertDialog d = noticeShown();
        assertNotNull("notice at start", d);
        WebView web = d.findViewById(R.id.wbNotice);
        // The notice web view loads the URL held in the notice_http_url string resource.
        assertEquals(a.getString(R.string.notice_http_url), shadowOf(web).getLastLoadedUrl());
        // a certificate error asks in a dialog on the screen; its continue doesn't load the page
        boolean[] proceeded = {false, false};
        // Calls the client's certificate-error callback directly, with a handler that records
        // whether proceed or cancel ran.
        shadowOf(web).getWebViewClient().onReceivedSslError(web, new SslErrorHandler() {
            @Override public void proceed() { proceeded[0] = true; }
            @Override public void cancel() { proceeded[1] = true; }
        }, new SslError(SslError.SSL_UNTRUSTED, (SslCertificate) null, a.getString(R.string.notice_http_url)));
        android.app.AlertDialog ssl = (android.app.AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(ssl.isShowing());
        ssl.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The flags end as {false, true}: pressing the dialog's positive button led to cancel,
        // never to proceed.
        assertArrayEquals(new boolean[]{false, true}, proceeded);
        // The notice's negative button is its OK, and after it the next start shows no notice.
        d.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(noticeShown());

        a = start();
        assertNull("no notice after its OK", noticeShown());
        shadowOf(a).clickMenuItem(R.id.set_notice);
        assertNotNull("menu opens it", noticeShown());
        noticeShown().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();

        // Leaving with a double back undoes that, so the next start shows the notice again.
        a.onBackPressed();
        a.onBackPressed();
        assertTrue(a.isFinishing());
        start();
        assertNotNull("again after leaving by double back", noticeShown());
    }

    /**
     * Records an installer package for the app, picks share from the menu, waits for any fetch,
     * and returns the text of the intent wrapped inside the chooser.
     */
    private String shareText(MainSubActivity a, String installer) throws Exception {
        a.getPackageManager().setInstallerPackageName(a.getPackageName(), installer);
        shadowOf(a).clickMenuItem(R.id.set_share);
        settle();
        Intent chooser = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        return ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT);
    }

    @Test
    public void shareTextByInstallerAndNoNetworkAlert() throws Exception {
        MainSubActivity a = start();
        String pkg = a.getPackageName();
        // The expected texts are read from the same share.json file the server serves.
        String json = new String(Files.readAllBytes(Paths.get("stubs/notice-server/www/gmoney_notice/share.json")), StandardCharsets.UTF_8);
        JSONObject texts = new JSONObject(json);
        // Each installer gets its own text: one key followed by the package name, another key as
        // it stands, and with no installer the share link resource followed by the package name.
        assertEquals(texts.getString("GoogleStoreShore") + pkg, shareText(a, "com.android.vending"));
        assertEquals(texts.getString("OneStoreShare"), shareText(a, "com.skt.skaf.A000Z00040"));
        assertEquals(a.getString(R.string.friend_sharing_link) + pkg, shareText(a, null));

        // With no active network, share shows an alert with the network error message and starts
        // no activity.
        shadowOf(a.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        shadowOf(a).clickMenuItem(R.id.set_share);
        settle();
        android.app.AlertDialog alert = (android.app.AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(a.getString(R.string.NETWORK_CONNECT_ERROR),
                ((TextView) alert.findViewById(android.R.id.message)).getText().toString());
        assertNull(shadowOf(a).getNextStartedActivity());
    }

    @Test
    public void parserAndRequestErrors() {
        JsonParser parser = new JsonParser(RuntimeEnvironment.getApplication());
        // getShare returns null for a JSON array, for non-JSON text and for null input. For an
        // object it returns its values as strings, so 1 comes back as "1".
        assertNull(parser.getShare("[\"onoff\", \"1\"]"));
        assertNull(parser.getShare("<html>not found</html>"));
        assertNull(parser.getShare(null));
        assertEquals("1", parser.getShare("{\"onoff\": 1}").get("onoff"));

        RequestHttpURLConnection conn = new RequestHttpURLConnection();
        // request returns null for a missing file and the body for a present one. Through the
        // proxy, the host name in the URL only needs to reach the server.
        assertNull(conn.request("http://notice-server.example/gmoney_notice/missing.json", null));
        assertTrue(conn.request("http://notice-server.example/gmoney_notice/notice.json", null).contains("\"onoff\""));
    }

    @Test
    public void appStartsWithoutServer() throws Exception {
        // With the proxy host cleared, requests go to their own hosts and no longer reach the
        // server. The 15-second bound checks that start-up is not held up by this.
        System.clearProperty("http.proxyHost");
        try {
            long t = System.currentTimeMillis();
            MainSubActivity a = start();
            assertTrue(System.currentTimeMillis() - t < 15000);
            assertNull(noticeShown());
            assertFalse(a.isFinishing());
            tapCell(a, R.id.grid_view_place, "광명시");
            tapCell(a, R.id.grid_view_sector, "마트/슈퍼");
            settle();
            assertEquals(View.VISIBLE, a.findViewById(R.id.linear_layout_search).getVisibility());
            // When the keyword fetch gets nothing, no chips are added, yet the search panel still
            // opens.
            assertEquals(0, ((ChipGroup) a.findViewById(R.id.cg_keyword)).getChildCount());
            // no share.json: the fixed Play Store text, also when installed from Play Store
            assertTrue(shareText(a, "com.android.vending").endsWith("id=" + a.getPackageName()));
        } finally {
            // Restores the proxy even when an assertion fails, because the other tests in the
            // class need it.
            System.setProperty("http.proxyHost", "127.0.0.1");
        }
    }
}
