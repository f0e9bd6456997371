/*
 * Checks that UserMailTemplate renders Swedish text for "sv" and the English base bundle for "en"
 * and for a language with no bundle, that the content given to setContent and addContent ends up
 * inside the marker div, and that main prints a Swedish mail with its heading. The default JVM
 * locale is shared state for every test in the class, so it is pinned once before all of them and
 * put back once after all of them.
 */
package se.pelrabex.web.java;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.util.Locale;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class UserMailTemplateTest {

    private static Locale defaultLocale;

    // ResourceBundle falls back to the default locale before the base bundle, so a Swedish
    // machine would answer "en" in Swedish. The tests pin a default that has no bundle.
    @BeforeAll
    static void pinDefaultLocale() {
        defaultLocale = Locale.getDefault();
        Locale.setDefault(Locale.ROOT);
    }

    @AfterAll
    static void restoreDefaultLocale() {
        // Later test classes in the same JVM would otherwise keep running under Locale.ROOT.
        Locale.setDefault(defaultLocale);
    }

    @Test
    void swedishTemplateHoldsTheContentAtTheMarker() {
        // The expected div shows the two parts in call order, joined by a newline, so addContent
        // appends to what setContent put in rather than replacing it.
        String html = new UserMailTemplate("sv").setContent("<b>first</b>").addContent("<i>second</i>").html();

        assertTrue(html.contains("<title>Ett meddelande till dig</title>"), html);
        assertTrue(html.contains("Svara inte på det."), html);
        assertTrue(html.contains("<div><b>first</b>\n<i>second</i></div>"), html);
        // Fails if any "{{" placeholder or "###" marker is still in the output after html() has
        // filled the template.
        assertFalse(html.contains("{{") || html.contains("###"), html);
    }

    @Test
    void englishAndUnknownLanguagesUseTheBaseBundle() {
        // "fi" has no bundle of its own, so it must give exactly the same text as "en".
        for (String language : new String[] {"en", "fi"}) {
            String html = new UserMailTemplate(language).html();

            assertTrue(html.contains("<title>A message for you</title>"), html);
            assertTrue(html.contains("Please do not reply to it."), html);
        }
    }

    @Test
    void demoPrintsTheSwedishMailWithItsHeading() {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        PrintStream stdout = System.out;
        // main writes to System.out, so its output is captured in a UTF-8 stream and read back
        // with the same charset; the finally block restores the real stdout even if main throws.
        System.setOut(new PrintStream(out, true, StandardCharsets.UTF_8));
        try {
            UserMailTemplate.main(new String[0]);
        }
        finally {
            System.setOut(stdout);
        }

        String html = out.toString(StandardCharsets.UTF_8);
        assertTrue(html.contains("<h1>Hello there</h1>") && html.contains("Ett meddelande till dig"), html);
        assertFalse(html.contains("{{"), html);
    }
}
