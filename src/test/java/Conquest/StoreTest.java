/*
 * Exercises the SQL statement dialog, materializing a result table back into the database together
 * with its info file under TableInfo, re-running the query that made a stored table, and the table
 * figures kept in a cache file. The sql helper opens its own JDBC connection, apart from the
 * program's, so that each check reads what actually reached the database. Tests build on
 * Program.connected or MiningTest.mined and wait with Program.idle after each action that starts a
 * task.
 */
package Conquest;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.event.WindowEvent;
import java.io.File;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.Arrays;
import java.util.Hashtable;

import javax.swing.JFrame;
import javax.swing.JTable;
import javax.swing.table.DefaultTableModel;

import org.junit.jupiter.api.Test;

/**
 * SQL statements, materializing results, a stored table's original query, table figures kept between runs.
 */
class StoreTest {

	/**
	 * A statement that returns rows runs twice: once through execute, to learn that it returns
	 * rows, and again through executeQuery, to read them. Each row comes back as "column=value"
	 * pairs separated by spaces and ended by a newline. A statement that returns no rows runs once
	 * and gives "".
	 */
	static String sql(String query) throws Exception {
		try(Connection con = DriverManager.getConnection("jdbc:postgresql://"+Program.URL,Program.USER,Program.PASSWORD);
			Statement st = con.createStatement()){
			if(!st.execute(query))
				return "";
			ResultSet r = st.executeQuery(query);
			String s = "";
			while(r.next())
				for(int col=1;col<=r.getMetaData().getColumnCount();col++)
					s+=r.getMetaData().getColumnName(col)+"="+r.getString(col)+(col==r.getMetaData().getColumnCount() ? "\n" : " ");
			return s;
		}
	}

	/**
	 * Fills the statement dialog's text area and clicks the button at index 1 of its content pane.
	 * The wait afterwards lets the run finish before the test asserts.
	 */
	static void execute(Conquest_2 c,String statement) throws Exception {
		c.Gui.getJDialog13();
		c.Gui.jTextArea13.setText(statement);
		((javax.swing.JButton)c.Gui.jDialog13.getContentPane().getComponent(1)).doClick();
		Program.idle(c);
	}

	@Test
	void statementsShowRowsReconnectOrTheError() throws Exception {
		Conquest_2 c = Program.connected();
		execute(c,"SELECT item, price FROM purchase WHERE price > 4 ORDER BY pid");
		assertTrue(c.Gui.jDialog6.isVisible());
		JTable t = (JTable)c.Gui.jScrollPane12.getViewport().getView();
		assertEquals(4,t.getRowCount());
		assertEquals("wine",t.getValueAt(0,0));
		assertTrue(c.Gui.jTextPane5.getText().startsWith("Number of Rows: 4"));

		// A CREATE TABLE is expected to reconnect, so the new table appears, the table list
		// matches jList, and no task is left counted in working.
		execute(c,"CREATE TABLE extra (x INTEGER)");
		assertNotNull(c.getTable("extra"));
		assertEquals(c.jList.size(),c.Gui.jList4.getModel().getSize());
		assertEquals(0,c.working);

		// A failing statement is expected to show the database error in the result table's first
		// cell, and the statement itself in jTextPane5.
		execute(c,"SELECT nothing FROM purchase");
		t = (JTable)c.Gui.jScrollPane12.getViewport().getView();
		assertTrue(t.getValueAt(0,0).toString().contains("nothing"));
		assertEquals("SELECT nothing FROM purchase",c.Gui.jTextPane5.getText());
	}

	@Test
	void browserAndRulesAreMaterializedWithTheirOrigin() throws Exception {
		Conquest_2 c = MiningTest.mined(QueryTest.JOINED);
		c.Gui.materialize((JTable)c.Gui.jScrollPane7.getViewport().getView(),"patterns",Conquest_2.fromBrowser);
		Program.idle(c);
		Type.Table patterns = c.getTable("patterns");
		assertEquals(Conquest_2.fromBrowser,patterns.created);
		assertEquals("i=purchase.item:bread, purchase.item:milk support=3\n",sql("SELECT trim(frequent_itemset) AS i, support FROM patterns WHERE id_patterns=4"));
		assertEquals(Arrays.asList("id_patterns"),patterns.PrimaryKey);
		ParserXML info = new ParserXML();
		info.XMLRead("TableInfo/Info"+c.DB_URL.hashCode()+"_patterns.info");
		// The stored query lacks the space before the newline that JOINED carries after its WHERE
		// condition, so that space is removed before comparing.
		assertEquals(QueryTest.JOINED.replace(" \n","\n"),info.getData("query").trim());
		assertTrue(info.getData("infoFinded").contains("Number of Patterns: 7"));
		// A table materialized from the browser stores the text "null" as its confidence. A rule
		// table stores the minimum confidence it was generated with, 0.6 below.
		assertEquals("null",info.getData("confidence"));

		c.generateRules(0.6);
		c.Gui.materialize((JTable)c.Gui.jScrollPane17.getViewport().getView(),"strong",Conquest_2.fromRules);
		Program.idle(c);
		assertEquals(Conquest_2.fromRules,c.getTable("strong").created);
		assertTrue(sql("SELECT * FROM strong WHERE id_strong=0").contains("body=purchase.item:bread"));
		info = new ParserXML();
		info.XMLRead("TableInfo/Info"+c.DB_URL.hashCode()+"_strong.info");
		assertEquals("0.6",info.getData("confidence").trim());
	}

	@Test
	void originalQueryRerunsWhatMadeTheTable() throws Exception {
		Conquest_2 c = MiningTest.mined(QueryTest.JOINED);
		c.generateRules(0.6);
		c.Gui.materialize((JTable)c.Gui.jScrollPane17.getViewport().getView(),"strong",Conquest_2.fromRules);
		Program.idle(c);
		c.Gui.jDialog8.setVisible(false);
		c.Gui.jFrame.setVisible(false);
		// Clearing the query first lets the last check show that re-running the stored query does
		// not overwrite the text in the editor.
		Program.query(c,"");
		String edited = c.Gui.jTextPane.getText();
		Type.Table t = c.getTable("strong");
		// A left-button release on row 0 of the stored table is expected to show its info, with
		// the minimum confidence, and the button that re-runs it.
		ConnectTest.mouse(t,java.awt.event.MouseEvent.MOUSE_RELEASED,0,java.awt.event.MouseEvent.BUTTON1,1);
		Program.idle(c);
		assertTrue(c.Gui.jButton38.isVisible());
		assertTrue(c.Gui.jTextPane4.getText().contains("Minimum Confidence: 0.6"));
		c.Gui.jButton38.doClick();
		Program.idle(c);
		assertTrue(c.Gui.jDialog8.isVisible());
		assertTrue(c.Gui.jFrame.isVisible());
		assertEquals(4,((JTable)c.Gui.jScrollPane17.getViewport().getView()).getRowCount());
		assertEquals(edited,c.Gui.jTextPane.getText());
	}

	@Test
	void figuresAreKeptBetweenRuns() throws Exception {
		Conquest_2 c = Program.connected();
		// createNameCache gives the path of the cache file for this connection. A second Connect
		// is expected to write it.
		File cache = new File(c.createNameCache());
		c.Gui.jMenuItem.doClick();
		assertTrue(cache.exists());
		sql("INSERT INTO purchase VALUES (12,4,'wine',9,'red')");
		c.Gui.jMenuItem.doClick();
		Program.idle(c);
		assertFalse(c.co.resetCache);
		// the stored figures stand for the table, so the new row is not counted
		assertEquals(11,((Type.TableInfo)c.cacheTableInfo.get("purchase")).nelements);
		assertEquals(Arrays.asList("pid"),c.getTable("purchase").UnivocKey);

		cache.delete();
		// DO_NOTHING_ON_CLOSE stops Swing's own close action, so only the window's listeners act
		// on the closing event. They are expected to write the deleted cache file again.
		c.Gui.setDefaultCloseOperation(JFrame.DO_NOTHING_ON_CLOSE);
		c.Gui.dispatchEvent(new WindowEvent(c.Gui,WindowEvent.WINDOW_CLOSING));
		assertTrue(cache.exists());
	}

	@Test
	void infoFilesMarkCreatedTables() throws Exception {
		// loadSchema also empties TableInfo, so only the two info files written below are present
		// when the program connects.
		Program.loadSchema();
		Conquest_2 c = Program.start(Program.URL);
		Hashtable info = new Hashtable();
		info.put("query","MINE PATTERNS WITH SUPP>= 2 IN");
		info.put("infoFinded","x");
		new ParserXML().XMLWrite(info,"TableInfo/Info"+c.DB_URL.hashCode()+"_customer.info");
		// The first file, without a confidence key, marks customer as a browser table. The second
		// file, which has one, marks city as a rules table. purchase has no file and stays at 0.
		info.put("confidence","0.5");
		new ParserXML().XMLWrite(info,"TableInfo/Info"+c.DB_URL.hashCode()+"_city.info");
		c.Gui.jMenuItem.doClick();
		Program.idle(c);
		assertEquals(Conquest_2.fromBrowser,c.getTable("customer").created);
		assertEquals(Conquest_2.fromRules,c.getTable("city").created);
		assertEquals(0,c.getTable("purchase").created);
	}

	@Test
	void infoFilesKeepTheirText() throws Exception {
		Hashtable info = new Hashtable();
		String query = "MINE PATTERNS WITH SUPP>= 2 IN\nSELECT t.item\nFROM t\nWHERE t.note is not null AND t.shop='Bread & Wine'";
		info.put("query",query);
		new ParserXML().XMLWrite(info,"TableInfo/Infotext.info");
		ParserXML read = new ParserXML();
		read.XMLRead("TableInfo/Infotext.info");
		// The round trip must keep the "&", the quotes and the newlines. Trim allows whitespace
		// around the stored text.
		assertEquals(query,read.getData("query").trim());
	}

	@Test
	void materializerTypesFromRowZeroQuotesAndDottedNames() throws Exception {
		Conquest_2 c = Program.connected();
		JTable t = new JTable(new DefaultTableModel(new Object[][]{{1,"it's",2.5},{2,"b",3.0}},new Object[]{"id","t.item","t.price"}));
		c.Gui.materialize(t,"quoted",Conquest_2.fromBrowser);
		Program.idle(c);
		// Worked case: the column names become id_quoted, t_item and t_price. The apostrophe
		// survives, the strings come back blank-padded to a width of 8, and 3.0 reads back as 3.
		assertEquals("id_quoted=1 t_item=it's    t_price=2.5\nid_quoted=2 t_item=b       t_price=3\n",sql("SELECT * FROM quoted ORDER BY 1"));
		// The types come from the values in row 0: Integer gives integer, String gives character
		// and Double gives double precision.
		assertEquals("data_type=integer\ndata_type=character\ndata_type=double precision\n",
			sql("SELECT data_type FROM information_schema.columns WHERE table_name='quoted' ORDER BY ordinal_position"));
	}
}
