/*
 * Runs DatabaseWrapper on a fresh copy of stubs/db per test: connect() writes a system.xml with a
 * free port, sets the system properties DematClientImpl.startServer.configPath and DB.port, and
 * lets DatabaseWrapper.connect go through DematClientImpl, which starts the server the way the
 * program does. The first document model in config/documents/documents.xml (paye) and its first
 * état (bulletin) are the models every test queries, and shutdown() stops the server through the
 * wrapper's client after each test.
 */
package fr.quanenix.finances.cp.outil.common;

import static org.junit.Assert.*;

import com.obvevan.db.client.CollectionClient;
import com.obvevan.util.dbXMLException;

import fr.quanenix.finances.cp.outil.common.config.DocumentModel;
import fr.quanenix.finances.cp.outil.common.config.DocumentsModel;
import fr.quanenix.finances.cp.outil.common.config.DocumentsParser;
import fr.quanenix.finances.cp.outil.common.config.EtatModel;
import fr.quanenix.finances.cp.utils.Pair;

import java.io.File;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Vector;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * Les travaux de DatabaseWrapper sur une copie de la base exemple, au travers de DematClientImpl
 * qui démarre le serveur comme le fait le programme.
 */
public class DatabaseWrapperTest {
	private DatabaseWrapper wrapper;
	private DocumentModel paye;
	private EtatModel bulletin;
	/**
	 * Collects the messages connect reports through its first callback.
	 */
	private final List<String> messages = new ArrayList<String>();
	private Path db;

	@Before
	public void connect() throws Exception {
		db = Files.createTempDirectory("db");
		Path sample = Paths.get("stubs/db");
		try (java.util.stream.Stream<Path> s = Files.walk(sample)) {
			for (Path p : (Iterable<Path>) s::iterator) {
				Files.copy(p, db.resolve(sample.relativize(p).toString()), java.nio.file.StandardCopyOption.REPLACE_EXISTING);
			}
		}
		int port;
		try (ServerSocket free = new ServerSocket(0)) {
			port = free.getLocalPort();
		}
		File cfg = db.resolve("system.xml").toFile();
		Files.write(cfg.toPath(), ("<system><server port=\"" + port + "\"/><database home=\"" + db + "\"/></system>").getBytes());
		// Set before connect and left set for the rest of the JVM.
		System.setProperty("DematClientImpl.startServer.configPath", cfg.getPath());
		System.setProperty("DB.port", String.valueOf(port));

		DocumentsParser parser = new DocumentsParser();
		parser.parse(new File("config/documents/documents.xml"));
		paye = ((DocumentsModel) parser.getMarshallable()).getDocuments().get(0);
		bulletin = paye.getEtats().get(0);

		wrapper = new DatabaseWrapper();
		// The first callback records messages; the second does nothing.
		wrapper.connect(m -> messages.add(m), () -> { });
	}

	@After
	public void shutdown() throws Exception {
		wrapper.getClient().shutdown(0);
	}

	@Test
	public void connectStartsTheServer() throws Exception {
		assertEquals(Arrays.asList("Connecté"), messages);
		assertTrue(wrapper.canSearch(bulletin));
	}

	@Test
	public void ensureInitialisationAsksOnceAndRefusesCancel() throws Exception {
		// Array so the lambdas can count how often the password is asked for.
		int[] asked = { 0 };
		try {
			// A callback returning null is a refusal and yields ToolException with error code 1.
			wrapper.ensureInitialisation(id -> null);
			fail();
		} catch (ToolException e) {
			assertEquals(1, e.getErrorCode());
		}
		assertTrue(wrapper.ensureInitialisation(id -> { asked[0]++; return "secret"; }));
		assertTrue(wrapper.ensureInitialisation(id -> { asked[0]++; return "other"; }));
		// Once a password is set, later calls do not ask again: asked stays 1 and other is never
		// stored.
		assertEquals(1, asked[0]);
		// The stored value does not contain the entered text, yet checkUserPassword accepts it.
		assertFalse(wrapper.getUserPassword().contains("secret"));
		assertTrue(wrapper.checkUserPassword("secret"));
		assertFalse(wrapper.checkUserPassword("other"));
	}

	@Test(timeout = 60000)
	public void aServerThatCannotStartEndsTheProgram() throws Exception {
		// Starts the main window in a separate JVM with a config path that does not exist; the
		// program must exit with code 1 within 30 seconds, and the finally kills it if it did not.
		Process p = new ProcessBuilder(Paths.get(System.getProperty("java.home"), "bin", "java").toString(), "-cp",
		        System.getProperty("java.class.path"), "-DDematClientImpl.startServer.configPath=missing.xml",
		        "fr.quanenix.finances.cp.outil.ui.MainWindow").inheritIO().start();
		try {
			assertTrue(p.waitFor(30, TimeUnit.SECONDS));
			assertEquals(1, p.exitValue());
		} finally {
			p.destroyForcibly();
		}
	}

	@Test
	public void collectivitesBudgetsAndSearchRoots() throws Exception {
		Vector<Pair> colls = wrapper.getCollectivites(bulletin);
		assertEquals("1001", colls.get(0).key);
		assertEquals("2002", colls.get(1).key);
		// The collectivités come in the order 1001 then 2002, and there are exactly two.
		assertEquals(2, colls.size());
		assertEquals(2, wrapper.getBudgets(bulletin, colls.get(0)).size());
		assertEquals(1, wrapper.getBudgets(paye, colls.get(1)).size());
		CollectionClient[] roots = wrapper.getSearchRootCollection(bulletin, "1001", "02");
		// The budget's data collection comes first, then the collectivité's ref collection.
		assertEquals("/db/paye/bulletin/1001/data/bud-02", roots[0].getCanonicalName());
		assertEquals("/db/paye/bulletin/1001/ref", roots[1].getCanonicalName());
	}

	@Test
	public void specialKeys() throws Exception {
		assertEquals("2024", wrapper.getSpecialKey1(paye, "1001", "01").get(0).key);
		Vector<Pair> mois = wrapper.getSpecialKey2(paye, "1001", "01", "2024");
		assertEquals(2, mois.size());
	}

	@Test
	public void specialKeyCodesWithLetters() throws Exception {
		Path bud = db.resolve("paye/bulletin/1001/data/bud-01");
		// A budget document keyed by letters, year HS24 and month R1, alongside its special file.
		Files.write(bud.resolve("special/paye-hs.xml"),
		        "<data sp1-code=\"HS24\" sp1-desc=\"HS24\" sp2-code=\"R1\" sp2-desc=\"Rappel\"/>".getBytes());
		Files.write(bud.resolve("paye-hs.xml"), "<DocumentPaye schemaLocation=\"paye annee/HS24/ mois/R1/\"/>".getBytes());
		assertEquals("R1", wrapper.getSpecialKey2(paye, "1001", "01", "HS24").get(0).key);
		// Dropping year HS24 deletes both files and leaves 2024's two months intact.
		wrapper.dropBudgetOfCollectiviteOfDocument("HS24", "01", "1001", paye);
		assertFalse(Files.exists(bud.resolve("paye-hs.xml")));
		assertFalse(Files.exists(bud.resolve("special/paye-hs.xml")));
		assertEquals(2, wrapper.getSpecialKey2(paye, "1001", "01", "2024").size());
	}

	@Test
	public void dropLevels() throws Exception {
		CollectionClient bud = wrapper.getSearchRootCollection(bulletin, "1001", "01")[0];
		// With a month key only that month goes: one DocumentPaye and one month remain; the
		// three-key call below then removes the whole year.
		wrapper.dropBudgetOfCollectiviteOfDocument("2", "2024", "01", "1001", paye);
		assertEquals(1, bud.queryCollection("XPath", "/DocumentPaye", null).getCount());
		assertEquals(1, wrapper.getSpecialKey2(paye, "1001", "01", "2024").size());
		wrapper.dropBudgetOfCollectiviteOfDocument("2024", "01", "1001", paye);
		assertEquals(0, bud.queryCollection("XPath", "/DocumentPaye", null).getCount());
		assertEquals(0, wrapper.getSpecialKey1(paye, "1001", "01").size());

		// Then, coarser drops: budget 02 of 1001, the collectivité 1001, and the paye collection;
		// the system collection is refused with a message starting Interdiction.
		wrapper.dropBudgetOfCollectiviteOfDocument("02", "1001", "paye");
		assertEquals(1, wrapper.getBudgets(paye, new Pair("1001", "")).size());
		wrapper.dropCollectiviteOfDocument("1001", "paye");
		assertEquals(1, wrapper.getCollectivites(paye).size());
		try {
			wrapper.dropDocumentCollection("system");
			fail();
		} catch (dbXMLException e) {
			assertTrue(e.getMessage().startsWith("Interdiction"));
		}
		wrapper.dropDocumentCollection("paye");
		assertFalse(wrapper.canSearch(bulletin));
	}

	@Test
	public void cleanUpKeepsTheSystemCollections() throws Exception {
		// After initialisation, cleanUp leaves only config.data and system.
		wrapper.ensureInitialisation(id -> "secret");
		wrapper.cleanUp();
		assertEquals(Arrays.asList("config.data", "system"), Arrays.asList(wrapper.getClient().getDatabase().listCollections()));
	}
}
