/*
 * Tests drive the Main activity under Robolectric, reaching into its fields box and pages and its
 * helpers url, dp, tr, copy, share, pick, permission and open. Most tests fill the two address
 * fields by child index and click the button through compare. They then inspect three things: the
 * "local" preferences with keys "a" and "b", the content view (form or split of panels), and the
 * WebViews in pages. The helpers view, shown and request are shared by the tests, and
 * trPicksSpanishCatalanElseEnglish leaves the JVM default locale set to French.
 */
package cat.urysoft.legacy.androwser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.util.Locale;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class MainTest {
    /** The form's views as onCreate adds them: title, hint, two fields, button, Back hint. */
    static TextView view(Main main, int index) {
        // EditText and Button both extend TextView, so one cast serves every child; the index must
        // follow the order named above, and a child of another type throws ClassCastException.
        return (TextView) main.box.getChildAt(index);
    }

    /**
     * Each call builds a fresh activity, overwrites both default addresses, then clicks; the
     * returned activity lets callers inspect what the click left behind: saved pair, panels or
     * toast.
     */
    static Main compare(String left, String right) {
        Main main = Robolectric.setupActivity(Main.class);
        view(main, 2).setText(left);
        view(main, 3).setText(right);
        view(main, 4).performClick();
        return main;
    }

    /** What the activity shows: the form's ScrollView or the split of panels. */
    @SuppressWarnings("unchecked")
    static <T extends View> T shown(Activity activity) {
        // android.R.id.content holds whatever was last passed to setContentView, so child 0 tells
        // form from split; the unchecked cast means a wrong type fails only where the caller
        // assigns it.
        ViewGroup content = activity.findViewById(android.R.id.content);
        return (T) content.getChildAt(0);
    }

    @Test
    public void formShowsTitleTextsAndDefaults() {
        Main main = Robolectric.setupActivity(Main.class);
        assertTrue(main.getActionBar().isShowing());
        TextView title = view(main, 0);
        assertEquals("  Androwser", title.getText().toString());
        assertEquals(0xff246e39, title.getCurrentTextColor());
        // The width is compared with the activity's own dp conversion, so the check holds at
        // whatever density Robolectric reports.
        assertEquals(main.dp(42), title.getCompoundDrawables()[0].getBounds().width());
        assertEquals("One secure address per panel", view(main, 1).getText().toString());
        assertEquals("https://www.wikipedia.org", view(main, 2).getText().toString());
        assertEquals("https://www.wiktionary.org", view(main, 3).getText().toString());
        // The hint is the same text the activity toasts when an address is refused.
        assertEquals("https://…", view(main, 3).getHint().toString());
        assertEquals("Compare and save", view(main, 4).getText().toString());
        assertEquals("Press Back to edit addresses.", view(main, 5).getText().toString());
    }

    @Test
    public void formShowsSavedPair() {
        // commit writes before setupActivity runs onCreate, so the form must fill its fields from
        // these keys instead of the defaults.
        RuntimeEnvironment.getApplication().getSharedPreferences("local", Context.MODE_PRIVATE).edit()
                .putString("a", "https://a.example").putString("b", "https://b.example").commit();
        Main main = Robolectric.setupActivity(Main.class);
        assertEquals("https://a.example", view(main, 2).getText().toString());
        assertEquals("https://b.example", view(main, 3).getText().toString());
    }

    @Test
    public void compareSavesAndStacksPanelsInPortrait() {
        Main main = compare("  www.example.org/a ", "https://example.com");
        Map<String, ?> saved = main.getSharedPreferences("local", Context.MODE_PRIVATE).getAll();
        assertEquals("https://www.example.org/a", saved.get("a"));
        assertEquals("https://example.com", saved.get("b"));
        LinearLayout split = shown(main);
        assertEquals(LinearLayout.VERTICAL, split.getOrientation());
        assertEquals(2, split.getChildCount());
        WebView web = (WebView) split.getChildAt(0);
        assertEquals("https://www.example.org/a", shadowOf(web).getLastLoadedUrl());
        assertEquals("https://example.com",
                shadowOf((WebView) split.getChildAt(1)).getLastLoadedUrl());
        // Portrait stacks the panels, so height is the dimension set to 0 here; the landscape test
        // checks width instead.
        assertEquals(0, web.getLayoutParams().height);
        // Panels get no file or content access but keep JavaScript and DOM storage, with pinch
        // zoom and no on-screen zoom buttons.
        assertFalse(web.getSettings().getAllowFileAccess());
        assertFalse(web.getSettings().getAllowContentAccess());
        assertTrue(web.getSettings().getJavaScriptEnabled());
        assertTrue(web.getSettings().getDomStorageEnabled());
        assertTrue(web.getSettings().getBuiltInZoomControls());
        assertFalse(web.getSettings().getDisplayZoomControls());
    }

    @Test
    @Config(qualifiers = "land")
    public void compareSetsPanelsSideBySideInLandscape() {
        LinearLayout split = shown(compare("https://a.example", "https://b.example"));
        assertEquals(LinearLayout.HORIZONTAL, split.getOrientation());
        assertEquals(0, split.getChildAt(1).getLayoutParams().width);
    }

    @Test
    public void badAddressToastsAndSavesNothing() {
        // The right address uses http, so the whole click is refused: a toast, nothing saved, no
        // panels built.
        Main main = compare("https://a.example", "http://b.example");
        assertEquals("https://…", ShadowToast.getTextOfLatestToast());
        assertTrue(main.getSharedPreferences("local", Context.MODE_PRIVATE).getAll().isEmpty());
        assertTrue(main.pages.isEmpty());
        // The box's parent, the form's ScrollView, is still what the activity shows.
        assertSame(main.box.getParent(), shown(main));
    }

    @Test
    public void urlRefusesWhatIsNotHttpsWithAHost() {
        Main main = Robolectric.setupActivity(Main.class);
        EditText field = (EditText) view(main, 2);
        // Cases are empty text, the wrong scheme, https with no host and https with user info; bad
        // is the assertion message so a failure names its input.
        for (String bad : new String[] {"", "http://a.example", "https://", "https://u@a.example"}) {
            field.setText(bad);
            assertNull(bad, main.url(field));
        }
    }

    @Test
    public void panelLinksGoOnOnlyForHttps() {
        WebView web = compare("https://a.example", "https://b.example").pages.get(0);
        // false means the WebView loads the https link itself; true for the http link means the
        // client takes it over instead of loading it.
        assertFalse(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web,
                request("https://c.example/page")));
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web,
                request("http://c.example/page")));
    }

    /**
     * Only getUrl carries the test's input; the other methods return fixed values describing a
     * main-frame GET made by a gesture.
     */
    static WebResourceRequest request(String url) {
        return new WebResourceRequest() {
            public Uri getUrl() { return Uri.parse(url); }
            public boolean isForMainFrame() { return true; }
            public boolean isRedirect() { return false; }
            public boolean hasGesture() { return true; }
            public String getMethod() { return "GET"; }
            public Map<String, String> getRequestHeaders() { return Map.of(); }
        };
    }

    @Test
    public void backRecreatesFormWithSavedPairAndDestroysPanels() {
        // Keeping the controller lets the test fetch the activity it holds after Back recreates
        // it.
        ActivityController<Main> launched = Robolectric.buildActivity(Main.class).setup();
        Main main = launched.get();
        view(main, 2).setText("https://a.example");
        view(main, 4).performClick();
        main.onBackPressed();
        // Running the main looper's queued work lets the panel teardown and recreation finish
        // before the checks.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shadowOf(main.pages.get(0)).wasDestroyCalled());
        assertTrue(shadowOf(main.pages.get(1)).wasDestroyCalled());
        // The controller now returns a new, recreated instance, while the old one is destroyed.
        Main form = launched.get();
        assertTrue(main.isDestroyed() && form != main);
        assertEquals("https://a.example", view(form, 2).getText().toString());
        // Only field 2 changed, yet the click saved both fields, so the untouched default comes
        // back from preferences.
        assertEquals("https://www.wiktionary.org", view(form, 3).getText().toString());
    }

    @Test
    public void backOnFormLeaves() {
        Main main = Robolectric.setupActivity(Main.class);
        main.onBackPressed();
        // Without panels Back simply finishes the activity.
        assertTrue(main.isFinishing());
    }

    @Test
    public void helpersHandIntentsToAndroid() {
        Main main = Robolectric.setupActivity(Main.class);
        main.copy("copied");
        assertEquals("copied", main.getSystemService(ClipboardManager.class)
                .getPrimaryClip().getItemAt(0).getText().toString());
        main.share("shared");
        Intent chooser = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT, Intent.class);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("text/plain", send.getType());
        assertEquals("shared", send.getStringExtra(Intent.EXTRA_TEXT));
        // Opening a document for a result uses request code 11.
        main.pick("image/*", true);
        ShadowActivity.IntentForResult picked = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_OPEN_DOCUMENT, picked.intent.getAction());
        assertEquals(11, picked.requestCode);
        // permission reports false while not granted and asks with request code 44, then reports
        // true once granted.
        assertFalse(main.permission(Manifest.permission.CAMERA));
        assertEquals(44, shadowOf(main).getLastRequestedPermission().requestCode);
        shadowOf(main.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        assertTrue(main.permission(Manifest.permission.CAMERA));
    }

    @Test
    @Config(qualifiers = "ca")
    public void helpersToastInTheLocale() {
        Main main = Robolectric.setupActivity(Main.class);
        String[] camera = {Manifest.permission.CAMERA};
        // -1 is PERMISSION_DENIED and shows no toast; 0 is PERMISSION_GRANTED and asks the user to
        // press again.
        main.onRequestPermissionsResult(44, camera, new int[] {-1});
        assertEquals(0, ShadowToast.shownToastCount());
        main.onRequestPermissionsResult(44, camera, new int[] {0});
        assertEquals("Permís concedit. Torna a prémer.", ShadowToast.getTextOfLatestToast());
        // With activity checking on, starting an intent nobody resolves throws, so open takes its
        // "not available" path.
        shadowOf(main.getApplication()).checkActivities(true);
        main.open(new Intent("cat.urysoft.legacy.androwser.NOTHING"));
        assertEquals("No disponible", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void trPicksSpanishCatalanElseEnglish() {
        Main main = Robolectric.setupActivity(Main.class);
        String[] expected = {"es", "ca", "en"};
        String[] languages = {"es", "ca", "fr"};
        // tr takes Spanish, Catalan and English text in that order; any language other than es or
        // ca falls to English.
        for (int i = 0; i < 3; i++) {
            Locale.setDefault(new Locale(languages[i]));
            assertEquals(expected[i], main.tr("es", "ca", "en"));
        }
    }
}
