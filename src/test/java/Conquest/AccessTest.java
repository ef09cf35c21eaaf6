/*
 * Drives a Conquest_2 instance against a Microsoft Access file that each test builds, covering
 * connection, mining, materializing patterns and the discretization of a numeric field. access()
 * creates shop.mdb in the JUnit temporary directory through a UCanAccess JDBC URL and fills a
 * customer table and a purchase table. It then picks direct Access mode in the settings dialog and
 * clicks Connect. discretizeDialog() builds on access() by selecting purchase.price and opening
 * the discretize dialog. column() turns a whole query result into one string, so a full column can
 * be compared in a single assertion.
 */
package Conquest;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.Window;
import java.awt.event.MouseEvent;
import java.awt.geom.Point2D;
import java.io.File;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Hashtable;

import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JTable;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Access files through the JDBC-ODBC bridge stand-in, and discretizing a numeric field. Each test makes its
 * own .mdb file with UCanAccess.
 */
class AccessTest {

	/**
	 * JUnit injects a fresh directory for each test, so every test writes its own shop.mdb and no
	 * file carries over from another test.
	 */
	@TempDir
	Path dir;

	/**
	 * Returns a connected instance whose schema holds exactly the two tables created here; every
	 * Access test below starts from it or from discretizeDialog().
	 */
	Conquest_2 access() throws Exception {
		String file = dir.resolve("shop.mdb").toString();
		// newDatabaseVersion=V2003 tells UCanAccess to create the file in that Access format;
		// try-with-resources closes this connection before Conquest_2 opens the same file.
		try(Connection con = DriverManager.getConnection("jdbc:ucanaccess://"+file+";newDatabaseVersion=V2003");
			Statement st = con.createStatement()){
			st.execute("CREATE TABLE customer (cid INTEGER PRIMARY KEY, name TEXT(20))");
			st.execute("CREATE TABLE purchase (pid INTEGER PRIMARY KEY, cid INTEGER, item TEXT(20), price INTEGER)");
			for(String row : new String[]{"1,'Anna'","2,'Bruno'","3,'Carla'"})
				st.execute("INSERT INTO customer VALUES ("+row+")");
			// Customer 1 buys bread, milk and wine, customer 2 buys bread and milk, and customer 3
			// buys bread, wine and cheese; the prices 2, 1, 9, 2, 1, 2, 9, 5 are the values the
			// discretization tests bin.
			for(String row : new String[]{"1,1,'bread',2","2,1,'milk',1","3,1,'wine',9","4,2,'bread',2","5,2,'milk',1","6,3,'bread',2","7,3,'wine',9","8,3,'cheese',5"})
				st.execute("INSERT INTO purchase VALUES ("+row+")");
		}
		Program.clearFiles();
		Conquest_2 c = new Conquest_2();
		c.preferences();
		// The combo entry is selected by its visible text, and in this mode the text field takes a
		// file path rather than a server URL.
		c.Gui.jComboBox.setSelectedItem("Direct MS Access");
		c.Gui.jTextURL.setText(file);
		c.enterPreferences();
		// jMenuItem is the Connect/Disconnect item (see ConnectTest), so this click connects with
		// the settings just entered.
		c.Gui.jMenuItem.doClick();
		Program.idle(c);
		return c;
	}

	/**
	 * Appends column one of each row followed by ';', so rows 3, 2, 2 give "3;2;2;" and an empty
	 * result gives an empty string.
	 */
	static String column(Conquest_2 c,String query) throws Exception {
		ResultSet r = c.statement.executeQuery(query);
		String s = "";
		while(r.next())
			s+=r.getString(1)+";";
		return s;
	}

	@Test
	void accessFileConnectsMinesAndMaterializes() throws Exception {
		Conquest_2 c = access();
		assertEquals("MSAccess",c.dbmode);
		// The stored URL wraps the file path in an ODBC Access driver string, even though the
		// connection was chosen as direct Access.
		assertEquals("jdbc:odbc:Driver={Microsoft Access Driver (*.mdb)};DBQ="+dir.resolve("shop.mdb")+";DriverID=22;READONLY=false",c.DB_URL);
		assertEquals(2,c.jList.size());
		assertTrue(c.Gui.jWarning.getError().contains(c.ErrorMessage.get(6).toString()));
		// Access mode links tables by column name
		assertEquals(Arrays.asList("customer"),c.getTable("purchase").ForeignTable);
		// nelements in the cached table info equals the eight inserted purchase rows.
		assertEquals(8,((Type.TableInfo)c.cacheTableInfo.get("purchase")).nelements);

		Program.query(c,QueryTest.JOINED);
		c.inverseParser();
		// inverseParser writes the parsed query back with table names in square brackets, as
		// Access expects.
		assertTrue(c.Gui.jTextPane.getText().contains("\nFROM [customer], [purchase]\n"));
		c.Gui.mine();
		Program.idle(c);
		// Each entry is item ids followed by the support in brackets. Id 0 can only be bread, the
		// one item all three customers buy. The pairs with 1 and 2 cover bread with milk and bread
		// with wine, and cheese, bought once, does not appear.
		assertEquals(Arrays.asList("0 (3)","1 (2)","2 (2)","0 1 (2)","0 2 (2)"),c.cSPQL.Result);

		// Stores the browser's pattern table as a new database table named pats, marked as created
		// from the browser.
		c.Gui.materialize((JTable)c.Gui.jScrollPane7.getViewport().getView(),"pats",Conquest_2.fromBrowser);
		Program.idle(c);
		assertEquals(Conquest_2.fromBrowser,c.getTable("pats").created);
		// Reading support back in id order gives the five mined supports in the order listed
		// above.
		assertEquals("3;2;2;2;2;",column(c,"SELECT support FROM [pats] ORDER BY id_pats"));

		StoreTest.execute(c,"SELECT COUNT(*) FROM [purchase]");
		// The SQL result appears in the JTable inside jScrollPane12, and its first cell is the
		// eight purchases.
		assertEquals("8",((JTable)c.Gui.jScrollPane12.getViewport().getView()).getValueAt(0,0));
	}

	@Test
	void browseChoosesAnMdbFile() throws Exception {
		Conquest_2 c = new Conquest_2();
		c.preferences();
		File mdb = dir.resolve("other.mdb").toFile();
		mdb.createNewFile();
		JDialog settings = c.Gui.jDialog;
		// The Browse button is reached by position in the settings dialog and clicked with
		// invokeLater, so the test thread stays free to look for the chooser window it opens.
		SwingUtilities.invokeLater(() -> ((javax.swing.JButton)settings.getContentPane().getComponent(0).getComponentAt(0,0).getParent().getComponent(5)).doClick());
		JFileChooser chooser = null;
		// Polls up to 50 times, 100 ms apart (about five seconds), for a visible dialog whose
		// content pane holds a JFileChooser.
		for(int t=0;t<50 && chooser==null;t++){
			Thread.sleep(100);
			for(Window w : Window.getWindows())
				if(w.isVisible() && w instanceof JDialog && ((JDialog)w).getContentPane().getComponentCount()>0 && ((JDialog)w).getContentPane().getComponent(0) instanceof JFileChooser)
					chooser = (JFileChooser)((JDialog)w).getContentPane().getComponent(0);
		}
		assertNotNull(chooser);
		// The chooser's filter must accept the .mdb file and reject a .txt name.
		assertTrue(chooser.getFileFilter().accept(mdb));
		assertFalse(chooser.getFileFilter().accept(new File("x.txt")));
		final JFileChooser ch = chooser;
		// Selection and approval run on the event thread; the following sleep gives the chosen
		// path time to reach jTextURL.
		SwingUtilities.invokeAndWait(() -> {ch.setSelectedFile(mdb); ch.approveSelection();});
		Thread.sleep(300);
		assertEquals(mdb.getPath(),c.Gui.jTextURL.getText());
	}

	/** Selects purchase.price and opens the discretize dialog, as a user does. */
	Conquest_2 discretizeDialog() throws Exception {
		Conquest_2 c = access();
		Type.Table t = c.getTable("purchase");
		c.maximizeTable(t);
		// Row 4 of the table list is price, because row 0 is the table name followed by pid, cid,
		// item and price.
		ConnectTest.mouse(t,MouseEvent.MOUSE_RELEASED,4,MouseEvent.BUTTON1,1);
		Thread.sleep(500);
		// The discretize item is enabled for the numeric price field; ConnectTest shows it
		// disabled for the text field item.
		assertTrue(c.Gui.jMenuItem3.isEnabled());
		c.Gui.jMenuItem3.doClick();
		assertTrue(c.Gui.jDialog9.isVisible());
		return c;
	}

	@Test
	void discretizeAddsAndFillsTheColumn() throws Exception {
		Conquest_2 c = discretizeDialog();
		c.Gui.jTextField6.setText("3");
		c.Gui.previewDiscretization();
		assertEquals(3,c.Gui.jList2.getModel().getSize());
		assertEquals("From: 1 - To: 4",c.Gui.jList2.getModel().getElementAt(0));
		c.Gui.jComboBox4.setSelectedItem("AVERAGE");
		// The name defaults to price_bin, and the statement joins field, table, bin count and
		// smoothing method on separate lines for parseDiscretization.
		assertEquals("DISCRETIZE price AS price_bin\nFROM purchase\nIN 3 EQUALWIDTH BINS\nSMOOTINGH BY AVERAGE",c.Gui.discretizeStatement());
		((javax.swing.JButton)((java.awt.Container)c.Gui.jDialog9.getContentPane().getComponent(0)).getComponent(15)).doClick();
		Program.idle(c);
		// The added column grows the list to six entries, with price_bin at index 5 after the
		// table name and four fields.
		assertEquals(6,c.getTable("purchase").getModel().getSize());
		assertEquals("price_bin",c.getTable("purchase").getModel().getElementAt(5));
		// Prices 1 and 2 share the first bin and are all written as 1.5, while 9 and 5 land in
		// bins of their own and keep their values.
		assertEquals("1.5;1.5;9.0;1.5;1.5;1.5;9.0;5.0;",column(c,"SELECT price_bin FROM [purchase] ORDER BY pid"));
	}

	@Test
	void smoothingsAndCustomIntervalsWriteTheirValues() throws Exception {
		Conquest_2 c = discretizeDialog();
		// With method index 2, each range typed into the two fields is added as one interval by
		// the dialog's button, giving the explicit interval list in the statement.
		c.Gui.jComboBox3.setSelectedIndex(2);
		for(String [] i : new String[][]{{"0","3"},{"3","10"}}){
			c.Gui.jTextField7.setText(i[0]);
			c.Gui.jTextField8.setText(i[1]);
			((javax.swing.JButton)((java.awt.Container)c.Gui.jDialog9.getContentPane().getComponent(0)).getComponent(9)).doClick();
		}
		assertEquals(2,c.Gui.jList2.getModel().getSize());
		c.Gui.jTextField9.setText("band");
		assertTrue(c.Gui.discretizeStatement().contains("\nIN (0.0,3.0),(3.0,10.0) BINS\nSMOOTINGH BY BIN BOUNDARIES"));
		c.parseDiscretization(c.Gui.discretizeStatement());
		Program.idle(c);
		// Bin-boundary smoothing writes each row's interval as text: prices 1 and 2 fall in "0 -
		// 3", and 9 and 5 fall in "3 - 10".
		assertEquals("0 - 3;0 - 3;3 - 10;0 - 3;0 - 3;0 - 3;3 - 10;3 - 10;",column(c,"SELECT band FROM [purchase] ORDER BY pid"));

		c.selJList = c.getTable("purchase");
		c.parseDiscretization("DISCRETIZE price AS many\nFROM purchase\nIN 2 EQUALWIDTH BINS\nSMOOTINGH BY COUNT");
		Program.idle(c);
		// bins [1, 5.5) and [5.5, 10): the first holds 1 twice, 2 three times and 5
		assertEquals("6.0;6.0;2.0;6.0;6.0;6.0;2.0;6.0;",column(c,"SELECT many FROM [purchase] ORDER BY pid"));
	}

	@Test
	void missingBinsShowTheParameterError() throws Exception {
		Conquest_2 c = discretizeDialog();
		c.Gui.jTextField6.setText("");
		// An empty bin count makes parseDiscretization open the error dialog ending in "Parameter
		// Error" and add no column, so purchase keeps its five list entries.
		c.parseDiscretization(c.Gui.discretizeStatement());
		assertTrue(c.Gui.jDialog5.isVisible());
		assertTrue(c.Gui.jTextArea5.getText().endsWith("Parameter Error"));
		assertEquals(5,c.getTable("purchase").getModel().getSize());
	}

	@Test
	void intervalsOfEachMethod() throws Exception {
		Conquest_2 c = new Conquest_2();
		// Discretization collects the intervals as Point2D values, with x as the start and y as
		// the end.
		c.Discretization = new ArrayList();
		// With last argument 0, the range 0 to 10 is cut into four equal widths of 2.5.
		c.createIntervalDiscretization(0,10,4,0);
		assertEquals(Arrays.asList(new Point2D.Double(0,2.5),new Point2D.Double(2.5,5),new Point2D.Double(5,7.5),new Point2D.Double(7.5,10)),c.Discretization);
		c.InfoGraph = new Hashtable();
		for(String v : new String[]{"1","2","3","4"})
			c.InfoGraph.put(v,2);
		// With last argument 1, the cuts follow InfoGraph counts: values 1 to 4 with count 2 each
		// make eight in all, so two bins of four are cut at 3.
		c.createIntervalDiscretization(1,5,2,1);
		assertEquals(Arrays.asList(new Point2D.Double(1,3),new Point2D.Double(3,5)),c.Discretization);
		// counts that do not divide evenly still give the bins asked for
		c.InfoGraph.remove("4");
		c.createIntervalDiscretization(1,4,2,1);
		assertEquals(Arrays.asList(new Point2D.Double(1,3),new Point2D.Double(3,4)),c.Discretization);
		c.InfoGraph.put("1",1);
		c.InfoGraph.put("2",1);
		c.InfoGraph.put("3",1);
		// With counts 1, 1 and 1 for values 1 to 3, the cut moves to 2, giving (1,2) and (2,4).
		c.createIntervalDiscretization(1,4,2,1);
		assertEquals(Arrays.asList(new Point2D.Double(1,2),new Point2D.Double(2,4)),c.Discretization);
		c.Discretization = new ArrayList();
		c.Gui.getJDialog9();
		// With last argument 2, each call appends its own range as one interval; once getJDialog9
		// has built the dialog, each call also adds a row to jList2.
		c.createIntervalDiscretization(0,3,1,2);
		c.createIntervalDiscretization(3,10,1,2);
		assertEquals(Arrays.asList(new Point2D.Double(0,3),new Point2D.Double(3,10)),c.Discretization);
		assertEquals(2,c.Gui.jList2.getModel().getSize());
	}
}
