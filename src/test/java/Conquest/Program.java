package Conquest;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;

/**
 * Test helper: fills the test database from src/test/resources/schema.sql and starts the program connected to
 * it. The database is set by the system properties test.db.url (host:port/database), test.db.user and
 * test.db.password.
 */
class Program {
	static final String URL = System.getProperty("test.db.url","localhost:5432/conquest_test");
	static final String USER = System.getProperty("test.db.user","conquest");
	static final String PASSWORD = System.getProperty("test.db.password","conquest");

	static void loadSchema() throws Exception {
		try(Connection con = DriverManager.getConnection("jdbc:postgresql://"+URL,USER,PASSWORD);
			Statement st = con.createStatement()){
			st.execute(new String(Files.readAllBytes(Paths.get("src/test/resources/schema.sql"))));
		}
		clearFiles();
	}

	static void clearFiles(){
		// Files the program keeps between runs would hide what this run computes.
		for(String dir : new String[]{"Dataset","TableInfo"})
			for(File f : new File(dir).listFiles())
				if(!f.getName().equals(".gitkeep"))
					f.delete();
	}

	/** A program whose settings point at the test database, not yet connected. */
	static Conquest_2 start(String url) throws Exception {
		Conquest_2 c = new Conquest_2();
		c.preferences();
		c.Gui.jComboBox.setSelectedItem("Postgres");
		c.Gui.jTextURL.setText(url);
		c.Gui.jTextUSER.setText(USER);
		c.Gui.jPasswordField.setText(PASSWORD);
		c.enterPreferences();
		return c;
	}

	/** A program connected to the freshly filled test database through its Connect menu item. */
	static Conquest_2 connected() throws Exception {
		loadSchema();
		Conquest_2 c = start(URL);
		c.Gui.jMenuItem.doClick();
		idle(c);
		return c;
	}

	/** Waits until no task runs. */
	static void idle(Conquest_2 c) throws Exception {
		long end = System.currentTimeMillis()+30000;
		Thread.sleep(200);
		while(c.working>0 || (c.co!=null && c.co.isAlive()) || (c.mi!=null && c.mi.isAlive()) || (c.da!=null && c.da.isAlive()) || (c.exe!=null && c.exe.isAlive()) || (c.di!=null && c.di.isAlive())){
			assertTrue(System.currentTimeMillis()<end,"still working");
			Thread.sleep(100);
		}
		Thread.sleep(300);
	}

	/** Sets the query text and leaves the editor, as a user does. */
	static void query(Conquest_2 c,String text){
		c.Gui.jTextPane.setText(text);
		c.parser();
	}
}
