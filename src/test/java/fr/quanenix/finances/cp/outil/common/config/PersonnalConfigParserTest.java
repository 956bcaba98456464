/*
 * Exercises PersonnalConfigParser, which reads saved searches. A bundled resource yields one
 * search with its criteria and values. A tag outside the mapping stops parsing with a
 * SAXException. A search built from the shipped definitions is written with XmlOutputter, parsed
 * again and must write back the same text. The write helper turns a model into a string, so the
 * round trip compares serialized forms rather than model objects.
 */
package fr.quanenix.finances.cp.outil.common.config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import fr.quanenix.finances.cp.outil.ui.ImageResources;

import fr.quanenix.finances.cp.utils.xml.marshal.XmlOutputter;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.StringWriter;

import org.junit.Test;
import org.xml.sax.SAXException;

public class PersonnalConfigParserTest {

	@Test
	public void savedSearchIsRead() throws Exception {
		PersonnalConfigParser parser = new PersonnalConfigParser();
		// The resource is looked up beside this class on the test classpath.
		parser.parse(getClass().getResourceAsStream("personnal-config.xml"));
		PersonnalConfigurationModel pcm = (PersonnalConfigurationModel) parser.getMarshallable();
		RechercheModel rm = pcm.getSavedRequests().getRecherches().get(0);
		assertEquals("Contractuels MARTIN", rm.getDisplayName());
		// The search that is read back gets the saved-search icon resource.
		assertEquals(ImageResources.LST_SEARCH_SAV, rm.getResource());
		assertEquals(2, rm.getCriteres().size());
		CritereModel cm = rm.getCriteres().get(1);
		assertEquals("nom", cm.getId());
		assertTrue(cm.getInputs().get(0) instanceof InputModel);
		StringBuffer valeurs = new StringBuffer();
		for (PropertyModel pm : cm.getValeurs()) {
			valeurs.append(pm.getName()).append('=').append(pm.getValue()).append(' ');
		}
		// Values come in stored order: the operator, the value, then the AND/OR link to the next
		// criterion.
		assertEquals("OPERATEUR:nom=starts-with VALEUR:nom=MAR AND_OR=&& ", valeurs.toString());
	}

	/**
	 * Une balise que le mapping ne connaît pas arrête la lecture.
	 */
	@Test
	public void unmappedTagIsRefused() throws Exception {
		try {
			new PersonnalConfigParser().parse(new ByteArrayInputStream(
					"<personnal-config><delete-filter/></personnal-config>".getBytes("UTF-8")));
			// Reaching this line would mean the unmapped delete-filter tag was accepted.
			fail();
		} catch (SAXException ex) {
			assertEquals("Balise non prévue: delete-filter", ex.getMessage());
		}
	}

	/**
	 * Une recherche écrite par les modèles se relit à l'identique, valeurs à échapper, options,
	 * recherche de paires, champ optionnel et clés spéciales compris.
	 */
	@Test
	public void writtenSearchIsReadBack() throws Exception {
		DocumentsParser definitions = new DocumentsParser();
		definitions.parse(new File("config/documents/documents.xml"));
		EtatModel em = ((DocumentsModel) definitions.getMarshallable()).getDocuments().get(0).getEtats().get(0);
		PersonnalConfigurationModel pcm = new PersonnalConfigurationModel("personnal-config");
		// The display name mixes characters that XML must escape with an apostrophe and accents,
		// so escaping is tested on write and on read.
		RechercheModel rm = new RechercheModel("r1", "Grades <\"&> d'été", em.getId());
		for (CritereModel cm : em.getElement().getCriteres()) {
			// Each criterion is cloned, so the AND_OR value is added to the saved copy and the
			// definition is left as shipped.
			CritereModel saved = cm.clone();
			saved.getValeurs().add(new PropertyModel("AND_OR", "&&"));
			rm.getCriteres().add(saved);
		}
		pcm.getSavedRequests().getRecherches().add(rm);
		String written = write(pcm);

		PersonnalConfigParser parser = new PersonnalConfigParser();
		parser.parse(new ByteArrayInputStream(written.getBytes("UTF-8")));
		PersonnalConfigurationModel read = (PersonnalConfigurationModel) parser.getMarshallable();
		// Comparing the two texts covers every nested element at once, not only the fields
		// asserted below.
		assertEquals(written, write(read));
		RechercheModel back = read.getSavedRequests().getRecherches().get(0);
		assertEquals("Grades <\"&> d'été", back.getDisplayName());
		// All five criteria of the shipped state come back.
		assertEquals(5, back.getCriteres().size());
	}

	private static String write(PersonnalConfigurationModel pcm) {
		StringWriter sw = new StringWriter();
		XmlOutputter out = new XmlOutputter(sw);
		pcm.marshall(out);
		// The writer is read only after the outputter has been closed.
		out.close();
		return sw.toString();
	}
}
