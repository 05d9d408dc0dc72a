/*
 * Builds an AlertDialog whose message is plain text, read once in the constructor from the
 * changelog XML resource with a pull parser. The parser walks every event: a release tag starts a
 * new paragraph with its version, and each change tag adds a bullet line under the latest version.
 */
package com.velnotix;

import android.app.AlertDialog;
import android.content.Context;
import android.content.res.XmlResourceParser;
import android.util.Log;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;

/**
 * Shows the releases of R.xml.changelog, each version followed by its changes, with a close
 * button.
 */
public class ChangeLogDialog extends AlertDialog {

    public ChangeLogDialog(Context context) {
        super(context);
        setTitle(R.string.title_changelog);
        setMessage(readChangeLog(context));
        // With a null listener, pressing the button only dismisses the dialog.
        setButton(BUTTON_NEGATIVE, context.getString(R.string.changelog_close), (OnClickListener) null);
    }

    /**
     * &lt;release version="1.1"&gt;&lt;change&gt;text&lt;/change&gt;...&lt;/release&gt; gives
     * "1.1" and a line "• text" for each change.
     */
    private static String readChangeLog(Context context) {
        StringBuilder text = new StringBuilder();
        XmlResourceParser parser = context.getResources().getXml(R.xml.changelog);
        try {
            for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
                if (event == XmlPullParser.START_TAG && parser.getName().equals("release")) {
                    // Releases are separated by a blank line, with none before the first: versions
                    // 1.0 and 1.1 give "1.0\n• a\n\n1.1\n• b".
                    text.append(text.length() > 0 ? "\n\n" : "").append(parser.getAttributeValue(null, "version"));
                } else if (event == XmlPullParser.START_TAG && parser.getName().equals("change")) {
                    // nextText reads the element's text and leaves the parser on its end tag, so
                    // the loop's next() continues after the change.
                    text.append("\n• ").append(parser.nextText());
                }
            }
        } catch (XmlPullParserException | IOException e) {
            // If the XML is malformed, the dialog still shows whatever was read before the error.
            Log.e("ChangeLogDialog", "Could not read the changelog. " + e.getMessage());
        } finally {
            // Closing the parser releases the resource parser whether or not parsing succeeded.
            parser.close();
        }
        return text.toString();
    }
}
