/*
 * Drives a Conquest_2 window connected to the freshly loaded test database through its field
 * popup, support field, query text and constraint dialog, then checks the role lists, the
 * constraint list, the regenerated query text and the validity flag. JOINED is the reference
 * query. Most tests parse it with Program.query, or build it by clicks, and then change one thing.
 * Each test except the one on initialization starts from Program.connected, so the schema and the
 * kept files are reset before it runs.
 */
package Conquest;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.Test;

/**
 * Roles by clicking, support, the query as text, constraints.
 */
class QueryTest {

	/**
	 * The space before the newline after the WHERE condition is part of the expected text: the
	 * popup test compares the generated query with this string exactly, while StoreTest removes "
	 * \n" before comparing it with the query stored for a table.
	 */
	static final String JOINED = "MINE PATTERNS WITH SUPP>= 2 IN\nSELECT customer.cid, purchase.item, purchase.price\nFROM customer, purchase\n"+
		"WHERE purchase.cid=customer.cid \nTRANSACTION customer.cid\nITEM purchase.item\nATTRIBUTE purchase.price";

	/** Right-clicks a field and picks entry b of its popup. */
	static void pick(Conquest_2 c,String table,int row,int b){
		// maximizeTable is called before the simulated release on the given row; the popup must
		// then be visible, so a wrong table or row fails here rather than at a later check.
		Type.Table t = c.getTable(table);
		c.maximizeTable(t);
		ConnectTest.mouse(t,MouseEvent.MOUSE_RELEASED,row,MouseEvent.BUTTON3,1);
		assertTrue(c.Gui.jWindow1.isVisible());
		c.Gui.jWindow1Buttons[b].doClick();
	}

	/**
	 * Copies the model's elements in display order so that a JList can be compared with
	 * Arrays.asList in one assertEquals.
	 */
	static List<Object> entries(javax.swing.JList l){
		List<Object> e = new ArrayList<>();
		for(int a=0;a<l.getModel().getSize();a++)
			e.add(l.getModel().getElementAt(a));
		return e;
	}

	@Test
	void popupGivesRolesResolvesAndRemoves() throws Exception {
		Conquest_2 c = Program.connected();
		pick(c,"customer",1,0);
		// Once customer.cid is the transaction, the second popup entry is expected to be disabled
		// for that field.
		assertFalse(c.Gui.jWindow1Buttons[1].isEnabled());
		assertEquals(Arrays.asList("customer.cid"),entries(c.Gui.jListTransactionBasket));
		pick(c,"purchase",3,1);
		pick(c,"purchase",4,2);
		// The support is typed before the last pick so that the generated text reads "SUPP>= 2".
		c.Gui.jTextField4.setText("2");
		// After entry 11 on the price row, the test expects purchase.price in resolveAttribute
		// with 6, and the whole JOINED text.
		pick(c,"purchase",4,11);
		assertEquals(6,c.resolveAttribute.get("purchase.price"));
		assertEquals(JOINED,c.Gui.jTextPane.getText());
		assertEquals(Arrays.asList("purchase.item"),entries(c.Gui.jListItemBasket));
		assertEquals(Arrays.asList("price"),c.getTable("purchase").Attribute);
		assertTrue(c.ChangeDataset);
		assertTrue(c.getTable("purchase").conflict);

		// One preset constraint names purchase.price and the other names no field. Removing the
		// attribute with entry 3 must drop only the first one, empty the attribute list and remove
		// the ATTRIBUTE clause.
		c.Gui.jList1.setListData(new Object[]{"Sum >= 10 @ purchase.price","Lenght >= 2"});
		pick(c,"purchase",4,3);
		assertEquals(0,c.AttributeTot.size());
		assertTrue(c.resolveAttribute.isEmpty());
		assertEquals(Arrays.asList("Lenght >= 2"),entries(c.Gui.jList1));
		assertFalse(c.Gui.jTextPane.getText().contains("ATTRIBUTE"));
	}

	@Test
	void supportKeepsCountsAndPercentagesOnly() throws Exception {
		Conquest_2 c = Program.connected();
		Program.query(c,JOINED);
		c.Gui.jTextField4.setText("25%");
		// postActionEvent fires the field's action listeners, as pressing Enter does. "25%" comes
		// back as "25.0%", and a non-numeric value becomes "?" with error message 4.
		c.Gui.jTextField4.postActionEvent();
		assertTrue(c.Gui.jTextPane.getText().startsWith("MINE PATTERNS WITH SUPP>= 25.0% IN"));
		assertTrue(c.validquery);
		c.Gui.jTextField4.setText("many");
		c.Gui.jTextField4.postActionEvent();
		assertTrue(c.Gui.jTextPane.getText().startsWith("MINE PATTERNS WITH SUPP>= ? IN"));
		assertTrue(c.Gui.jWarning.getError().contains(c.ErrorMessage.get(4).toString()));
		assertFalse(c.validquery);
	}

	@Test
	void textSetsRolesAndWarnsOnFieldsMissingFromSelect() throws Exception {
		Conquest_2 c = Program.connected();
		// The constraint written as "Lenght>=2" in the text is expected in the list in its spaced
		// form, "Lenght >= 2".
		Program.query(c,JOINED+"\nCONSTRAINED BY Lenght>=2");
		assertEquals(Arrays.asList("customer.cid"),c.TransactionTot);
		assertEquals(Arrays.asList("purchase.item"),c.ItemTot);
		assertEquals(Arrays.asList("purchase.price"),c.AttributeTot);
		assertEquals(Arrays.asList("Lenght >= 2"),entries(c.Gui.jList1));
		assertTrue(c.validquery);
		assertEquals("",c.Gui.jWarning.getError());

		// ATTRIBUTE still names purchase.price after it has been dropped from SELECT, which is
		// expected to give error message 5 and an invalid query.
		Program.query(c,JOINED.replace("SELECT customer.cid, purchase.item, purchase.price","SELECT customer.cid, purchase.item"));
		assertFalse(c.validquery);
		assertTrue(c.Gui.jWarning.getError().contains(c.ErrorMessage.get(5).toString()));
	}

	@Test
	void tablesNotLinkedShowWarningOne() throws Exception {
		Conquest_2 c = Program.connected();
		Program.query(c,JOINED);
		Type.Table purchase = c.getTable("purchase");
		// Clearing all three foreign-key lists leaves purchase with no link to customer.
		// Rebuilding the text must then give error 1 and drop the WHERE join.
		purchase.ForeignKey.clear();
		purchase.ForeignTable.clear();
		purchase.ForeignPrimary.clear();
		c.inverseParser();
		assertTrue(c.Gui.jWarning.getError().contains(c.ErrorMessage.get(1).toString()));
		assertFalse(c.validquery);
		assertFalse(c.Gui.jTextPane.getText().contains("WHERE"));
	}

	@Test
	void constraintDialogAddsEveryForm() throws Exception {
		Conquest_2 c = Program.connected();
		Program.query(c,JOINED);
		c.Gui.openConstraint(null);
		assertTrue(c.Gui.jDialog1.isVisible());
		assertEquals(c.constraintOrder.size(),c.Gui.jComboBox1.getItemCount());
		c.Gui.jComboBox1.setSelectedItem("Lenght >=");
		assertFalse(c.Gui.jComboBox2.isEnabled());
		assertFalse(c.Gui.jDialog12.isVisible());
		c.Gui.jTextField5.setText("2");
		c.Gui.addConstraint();

		// Opening the dialog for purchase.price preselects "Sum >=", with the field combo enabled.
		// "Lenght >=" leaves that combo disabled and opens no value list.
		c.Gui.openConstraint("purchase.price");
		assertEquals("Sum >=",c.Gui.jComboBox1.getSelectedItem());
		assertTrue(c.Gui.jComboBox2.isEnabled());
		c.Gui.jTextField5.setText("3");
		c.Gui.addConstraint();

		c.Gui.openConstraint(null);
		c.Gui.jComboBox1.setSelectedItem("Subset_of");
		assertTrue(c.Gui.jDialog12.isVisible());
		assertEquals("List of Item",c.Gui.jDialog12.getTitle());
		assertEquals(Arrays.asList("purchase.item:bread","purchase.item:milk","purchase.item:wine","purchase.item:cheese"),entries(c.Gui.jList3));
		c.Gui.jList3.setSelectedIndices(new int[]{0,1});
		c.Gui.addConstraint();
		c.Gui.openConstraint(null);
		c.Gui.jComboBox1.setSelectedItem("Superset_of");
		// Index 1 of jComboBox6 switches the value list from "field:value" entries to bare values.
		c.Gui.jComboBox6.setSelectedIndex(1);
		assertEquals(Arrays.asList("bread","milk","wine","cheese"),entries(c.Gui.jList3));
		c.Gui.jList3.setSelectedIndices(new int[]{0});
		c.Gui.addConstraint();

		c.Gui.openConstraint(null);
		c.Gui.jComboBox1.setSelectedItem("Attribute_Subset_of");
		assertEquals("List of Attribute",c.Gui.jDialog12.getTitle());
		assertEquals(Arrays.asList(2,1,9,5),entries(c.Gui.jList3));
		c.Gui.jList3.setSelectedIndices(new int[]{0,1});
		c.Gui.addConstraint();
		c.Gui.openConstraint(null);
		c.Gui.jComboBox1.setSelectedItem("Attribute_Superset_of");
		c.Gui.jComboBox6.setSelectedIndex(1);
		c.Gui.jList3.setSelectedIndices(new int[]{2});
		c.Gui.addConstraint();

		List<Object> all = Arrays.asList("Lenght >= 2","Sum >= 3 @ purchase.price","Subset_of {purchase.item:bread, purchase.item:milk}",
			"Superset_of {purchase.item:bread}","Attribute_Subset_of {2, 1} @ purchase.price","Attribute_Superset_of {9} @ purchase.price");
		assertEquals(all,entries(c.Gui.jList1));
		String text = c.Gui.jTextPane.getText();
		// The "Lenght" and "Sum" forms end in a space before " AND", which gives the double
		// spaces. The set forms are followed by a single space.
		assertTrue(text.endsWith("\nCONSTRAINED BY Lenght>=2  AND Sum(purchase.price)>=3  AND Subset_of({purchase.item:bread, purchase.item:milk})"+
			" AND Superset_of({purchase.item:bread}) AND Attribute_Subset_of(purchase.price,{2, 1}) AND Attribute_Superset_of(purchase.price,{9})"),text);

		// the text reads back to the same entries and is written again the same
		Program.query(c,text);
		assertEquals(all,entries(c.Gui.jList1));
		c.inverseParser();
		assertEquals(text,c.Gui.jTextPane.getText());

		c.Gui.jList1.setSelectedIndex(2);
		c.Gui.removeConstraint();
		// "Attribute_Subset_of(purchase.price,{" does not contain "Subset_of({", so this check
		// only looks for the removed entry at index 2.
		assertFalse(c.Gui.jTextPane.getText().contains("Subset_of({"));
		assertEquals(5,c.Gui.jList1.getModel().getSize());
	}

	@Test
	void initializeGivesEveryConstraintACodeAndOperator() throws Exception {
		// A program that is not connected; the constraint and operator tables are expected to be
		// filled without a database.
		Conquest_2 c = new Conquest_2();
		assertEquals(20,c.constraintOrder.size());
		for(Object name : c.constraintOrder)
			assertTrue(c.constraint.get(name).toString().matches("[A-Za-z_]+"),name.toString());
		Conquest_2.Operator o = c.new Operator();
		java.lang.reflect.Method std = (java.lang.reflect.Method)c.operator.get("Std");
		// The Operator keeps values between calls. After 2 and then 4, the mean is 3 and the
		// population standard deviation is 1. A second call that ignored the first value would
		// give 0.
		std.invoke(o,2f);
		assertEquals(1f,std.invoke(o,4f));
		assertTrue(c.operator.containsKey("Lenght"));
	}

	@Test
	void conflictFollowsTheUniquenessOfItems() throws Exception {
		Conquest_2 c = Program.connected();
		Program.query(c,JOINED);
		c.findConflict();
		assertTrue(c.getTable("purchase").conflict);
		// With pid as the item, purchase loses its conflict. StoreTest expects pid to be
		// purchase's univocal key.
		Program.query(c,JOINED.replace("purchase.item","purchase.pid"));
		c.findConflict();
		assertFalse(c.getTable("purchase").conflict);
		Program.query(c,JOINED.replace("purchase.item","customer.name").replace("purchase.price","customer.city"));
		c.findConflict();
		assertFalse(c.getTable("customer").conflict);
	}
}
