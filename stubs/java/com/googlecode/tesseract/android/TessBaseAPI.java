package com.googlecode.tesseract.android;

// Stands in for tess-two's TessBaseAPI (Tesseract on Android's native code): the members the app
// calls hand the picture on to Debian's tesseract-ocr command and its installed language data.

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

public class TessBaseAPI {

    private String mLanguage;
    private File mImage;

    /**
     * Returns false when no data for language (an ISO 639-2 code such as "eng") is installed.
     * The engine's data is Debian's, so datapath is not read.
     */
    public boolean init(String datapath, String language) {
        String langs = run("tesseract", "--list-langs");
        if (langs == null || !Arrays.asList(langs.split("\\s+")).contains(language)) {
            return false;
        }
        mLanguage = language;
        return true;
    }

    public void setImage(File file) {
        mImage = file;
    }

    /**
     * The text read from the image, or null when there is no engine or image or reading fails.
     */
    public String getUTF8Text() {
        if (mLanguage == null || mImage == null) {
            return null;
        }
        String text = run("tesseract", mImage.getPath(), "stdout", "-l", mLanguage);
        return text == null ? null : text.trim();
    }

    public void end() {
        mLanguage = null;
        mImage = null;
    }

    /**
     * Runs a command and returns what it printed, or null when it fails.
     */
    private static String run(String... command) {
        try {
            Process process = new ProcessBuilder(command)
                    .redirectError(ProcessBuilder.Redirect.DISCARD).start();
            byte[] out = process.getInputStream().readAllBytes();
            return process.waitFor() == 0 ? new String(out, StandardCharsets.UTF_8) : null;
        } catch (IOException | InterruptedException e) {
            return null;
        }
    }
}
