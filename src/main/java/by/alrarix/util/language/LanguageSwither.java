/*
 * Keeps the current Language in a static field, sets it from an integer code and saves that code
 * in the activity's private preferences under "lang".
 */
package by.alrarix.util.language;

import android.app.Activity;
import android.content.SharedPreferences;

public class LanguageSwither {

	public static final int LANGUAGE_ENGLISH = 3;
	public static final int LANGUAGE_RUSSIAN = 1;
	public static final int LANGUAGE_BELARUSSIAN = 2;
	public static final int LANGUAGE_UNDEFINED = - 1;

	public static Language language = Language.BEL;

	/**
	 * Codes matching none of the four constants leave language unchanged yet are still saved;
	 * commit writes synchronously and its result is ignored.
	 */
	public static void switchLanguage(int lang, Activity context) {
		switch (lang) {
			case LANGUAGE_UNDEFINED:
				language = Language.BEL;
				break;
			case LANGUAGE_ENGLISH:
				language = Language.ENG;
				break;
			case LANGUAGE_RUSSIAN:
				language = Language.RUS;
				break;
			case LANGUAGE_BELARUSSIAN:
				language = Language.BEL;
				break;
		}

		// saving in preferences
		SharedPreferences preferences = context.getPreferences(Activity.MODE_PRIVATE);
		SharedPreferences.Editor editor = preferences.edit();
		editor.putInt("lang", lang);
		editor.commit();
	}

}
