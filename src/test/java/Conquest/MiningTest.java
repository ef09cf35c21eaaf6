/*
 * Runs the mining path end to end on the PostgreSQL test data. It covers the mining view with
 * transactions and item attributes, the dataset files SpqlManager writes, reuse of cached files,
 * error dialogs, the pattern browser, rules and the constraint string sent to the miner. mined()
 * connects, enters a query, mines and waits; shown() unwraps the JTable in a scroll pane; file()
 * reads a whole file as text. spql() builds a SpqlManager from Program's connection settings, so
 * its execute results and files can be checked without the GUI.
 */
package Conquest;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Arrays;

import javax.swing.JTable;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Mining view, mining with the miner stand-in, the pattern browser and the rules. PATH reaches stubs/.
 */
class MiningTest {

	static final String QUERY = QueryTest.JOINED;

	static Conquest_2 mined(String query) throws Exception {
		Conquest_2 c = Program.connected();
		Program.query(c,query);
		c.Gui.mine();
		Program.idle(c);
		return c;
	}

	static JTable shown(javax.swing.JScrollPane s){
		return (JTable)s.getViewport().getView();
	}

	static String file(String name) throws Exception {
		return new String(Files.readAllBytes(Paths.get(name)));
	}

	@Test
	void miningViewShowsTransactionsAndItemAttributes() throws Exception {
		Conquest_2 c = Program.connected();
		Program.query(c,QUERY);
		// Under this setting each item's attribute is the sum of its prices, as the checks below
		// show: wine 9+9=18 and bread 2×4=8.
		c.resolveAttribute.put("purchase.price",6);
		c.Gui.miningView();
		Program.idle(c);
		assertSame(c.Gui.jPanel16,c.Gui.jTabbedPane.getSelectedComponent());
		// Purchases grouped by customer give four transactions of two or three items.
		assertEquals("Number of Transactions: 4   Maximum lenght: 3   Minimum lenght: 2   Average lenght: 3",c.Gui.jLabel18.getText());
		JTable t = shown(c.Gui.jScrollPane5);
		assertEquals(4,t.getRowCount());
		assertEquals("bread, milk, wine",t.getValueAt(0,0));
		JTable a = shown(c.Gui.jScrollPane6);
		assertEquals(Arrays.asList("id","item","purchase.price"),Arrays.asList(a.getColumnName(0),a.getColumnName(1),a.getColumnName(2)));

		// the files SpqlManager wrote: the item map, a transaction a line, the summed prices by item id
		String name = c.createNameDataset(true);
		java.util.List<String> labels = new java.util.ArrayList<>();
		// Each .imap line is an id and a label split at the first space, and the label carries the
		// column name and a (_2_) suffix.
		for(String line : file(name+".imap").split("\n"))
			labels.add(line.split(" ",2)[1]);
		assertEquals(new java.util.TreeSet<>(Arrays.asList("purchase.item:bread(_2_)","purchase.item:milk(_2_)","purchase.item:wine(_2_)","purchase.item:cheese(_2_)")),new java.util.TreeSet<>(labels));
		String [] lines = file(name+".txt").split("\n");
		assertEquals(4,lines.length);
		String first = "";
		// Ids are mapped to labels by position, so id n must be the n-th .imap line; the third
		// transaction reads bread, wine, cheese.
		for(String id : lines[2].split(" "))
			first+=labels.get(Integer.parseInt(id)).replaceAll("purchase.item:|\\(_2_\\)","")+" ";
		assertEquals("bread wine cheese ",first);
		// The .att file holds one space-separated value per item id, so the id's position in
		// labels selects that item's sum.
		String [] sums = file(name+"_"+c.createNameAttribute()+".att").trim().split(" ");
		assertEquals("18.0",sums[labels.indexOf("purchase.item:wine(_2_)")]);
		assertEquals("8.0",sums[labels.indexOf("purchase.item:bread(_2_)")]);
		assertEquals(18.0,a.getValueAt(labels.indexOf("purchase.item:wine(_2_)"),2));
	}

	@Test
	void datasetKeepsEachColumnsItemsAndAttributes() throws Exception {
		Conquest_2 c = Program.connected();
		// ITEM in another order than SELECT: each value keeps its own column's id
		Program.query(c,"MINE PATTERNS WITH SUPP>= 2 IN\nSELECT customer.cid, purchase.item, purchase.color\nFROM customer, purchase\n"+
			"WHERE purchase.cid=customer.cid \nTRANSACTION customer.cid\nITEM purchase.color, purchase.item");
		c.Gui.miningView();
		Program.idle(c);
		// Each transaction keeps both columns' values, each under its own column prefix, which the
		// regex strips before comparing.
		assertEquals("bread, white, milk, wine, red",shown(c.Gui.jScrollPane5).getValueAt(0,0).toString().replaceAll("purchase.(item|color):",""));

		// attributes typed in another order than the fields', a summed number after a text, whose
		// query lists the items in another order: the columns follow the fields
		Program.query(c,QUERY.replace("price","price, purchase.color").replace("ATTRIBUTE purchase.price, purchase.color","ATTRIBUTE purchase.color, purchase.price, purchase.item"));
		c.resolveAttribute.put("purchase.price",6);
		c.Gui.miningView();
		Program.idle(c);
		// Adding attributes leaves the item map at four entries, one per item.
		assertEquals(4,file(c.createNameDataset(true)+".imap").split("\n").length);
		JTable a = shown(c.Gui.jScrollPane6);
		assertEquals(Arrays.asList("purchase.item","purchase.price","purchase.color"),Arrays.asList(a.getColumnName(2),a.getColumnName(3),a.getColumnName(4)));
		for(int row=0;row<4;row++){
			String item = a.getValueAt(row,1).toString();
			// Column 2 shows purchase.item as an attribute, and its text starts with the row's own
			// item.
			assertEquals(item,a.getValueAt(row,2).toString().split(" ")[0]);
			// Sums per item: wine 9+9=18, cheese 5+5=10, bread 2×4=8 and milk 1×3=3.
			assertEquals(item.equals("wine") ? 18.0 : item.equals("cheese") ? 10.0 : item.equals("bread") ? 8.0 : 3.0,a.getValueAt(row,3),item);
			assertEquals(item.equals("wine") ? "red" : item.equals("cheese") ? "yellow" : "white",a.getValueAt(row,4).toString().split(" ")[0],item);
		}

		// the latest value of each item, chosen in the field's popup
		Program.query(c,QUERY);
		c.findConflict();
		QueryTest.pick(c,"purchase",4,6);
		// After the pick, the code stored under purchase.price is 1 instead of the 6 used above.
		assertEquals(1,c.resolveAttribute.get("purchase.price"));
		c.Gui.miningView();
		Program.idle(c);
		a = shown(c.Gui.jScrollPane6);
		assertEquals(4,a.getRowCount());
		for(int row=0;row<4;row++){
			String item = a.getValueAt(row,1).toString();
			// Each item now shows one price instead of a sum: wine 9, cheese 5, bread 2 and milk
			// 1.
			assertEquals(item.equals("wine") ? 9.0 : item.equals("cheese") ? 5.0 : item.equals("bread") ? 2.0 : 1.0,a.getValueAt(row,2),item);
		}
	}

	/**
	 * A single-table query ordered by customer with an empty CONSTRAINED BY clause; the failure
	 * test edits it with replace so that each run breaks in one way.
	 */
	static final String BY_CUSTOMER = "MINE PATTERNS WITH SUPP>= 2 IN\nSELECT purchase.cid, purchase.item, purchase.price\nFROM purchase\nORDER BY purchase.cid\n"+
		"TRANSACTION purchase.cid\nITEM purchase.item\nATTRIBUTE purchase.price\nCONSTRAINED BY";

	static SpqlManager spql(){
		return new SpqlManager("jdbc:postgresql://"+Program.URL,"org.postgresql.Driver",Program.USER,Program.PASSWORD);
	}

	@Test
	void queryFilesAndPartitionsGiveTheWholeDataset(@TempDir Path dir) throws Exception {
		Program.loadSchema();
		Path query = dir.resolve("query.spql");
		Files.write(query,BY_CUSTOMER.getBytes());
		SpqlManager m = spql();
		// read from a file, with no attribute codes: each item keeps its first price
		assertTrue(m.execute(new String[]{query.toString(),dir.resolve("d").toString(),"a"},true,false,0));
		// resultDataset holds one transaction per customer, four in all, and the first attribute
		// list has one price for each of the four items.
		assertEquals(4,m.resultDataset.size());
		assertEquals(Arrays.asList(2.0,1.0,9.0,5.0),m.resultAttribute.get(0));
		// one subquery a customer, on a query with ORDER BY and no WHERE
		m.enableSuddivision();
		// With enableSuddivision the same rows are read through subqueries, and the .txt file must
		// match, line for line, the one written in a single pass.
		assertTrue(m.execute(new String[]{BY_CUSTOMER,dir.resolve("p").toString(),"a"},false,false,0));
		assertEquals(Files.readAllLines(dir.resolve("d.txt")),Files.readAllLines(dir.resolve("p.txt")));
	}

	@Test
	void failedDatasetRunsReturnFalseAndCloseTheirConnection(@TempDir Path dir) throws Exception {
		Program.loadSchema();
		SpqlManager m = spql();
		String name = dir.resolve("d").toString();
		// Without an ITEM clause, execute returns false.
		assertFalse(m.execute(new String[]{BY_CUSTOMER.replace("\nITEM purchase.item",""),name,"a"},false,false,0));

		// Counts the current user's sessions in pg_stat_activity before and after a failing run.
		// The run's ITEM names purchase.color, a column the SELECT does not list. The loop waits
		// up to about a second for the count to return to its earlier value, which shows the run's
		// connection was closed.
		String count = "SELECT count(*) FROM pg_stat_activity WHERE usename=current_user";
		String before = StoreTest.sql(count);
		assertFalse(m.execute(new String[]{BY_CUSTOMER.replace("ITEM purchase.item","ITEM purchase.color"),name,"a"},false,false,0));
		for(int t=0;t<10 && !StoreTest.sql(count).equals(before);t++)
			Thread.sleep(100);
		assertEquals(before,StoreTest.sql(count));

		// a dataset file that cannot be written
		assertFalse(m.execute(new String[]{BY_CUSTOMER,dir.resolve("none/d").toString(),"a"},false,false,0));
		// the split by customer fails, as SELECT DISTINCT cannot order by the second column
		m.enableSuddivision();
		assertFalse(m.execute(new String[]{BY_CUSTOMER.replace("purchase.cid\n","purchase.cid, purchase.pid\n").replace("SELECT purchase.cid","SELECT purchase.cid, purchase.pid"),name,"a"},false,false,0));
	}

	@Test
	void cachedDatasetFilesAreReused() throws Exception {
		Conquest_2 c = Program.connected();
		Program.query(c,QUERY);
		c.Gui.miningView();
		Program.idle(c);
		String name = c.createNameDataset(true);
		// fromCache returns 0 while both files exist, 1 once the .att file is deleted, and 2 once
		// the .txt file is gone as well.
		assertEquals(0,c.da.fromCache());
		new File(name+"_"+c.createNameAttribute()+".att").delete();
		assertEquals(1,c.da.fromCache());
		new File(name+".txt").delete();
		assertEquals(2,c.da.fromCache());
		// an attribute-only change keeps the dataset name and makes a new attribute name
		String attribute = c.createNameAttribute();
		c.resolveAttribute.put("purchase.price",3);
		assertEquals(name,c.createNameDataset(true));
		assertNotEquals(attribute,c.createNameAttribute());
	}

	@Test
	void incompleteQueryShowsTheErrorDialog() throws Exception {
		Conquest_2 c = Program.connected();
		// Without TRANSACTION, miningView opens the error dialog, whose text starts with
		// ErrorMessage entry 5.
		Program.query(c,"MINE PATTERNS WITH SUPP>= 2 IN\nSELECT purchase.item\nFROM purchase\nITEM purchase.item");
		c.Gui.miningView();
		Program.idle(c);
		assertTrue(c.Gui.jDialog5.isVisible());
		assertTrue(c.Gui.jTextArea5.getText().startsWith(c.ErrorMessage.get(5).toString()));
	}

	@Test
	void mineOpensTheBrowserWithConstrainedPatterns() throws Exception {
		Conquest_2 c = mined(QUERY+"\nCONSTRAINED BY Sum(purchase.price)>=3 AND Min(purchase.price)>=1 AND Max(purchase.price)<=9");
		assertTrue(c.Gui.jDialog8.isVisible());
		// bread (2) and milk (1) alone fall under the sum
		assertEquals(Arrays.asList("2 (2)","3 (2)","0 1 (3)","0 2 (2)","0 3 (2)"),c.cSPQL.Result);
		JTable t = shown(c.Gui.jScrollPane7);
		// Each aggregate in the constraints adds a browser column: 3 for the sum, then 4 and 5 for
		// the minimum and maximum; row 3, bread with wine, sums 2+9=11.
		assertEquals("Sum purchase.price",t.getColumnName(3));
		assertEquals("purchase.item:bread, purchase.item:milk",t.getValueAt(2,1));
		assertEquals(3,t.getValueAt(2,2));
		assertEquals(11.0,t.getValueAt(3,3));
		// the smallest and largest price of bread and milk, and of bread and wine
		assertEquals(Arrays.asList(1.0,2.0,2.0,9.0),Arrays.asList(t.getValueAt(2,4),t.getValueAt(2,5),t.getValueAt(3,4),t.getValueAt(3,5)));
		assertTrue(c.Gui.jTextPane6.getText().startsWith("Number of Patterns: 5\nMaximum lenght: 2\nMinimum lenght: 1"));
	}

	@Test
	void browserSwitchesViewsNamesAndSorts() throws Exception {
		Conquest_2 c = mined(QUERY);
		// jMenuItem1's label names the view it switches to, so it alternates between the item and
		// itemset labels at each click.
		assertEquals(Conquest_2.ItemView,c.Gui.jMenuItem1.getText());
		c.Gui.jMenuItem1.doClick();
		JTable items = shown(c.Gui.jScrollPane7);
		assertEquals(10,items.getRowCount());
		assertEquals(Arrays.asList("id","item","purchase.price"),Arrays.asList(items.getColumnName(0),items.getColumnName(1),items.getColumnName(2)));
		assertEquals(Conquest_2.ItemsetView,c.Gui.jMenuItem1.getText());
		c.Gui.jMenuItem1.doClick();
		assertEquals(7,shown(c.Gui.jScrollPane7).getRowCount());

		// jMenuItem2 switches patterns to plain item names, its label then offers the field-name
		// form, and the view item is reset.
		c.Gui.jMenuItem2.doClick();
		assertEquals(Conquest_2.AFieldName,c.Gui.jMenuItem2.getText());
		JTable sets = shown(c.Gui.jScrollPane7);
		assertEquals("bread, milk",sets.getValueAt(4,1));
		assertEquals(Conquest_2.ItemView,c.Gui.jMenuItem1.getText());

		// Sorting on the support column gives 4, 3, 3, 2, 2, 2, 2; sorting on the item column puts
		// cheese first and "bread, milk" last.
		c.Gui.sort(sets,2,1);
		assertEquals(Arrays.asList(4,3,3,2,2,2,2),Arrays.asList(sets.getValueAt(0,2),sets.getValueAt(1,2),sets.getValueAt(2,2),sets.getValueAt(3,2),sets.getValueAt(4,2),sets.getValueAt(5,2),sets.getValueAt(6,2)));
		c.Gui.sort(sets,1,3);
		assertEquals("cheese",sets.getValueAt(0,1));
		assertEquals("bread, milk",sets.getValueAt(6,1));
	}

	@Test
	void rulesBelowTheConfidenceAreLeftOut() throws Exception {
		Conquest_2 c = mined(QUERY);
		c.Gui.getJDialog11();
		c.Gui.jTextField11.setText("0.6");
		((javax.swing.JButton)((java.awt.Container)c.Gui.jDialog11.getContentPane().getComponent(0)).getComponent(3)).doClick();
		Program.idle(c);
		assertTrue(c.Gui.jFrame.isVisible());
		assertEquals("Minimum Confidence: 0.6",c.Gui.jLabel26.getText());
		JTable r = shown(c.Gui.jScrollPane17);
		assertEquals(4,r.getRowCount());
		for(int row=0;row<4;row++)
			assertTrue((Double)r.getValueAt(row,4)>=0.6);
		assertEquals("purchase.item:bread",r.getValueAt(0,1));
		assertEquals("purchase.item:milk ",r.getValueAt(0,2));
		assertEquals(3,r.getValueAt(0,3));
		// The first rule, bread to milk, has support 3 and confidence 3/4 = 0.75, with bread
		// present in all four transactions.
		assertEquals(0.75,r.getValueAt(0,4));
	}

	@Test
	void buildConstraintWritesEveryFormForTheMiner() throws Exception {
		Conquest_2 c = mined(QUERY.replace("price","price, purchase.color")+"\nCONSTRAINED BY Lenght>=2 AND Sum(purchase.price)>=3"+
			" AND Subset_of({purchase.item:bread, purchase.item:wine, purchase.item:cheese}) AND Attribute_Superset_of(purchase.color,{red})");
		// "sigma 2" carries the minimum support, followed by one token per constraint with
		// bracketed arguments: SUM_GE gets attribute index 0 (price) and bound 3, and SUBSET_OF
		// gets the ids of bread, wine and cheese.
		assertEquals("sigma 2 LENGHT_GE [2] SUM_GE [0,3] SUBSET_OF [0,2,3]ATTRIBUTE_SUPERSET_OF [1,5]",c.buildConstraint());
		assertEquals(Arrays.asList("0 2 (2)"),c.cSPQL.Result);
		// Support typed as a percentage is taken over four transactions, 50% giving 2, while text
		// that is not a number gives 1.
		c.Gui.jTextField4.setText("50%");
		assertTrue(c.buildConstraint().startsWith("sigma 2 "));
		c.Gui.jTextField4.setText("x");
		assertTrue(c.buildConstraint().startsWith("sigma 1 "));
	}
}
