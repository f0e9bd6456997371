/*
 * Builds an HTML mail body from a classpath template: the constructor replaces each {{key}} with
 * its translation in the chosen language and parses the result as XML once. Callers then set or
 * append raw HTML and call html(), which serializes the document and splices that content in at
 * the ###mail-content### marker.
 */
package se.pelrabex.web.java;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.StringReader;
import java.io.StringWriter;
import java.util.Locale;
import java.util.ResourceBundle;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.xml.sax.InputSource;

public class UserMailTemplate {

    private final ResourceBundle translations;
    private final Document doc;
    /**
     * Raw HTML kept outside the DOM; while it is empty, html() simply removes the marker.
     */
    private String mailContent = "";

    public UserMailTemplate(String language) {
        translations = ResourceBundle.getBundle("web-commons-java", Locale.forLanguageTag(language));
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(getClass().getResourceAsStream("/user-mail-template.html")))) {
            // Translation runs before parsing, so translated values become part of the XML source
            // and are parsed as markup.
            String template = translate(reader.lines().collect(Collectors.joining("\n")));
            doc = DocumentBuilderFactory
                    .newInstance()
                    .newDocumentBuilder()
                    .parse(new InputSource(new StringReader(template)));
        }
        catch (Exception ex) {
            throw new RuntimeException(ex);
        }
    }

    public UserMailTemplate setContent(String html) {
        mailContent = html;
        return this;
    }

    public UserMailTemplate addContent(String html) {
        // Always adds a newline first, so content added to an empty template starts with one.
        mailContent += "\n" + html;
        return this;
    }

    public String html() {
        try {
            Transformer tr = TransformerFactory.newInstance().newTransformer();
            tr.setOutputProperty(OutputKeys.INDENT, "yes");
            tr.setOutputProperty(OutputKeys.METHOD, "xml");
            tr.setOutputProperty(OutputKeys.ENCODING, "UTF-8");
            tr.setOutputProperty("{http://xml.apache.org/xslt}indent-amount", "3");
            tr.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");
            StringWriter output = new StringWriter();
            tr.transform(new DOMSource(doc), new StreamResult(output));
            // The content is inserted by plain text replacement after serialization, so it is
            // neither escaped nor checked as XML.
            return output.toString().replace("###mail-content###", mailContent);
        }
        catch (Exception ex) {
            throw new RuntimeException(ex);
        }
    }

    private String translate(String template) {
        // The lazy group stops at the first closing braces, so "{{a}} and {{b}}" yields the keys
        // "a" and "b" rather than one key.
        Pattern p = Pattern.compile("\\{\\{(.*?)\\}\\}");
        Matcher m = p.matcher(template);
        StringBuilder result = new StringBuilder(template.length());
        while (m.find()) {
            String value = translations.getString(m.group(1));
            // quoteReplacement keeps $ and backslashes in a translation literal instead of
            // treating them as group references.
            m.appendReplacement(result, Matcher.quoteReplacement(value));
        }
        m.appendTail(result);
        return result.toString();
    }

    public static void main(String[] args) {
        System.out.println(new UserMailTemplate("sv")
                .addContent("<h1>Hello there</h1>")
                .html());
    }

}
