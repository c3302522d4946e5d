/*
 * Runs the contacts, about and language screens under Robolectric, in Belarusian unless a test
 * chooses otherwise, and checks the intents their buttons start. Contact icons open a web address
 * or a mail chooser; about pages pick header and text from the intent extra, and going home starts
 * the main screen and finishes with CODE_EXIT; choosing English stores it in the screen's
 * preferences and opens a main screen whose labels and stories are in English.
 */
package by.alrarix.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.widget.TextView;

import by.alrarix.Host;
import by.alrarix.R;
import by.alrarix.util.language.Language;
import by.alrarix.util.language.LanguageSwither;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ContactsAboutLanguageTest {

    @Before
    public void setUp() throws Exception {
        Host.startServer();
        // A static shared by all screens, so it is reset before each test.
        LanguageSwither.language = Language.BEL;
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void contactIconsOpenTheirAddressesAndTheMail() {
        ContactsActivity activity = Robolectric.buildActivity(ContactsActivity.class).setup().get();
        // A social icon starts ACTION_VIEW on its web address.
        activity.findViewById(R.id.cFb).performClick();
        Intent page = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, page.getAction());
        assertEquals(Uri.parse("http://www.facebook.com/example.station"), page.getData());

        activity.findViewById(R.id.cEmail).performClick();
        // Mail goes through a chooser wrapping an ACTION_SEND whose address and subject come from
        // string resources.
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertArrayEquals(new String[] {activity.getString(R.string.email_url)}, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
        assertEquals(activity.getString(R.string.email_subject), mail.getStringExtra(Intent.EXTRA_SUBJECT));
    }

    @Test
    public void eachAboutPageShowsItsTextAndGoingHomeExitsTheCaller() {
        // The extra alone chooses which header and text the same screen shows.
        AboutActivity pras = Robolectric.buildActivity(AboutActivity.class,
                new Intent().putExtra(AboutActivity.ABOUT_EXTRA, AboutActivity.ABOUT_PRAS)).setup().get();
        assertEquals(Language.BEL.mAboutPras, text(pras, R.id.aboutHeaderLabel));
        assertEquals(Language.BEL.mAboutPrasText, text(pras, R.id.aboutContent));

        AboutActivity us = Robolectric.buildActivity(AboutActivity.class,
                new Intent().putExtra(AboutActivity.ABOUT_EXTRA, AboutActivity.ABOUT_US)).setup().get();
        assertEquals(Language.BEL.mAboutUs, text(us, R.id.aboutHeaderLabel));
        assertEquals(Language.BEL.mAboutAlrarixText, text(us, R.id.aboutContent));
        us.findViewById(R.id.aboutGotoSite).performClick();
        assertEquals(Uri.parse("http://station.example/"), shadowOf(us).getNextStartedActivity().getData());

        // Going home starts the main screen and finishes with CODE_EXIT, the same result that
        // closes the caller on the news screen.
        us.findViewById(R.id.aboutGoHome).performClick();
        assertEquals(MainActivity.class.getName(), shadowOf(us).getNextStartedActivity().getComponent().getClassName());
        assertEquals(AllNewsActivity.CODE_EXIT, shadowOf(us).getResultCode());
        assertTrue(us.isFinishing());
    }

    @Test
    public void choosingEnglishOpensAnEnglishMainScreen() throws Exception {
        LanguageActivity activity = Robolectric.buildActivity(LanguageActivity.class).setup().get();
        activity.findViewById(R.id.langEnlish).performClick();
        // The choice is stored under "lang" in this screen's own preferences.
        assertEquals(LanguageSwither.LANGUAGE_ENGLISH, activity.getPreferences(Activity.MODE_PRIVATE).getInt("lang", 0));
        Intent main = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());

        // Built from the intent the language screen started, so it runs as that screen would open
        // it.
        MainActivity english = Robolectric.buildActivity(MainActivity.class, main).setup().get();
        final android.widget.ListView list = english.findViewById(R.id.mainNewsList);
        Host.waitFor(() -> list.getAdapter() != null);
        // Lays out the rows so the title helper can read them by child index.
        shadowOf(list).populateItems();
        assertEquals("NEWS", text(english, R.id.labelMainNewsButton));
        assertEquals("PODCASTS", text(english, R.id.labelMainPodcastButton));
        assertEquals("Minsk metro opens a new station", MainActivityTest.title(list, 0));
    }
}
