/*
 * Reads the shipped definitions with DocumentsParser, as the program does, and checks the
 * resulting model tree: the single document with its delete filters, then its first state with its
 * XSLT, element path, criteria and inputs, result columns and plug-in properties. The directory
 * comes from the documents.def.dir system property, so other tests can point it elsewhere. The
 * second test checks that cloning a criterion gives a copy whose input values and value list can
 * be edited apart from the definition.
 */
package fr.quanenix.finances.cp.outil.common.config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.util.Vector;

import org.junit.Test;

/**
 * Les définitions livrées (config/documents) lues comme le programme les lit.
 */
public class DocumentsParserTest {

	/**
	 * Falls back to config/documents, relative to the working directory, when documents.def.dir is
	 * unset.
	 */
	private static File defDir() {
		return new File(System.getProperty("documents.def.dir", "config/documents"));
	}

	private static DocumentsModel parse() throws Exception {
		DocumentsParser parser = new DocumentsParser();
		parser.parse(new File(defDir(), "documents.xml"));
		// getMarshallable is read only after parse returns, and the cast relies on the root
		// element of documents.xml mapping to DocumentsModel.
		return (DocumentsModel) parser.getMarshallable();
	}

	@Test
	public void shippedDefinitionsGiveTheModelTree() throws Exception {
		DocumentsModel docs = parse();
		assertEquals(1, docs.getDocuments().size());
		DocumentModel dm = docs.getDocuments().get(0);
		assertEquals("paye", dm.getId());
		assertEquals("DocumentPaye", dm.getBalise());

		assertEquals(2, dm.getDeleteFilters().size());
		DeleteFilterModel df = dm.getDeleteFilters().get(1);
		assertEquals(2, df.getSpecialKeySource());
		// The filter is kept as written in the definition, braces and the ##value## placeholder
		// included.
		assertEquals("{contains(.,'mois/##value##/')}", df.getFilter());

		EtatModel em = dm.getEtats().get(0);
		// Each state holds a back-reference to the very document model that contains it, so this
		// checks identity rather than equality.
		assertSame(dm, em.getParent());
		assertEquals("bulletin", em.getId());
		assertEquals("PayeIndivMensuel", em.getBalise());
		// The XSLT path is relative to the definitions directory, so the sheet must sit beside
		// documents.xml.
		assertTrue(new File(defDir(), em.getXslt()).isFile());

		ElementModel el = em.getElement();
		assertEquals("/DocumentPaye/DonneesIndiv/PayeIndivMensuel", el.getPath().getPath());
		assertEquals(500, el.getMaxDisplay());

		Vector<CritereModel> crits = el.getCriteres();
		// Criteria print as their display labels in definition order, so index 0 is the name, 1
		// the net, 2 the grade, 3 the status and 4 the period.
		assertEquals("[Nom de l'agent, Net à payer, Grade, Statut, Période]", crits.toString());
		InputModel nom = (InputModel) crits.get(0).getInputs().get(0);
		assertEquals("string", nom.getDatatype());
		assertTrue(nom.isUppercase());
		assertEquals("/DocumentPaye/DonneesIndiv/PayeIndivMensuel/Agent/Nom/@V", nom.getHelpPath());
		// Criterion paths keep the ##OPERATEUR:id## and ##VALEUR:id## placeholders that the search
		// window fills from the chosen operator and value.
		assertEquals("{##OPERATEUR:nom##(Agent/Nom/@V,\"##VALEUR:nom##\")}", crits.get(0).getPath().getPath());
		assertEquals("numeric", ((InputModel) crits.get(1).getInputs().get(0)).getDatatype());

		SelectModel grade = (SelectModel) crits.get(2).getInputs().get(0);
		RecherchePaireModel rpm = grade.getRecherches().get(0);
		assertEquals("/Referentiel/Grade", rpm.getPath().getPath());
		assertEquals("@Code", rpm.getCodePath().getPath());
		assertEquals("@Libelle", rpm.getLibellePath().getPath());
		assertEquals("Agent/Grade/@V", crits.get(2).getChampOptionnel().getPath().getPath());

		SelectModel statut = (SelectModel) crits.get(3).getInputs().get(0);
		assertEquals(3, statut.getOptions().size());
		assertEquals("C", statut.getOptions().get(2).getValue());
		assertEquals("Contractuel", statut.getOptions().get(2).getLibelle());

		SelectModel annee = (SelectModel) crits.get(4).getInputs().get(0);
		// The period criterion has two selects: the first key, at position 1, has no path and
		// depends on nothing, while the second, at position 2, depends on the year and lists
		// distinct values.
		SpecialKeyEntryModel sk1 = annee.getSpecialKeys().get(0);
		assertEquals(1, sk1.getPos());
		assertFalse(sk1.isDepends());
		assertNull(sk1.getPath());
		SpecialKeyEntryModel sk2 = ((SelectModel) crits.get(4).getInputs().get(1)).getSpecialKeys().get(0);
		assertEquals(2, sk2.getPos());
		assertTrue(sk2.isDepends() && sk2.isDistinct());
		// The dependent key refers to the year through its ##VALEUR:annee## placeholder.
		assertEquals("[@sp1-code=##VALEUR:annee##]", sk2.getPath().getFormattedPath());

		Vector<ChampModel> champs = el.getListeResultat().getListeChamps();
		assertEquals(6, champs.size());
		assertEquals("Matricule", champs.get(0).getLibelle());
		assertEquals("Agent/Matricule/@V", champs.get(0).getPath().getPath());
		assertEquals(String.class, champs.get(0).getDataClass());
		// Column data classes come from the definition: the first column is text and the sixth is
		// numeric.
		assertEquals(Double.class, champs.get(5).getDataClass());

		PluginModel pm = em.getPlugins().get(0);
		assertEquals("Variations du net à payer", pm.getDisplayName());
		StringBuffer props = new StringBuffer();
		for (PropertyModel p : pm.getProperties()) {
			// Each property is joined as name=value plus a space, in stored order, so the expected
			// string ends with a space.
			props.append(p.getName()).append('=').append(p.getValue()).append(' ');
		}
		assertEquals("attribute=V matricule.attribute=V mois.attribute=V ", props.toString());
	}

	/**
	 * La fenêtre de recherche travaille sur une copie du critère : ce qui est saisi dans la copie
	 * ne touche pas la définition.
	 */
	@Test
	public void critereCloneKeepsTheDefinitionUntouched() throws Exception {
		CritereModel def = parse().getDocuments().get(0).getEtats().get(0).getElement().getCriteres().get(0);
		// The search window edits a copy like this one, so the copy must not share its inputs or
		// value list with the definition.
		CritereModel copy = def.clone();
		// Right after cloning, the copy equals the definition.
		assertEquals(def, copy);
		((InputModel) copy.getInputs().get(0)).setValue("DUPONT");
		copy.getValeurs().add(new PropertyModel("VALEUR:nom", "DUPONT"));
		// The definition's input value stays null and its value list stays empty even though the
		// copy changed both.
		assertNull(((InputModel) def.getInputs().get(0)).getValue());
		assertTrue(def.getValeurs().isEmpty());
	}
}
