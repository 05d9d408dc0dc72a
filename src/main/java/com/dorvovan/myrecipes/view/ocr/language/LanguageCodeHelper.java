package com.dorvovan.myrecipes.view.ocr.language;

import android.content.Context;

import com.dorvovan.myrecipes.R;

import java.util.Arrays;

/**
 * Language codes: the user's own, and where an ISO 639-1 code stands in the app's language list.
 */
public class LanguageCodeHelper {

    /**
     * The ISO 639-1 code of the language the device is set to, e.g. "sv".
     */
    public static String getUsersLanguage(Context context) {
        return context.getResources().getConfiguration().locale.getLanguage();
    }

    /**
     * The index of iso6391 in R.array.iso6391, the order of R.array.languagenames too; -1 when the
     * list lacks it.
     */
    public static int getIndexInListForIso6391(Context context, String iso6391) {
        return Arrays.asList(context.getResources().getStringArray(R.array.iso6391)).indexOf(iso6391);
    }
}
