package fr.quanenix.finances.cp.outil.common;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.stream.StreamResult;
import javax.xml.transform.stream.StreamSource;

/**
 * Transformation XSLT d'un document.
 */
public class DematTransform {

	/**
	 * Applique la feuille de style au document.
	 *
	 * @param xmlStream le document, lu dans l'encodage donné
	 * @param xslStream la feuille de style
	 * @param encoding l'encodage du document
	 * @return le résultat de la transformation
	 */
	public static InputStream transform(InputStream xmlStream, InputStream xslStream, String encoding)
			throws TransformerException, IOException {
		Transformer t = TransformerFactory.newInstance().newTransformer(new StreamSource(xslStream));
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		t.transform(new StreamSource(new InputStreamReader(xmlStream, encoding)), new StreamResult(out));
		return new ByteArrayInputStream(out.toByteArray());
	}
}
