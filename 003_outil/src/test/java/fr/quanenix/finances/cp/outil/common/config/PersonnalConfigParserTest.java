package fr.quanenix.finances.cp.outil.common.config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import fr.quanenix.finances.cp.outil.ui.ImageResources;

import java.io.ByteArrayInputStream;

import org.junit.Test;
import org.xml.sax.SAXException;

public class PersonnalConfigParserTest {

	@Test
	public void savedSearchIsRead() throws Exception {
		PersonnalConfigParser parser = new PersonnalConfigParser();
		parser.parse(getClass().getResourceAsStream("personnal-config.xml"));
		PersonnalConfigurationModel pcm = (PersonnalConfigurationModel) parser.getMarshallable();
		RechercheModel rm = pcm.getSavedRequests().getRecherches().get(0);
		assertEquals("Contractuels MARTIN", rm.getDisplayName());
		assertEquals(ImageResources.LST_SEARCH_SAV, rm.getResource());
		assertEquals(2, rm.getCriteres().size());
		CritereModel cm = rm.getCriteres().get(1);
		assertEquals("nom", cm.getId());
		assertTrue(cm.getInputs().get(0) instanceof InputModel);
		StringBuffer valeurs = new StringBuffer();
		for (PropertyModel pm : cm.getValeurs()) {
			valeurs.append(pm.getName()).append('=').append(pm.getValue()).append(' ');
		}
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
			fail();
		} catch (SAXException ex) {
			assertEquals("Balise non prévue: delete-filter", ex.getMessage());
		}
	}
}
