package unnamed;

import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Vector;

public final class TextLoader {
    /**
     * Reads a UTF-8 text file with one text per line (ending with '\n'); the text on line n,
     * counting from 0, is text id n.
     */
    public final String[] load(String path) {
        Vector lines = new Vector();
        try {
            InputStreamReader in = new InputStreamReader(getClass().getResourceAsStream(path), "UTF-8");
            StringBuffer line = new StringBuffer();
            int c;
            // Characters after the last '\n' make no text, and a '\r' stays part of its text.
            while ((c = in.read()) != -1) {
                if (c == '\n') {
                    lines.addElement(line.toString());
                    line.setLength(0);
                } else {
                    line.append((char) c);
                }
            }
            in.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        String[] texts = new String[lines.size()];
        lines.copyInto(texts);
        return texts;
    }
}
