/*
 * Picks and applies the app's UI language. The chosen code comes from the
 * KEY_SELECTED_LANGUAGE_CODE preference and is cached in a static field. If that preference is
 * empty, the code is derived from defaultLocale. Codes are either a plain language ("fr") or
 * language-country ("zh-TW"), and parseLocale turns them into a Locale. applyLocale rewrites the
 * given context's resources in place, while wrapContext returns a new configured context on newer
 * API levels.
 */
package com.gallavik.xdrop;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.text.TextUtils;

import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;

public abstract class LocaleHelper {
    public static final List<String> SUPPORTED_LANGUAGES = Arrays.asList("en", "in", "hi", "ms", "th", "vi", "bn", "ru", "es", "fr", "de", "pt-BR", "pt-PT", "el", "cs", "pl", "tr", "fi", "it", "uk", "ar", "fa", "iw", "zh-CN", "zh-HK", "zh-TW", "ja", "ko", "ur", "bg", "hr", "et", "hu", "lt", "lv", "ro", "sk", "sl", "sr");
    public static final LinkedHashMap<String, String> localeCache = new LinkedHashMap<>();
    public static String selectedLanguageCode;
    /**
     * Must be set before getSelectedLanguageCode needs its fallback, because
     * toSupportedLanguageTag reads from it.
     */
    public static Locale defaultLocale;

    public static void applyLocale(Context context) {
        String languageCode = getSelectedLanguageCode();
        if (TextUtils.isEmpty(languageCode)) {
            return;
        }
        Resources resources = context.getResources();
        Configuration configuration = resources.getConfiguration();
        configuration.locale = parseLocale(languageCode);
        configuration.setLocale(configuration.locale);
        resources.updateConfiguration(configuration, resources.getDisplayMetrics());
    }

    // Plain language if supported, otherwise language with country appended
    public static String toSupportedLanguageTag(Locale locale) {
        // Example: Locale("en","US") gives "en" because "en" is listed, while Locale("pt","BR")
        // gives "pt-BR" because plain "pt" is not listed.
        String language = locale.getLanguage(),
                region = language + "-" + locale.getCountry();
        int languageIdx = SUPPORTED_LANGUAGES.indexOf(language);
        return languageIdx < 0 ? region : language;
    }

    public static String getSelectedLanguageCode() {
        if (selectedLanguageCode == null) {
            selectedLanguageCode = new Preferences(AppContext.application).getString("KEY_SELECTED_LANGUAGE_CODE", "");
        }
        // An empty stored value is replaced by the defaultLocale tag, which is cached in the field
        // only and not written back to preferences.
        if (TextUtils.isEmpty(selectedLanguageCode)) {
            selectedLanguageCode = toSupportedLanguageTag(defaultLocale);
        }
        return selectedLanguageCode;
    }

    public static Locale parseLocale(String languageCode) {
        // "zh-CN" splits into two parts and becomes Locale("zh","CN"). Any other number of parts
        // passes the whole string as the language.
        String[] languageCodeSplit = languageCode.split("-");
        if (languageCodeSplit.length == 2) {
            return new Locale(languageCodeSplit[0], languageCodeSplit[1]);
        } else {
            return new Locale(languageCode);
        }
    }

    public static Context wrapContext(Context context) {
        // API level 25 and lower get the context back unchanged.
        if (Build.VERSION.SDK_INT <= 25) {
            return context;
        }

        // This reads the preference directly, so unlike getSelectedLanguageCode an empty value has
        // no defaultLocale fallback and leaves the context as is.
        String languageCode = new Preferences(context).getString("KEY_SELECTED_LANGUAGE_CODE", "");

        if (TextUtils.isEmpty(languageCode)) {
            return context;
        }

        Locale locale = parseLocale(languageCode);

        Configuration config = context.getResources().getConfiguration();
        config.setLocale(locale);

        return context.createConfigurationContext(config);
    }
}
