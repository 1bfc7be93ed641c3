package com.baidu.shenbian.people;

import android.util.Xml;

import java.io.IOException;
import java.io.StringReader;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParserFactory;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.xml.sax.ContentHandler;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;

/**
 * android.util.Xml.parse(String, ContentHandler) runs the platform's native Expat parser, which
 * Robolectric doesn't have: under test the JVM's SAX parser reads the text (the account binding
 * screens parse their web pages' results with it). Named in robolectric.properties.
 */
@Implements(Xml.class)
public class ShadowXml {

	@Implementation
	protected static void parse(String xml, ContentHandler handler) throws SAXException {
		try {
			SAXParserFactory factory = SAXParserFactory.newDefaultInstance();
			// Without namespace awareness the JVM's SAX parser leaves the uri and localName
			// arguments of the handler's callbacks empty, so handlers that match on localName
			// would see nothing.
			factory.setNamespaceAware(true);
			XMLReader reader = factory.newSAXParser().getXMLReader();
			reader.setContentHandler(handler);
			reader.parse(new InputSource(new StringReader(xml)));
		} catch (ParserConfigurationException | IOException e) {
			// The replaced method declares only SAXException, so parser setup and read failures
			// are wrapped in one.
			throw new SAXException(e);
		}
	}
}
