/*
 * Keeps the user's language choice in shared preferences and turns a stored code into a Locale
 * applied to a new Context. Codes with a "-r" region part, as in pt-rBR, are split into language
 * and country, zh is pinned to China, and other codes are used as a bare language.
 */
package Ali.Xanite;

import android.content.Context;
import android.content.res.Configuration;

import java.util.List;
import java.util.Locale;

public abstract class LocaleManager {

    /**
     * Each option pairs a code accepted by applyLocale with a native and an English display name;
     * regional codes use the "-r" form.
     */
    public static final List SUPPORTED_LOCALES = java.util.Arrays.asList(new LocaleOption[]{new LocaleOption("en", "English", "English"), new LocaleOption("ru", "Русский", "Russian"), new LocaleOption("es", "Español", "Spanish"), new LocaleOption("zh", "中文", "Chinese"), new LocaleOption("ar", "العربية", "Arabic"), new LocaleOption("pt-rBR", "Português (Brasil)", "Portuguese (Brazil)"), new LocaleOption("de", "Deutsch", "German"), new LocaleOption("fr", "Français", "French"), new LocaleOption("ja", "日本語", "Japanese")});

    public static String getSavedLocale(Context context) {
        String savedLocale = context.getSharedPreferences("xaniteog_prefs", Context.MODE_PRIVATE).getString("app_locale", "en");
        // The null check makes sure callers always get a code, "en" by default.
        return savedLocale == null ? "en" : savedLocale;
    }

    public static Context applyLocale(String code, Context context) {
        Locale locale;
        if (code == null) {
            code = getSavedLocale(context);
        }
        if (code.contains("-r")) {
            // "pt-rBR" splits into ["pt", "BR"], giving Locale("pt", "BR"); with limit -1, a code
            // ending in "-r" keeps an empty second part and so an empty country.
            List parts = java.util.Arrays.asList(code.split("-r", -1));
            locale = new Locale((String) parts.get(0), (String) parts.get(1));
        } else if (code.equals("zh")) {
            locale = new Locale("zh", "CN");
        } else if (code.equals("ar")) {
            locale = new Locale("ar");
        } else {
            locale = new Locale(code);
        }
        // Locale.setDefault changes the process-wide default, which affects formatting everywhere,
        // not just the returned context.
        Locale.setDefault(locale);
        Configuration configuration = new Configuration(context.getResources().getConfiguration());
        configuration.setLocale(locale);
        // Only the returned context carries the new locale; the resources of the incoming context
        // are left unchanged.
        Context localizedContext = context.createConfigurationContext(configuration);
        kotlin.jvm.internal.Intrinsics.checkNotNull(localizedContext);
        return localizedContext;
    }

    public static void saveLocale(String code, Context context) {
        context.getSharedPreferences("xaniteog_prefs", Context.MODE_PRIVATE).edit().putString("app_locale", code).apply();
        // The context returned by applyLocale is discarded, so what lasts is the saved preference
        // and the new default locale.
        applyLocale(code, context);
    }
}
