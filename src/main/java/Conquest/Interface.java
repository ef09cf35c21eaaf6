/*
 * Builds the Swing window of a query-driven pattern-mining tool, with its popups and dialogs, and
 * hands every user action to the Conquest_2 controller held in c, which reads and writes the
 * public component fields directly. initialize() must run first: it stores c, fills the
 * controller's error texts and constraint tables, and builds the menu bar and master panel. It
 * also starts a timer that shows a progress window while c.working is above zero. Long tasks
 * follow one pattern: create a controller worker, set its fields, raise c.working, then start it.
 * Most dialogs are built lazily by their getters and reused on later calls.
 */
package Conquest;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.geom.Line2D;
import java.awt.geom.Point2D;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.Hashtable;

import javax.swing.BoxLayout;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDesktopPane;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JPopupMenu;
import javax.swing.JProgressBar;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.JTextPane;
import javax.swing.JWindow;
import javax.swing.ListCellRenderer;
import javax.swing.Timer;
import javax.swing.border.LineBorder;
import javax.swing.border.TitledBorder;
import javax.swing.table.DefaultTableModel;

/**
 * The program's window and its dialogs. Conquest_2 reads and writes these members through Gui; the listeners
 * only gather input and call the controller.
 */
public class Interface extends JFrame {
	
	/**
	 * The controller. It is null until initialize() sets it, and nearly every listener
	 * dereferences it, so no listener may fire before initialize() has run.
	 */
	public Conquest_2 c = null;
	
	// Main window
	public JMenuBar jJMenuBar = null;
	public JMenu jMenu = null;
	public JMenuItem jMenuItem = null;
	public JMenuItem jMenuItem3 = null;
	public JPanel jMasterPanel = null;
	public JTabbedPane jTabbedPane = null;
	public JSplitPane jSplitPane2 = null;
	public JDesktopPane jDesktopPane = null;
	public JList jList4 = null;
	public JList jListTransactionBasket = null;
	public JList jListItemBasket = null;
	public JList jListAttributeBasket = null;
	public JList jList1 = null;
	public JTextField jTextField4 = null;
	public JTabbedPane jTabbedPane1 = null;
	public JTextPane jTextPane = null;
	public JTextPane jTextPane2 = null;
	public JTextPane jTextPane3 = null;
	public JTextPane jTextPane4 = null;
	public JScrollPane jScrollPane1 = null;
	public JButton jButton38 = null;
	public JPanel jPanel7 = null;
	/**
	 * The text area on the Warnings tab. Its switched-on entries are rendered from c.ErrorMessage.
	 */
	public Warning jWarning = null;
	public JPanel jPanel16 = null;
	public JSplitPane jSplitPane1 = null;
	public JScrollPane jScrollPane5 = null;
	public JScrollPane jScrollPane6 = null;
	public JLabel jLabel18 = null;
	/**
	 * The progress window. It is owned by the frame, and the timer in initialize() shows it, hides
	 * it and updates its bar.
	 */
	public JWindow jWindow2 = null;
	public JProgressBar jProgressBar = null;
	
	// Popups and dialogs
	public JWindow jWindow1 = null;
	/**
	 * Index b of this array is the action code fieldAction() receives from that button, so the
	 * order of the names in getJWindow1() fixes the codes.
	 */
	public JButton [] jWindow1Buttons = null;
	/**
	 * The popup of a table title. getJWindow4() relabels its first button on each call.
	 */
	public JWindow jWindow4 = null;
	public JButton jButton41 = null;
	public JDialog jDialog = null;
	public JComboBox jComboBox = null;
	public JTextField jTextURL = null;
	public JTextField jTextUSER = null;
	public JPasswordField jPasswordField = null;
	public JDialog jDialog1 = null;
	public JComboBox jComboBox1 = null;
	public JLabel jLabel8 = null;
	public JComboBox jComboBox2 = null;
	public JTextField jTextField5 = null;
	public JDialog jDialog12 = null;
	public JComboBox jComboBox6 = null;
	public JScrollPane jScrollPane16 = null;
	public JList jList3 = null;
	public JDialog jDialog5 = null;
	public JTextArea jTextArea5 = null;
	public JDialog jDialog6 = null;
	public JScrollPane jScrollPane12 = null;
	public JTextPane jTextPane5 = null;
	public JDialog jDialog8 = null;
	public JScrollPane jScrollPane7 = null;
	public JTextPane jTextPane6 = null;
	public JMenuItem jMenuItem1 = null;
	public JMenuItem jMenuItem2 = null;
	public JDialog jDialog9 = null;
	public JList jList2 = null;
	public JPanel jPanel10 = null;
	public JComboBox jComboBox3 = null;
	public JComboBox jComboBox4 = null;
	public JTextField jTextField6 = null;
	public JTextField jTextField7 = null;
	public JTextField jTextField8 = null;
	public JTextField jTextField9 = null;
	public JDialog jDialog11 = null;
	public JTextField jTextField11 = null;
	public JFrame jFrame = null;
	public JLabel jLabel26 = null;
	public JScrollPane jScrollPane17 = null;
	public JDialog jDialog13 = null;
	public JTextArea jTextArea13 = null;
	
	/**
	 * Fills what the controller reads and never sets, then builds and shows the main window.
	 */
	public void initialize(Conquest_2 c){
		this.c = c;
		// The position of each message is its warning number in Warning.getError(), so the order
		// of these adds matters; positions 0 and 3 hold empty texts.
		c.ErrorMessage.add("");
		c.ErrorMessage.add("The tables of the query are not linked by foreign keys");
		c.ErrorMessage.add("Connection failed: check the connection settings");
		c.ErrorMessage.add("");
		c.ErrorMessage.add("The minimum support is not valid: give a count or a percentage");
		c.ErrorMessage.add("Query error: a TRANSACTION, ITEM or ATTRIBUTE field is not in the SELECT");
		c.ErrorMessage.add("MS Access mode: tables are linked by column name");
		
		// Each constraint name has a one-word code for the miner; the first word of an aggregate names its
		// Operator method.
		String [] aggregate = {"Lenght","Sum","Avg","Min","Max","Range","Var","Std"};
		for(int a=0;a<aggregate.length;a++){
			c.constraintOrder.add(aggregate[a]+" >=");
			c.constraint.put(aggregate[a]+" >=",aggregate[a].toUpperCase()+"_GE");
			c.constraintOrder.add(aggregate[a]+" <=");
			c.constraint.put(aggregate[a]+" <=",aggregate[a].toUpperCase()+"_LE");
			try{
				// Looks up a public Operator method named by the lower-cased aggregate that takes
				// a Float, e.g. sum(Float). If it is missing, the trace is printed and only that
				// aggregate lacks an operator; its constraint names stay.
				c.operator.put(aggregate[a],Conquest_2.Operator.class.getMethod(aggregate[a].toLowerCase(),Float.class));
			}catch(Exception e){e.printStackTrace();}
		}
		// Set constraints map to their upper-cased names, e.g. "Subset_of" to "SUBSET_OF". They
		// are added after the aggregates, so the constraint combo lists them last.
		String [] set = {"Subset_of","Superset_of","Attribute_Subset_of","Attribute_Superset_of"};
		for(int a=0;a<set.length;a++){
			c.constraintOrder.add(set[a]);
			c.constraint.put(set[a],set[a].toUpperCase());
		}
		
		setTitle("Conquest");
		setJMenuBar(getJJMenuBar());
		setContentPane(getJMasterPanel());
		setSize(1100,760);
		setDefaultCloseOperation(EXIT_ON_CLOSE);
		// A JFrame runs its window listeners before the EXIT_ON_CLOSE default, so the table cache
		// is written before the process ends.
		addWindowListener(new WindowAdapter(){
			public void windowClosing(WindowEvent e){
				writeCache();
			}
		});
		
		// Built once and packed, then reused for every task.
		jWindow2 = new JWindow(this);
		jProgressBar = new JProgressBar();
		jProgressBar.setStringPainted(true);
		jProgressBar.setPreferredSize(new Dimension(360,28));
		jWindow2.getContentPane().add(jProgressBar);
		jWindow2.pack();
		
		// Shows the progress while a task runs.
		new Timer(250,new ActionListener(){
			public void actionPerformed(ActionEvent e){
				if(Interface.this.c.working>0){
					if(Interface.this.c.progressBarTitle!=null)
						jProgressBar.setString(Interface.this.c.progressBarTitle);
					jProgressBar.setMaximum(Interface.this.c.progressBarMax);
					jProgressBar.setValue(Interface.this.c.progressBarCur);
					if(!jWindow2.isVisible()){
						jWindow2.setLocationRelativeTo(Interface.this);
						jWindow2.setVisible(true);
					}
				}
				else if(jWindow2.isVisible())
					jWindow2.setVisible(false);
			}
		}).start();
		
		// The divider is placed after the frame is shown, giving the side panel 230 px.
		setVisible(true);
		jSplitPane2.setDividerLocation(230);
	}
	
	/**
	 * Built once. The Connect item is kept in jMenuItem so connect() can read and switch its
	 * label, and Discretize is kept in jMenuItem3 and starts disabled.
	 */
	public JMenuBar getJJMenuBar(){
		if(jJMenuBar==null){
			jJMenuBar = new JMenuBar();
			jMenu = new JMenu("Database");
			jMenu.add(item("Preferences...",new ActionListener(){
				public void actionPerformed(ActionEvent e){c.preferences();}
			}));
			jMenuItem = item("Connect",new ActionListener(){
				public void actionPerformed(ActionEvent e){connect();}
			});
			jMenu.add(jMenuItem);
			jMenu.add(item("Execute SQL...",new ActionListener(){
				public void actionPerformed(ActionEvent e){getJDialog13().setVisible(true);}
			}));
			jJMenuBar.add(jMenu);
			
			JMenu schema = new JMenu("Schema");
			schema.add(item("Roll out all tables",new ActionListener(){
				// The repaint redraws the foreign-key lines at the tables' new sizes.
				public void actionPerformed(ActionEvent e){c.maximizeAll(); jDesktopPane.repaint();}
			}));
			schema.add(item("Roll up all tables",new ActionListener(){
				public void actionPerformed(ActionEvent e){c.minimizeAll(); jDesktopPane.repaint();}
			}));
			schema.add(item("Link tables by column name",new ActionListener(){
				public void actionPerformed(ActionEvent e){c.createNameLink();}
			}));
			jMenuItem3 = item("Discretize...",new ActionListener(){
				public void actionPerformed(ActionEvent e){getJDialog9().setVisible(true);}
			});
			jMenuItem3.setEnabled(false);
			schema.add(jMenuItem3);
			jJMenuBar.add(schema);
			
			JMenu mining = new JMenu("Mining");
			mining.add(item("Parse query",new ActionListener(){
				public void actionPerformed(ActionEvent e){c.parser();}
			}));
			mining.add(item("Mining view",new ActionListener(){
				public void actionPerformed(ActionEvent e){miningView();}
			}));
			mining.add(item("Mine",new ActionListener(){
				public void actionPerformed(ActionEvent e){mine();}
			}));
			mining.add(item("Rules...",new ActionListener(){
				public void actionPerformed(ActionEvent e){getJDialog11().setVisible(true);}
			}));
			jJMenuBar.add(mining);
		}
		return jJMenuBar;
	}
	
	/**
	 * Menu item with its listener attached; button() below does the same for buttons.
	 */
	private JMenuItem item(String text,ActionListener l){
		JMenuItem i = new JMenuItem(text);
		i.addActionListener(l);
		return i;
	}
	
	private JButton button(String text,ActionListener l){
		JButton b = new JButton(text);
		b.addActionListener(l);
		return b;
	}
	
	/**
	 * "Connect" reads the stored table figures and starts a Connecter; "Disconnect" stores them and disconnects.
	 */
	public void connect(){
		// The item's label is the state: "Connect" starts a Connecter, any other label
		// disconnects.
		if(jMenuItem.getText().compareTo("Connect")==0){
			c.co = c.new Connecter();
			try{
				// The stored table figures are read from the file named by createNameCache(). Any
				// failure, such as a missing file or a different class, is ignored and leaves both
				// cacheTableInfo and resetCache as they were; only a successful read sets
				// resetCache to false.
				ObjectInputStream in = new ObjectInputStream(new FileInputStream(c.createNameCache()));
				c.cacheTableInfo = (Hashtable)in.readObject();
				in.close();
				c.co.resetCache = false;
			}catch(Exception e){;}
			// Raised before start() so the progress timer sees the task even if the thread begins
			// at once.
			c.working++;
			c.co.start();
			jMenuItem.setText("Disconnect");
		}
		else {
			writeCache();
			c.disconnect(true);
		}
	}
	
	/**
	 * A null or empty cache is not written, so an existing cache file is not overwritten with
	 * nothing. Write failures are only printed.
	 */
	public void writeCache(){
		if(c.cacheTableInfo==null || c.cacheTableInfo.size()==0)
			return;
		try{
			ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(c.createNameCache()));
			out.writeObject(c.cacheTableInfo);
			out.close();
		}catch(Exception e){e.printStackTrace();}
	}
	
	/**
	 * The dataset worker gets its dataset name, attribute name and mining-view flag before
	 * start(). The Mining view tab is brought forward so its results are seen.
	 */
	public void miningView(){
		c.da = c.new DatasetGenerator();
		c.da.name = c.createNameDataset(true);
		c.da.attname = c.createNameAttribute();
		c.da.MiningView = true;
		c.working++;
		jTabbedPane.setSelectedComponent(jPanel16);
		c.da.start();
	}
	
	public void mine(){
		c.mi = c.new Miner();
		c.working++;
		c.mi.start();
	}
	
	public JPanel getJMasterPanel(){
		if(jMasterPanel==null){
			jMasterPanel = new JPanel(new BorderLayout());
			
			// Paints over the white background, and Swing paints the child table frames
			// afterwards, so the lines lie beneath the tables.
			jDesktopPane = new JDesktopPane(){
				// A line for each foreign key between two visible tables.
				protected void paintComponent(Graphics g){
					super.paintComponent(g);
					g.setColor(Color.darkGray);
					try{
						// ForeignTable, ForeignKey and ForeignPrimary are parallel lists: entry k
						// links field ForeignKey[k] of a to field ForeignPrimary[k] of table
						// ForeignTable[k]. Any exception stops the remaining lines silently.
						for(int t=0;t<c.jList.size();t++){
							Conquest.Type.Table a = (Conquest.Type.Table)c.jList.get(t);
							for(int k=0;k<a.ForeignTable.size();k++){
								Conquest.Type.Table b = c.getTable((String)a.ForeignTable.get(k));
								if(b==null || !a.isVisible() || !b.isVisible())
									continue;
								// getLine() joins the two rows by their indexes, so each line runs
								// from the key field's row to the referenced field's row.
								Line2D.Double l = c.getLine(a,c.getIndex(a,(String)a.ForeignKey.get(k)),b,c.getIndex(b,(String)a.ForeignPrimary.get(k)));
								g.drawLine((int)l.x1,(int)l.y1,(int)l.x2,(int)l.y2);
							}
						}
					}catch(Exception e){;}
				}
			};
			jDesktopPane.setBackground(Color.white);
			
			jSplitPane2 = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT,getSidePanel(),jDesktopPane);
			
			// The Mining view tab: a label on top and two empty scroll panes side by side, filled
			// from elsewhere.
			jPanel16 = new JPanel(new BorderLayout());
			jLabel18 = new JLabel(" ");
			jScrollPane5 = new JScrollPane();
			jScrollPane6 = new JScrollPane();
			jSplitPane1 = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT,jScrollPane5,jScrollPane6);
			jPanel16.add(jLabel18,BorderLayout.NORTH);
			jPanel16.add(jSplitPane1,BorderLayout.CENTER);
			
			jTabbedPane = new JTabbedPane();
			jTabbedPane.addTab("Schema",jSplitPane2);
			jTabbedPane.addTab("Mining view",jPanel16);
			
			jTextPane = new JTextPane();
			// Leaving the query editor reparses its text.
			jTextPane.addFocusListener(new FocusAdapter(){
				public void focusLost(FocusEvent e){c.parser();}
			});
			jTextPane2 = new JTextPane();
			jTextPane2.setEditable(false);
			jTextPane3 = new JTextPane();
			jTextPane3.setEditable(false);
			jTextPane4 = new JTextPane();
			jTextPane4.setEditable(false);
			jScrollPane1 = new JScrollPane();
			// Hidden at first; it reruns the query of a table that was materialized.
			jButton38 = button("Original query",new ActionListener(){
				public void actionPerformed(ActionEvent e){originalQuery();}
			});
			jButton38.setVisible(false);
			JPanel table = new JPanel(new BorderLayout());
			JPanel tableInfo = new JPanel(new BorderLayout());
			tableInfo.add(new JScrollPane(jTextPane4),BorderLayout.CENTER);
			tableInfo.add(jButton38,BorderLayout.SOUTH);
			tableInfo.setPreferredSize(new Dimension(300,100));
			table.add(jScrollPane1,BorderLayout.CENTER);
			table.add(tableInfo,BorderLayout.EAST);
			jPanel7 = new JPanel(new BorderLayout());
			jPanel7.add(new JScrollPane(jTextPane3),BorderLayout.CENTER);
			jWarning = new Warning();
			
			jTabbedPane1 = new JTabbedPane();
			jTabbedPane1.addTab("Query",new JScrollPane(jTextPane));
			jTabbedPane1.addTab("Database",new JScrollPane(jTextPane2));
			jTabbedPane1.addTab("Table",table);
			jTabbedPane1.addTab("Field",jPanel7);
			jTabbedPane1.addTab("Warnings",new JScrollPane(jWarning));
			
			// With a resize weight of 0.7, the upper tabs get 70% of any extra height.
			JSplitPane vertical = new JSplitPane(JSplitPane.VERTICAL_SPLIT,jTabbedPane,jTabbedPane1);
			vertical.setResizeWeight(0.7);
			jMasterPanel.add(vertical,BorderLayout.CENTER);
		}
		return jMasterPanel;
	}
	
	private JScrollPane titled(Component co,String title){
		JScrollPane s = new JScrollPane(co);
		s.setBorder(new TitledBorder(title));
		return s;
	}
	
	private JPanel getSidePanel(){
		// One column, so the five lists share the height equally.
		JPanel side = new JPanel(new GridLayout(0,1));
		jList4 = new JList();
		// A double-click shows or hides that table.
		jList4.addMouseListener(new MouseAdapter(){
			public void mouseClicked(MouseEvent e){
				if(e.getClickCount()<2 || jList4.getSelectedValue()==null)
					return;
				Conquest.Type.Table t = c.getTable(jList4.getSelectedValue().toString());
				if(t==null)
					return;
				t.setVisible(!t.isVisible());
				if(c.jListProperty.containsKey(t.Title))
					((Conquest.Type.Property)c.jListProperty.get(t.Title)).visible = t.isVisible();
				jDesktopPane.repaint();
			}
		});
		jListTransactionBasket = new JList();
		jListItemBasket = new JList();
		jListAttributeBasket = new JList();
		jList1 = new JList();
		// Pressing Enter or leaving the support field both rebuild the query through
		// inverseParser().
		jTextField4 = new JTextField("?");
		jTextField4.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent e){c.inverseParser();}
		});
		jTextField4.addFocusListener(new FocusAdapter(){
			public void focusLost(FocusEvent e){c.inverseParser();}
		});
		
		JPanel constraints = new JPanel(new BorderLayout());
		constraints.add(titled(jList1,"Constraints"),BorderLayout.CENTER);
		JPanel buttons = new JPanel(new GridLayout(1,2));
		buttons.add(button("Add...",new ActionListener(){
			public void actionPerformed(ActionEvent e){openConstraint(null);}
		}));
		buttons.add(button("Remove",new ActionListener(){
			public void actionPerformed(ActionEvent e){removeConstraint();}
		}));
		constraints.add(buttons,BorderLayout.SOUTH);
		JPanel support = new JPanel(new BorderLayout());
		support.add(new JLabel("Minimum support: "),BorderLayout.WEST);
		support.add(jTextField4,BorderLayout.CENTER);
		constraints.add(support,BorderLayout.NORTH);
		
		side.add(titled(jList4,"Tables"));
		side.add(titled(jListTransactionBasket,"Transaction"));
		side.add(titled(jListItemBasket,"Item"));
		side.add(titled(jListAttributeBasket,"Attribute"));
		side.add(constraints);
		return side;
	}
	
	/**
	 * Rebuilds the list without the selected entry, then inverseParser() rewrites the query. For
	 * example [A, B, C] with index 1 selected becomes [A, C]. Nothing happens without a selection.
	 */
	public void removeConstraint(){
		int sel = jList1.getSelectedIndex();
		if(sel<0)
			return;
		ArrayList l = new ArrayList();
		for(int a=0;a<jList1.getModel().getSize();a++)
			if(a!=sel)
				l.add(jList1.getModel().getElementAt(a));
		jList1.setListData(l.toArray());
		c.inverseParser();
	}
	
	/**
	 * The warnings that are on, with their text from ErrorMessage.
	 */
	public class Warning extends JTextArea {
		/**
		 * Ten slots, numbers 0 to 9; setWarning() with any other n throws
		 * ArrayIndexOutOfBoundsException.
		 */
		public boolean [] on = new boolean[10];
		public Warning(){
			setEditable(false);
		}
		public void clearWarning(){
			on = new boolean[10];
			setText("");
		}
		public void setWarning(int n,boolean o){
			on[n] = o;
			setText(getError());
		}
		/**
		 * Slots past the end of c.ErrorMessage are skipped. With the seven texts from
		 * initialize(), warnings 7 to 9 show nothing even when on.
		 */
		public String getError(){
			String s = "";
			for(int n=0;n<on.length;n++)
				if(on[n] && n<c.ErrorMessage.size())
					s+="Warning "+n+": "+c.ErrorMessage.get(n)+"\n";
			return s;
		}
	}
	
	/**
	 * Draws the icons of a row side by side in one 16 px slot, each narrowed to its share, so the
	 * name keeps the room that Connecter leaves beside it.
	 */
	class IconRow implements Icon {
		/**
		 * Only built for a non-empty list (see setIcon below), so the division by the list size
		 * never meets zero.
		 */
		ArrayList icons;
		IconRow(ArrayList i){icons = i;}
		public void paintIcon(Component co,Graphics g,int x,int y){
			for(int i=0;i<icons.size();i++)
				g.drawImage(((ImageIcon)icons.get(i)).getImage(),x+i*16/icons.size(),y,16/icons.size(),16,co);
		}
		public int getIconWidth(){return 16;}
		public int getIconHeight(){return 16;}
	}
	
	/**
	 * Renders a table list: row 0 is the title, the other rows its fields coloured by role.
	 */
	public class TableEntry extends JLabel implements ListCellRenderer {
		public TableEntry(){
			setOpaque(true);
			setIconTextGap(2);
		}
		public Component getListCellRendererComponent(JList list,Object value,int index,boolean isSelected,boolean cellHasFocus){
			// The list being rendered is itself the Table, so this renderer only works on
			// Conquest.Type.Table lists.
			Conquest.Type.Table t = (Conquest.Type.Table)list;
			String f = String.valueOf(value);
			ArrayList icons = new ArrayList();
			setText(f);
			setFont(list.getFont().deriveFont(Font.PLAIN));
			setForeground(Color.black);
			setBackground(isSelected ? new Color(210,220,255) : Color.white);
			// Row 0 is the title: grey background, plus icons for roll-up, creation from the
			// browser or rules, and conflict.
			if(index==0){
				setBackground(new Color(225,225,225));
				if(t.rollup)
					icons.add(Conquest_2.RollupIcon);
				if(t.created==Conquest_2.fromBrowser)
					icons.add(Conquest_2.CreatedIconBrowser);
				if(t.created==Conquest_2.fromRules)
					icons.add(Conquest_2.CreatedIconRules);
				if(t.conflict)
					icons.add(Conquest_2.ConflictIcon);
			}
			else {
				if(t.PrimaryKey.contains(f))
					icons.add(Conquest_2.PrimaryIcon);
				if(t.ForeignKey.contains(f))
					icons.add(Conquest_2.ForeignIcon);
				if(t.UnivocKey.contains(f))
					icons.add(Conquest_2.UnivocIcon);
				if(f.compareTo(SpqlManager.allDistinct)==0)
					icons.add(Conquest_2.allDistinctIcon);
				// The role checks run in this order and the last match wins: a field in both
				// Transaction and Attribute is drawn green.
				if(t.Transaction.contains(f))
					setForeground(Color.red);
				if(t.Item.contains(f))
					setForeground(Color.blue);
				if(t.Attribute.contains(f))
					setForeground(new Color(0,140,0));
			}
			// No icons gives no icon at all, so the text starts at the cell's left edge.
			setIcon(icons.size()==0 ? null : new IconRow(icons));
			return this;
		}
		// One font line a row, as getLine() and the table sizes count them.
		public Dimension getPreferredSize(){
			return new Dimension(super.getPreferredSize().width,getFontMetrics(getFont()).getHeight());
		}
	}
	
	/**
	 * The popup of a field: entry k is enabled by opt[k]; the resolve entries all by opt[5].
	 */
	public JWindow getJWindow1(boolean [] opt){
		if(jWindow1==null){
			jWindow1 = new JWindow(this);
			JPanel p = new JPanel(new GridLayout(0,1));
			p.setBorder(new LineBorder(Color.gray));
			String [] names = {"Transaction","Item","Attribute","Remove from the query","Constraint...",
				"Resolve by: first value","Resolve by: latest value","Resolve by: count","Resolve by: max",
				"Resolve by: min","Resolve by: avg","Resolve by: sum"};
			jWindow1Buttons = new JButton[names.length];
			for(int b=0;b<names.length;b++){
				// A final copy of the loop index for the listener to capture.
				final int action = b;
				jWindow1Buttons[b] = button(names[b],new ActionListener(){
					public void actionPerformed(ActionEvent e){fieldAction(action);}
				});
				p.add(jWindow1Buttons[b]);
			}
			jWindow1.getContentPane().add(p);
			jWindow1.pack();
		}
		for(int b=0;b<jWindow1Buttons.length;b++)
			jWindow1Buttons[b].setEnabled(opt[Math.min(b,5)]);
		return jWindow1;
	}
	
	/**
	 * Actions 0 to 2 give the field a role, 3 removes it from every role, 4 opens the constraint dialog and 5 on
	 * resolve the attribute with code action-5 (0, first value, has no entry).
	 */
	public void fieldAction(int action){
		jWindow1.setVisible(false);
		// The field is the one selected in the table at c.idtable, and key has the form
		// "Title.field".
		Conquest.Type.Table t = (Conquest.Type.Table)c.jList.get(c.idtable);
		String field = (String)t.getSelectedValue();
		String key = t.Title+"."+field;
		// Role adds skip fields already present, so repeated clicks make no duplicates.
		if(action==0 && !t.Transaction.contains(field))
			t.Transaction.add(field);
		if(action==1 && !t.Item.contains(field))
			t.Item.add(field);
		if(action==2 && !t.Attribute.contains(field))
			t.Attribute.add(field);
		// Removes the field from all three roles. Only when it really was an attribute are its
		// constraints and resolve setting dropped.
		if(action==3){
			t.Transaction.remove(field);
			t.Item.remove(field);
			if(t.Attribute.remove(field)){
				c.removeAttributeConstraint(c.idtable,field);
				c.removeAttributeResolve(c.idtable,field);
			}
		}
		// Opening the constraint dialog changes nothing yet, so it returns before the reparse
		// below.
		if(action==4){
			openConstraint(key);
			return;
		}
		if(action==5)
			c.resolveAttribute.remove(key);
		// Actions 6 to 11 store codes 1 to 6; for example, "Resolve by: max" is button 8 and
		// stores 3.
		if(action>5)
			c.resolveAttribute.put(key,new Integer(action-5));
		// Every path other than action 4 reaches these steps: rewrite the query, recheck
		// conflicts, set ChangeDataset, redraw.
		c.inverseParser();
		c.findConflict();
		c.ChangeDataset = true;
		jDesktopPane.repaint();
	}
	
	/**
	 * Only the roll-up button depends on opt[0]; Hide stays enabled. The window is packed on each
	 * call because the label may change width.
	 */
	public JWindow getJWindow4(boolean [] opt){
		if(jWindow4==null){
			jWindow4 = new JWindow(this);
			JPanel p = new JPanel(new GridLayout(0,1));
			p.setBorder(new LineBorder(Color.gray));
			jButton41 = button("Roll up",new ActionListener(){
				public void actionPerformed(ActionEvent e){
					jWindow4.setVisible(false);
					// A rolled-up table is rolled out, any other table is rolled up, so one button
					// toggles.
					if(c.selJList.rollup)
						c.maximizeTable(c.selJList);
					else c.minimizeTable(c.selJList);
					jDesktopPane.repaint();
				}
			});
			p.add(jButton41);
			p.add(button("Hide",new ActionListener(){
				public void actionPerformed(ActionEvent e){
					jWindow4.setVisible(false);
					c.selJList.setVisible(false);
					if(c.jListProperty.containsKey(c.selJList.Title))
						((Conquest.Type.Property)c.jListProperty.get(c.selJList.Title)).visible = false;
					jDesktopPane.repaint();
				}
			}));
			jWindow4.getContentPane().add(p);
		}
		jButton41.setText(c.selJList!=null && c.selJList.rollup ? "Roll out" : "Roll up");
		jButton41.setEnabled(opt[0]);
		jWindow4.pack();
		return jWindow4;
	}
	
	/**
	 * Two columns filled row by row, so the components are passed as label and field pairs.
	 */
	private JPanel form(Component [] co){
		JPanel p = new JPanel(new GridLayout(0,2,4,4));
		for(int a=0;a<co.length;a++)
			p.add(co[a]);
		return p;
	}
	
	public JDialog getJDialog(){
		if(jDialog==null){
			jDialog = new JDialog(this,"Connection settings");
			jComboBox = new JComboBox(new String[]{"Postgres","Direct MS Access"});
			jTextURL = new JTextField("localhost:5432/",24);
			jTextUSER = new JTextField();
			jPasswordField = new JPasswordField();
			// The chooser starts in the working directory and filters on the mdb extension; a
			// chosen file's path replaces the URL text.
			JButton browse = button("Browse...",new ActionListener(){
				public void actionPerformed(ActionEvent e){
					JFileChooser ch = new JFileChooser(".");
					ch.setFileFilter(c.new ExtFileFilter("mdb"));
					if(ch.showOpenDialog(jDialog)==JFileChooser.APPROVE_OPTION)
						jTextURL.setText(ch.getSelectedFile().getPath());
				}
			});
			JButton ok = button("OK",new ActionListener(){
				public void actionPerformed(ActionEvent e){c.enterPreferences();}
			});
			JButton cancel = button("Cancel",new ActionListener(){
				public void actionPerformed(ActionEvent e){jDialog.setVisible(false); jMenu.setEnabled(true);}
			});
			jDialog.getContentPane().add(form(new Component[]{new JLabel("Database"),jComboBox,
				new JLabel("host:port/database or .mdb file"),jTextURL,new JLabel(""),browse,
				new JLabel("User"),jTextUSER,new JLabel("Password"),jPasswordField,ok,cancel}));
			jDialog.pack();
			jDialog.setLocationRelativeTo(this);
		}
		return jDialog;
	}
	
	/**
	 * Opens the constraint dialog, with the given attribute chosen when there is one.
	 */
	public void openConstraint(String attribute){
		getJDialog1();
		// Refilled from AttributeTot on every opening, so newly added attributes appear.
		jComboBox2.removeAllItems();
		for(int a=0;a<c.AttributeTot.size();a++)
			jComboBox2.addItem(c.AttributeTot.get(a));
		// A non-editable JComboBox ignores setSelectedItem for a value it does not hold, so an
		// attribute missing from the list leaves the earlier choice.
		if(attribute!=null){
			jComboBox1.setSelectedItem("Sum >=");
			jComboBox2.setSelectedItem(attribute);
		}
		c.updateConstraintWindow();
		jDialog1.setVisible(true);
	}
	
	public JDialog getJDialog1(){
		if(jDialog1==null){
			// The item list is built first because this dialog's buttons hide it and it is placed
			// beside this dialog.
			getJDialog12();
			jDialog1 = new JDialog(this,"Add a constraint");
			// The names are copied once, when the dialog is built; constraintOrder must already be
			// filled by initialize().
			jComboBox1 = new JComboBox(c.constraintOrder.toArray());
			jLabel8 = new JLabel("Attribute");
			jComboBox2 = new JComboBox();
			jTextField5 = new JTextField();
			jComboBox1.addActionListener(new ActionListener(){
				public void actionPerformed(ActionEvent e){c.updateConstraintWindow();}
			});
			JButton ok = button("OK",new ActionListener(){
				public void actionPerformed(ActionEvent e){addConstraint();}
			});
			JButton cancel = button("Cancel",new ActionListener(){
				public void actionPerformed(ActionEvent e){jDialog1.setVisible(false); jDialog12.setVisible(false);}
			});
			jDialog1.getContentPane().add(form(new Component[]{new JLabel("Constraint"),jComboBox1,jLabel8,jComboBox2,
				new JLabel("Value"),jTextField5,ok,cancel}));
			jDialog1.pack();
			jDialog1.setLocationRelativeTo(this);
			// Puts the item list 8 px to the right of the constraint dialog, top edges aligned.
			jDialog12.setLocation(jDialog1.getX()+jDialog1.getWidth()+8,jDialog1.getY());
		}
		return jDialog1;
	}
	
	/**
	 * Appends the entry of the constraint dialog to jList1 in the form parser() writes.
	 */
	public void addConstraint(){
		String name = jComboBox1.getSelectedItem().toString();
		String entry = null;
		// The "_of" suffix marks the four set constraints. With jComboBox6 on index 1 "T" and
		// values a and b, Subset_of gives "Subset_of {T:a, T:b}". Index 0 means no prefix.
		if(name.endsWith("_of")){
			Object [] values = jList3.getSelectedValues();
			String prefix = "";
			if(!name.startsWith("Attribute") && jComboBox6.getSelectedIndex()>0)
				prefix = jComboBox6.getSelectedItem()+":";
			entry = name+" {";
			for(int v=0;v<values.length;v++)
				entry+=(v>0 ? ", " : "")+prefix+values[v];
			entry+="}";
			// Attribute sets end with "@" and the chosen jComboBox6 entry, or the constraint's
			// attribute when its index is 0, e.g. "Attribute_Subset_of {a, b} @ X".
			if(name.startsWith("Attribute"))
				entry+=" @ "+(jComboBox6.getSelectedIndex()>0 ? jComboBox6.getSelectedItem() : jComboBox2.getSelectedItem());
		}
		else if(name.startsWith("Lenght"))
			entry = name+" "+jTextField5.getText().trim();
		else entry = name+" "+jTextField5.getText().trim()+" @ "+jComboBox2.getSelectedItem();
		// The list is rebuilt from its model plus the new entry, since setListData() replaces the
		// whole list.
		ArrayList l = new ArrayList();
		for(int a=0;a<jList1.getModel().getSize();a++)
			l.add(jList1.getModel().getElementAt(a));
		l.add(entry);
		jList1.setListData(l.toArray());
		jDialog1.setVisible(false);
		jDialog12.setVisible(false);
		c.inverseParser();
	}
	
	public JDialog getJDialog12(){
		if(jDialog12==null){
			jDialog12 = new JDialog(this,"List of Item");
			jComboBox6 = new JComboBox();
			// The dialog title decides which list a new combo choice rebuilds: attribute lists
			// when it contains "Attribute", item lists otherwise.
			jComboBox6.addActionListener(new ActionListener(){
				public void actionPerformed(ActionEvent e){
					if(jDialog12.getTitle().contains("Attribute"))
						c.createAttributeList();
					else c.createItemList();
				}
			});
			jList3 = new JList();
			jScrollPane16 = new JScrollPane(jList3);
			jDialog12.getContentPane().add(jComboBox6,BorderLayout.NORTH);
			jDialog12.getContentPane().add(jScrollPane16,BorderLayout.CENTER);
			jDialog12.setSize(300,320);
			jDialog12.setLocationRelativeTo(this);
		}
		return jDialog12;
	}
	
	/**
	 * Built once; the message is replaced on each call, and the caller shows the dialog.
	 */
	public JDialog getJDialog5(String message){
		if(jDialog5==null){
			jDialog5 = new JDialog(this,"Error");
			jTextArea5 = new JTextArea();
			jTextArea5.setEditable(false);
			jDialog5.getContentPane().add(new JScrollPane(jTextArea5));
			jDialog5.setSize(460,200);
			jDialog5.setLocationRelativeTo(this);
		}
		jTextArea5.setText(message);
		return jDialog5;
	}
	
	public JDialog getJDialog6(){
		if(jDialog6==null){
			jDialog6 = new JDialog(this,"SQL result");
			// Left empty here; the result table is set as its view elsewhere.
			jScrollPane12 = new JScrollPane();
			jTextPane5 = new JTextPane();
			jTextPane5.setEditable(false);
			jTextPane5.setPreferredSize(new Dimension(600,90));
			jDialog6.getContentPane().add(jScrollPane12,BorderLayout.CENTER);
			jDialog6.getContentPane().add(new JScrollPane(jTextPane5),BorderLayout.SOUTH);
			jDialog6.setSize(640,420);
			jDialog6.setLocationRelativeTo(this);
		}
		return jDialog6;
	}
	
	/**
	 * Asks for an SQL statement and runs it with an Executor.
	 */
	public JDialog getJDialog13(){
		if(jDialog13==null){
			jDialog13 = new JDialog(this,"Execute SQL");
			jTextArea13 = new JTextArea(8,50);
			jDialog13.getContentPane().add(new JScrollPane(jTextArea13),BorderLayout.CENTER);
			jDialog13.getContentPane().add(button("Execute",new ActionListener(){
				public void actionPerformed(ActionEvent e){
					// The text is taken as typed; visualize is set before start() so the worker
					// sees it.
					jDialog13.setVisible(false);
					c.exe = c.new Executor();
					c.exe.query = jTextArea13.getText();
					c.exe.visualize = true;
					c.working++;
					c.exe.start();
				}
			}),BorderLayout.SOUTH);
			jDialog13.pack();
			jDialog13.setLocationRelativeTo(this);
		}
		return jDialog13;
	}
	
	public JDialog getJDialog8(){
		if(jDialog8==null){
			jDialog8 = new JDialog(this,"Mining result: Pattern browser");
			JMenuBar bar = new JMenuBar();
			JMenu view = new JMenu("Browser");
			jMenuItem1 = item(Conquest_2.ItemView,new ActionListener(){
				public void actionPerformed(ActionEvent e){c.visualBrowser(true,true);}
			});
			// Each click flips browserNameMapping, relabels the item after the new value
			// (RFieldName when true, AFieldName otherwise) and redraws the browser.
			jMenuItem2 = item(Conquest_2.RFieldName,new ActionListener(){
				public void actionPerformed(ActionEvent e){
					c.browserNameMapping = !c.browserNameMapping;
					jMenuItem2.setText(c.browserNameMapping ? Conquest_2.RFieldName : Conquest_2.AFieldName);
					c.visualBrowser(false,true);
				}
			});
			view.add(jMenuItem1);
			view.add(jMenuItem2);
			view.add(item("Materialize...",new ActionListener(){
				// Materializes the JTable shown in the browser's left pane.
				public void actionPerformed(ActionEvent e){askMaterialize(jScrollPane7,Conquest_2.fromBrowser);}
			}));
			view.add(item("Rules...",new ActionListener(){
				public void actionPerformed(ActionEvent e){getJDialog11().setVisible(true);}
			}));
			bar.add(view);
			jDialog8.setJMenuBar(bar);
			jScrollPane7 = new JScrollPane();
			jTextPane6 = new JTextPane();
			jTextPane6.setEditable(false);
			JSplitPane s = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT,jScrollPane7,new JScrollPane(jTextPane6));
			s.setResizeWeight(0.7);
			jDialog8.getContentPane().add(s);
			jDialog8.setSize(900,500);
			jDialog8.setLocationRelativeTo(this);
		}
		return jDialog8;
	}
	
	public JDialog getJDialog11(){
		if(jDialog11==null){
			jDialog11 = new JDialog(this,"Rules");
			// 0.5 is the default minimum confidence shown.
			jTextField11 = new JTextField("0.5");
			JButton ok = button("OK",new ActionListener(){
				public void actionPerformed(ActionEvent e){
					try{
						c.mi = c.new Miner();
						// A non-number throws before working is raised, so no task starts and the
						// error dialog shows the parse message.
						c.mi.autoRules = Double.valueOf(jTextField11.getText().trim()).doubleValue();
						c.working++;
						c.mi.start();
					}catch(Exception ex){getJDialog5("Minimum confidence: "+ex.getMessage()).setVisible(true);}
				}
			});
			jDialog11.getContentPane().add(form(new Component[]{new JLabel("Minimum confidence"),jTextField11,new JLabel(""),ok}));
			jDialog11.pack();
			jDialog11.setLocationRelativeTo(this);
		}
		return jDialog11;
	}
	
	public JFrame getRules(){
		if(jFrame==null){
			jFrame = new JFrame("Association rules");
			// materialize() reads this label's text, with the "Minimum Confidence: " prefix, as
			// the rules' figures and confidence.
			jLabel26 = new JLabel(" ");
			jScrollPane17 = new JScrollPane();
			jFrame.getContentPane().add(jLabel26,BorderLayout.NORTH);
			jFrame.getContentPane().add(jScrollPane17,BorderLayout.CENTER);
			jFrame.getContentPane().add(button("Materialize...",new ActionListener(){
				public void actionPerformed(ActionEvent e){askMaterialize(jScrollPane17,Conquest_2.fromRules);}
			}),BorderLayout.SOUTH);
			jFrame.setSize(700,420);
			jFrame.setLocationRelativeTo(this);
		}
		return jFrame;
	}
	
	private void askMaterialize(JScrollPane s,int from){
		// A cancelled or blank name does nothing. The name is trimmed, and the pane's view must be
		// a JTable.
		String name = JOptionPane.showInputDialog(this,"Name of the new table");
		if(name!=null && name.trim().length()>0)
			materialize((JTable)s.getViewport().getView(),name.trim(),from);
	}
	
	/**
	 * Stores the shown table as a new database table, then writes its .info file (the query, the figures and,
	 * from the rules, the minimum confidence) that Cacher and TableVisualizator read.
	 */
	public void materialize(JTable table,final String name,final int from){
		final Conquest_2.Materializer ma = c.new Materializer();
		ma.table = table;
		ma.name = name;
		// Pattern length limit: the parsed query's for browser tables, the current rules'
		// otherwise.
		ma.m = from==Conquest_2.fromBrowser ? c.cSPQL.MaxLenght : c.currentRulesMaxLenght;
		ma.extraFirst = name;
		// The id column is the key where its values are unique.
		ArrayList ids = new ArrayList();
		ma.firstKey = true;
		for(int r=0;r<table.getModel().getRowCount();r++){
			if(ids.contains(table.getModel().getValueAt(r,0)))
				ma.firstKey = false;
			ids.add(table.getModel().getValueAt(r,0));
		}
		final Hashtable info = new Hashtable();
		// Builds the browser dialog if needed, so jTextPane6 exists even when the browser was
		// never opened.
		getJDialog8();
		// Splits once at the "SPQL Query: " header: the text before is the figures, the text after
		// is the query. Without the header the editor's query is used, and browser[0] is the whole
		// text.
		String [] browser = jTextPane6.getText().split("SPQL Query: \n",2);
		info.put("query",browser.length>1 ? browser[1] : jTextPane.getText());
		if(from==Conquest_2.fromBrowser)
			info.put("infoFinded",browser[0]);
		else {
			// With 12 rows and the label "Minimum Confidence: 0.5", infoFinded is "Number of
			// Rules: 12" plus a new line and the label, and confidence is "0.5".
			info.put("infoFinded","Number of Rules: "+table.getModel().getRowCount()+"\n"+jLabel26.getText());
			info.put("confidence",jLabel26.getText().replace("Minimum Confidence: ",""));
		}
		// Set and counted before the thread starts, so the progress window appears at once.
		c.ma = ma;
		c.working++;
		new Thread(){
			public void run(){
				ma.materializeFromTable();
				// After the table is stored, each table whose title equals the name, ignoring
				// case, gets its .info file and is marked with its source, which TableEntry shows
				// as an icon. With no match, no file is written.
				for(int t=0;t<c.jList.size();t++){
					Conquest.Type.Table ta = (Conquest.Type.Table)c.jList.get(t);
					if(ta.Title.equalsIgnoreCase(name)){
						try{
							// The path joins the hash code of DB_URL and the table title, e.g.
							// hash 123 and title T give ./TableInfo/Info123_T.info.
							new ParserXML().XMLWrite(info,"./TableInfo/Info"+c.DB_URL.hashCode()+"_"+ta.Title+".info");
						}catch(Exception e){e.printStackTrace();}
						ta.created = from;
					}
				}
				jDesktopPane.repaint();
			}
		}.start();
	}
	
	/**
	 * Reruns the query that made the selected table: the browser (or the rules) reopen, and the editor gets its
	 * text back.
	 */
	public void originalQuery(){
		try{
			ParserXML reader = new ParserXML();
			reader.XMLRead("./TableInfo/Info"+c.DB_URL.hashCode()+"_"+c.selJList.Title+".info");
			c.mi = c.new Miner();
			// The query in the editor is saved in the miner before being replaced by the stored
			// one.
			c.mi.exQuery = jTextPane.getText();
			jTextPane.setText(reader.getData("query").trim());
			c.parser();
			// Only a stored confidence other than the text "null" sets autoRules. Any failure
			// opens the error dialog; a failure after setText leaves the stored query in the
			// editor.
			if(reader.getData("confidence").compareTo("null")!=0)
				c.mi.autoRules = Double.valueOf(reader.getData("confidence").trim()).doubleValue();
			c.working++;
			c.mi.start();
		}catch(Exception e){
			getJDialog5(e.toString()).setVisible(true);
		}
	}
	
	/**
	 * Discretizes the selected numeric field: equal width, equal depth or custom intervals.
	 */
	public JDialog getJDialog9(){
		if(jDialog9==null){
			jDialog9 = new JDialog(this,"Discretize");
			jComboBox3 = new JComboBox(new String[]{"Equal width","Equal depth","Custom intervals"});
			jComboBox4 = new JComboBox(new String[]{"BIN BOUNDARIES","AVERAGE","COUNT"});
			jTextField6 = new JTextField("3");
			jTextField7 = new JTextField();
			jTextField8 = new JTextField();
			jTextField9 = new JTextField();
			jList2 = new JList();
			jPanel10 = new JPanel(new BorderLayout());
			jPanel10.add(new JScrollPane(jList2));
			jPanel10.setPreferredSize(new Dimension(260,120));
			JButton preview = button("Preview",new ActionListener(){
				public void actionPerformed(ActionEvent e){previewDiscretization();}
			});
			JButton add = button("Add interval",new ActionListener(){
				public void actionPerformed(ActionEvent e){
					try{
						// A fresh interval list is started when none exists or none is shown yet;
						// otherwise the new interval is appended.
						if(c.Discretization==null || jList2.getModel().getSize()==0)
							c.Discretization = new ArrayList();
						// One custom interval from the two fields, asked for as 1 bin with method
						// 2, the "Custom intervals" index. Non-numeric input is ignored.
						c.createIntervalDiscretization(Double.valueOf(jTextField7.getText().trim()).doubleValue(),Double.valueOf(jTextField8.getText().trim()).doubleValue(),1,2);
					}catch(Exception ex){;}
				}
			});
			JButton ok = button("OK",new ActionListener(){
				public void actionPerformed(ActionEvent e){c.parseDiscretization(discretizeStatement());}
			});
			JPanel p = form(new Component[]{new JLabel("Method"),jComboBox3,new JLabel("Bins"),jTextField6,
				new JLabel("Custom from"),jTextField7,new JLabel("Custom to"),jTextField8,preview,add,
				new JLabel("Smoothing by"),jComboBox4,new JLabel("New column"),jTextField9,new JLabel(""),ok});
			jDialog9.getContentPane().add(p,BorderLayout.CENTER);
			jDialog9.getContentPane().add(jPanel10,BorderLayout.SOUTH);
			jDialog9.pack();
			jDialog9.setLocationRelativeTo(this);
		}
		// Each opening clears the intervals from the previous one.
		jList2.setListData(new Object[0]);
		c.Discretization = new ArrayList();
		// Index 0 of a table list is its title row, so only a field row (index above 0) names the
		// dialog and proposes "<field>_bin" as the new column.
		if(c.selJList!=null && c.selJListField>0){
			jDialog9.setTitle("Discretize "+c.selJList.Title+"."+c.selJList.getModel().getElementAt(c.selJListField));
			jTextField9.setText(c.selJList.getModel().getElementAt(c.selJListField)+"_bin");
		}
		return jDialog9;
	}
	
	public void previewDiscretization(){
		try{
			// The field's min and max come from the cached table figures, and the range given is
			// min to max+1, e.g. min 0 and max 9 give 0 to 10. A missing entry or non-integer bin
			// count fails silently.
			Conquest.Type.FieldInfo f = (Conquest.Type.FieldInfo)((Conquest.Type.TableInfo)c.cacheTableInfo.get(c.selJList.Title)).Field.get(c.selJList.getModel().getElementAt(c.selJListField));
			c.Discretization = new ArrayList();
			c.createIntervalDiscretization(f.min,f.max+1,Integer.valueOf(jTextField6.getText().trim()).intValue(),jComboBox3.getSelectedIndex());
		}catch(Exception e){;}
	}
	
	/**
	 * The statement parseDiscretization() reads.
	 */
	public String discretizeStatement(){
		// Method index 0 gives EQUALWIDTH and 1 gives EQUALDEPTH; index 2 is replaced below.
		String in = jTextField6.getText().trim()+(jComboBox3.getSelectedIndex()==0 ? " EQUALWIDTH" : " EQUALDEPTH");
		if(jComboBox3.getSelectedIndex()==2){
			in = "";
			// Custom intervals are listed as pairs of doubles, e.g. "(0.0,10.0),(10.0,20.0)".
			for(int k=0;c.Discretization!=null && k<c.Discretization.size();k++){
				Point2D.Double p = (Point2D.Double)c.Discretization.get(k);
				in+=(k>0 ? "," : "")+"("+p.x+","+p.y+")";
			}
		}
		// Field price, column price_bin, table Sales, 3 equal-width bins and AVERAGE give the four
		// lines "DISCRETIZE price AS price_bin", "FROM Sales", "IN 3 EQUALWIDTH BINS", "SMOOTINGH
		// BY AVERAGE".
		return "DISCRETIZE "+c.selJList.getModel().getElementAt(c.selJListField)+" AS "+jTextField9.getText().trim()+
			"\nFROM "+c.selJList.Title+"\nIN "+in+" BINS\nSMOOTINGH BY "+jComboBox4.getSelectedItem();
	}
	
	/**
	 * Null data or columns give an empty JTable; otherwise the cells are read-only.
	 */
	private JTable table(Object[][] data,Object[] cols){
		if(data==null || cols==null)
			return new JTable();
		return new JTable(new DefaultTableModel(data,cols){
			public boolean isCellEditable(int r,int co){return false;}
		});
	}
	
	/**
	 * A click on a column header offers the four orders of sortData, with the support column as di.
	 */
	private JTable sortable(final JTable t){
		// Order types 1 to 4 follow the menu: descending, ascending, by cardinality, by area.
		t.getTableHeader().addMouseListener(new MouseAdapter(){
			public void mouseClicked(MouseEvent e){
				final int column = t.columnAtPoint(e.getPoint());
				JPopupMenu m = new JPopupMenu();
				String [] orders = {"Descending","Ascending","By cardinality","By area"};
				for(int o=0;o<orders.length;o++){
					final int type = o+1;
					m.add(item(orders[o],new ActionListener(){
						public void actionPerformed(ActionEvent ev){sort(t,column,type);}
					}));
				}
				m.show(t.getTableHeader(),e.getX(),e.getY());
			}
		});
		return t;
	}
	
	public void sort(JTable t,int column,int type){
		// di is the clicked column unless a column is named exactly "Support"; with several such
		// columns the last one wins.
		int di = column;
		Object [] cols = new Object[t.getModel().getColumnCount()];
		for(int co=0;co<cols.length;co++){
			cols[co] = t.getModel().getColumnName(co);
			if(cols[co].toString().compareTo("Support")==0)
				di = co;
		}
		// The sorted rows replace the data under the same column names. On an exception the trace
		// is printed and the rows stay as they were.
		try{
			((DefaultTableModel)t.getModel()).setDataVector(c.sortData(t,column,type,di),cols);
		}catch(Exception e){e.printStackTrace();}
	}
	
	public JTable getJTable(Object[][] data,Object[] cols){
		return table(data,cols);
	}
	
	public JTable getJTable1(Object[][] rows){
		// One column, "Transaction".
		return table(rows,new Object[]{"Transaction"});
	}
	
	public JTable getJTable2(Object[][] rows){
		// "id" and "item", then one column per AttributeTot entry; two attributes give four
		// columns.
		Object [] cols = new Object[2+c.AttributeTot.size()];
		cols[0] = "id";
		cols[1] = "item";
		for(int a=0;a<c.AttributeTot.size();a++)
			cols[2+a] = c.AttributeTot.get(a);
		return table(rows,cols);
	}
	
	public JTable getJTable3(Object[][] data,Object[] cols){
		// Same read-only table, plus the sort menu on its header; getJTable5 below does the same.
		return sortable(table(data,cols));
	}
	
	public JTable getJTable4(Object[][] data,Object[] cols){
		return table(data,cols);
	}
	
	public JTable getJTable5(Object[][] data,Object[] cols){
		return sortable(table(data,cols));
	}
}
