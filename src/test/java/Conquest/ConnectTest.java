/*
 * Checks Conquest_2 against the PostgreSQL test database: start-up, connection settings, connect
 * and disconnect, clicks on table lists, dragging and rolling tables, the progress window, cached
 * field figures and join generation. Tests that need data start from Program.connected(), which
 * yields an instance showing three tables, among them purchase, customer and city. The static
 * mouse helper turns a list row into a point and dispatches a synthetic MouseEvent on the list, so
 * tables can be clicked without a screen robot. AccessTest reuses that helper.
 */
package Conquest;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.Point;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Arrays;

import javax.swing.JTable;

import org.junit.jupiter.api.Test;

/**
 * Start, connection settings, connect and disconnect, browse, arrange, warnings and progress.
 */
class ConnectTest {

	/**
	 * Offsets 5 and 3 place the click inside the row's cell rather than on its corner.
	 * dispatchEvent runs the list's listeners at once on the calling thread, so the effects are
	 * visible right after the call.
	 */
	static void mouse(Type.Table t,int id,int row,int button,int clicks){
		Point p = t.indexToLocation(row);
		t.dispatchEvent(new MouseEvent(t,id,System.currentTimeMillis(),0,p.x+5,p.y+3,clicks,false,button));
	}

	@Test
	void startOpensTheMainWindow() throws Exception {
		Conquest_2 c = new Conquest_2();
		assertTrue(c.Gui.isVisible());
		assertSame(c.Gui.jJMenuBar,c.Gui.getJMenuBar());
		assertEquals("Connect",c.Gui.jMenuItem.getText());
		assertEquals("Schema",c.Gui.jTabbedPane.getTitleAt(0));
		assertEquals("Mining view",c.Gui.jTabbedPane.getTitleAt(1));
		assertSame(c.Gui.jDesktopPane,c.Gui.jSplitPane2.getRightComponent());
		assertEquals(5,c.Gui.jTabbedPane1.getTabCount());
		// The constraint collection and its order list must hold the same number of entries.
		assertEquals(c.constraintOrder.size(),c.constraint.size());
	}

	@Test
	void settingsAreKeptAndReshown() throws Exception {
		Conquest_2 c = Program.start("localhost:5432/somewhere");
		assertEquals("jdbc:postgresql://localhost:5432/somewhere",c.DB_URL);
		assertEquals("org.postgresql.Driver",c.DB_DRIVER);
		assertEquals(Program.USER,c.DB_UTENTE);
		assertTrue(c.Gui.jMenu.isEnabled());
		assertFalse(c.Gui.jDialog.isVisible());
		// Clearing the field before reopening preferences shows that the stored URL is written
		// back into it; the menu stays disabled while the dialog is open.
		c.Gui.jTextURL.setText("");
		c.preferences();
		assertFalse(c.Gui.jMenu.isEnabled());
		assertTrue(c.Gui.jDialog.isVisible());
		assertEquals("localhost:5432/somewhere",c.Gui.jTextURL.getText());
		// Confirms the settings, which closes the dialog again.
		c.enterPreferences();
	}

	@Test
	void connectDrawsTheSchemaAndDisconnectEmptiesIt() throws Exception {
		Conquest_2 c = Program.connected();
		assertEquals("Disconnect",c.Gui.jMenuItem.getText());
		assertEquals(3,c.jList.size());
		// Each of the three tables becomes one component on the desktop and one name in jList4.
		assertEquals(3,c.Gui.jDesktopPane.getComponentCount());
		assertEquals(3,c.Gui.jList4.getModel().getSize());
		assertTrue(c.Gui.jTextPane2.getText().contains("Number of Tables: 3"));
		assertEquals(0,c.working);
		Type.Table purchase = c.getTable("purchase");
		// The list model holds the table name at index 0 and the fields after it in column order.
		assertEquals(Arrays.asList("purchase","pid","cid","item","price","color"),Arrays.asList(purchase.getModel().getElementAt(0),purchase.getModel().getElementAt(1),purchase.getModel().getElementAt(2),purchase.getModel().getElementAt(3),purchase.getModel().getElementAt(4),purchase.getModel().getElementAt(5)));
		assertEquals(Arrays.asList("customer"),purchase.ForeignTable);
		assertEquals(Arrays.asList("pid"),purchase.PrimaryKey);
		// a table is as wide as its longest entry
		assertTrue(purchase.getWidth()>=purchase.getFontMetrics(purchase.getFont()).stringWidth("purchase"));
		// and a key field's icons leave its name room: city.cityname is primary and unique
		Type.Table city = c.getTable("city");
		assertEquals(Arrays.asList("cityname"),city.PrimaryKey);
		assertTrue(city.UnivocKey.contains("cityname"));
		assertTrue(city.getCellRenderer().getListCellRendererComponent(city,"cityname",1,false,false).getPreferredSize().width<=city.getWidth());
		// the foreign key line starts at the row of purchase.cid
		c.maximizeTable(purchase);
		// With row height h, y1 must equal the table top plus 2h plus h/2, the vertical middle of
		// the cid row at index 2.
		assertEquals(2,c.getIndex(purchase,"cid"));
		double row = purchase.getFontMetrics(purchase.getFont()).getHeight();
		Type.Table customer = c.getTable("customer");
		assertEquals(purchase.getY()+row*2+row/2,c.getLine(purchase,2,customer,0).y1,0.01);

		// Disconnect clears the table list, the desktop and jList4, and resets the summary text.
		c.Gui.jMenuItem.doClick();
		assertEquals("Connect",c.Gui.jMenuItem.getText());
		assertEquals(0,c.jList.size());
		assertEquals(0,c.Gui.jDesktopPane.getComponentCount());
		assertEquals(0,c.Gui.jList4.getModel().getSize());
		assertEquals("Disconnected",c.Gui.jTextPane2.getText());
	}

	@Test
	void wrongSettingsShowWarningTwo() throws Exception {
		// A database name that does not exist makes connect fail: no tables are loaded, the
		// warning shows ErrorMessage entry 2 but not entry 1, and working is back to 0.
		Conquest_2 c = Program.start("localhost:5432/no_such_database");
		c.Gui.jMenuItem.doClick();
		Program.idle(c);
		assertEquals(0,c.jList.size());
		assertTrue(c.Gui.jWarning.getError().contains(c.ErrorMessage.get(2).toString()));
		assertFalse(c.Gui.jWarning.getError().contains(c.ErrorMessage.get(1).toString()));
		assertEquals(0,c.working);
	}

	@Test
	void clicksShowRowsTypesAndFieldFigures() throws Exception {
		Conquest_2 c = Program.connected();
		Type.Table purchase = c.getTable("purchase");
		c.maximizeTable(purchase);
		// Releasing on row 0, the title row, fills the JTable in jScrollPane1 with the 11 purchase
		// rows and lists each field's Java type in jTextPane4.
		mouse(purchase,MouseEvent.MOUSE_RELEASED,0,MouseEvent.BUTTON1,1);
		Program.idle(c);
		JTable rows = (JTable)c.Gui.jScrollPane1.getViewport().getView();
		assertEquals(11,rows.getRowCount());
		assertEquals("price",rows.getColumnName(3));
		assertTrue(c.Gui.jTextPane4.getText().contains("Number of rows: 11"));
		assertTrue(c.Gui.jTextPane4.getText().contains("price: Integer"));
		assertTrue(c.Gui.jTextPane4.getText().contains("item: String"));

		// Row 4 is price, so the figures show its maximum of 9 and discretize is enabled; the
		// sleeps give the figures time to appear.
		mouse(purchase,MouseEvent.MOUSE_RELEASED,4,MouseEvent.BUTTON1,1);
		Thread.sleep(500);
		assertTrue(c.Gui.jTextPane3.getText().contains("Maximum value: 9"),c.Gui.jTextPane3.getText());
		assertTrue(c.Gui.jMenuItem3.isEnabled());
		// Row 3 is item, a text field, so only its distinct count is shown and discretize is
		// disabled.
		mouse(purchase,MouseEvent.MOUSE_RELEASED,3,MouseEvent.BUTTON1,1);
		Thread.sleep(500);
		assertTrue(c.Gui.jTextPane3.getText().contains("Type: not numeric\nDistincts value: 4"),c.Gui.jTextPane3.getText());
		assertFalse(c.Gui.jMenuItem3.isEnabled());
	}

	@Test
	void tablesAreDraggedRolledHiddenAndShown() throws Exception {
		Conquest_2 c = Program.connected();
		Type.Table t = c.getTable("customer");
		assertTrue(t.rollup);
		Point before = t.getLocation();
		mouse(t,MouseEvent.MOUSE_PRESSED,0,MouseEvent.BUTTON1,1);
		Point p = t.indexToLocation(0);
		// The press happened at (+5,+3) and the drag at (+25,+13), so the table moves by 20 right
		// and 10 down, and the new location is also stored in jListProperty.
		t.dispatchEvent(new MouseEvent(t,MouseEvent.MOUSE_DRAGGED,System.currentTimeMillis(),MouseEvent.BUTTON1_DOWN_MASK,p.x+25,p.y+13,1,false,MouseEvent.BUTTON1));
		assertEquals(new Point(before.x+20,before.y+10),t.getLocation());
		assertEquals(t.getLocation(),((Type.Property)c.jListProperty.get("customer")).location);

		// A double click toggles rollup; unrolled, customer is four rows high, one title row plus
		// the fields cid, name and city.
		mouse(t,MouseEvent.MOUSE_CLICKED,0,MouseEvent.BUTTON1,2);
		assertFalse(t.rollup);
		assertEquals(t.getFontMetrics(t.getFont()).getHeight()*4,t.getHeight());
		mouse(t,MouseEvent.MOUSE_CLICKED,0,MouseEvent.BUTTON1,2);
		assertTrue(t.rollup);

		// A right-button release opens the popup window jWindow4, whose jButton41 unrolls the
		// table.
		mouse(t,MouseEvent.MOUSE_RELEASED,0,MouseEvent.BUTTON3,1);
		assertTrue(c.Gui.jWindow4.isVisible());
		c.Gui.jButton41.doClick();
		assertFalse(t.rollup);

		// Typing the delete character hides the table and marks it not visible in jListProperty; a
		// double click on its name in jList4 shows it again.
		t.dispatchEvent(new KeyEvent(t,KeyEvent.KEY_TYPED,System.currentTimeMillis(),0,KeyEvent.VK_UNDEFINED,(char)127));
		assertFalse(t.isVisible());
		assertFalse(((Type.Property)c.jListProperty.get("customer")).visible);
		c.Gui.jList4.setSelectedValue("customer",false);
		c.Gui.jList4.dispatchEvent(new MouseEvent(c.Gui.jList4,MouseEvent.MOUSE_CLICKED,System.currentTimeMillis(),0,5,5,2,false,MouseEvent.BUTTON1));
		assertTrue(t.isVisible());

		c.maximizeAll();
		for(Object o : c.jList)
			assertFalse(((Type.Table)o).rollup);
		c.minimizeAll();
		for(Object o : c.jList)
			assertTrue(((Type.Table)o).rollup);
	}

	@Test
	void progressWindowShowsWhileWorking() throws Exception {
		// No method is called here: setting working and the progress fields and waiting 700 ms is
		// enough for the window to appear with that title and value, and resetting working to 0
		// hides it.
		Conquest_2 c = new Conquest_2();
		c.progressBarTitle = "Reading Table: x";
		c.progressBarMax = 4;
		c.progressBarCur = 2;
		c.working = 1;
		Thread.sleep(700);
		assertTrue(c.Gui.jWindow2.isVisible());
		assertEquals("Reading Table: x",c.Gui.jProgressBar.getString());
		assertEquals(2,c.Gui.jProgressBar.getValue());
		c.working = 0;
		Thread.sleep(700);
		assertFalse(c.Gui.jWindow2.isVisible());
	}

	@Test
	void cacherComputesFiguresAndUniqueKeys() throws Exception {
		Conquest_2 c = Program.connected();
		Type.TableInfo info = (Type.TableInfo)c.cacheTableInfo.get("purchase");
		assertEquals(11,info.nelements);
		Type.FieldInfo price = (Type.FieldInfo)info.Field.get("price");
		// Eleven purchase prices sum to 39, giving an average of 39/11, with 1 and 9 as the
		// extremes.
		assertEquals(9,price.max,0);
		assertEquals(1,price.min,0);
		assertEquals(39.0/11,price.avg,1e-9);
		assertFalse(price.nr);
		assertEquals(4,price.InfoGraph.size());
		// InfoGraph maps each distinct value to its count: four distinct prices, and price 2
		// occurs four times.
		assertEquals(Integer.valueOf(4),price.InfoGraph.get("2"));
		assertTrue(((Type.FieldInfo)info.Field.get("item")).nr);
		assertEquals(Arrays.asList("pid"),c.getTable("purchase").UnivocKey);
		// Customer's unique keys are cid and name, while purchase's only unique key is pid.
		assertEquals(Arrays.asList("cid","name"),c.getTable("customer").UnivocKey);
	}

	@Test
	void joinsFollowForeignKeysThroughLinkingTables() throws Exception {
		Conquest_2 c = Program.connected();
		ArrayList from = new ArrayList(Arrays.asList("purchase","city"));
		// purchase and city have no direct link, but a path through customer is found; the search
		// fails when customer, the only linking table, is passed as the second argument.
		assertTrue(c.searchConnection(from,null));
		assertFalse(c.searchConnection(from,new ArrayList(Arrays.asList("customer"))));
		// The WHERE chains both foreign keys in path order, while a single table needs no join and
		// gives an empty string.
		assertEquals("WHERE purchase.cid=customer.cid AND customer.city=city.cityname \n",c.generateWhere(from));
		assertEquals("",c.generateWhere(new ArrayList(Arrays.asList("purchase"))));
	}

	@Test
	void nameLinkJoinsColumnsNamedAsAPrimaryKey() throws Exception {
		Conquest_2 c = Program.connected();
		Type.Table purchase = c.getTable("purchase");
		// Clearing all three foreign key lists on purchase removes its only link, so no join to
		// customer is found.
		purchase.ForeignKey.clear();
		purchase.ForeignTable.clear();
		purchase.ForeignPrimary.clear();
		assertFalse(c.searchConnection(new ArrayList(Arrays.asList("purchase","customer")),null));
		// createNameLink restores the link because purchase has a column named cid, the key column
		// of customer, and it sets nameLinked.
		c.createNameLink();
		assertEquals(Arrays.asList("cid"),purchase.ForeignKey);
		assertEquals(Arrays.asList("customer"),purchase.ForeignTable);
		assertTrue(c.searchConnection(new ArrayList(Arrays.asList("purchase","customer")),null));
		assertTrue(c.nameLinked);
	}
}
