/*
 * Evaluates DomPath on an attribute and on a child element of the same root. With true as the
 * second argument, the attribute value " 12 " comes back trimmed as "12", and the element gives
 * its text "Paris". A path with an unclosed bracket makes the call throw
 * InvalidPathExpressionException.
 */
package fr.quanenix.finances.cp.utils.xml.dompath;

import static org.junit.Assert.assertEquals;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;

import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.Test;
import org.w3c.dom.Element;

public class DomPathTest {

	private Element ref() throws Exception {
		String xml = "<ref code=\" 12 \"><lib>Paris</lib></ref>";
		return DocumentBuilderFactory.newInstance().newDocumentBuilder()
				.parse(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8))).getDocumentElement();
	}

	@Test
	public void validPathGivesTheValue() throws Exception {
		assertEquals("12", new DomPath("@code").getValue(ref(), true));
		assertEquals("Paris", new DomPath("lib").getValue(ref(), true));
	}

	@Test(expected = InvalidPathExpressionException.class)
	public void invalidPathThrows() throws Exception {
		new DomPath("@code[").getValue(ref(), true);
	}
}
