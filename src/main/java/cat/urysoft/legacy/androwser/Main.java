/*
 * Builds a single-screen activity in code that takes two web addresses, checks that each becomes
 * an https URL with a host, stores them in preferences and then shows both pages in WebViews, side
 * by side or stacked. onCreate creates the scrolling column held in box, and the text, input and
 * button helpers append views to that column in the order they are called, so box must exist
 * before any of them runs. The compare button swaps the whole content view for a split of two
 * WebViews, each recorded in pages. Back then recreates the activity, which reloads the saved
 * addresses into the form, while onDestroy releases every recorded WebView.
 */
package cat.urysoft.legacy.androwser;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.ViewGroup;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Locale;

public class Main extends Activity {
    /**
     * Accent green shared by every button background and the title text.
     */
    int accent = Color.parseColor("#246e39");
    SharedPreferences prefs;
    LinearLayout box;
    /**
     * Every WebView created by this instance, kept so onDestroy can release them and so
     * onBackPressed can tell whether the panels are showing; it is never cleared, and a recreated
     * activity starts with a new empty list.
     */
    ArrayList<WebView> pages = new ArrayList<>();

    /**
     * Picks one of three translations from the default locale's language code: "es" returns the
     * first argument, "ca" the second, and any other language, such as "fr", falls back to the
     * English third.
     */
    String tr(String es, String ca, String en) {
        String lang = Locale.getDefault().getLanguage();
        if (lang.equals("es")) {
            return es;
        }
        if (lang.equals("ca")) {
            return ca;
        }
        return en;
    }

    /**
     * Converts density-independent pixels to pixels by the screen density and rounds; at density
     * 2.0, dp(9) is 18, and at 1.5 it is 13.5 rounded to 14.
     */
    int dp(int value) {
        float density = getResources().getDisplayMetrics().density;
        return Math.round(value * density);
    }

    void msg(String text) {
        Toast.makeText(this, text, Toast.LENGTH_LONG).show();
    }

    @Override
    protected void onDestroy() {
        // Each WebView is destroyed before the activity's own teardown so its page resources are
        // released with it.
        for (WebView page : pages) {
            page.destroy();
        }
        super.onDestroy();
    }

    void open(Intent intent) {
        try {
            startActivity(intent);
        } catch (Exception e) {
            msg(tr(
                    "No disponible",
                    "No disponible",
                    "Unavailable"));
        }
    }

    void share(String text) {
        Intent send = new Intent(Intent.ACTION_SEND).setType("text/plain")
                .putExtra(Intent.EXTRA_TEXT, text);
        open(Intent.createChooser(send, null));
    }

    void copy(String text) {
        ClipboardManager clip = getSystemService(ClipboardManager.class);
        clip.setPrimaryClip(ClipData.newPlainText("Androwser", text));
    }

    /**
     * Adds a padded label at the end of box and returns it so the caller can restyle it, as
     * onCreate does for the title.
     */
    TextView text(String value) {
        TextView view = new TextView(this);
        view.setTextSize(17);
        view.setTextColor(0xff263341);
        view.setText(value);
        view.setPadding(0, dp(9), 0, dp(9));
        box.addView(view);
        return view;
    }

    /**
     * Adds a full-width rounded accent button below the previous view, spaced by a 9 dp top
     * margin, that runs action on each click.
     */
    Button button(String label, Runnable action) {
        Button button = new Button(this);
        button.setAllCaps(false);
        button.setTextSize(17);
        button.setTextColor(0xffffffff);
        button.setText(label);
        button.setOnClickListener(v -> action.run());
        GradientDrawable shape = new GradientDrawable();
        shape.setColor(accent);
        shape.setCornerRadius(dp(9));
        button.setBackground(shape);
        LinearLayout.LayoutParams params =
                new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT);
        params.topMargin = dp(9);
        button.setMinHeight(dp(52));
        button.setPadding(dp(10), dp(10), dp(10), dp(10));
        box.addView(button, params);
        return button;
    }

    EditText input(String hint) {
        EditText field = new EditText(this);
        field.setHint(hint);
        field.setTextSize(19);
        field.setMinHeight(dp(54));
        box.addView(field);
        return field;
    }

    void pick(String type, boolean many) {
        startActivityForResult(new Intent(Intent.ACTION_OPEN_DOCUMENT)
                .addCategory(Intent.CATEGORY_OPENABLE).setType(type)
                .putExtra(Intent.EXTRA_ALLOW_MULTIPLE, many), 11);
    }

    boolean permission(String name) {
        if (checkSelfPermission(name) == PackageManager.PERMISSION_GRANTED) {
            return true;
        }
        requestPermissions(new String[] {name}, 44);
        return false;
    }

    @Override
    public void onRequestPermissionsResult(int code, String[] names, int[] values) {
        super.onRequestPermissionsResult(code, names, values);
        if (values.length > 0 && values[0] == PackageManager.PERMISSION_GRANTED) {
            msg(tr(
                    "Permiso concedido. Pulsa de nuevo.",
                    "Permís concedit. Torna a prémer.",
                    "Permission granted. Tap again."));
        }
    }

    @Override
    public void onCreate(Bundle state) {
        super.onCreate(state);
        prefs = getSharedPreferences("local", MODE_PRIVATE);
        ScrollView root = new ScrollView(this);
        // Lets box stretch to the full screen height even when its content is shorter.
        root.setFillViewport(true);
        root.setBackgroundColor(0xfff5f7fb);
        box = new LinearLayout(this);
        box.setOrientation(LinearLayout.VERTICAL);
        root.addView(box);
        // Pads the root by the system window insets so the form stays clear of the status and
        // navigation bars; returning the insets passes them on unchanged.
        root.setOnApplyWindowInsetsListener((v, insets) -> {
            v.setPadding(insets.getSystemWindowInsetLeft(),
                    insets.getSystemWindowInsetTop(),
                    insets.getSystemWindowInsetRight(),
                    insets.getSystemWindowInsetBottom());
            return insets;
        });
        box.setPadding(dp(18), dp(18), dp(18), dp(32));
        setContentView(root);
        TextView title = text("  Androwser");
        title.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
        // setCompoundDrawables uses the drawable's own bounds, so the icon is sized to 42 dp here
        // first; the earlier call clears any drawable already set on the title.
        Drawable icon = getDrawable(R.drawable.icon);
        icon.setBounds(0, 0, dp(42), dp(42));
        title.setCompoundDrawables(icon, null, null, null);
        title.setGravity(Gravity.CENTER_VERTICAL);
        title.setTextSize(26);
        title.setTypeface(Typeface.DEFAULT_BOLD);
        title.setTextColor(accent);
        // Runs after box exists and the title is added, so the form appears below the title.
        main();
    }

    void main() {
        text(tr(
                "Una dirección segura por panel",
                "Una adreça segura per panell",
                "One secure address per panel"));
        EditText left = input("https://…");
        EditText right = input("https://…");
        // Fields start from the last saved pair, or from the default sites when nothing has been
        // saved yet.
        left.setText(prefs.getString("a", "https://www.wikipedia.org"));
        right.setText(prefs.getString("b", "https://www.wiktionary.org"));
        button(tr("Comparar y guardar",
                "Compara i desa",
                "Compare and save"), () -> {
            String a = url(left);
            String b = url(right);
            // Either field failing url() stops here with a hint toast, and neither address is
            // saved.
            if (a == null || b == null) {
                msg("https://…");
                return;
            }
            // apply() writes in the background, so the pair is available on the next start or
            // after Back recreates the activity.
            prefs.edit()
                    .putString("a", a)
                    .putString("b", b)
                    .apply();
            LinearLayout split = new LinearLayout(this);
            // Landscape lays the panels side by side; portrait stacks them.
            split.setOrientation(getResources()
                    .getConfiguration().orientation
                    == Configuration.ORIENTATION_LANDSCAPE
                            ? LinearLayout.HORIZONTAL : LinearLayout.VERTICAL);
            split.setOnApplyWindowInsetsListener((v, insets) -> {
                v.setPadding(insets.getSystemWindowInsetLeft(),
                        insets.getSystemWindowInsetTop(),
                        insets.getSystemWindowInsetRight(),
                        insets.getSystemWindowInsetBottom());
                return insets;
            });
            // Each WebView is recorded in pages before it loads anything, so onDestroy still
            // releases it.
            for (String address : new String[] {a, b}) {
                WebView web = new WebView(this);
                pages.add(web);
                // File and content URLs are refused, while scripts, DOM storage and pinch zoom
                // stay on, with the on-screen zoom buttons hidden.
                web.getSettings().setAllowFileAccess(false);
                web.getSettings().setAllowContentAccess(false);
                web.getSettings().setJavaScriptEnabled(true);
                web.getSettings().setDomStorageEnabled(true);
                web.getSettings().setBuiltInZoomControls(true);
                web.getSettings().setDisplayZoomControls(false);
                web.setWebViewClient(new WebViewClient() {
                    // Blocks navigation to anything other than https.
                    @Override
                    public boolean shouldOverrideUrlLoading(WebView view,
                            WebResourceRequest request) {
                        // Returning true cancels a navigation, so links to http, mailto or any
                        // other non-https scheme do nothing; the first load comes from loadUrl
                        // with an address that url() already checked.
                        return !"https".equals(
                                request.getUrl().getScheme());
                    }
                });
                // The size along the split's axis is 0 with weight 1, so each of the two panels
                // gets half: in portrait each takes full width and half the height, in landscape
                // half the width and full height.
                split.addView(web,
                        new LinearLayout.LayoutParams(
                                split.getOrientation()
                                        == LinearLayout.VERTICAL
                                        ? LinearLayout.LayoutParams.MATCH_PARENT
                                        : 0,
                                split.getOrientation()
                                        == LinearLayout.VERTICAL
                                        ? 0
                                        : LinearLayout.LayoutParams.MATCH_PARENT,
                                1));
                web.loadUrl(address);
            }
            // Replaces the form entirely; the fields are not shown again until Back recreates the
            // activity.
            setContentView(split);
        });
        text(tr(
                "Pulsa Atrás para editar las direcciones.",
                "Prem Enrere per editar les adreces.",
                "Press Back to edit addresses."));
    }

    String url(EditText field) {
        String value = field.getText().toString().trim();
        if (!value.contains("://")) {
            value = "https://" + value;
        }
        Uri uri = Uri.parse(value);
        if (!"https".equals(uri.getScheme()) || uri.getHost() == null
                || uri.getHost().isEmpty() || uri.getUserInfo() != null) {
            return null;
        }
        return value;
    }

    @Override
    public void onBackPressed() {
        // With no panels opened, Back leaves as usual; once panels exist, recreate() rebuilds the
        // activity so the form returns filled with the saved addresses, and this instance's
        // WebViews are destroyed in onDestroy.
        if (pages.isEmpty()) {
            super.onBackPressed();
        } else {
            recreate();
        }
    }
}
