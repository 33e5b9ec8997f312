/*
 * Opens help (menu function 9) and checks its topic list, the web page each topic loads, and the
 * about page. loaded() takes the URL last given to the page's WebView and opens the matching file
 * in the app's assets, so a missing page fails the test. The help page's folder follows the
 * default Locale. Each test sets the locale before starting MainActivity, and an @After method
 * restores the locale that was in place when the test object was created.
 */
package com.mm.android.direct.intelbrasPad.help;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;
import java.util.Locale;

import com.mm.android.direct.intelbrasPad.MainActivity;
import com.mm.android.direct.intelbrasPad.MainScreen;
import com.mm.android.direct.intelbrasPad.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Help from the side menu: its topics, their pages and the about page. */
@RunWith(RobolectricTestRunner.class)
public class HelpFragmentTest {

    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * Records the default locale when the test object is created, so restoreLocale can put it
     * back.
     */
    private final Locale locale = Locale.getDefault();

    @After
    public void restoreLocale() {
        Locale.setDefault(locale);
    }

    private static Fragment page(Fragment help) {
        // The topic's page sits in the right_fragment container of the help fragment's child
        // manager.
        return help.getChildFragmentManager().findFragmentById(R.id.right_fragment);
    }

    /** The page's address, after checking the app ships it. */
    private String loaded(Fragment help) throws Exception {
        WebView web = (WebView) page(help).getView().findViewById(R.id.webview);
        String url = shadowOf(web).getLastLoadedUrl();
        context.getAssets().open(url.substring("file:///android_asset/".length())).close();
        return url;
    }

    private static String title(Fragment help) {
        return ((TextView) page(help).getView().findViewById(R.id.title_center)).getText().toString();
    }

    @Test
    public void topicsOpenTheirPagesAndTheLastTheVersion() throws Exception {
        Locale.setDefault(Locale.US);
        MainActivity main = MainScreen.start();
        Fragment help = MainScreen.open(main, 9);
        ListView topics = (ListView) help.getView().findViewById(R.id.listview);
        // two general topics, one per function of version_config but help, the declaration and about
        assertEquals(12, topics.getAdapter().getCount());
        // Before any click, the first topic's page, help_New, is already loaded.
        assertEquals("file:///android_asset/help/html-en/help_New.html", loaded(help));
        assertEquals(context.getString(R.string.help_new_function_about), title(help));

        // Topic position 4 loads the device-manager page and title.
        topics.performItemClick(null, 4, 4);
        MainScreen.idle();
        assertEquals("file:///android_asset/help/html-en/help_Device.html", loaded(help));
        assertEquals(context.getString(R.string.fun_dev_manage), title(help));

        // the second topic has its own page for a portrait screen
        topics.performItemClick(null, 1, 1);
        MainScreen.idle();
        assertEquals("file:///android_asset/help/html-en/help_Function_V.html", loaded(help));

        // Position 11, the last of the 12 topics, replaces the web page with HelpAboutFragment.
        // That fragment shows the version label followed by "1.0".
        topics.performItemClick(null, 11, 11);
        MainScreen.idle();
        assertTrue(page(help) instanceof HelpAboutFragment);
        assertEquals(context.getString(R.string.help_version_code) + "1.0",
                ((TextView) page(help).getView().findViewById(R.id.version)).getText().toString());
        assertEquals(context.getString(R.string.help_title_about), title(help));
    }

    @Test
    public void pagesFollowTheLanguage() throws Exception {
        // With pt-BR the pages come from html-pt, and with Locale.CHINA from html-zh. Each check
        // starts a new activity so that the locale is read again.
        Locale.setDefault(new Locale("pt", "BR"));
        Fragment help = MainScreen.open(MainScreen.start(), 9);
        assertEquals("file:///android_asset/help/html-pt/help_New.html", loaded(help));
        Locale.setDefault(Locale.CHINA);
        help = MainScreen.open(MainScreen.start(), 9);
        assertEquals("file:///android_asset/help/html-zh/help_New.html", loaded(help));
    }
}
