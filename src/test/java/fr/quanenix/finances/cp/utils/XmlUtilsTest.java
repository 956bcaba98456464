/*
 * Checks that getXmlData serializes the chosen element on its own. It also checks that
 * getXmlDataSubstituteNode serializes the whole root with that text put where the first Agent
 * stood, while the chosen second Agent is dropped from inside g. The expected string also shows
 * that &amp; stays escaped.
 */
package fr.quanenix.finances.cp.utils;

import static org.junit.Assert.assertEquals;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;

import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.Test;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class XmlUtilsTest {

	@Test
	public void chosenElementTakesThePlaceOfTheFirstOfItsTag() throws Exception {
		String xml = "<doc a=\"1\"><Agent n=\"1\"/><x>t&amp;</x><g><Agent n=\"2\"/></g></doc>";
		Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder()
				.parse(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8)));
		Element chosen = (Element) doc.getElementsByTagName("Agent").item(1);
		String data = XmlUtils.getXmlData(chosen);
		assertEquals("<Agent n=\"2\"/>", data);
		assertEquals("<doc a=\"1\"><Agent n=\"2\"/><x>t&amp;</x><g></g></doc>",
				XmlUtils.getXmlDataSubstituteNode(doc.getFirstChild(), data, "Agent"));
	}
}
