/*
 * Host stand-in: Robolectric has no native Expat, so android.util.Xml.parse fails under it.
 * This shadow hands the same ContentHandler to the JDK's namespace-aware SAX parser instead.
 * Registered for every run in robolectric.properties.
 */
package host;

import android.util.Xml;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.xml.sax.ContentHandler;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;

import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;
import java.io.StringReader;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParserFactory;

/**
 * Routes every overload into one private parse that builds a namespace-aware JDK SAX reader per
 * call; the stream form sets the charset from the encoding's toString, where Android uses its
 * expatName.
 */
@Implements(Xml.class)
public class ShadowXml {

    @Implementation
    protected static void parse(String xml, ContentHandler contentHandler) throws SAXException {
        try {
            parse(new InputSource(new StringReader(xml)), contentHandler);
        } catch (IOException e) {
            throw new AssertionError(e);
        }
    }

    @Implementation
    protected static void parse(Reader in, ContentHandler contentHandler) throws IOException, SAXException {
        parse(new InputSource(in), contentHandler);
    }

    @Implementation
    protected static void parse(InputStream in, Xml.Encoding encoding, ContentHandler contentHandler)
            throws IOException, SAXException {
        InputSource source = new InputSource(in);
        source.setEncoding(encoding.toString());
        parse(source, contentHandler);
    }

    private static void parse(InputSource source, ContentHandler contentHandler) throws IOException, SAXException {
        SAXParserFactory factory = SAXParserFactory.newDefaultInstance();
        factory.setNamespaceAware(true);
        try {
            XMLReader reader = factory.newSAXParser().getXMLReader();
            reader.setContentHandler(contentHandler);
            reader.parse(source);
        } catch (ParserConfigurationException e) {
            throw new SAXException(e);
        }
    }
}
