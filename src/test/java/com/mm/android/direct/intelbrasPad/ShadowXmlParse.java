package com.mm.android.direct.intelbrasPad;

import android.util.Xml;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.xml.sax.ContentHandler;
import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

import java.io.InputStream;

import javax.xml.parsers.SAXParserFactory;

/**
 * Android host: Xml.parse runs on the native expat parser, which Robolectric does not load; this
 * shadow parses with the JDK's SAX parser instead (UIUtility reads R.raw.config and the menus so).
 */
@Implements(Xml.class)
public class ShadowXmlParse {

    @Implementation
    protected static void parse(InputStream in, Xml.Encoding encoding, ContentHandler contentHandler) throws Exception {
        SAXParserFactory factory = SAXParserFactory.newInstance();
        // Namespace-aware, so the content handler receives local names and URIs in startElement.
        factory.setNamespaceAware(true);
        XMLReader reader = factory.newSAXParser().getXMLReader();
        reader.setContentHandler(contentHandler);
        InputSource source = new InputSource(in);
        // Xml.Encoding names use underscores, while SAX wants charset names: UTF_8 becomes "UTF-8"
        // and ISO_8859_1 becomes "ISO-8859-1".
        source.setEncoding(encoding.name().replace('_', '-'));
        reader.parse(source);
    }
}
