package com.jalralin.instashou.layout;

/**
 * The languages offered in the settings, each in its own language. The index is the one stored
 * under "language" and mapped to a locale by BaseActivity.changeLanguage.
 */
public final class LanguageList {

    public static final String[] languageNames = new String[] {
            "English", "العربية", "Български", "Čeština", "Dansk", "Deutsch", "Ελληνικά", "Español",
            "فارسی", "Français", "हिन्दी", "Hrvatski", "Magyar", "Bahasa Indonesia", "Italiano",
            "עברית", "日本語", "한국어", "Македонски", "မြန်မာ", "Nederlands", "Polski",
            "Português (Portugal)", "Română", "Русский", "Slovenčina", "Shqip", "Српски", "Svenska",
            "ไทย", "Türkçe", "Українська", "اردو", "Tiếng Việt", "简体中文", "繁體中文", "Azərbaycan",
            "Português (Brasil)"
    };

    private LanguageList() {
    }
}
