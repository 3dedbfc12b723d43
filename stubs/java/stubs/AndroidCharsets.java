/*
 * The host's part, not the app's: Android's charset lookup matches names ignoring '_' and '-'
 * (so "UTF_8" is UTF-8); the JVM that runs Robolectric does not. This provider, registered under
 * META-INF/services, resolves a name the way Android does.
 */
package stubs;

import java.nio.charset.Charset;
import java.nio.charset.spi.CharsetProvider;
import java.util.Collections;
import java.util.Iterator;

public class AndroidCharsets extends CharsetProvider {
    @Override
    public Iterator<Charset> charsets() {
        return Collections.emptyIterator();
    }

    @Override
    public Charset charsetForName(String name) {
        String wanted = fold(name);
        for (Charset c : Charset.availableCharsets().values()) {
            if (fold(c.name()).equals(wanted)) return c;
            for (String alias : c.aliases()) {
                if (fold(alias).equals(wanted)) return c;
            }
        }
        return null;
    }

    private static String fold(String name) {
        return name.replace("_", "").replace("-", "").toLowerCase();
    }
}
