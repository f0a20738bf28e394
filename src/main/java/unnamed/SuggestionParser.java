/*
 * Pulls the data attribute of every suggestion element from an XML stream, in document order.
 */
package unnamed;

import android.util.Xml;

import org.xmlpull.v1.XmlPullParser;

import java.io.InputStream;
import java.util.ArrayList;

/** Reads the suggestions of an output=toolbar answer: the data of each suggestion element. */
public class SuggestionParser {

    public static ArrayList<String> parse(InputStream stream) {
        // The stream is closed on every path, and the result is null on any read or parse error.
        try (InputStream in = stream) {
            XmlPullParser parser = Xml.newPullParser();
            parser.setInput(in, "UTF-8");
            ArrayList<String> suggestions = new ArrayList<String>();
            for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
                if (event == XmlPullParser.START_TAG && parser.getName().equals("suggestion")) {
                    // A suggestion element without a data attribute adds null to the list.
                    suggestions.add(parser.getAttributeValue(null, "data"));
                }
            }
            return suggestions;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
