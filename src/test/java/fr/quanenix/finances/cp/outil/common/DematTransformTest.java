/*
 * Checks that DematTransform.transform reads an XML stream in the encoding it is given and applies
 * a text-output stylesheet, so accented data must come out unchanged as UTF-8 text.
 */
package fr.quanenix.finances.cp.outil.common;

import static org.junit.Assert.assertEquals;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

import org.junit.Test;

public class DematTransformTest {

	@Test
	public void stylesheetIsApplied() throws Exception {
		String xsl = "<xsl:stylesheet version=\"1.0\" xmlns:xsl=\"http://www.w3.org/1999/XSL/Transform\">"
				+ "<xsl:output method=\"text\" encoding=\"UTF-8\"/>"
				+ "<xsl:template match=\"/\">[<xsl:value-of select=\"a/@v\"/>]</xsl:template></xsl:stylesheet>";
		// The accented value is stored as ISO-8859-1 bytes, so reading the input with the wrong
		// charset would garble the bracketed result.
		String xml = "<?xml version=\"1.0\" encoding=\"ISO-8859-1\"?><a v=\"été\"/>";
		InputStream res = DematTransform.transform(new ByteArrayInputStream(xml.getBytes("ISO-8859-1")),
				new ByteArrayInputStream(xsl.getBytes(StandardCharsets.UTF_8)), "ISO-8859-1");
		assertEquals("[été]", new String(res.readAllBytes(), StandardCharsets.UTF_8));
	}
}
