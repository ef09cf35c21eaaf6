/*
 * Drives a pattern-mining tool over a JDBC database. It connects, draws each table and view as a
 * box on a desktop pane, caches their rows and per-column statistics, and keeps an SPQL query text
 * in step with the transaction, item and attribute roles chosen in those boxes. The outer object
 * holds all shared state, and its inner Thread subclasses do the slow work against it,
 * coordinating through the public working counter, interrupt flags and the progressBar fields.
 * Connecter.connect builds the boxes, runs Cacher.cache on its own thread and then parser.
 * Miner.mine builds or reuses dataset files through DatasetGenerator, runs the external
 * PATTERNIST.exe, and hands the result file to readResult and visualBrowser; generateRules can
 * then run RULE.exe. File names are hashes of the current selection and query, so an unchanged
 * query reuses the files under Dataset/.
 */
package Conquest;

import java.awt.Color;
import java.awt.Image;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;
import java.awt.geom.Line2D;
import java.awt.geom.Point2D;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.lang.reflect.Method;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Types;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Random;
import java.util.Vector;

import javax.swing.ImageIcon;
import javax.swing.JList;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.border.LineBorder;
import javax.swing.filechooser.FileFilter;
import javax.swing.table.TableModel;
import javax.swing.text.JTextComponent;


public class Conquest_2 {
	
	// Interface
	/**
        *<p>Interface
	* <p>Definizione:
	* <p>Riferimento per la comunicazione con l'interfaccia grafica.
	*/
	public Interface Gui=null;
	
	/**
        *<p>SpqlManager
	* <p>Definizione:
	* <p>Implementazione del linguaggio SPQL.
	*/
	public SpqlManager Spql=null;

	/**
        *<p>Table List
	* <p>Definizione:
	* <p>lista delle tabelle facenti parte del database specificato
	*/
	public ArrayList jList= new ArrayList();

		
	/**
        *<p>Database Connection
	* <p>Definizione:
	* <p>Contiene la connessione al database
	*/
	public Connection connection=null;
	
	/**
        *<p>Statement
	* <p>Definizione:
	* <p>Contiene il comando statement per l'esecuzione di query
	*/
	public Statement statement =null;
	
	/**
        *<p>infoDb
	* <p>Definizione:
	* <p>Contiene le informazioni sul database 
	*/
	public DatabaseMetaData infoDb =null;
	
	// Database information
	/**
        *<p>Database & Driver Information
	* <p>Definizione:
	* <p>Informazioni necessarie per la connessione al database
	*/
	public String DB_URL ="";
	/**
	 * DB_URL, DB_DRIVER, DB_UTENTE and DB_PASSWORD are set together by enterPreferences and read
	 * by connect and by each SpqlManager. DB_URL.hashCode() also names the per-table info files
	 * under ./TableInfo/.
	 */
	public String DB_DRIVER ="";
	public String DB_PASSWORD ="";
	public String DB_UTENTE ="";
	/**
	 * Table types passed to getTables, so views get a box just as tables do.
	 */
	public String [] SEL_TYPES = {"TABLE","VIEW"};
	/**
	 * Maps a constraint name to the token that buildConstraint writes for the miner. The name is
	 * either the entry's first word or its first two words, such as "Lenght >=".
	 */
	public Hashtable constraint = new Hashtable();
	public ArrayList constraintOrder =new ArrayList();
	/**
	 * Maps a constraint name to a reflected Operator method. visualBrowser invokes it once per
	 * item of a pattern to fill that constraint's column.
	 */
	public Hashtable operator =new Hashtable();
	/**
	 * Index in jList of the box last right-clicked on a field row, set in mouseReleased.
	 */
	public int idtable=-1;
	/**
	 * Written by the worker threads to name the current step, with progressBarCur counting up
	 * toward progressBarMax. Miner sets the title to null when it refuses an invalid query.
	 */
	public String progressBarTitle = null;
	public int progressBarMax= 0 ;
	public int progressBarCur = 0;
	
	/**
	 * Maps a table title to the Type.TableInfo built by Cacher. It is null until the first connect
	 * with resetCache, and disconnect replaces it with an empty table. A missing key means the
	 * table has not been read yet.
	 */
	public Hashtable cacheTableInfo= null;
	
	/**
	 * Every "table.field" that has any role, without repeats and in jList order. parser and
	 * inverseParser rebuild it, and inverseParser writes it as the SELECT list.
	 */
	public ArrayList Select= new ArrayList();
	
	/**<p>TransactionTot 
	* <p>Definizione:
	* <p>Contiene gli attributi conservativi utilizzati all'interno delle Query SPQL
	*/
	public ArrayList TransactionTot =new ArrayList();
	
		
	/**
	* <p>ItemTot
	* <p>Definizione:
	* <p>Contiene gli attributi Item utilizzati all'interno delle Query SPQL
	*/
	public ArrayList ItemTot= new ArrayList();

		
	/**
	* <p>AttributeTot
	* <p>Definizione:
	* <p>Contiene gli attributi estesi utilizzati all'interno delle Query SPQL
	*/
	public ArrayList AttributeTot= new ArrayList();

	
	/**
	* <p>validdataset
	* <p>Definizione:
	* <p>Serve per controllare se è' possibile creare un dataset partendo dalla query
	*/
	public boolean validquery=false;
	/**
	 * Set true at the start of parser and inverseParser, and cleared together with validquery when
	 * the roles are incomplete or the FROM tables are not linked.
	 */
	public boolean validdataset=false;
	public float RangeGraph=0;
	/**
	 * Value-to-count map of the field last shown, copied in by InfoVisualizator or
	 * parseDiscretization. The equal-depth case of createIntervalDiscretization reads it, and
	 * MaxGraph is set along with it.
	 */
	public Hashtable InfoGraph=null;
	public float MaxGraph=0;
	public int typeGraph=0;
	/**
	 * Box currently selected, drawn with a black border. mouseReleased sets it, and connect,
	 * disconnect, Discretizator and Executor reset it to null before the boxes are rebuilt.
	 */
	public Type.Table selJList=null;
	/**
	 * Index of the selected field row in selJList, or -1 after a click on the title row. A new
	 * value starts an InfoVisualizator.
	 */
	public int selJListField=-1;
	
	/**
	* <p>ChangeDataset
	* <p>Definizione:
	* <p>ChangeDataset serve per indicare che la query è' cambiata
	*/
	public boolean ChangeDataset =true;
	
	/**
	* <p>ChangeTable
	* <p>Definizione:
	* <p>ChangeTable serve per indicare che la tabella è' cambiata
	*/
	
	public boolean ChangeTable = true;
	/**
	 * Raised whenever the selected box, the selected field or the interval list changes.
	 */
	public boolean ChangeGraph = true;
	public Image cacheGraph=null;
	/**
	 * Entry 5 prefixes the error dialogs shown by DatasetGenerator, Miner and parseDiscretization.
	 */
	public ArrayList ErrorMessage = new ArrayList(0);
		
	/**
	* <p>working
	* <p>Definizione:
	* <p>Numero di operazioni in corso del programma
	*/
	public int working = 0;	
	
	/**
	* <p>Pr
	* <p>Definizione:
	* <p>riferimento al Thread di esecuzione dell'algoritmo di mining
	*/
	public Exec pr=null;
	/**
	 * Latest instance of each worker. Every start replaces the field, so it refers only to the
	 * newest run, which is the one mouseReleased interrupts.
	 */
	public Executor exe=null;
	public Miner mi=null;
	public Cacher ca=null;
	public Connecter co=null; 
	public DatasetGenerator da=null;
	public InfoVisualizator inf=null;
	public TableVisualizator tab=null;
	public Materializer ma=null;
	public Discretizator di=null;
       
	// Discretize
	public ArrayList Discretization=null;
       
	/**
        *<p>Current SPQL
	* <p>Definizione:
	* <p>Riferimento informazioni sull'ultima query.
	*/
	
  public Type.CurrentSPQLExecution cSPQL = (new Type()).new CurrentSPQLExecution();
  /**
   * Longest body or head text among the rules of the last generateRules call, reset at the start
   * of that call.
   */
  public int currentRulesMaxLenght=0;
  /**
   * Table names in the order inverseParser first meets them. generateWhere and searchConnection
   * work on this list, and disconnect sets it to null.
   */
  public ArrayList From = null;	
  
  public int materializeType=0;
  /**
   * Drag is true after a left-button press on a box, and dragPoint is the press point inside the
   * box. mouseDragged moves the box by the pointer's offset from that point.
   */
  public boolean Drag = false;
  public Point dragPoint = null;
 
 	//Preferences
	public String dbmode="";
	
	public JTable orderTable= null;
	public JScrollPane orderScroll=null;
	   
	public int orderId=0;  
	public int orderId2=0;  
	public Object[] orderColumns =null;  
	public int orderSortFrom=0;
	
	public double zoom = 1.0;
	
	public int mxGraph=0;
	public int myGraph=0;
	public int moveGraph=0;
	
	/**
	 * Keyed by "table.field". DatasetGenerator passes its values to SpqlManager in AttributeTot
	 * order, with 0 for a field that has no entry. Its text is hashed into the attribute and
	 * result file names, so any change forces new files.
	 */
	public Hashtable resolveAttribute = new Hashtable(0);

	/**
	 * When false, item labels in the pattern browser keep only the text after the first ':'.
	 */
	public boolean browserNameMapping = true;

	// Name Link
	public boolean nameLinked = false;
	// option variable
	public boolean aConstraint = false;
	// intro
	public int introGap = 0;
	
        /**
	* <p>Cache Location
	* <p>Definizione:
	* <p>Utilizzata per ricordare la locazione, lo stato e la visibilità delle tabelle del database attuale
	*/
        public Hashtable jListProperty = new Hashtable(0);

	
	/**
        *<p>Costanti di Swing Programming
	* <p>Definizione:
	* <p>Costanti di utilizzo del linguaggio Java.
	*/
	
	public final static String ItemView				= "Item view";
	/**
	 * ItemView and ItemsetView are the two texts of jMenuItem1. visualBrowser reads the text to
	 * pick a layout and then sets it to the other one.
	 */
	public final static String ItemsetView				= "Itemset view";
	public final static String AFieldName				= "Add field name";
	public final static String RFieldName				= "Remove field name";
	public final static ImageIcon PrimaryIcon 			= new ImageIcon("Image/Primary.gif");
	public final static ImageIcon ForeignIcon	  		= new ImageIcon("Image/Foreign.gif");	  
	public final static ImageIcon ConflictIcon	  		= new ImageIcon("Image/Conflict.gif");
	public final static ImageIcon ExConflictIcon 		= new ImageIcon("Image/ExConflict.gif");
	public final static ImageIcon RollupIcon	 		= new ImageIcon("Image/Rollup.gif");
	public final static ImageIcon UnivocIcon	 		= new ImageIcon("Image/Univoc.gif");
    public final static ImageIcon CreatedIconBrowser	= new ImageIcon("Image/CreatedB.gif");
    public final static ImageIcon CreatedIconRules		= new ImageIcon("Image/CreatedR.gif");
    public final static ImageIcon TableListCreatedIconBrowser   = new ImageIcon("Image/TCreatedB.gif");
    public final static ImageIcon TableListCreatedIconRules 	= new ImageIcon("Image/TCreatedR.gif");
    public final static ImageIcon allDistinctIcon				= new ImageIcon("Image/AllDistinct.gif");
    public final static ImageIcon LoadingIcon 					= new ImageIcon("Image/LoadingIcon.gif");	  
    public final static ImageIcon LoadedIcon 					= new ImageIcon("Image/LoadedIcon.gif");  
    public final static Image aniConquest 						= Toolkit.getDefaultToolkit().getImage("Image/Conquest.gif");
    /**
     * Regular expression that matches from the first '(' to the last ')' of a string. Removing it
     * strips the bracketed suffix of item labels and, on a whole result line, the trailing
     * support.
     */
    public final static String Marker 		= "\\(.*\\)";
	
	/**
	 * Values of Type.Table.created, chosen by Cacher from the table's info file.
	 */
	public final static int fromBrowser = 1;
	public final static int fromRules 	= 2;
       
	public final static int MAXCAKE =10;
	
	 public final static boolean AUTOUPDATE=false;

	/**
        *<p>Maximum Info Size
	* <p>Definizione:
	* <p>Numero massimo di righe memorizzate nella cache di ogni tabella
	* <p>al momento della connessione della datamatrix
	*/
	public final static int LIMITINFO=5000;

	
	/**
        *<p>DecimalFormat 
	* <p>Definizione:
	* <p>Formato per la visualizzazione dei numeri
	*/
	public final DecimalFormat df = new DecimalFormat("#.##");

	/**
        *<p>Table Visualizator Class
	* <p>Definizione:
	* <p>Classe di implementazione del riempimento delle tabelle grafiche. 
	*/
	public class TableVisualizator extends Thread {
		public void run() {
			tableVisual();
		}
		
		/**
		 * Fills the main table and the info pane from the cached rows of selJList. It acts only
		 * when the table is cached and ChangeTable is set, and it clears ChangeTable, so one
		 * selection change is shown once. When ./TableInfo/ holds an info file for the table, the
		 * SPQL query, the mining notes and, if present, the confidence are added and jButton38 is
		 * shown. Otherwise the button stays hidden.
		 */
		public void tableVisual() {
			try{
				if(cacheTableInfo!=null && cacheTableInfo.containsKey(selJList.Title) && ChangeTable){
		                ChangeTable = false;
		                String info="";
		                Gui.jButton38.setVisible(false);
		                try{
		                    ParserXML reader1 = new ParserXML();
		                    // Same name scheme as Cacher, built from the URL hash and the table
		                    // title.
		                    String pathTable= "Info"+DB_URL.hashCode()+"_"+selJList.Title+".info";
		                    reader1.XMLRead("./TableInfo/"+pathTable);
		                    info="Original SPQL query:"+reader1.getData("query")+"\nOther Mining Information:"+reader1.getData("infoFinded");
		                    // Cacher reads the text "null" here as a table created from the
		                    // browser, so only tables created from rules show the confidence line.
		                    if (reader1.getData("confidence").compareTo("null")!=0)
		                    	info=info+"\n\nOriginal Rules patameters:\n"+"Minimum Confidence: "+reader1.getData("confidence").replaceAll("\n","");
		                    Gui.jButton38.setVisible(true);
		                }
		                catch(Exception e){
		                	// A missing or unreadable file only leaves info empty and the button
		                	// hidden.
		                	;
		                }		                
						Gui.jScrollPane1.setViewportView(Gui.getJTable(((Type.TableInfo)cacheTableInfo.get(selJList.Title)).Data,((Type.TableInfo)cacheTableInfo.get(selJList.Title)).Columns));
						Gui.jTextPane4.setText("Number of rows: "+((Type.TableInfo)cacheTableInfo.get(selJList.Title)).nelements+"\n"+((Type.TableInfo)cacheTableInfo.get(selJList.Title)).listType+"\n"+info);
						Gui.jScrollPane1.repaint();
						Gui.jTextPane4.repaint();
				}
            }catch(Exception e){;}
			// A superseded run is interrupted, and its working slot was given back then.
			if(!isInterrupted())
				working--;
		}
	}

	/**
        *<p>Cacher 
	* <p>Definizione:
	* <p>Classe di implementazione del la cache iniziale delle informazioni di database.
	*/
	public class Cacher extends Thread {
		/**
		 * Overrides Thread.interrupt to set only this flag. cache() checks it between tables and
		 * after reading the rows, and returns without caching a half-read table.
		 */
		public boolean interrupt = false;
		public void interrupt(){interrupt = true;}
		public void run() {
			cache();
		}
		
		/**
		 * For each box in jList, sets created from the info file. If the table is not cached yet,
		 * it reads the column types and every row with SELECT *. It then stores a Type.TableInfo
		 * holding the first rows as typed values and, per column, the count of each distinct
		 * value, the numeric min, max and average, and a non-numeric flag. Columns whose distinct
		 * count equals the row count go into the box's UnivocKey, which findConflict uses. Tables
		 * already cached only get their unique keys recomputed.
		 */
		public void cache() {
			try{
				for(int t=0;t<jList.size();t++) {
					
					updateTableList();
					if(interrupt)
						return;
					progressBarTitle = "Reading Table: "+((Type.Table)jList.get(t)).Title;
					progressBarMax = jList.size()+1;
					progressBarCur = t;
					try {
					    
			            ParserXML reader1 = new ParserXML();
			            String pathTable= "Info"+DB_URL.hashCode()+"_"+((Type.Table)jList.get(t)).Title+".info";
			            reader1.XMLRead("./TableInfo/"+pathTable);
			            // created becomes fromBrowser when the info file has no confidence and
			            // fromRules when it has one. It is left unchanged when the file is missing.
			            if(reader1.getData("confidence").compareTo("null")==0)  
				          ((Type.Table)jList.get(t)).created=fromBrowser;
				        else 
				          ((Type.Table)jList.get(t)).created=fromRules;
			        } catch(Exception e){;}	
	                
					if(!cacheTableInfo.containsKey(((Type.Table)jList.get(t)).Title)) {
						
						String listType = "";
						// In JDBC getColumns, column 4 is COLUMN_NAME and column 5 the
						// java.sql.Types code. The text built here is the type list shown under
						// the row count.
						ResultSet result = infoDb.getColumns(null,null,((Type.Table)jList.get(t)).Title,null);
						while (result.next()){
							int type = result.getInt(5);
							String typeS = "String";
							
							// TINYINT, SMALLINT and INTEGER show as Integer, the wider and decimal
							// types as Double, and everything else as String. The same split
							// decides the stored cell types below.
							if (type==Types.TINYINT || type==Types.INTEGER || type==Types.SMALLINT)
								typeS="Integer";
							if (type==Types.BIGINT || type==Types.DECIMAL || type==Types.FLOAT || type==Types.NUMERIC || type==Types.DOUBLE)
								typeS="Double";
							listType+=result.getString(4)+": "+typeS+"\n";
						}
						
						Gui.jProgressBar.setValue(Gui.jProgressBar.getValue()+1);
						Gui.jDesktopPane.repaint();  
						
						// MS Access takes square brackets around names that may hold spaces or
						// reserved words.
						if (dbmode.compareTo("MSAccess")==0)
							statement.execute("SELECT * FROM ["+((Type.Table)jList.get(t)).Title+"];");
						else
							statement.execute("SELECT * FROM "+((Type.Table)jList.get(t)).Title+";");
						result = statement.getResultSet();
								
						int ncolumn= result.getMetaData().getColumnCount();
						int nRow=0;
						ArrayList Data=new ArrayList();
						
						// Per-column accumulators: the sum (later the average), the extremes, the
						// non-numeric flag, the distinct-value counts and the largest count.
						double [] max = new double[ncolumn];
						double [] min = new double[ncolumn];
						double [] avg = new double[ncolumn];
						boolean [] nonNumeric = new boolean[ncolumn];
						Hashtable [] InfoGraph = new Hashtable[ncolumn];
						float [] MaxGraph= new float[ncolumn];
						for(int f=0;f<ncolumn;f++){
							nonNumeric[f]=false;
							InfoGraph[f]=new Hashtable(0);
						}
						
						
						while (result.next()){
							nRow++;
							
							// Only rows 1 to LIMITINFO-1 are kept, 4999 with the current limit,
							// while nRow keeps counting every row for the statistics.
							if(nRow<LIMITINFO)
								Data.add(new ArrayList());
							
							for(int column=1;column<=ncolumn;column++){
								String getted = result.getString(column);
								
								// SQL NULL is counted as the empty string. It therefore forms one
								// distinct value and, since it does not parse as a number, marks
								// the column non-numeric.
								if (getted==null)
									getted="";
								
								//Compute Graph information
								if (InfoGraph[column-1].containsKey(getted)){
									int cu = ((Integer)InfoGraph[column-1].get(getted)).intValue();
									cu++;
									InfoGraph[column-1].put(getted,new Integer(cu));
									// Max
									if (MaxGraph[column-1]<cu+1)
										MaxGraph[column-1]=cu+1;
								}
								else {
									if (MaxGraph[column-1]==0)
										MaxGraph[column-1]=1;
									InfoGraph[column-1].put(getted,new Integer(1));
								}
																
								// After one value fails to parse, the column stops collecting
								// statistics. The first value read starts min and max.
								if (nonNumeric[column-1]==false){
									try {
										double num= (new Double(getted)).doubleValue();
										avg[column-1]+=num;
										if(num>max[column-1] || nRow==1)
											max[column-1]=num;
										if(num<min[column-1] || nRow==1)
											min[column-1]=num;
									}catch(Exception dd)
									{
										nonNumeric[column-1]=true;
									}
								}
								
								int isNUMBER=0;
								int type = result.getMetaData().getColumnType(column);
								if (type==Types.TINYINT || type==Types.INTEGER || type==Types.SMALLINT)
									isNUMBER=1;
								if (type==Types.BIGINT || type==Types.DECIMAL || type==Types.FLOAT || type==Types.NUMERIC || type==Types.DOUBLE)
									isNUMBER=2;
								
								// A value that does not parse as its column's type is stored as
								// "", 0 or 0.0 instead, so every kept row is as long as the column
								// list. A NULL in an INTEGER column is stored as 0.
								if(nRow<LIMITINFO)
									try{
										if (isNUMBER==0)
										((ArrayList)Data.get(Data.size()-1)).add(getted);
										if (isNUMBER==1)
										((ArrayList)Data.get(Data.size()-1)).add(new Integer(getted));
										if (isNUMBER==2)
										((ArrayList)Data.get(Data.size()-1)).add(new Double(getted));
									}catch(Exception nfe)
									{
										if (isNUMBER==0)
										((ArrayList)Data.get(Data.size()-1)).add("");
										if (isNUMBER==1)
										((ArrayList)Data.get(Data.size()-1)).add(new Integer(0));
										if (isNUMBER==2)
										((ArrayList)Data.get(Data.size()-1)).add(new Double("0"));
									}
							}
						}
						
						// Checked only after the full scan, so an interrupted read leaves the
						// table out of the cache.
						if(interrupt)
							return;
						
						Object[][] Dx = new Object[Data.size()][ncolumn];
						for(int u=0;u<Data.size();u++)
									Dx[u]=((ArrayList)Data.get(u)).toArray();
						Object[] Cx = new Object[ncolumn];
						for(int column=1;column<=ncolumn;column++)
							Cx[column-1] = result.getMetaData().getColumnName(column);
						Type.TableInfo tInfo = (new Type()).new TableInfo();
						tInfo.Data = Dx;
						tInfo.Columns = Cx;
						tInfo.nelements = nRow;
						tInfo.listType = listType;
						
						tInfo.recalculate = false;
						
						// For an empty table, the sum 0 is divided by 0 rows, giving NaN.
						for(int column=0;column<ncolumn;column++){
							avg[column]=avg[column]/nRow;
							Type.FieldInfo tInfoField = (new Type()).new FieldInfo();
							tInfoField.max    = max[column];
							tInfoField.min    = min[column];
							tInfoField.avg    = avg[column];
							tInfoField.nr     = nonNumeric[column];
							tInfoField.InfoGraph 	= InfoGraph[column];
							tInfoField.MaxGraph 	= MaxGraph[column];
							// A column is a unique key when its distinct count equals the row
							// count: 100 rows with 100 distinct values qualify, but two NULLs do
							// not. For an empty table both counts are 0, so every column is added.
							if(InfoGraph[column].size()==nRow)
								((Type.Table)jList.get(t)).UnivocKey.add(Cx[column]);
							tInfo.Field.put(Cx[column],tInfoField);
						}
						
						cacheTableInfo.put(((Type.Table)jList.get(t)).Title, tInfo);
					}
					else {
						// With resetCache false the cache survives a reconnect, but the boxes are
						// new objects with empty UnivocKey lists. The keys are therefore rebuilt
						// from the stored distinct counts.
						Type.TableInfo tInfo = (Type.TableInfo)cacheTableInfo.get(((Type.Table)jList.get(t)).Title);
						//Recompute unique keys from the cached information
						for(int column=0;column<tInfo.Columns.length;column++){
							if(((Type.FieldInfo)tInfo.Field.get(tInfo.Columns[column])).InfoGraph.size()==tInfo.nelements)
								((Type.Table)jList.get(t)).UnivocKey.add(tInfo.Columns[column]);
						}	
					}
							
					// Boxes the user hid stay hidden across reconnects, and tables never seen
					// before become visible.
					if(jListProperty.containsKey(((Type.Table)jList.get(t)).Title))
						((Type.Table)jList.get(t)).setVisible(((Type.Property)jListProperty.get(((Type.Table)jList.get(t)).Title)).visible);
					else ((Type.Table)jList.get(t)).setVisible(true);
				}	
			}catch(Exception e)
			{;}
			// Gives back the working slot the caller raised, also when an exception ended the
			// loop.
			working--;
		}

	}

	/**
        *<p>Connecter class
	* <p>Definizione:
	* <p>Thread di connessione al database e lettura delle tabelle
	*/
	public class Connecter extends Thread {
		/**
		 * True discards cacheTableInfo so every table is read again. Materializer and
		 * Discretizator pass false to keep the statistics of unchanged tables, and Executor passes
		 * true only after a statement containing "alter".
		 */
		public boolean resetCache = true;
		/**
		 * Starts true and is cleared only when run() returns, so a Connecter whose connect() is
		 * called directly keeps it true. disconnect reads it.
		 */
		public boolean stillworking = true;
		public boolean interrupt =false;
		public Connecter (){
			
		}
		/**
		 * Sets only the flag. connect checks it between tables and steps and returns early, which
		 * skips the reparse.
		 */
		public void interrupt(){interrupt = true;}
		public void run(){ 
			stillworking = true;
			connect();
			stillworking = false;
		}
		
		/**
		 * Rebuilds the desktop from the database. It clears the boxes and the selection, opens a
		 * new connection, and creates one box per table or view with its fields, size, remembered
		 * position and key lists. It then fills the database info pane, infers name links when
		 * enabled, and runs Cacher on this thread. It ends by reparsing the query text against the
		 * new boxes; errors in the main block show a warning but still reach that reparse.
		 */
		public void connect() {
			
			Gui.jWarning.clearWarning();
			ChangeTable = true;
			ChangeDataset = true;
			selJList=null;
			try{
			
		    jList.clear();
		    
		    Gui.jDesktopPane.removeAll();
		    updateTableList();
		    Gui.jDesktopPane.repaint();
		    if(resetCache)
		    cacheTableInfo = new Hashtable();
			Class.forName(DB_DRIVER);
			// A reconnect releases the connection it replaces.
			if(connection!=null)
				connection.close();
			connection = DriverManager.getConnection(DB_URL, DB_UTENTE, DB_PASSWORD);
			
			statement = connection.createStatement();
			infoDb=connection.getMetaData();
			
			ResultSet result = null;
		    // A ResultSet is read only once, so the tables are listed twice: first to count them
		    // for progressBarMax, then to build the boxes.
		    result =infoDb.getTables(null,null,"%",SEL_TYPES);
		    
			progressBarMax=0;
		    while (result.next()) 
		    	progressBarMax++;
		    progressBarTitle = "Retriving Tables...";
		    result =null;
		    progressBarMax++;
		    progressBarCur = 0;
		    result =infoDb.getTables(null,null,"%",SEL_TYPES);
		     
		    while (result.next()){
		    		if(interrupt)
		    			return;
		    	// Column 3 of getTables is TABLE_NAME.
		    	String id=result.getString(3);
		    	progressBarCur++;
		    	ResultSet tabledes=	infoDb.getColumns(null,null,id,null);
			      
			    Vector e = new Vector();
			    if(interrupt)
					return;
					
			    // createJList appends the new Type.Table to jList, so jList.get(jList.size()-1)
			    // below always refers to this box.
			    Gui.jDesktopPane.add(createJList());
			    updateTableList();
			    
			    ((Type.Table)jList.get(jList.size()-1)).Title = id;
			    ((Type.Table)jList.get(jList.size()-1)).setVisible(false);
	      		
	      		// Calculate Dimension 
	      		e.add(id);
	      		
				// The height starts with one font line for the title row and gains one line per
				// column. The list data puts the table name at index 0, which the mouse handling
				// treats as the title row.
				int height =((JList)jList.get(jList.size()-1)).getFontMetrics(((JList)jList.get(jList.size()-1)).getFont()).getHeight();
				int maxLenghtString = e.get(e.size()-1).toString().length(); 
	      		while (tabledes.next()){
	      			e.add(tabledes.getString(4));
	      			
	      			if(maxLenghtString<e.get(e.size()-1).toString().length())
	      				maxLenghtString = e.get(e.size()-1).toString().length();
	      				
	      			height+=((JList)jList.get(jList.size()-1)).getFontMetrics(((JList)jList.get(jList.size()-1)).getFont()).getHeight();
	      		}	
				
				// Width is the longest entry length times the width reported for character '0', plus
				// 20. 12 characters at width 7 give 12*7 + 20 = 104.
				int width = maxLenghtString*((JList)jList.get(jList.size()-1)).getFontMetrics(((JList)jList.get(jList.size()-1)).getFont()).getWidths()['0']+20;
	      		
				((JList)jList.get(jList.size()-1)).setListData(e);
	      		
	      		
				// A remembered box gets its location and rolled-up state back. Its size still
				// comes from the fresh width and height.
				if(jListProperty.containsKey(((Type.Table)jList.get(jList.size()-1)).Title)){
					Type.Property p = (Type.Property)jListProperty.get(((Type.Table)jList.get(jList.size()-1)).Title);
					((Type.Table)jList.get(jList.size()-1)).setSize(width,height);
					((Type.Table)jList.get(jList.size()-1)).setLocation(p.location);
					((Type.Table)jList.get(jList.size()-1)).rollup=p.rollup;
					if (p.rollup)
						minimizeTable((Type.Table)jList.get(jList.size()-1));
					else
						maximizeTable((Type.Table)jList.get(jList.size()-1));
					
				}
				else{
					// New tables are placed at random inside the desktop. When the desktop is
					// smaller than the box, nextInt gets a bound of zero or less and throws, and
					// the box is placed within 10 pixels of the corner instead.
					Random ran=new Random();
					try{
					((JList)jList.get(jList.size()-1)).setBounds(ran.nextInt(Gui.jDesktopPane.getWidth()-width),ran.nextInt(Gui.jDesktopPane.getHeight()-height),width,height);
					} catch(Exception ex)
					{((JList)jList.get(jList.size()-1)).setBounds(ran.nextInt(10),ran.nextInt(10),width,height); }
					// New tables start rolled up, and their first placement is remembered as
					// visible.
					minimizeTable(((Type.Table)jList.get(jList.size()-1)));
					
					Type.Property p = (new Type()).new Property();
					p.rollup = ((Type.Table)jList.get(jList.size()-1)).rollup;
					p.location = ((Type.Table)jList.get(jList.size()-1)).getLocation();
					p.visible = true;
					jListProperty.put(((Type.Table)jList.get(jList.size()-1)).Title,p);
				}
	      		
				// Compute Primary Key Information
				try{
			      	// The keys come from the JDBC key tables. In getPrimaryKeys, column 4 is the
			      	// key column. In getImportedKeys, column 8 is the local foreign-key column,
			      	// column 3 the referenced table and column 4 the referenced column. The three
			      	// foreign lists are filled together, so one index describes one link.
			      	ResultSet primaryKeyResult = infoDb.getPrimaryKeys(null,null,id);
			    	while (primaryKeyResult.next())
			    		((Type.Table)jList.get(jList.size()-1)).PrimaryKey.add(primaryKeyResult.getString(4));
	      			
			      	ResultSet foreignKeyResult = infoDb.getImportedKeys(null,null,id);
					while (foreignKeyResult.next()){
						if(interrupt)
			    			return;
						((Type.Table)jList.get(jList.size()-1)).ForeignKey.add(foreignKeyResult.getString(8));
				    	((Type.Table)jList.get(jList.size()-1)).ForeignTable.add(foreignKeyResult.getString(3));
				    	((Type.Table)jList.get(jList.size()-1)).ForeignPrimary.add(foreignKeyResult.getString(4));
					}
	      		}
	      		catch(SQLException exe){;
	      			// When the driver cannot report keys, the columns of unique indexes
	      			// (getIndexInfo column 9, COLUMN_NAME) are used as primary keys instead.
	      			try{
	      				ResultSet uniqueIndex = infoDb.getIndexInfo(null,null,id,true,true);
	      				while(uniqueIndex.next()){
	      					String s = uniqueIndex.getString(9);
	      					if(s!=null)
	      						((Type.Table)jList.get(jList.size()-1)).PrimaryKey.add(s);
	      				}
	      			}catch(Exception e1){;}
	      		}
		    }
		        
		    String infoDb1="Number of Tables: "+jList.size()+"\n"+
		   				   "Product Name: " + infoDb.getDatabaseProductName()+ " \n" +
		   				   "Product Version: " + infoDb.getDatabaseProductVersion()+" \n" +
		   				   "Url : " +DB_URL+" \n" +"\n";
		   	Gui.jTextPane2.setText(infoDb1);
		   	    	    
		    // Name-based links are inferred for MS Access and, once createNameLink has run, on
		    // every later connect.
		    if(nameLinked || dbmode.compareTo("MSAccess")==0)
		    	createNameLink();
		    
		    Gui.jDesktopPane.repaint();
		    
		    if(interrupt)
		    	return;
		    
		    // cache() runs on this thread, so statistics and unique keys exist before parser()
		    // runs below. It lowers working on exit, so its slot is raised here.
		    working++;
		    ca = new Cacher();
		    ca.cache();
		    
			if(interrupt)
				return;
			Gui.jMasterPanel.repaint();
		}catch (Exception err) {
			Gui.jWarning.setWarning(2,true);
			err.printStackTrace();
		}
			if(interrupt)
				return;
	    
		Gui.jDesktopPane.repaint();
			// Gives back the slot raised by whoever started this connect. parser then derives the
			// roles and constraints from the query text again for the new boxes.
			working--;
			parser();
			if(dbmode.compareTo("MSAccess")==0)
				Gui.jWarning.setWarning(6,true);
	updateTableList();
		}
		
	}
	
	/**
        *<p>DatasetGenerator
	* <p>Definizione:
	* <p>Crea la matrice A * B dove A= # Transazioni e B=# Items
	*/
	public class DatasetGenerator extends Thread {
		int limit=0;
		/**
		 * When set, SpqlManager.enableSuddivision is called before the query runs.
		 */
		boolean specialmode = false;
		/**
		 * name is the dataset path prefix and attname the attribute-file suffix. The files are
		 * name.txt, name.imap, name.desc, name_attname.att and name_attname.amap. A name of "tmp"
		 * skips writing the .desc file.
		 */
		String name =null;
		String attname =null;
		/**
		 * Set true only when generation has finished; Miner checks it and stops when it is still
		 * false.
		 */
		boolean okresult =false;
		/**
		 * Lets DatasetGenerate run when validquery is false.
		 */
		boolean MiningView = false;
		public boolean interrupt = false;

		/**
		 * When set, only the attribute files are built and the display steps are skipped.
		 */
		boolean onlyAttribute=false;
		/**
		 * Looks in ./Dataset/ for the files of the current selection. It returns 2 unless all
		 * three dataset files (.txt, .imap, .desc) exist, otherwise 1 unless both attribute files
		 * (.att, .amap) exist, otherwise 0. The names are built without the directory prefix so
		 * they match the listing.
		 */
		public int fromCache(){
			String [] listFiles = (new File("./Dataset/")).list();
			int r=0;
			int r1=0;
			String nt = createNameDataset(false);
			String na = createNameAttribute();
			for(int a=0;a<listFiles.length;a++){
				if(listFiles[a].compareTo(nt+".txt")==0)
					r++;
				if(listFiles[a].compareTo(nt+"_"+na+".att")==0)
					r1++;
				if(listFiles[a].compareTo(nt+".imap")==0)
					r++;
				if(listFiles[a].compareTo(nt+"_"+na+".amap")==0)
					r1++;
				if(listFiles[a].compareTo(nt+".desc")==0)
					r++;
			}	
			if(r!=3)
				return 2;
			else if(r1!=2)
				return 1;
	
			return 0;
		}
		
		
		/**
		 * Loads the cached files into Spql. Each .imap line is "code label", and the label after
		 * the first space is added in file order; later lookups use the code as the list index.
		 * Each .txt line is one transaction of space-separated codes. With result 0 it also reads
		 * the .att file, one space-split list per attribute, and the .amap file as code to label.
		 * A failure is printed and leaves the lists partly filled.
		 */
		public void retriveCacheFromFile(String name,String attname,int result){
			try {
			FileReader din=null;
			BufferedReader inf=null;
			din = new FileReader(name+".txt");
			inf = new BufferedReader(din);			
			FileReader din1=null;
			BufferedReader inf1=null;
			din1 = new FileReader(name+".imap");
			inf1 = new BufferedReader(din1);
	  		//Direct Merge of Dataset and Mapping
			Spql.resultDataset = new ArrayList(0);
			Spql.resultMapItem = new ArrayList(0);
	  		String str1 = inf1.readLine();
	 		while(str1!=null && str1!=""){
	  			Spql.resultMapItem.add(str1.split(" ",2)[1]);
	    		str1 = inf1.readLine();
			}
			str1 = inf.readLine();
	 		while(str1!=null && str1!=""){
	    		Spql.resultDataset.add(str1);
	    		str1 = inf.readLine();
			}
			inf1.close();
			inf.close();
			din1.close();
	 		din.close();
	 		
	 		
	 		// 0: dataset and attributes are both read from the cache
	 		if(result==0){
					
					
					FileReader din3=null;
					BufferedReader inf3=null;
					din3 = new FileReader(name+"_"+attname+".amap");
					inf3 = new BufferedReader(din3);			// Attribute		
						
					FileReader din2=null;
					BufferedReader inf2=null;
					din2 = new FileReader(name+"_"+attname+".att");
					inf2 = new BufferedReader(din2); // Attribute value
					Spql.resultAttribute = new ArrayList(0);
					Spql.resultMapAttribute = new Hashtable(0);
					str1 = inf2.readLine();
			 		while(str1!=null && str1!=""){
			 			String [] separ = str1.split(" ");
			 			ArrayList add = new ArrayList();
			 			for(int u=0;u<separ.length;u++)
			 				add.add(separ[u]);
			    		Spql.resultAttribute.add(add);
			    		str1 = inf2.readLine();
					}
					
					str1 = inf3.readLine();
			 		while(str1!=null && str1!=""){
							Spql.resultMapAttribute.put(str1.split(" ",2)[0],str1.split(" ",2)[1]);
			    		str1 = inf3.readLine();
					}	
					inf3.close();
					inf2.close();
					din3.close();
	 				din2.close();
			}
			}catch(Exception e15){
				e15.printStackTrace();
			}
				
				
		}
		
		
		public void interrupt(){interrupt = true;}
		public void run() {
			DatasetGenerate();
		}
		/**
		 * Builds the transaction dataset for the current query and shows it. It completes the
		 * query text with empty ATTRIBUTE and CONSTRAINED BY clauses, rewrites the ATTRIBUTE line
		 * from AttributeTot, and adds an ORDER BY on the transaction fields. It then reads the
		 * cached files or runs SpqlManager.execute. Finally it fills jTable1 with one row of item
		 * labels per transaction and jTable2 with the attribute values of each item, and writes
		 * the length statistics to name.desc.
		 */
		public void DatasetGenerate() {
		    boolean result = true;
    		Gui.jPanel16.repaint();
    		Gui.getJTable2(null);
    		Spql=null;
		    if (validquery || MiningView){
		
		
						try {
							Gui.jScrollPane5.setViewportView(Gui.getJTable1(null));
							Gui.jScrollPane6.setViewportView(Gui.getJTable2(null));
							Gui.jScrollPane5.setVisible(true);
							Gui.jScrollPane6.setVisible(true);
						
				    		Spql = new SpqlManager(DB_URL,DB_DRIVER, DB_UTENTE,DB_PASSWORD);
				    		String query[]= new String[3];
				    		query[0] = Gui.jTextPane.getText().trim();
				    		// Ensures both clauses exist, with ATTRIBUTE before CONSTRAINED BY.
				    		// "...ITEM t.b" becomes "...ITEM t.b\nATTRIBUTE\nCONSTRAINED BY", and
				    		// an existing CONSTRAINED BY gets ATTRIBUTE inserted in front of it.
				    		if (query[0].contains("ATTRIBUTE")==false)
				    			if (query[0].contains("CONSTRAINED BY")==false)
				    				query[0]+="\nATTRIBUTE";
				    			else query[0] = query[0].substring(0,query[0].indexOf("\nCONSTRAINED BY"))+"\nATTRIBUTE"+query[0].substring(query[0].indexOf("\nCONSTRAINED BY"));
				    		if (query[0].contains("CONSTRAINED BY")==false)
				    			query[0]+="\nCONSTRAINED BY";
				    		
				    		// SpqlManager gives the codes below, and the attribute rows, the order
				    		// of the ATTRIBUTE line, so a valid query lists AttributeTot there in
				    		// its own order, which the labels and constraints use too.
				    		String NewAttribute = "\nATTRIBUTE ";
				    		for(int y=0;y<AttributeTot.size();y++)
				    			NewAttribute+=(y!=0 ? ", " : "")+AttributeTot.get(y).toString().trim();
				    		// Keeps the text before "\nATTRIBUTE", puts the rebuilt line in its
				    		// place, and keeps everything after the end of the old ATTRIBUTE line.
				    		if (validquery)
				    			query[0]= query[0].split("\nATTRIBUTE",2)[0]+NewAttribute+"\n"+query[0].split("\nATTRIBUTE",2)[1].split("\n",2)[1];
				    		
				    		// Inserts "ORDER BY" with the transaction fields before the
				    		// TRANSACTION clause. "...\nTRANSACTION t.id" becomes "...\nORDER BY
				    		// t.id\nTRANSACTION t.id".
				    		String NewOrder =("\nORDER BY ");
				    		for(int y=0;y<TransactionTot.size();y++){
				    			if(y!=0)
				    				NewOrder+=", ";
				    			NewOrder+=TransactionTot.get(y).toString().trim();
				    		}
				    		
				    		query[0]= query[0].split("\nTRANSACTION",2)[0]+NewOrder+"\nTRANSACTION"+query[0].split("\nTRANSACTION",2)[1];
				    		
				    		// SpqlManager.execute gets the query text, the dataset prefix and the
				    		// attribute suffix, in this order.
				    		query[1]= name;
				    		query[2]=  attname;
				    		if(specialmode)Spql.enableSuddivision();
				    		if(onlyAttribute)Spql.doOnlyAttribute();
				    		// One value per attribute, aligned with AttributeTot, with 0 for
				    		// fields that have no resolve choice.
				    		if (resolveAttribute!=null){
				    			ArrayList res = new ArrayList(0);
							for(int u=0;u<AttributeTot.size();u++)
								if (resolveAttribute.containsKey(AttributeTot.get(u)))
				    				res.add(resolveAttribute.get(AttributeTot.get(u)));
				    			else res.add(new Integer(0));
				    			Spql.resolveAttributeMethod(res);
				    		}
				    		if(interrupt)
		    					return;
		    				
		    				// 0 reads everything from files. 1 builds the attributes with
		    				// SpqlManager and reads the dataset from files. 2 builds both.
		    				switch(fromCache()){
		    					case 0:
		    						// Dataset + Attribute
		    						retriveCacheFromFile(name,attname,0);
		    						break;
		    					case 1:
		    						Spql.doOnlyAttribute();
		    						result = Spql.execute(query,false,false,0);
		    						retriveCacheFromFile(name,attname,1);
		    						//Complete Data + Attribute
		    						break;
		    					case 2:
		    						result = Spql.execute(query,false,false,0);
		    						//Generate dataset and attributes
		    						break;
		    				}
		    
				    		
						}catch (Exception r){
							result =false;
							r.printStackTrace();
						}
						
						
						// result is false when execute reported a failure or when anything above
						// threw. The error dialog adds the warning text.
						if (result==false){
							Gui.getJDialog5(ErrorMessage.get(5).toString()+
								"\nQuery Incomplete \n"+Gui.jWarning.getError());
							Gui.jDialog5.setVisible(true);
							working--;
							return;
						}		
						
						
						
						// Reads the flag through the outer da field, which Miner points at this
						// generator before calling it. An attribute-only run does not rebuild the
						// display.
						if(da.onlyAttribute){
							okresult =true;
							working--;
							return;
						}
						
						if(interrupt)
							return;
							
						ChangeDataset =false;
						
						Gui.jScrollPane5.setViewportView(Gui.getJTable1(null));
						Gui.jScrollPane6.setViewportView(Gui.getJTable2(null));
						int nRow=       Spql.resultDataset.size();
			
						Object[][] Data       =new Object[nRow][1];
						// An empty dataset returns with okresult still false, so a Miner caller
						// stops.
						if (nRow==0) {working--;return;};
						// Lengths count the space-separated codes of each transaction. maxLenght
						// and minLenght start from the first row.
						int maxLenght = Spql.resultDataset.get(0).toString().split(" ").length;
						int minLenght = Spql.resultDataset.get(0).toString().split(" ").length;
						int avgLength = 0;
						for(int row=0;row< Data.length;row++){		
							if(interrupt)
								return;
							Data[row][0] = Spql.resultDataset.get(row);
							int locallenght=Data[row][0].toString().split(" ").length;
							if (locallenght > maxLenght)
								maxLenght = locallenght;
							if (locallenght < minLenght)
								minLenght = locallenght;
							avgLength+=locallenght;
							// Each code is replaced by its item label without the bracketed
							// suffix, and a code that is not a number or has no label is skipped.
							// With a single item field the "table.field:" part is dropped, so
							// "t.color:red" shows as "red".
							String [] mappingList = Data[row][0].toString().split(" ");
									Data[row][0]= "";
									String add = "";
								for(int k=0;k<mappingList.length;k++){
									if(mappingList[k].compareTo("")!=0){
									try {
										mappingList[k]= Spql.resultMapItem.get(new Integer(mappingList[k])).toString().replaceAll(Marker,"");
									}catch(Exception ex)
									{
										continue;
									}
									if (k!=mappingList.length-1)
										add =", ";
									else add="";
									if(ItemTot.size()>1)
										Data[row][0]+= mappingList[k]+add;
									else 									
										Data[row][0]+= mappingList[k].split(":",2)[1]+add;
									}
								}
						}
						// The average length is rounded half up: 7 codes over 2 rows gives 3.5 +
						// 0.5, shown as 4.
						avgLength = (int) ((float)avgLength/Spql.resultDataset.size()+0.5);
						Gui.jLabel18.setText("Number of Transactions: "+nRow+"   Maximum lenght: "+maxLenght+"   Minimum lenght: "+minLenght+"   Average lenght: "+avgLength);
						
						Gui.jScrollPane5.setViewportView(Gui.getJTable1(Data));
						Gui.jScrollPane5.repaint();

				
						// One row per item code: the code, its label, then one column per
						// attribute. An attribute cell shows "label (code)" when the attribute map
						// knows the value, and the raw value otherwise.
						if(Spql.resultAttribute.size()>0){
							Object[][] DataA      =new Object[((ArrayList)Spql.resultAttribute.get(0)).size()][Spql.resultAttribute.size()+2];
					
							for(int row=0;row< ((ArrayList)Spql.resultAttribute.get(0)).size();row++){		
								DataA[row][0] = row+"";
								if (ItemTot.size()==1)
									DataA[row][1] = Spql.resultMapItem.get(row).toString().split(":",2)[1].replaceAll(Marker,"");
								else 	DataA[row][1] = Spql.resultMapItem.get(row).toString().replaceAll(Marker,"");
							}
						
							for(int attr=0;attr< Spql.resultAttribute.size();attr++){
								for(int row=0;row< ((ArrayList)Spql.resultAttribute.get(attr)).size();row++){	
									if(Spql.resultMapAttribute.get(((ArrayList)Spql.resultAttribute.get(attr)).get(row))!=null)
										DataA[row][attr+2]= Spql.resultMapAttribute.get(((ArrayList)Spql.resultAttribute.get(attr)).get(row))+" ("+((ArrayList)Spql.resultAttribute.get(attr)).get(row)+")";
									else DataA[row][attr+2] = ((ArrayList)Spql.resultAttribute.get(attr)).get(row);
								}	
							}
							
							if(interrupt)
								return;
							Gui.jScrollPane6.setViewportView(Gui.getJTable2(DataA));
							Gui.jScrollPane6.repaint();
						}
						Gui.jSplitPane1.setDividerLocation(Gui.jTabbedPane.getWidth()*5/8);
			
						// The .desc file keeps the transaction count and length statistics that
						// Miner.retriveCacheFromFile shows when the dataset is reused.
						if(name.compareTo("tmp")!=0){
							Hashtable InfoTable = new Hashtable(0);
							InfoTable.put("NAME",name);
							InfoTable.put("nTransaction",new Integer(nRow));
							InfoTable.put("maxL",new Integer(maxLenght));
							InfoTable.put("minL",new Integer(minLenght));
							InfoTable.put("avgL",new Integer(avgLength));
	
	    					ParserXML reader = new ParserXML();
	    					try{
	    						reader.XMLWrite(InfoTable,name+".desc");
	    					} catch(Exception e){e.printStackTrace();}
						
						}
						}else if(!validquery) {
							Gui.jScrollPane5.setVisible(false);
							Gui.jScrollPane6.setVisible(false);
						}
						working--;
						okresult =true;
	    	}
	    
	}
	
	/**
        *<p>InfoVisualizator class
	* <p>Definizione:
	* <p>Visualizza le informazioni sul campo selezionato
	*/
	public class InfoVisualizator extends Thread{
		/**
		 * Box and field value to describe; both must be set before start.
		 */
		Type.Table list=null;
		Object field=null;
		public void run() {
			informationVisual();
		}
		
		/**
		 * Reads the cached statistics of the chosen field into jTextPane3: only the distinct count
		 * for non-numeric fields, otherwise max, min, average and distinct count. It also copies
		 * the field's InfoGraph and MaxGraph into the outer fields, which is how equal-depth
		 * intervals get their counts. A field missing from a cached table shows zeros, and an
		 * uncached table leaves the pane unchanged.
		 */
		public void informationVisual() {
			if(list!=null && field!=null){
	    		double max		= 0;
				double min		= 0;
				double avg      = 0;
				boolean nr = false;
				int nd = 0;
				if(cacheTableInfo!=null)
					if(cacheTableInfo.containsKey(list.Title)) {
						if(((Type.TableInfo)cacheTableInfo.get(list.Title)).Field.containsKey(field)){
							max		= ((Type.FieldInfo)((Type.TableInfo)cacheTableInfo.get(list.Title)).Field.get(field)).max;
	    					min		= ((Type.FieldInfo)((Type.TableInfo)cacheTableInfo.get(list.Title)).Field.get(field)).min;
	    					avg      = ((Type.FieldInfo)((Type.TableInfo)cacheTableInfo.get(list.Title)).Field.get(field)).avg;
							nr = ((Type.FieldInfo)((Type.TableInfo)cacheTableInfo.get(list.Title)).Field.get(field)).nr;
							InfoGraph = ((Type.FieldInfo)((Type.TableInfo)cacheTableInfo.get(list.Title)).Field.get(field)).InfoGraph;
							MaxGraph  = ((Type.FieldInfo)((Type.TableInfo)cacheTableInfo.get(list.Title)).Field.get(field)).MaxGraph;
							nd = InfoGraph.size();
						}
	    				if (nr)
	    					Gui.jTextPane3.setText("Name: "+field+"\n"+"Type: not numeric\nDistincts value: "+nd+"\n");
	    				else
	    					Gui.jTextPane3.setText("Name: "+field+"\n"+"Maximum value: "+df.format(max)+"\n"+"Minimum value: "+df.format(min)+"\n" +"Avgerage value: "+ df.format(avg) +"\n"+"Distinct values: "+nd+"\n");
	    				Gui.jTextPane3.repaint();
	    				Gui.jPanel7.repaint();
					}
				
			}
		}
	}
	
	/**
        *<p>Materializer class
	* <p>Definizione:
	* <p>Permette di memorizzare in SQL le informazioni riguarado i risulati come Itemset specifici.
	*/
	public class Materializer extends Thread{
		/**
		 * Source table whose model rows become the new database table. Its first row decides each
		 * column's SQL type.
		 */
		public JTable table = null;
		/**
		 * Length of the longest column name with spaces replaced by underscores. Every text column
		 * is created as CHAR of this length.
		 */
		public int m=0; 
		public String name=null;
		/**
		 * firstKey marks the first column as PRIMARY KEY. extraFirst, when not null, is appended
		 * to the first column's name after an underscore.
		 */
		public boolean firstKey=false;
		public String extraFirst ="";
		public boolean interrupt = false;
		/**
		 * When true, a reconnect follows so the new table appears as a box.
		 */
		public boolean last = true;
		
		public void interrupt(){interrupt = true;}
		public void run(){	
			materializeFromTable();
		}
		
		/**
		 * Formats one INSERT value. With an empty quote the value is written as it is, which is
		 * used for numbers. Otherwise single quotes inside are doubled, so it's becomes 'it''s'.
		 */
		private String literal(Object value, String quote){
			if (quote.length()==0)
				return String.valueOf(value);
			return quote+String.valueOf(value).replace("'","''")+quote;
		}
	
		/**
		 * Creates a table called name and copies every row of the source model into it through
		 * Executor calls on this thread. INSERT statements are sent in batches of 1000 rows, or
		 * one row per call for MS Access. For MS Access the CREATE statement also runs on its own;
		 * elsewhere the CREATE text starts the first batch.
		 */
		public void materializeFromTable(){
				progressBarTitle = "Materializing "+name+"...";
				progressBarMax = table.getModel().getRowCount()+table.getColumnCount()+1;   
				progressBarCur = 0;

				for(int column=0; column<table.getColumnCount();column++){
					if(interrupt)
						return;
					progressBarCur++;
					int add=0;
					if (column==0)
						add = name.length()+1;
					if (table.getColumnName(column).toString().replace(" ","_").length()+add>m)
						m = table.getColumnName(column).toString().replace(" ","_").length();
				}
				
				String SQL = "CREATE TABLE "+name+"\n (";
				String temp = "";
				for(int column=0; column<table.getColumnCount() && interrupt == false;column++){
					String extraString ="";
					if (column==0 && extraFirst!=null)
						extraString ="_"+extraFirst;
					// The type comes from the class of the first row's value: Integer gives int,
					// Double gives float, and anything else CHAR(m).
					String type ="CHAR("+m+")";
					if(table.getModel().getValueAt(0,column).getClass().toString().contains("Integer"))
						type= "int";
					if(table.getModel().getValueAt(0,column).getClass().toString().contains("Double"))
						type= "float";
					String keyString ="";
					if (column==0 && firstKey)
						keyString =" PRIMARY KEY";
					if (column!=table.getColumnCount()-1)
						SQL+=table.getColumnName(column).toString().replace(" ","_")+extraString+" "+type+keyString+",";
					else SQL+=table.getColumnName(column).toString().replace(" ","_")+extraString+" "+type+");\n";
				}
				temp =SQL;
				// Dots in column names, such as "t.a", become underscores in the CREATE text.
				temp = temp.replaceAll("\\.","_");
				int count=0;
				int bp=1000;
				if (dbmode.compareTo("MSAccess")==0){
					if(interrupt)
						return;
					bp=1;
					exe = new Executor();
					exe.update = false;
					exe.query = temp;
					exe.visualize = false;
					// execSpql lowers working on its normal paths, so each call is preceded by a
					// raise.
					working++;
					exe.execSpql();
					
					temp ="";
					count=0;
				}
				for(int row=0; row<table.getModel().getRowCount();row++) {
					progressBarCur++;
						if (interrupt)
						 	break;
					temp+="INSERT INTO "+name+" VALUES (";	
					for(int column=0; column<table.getModel().getColumnCount();column++) {
						String extraString ="'";
						if(table.getModel().getValueAt(0,column).getClass().toString().contains("Integer"))
						extraString ="";
						if(table.getModel().getValueAt(0,column).getClass().toString().contains("Double"))
						extraString ="";
						if (column!=table.getModel().getColumnCount()-1){
							temp +=literal(table.getModel().getValueAt(row,column),extraString)+",";
						}
						else temp+=literal(table.getModel().getValueAt(row,column),extraString)+");\n";
					}
					// A batch is sent when it reaches bp rows or at the last row: 2500 rows with
					// bp 1000 go in batches of 1000, 1000 and 500.
					if (++count >= bp || row==table.getModel().getRowCount()-1){
						count=0;
						exe = new Executor();
						exe.update = false;
						exe.query = temp;
						exe.visualize = false;
						working++;
						exe.execSpql();
						
						temp ="";
					}
				}
		
			// connect() lowers working once on its normal path, which the raise before it offsets.
			// resetCache false keeps the statistics of the other tables.
			if (last){
				working++;
				co = new Connecter();
				co.resetCache = false;
				co.connect();
				working--;
		    }
		}
	}
	
	/**
        *<p>Discretizator class
	* <p>Definizione:
	* <p>Permette di discretizzare un attributo continuo.
	*/	
	public class Discretizator extends Thread{
		public boolean interrupt = false;
		/**
		 * Box to change, and the row index of the field in that box.
		 */
		public Type.Table table=null;
		public int field = -1;
		/**
		 * Half-open intervals [x, y) as Point2D.Double, and the field's value-to-count map.
		 */
		public ArrayList Interval=null;
		public Hashtable Info=null;
		/**
		 * 0 writes the interval bounds as text, 1 the average of the distinct values in the
		 * interval, and 2 the total count of the interval's values. name is the new column.
		 */
		public int smootingh =-1;
		public String name ="discretized";
		public double [] calc = null;
		
		public void interrupt(){interrupt = true;}
		public void run() {
			discretize();
		}
		
		/**
		 * Adds column name to the table and fills it, for each distinct value of the field, with
		 * its interval's label or smoothed number. It then drops the table's cached info and
		 * reconnects so the box and statistics show the new column. Missing inputs print a message
		 * and return.
		 */
		public void discretize(){
			if (table==null || field==-1 || Interval==null|| Interval.size()==0|| Info==null){
				working--;
				System.out.println("errore");
				return;
			}
			
			if(interrupt)
				return;
			progressBarTitle = "Discretizing: "+ table.Title;
			progressBarMax = 0;
				String open="";
				String close="";
			if (dbmode.compareTo("MSAccess")==0){
				open ="[";
				close="]";
			}
			// Per interval, case 1 sums the distinct values and counts them, each value once
			// whatever its frequency, so 1, 2 and 6 in [0, 10) average 3. Case 2 sums their
			// counts, so counts 2 and 3 give 5. A value outside every interval adds nothing. In
			// case 1 an interval with no values divides 0 by 0, giving NaN.
			if (smootingh!=0){
			calc = new double[Interval.size()];
			double []div = new  double[Interval.size()];
			for (int q=0;q<Interval.size();q++)
				calc[q]=0;
			for (int q=0;q<Interval.size();q++)
				div[q]=0;
			
			
			Enumeration enumD = Info.keys();
			while(enumD.hasMoreElements()){
				Object obj = enumD.nextElement();
				String value = obj.toString();
				double val = Double.valueOf(value).doubleValue();
				for (int q=0;q<Interval.size();q++){
					Point2D.Double intervalL = (Point2D.Double)Interval.get(q);
					if (val>=intervalL.x && val<intervalL.y){
						switch (smootingh){
						case 1:
							calc[q]+=val;
							div[q]+=1;
							break;
						case 2:
							calc[q]+=Double.valueOf(Info.get(obj).toString()).doubleValue();
							break;
						default:
							break;
						}
						break;
					}
				}
			}
			if (smootingh==1){
				for (int q=0;q<Interval.size();q++)
					calc[q]=calc[q]/div[q];
			}
			}
			
			
			try{
			// The label column is Text(20) and the smoothed column DOUBLE.
			if (smootingh==0)
				statement.execute("ALTER TABLE "+open+table.Title+close+" ADD COLUMN "+name+" Text (20)");
			else statement.execute("ALTER TABLE "+open+table.Title+close+" ADD COLUMN "+name+" DOUBLE");
			
			// One UPDATE per distinct value, matching rows by the field's value. With bounds 0 and
			// 5 and smoothing 0, a value of 3 gets the text "0 - 5". A value in no interval keeps
			// its own number as text.
			Enumeration enumD = Info.keys();			
			while(enumD.hasMoreElements()){
				Object obj = enumD.nextElement();
				String value = obj.toString();
				double val =  Double.valueOf(value).doubleValue();
				String valD =val+"";
				for (int q=0;q<Interval.size();q++){
					Point2D.Double intervalL = (Point2D.Double)Interval.get(q);
					if (val>=intervalL.x && val<intervalL.y){
						switch (smootingh){
							case 0:
								valD=df.format(intervalL.x)+" - "+df.format(intervalL.y);
								break;
							default:
								valD=Double.valueOf(calc[q]).toString();
							break;
						}
						break;
					}	
				}
				
				
					if (smootingh==0)
				statement.execute("UPDATE "+open+table.Title+close+" SET "+ name+" = '"+valD+"'"+
                                						   " WHERE "+ table.getModel().getElementAt(field)+" = "+val);
						   else
				statement.execute("UPDATE "+open+table.Title+close+" SET "+ name+" = "+valD+
                                						   " WHERE "+ table.getModel().getElementAt(field)+" = "+val);				
                           		  
			}
				
			sleep(1000);
			}catch(Exception ee)
			{
				ee.printStackTrace();
			}
			// The reconnect keeps the cache, so only this table is read again, now with the new
			// column.
			cacheTableInfo.remove(table.Title);
			
			Gui.jDesktopPane.removeAll();
			selJList=null;
			working++;
			co = new Connecter();
				co.resetCache = false;
			co.connect();
			working--;
		}
		
	}
	/**
	 * Runs one SQL statement on the shared statement, either on its own thread through start or
	 * directly through execSpql. Result rows are stored as strings in Data and Columns.
	 */
	public class Executor extends Thread{	
		public String query = "";
		/**
		 * visualize shows the result in jDialog6. textComponent, if set, gets the first cell
		 * appended. update makes a statement without a result set trigger a reconnect.
		 */
		public boolean visualize = true;
		public Object[][] Data=null;
		public Object[] Columns=null; 
		public JTextComponent textComponent=null;
		public String inCacheKey=null;
		public boolean update = true;
		public boolean interrupt =false;
		
		public void interrupt(){interrupt = true;}
		public void run() {
			execSpql();
		}
		
		/**
		 * Runs query and lowers working on each normal exit. A statement without a result set
		 * either ends there or, with update set, restarts Connecter on a new thread; the cache is
		 * reset only when the text contains "alter" in any letter case. A result set is copied
		 * into Data and Columns and shown if requested, and a failure is shown as a one-cell table
		 * or as an error dialog.
		 */
		public void execSpql(){
			Data=null;
			Columns=null; 
				
				query=query.trim();
				if (query.compareTo("")==0){
					working--;
					return;
				}
			try{    
				    boolean isData=false;
					if(interrupt)
		    			return;
					isData = statement.execute(query); 
					if(isData==false && update){
						Gui.jDesktopPane.removeAll();
						selJList=null;
						// The raise is for the started Connecter, whose connect lowers it. The
						// decrement that follows is this call's own.
						working++;
						co = new Connecter();
						if(query.toLowerCase().contains("alter"))
							co.resetCache = true;
						else co.resetCache = false;
						co.start();
						Gui.jDesktopPane.repaint();
						working--;
						return;
					}
					else if(isData==false) { working--; return;}
					if(interrupt)
		    			return;
			        ResultSet result = statement.getResultSet();
			        
			        int ncolumn= result.getMetaData().getColumnCount();
			        int nRow=0;
			        ArrayList rows=new ArrayList();

			        while (result.next()){
			          rows.add(new ArrayList());
			  
			          for(int column=1;column<=ncolumn;column++){
			            ((ArrayList)rows.get(nRow)).add(result.getString(column));
			          }
			          nRow++;
			        }
			        
					if(interrupt)
		    			return;
		    			
			        Object[][] columndata=new Object[nRow][ncolumn];
			        for(int u=0;u<rows.size();u++)
					columndata[u]=((ArrayList)rows.get(u)).toArray();
			        Object[] columnName=new Object[ncolumn];
			        for(int column=1;column<=ncolumn;column++)
			          columnName[column-1] = result.getMetaData().getColumnName(column);
			        
			        Data = columndata;
			        Columns = columnName;
			        
	   	       	// Appends the first column of the first row. With no rows this throws, and the
	   	       	// catch path reports it.
	   	       	if(textComponent!=null)
					textComponent.setText(textComponent.getText()+Data[0][0]);
	   	       	
				if(interrupt)
		    			return;
			        
			        if(visualize){
						Gui.getJDialog6();
			        	Gui.jScrollPane12.setViewportView(Gui.getJTable4(Data,Columns));			        
			        	Gui.jTextPane5.setText("Number of Rows: "+nRow+"\n\n"+ "SQL Query: \n"+query);
			        	// cSPQL.query keeps the last SQL that returned a result set, and is
			        	// cleared on failure.
			        	cSPQL.query=query;
			        	Gui.jTextPane5.repaint();
			        	Gui.jScrollPane12.repaint();
						Gui.jDialog6.setVisible(true);
			        }
					working--;
			}catch(Exception r){
				if(!visualize)
					Gui.getJDialog5(r.toString());
				if(visualize)
				{
					if(interrupt)
		    			return;
		    			
					Gui.getJDialog6();
					Gui.jTextPane5.setText(query);
		        	cSPQL.query=null;
					Gui.jTextPane5.repaint();
					Gui.jScrollPane12.setViewportView(Gui.getJTable4(null,null));	
					Gui.jScrollPane12.repaint();
					
					Data = new Object[1][1];
					Columns = new Object[1];
					// Message fallback: an empty query reports a syntax error, and any other
					// failure without a message reports that no connection was found.
					if(r.getMessage()!=null)
						Data[0][0]=r.getMessage();
					else if (query.compareTo("")== 0)
						Data[0][0]= "ERROR: Syntax error";
					else 
						Data[0][0]="ERROR: No connection found";
					Columns[0]=  "";
					Gui.jScrollPane12.setViewportView(Gui.getJTable4(Data,Columns));	
					Gui.jScrollPane12.repaint();
					Gui.jDialog6.setVisible(true);
				}
				working--;
			}
		}
	}
   
	/**
        *<p>Miner Class
	* <p>Definizione:
	* <p>Esegue il mining dei pattern sulla query corrente.
	*/
   	public class Miner extends Thread {
	   	public boolean interrupt =false;
	   	/**
	   	 * exQuery, when set, replaces the editor text after mining. autoRules other than -1 is a
	   	 * minimum confidence passed to generateRules at the end.
	   	 */
	   	public String exQuery = null;
	   	public double autoRules = -1;
	   	public void interrupt(){interrupt = true;}
		public void run(){	
			mine();
		}
	   	
	   	/**
	   	 * Fills cSPQL from the files of an existing dataset. Item labels come from .imap in file
	   	 * order, one space-split list per attribute from .att, and code-to-label pairs from .amap.
	   	 * The transaction count and length statistics come from .desc and are also shown in
	   	 * jLabel18.
	   	 */
	   	public void retriveCacheFromFile(String name,String attname){
	   		try {
		   	FileReader din3=null;
			BufferedReader inf3=null;
			din3 = new FileReader(name+".imap");
			inf3 = new BufferedReader(din3);			// Item map
				
			FileReader din2=null;
			BufferedReader inf2=null;
			din2 = new FileReader(name+"_"+attname+".amap");
			inf2 = new BufferedReader(din2); // Attribute map
			
			FileReader din1=null;
			BufferedReader inf1=null;
			din1 = new FileReader(name+"_"+attname+".att");
			inf1 = new BufferedReader(din1); // Attribute value
			ParserXML reader = new ParserXML();
			
			
			cSPQL.MapItem = new ArrayList(0);
			cSPQL.Attribute = new ArrayList(0);
			cSPQL.MapAttribute = new Hashtable(0);
			
			
			String str1 = inf3.readLine();
			while(str1!=null && str1!=""){
				cSPQL.MapItem.add(str1.split(" ",2)[1]);
				str1 = inf3.readLine();
			}
			str1 = inf1.readLine();
			while(str1!=null && str1!=""){
				String [] separ = str1.split(" ");
				ArrayList add = new ArrayList();
				for(int u=0;u<separ.length;u++)
					add.add(separ[u]);
				cSPQL.Attribute.add(add);
				str1 = inf1.readLine();
			}
			str1 = inf2.readLine();
			while(str1!=null && str1!=""){
				cSPQL.MapAttribute.put(str1.split(" ",2)[0],str1.split(" ",2)[1]);
				str1 = inf2.readLine();
			}
			inf3.close();
			inf2.close();
			inf1.close();
			din3.close();
			din2.close();
			din1.close();
			
			reader.XMLRead(name+".desc");
			cSPQL.NTransacrion = new Integer(reader.getData("nTransaction").trim()).intValue();
			Gui.jLabel18.setText("Number of Transactions: "+(new Integer(reader.getData("nTransaction").trim()).intValue())+"   Max lenght: "+(new Integer(reader.getData("maxL").trim()).intValue())+"   Min lenght: "+(new Integer(reader.getData("minL").trim()).intValue())+"   Avg lenght: "+(new Integer(reader.getData("avgL").trim()).intValue()));
	   		}catch(Exception exd)
	   		{
	   			exd.printStackTrace();
	   		}
	   }
	   	
	   	/**
	   	 * Runs one mining request on the calling thread and needs validquery. It checks which
	   	 * cached files exist and builds the dataset, or only the attributes, with DatasetGenerator
	   	 * when they are missing, then loads the maps into cSPQL. When the result file is missing
	   	 * it runs PATTERNIST.exe and waits for it, then reads the result into the browser.
	   	 * Afterwards it can generate rules, restore a previous query and reparse.
	   	 */
	   	public void mine(){
	   		if(!validquery){
				Gui.getJDialog5(ErrorMessage.get(5).toString()+
				" \n"+Gui.jWarning.getError());
				Gui.jDialog5.setVisible(true);
				working--;
				progressBarTitle=null;
				return;
			}
			
			progressBarTitle= "Setup...";
			progressBarMax = 0;
			
	   		// Same file check as fromCache, plus r3 for the result file, whose name is tied to the
	   		// whole query text.
	   		String [] listFiles = (new File("./Dataset/")).list();
			int r=0;
			int r3=0;
			int r1=0;
			String nt = createNameDataset(false);
			String nt2 = createNameResult(false);
			String na = createNameAttribute();
			for(int a=0;a<listFiles.length;a++){
				if(listFiles[a].compareTo(nt2+".result")==0)
					r3++;
				if(listFiles[a].compareTo(nt+".txt")==0)
					r++;
				if(listFiles[a].compareTo(nt+"_"+na+".att")==0)
					r1++;
				if(listFiles[a].compareTo(nt+".imap")==0)
					r++;
				if(listFiles[a].compareTo(nt+"_"+na+".amap")==0)
					r1++;
				if(listFiles[a].compareTo(nt+".desc")==0)
					r++;
			}		
			
			// Fresh state for each run. AttributeLabel is a copy, so later edits of AttributeTot
			// do not rename the browser columns.
			cSPQL = (new Type()).new CurrentSPQLExecution();			
			cSPQL.AttributeLabel = new ArrayList(AttributeTot);
			cSPQL.Constraint = new ArrayList(0);
			cSPQL.IndexAttConstrain = new ArrayList(0);
			
			
			try{
				// Number of comma-separated tables on the FROM line, such as 2 for "FROM a, b", or
				// 999 when the text cannot be split. visualBrowser drops the table prefix from
				// labels only when it is 1.
				cSPQL.From = Gui.jTextPane.getText().trim().split("FROM",2)[1].split("\n",2)[0].split(",").length;
			}catch(Exception ggd){cSPQL.From =999;}
			
			// Each constraint keeps its first word and the index in AttributeTot of the field
			// after "@ ", or -1 when it has no such part.
			for(int c=0;c<Gui.jList1.getModel().getSize();c++){
				cSPQL.Constraint.add(Gui.jList1.getModel().getElementAt(c).toString().split(" ",2)[0]);
				try{	
					cSPQL.IndexAttConstrain.add(new Integer(AttributeTot.indexOf(Gui.jList1.getModel().getElementAt(c).toString().split("@ ",2)[1])));
	   			}catch(Exception deea){
	   				cSPQL.IndexAttConstrain.add(new Integer(-1));
	   			}
			}
			
			String name = createNameDataset(true);
			// r counts the three dataset files, so anything but 3 means the dataset must be built.
			// DatasetGenerator runs synchronously here, and its results are copied out of Spql.
			if (r!=3){
				progressBarTitle= "Creating Mining View...";
				working++;
				da = new DatasetGenerator();
		   		da.name =name;
		   		da.attname = na;
		   		da.DatasetGenerate();
		   		if(!da.okresult){
		   			working--;
			   		Gui.jWindow2.setVisible(false);
		     		return;
		   		}
		   		cSPQL.MapAttribute = Spql.resultMapAttribute;
		   		cSPQL.Attribute = Spql.resultAttribute;
		   		cSPQL.MapItem = Spql.resultMapItem;
		   		cSPQL.NTransacrion = Spql.resultDataset.size();
		   		Spql=null;
			} else {
				// The dataset files exist but not both attribute files: only the attributes are
				// built, and then everything is loaded from files.
				if (r1!=2){
					progressBarTitle= "Creating Attribute...";
					working++;
					da = new DatasetGenerator();
					da.name =name;
					da.attname = na;
					da.onlyAttribute = true;
			   		da.DatasetGenerate();
			   		if(!da.okresult){
			   			working--;
				   		Gui.jWindow2.setVisible(false);
			     		return;
			   		}
				}
				
				progressBarTitle= "Retriving cache info...";
				
				retriveCacheFromFile(name,na);
			}
			
			
			
			
			String resultName = createNameResult(true);
			if (r3!=1){
				Spql=null;
		        progressBarTitle= "Mining...";
		 		try{
		 			if(interrupt)
		    			return;
		    			
		    			
		 			// buildConstraint translates constraint values to codes through cSPQL.MapItem
		 			// and MapAttribute and scales a percentage support by NTransacrion, so it must
		 			// run after those were loaded above.
		 			String parameter = buildConstraint();
		 			// Example: "PATTERNIST.exe input Dataset/DatasetN.txt output
		 			// Dataset/ResultM.result attributes Dataset/DatasetN_K.att sigma 11 ...".
		 			String Command = "PATTERNIST.exe input "+name+".txt output "+resultName+".result attributes "+name+"_"+na+".att "+parameter;
		 			pr = new Exec();
		 			pr.command = Command;
					pr.start();
		 			
		 			if(interrupt)
		    			return;
		 			// Spins until the external process thread ends.
		 			while (pr != null && pr.isAlive()) {}
		 			if(interrupt)
		    			return;
		 		}catch(Exception da){
		   			da.printStackTrace();  
		 		}
		      }
		    
		      else { 
		      	progressBarTitle= "Retriving cache info...";
		      }
		      
		      // Result path without extension; generateRules derives its input and output names
		      // from it.
		      cSPQL.NameResult = createNameResult(true);
		  	
		  	if(interrupt)
		    			return;
		  	
			readResult(resultName+".result");
			// Gives back the slot of this mining run before the optional steps.
			working--;
			
		  	if(interrupt)
		    			return;
			
		   	Gui.jWindow2.setVisible(false);
		   	
		   	if (autoRules!= -1){
		  		if (Gui.jDialog11!=null)
		  			Gui.jDialog11.setVisible(false);
		  		generateRules(autoRules);
		   	}
		   	
		   	if(exQuery!=null) {
		   		Gui.jTextPane.setText(exQuery);
				ChangeDataset = true;
		   	}
		   	parser();
	   	}
	   
	}
   
	/**
        *<p>DataSorter Class
	* <p>Definizione:
	*     Used to implement Browsing sorting.
	*/
	public class DataSorter implements Comparable {
	      /**
	       * Sort key, and the row index it came from; sortData copies the rows back by this index.
	       */
	      Object item;
	      int   index;

	      public DataSorter(Comparable comp, int pos){ item = comp; index=pos;}

	      public int compareTo(Object object){
	         return ((Comparable)item).compareTo(((DataSorter)object).item);
	      }

	      // CardinalityOrder reads the "items(__)support" key of the wrapped cell as text.
	      public String toString(){ return item.toString(); }
	}

	/**
	 * Name of the dataset files for the current selection: "Dataset" plus the hash of the
	 * transaction and item lists and of the query text from WHERE up to "\nTRANSACTION". If either
	 * marker is missing, the text part is left out. dir adds the "Dataset/" folder.
	 */
	public String createNameDataset(boolean dir){
		String bo = "";
		
		for(int rr=0;rr<Gui.jListTransactionBasket.getModel().getSize();rr++)
			bo+=Gui.jListTransactionBasket.getModel().getElementAt(rr);
		for(int rr=0;rr<Gui.jListItemBasket.getModel().getSize();rr++)
			bo+=Gui.jListItemBasket.getModel().getElementAt(rr);
		try{
		String t = Gui.jTextPane.getText();
		t=t.substring(t.indexOf("WHERE"),t.indexOf("\nTRANSACTION"));
		bo+=t;
		}catch(Exception e){;}
		
		String name = "Dataset"+(bo.trim()).hashCode();
		if (dir)
			return "Dataset/"+name;
		else return name;
	}
	
	/**
	 * Hash of the attribute list and of resolveAttribute's text, used as the suffix of the .att
	 * and .amap files.
	 */
	public String createNameAttribute(){
		String bo = "";
		
		
		for(int rr=0;rr<Gui.jListAttributeBasket.getModel().getSize();rr++)
			bo+=Gui.jListAttributeBasket.getModel().getElementAt(rr);
		bo+=resolveAttribute.toString();
		String name = bo.hashCode()+"";
		return name;
	}
	
	/**
	 * Hash of all three lists, of resolveAttribute and of the whole query text, so any change in
	 * support or constraints names a new result file.
	 */
	public String createNameResult(boolean dir){
		String bo = "";
		
		for(int rr=0;rr<Gui.jListTransactionBasket.getModel().getSize();rr++)
			bo+=Gui.jListTransactionBasket.getModel().getElementAt(rr);
		for(int rr=0;rr<Gui.jListItemBasket.getModel().getSize();rr++)
			bo+=Gui.jListItemBasket.getModel().getElementAt(rr);
		for(int rr=0;rr<Gui.jListAttributeBasket.getModel().getSize();rr++)
			bo+=Gui.jListAttributeBasket.getModel().getElementAt(rr);
		String name = "Result"+(bo.trim()+resolveAttribute.toString()+Gui.jTextPane.getText()).hashCode();
		if (dir)
			return "Dataset/"+name;
		else return name;
	}
	
	/**
	 * Path under TableInfo/, built from the hash of the URL and the driver.
	 */
	public String createNameCache(){
		String bo = "";
		
		bo+=(DB_URL+DB_DRIVER);
		String name = "CacheInfo"+bo.hashCode()+".desc";
		return "TableInfo/"+name;
	}
	
	/**
	 * Marks each box whose item fields cannot identify a row; keys holds every "table.field" that
	 * Cacher found unique. A box has no conflict when all its items are unique keys, or when its
	 * items include every primary-key column and every other item is unique. Otherwise conflict is
	 * set, while a box with no items never conflicts. Example: primary key {id} with items {id,
	 * city}, where city repeats, gives a conflict.
	 */
	public void findConflict () {
		
		// Create Primary Key List
		ArrayList keys = new ArrayList(0);
		for(int t1=0;t1<jList.size();t1++)
			for(int k=0;k<((Type.Table)jList.get(t1)).UnivocKey.size();k++)
				keys.add(((Type.Table)jList.get(t1)).Title+"."+((Type.Table)jList.get(t1)).UnivocKey.get(k));
				
		for(int t=0;t<jList.size();t++){
			boolean ok = true;
			int primaryCount = 0;
			int notPrimary =0;
			for(int f=0;f<((Type.Table)jList.get(t)).Item.size();f++) {	
				String mod= ((Type.Table)jList.get(t)).Title+"."+((Type.Table)jList.get(t)).Item.get(f);
				if(!keys.contains(mod) && !((Type.Table)jList.get(t)).PrimaryKey.contains(((Type.Table)jList.get(t)).Item.get(f)))
					notPrimary++;
				if(!keys.contains(mod))
					ok=false;
				if(((Type.Table)jList.get(t)).PrimaryKey.contains(((Type.Table)jList.get(t)).Item.get(f)))
				primaryCount++;
			}
			if(ok)
				((Type.Table)jList.get(t)).conflict=false;
			else if(primaryCount==((Type.Table)jList.get(t)).PrimaryKey.size() && notPrimary==0)
				((Type.Table)jList.get(t)).conflict=false;
			else ((Type.Table)jList.get(t)).conflict=true;
		}
	} 	
	
	/**
	 * Builds the parameter text for PATTERNIST.exe from the entries of jList1 and the support
	 * field. A set entry "Name {a, b} @ t.x" becomes the name's constraint token, then "[" with
	 * the attribute's index in AttributeTot and the codes whose cSPQL.MapAttribute label equals a
	 * or b. Without "@", the values are matched to item codes instead. A numeric entry "Name >= 5
	 * @ t.x" becomes "token [i,5]", and "Lenght >= 3" becomes "token [3]".
	 */
	public String buildConstraint() {
		String guide = "";
		for(int f=0;f<Gui.jList1.getModel().getSize();f++){
			String [] abc = Gui.jList1.getModel().getElementAt(f).toString().split(" ");
			String other ="";
			
			if(abc[1].startsWith("{")){
				String condi = Gui.jList1.getModel().getElementAt(f).toString();
				if (condi.contains("@")){
					String [] conditional = condi.split(" @ ",2);
					other+=""+(AttributeTot.indexOf(conditional[1]))+",";
					String con = conditional[0].replaceAll("\\}","");
					String [] conK= con.split("\\{",2)[1].split(", ");
					// In the attribute form, the index is followed by a comma so that the matching
					// codes follow it.
					guide+=constraint.get(con.split(" ",2)[0])+" ["+other; 
					for(int k=0;k<conK.length;k++){
						Enumeration en = cSPQL.MapAttribute.keys();
						while (en.hasMoreElements()){
							String keyv = en.nextElement().toString();
							if(cSPQL.MapAttribute.get(keyv).toString().compareTo(conK[k].trim())==0)
								guide+=keyv+",";
						}
					}
					// Drops the comma after the last code.
					guide = guide.substring(0, guide.length()-1);
					guide+="]";
				} else {
					String con = condi.replaceAll("\\}","");
					String [] conS= con.split("\\{",2)[1].split(", ");
					guide+=constraint.get(con.split(" ",2)[0])+" ["+other; 
					for(int k=0;k<conS.length;k++){
						// Item labels are compared without their column marker, as the browser
						// shows them: "t.item:a(_2_)" matches "t.item:a".
						for(int k2 =0; k2<cSPQL.MapItem.size();k2++)
							if(cSPQL.MapItem.get(k2).toString().replaceAll(Marker,"").compareTo(conS[k].trim())==0)
								guide+=k2+",";
					}
					guide = guide.substring(0, guide.length()-1);
					guide+="]";
				}
			} else {
				if (abc.length==5){
					guide+=constraint.get(abc[0]+" "+abc[1])+" ["+(AttributeTot.indexOf(abc[4]))+","+abc[2]+"] ";
				} else guide+=constraint.get(abc[0]+" "+abc[1])+" ["+abc[2]+"] ";
				
			}
		}
		// Support: an integer is used as the count, "10%" with 250 transactions gives 25, and
		// anything else gives 1. The finished text starts with "sigma".
		int val;
		try{
			val= (new Integer(Gui.jTextField4.getText())).intValue();
			guide="sigma "+val+" "+guide;
		}catch(Exception dd){
			try{
				double percentage = (new Double(Gui.jTextField4.getText().replace("%","")));
				val =(int)(cSPQL.NTransacrion*percentage/100);
				guide="sigma "+val+" "+guide;
			}catch(Exception ddd){guide="sigma "+1+" "+guide;}
		}
		return guide;
	}
	
	/**
	 * Row of element in the box's list; 0 for a rolled-up box, whose height shows only the title
	 * row; -1 when element is absent.
	 */
	public int getIndex(Type.Table table,String element){
		if(table.rollup)
			return 0;
		for(int op=0;op<table.getModel().getSize();op++)
			if(((String)table.getModel().getElementAt(op)).compareTo(element)==0)
				return op;
		return -1;
	}
	
	public Type.Table getTable(String name){
		for(int op=0;op<jList.size();op++)
			if(((Type.Table)jList.get(op)).Title.compareTo(name)==0)
				return ((Type.Table)jList.get(op));
		return null;
	}
	
	
	/**
	 * Reads the query text back into the boxes. It completes missing ATTRIBUTE and CONSTRAINED BY
	 * clauses and asks SpqlManager to split and check the text. It then assigns transaction, item
	 * and attribute roles to box fields, rebuilds Select, the three role lists and the baskets,
	 * sets the support field, and turns the CONSTRAINED BY part into jList1 entries. It is the
	 * inverse of inverseParser, which writes the text from the same state.
	 */
	public void parser() {
		Gui.jWarning.setWarning(6,false);
		Gui.jWarning.setWarning(5,false);
		SpqlManager Spqlm = new SpqlManager();

		// unite string
		String parserString = Gui.jTextPane.getText();
		
		Object[] col = new Object[0];
		Gui.jList1.setListData(col); 
		validquery=true;
		validdataset=true;
		
		// An empty editor clears every role and resolve choice, and inverseParser writes the empty
		// query back.
		if(parserString.compareTo("")==0){
			ChangeDataset = true;

			Object[] col2 = new Object[0];
			Gui.jList1.setListData(col2);
	
			for(int w=0;w<jList.size();w++){
				((Type.Table)jList.get(w)).Attribute.clear();
				((Type.Table)jList.get(w)).Item.clear();
				((Type.Table)jList.get(w)).Transaction.clear();
				
				resolveAttribute.clear();
			}
			Gui.jTextField4.setText("?");
			inverseParser();
			Gui.jDesktopPane.repaint();
			return; 
		}
		// complete SPQL
		boolean addAttribute=false;
		boolean addConstrain=false;
			
		if (parserString.contains("ATTRIBUTE")==false){
			parserString+="\nATTRIBUTE";
			addAttribute=true;
		}
			if (parserString.contains("CONSTRAINED BY")==false) {
				parserString+="\nCONSTRAINED BY";
				addConstrain=true;
			}
		
		String text = parserString.trim();
		String paParser[]= Spqlm.takeSqlE(text);
		
		// takeSqlE returns null when the text does not split into clauses. Roles are then cleared
		// only for clauses absent from the text, and the query is marked invalid.
		if (paParser==null){
			for(int w=0;w<jList.size();w++){
				Type.Table table = ((Type.Table)jList.get(w));
					if (text.contains("TRANSACTION")==false){
						table.Transaction.clear();
						TransactionTot.clear();
					}
					if (text.contains("ITEM")==false){
						table.Item.clear();
						ItemTot.clear();
					}
					if (addAttribute){
						table.Attribute.clear();
						AttributeTot.clear();
					}
					
			}
			Object[] col2 = new Object[0];
			if (addConstrain)
				Gui.jList1.setListData(col2);
	
			validquery=false;
			validdataset=false;
			
			Gui.jList1.repaint();
			Gui.jListTransactionBasket.setListData(TransactionTot.toArray());
			Gui.jListItemBasket.setListData(ItemTot.toArray());
			Gui.jListAttributeBasket.setListData(AttributeTot.toArray());
			Gui.jDesktopPane.repaint();
			return; 
		}
		
		// In the split parts, 1 to 4 are the transaction, item, attribute and FROM field lists,
		// and 5 is the support text.
		Gui.jTextField4.setText(paParser[5]);
		// Generate List
		ArrayList TransactionType =Spqlm.extCampi(paParser[1]);
		ArrayList ItemType        =Spqlm.extCampi(paParser[2]);
		ArrayList AttributeType   =Spqlm.extCampi(paParser[3]);
		ArrayList FromAll         =Spqlm.extCampi(paParser[4]);
		
		FromAll = Spqlm.setRename(FromAll);
		boolean prov = true;
		
		validquery=true;
		// Each role list must refer to fields of FromAll; otherwise the query is marked invalid
		// and a warning is raised.
		if (!Spqlm.validation(TransactionType, FromAll))
			prov=false;
		if (!Spqlm.validation(ItemType, FromAll))
			prov=false;
		if (!Spqlm.validation(AttributeType, FromAll))
			prov=false;
			
			if (prov==false){
				validquery=false;
				validdataset=false;
				Gui.jWarning.setWarning(5,true);
			}
		
		
		
		for(int w=0;w<jList.size();w++){
			Type.Table table = ((Type.Table)jList.get(w));
			table.Transaction.clear();
			table.Attribute.clear();
			table.Item.clear();
			for(int e=0;e<table.getModel().getSize();e++){
				String ex = table.Title + "." + table.getModel().getElementAt(e);
				// Role lists hold 1-based positions in FromAll: with FromAll ["t.id", "t.name"]
				// and TransactionType containing 1, t.id becomes a transaction field.
				if(FromAll.indexOf(ex)!=-1){ //Search in the FromALl
					Integer prof = new Integer(FromAll.indexOf(ex)+1);
					if (TransactionType.indexOf(prof)!=-1) // search through the Transaction List
						if(!table.Transaction.contains(table.getModel().getElementAt(e)))
						table.Transaction.add(table.getModel().getElementAt(e));
					if (ItemType.indexOf(prof)!=-1) // search through the Item List
						if(!table.Item.contains(table.getModel().getElementAt(e)))
						table.Item.add(table.getModel().getElementAt(e));
					if (AttributeType.indexOf(prof)!=-1) // search through the Attribute List
						if(!table.Attribute.contains(table.getModel().getElementAt(e)))
						table.Attribute.add(table.getModel().getElementAt(e));
				}
			}
		}
		
		// The lists are rebuilt in jList order, with "table.field" names.
		TransactionTot.clear();
		ItemTot.clear();
		AttributeTot.clear();
		Select.clear();
				
		for(int w=0;w<jList.size();w++){
			Type.Table table = ((Type.Table)jList.get(w));
			for(int e=0;e<table.Transaction.size();e++){
				if (Select.contains(table.Title+"."+table.Transaction.get(e))==false)
					Select.add(table.Title+"."+table.Transaction.get(e));
					
				if (TransactionTot.contains(table.Transaction.get(e))==false)
					TransactionTot.add(table.Title+"."+table.Transaction.get(e));
			} 
			for(int e=0;e<table.Item.size();e++){
				if (Select.contains(table.Title+"."+table.Item.get(e))==false)
					Select.add(table.Title+"."+table.Item.get(e));
					
				if (ItemTot.contains(table.Item.get(e))==false)
					ItemTot.add(table.Title+"."+table.Item.get(e));
			}
			for(int e=0;e<table.Attribute.size();e++){
				if (Select.contains(table.Title+"."+table.Attribute.get(e))==false)
					Select.add(table.Title+"."+table.Attribute.get(e));
					
				if (AttributeTot.contains(table.Attribute.get(e))==false)
					AttributeTot.add(table.Title+"."+table.Attribute.get(e));
			}
		}
		
		Gui.jListTransactionBasket.setListData(TransactionTot.toArray());
		Gui.jListItemBasket.setListData(ItemTot.toArray());
		Gui.jListAttributeBasket.setListData(AttributeTot.toArray());
		
		// Takes the text after "CONSTRAINED BY", which is 14 characters long, and splits it into
		// single constraints at each AND.
		String sub = text.subSequence(text.indexOf("CONSTRAINED BY")+14,text.length()).toString().trim();
		
		String matrix3[]= sub.trim().split("AND");
		ArrayList MatrixConstraint = new ArrayList(0);
		for(int a=0;a<matrix3.length ;a++){
			if(matrix3[a].compareTo("")!=0 && matrix3[a].compareTo(" ")!=0){
				matrix3[a]=matrix3[a].trim();
				try{
					matrix3[a]=matrix3[a].trim();
					// Special forms become jList1 entries. "Attribute_X(t.x,{a, b})" becomes
					// "Attribute_X {a, b} @ t.x", "Lenght>=3" becomes "Lenght >= 3", and
					// "Subset_of({a})" becomes "Subset_of {a}".
					if(matrix3[a].startsWith("Lenght") || matrix3[a].startsWith("Superset") || matrix3[a].startsWith("Subset") || matrix3[a].startsWith("Attribute")) {
						if (matrix3[a].startsWith("Attribute")){
							String mii = matrix3[a].split("\\(",2)[1].split(",",2)[0];
							matrix3[a]=matrix3[a].replace(mii+",","");
							matrix3[a]=matrix3[a].replaceFirst("\\("," ");
							matrix3[a]=matrix3[a].replaceFirst("\\)"," ");
							matrix3[a]+="@ "+mii;
							MatrixConstraint.add(matrix3[a].trim());
						}
						if (matrix3[a].startsWith("Lenght")){
							String [] conf = matrix3[a].split("=",2);
							// Parsing the bound checks that it is an integer; a failure skips the
							// entry.
							int gg = new Integer(conf[1]).intValue();
							matrix3[a]=matrix3[a].replaceAll(">=", " >= ");
							matrix3[a]=matrix3[a].replaceAll("<=", " <= ");
							MatrixConstraint.add(matrix3[a]);
						}
						if (matrix3[a].startsWith("Superset") || matrix3[a].startsWith("Subset")) {
							matrix3[a]=matrix3[a].replaceFirst("\\("," ");
							matrix3[a]=matrix3[a].replaceFirst("\\)"," ");
							MatrixConstraint.add(matrix3[a].trim());
						}
					} else {
					
					// The general form "Name(t.x)>=5" becomes "Name >= 5 @ t.x", kept only when
					// t.x is a current attribute.
					String [] assign = new String[5];
					assign[0]=matrix3[a].split("\\(",2)[0];
					assign[1]=matrix3[a].split("\\)",2)[1].split("=",2)[0]+"=";
					assign[2]=matrix3[a].split("\\)",2)[1].split("=",2)[1];
					assign[3]="@";
					assign[4]=matrix3[a].split("\\(",2)[1].split("\\)",2)[0];
					
					int gg = new Integer(assign[2]).intValue();
					if(AttributeTot.contains(assign[4])) {
					MatrixConstraint.add(assign[0]+" "+assign[1]+" "+assign[2]+" "+assign[3]+" "+assign[4]);
					}
					}
				}catch(Exception jj){
					jj.printStackTrace();
				}
			}	
		}
		Object[] col3 = new Object[MatrixConstraint.size()];
		for(int u=0;u<MatrixConstraint.size();u++)
			col3[u] = MatrixConstraint.get(u);
		Gui.jList1.setListData(col3);
		
		Gui.jList1.repaint();
		Gui.jDesktopPane.repaint();
	}
	
	
	/**
	 * Writes the query text from the roles marked in the boxes. It writes a SELECT of every field
	 * with a role and a FROM of the tables holding them, bracketed for MS Access. It follows with
	 * the join WHERE from generateWhere, then TRANSACTION, ITEM, ATTRIBUTE, and the CONSTRAINED BY
	 * entries of jList1 turned back into SPQL syntax. The query is valid only with a support
	 * value, at least one transaction and one item field, and FROM tables linked by foreign keys.
	 */
	public void inverseParser() {
		Gui.jWarning.setWarning(6,false);
		Gui.jWarning.setWarning(1,false);
		Gui.jWarning.setWarning(4,false);
		//Generate From List
		From = new ArrayList();
		AttributeTot.clear();
		TransactionTot.clear();
		Select.clear();
		ItemTot.clear();
		
			for(int w=0;w<jList.size();w++){
				Type.Table table = ((Type.Table)jList.get(w));
				for(int e=0;e<table.Transaction.size();e++){
				if (Select.contains(table.Title+"."+table.Transaction.get(e))==false)
					Select.add(table.Title+"."+table.Transaction.get(e));
					
				if (TransactionTot.contains(table.Transaction.get(e))==false)
					TransactionTot.add(table.Title+"."+table.Transaction.get(e));
					
				if (From.contains(table.Title)==false)
					From.add(table.Title);
				} 
				for(int e=0;e<table.Item.size();e++){
					if (Select.contains(table.Title+"."+table.Item.get(e))==false)
						Select.add(table.Title+"."+table.Item.get(e));
						
					if (ItemTot.contains(table.Item.get(e))==false)
						ItemTot.add(table.Title+"."+table.Item.get(e));
					
					if (From.contains(table.Title)==false)
						From.add(table.Title);
				}
				for(int e=0;e<table.Attribute.size();e++){
					if (Select.contains(table.Title+"."+table.Attribute.get(e))==false)
						Select.add(table.Title+"."+table.Attribute.get(e));
						
					if (AttributeTot.contains(table.Attribute.get(e))==false)
						AttributeTot.add(table.Title+"."+table.Attribute.get(e));
					
					if (From.contains(table.Title)==false)
						From.add(table.Title);
				}
			}
			
			String gOut="";
			validquery=true;
			validdataset=true;
				
		// Support text: a non-negative integer is kept as it is. Otherwise a number with an
		// optional "%" is written as a percentage, so "12.5%" stays "12.5%". Anything else becomes
		// "?".
		try{	
			if((new Integer(Gui.jTextField4.getText())).intValue()>=0)
				gOut= (new Integer(Gui.jTextField4.getText())).toString();
		}catch(Exception dd){
			try{
			gOut =(new Double((new Double(Gui.jTextField4.getText().replaceFirst("%",""))).doubleValue())).toString()+"%";
			}catch(Exception dda){;}
		}
		if(gOut.compareTo("")==0){
			if(Gui.jTextPane.getText().compareTo("")!=0)
				Gui.jWarning.setWarning(4,true);
			validquery=false;
			gOut="?";
		}
		
		String query = "";
		if (Select.size()!=0)
			query="MINE PATTERNS WITH SUPP>= "+ gOut +" IN\nSELECT ";
			
			
		for(int e=0;e<Select.size();e++){
			if(e!=0)
				query+=", ";
    		query+=Select.get(e).toString().trim();
		}
		
		if(From.size()!=0)
			query+="\nFROM ";
		for(int e=0;e<From.size();e++){
			if(e!=0)
				query+=", ";
			if (dbmode.compareTo("MSAccess")==0)
    			query+="["+From.get(e).toString().trim()+"]";		
			else query+=From.get(e).toString().trim();
		}
			
		
		if(TransactionTot.size()!=0)
			query+="\n"+generateWhere(From);
		
		if(TransactionTot.size()!=0)
			query+="TRANSACTION ";
		for(int e=0;e<TransactionTot.size();e++){
			if(e!=0)
				query+=", ";
    		query+=TransactionTot.get(e).toString().trim();
		}
		
		if(ItemTot.size()!=0)
			query+="\nITEM ";
		for(int e=0;e<ItemTot.size();e++){
			if(e!=0)
				query+=", ";
    		query+=ItemTot.get(e).toString().trim();
		}
		
		if(AttributeTot.size()!=0)
			query+="\nATTRIBUTE ";
		for(int e=0;e<AttributeTot.size();e++){
			if(e!=0)
				query+=", ";
    		query+=AttributeTot.get(e).toString().trim();
		}
		
		if(Gui.jList1.getModel().getSize()!=0)
			query+="\nCONSTRAINED BY ";
		for(int e=0;e<Gui.jList1.getModel().getSize();e++){
		
			String de = Gui.jList1.getModel().getElementAt(e).toString();
			String [] abc=de.split(" ");
			if(e>0)
				query+=" AND ";
			// Reverses parser's entry formats. "Name {a} @ t.x" gives "Name(t.x,{a})", "Name {a}"
			// gives "Name({a})", and "Name >= 5 @ t.x" gives "Name(t.x)>=5". Any three-token entry
			// gives "Lenght" with its operator and bound.
			if(abc[1].startsWith("{")){
				String[] conditional = de.split(" ",2);
				if(conditional[1].contains("@")){
				String [] wr = conditional[1].split(" @ ",2);
				query+=conditional[0]+"("+wr[1]+","+wr[0]+")";
				} else query+= conditional[0]+"("+conditional[1]+")";
			}	
			else  if (abc.length==5){
				query+=abc[0]+"("+abc[4]+")"+abc[1]+abc[2]+" ";
					
			} else query+= "Lenght"+abc[1]+abc[2]+" ";
		}
			query=query.trim();
		
		if(TransactionTot.size()==0 || ItemTot.size()==0){
			validquery=false;
			validdataset=false;
		}
		if(searchConnection(From, null)==false){
			Gui.jWarning.setWarning(1,true);
			validquery=false;
			validdataset=false;
		}
		Gui.jListTransactionBasket.setListData(TransactionTot.toArray());
		Gui.jListItemBasket.setListData(ItemTot.toArray());
		Gui.jListAttributeBasket.setListData(AttributeTot.toArray());
		Gui.jTextPane.setText(query);
			
		Gui.jTabbedPane1.repaint();
		Gui.jTextPane.repaint();
	}
	
	/**
	 * Builds the join clause for the FROM tables, returning "" for fewer than two tables or for
	 * tables that foreign keys do not connect. Otherwise it collects the first FROM table plus
	 * every table whose removal cuts the others apart, which includes the other FROM tables and
	 * any linking table between them. The first table is added directly because the search always
	 * starts from it. It writes "child.fk=parent.key" for each foreign key between two collected
	 * tables, joined by AND: b.aid referring to a.id gives "WHERE b.aid=a.id \n".
	 */
	public String generateWhere(ArrayList from){
		ArrayList worktable = new ArrayList(0);
		
		if(searchConnection(from, null)==false)
			return "";
		if(from.size()<2)
			return "";
		worktable.add(getTable((String)from.get(0)));
		String query = "";
		for(int o=0;o<jList.size();o++){
			ArrayList from2 = new ArrayList(0);
			from2.add(((Type.Table)jList.get(o)).Title);
			if(searchConnection(from, from2)==false){
				worktable.add(jList.get(o));
			} // Add the tables needed to keep the query connected
		}
		
		for(int op=0;op<worktable.size();op++){
			for(int yo = 0;yo<((Type.Table)worktable.get(op)).ForeignTable.size(); yo++){
				Type.Table p= (getTable((String)((Type.Table)worktable.get(op)).ForeignTable.get(yo)));
				if(worktable.contains(p)){
					String pp ="";
					if (query.compareTo("") !=0)
						pp =query+" AND ";
					else pp = "WHERE ";
					query = pp+((Type.Table)worktable.get(op)).Title+"."+((Type.Table)worktable.get(op)).ForeignKey.get(yo)+"="+((Type.Table)worktable.get(op)).ForeignTable.get(yo)+"."+((Type.Table)worktable.get(op)).ForeignPrimary.get(yo);
				}
			}
		}
		return query+" \n";
	}
	/**
	 * Titles of boxes with a foreign key into table, leaving out those named in family.
	 */
	public ArrayList getConnectedTable(String table, ArrayList family ){
		ArrayList hOut = new ArrayList(0);
		for(int a=0;a<jList.size();a++){
			if(((Type.Table)jList.get(a)).ForeignTable.contains(table)){
				if (family.contains(((Type.Table)jList.get(a)).Title)==false)
					hOut.add(((Type.Table)jList.get(a)).Title);
			}
		}
		return hOut;
	}
	/**
	 * Breadth-first walk from the first FROM table over foreign keys in both directions, never
	 * entering tables listed in from2. It returns true when every FROM table was reached, and an
	 * empty FROM counts as connected.
	 */
	public boolean searchConnection(ArrayList from, ArrayList from2){
		if(from.size()==0)
		return true;
		
		if(from2==null)
			from2 = new ArrayList(0);
		
		String start = (String)from.get(0);
		boolean stop = false;
		ArrayList working = new ArrayList(0);
		ArrayList temporary = new ArrayList(0);
		ArrayList tableMap = new ArrayList(0);
		
		tableMap.add(start);
		working.add(getTable(start));
		do{
			
			temporary.clear();
			for(int ww=0;ww<working.size();ww++){
				for(int yo = 0;yo<((Type.Table)working.get(ww)).ForeignTable.size(); yo++){
					if(tableMap.contains(((Type.Table)working.get(ww)).ForeignTable.get(yo))==false && from2.contains(((Type.Table)working.get(ww)).ForeignTable.get(yo))==false){
						temporary.add(getTable((String)((Type.Table)working.get(ww)).ForeignTable.get(yo)));
						tableMap.add(((Type.Table)working.get(ww)).ForeignTable.get(yo));
					}
				}
				ArrayList addTable = getConnectedTable(((Type.Table)working.get(ww)).Title, from2);
				for(int yu=0;yu<addTable.size();yu++){
					if(tableMap.contains(addTable.get(yu))==false){
						temporary.add(getTable((String)addTable.get(yu)));
						tableMap.add(addTable.get(yu));
					}
				}
			}
			if(temporary.size()==0)
				stop=true;
			else working = new ArrayList(temporary);
		}while(stop==false);
		if (tableMap.containsAll(from))
			return true;
		else return false;
	}
	/**
	 * Segment joining row ffield of first to row sfield of second. Each row is one font height
	 * tall and the end point is at its middle, so with height 16 row 2 sits 40 pixels below the
	 * box top. When second starts right of first's centre, the line runs from first's right edge
	 * to second's left edge; otherwise it runs from first's left edge to second's right edge.
	 */
	public Line2D.Double getLine(Type.Table first, int ffield, Type.Table second, int sfield){
		Line2D.Double Catene = new Line2D.Double();
		double fg = first.getFontMetrics(first.getFont()).getHeight();
		if (second.getX()>=first.getX()+first.getWidth()/2){
			Catene.x1=first.getX()+first.getWidth();
			Catene.y1=first.getY()+(fg)*ffield+(fg)/2;
			
			Catene.x2=second.getX();
			Catene.y2=second.getY()+(fg)*sfield+(fg)/2;
		} else {
			Catene.x1=first.getX();
			Catene.y1=first.getY()+(fg)*ffield+(fg)/2;
			
			Catene.x2=second.getX()+second.getWidth();
			Catene.y2=second.getY()+(fg)*sfield+(fg)/2;
		}
		
		return Catene;
	}
	/**
	 * Creates an empty box, appends it to jList and wires its input. Delete hides the selected
	 * box, dragging moves a box, and a double-click on the title row rolls it up or out. A release
	 * selects the box and field, starts the workers that show table and field data, and on a
	 * right-click opens the context windows. Changes to position, visibility and rollup are
	 * written to jListProperty so reconnects restore them.
	 */
	public JList createJList(){
		
		jList.add((new Type()).new Table());
		
		((JList)jList.get(jList.size()-1)).setBounds(new Rectangle(30,30,10,20));
		((JList)jList.get(jList.size()-1)).setBorder(new LineBorder(Color.gray));
		
		
		
		((JList)jList.get(jList.size()-1)).addKeyListener(new KeyAdapter() {
			public void keyTyped(KeyEvent e){
				// Character 127 is Delete. The selected box is hidden and remembered as hidden, so
				// Cacher keeps it hidden after a reconnect.
				if(e.getKeyChar()==127){
					if (selJList == null) return;
					selJList.setVisible(false);
					
					if(jListProperty.containsKey(selJList.Title))
						((Type.Property)jListProperty.get(selJList.Title)).visible = false;
						
					Gui.jDesktopPane.repaint();
				}
			}
		});
		
		
		((JList)jList.get(jList.size()-1)).addMouseMotionListener(new MouseMotionAdapter(){
			public void mouseDragged(MouseEvent event){
				 if(Drag){
			    	Type.Table t = (Type.Table)event.getSource();
			    	int X=event.getX();
			    	int Y=event.getY();
			    	// Moves the box by the pointer's offset from the press point, both in box
			    	// coordinates.
			    	t.setLocation(t.getX()+X-dragPoint.x,t.getY()+Y-dragPoint.y);
					if(jListProperty.containsKey(t.Title))
						((Type.Property)jListProperty.get(t.Title)).location=t.getLocation();
			    	Gui.jDesktopPane.repaint();
				}
			}
		});
			
		((JList)jList.get(jList.size()-1)).setCellRenderer(Gui.new TableEntry());
		((JList)jList.get(jList.size()-1)).addMouseListener(new MouseAdapter() {
			public void mouseClicked(MouseEvent e){
				Type.Table t = (Type.Table)e.getSource();
				int x = t.locationToIndex (e.getPoint());
				// Only the title row, index 0, reacts to double-clicks.
				if (x!=0) return;
				if ((e.getButton()==MouseEvent.BUTTON1)&&(e.getClickCount()>=2)) {
					if(t.rollup)
	    				maximizeTable(t);
					else if(!t.rollup)
	    				minimizeTable(t);
	    				
	    			Gui.jDesktopPane.repaint();
	    		}
			}
			
			public void mousePressed(MouseEvent e){
				if(e.getButton()==MouseEvent.BUTTON1){
		    		Drag = true;
		    		dragPoint = e.getPoint();
		    	}
		    	else Drag = false;
				if (Gui.jWindow1!=null)
					Gui.jWindow1.setVisible(false);
				if (Gui.jWindow4!=null)
					Gui.jWindow4.setVisible(false);
			}
			
			public void mouseReleased(MouseEvent e) {
		        Type.Table t = (Type.Table)e.getSource();
		        boolean updateSelect=false;
		        int x = t.locationToIndex (e.getPoint());
		        // A click on the title row leaves the field selection unchanged.
		        if (x!=0)
			        t.setSelectedIndex(x);
	    		// When another box is selected, the old one loses its black border and returns to
	    		// its title row. Running table and SQL workers are interrupted and their working
	    		// slots given back, and a new TableVisualizator shows the new table.
	    		if(selJList==null || !selJList.equals(t)){
	    			if (selJList!=null) {
	    				selJList.setBorder(new LineBorder(Color.GRAY));
		    			selJList.setSelectedIndex(0);
		    		}
		    		t.setBorder(new LineBorder(Color.BLACK));
					
					if(tab!=null && tab.isAlive()){
						tab.interrupt();
						working--;
					}
					
					if(exe!=null && exe.isAlive()){
						exe.interrupt();
						working--;
					}
					
					selJList=t;
	    			ChangeTable = true;
					
					working++;
					tab = new TableVisualizator();
					tab.start(); 
					
					updateSelect=true;
					ChangeGraph = true;
	    		}
	    		
	    		
	    		
	    		// On the title row, the field details are cleared. A right-click opens jWindow4,
	    		// placed by shifting the event point by the split divider, the box position and
	    		// the menu bar height to reach window coordinates.
	    		if(x==0) { 
					InfoGraph=null;
					selJListField=-1; 
					ChangeGraph = true;
	    			Gui.jTextPane3.setText("");
	    			Gui.jPanel7.repaint();
		    		
		    		if(e.getButton()==MouseEvent.BUTTON3){
			    		boolean opt[] = new boolean[1];
			    		opt[0]=true;
			    		Gui.getJWindow4(opt);
			    		
			    		e.translatePoint(Gui.jSplitPane2.getDividerLocation()+t.getX(),t.getY()+Gui.jJMenuBar.getHeight());
			    		Gui.jWindow4.setLocation(e.getX(),e.getY());
			    		Gui.jWindow4.setVisible(true);
	    			}
	    			Gui.jDesktopPane.repaint();
	    			return;
	    		}
	    		
	    		
	    		// A new field, or a new box, starts an InfoVisualizator, and jMenuItem3 is enabled
	    		// only for cached numeric fields.
	    		if((selJListField!=t.getSelectedIndex() || updateSelect) && x!=0){
	    			if(inf!=null && inf.isAlive())
	    				inf.interrupt();
	    			
	    			inf = new InfoVisualizator();
	    			inf.list = t;
	    			inf.field = t.getSelectedValue();
	    			inf.start();
					
	    			selJListField = t.getSelectedIndex();
	    			ChangeGraph = true;
	    			
					if(Gui.jMenuItem3!=null)
					Gui.jMenuItem3.setEnabled(false);
					
					if(cacheTableInfo!=null)
						if(cacheTableInfo.containsKey(selJList.Title)) {
							if(((Type.TableInfo)cacheTableInfo.get(selJList.Title)).Field.containsKey(selJList.getModel().getElementAt((selJListField))))
								if(Gui.jMenuItem3!=null && (!((Type.FieldInfo)((Type.TableInfo)cacheTableInfo.get(selJList.Title)).Field.get(selJList.getModel().getElementAt((selJListField)))).nr))
									Gui.jMenuItem3.setEnabled(true);
	    				}
	    		}
	    		// Context menu options: 0 is always shown; 1 and 2 once any transaction field
	    		// exists; 3 when the field has a role; 4 when it is an attribute; 5 when it is an
	    		// attribute of a box marked as conflicting.
	    		if(e.getButton()==MouseEvent.BUTTON3){
		    		boolean opt[] = new boolean[6];
		    		for (int i=0;i<6;i++) opt[i] = false;
					
		    		for(int yt=0;yt<jList.size();yt++) {
		    			if(t.equals(jList.get(yt)))
		    				idtable=yt;
		    		}
		    		
					if(TransactionTot.size()==0){
			    		opt[0]=true;
			    	}	
					else{
		    			
		    			opt[0]=true;
		    			opt[1]=true;
		    			opt[2]=true;
	
		    			if(AttributeTot.contains(t.Title+"."+t.getSelectedValue()) || TransactionTot.contains(t.Title+"."+t.getSelectedValue()) || ItemTot.contains(t.Title+"."+t.getSelectedValue()))
		    				opt[3]=true;
		    			if(AttributeTot.contains(t.Title+"."+t.getSelectedValue()))
		    				opt[4]=true;
		    			if(AttributeTot.contains(t.Title+"."+t.getSelectedValue()) && t.conflict)
		    				opt[5]=true;
		    		}
		    		
		    		Gui.getJWindow1(opt);
		    		
		    		e.translatePoint(Gui.jSplitPane2.getDividerLocation()+t.getX(),t.getY()+Gui.jJMenuBar.getHeight());
		    		Gui.jWindow1.setLocation(e.getX(),e.getY());
		    		Gui.jWindow1.setVisible(true);
	    		}
	    		else if (Gui.jWindow1!=null && Gui.jWindow1.isVisible()==true)
		    		Gui.jWindow1.setVisible(false);
				Gui.jDesktopPane.repaint();
			}
			
		});
		return (JList)jList.get(jList.size()-1);
	}
	
	/**
	 * Loads the miner's output, one pattern per line as item codes followed by the support, into
	 * cSPQL.Result. It shows the pattern count and length statistics in jDialog8 and fills the
	 * browser. A missing file is reported in a dialog and nothing is loaded.
	 */
	public void readResult(String Path){

		BufferedReader inf=null;
		FileReader din=null;
		ArrayList Data=new ArrayList(0);
		
		try{
			din = new FileReader(Path);
			inf = new BufferedReader(din);
		} catch (Exception e){
			// Without a result file the miner failed, which is shown instead of an empty browser.
			Gui.getJDialog5(e.toString()).setVisible(true);
			return;
		}
		
		String str="";
		try {
			do {
	    		str = inf.readLine();
	    		if(str!=null)
					Data.add(str);
	      	}
	      	while (str != null);
			din.close(); 
	    }catch (Exception a) { 
	    	;
	    }
	    
	    
	    int nRow       =Data.size();
		int maxLenght = 0; 
		int minLenght =0;
		int avgLength=0;
  
  		if(Data.size()>0){
  			// Length is the token count minus one, because the last token is the support: "3 7
  			// (12)" has 2 items.
  			maxLenght = Data.get(0).toString().split(" ").length-1;
			minLenght = Data.get(0).toString().split(" ").length-1;
			
			
			for(int row=0;row< Data.size();row++){		
					int locallenght=Data.get(row).toString().split(" ").length-1;
					
					if (locallenght > maxLenght)
						maxLenght = locallenght;
					if (locallenght < minLenght)
						minLenght = locallenght;
					avgLength+=locallenght;
			}
  		}
		cSPQL.Result=Data;
		// With no patterns, 0 is divided by 0; NaN plus 0.5 casts to 0.
		avgLength = (int) ((float)avgLength/Data.size()+0.5);
		Gui.getJDialog8();
		Gui.jTextPane6.setText("Number of Patterns: "+nRow+"\n"+"Maximum lenght: "+maxLenght+"\n"+"Minimum lenght: "+minLenght+"\n"+"Average lenght: "+avgLength+"\n\n"+ "SPQL Query: \n"+Gui.jTextPane.getText());

		
		Gui.jTextPane6.repaint();
		Gui.jDialog8.setVisible(true);
		// Setting ItemView makes visualBrowser(false, ...) switch to ItemsetView and draw the
		// itemset layout, after which the menu reads Item view.
		Gui.jMenuItem1.setText(ItemView);
		Gui.jDialog8.setVisible(false);
		visualBrowser(false,true);
		Gui.jDialog8.setVisible(true);
	}
	
	/**
	 * Adds foreign keys by matching names. For each primary-key column of a table, every other
	 * table with a column of the same name that is not part of its own primary key gets a link to
	 * it: a key a.id and a plain column b.id make b.id refer to a.id. The link lists stay parallel
	 * as in connect, and nameLinked stays set so later connects repeat this.
	 */
	public void createNameLink(){
		nameLinked=true;
		for(int t=0;t<jList.size();t++){	
			for(int k=0;k<((Type.Table)jList.get(t)).PrimaryKey.size();k++){
				for(int t2=0;t2<jList.size();t2++){	
					if(t!=t2){
						for(int field =0;field<((Type.Table)jList.get(t2)).getModel().getSize();field++) {	
							
							boolean ok=true;
							for(int pK= 0;pK<((Type.Table)jList.get(t2)).PrimaryKey.size();pK++){
								try {
									if(((String)((Type.Table)jList.get(t2)).PrimaryKey.get(pK)).compareTo(((Type.Table)jList.get(t2)).getModel().getElementAt(field).toString())==0) ok=false;
								}
								catch(Exception epr){;}
							}
							try {
								if(ok && ((Type.Table)jList.get(t2)).getModel().getElementAt(field).toString().compareTo(((Type.Table)jList.get(t)).PrimaryKey.get(k).toString())==0){
									((Type.Table)jList.get(t2)).ForeignKey.add(((Type.Table)jList.get(t2)).getModel().getElementAt(field).toString());
								    ((Type.Table)jList.get(t2)).ForeignTable.add(((Type.Table)jList.get(t)).Title);
								    ((Type.Table)jList.get(t2)).ForeignPrimary.add(((Type.Table)jList.get(t)).PrimaryKey.get(k).toString());
								    
								}
							}catch(Exception eff){;}
						}
					}
				}
			}
		}
		Gui.jDesktopPane.repaint();
	}
	
	public void enterPreferences(){
		if (Gui.jComboBox.getSelectedItem().toString().compareTo("Postgres")==0){
      	  		DB_DRIVER = "org.postgresql.Driver";
      	  		DB_URL    = "jdbc:postgresql://"+Gui.jTextURL.getText();
      	  		dbmode="";
       	}
       	if (Gui.jComboBox.getSelectedItem().toString().compareTo("Direct MS Access")==0){
      	  		DB_DRIVER = "sun.jdbc.odbc.JdbcOdbcDriver";
      	  		DB_URL    = "jdbc:odbc:"+
                    "Driver={Microsoft Access Driver (*.mdb)};"+
                    "DBQ="+Gui.jTextURL.getText().trim()+";DriverID=22;READONLY=false";
                    dbmode="MSAccess";
       	}
       	DB_PASSWORD = Gui.jPasswordField.getText();
       	DB_UTENTE = Gui.jTextUSER.getText();
        Gui.jMenu.setEnabled(true);
        Gui.jDialog.setVisible(false);
	}
	
	/**
	 * Opens the connection dialog, filling in the user and, for Postgres, the URL without its
	 * prefix.
	 */
	public void preferences(){
		Gui.jMenu.setEnabled(false);
		Gui.getJDialog();
		if  (DB_DRIVER == "org.postgresql.Driver") {
       				Gui.jComboBox.setSelectedItem("Postgres");
       				Gui.jTextURL.setText(DB_URL.replaceAll("jdbc:postgresql://",""));
       	}
        Gui.jTextUSER.setText(DB_UTENTE);       
       	Gui.jDialog.setVisible(true);
	}
	
	public class ReverseOrder implements Comparator{
		
		/**
		 * Natural order reversed, for descending sorts.
		 */
		public int compare(Object a , Object b){
			return ((Comparable)a).compareTo(b)*-1;
		}
	}
	public class CardinalityOrder implements Comparator{
		
		/**
		 * Compares sort keys of the form "items(__)support". An empty item part sorts first, then
		 * fewer items before more, then lower support, then the whole text. "c(__)9" comes before
		 * "a, b(__)5" because it has one item.
		 */
		public int compare(Object a , Object b){
			if(a.toString().split("\\(__\\)")[0].compareTo("")==0)
				return -1;
			if(b.toString().split("\\(__\\)")[0].compareTo("")==0)
				return 1;
			
				Integer s1 = new Integer(a.toString().split("\\(__\\)")[0].split(", ").length);
				Integer c1 = new Integer(a.toString().split("\\(__\\)")[1]);
				Integer s2 = new Integer(b.toString().split("\\(__\\)")[0].split(", ").length);
				Integer c2 = new Integer(b.toString().split("\\(__\\)")[1]);
				 
				if (s1.intValue()==s2.intValue()){
					if(c1.compareTo(c2)==0)
						return ((Comparable)a).compareTo(b);
					else
						return c1.compareTo(c2);
				}
				else return s1.compareTo(s2);
		}
	}
   
	/**
	 * Returns the rows of table's model in a new order without changing the model. sortType 1
	 * sorts descending by column and 2 ascending. 3 uses CardinalityOrder with column di as
	 * support. 4 sorts descending by support times item count, where support 10 and "a, b, c" give
	 * 30 and an empty itemset gives -1.
	 */
	public Object [][] sortData(JTable table,int column ,int sortType,int di){
		TableModel tableModel = table.getModel();
		//Prepare to sortType
		
		ArrayList sorted = new ArrayList(0);
		for( int j=0 ; j < tableModel.getRowCount() ; j++) { 
			if(sortType==3){
				sorted.add(new DataSorter((((tableModel.getValueAt(j,column)))+"(__)"+((tableModel.getValueAt(j,di)))) , j)); 
			}
			else if(sortType==4){
				if(tableModel.getValueAt(j,column).toString().compareTo("")==0)
					sorted.add(new DataSorter(new Integer(-1) , j)); 
				else sorted.add(new DataSorter(new Integer(((Integer)tableModel.getValueAt(j,di)).intValue()*tableModel.getValueAt(j,column).toString().split(", ").length), j)); 
			}
			else sorted.add(new DataSorter((Comparable)(tableModel.getValueAt(j,column)) , j));
		} 
		if (sortType==1)
			Collections.sort(sorted, new ReverseOrder()); 
		if (sortType==2) 
			Collections.sort(sorted);
		if (sortType==3)
			Collections.sort(sorted, new CardinalityOrder()); 
		if (sortType==4)
			Collections.sort(sorted, new ReverseOrder()); 
		
		
		Object c[][] = new Object[tableModel.getRowCount()][tableModel.getColumnCount()];	
			
		for( int j=0 ; j < sorted.size() ; j++) { 
			int ind = ((DataSorter)sorted.get(j)).index;
			for(int j2=0;j2<tableModel.getColumnCount();j2++)
				c[j][j2] = tableModel.getValueAt(ind,j2);
		}
		return c;
	}
	/**
	 * For set constraints, shows the value picker with an "All" entry first, filled with attribute
	 * fields for the Attribute_ kinds and with item fields otherwise; for other kinds it hides the
	 * picker. The operator combo and its label are disabled for the Subset_of, Superset_of and
	 * Lenght kinds.
	 */
	public void updateConstraintWindow(){
		
	if((Gui.jComboBox1.getSelectedItem().toString().compareTo("Subset_of")==0 || Gui.jComboBox1.getSelectedItem().toString().compareTo("Superset_of")==0 ||
	  Gui.jComboBox1.getSelectedItem().toString().compareTo("Attribute_Superset_of")==0 ||Gui.jComboBox1.getSelectedItem().toString().compareTo("Attribute_Subset_of")==0 )){
		if (Gui.jComboBox1.getSelectedItem().toString().contains("Attribute")) {
			Gui.jDialog12.setTitle("List of Attribute");
			Gui.jComboBox6.removeAllItems();
			Gui.jComboBox6.addItem("All Attribute");
			for(int g=0;g<AttributeTot.size();g++)
				Gui.jComboBox6.addItem(AttributeTot.get(g));
			Gui.jComboBox6.setSelectedIndex(0);
			createAttributeList();
		} else {
			Gui.jDialog12.setTitle("List of Item"); 
			Gui.jComboBox6.removeAllItems();
			Gui.jComboBox6.addItem("All Item");
			for(int g=0;g<ItemTot.size();g++)
				Gui.jComboBox6.addItem(ItemTot.get(g));
			Gui.jComboBox6.setSelectedIndex(0);
			createItemList();
		}
		if(Gui.jList3!=null)
		  Gui.jList3.setVisible(true);
	
	    if(Gui.jDialog12!=null){
	      Gui.jDialog12.setVisible(true);
	      Gui.getJDialog12();
	    }
	    if(Gui.jComboBox6!=null)
	      Gui.jComboBox6.setVisible(true);
	    if(Gui.jScrollPane16!=null)
	      Gui.jScrollPane16.setVisible(true);
	
	} else {
	    if(Gui.jList3!=null)
	      Gui.jList3.setVisible(false);
	    if(Gui.jDialog12!=null)
	      Gui.jDialog12.setVisible(false);
	    if(Gui.jComboBox6!=null)
	      Gui.jComboBox6.setVisible(false);
	    if(Gui.jScrollPane16!=null)
	      Gui.jScrollPane16.setVisible(false);
	}
		
	if((Gui.jComboBox1.getSelectedItem().toString().compareTo("Subset_of")==0 || Gui.jComboBox1.getSelectedItem().toString().compareTo("Superset_of")==0 ||
		Gui.jComboBox1.getSelectedItem().toString().startsWith("Lenght"))){
			Gui.jComboBox2.setEnabled(false);
			Gui.jLabel8.setEnabled(false);
	} else {Gui.jComboBox2.setEnabled(true);
           Gui.jLabel8.setEnabled(true);}
	}
	
	/**
	 * Running accumulator for one constraint over the items of one pattern; visualBrowser feeds it
	 * one value per item and keeps the last return. The fields change meaning by method: sum and
	 * avg total into a, and avg counts in b. min keeps a and max keeps b, and var adds the sum of
	 * squares in c.
	 */
	public class Operator{
			float a=0;
			float b=0;
			float c=0;
			boolean first=true;
			public Operator(){
			}
			
			public Float sum(Float gg){
				a+= gg;
				return new Float(a);
			}
			/**
			 * Difference between the largest and smallest values so far: 3, 7 and 5 give 4.
			 */
			public Float range(Float gg){
				if (first){
					a=gg; b=gg;
				}
				first=false;
				min(gg); max(gg);
				return new Float(b-a);
			}
			public Float min(Float gg){
				if (first)a=gg;
				else if(gg < a) 
					a=gg;
				first=false;
				return new Float(a);
			}
			public Float max(Float gg){
				if (first)b=gg;
				else if(gg > b) 
					b=gg;
				first=false;
				return new Float(b);
			}
			public Float avg(Float gg){
				a+=gg;
				b+=1;
				return new Float(a/b);
			}
			
			/**
			 * Population variance from running sums, (c + n·mean² − 2·mean·sum)/n, which equals
			 * c/n − mean². Values 2 and 4 give sum 6, n 2, c 20 and mean 3, so (20 + 18 − 36)/2 =
			 * 1.
			 */
			public Float var(Float gg){
				avg(gg);
				c+= gg * gg;
				float bn = (a/b)*(a/b)*b;
				float cn = a/b;
				return new Float((c+bn-2*cn*a)/b);
			}
			
			public Float std(Float gg){
				Float ff = var(gg);
				return new Float((float) Math.sqrt(ff.floatValue()));
			}
			/**
			 * Returns its input. visualBrowser passes the pattern's item count when a constraint
			 * has no attribute, so this yields the pattern's length.
			 */
			public Float lenght(Float gg){
				return gg;	
			}
	}
	/**
	 * Parses "DISCRETIZE field AS name\nFROM table\nIN spec BINS\nSMOOTINGH BY mode", builds the
	 * intervals and starts a Discretizator. spec is "EQUALWIDTH n", "EQUALDEPTH n" or bound pairs
	 * such as "(0,5),(5,10)", and mode is BIN BOUNDARIES, AVERAGE or COUNT. Any parse failure, or
	 * an unknown table or field, shows a parameter error and starts nothing.
	 */
	public void parseDiscretization(String t){
		String query = t.trim();
		
		int bin=-1;
		int method=0;
		int smooting=-1;
		
		String name=null;
		String table=null;
		
		Type.Table ta=null;
		String low [] = null;
		int position =-1;
		try {
			query = query.trim();
			
			String prov = query.split(" AS ",2)[0].replaceFirst("DISCRETIZE","").trim();
			name = query.split(" AS ",2)[1].split("\n",2)[0].trim();
			table      = query.split("\nFROM",2)[1].split("\n",2)[0].trim();
			String Approximation = query.split("\nIN",2)[1].split("BINS",2)[0].trim();
			String Smoothing = query.split("\nSMOOTINGH BY",2)[1].trim();
			
			if (Smoothing.compareTo("BIN BOUNDARIES")==0)
				smooting=0;
			if (Smoothing.compareTo("AVERAGE")==0)
				smooting=1;
			if (Smoothing.compareTo("COUNT")==0)
				smooting=2;
			
			if(Approximation.contains("EQUALWIDTH")){
				method= 0;
				bin=Integer.valueOf(Approximation.replace("EQUALWIDTH","").trim()).intValue();
			} else if(Approximation.contains("EQUALDEPTH")){
				method= 1;
				bin=Integer.valueOf(Approximation.replace("EQUALDEPTH","").trim()).intValue();
			} else {
				method=2;
				Approximation = Approximation.replaceAll("\\(","");
				Approximation = Approximation.replaceAll("\\)","");
				Approximation = Approximation.trim();
				System.out.println(Approximation);
				// With the parentheses removed, "(0,5),(5,10)" becomes four bounds, read as pairs
				// that each make one interval.
				low = Approximation.split(",");
				System.out.println(low.length);
				bin= 1;
			}
			
			for(int yt=0;yt<jList.size();yt++) {
				if(((Type.Table)jList.get(yt)).Title.compareTo(table)==0)
					ta=((Type.Table)jList.get(yt));
			}
			// Row 0 is the title, so the field is searched from row 1.
			for(int k=1;k<ta.getModel().getSize();k++){
					if(ta.getModel().getElementAt(k).toString().compareTo(prov)==0){
						position = k;
					}
			}
		}
		catch(Exception ee){
			smooting=-1;
			method=-1;
			bin=0;
			
		}
		if (method<0 || bin <= 0 || smooting < 0 || ta==null  ||  position==-1){
			Gui.getJDialog5(ErrorMessage.get(5)+": \n"+"Parameter Error");
			Gui.jDialog5.setVisible(true);	
			System.out.println(method+" "+smooting+" "+bin+" "+(ta!=null ? ta.Title : null)+" "+position);
		return;
		}	
		if(dbmode.compareTo("MSAccess")==0)
			table.replaceAll("\\[","").replaceAll("\\]","");
		
		
		Discretization = new ArrayList();
		// Equal depth reads the value counts of the field named in the statement.
		InfoGraph = ((Type.FieldInfo)((Type.TableInfo)cacheTableInfo.get(ta.Title)).Field.get(ta.getModel().getElementAt(position))).InfoGraph;
		// Equal width and equal depth span the cached minimum to the maximum plus one, so min 0,
		// max 9 and 2 bins give equal-width intervals [0, 5) and [5, 10).
		if(method==2){
			for(int k=0;k<low.length;k+=2){
				createIntervalDiscretization(Double.valueOf(low[k].trim()).doubleValue(), Double.valueOf(low[k+1].trim()).doubleValue() , 1 , method);
			} 
		}
		else createIntervalDiscretization(((Type.FieldInfo)((Type.TableInfo)cacheTableInfo.get(ta.Title)).Field.get(ta.getModel().getElementAt(position))).min, ((Type.FieldInfo)((Type.TableInfo)cacheTableInfo.get(ta.Title)).Field.get(ta.getModel().getElementAt(position))).max+1 , bin , method);
    	
    	
    	
    	//Create call for Discretizator
    	
    	di = new Discretizator();
    	di.table = ta;
    	di.field= position;
    	// The worker gets copies, so clearing Discretization next does not empty the worker's
    	// list.
    	di.Interval = (ArrayList)Discretization.clone();
    	di.Info = (Hashtable)((Type.FieldInfo)((Type.TableInfo)cacheTableInfo.get(ta.Title)).Field.get(ta.getModel().getElementAt(position))).InfoGraph.clone();
    	di.smootingh = smooting;
    	di.name = name;
    	
    	Discretization.clear();
    	
		working++;
		di.start();
		
		if(Gui.jPanel10!=null)
			Gui.jPanel10.repaint();
		
		if(Gui.jPanel7!=null)
			Gui.jPanel7.repaint();
		
		if(Gui.jDialog9!=null)
			Gui.jDialog9.setVisible(false);
	
	}
	
	/**
	 * Closes the connection. Unless bo is false and a finished Connecter exists, it also stops the
	 * last Connecter and clears the boxes, cache, roles, views and query text, which inverseParser
	 * then rewrites as empty. Exceptions are swallowed.
	 */
	public void disconnect(boolean bo){
		try {
			Gui.jTextPane2.setText("Disconnected");
			if(connection!=null)
				connection.close();
			statement =null;
      			connection =null;
      			Gui.jWarning.clearWarning();
      			
      			
      			if(co!=null && !co.stillworking && !bo)
      				return;
      			
      			if(co!=null)
      			co.interrupt();
      			Gui.jMenuItem.setText("Connect");
      			for(int y =0;y<jList.size();y++)
      				Gui.jDesktopPane.remove((Type.Table)jList.get(y));
      			selJList=null;
      			jList.clear();	
      			Gui.jDesktopPane.repaint();
      			cacheTableInfo = new Hashtable();
      			TransactionTot.clear();
				ItemTot.clear();
				AttributeTot.clear();
				From =null;	
				Spql=null;
				if (InfoGraph!=null)
					InfoGraph.clear();
				 Gui.jScrollPane5.setViewportView(Gui.getJTable1(null));
			     Gui.jScrollPane6.setViewportView(Gui.getJTable2(null));
			     Gui.jScrollPane1.setViewportView(Gui.getJTable(null, null));
			     Gui.jTextPane.setText("");
			     Gui.jTextPane4.setText("");
			     Gui.jTextPane3.setText("");
			     Gui.jButton38.setVisible(false);
			     Gui.jMasterPanel.repaint();
			     inverseParser();
			     updateTableList();
		} catch (Exception err) {}
	}
	
	/**
	 * Drops every jList1 entry whose text contains "table.field" for box x, keeping the other
	 * entries in order.
	 */
	public void removeAttributeConstraint(int x, String field){
		Object newlist [] = new Object [Gui.jList1.getModel().getSize()];
		int nx=0;
		for(int a =0; a<Gui.jList1.getModel().getSize() ;a++){
			String s = Gui.jList1.getModel().getElementAt(a).toString();
			if(!s.contains(((Type.Table)jList.get(x)).Title+"."+field)){
				newlist[nx]=s;
				nx++;
			}
		}
		Object n2 [] = new Object[nx];
		for(int b=0;b<nx;b++)
			n2[b]=newlist[b];
		
		Gui.jList1.setListData(n2);
		Gui.jList1.repaint();
	}
	
	public void removeAttributeResolve(int x,String field){
		resolveAttribute.remove(((Type.Table)jList.get(x)).Title+"."+field);
	}
	
	/**
	 * Fills the pattern browser from cSPQL.Result in one of two layouts, chosen by the text of
	 * jMenuItem1. The method flips that text first when change is false, and sets it to the other
	 * view at the end. Item view lists one row per item of each pattern with its attribute values.
	 * Itemset view lists one row per pattern with its items, its support and the value of each
	 * constraint. MaxLenght records the longest label text.
	 */
	public void visualBrowser(boolean change,boolean clean){	
		if(change==false && Gui.jMenuItem1.getText().compareTo(ItemView)==0)
   	    Gui.jMenuItem1.setText(ItemsetView);
   	    else if(change==false && Gui.jMenuItem1.getText().compareTo(ItemsetView)==0)
   	    Gui.jMenuItem1.setText(ItemView);

		int lenght=0;
		
   	    if(Gui.jMenuItem1.getText().compareTo(ItemView)==0){
	   	    ArrayList MapAllColumn[] = new ArrayList[2];
			MapAllColumn[0] = new ArrayList(0);
			MapAllColumn[1] = new ArrayList(0);
			for(int g=0;g<cSPQL.Result.size();g++){
				String [] bas =((String)cSPQL.Result.get(g)).split(" ");
				// The last token of a result line is the support, so it is left out.
				for(int a2=0;a2<bas.length-1;a2++){
					MapAllColumn[0].add(new Integer(g));
					MapAllColumn[1].add(bas[a2]);
				}
			}
			Object [][] pp = new Object[MapAllColumn[0].size()][2+(cSPQL.Attribute.size())];
			
			for(int y=0;y<MapAllColumn[0].size();y++){
				pp[y][0]=MapAllColumn[0].get(y);
				pp[y][1]=cSPQL.MapItem.get(new Integer(MapAllColumn[1].get(y).toString())).toString().replaceAll(Marker,"");
				
				if(lenght<pp[y][1].toString().length())
					lenght = pp[y][1].toString().length();
					
				// Without name mapping only the text after the first ':' is shown. With a single
				// FROM table the "table." part is dropped.
				if (browserNameMapping==false)
					pp[y][1]=((String)pp[y][1]).split(":",2)[1];
				else if (cSPQL.From==1)
					pp[y][1]=((String)pp[y][1]).split("\\.",2)[1];
				for(int a=0;a<cSPQL.Attribute.size();a++){
					// Attribute value of the item, shown as its label when the attribute map knows
					// the code and raw otherwise.
					if(cSPQL.MapAttribute.get(((ArrayList)cSPQL.Attribute.get(a)).get(new Integer(MapAllColumn[1].get(y).toString())))!=null)
					pp[y][2+a]=cSPQL.MapAttribute.get(((ArrayList)cSPQL.Attribute.get(a)).get(new Integer(MapAllColumn[1].get(y).toString())));
					else pp[y][2+a] = ((ArrayList)cSPQL.Attribute.get(a)).get(new Integer(MapAllColumn[1].get(y).toString()));
				}
			}
			Object [] col2 = new Object[2+cSPQL.Attribute.size()];
			col2[0] = "id";
			col2[1] = "item";
			
			for(int a=0;a<cSPQL.Attribute.size();a++)
				col2[2+a] = cSPQL.AttributeLabel.get(a);
			
			
			Gui.jScrollPane7.setViewportView(Gui.getJTable3(pp,col2));
			Gui.jScrollPane7.repaint();
			
			if(clean)
				Gui.jDialog8.setTitle("Mining result: Pattern browser - "+Gui.jMenuItem1.getText());
			Gui.jMenuItem1.setText(ItemsetView);
			cSPQL.MaxLenght=lenght;
   	    }
   	    else {
	   	    Object [][] pp = new Object[cSPQL.Result.size()][3+cSPQL.Constraint.size()];
			Object [] col2 = new Object[3+cSPQL.Constraint.size()];
			
			col2[0] = "id";
			col2[1] = "Frequent Itemset";
			col2[2] = "Support";
			for(int c=0;c<cSPQL.Constraint.size();c++)
				try{
					col2[3+c] = cSPQL.Constraint.get(c)+" "+cSPQL.AttributeLabel.get(((Integer)cSPQL.IndexAttConstrain.get(c)).intValue());
	   			}catch(Exception deea){
	   				col2[3+c] = cSPQL.Constraint.get(c);
				}
					for(int y=0;y<cSPQL.Result.size();y++){
						if(Gui.jProgressBar!=null)
							Gui.jProgressBar.setString("Read Result:"+y+"/"+cSPQL.Result.size());
						pp[y][0] = new Integer(y);
				
						try{
							// The support is the text after the first "(" with ")" removed, so "4
							// 9 (17)" gives 17. Lines without it get 1.
							pp[y][2]= new Integer(cSPQL.Result.get(y).toString().substring(cSPQL.Result.get(y).toString().indexOf("(")+1).replace(")",""));
	   					} catch(Exception sf){
	   						pp[y][2]=new Integer(1);
	   					}
				
						// Removing Marker also strips "(17)", leaving only the item codes.
						String [] mappingList = cSPQL.Result.get(y).toString().replaceAll(Marker,"").split(" ");
						pp[y][1]= "";
				
	   					// Evaluate Function
	   					float [] evaluation =  new float[cSPQL.Constraint.size()];
	   					Operator ff []=  new Operator[cSPQL.Constraint.size()];
	   					for(int w=0;w<cSPQL.Constraint.size();w++){
	   						ff[w] = new Operator();
	   					}
	   					String add = "";
	   					Object [] dstring = new Object[1];

						for(int k=0;k<mappingList.length;k++){
							if(mappingList[k].compareTo("")!=0){

								for(int m=0;m<cSPQL.Constraint.size();m++){
									try{
										// The value fed to the constraint is the item's entry in
										// the constraint's attribute list. When that lookup or
										// parse fails, the pattern's item count is used instead.
										dstring[0] = new Float(((ArrayList)cSPQL.Attribute.get(((Integer)cSPQL.IndexAttConstrain.get(m)).intValue())).get(new Integer(mappingList[k]).intValue()).toString());
	   								} catch (Exception deas){
	   									dstring[0] = new Float(mappingList.length);
	   								}	
	   								try {
	   									// Each constraint's Operator method accumulates over the
	   									// pattern's items, and the last return becomes the column
	   									// value.
	   									evaluation[m] = ((Float) ((Method)operator.get(cSPQL.Constraint.get(m))).invoke(ff[m],dstring)).floatValue();
	   								} catch (Exception dse){}
								}
	   						
								mappingList[k]= cSPQL.MapItem.get(new Integer(mappingList[k])).toString().replaceAll(Marker,"");
								if (browserNameMapping==false)
									mappingList[k]=mappingList[k].split(":",2)[1];
	   							else if (cSPQL.From==1)
									mappingList[k]=mappingList[k].split("\\.",2)[1];
								if (k!=mappingList.length-1)
									add =", ";
					    		else add="";
					    		pp[y][1]+= mappingList[k]+add;
							}
						}
				
						if(lenght<pp[y][1].toString().length())
							lenght = pp[y][1].toString().length();
							
						for(int m=0;m<cSPQL.Constraint.size();m++)
							pp[y][3+m] = new Double(evaluation[m]);
					}
			
			Gui.jScrollPane7.setViewportView(Gui.getJTable3(pp,col2));	
			Gui.jScrollPane7.repaint();
			if(clean)
				Gui.jDialog8.setTitle("Mining result: Pattern browser - "+Gui.jMenuItem1.getText());
			Gui.jMenuItem1.setText(ItemView);
			cSPQL.MaxLenght=lenght;
		}
	}
	
	/**
	 * Fills Discretization with half-open intervals [x, y) and jList2 with their labels. method 0
	 * splits minimum to maximum into number equal widths. method 1 makes bins of about equal total
	 * count from InfoGraph. method 2 appends number equal-width intervals to the existing list and
	 * labels. Methods 0 and 2 do nothing when maximum is below minimum.
	 */
	public void createIntervalDiscretization (double minimum,double maximum,int number,int method){
		Object [] comb = null;
		switch (method){
			case 0:
				Discretization.clear();
				comb = new Object[number];
				if (maximum<minimum) return;
				// Each width is (maximum − minimum)/number: 0 to 10 in 4 parts gives [0, 2.5),
				// [2.5, 5), [5, 7.5) and [7.5, 10).
				for(int k=0;k<number;k++){
						Discretization.add(new Point2D.Double((minimum+((maximum-minimum)/((float)number))*k),(minimum+((maximum-minimum)/(float)number)*(k+1))));
						comb[k]="From: "+df.format(minimum+((maximum-minimum)/((float)number))*k)+" - To: "+df.format((minimum+((maximum-minimum)/(float)number)*(k+1)));
						
				} 
				break;
			case 1:
				Discretization.clear();
				// Reads the outer InfoGraph, which holds the counts of the field last shown by
				// InfoVisualizator, or of the field that parseDiscretization names.
				Enumeration enum1 = InfoGraph.keys();
				
				ArrayList ordered = new ArrayList();
				Hashtable o1= new Hashtable();
				comb = new Object[number];
				int allvalue=0;
				while(enum1.hasMoreElements()){
					Object obj =enum1.nextElement();
					Double value = Double.valueOf(obj.toString());
					allvalue+= ((Integer)InfoGraph.get(obj)).intValue();
					ordered.add(value);
					o1.put(value,InfoGraph.get(obj));
				}
				
				Collections.sort(ordered);
				
				// A bin closes each time the running count reaches total/number, and ends where
				// the next value starts. With values 1 to 4 seen twice each and 2 bins, expected
				// is 4, giving [1, 3) and [3, 5). The last bin ends at the largest value + 1. Once
				// number-1 bins are closed, the rest of the values go to the last one, so there are
				// never more than number bins.
				int expected = allvalue/number;
				int cumulant=0;
				double from=minimum;
				int yt=0;
				
				for(int ra=0;ra<ordered.size();ra++){
						cumulant+=((Integer)o1.get(ordered.get(ra))).intValue();
					if(cumulant>=expected && (yt<number-1 || ra==ordered.size()-1)){
						int inc=0;
						if(ra==ordered.size()-1)
							inc=1;
						double to = ((Double)ordered.get(ra+1-inc)).doubleValue()+inc;
						
						Discretization.add(new Point2D.Double(from,to));
						comb[yt]="From: "+df.format(from)+" - To: "+df.format(to);
						from  = to;
						cumulant =0;
						yt++;
					}
				}
				if(cumulant!=0){
					Discretization.add(new Point2D.Double(from,((Double)ordered.get(ordered.size()-1)).doubleValue()+1));
					comb[yt]="From: "+(from)+" - To: "+(((Double)ordered.get(ordered.size()-1)).doubleValue()+1);
				}
					
				break;
			case 2: 
				if (maximum<minimum) return;
				// Existing labels are kept and the new ones appended, matching the appended
				// intervals. parseDiscretization calls this once per bound pair, with number 1.
				if(Gui.jList2!=null){
					comb = new Object[Gui.jList2.getModel().getSize()+number];
					for(int k=0;k<Gui.jList2.getModel().getSize();k++){
						comb[k]=Gui.jList2.getModel().getElementAt(k);
					}
				}
				for(int k=0;k<number;k++){
						Discretization.add(new Point2D.Double((minimum+((maximum-minimum)/((float)number))*k),(minimum+((maximum-minimum)/(float)number)*(k+1))));
						if(Gui.jList2!=null)
							comb[Gui.jList2.getModel().getSize()+k]="From: "+df.format(minimum+((maximum-minimum)/((float)number))*k)+" - To: "+df.format((minimum+((maximum-minimum)/(float)number)*(k+1)));
						
				} 
			break;
		}
		
		ChangeGraph = true;
		if(Gui.jList2!=null)
			Gui.jList2.setListData(comb);
		if (Gui.jPanel10!=null)		
			Gui.jPanel10.repaint();
		if (Gui.jPanel7!=null)	
			Gui.jPanel7.repaint();
	}
	
	public void maximizeAll(){
		for(int t=0;t<jList.size();t++)
			maximizeTable(((Type.Table)jList.get(t)));
	}
	public void minimizeAll(){
		for(int t=0;t<jList.size();t++)
			minimizeTable(((Type.Table)jList.get(t)));
	}
	
	/**
	 * Rolls the box up to its title row, with a height of one font line plus a third, so 15 gives
	 * 20. The remembered property follows.
	 */
	public void minimizeTable(Type.Table t){
		t.rollup=true;
		int height = t.getFontMetrics(t.getFont()).getHeight()+t.getFontMetrics(t.getFont()).getHeight()/3;
		t.setBounds(t.getX(),   t.getY(),   t.getWidth(), height);	
		if(jListProperty.containsKey(t.Title))
			((Type.Property)jListProperty.get(t.Title)).rollup=true;
	}
	
	/**
	 * The height covers every row of the list, the title row included.
	 */
	public void maximizeTable(Type.Table t){
		t.rollup=false;
		int height = t.getFontMetrics(t.getFont()).getHeight()*t.getModel().getSize();
		t.setBounds(t.getX(),   t.getY(),   t.getWidth(), height);
		if(jListProperty.containsKey(t.Title))
			((Type.Property)jListProperty.get(t.Title)).rollup=false;
	}
   
	/**
        *<p>Class ExtFileFilter
	* <p>Definizione:
	* <p> Classe necessaria di implementazione delle estesioni di tipo .
	*/
	
        public class ExtFileFilter extends FileFilter {
		/**
		 * Extension with its dot, such as ".txt".
		 */
		String ext="";
		public ExtFileFilter(String e){
			ext="."+e;
		}
		
		/**
		 * Accepts directories and files whose text from the last dot matches ext, ignoring case:
		 * "a.TXT" passes for "txt". Names without a dot fail.
		 */
		public boolean accept(File f) {
			String ext1="";
		    if (f.isDirectory())
		    	return true;
		    if (f.getName().lastIndexOf(".")<0)
		    	return false;
		    ext1 =f.getName().substring(f.getName().lastIndexOf("."),f.getName().length());
		    if (ext1 != null) {
		      if (ext1.equalsIgnoreCase(ext))
		      		return true;
		      else 	return false;
		    }
		    return false;
		}
		
		public String getDescription() {return ext+" file";}
  }
	
	/**
	 * Fills jList3 with the distinct values of item fields as "table.field:value". The values come
	 * from the cached rows only, at most LIMITINFO-1 per table. With "All Item" selected every
	 * item field is listed with its prefix; otherwise only the chosen field is listed, without the
	 * part up to the first ':'.
	 */
	public void createItemList(){
		if (Gui.jComboBox6.getSelectedItem()==null)
			return;
		ArrayList ot = new ArrayList();
		
		if(Gui.jComboBox6.getSelectedIndex()==0){
			try{
			
				for(int y=0;y<jList.size();y++) {
					for(int k=0;k<((Type.Table)jList.get(y)).Item.size();k++)
						for(int k2=0;k2<((Type.TableInfo)cacheTableInfo.get(((Type.Table)jList.get(y)).Title)).Columns.length;k2++)
							if(((Type.TableInfo)cacheTableInfo.get(((Type.Table)jList.get(y)).Title)).Columns[k2].toString().compareTo(((Type.Table)jList.get(y)).Item.get(k).toString())==0)
								for(int k3=0;k3<((Type.TableInfo)cacheTableInfo.get(((Type.Table)jList.get(y)).Title)).Data.length;k3++){
									String lks = ((Type.Table)jList.get(y)).Title+"."+((Type.Table)jList.get(y)).Item.get(k)+":"+((Type.TableInfo)cacheTableInfo.get(((Type.Table)jList.get(y)).Title)).Data[k3][k2];
									if (ot.contains(lks)==false)
										ot.add(lks);
								}
				}
			} catch(Exception ddd){
				ddd.printStackTrace();
			}
		} else {
			try{
			
				for(int y=0;y<jList.size();y++) {
					for(int k=0;k<((Type.Table)jList.get(y)).Item.size();k++)
						if(((Type.Table)jList.get(y)).Title.compareTo(Gui.jComboBox6.getSelectedItem().toString().split("\\.",2)[0])==0 && ((Type.Table)jList.get(y)).Item.get(k).toString().compareTo(Gui.jComboBox6.getSelectedItem().toString().split("\\.",2)[1])==0)
						for(int k2=0;k2<((Type.TableInfo)cacheTableInfo.get(((Type.Table)jList.get(y)).Title)).Columns.length;k2++)
							if(((Type.TableInfo)cacheTableInfo.get(((Type.Table)jList.get(y)).Title)).Columns[k2].toString().compareTo(Gui.jComboBox6.getSelectedItem().toString().split("\\.",2)[1])==0)
								for(int k3=0;k3<((Type.TableInfo)cacheTableInfo.get(((Type.Table)jList.get(y)).Title)).Data.length;k3++)
									{
									String lks = ((Type.Table)jList.get(y)).Title+"."+((Type.Table)jList.get(y)).Item.get(k)+":"+((Type.TableInfo)cacheTableInfo.get(((Type.Table)jList.get(y)).Title)).Data[k3][k2];
									if (ot.contains(lks)==false)
										ot.add(lks);
									}
				}
				
			}catch(Exception de){de.printStackTrace();}
		}
		
		if(Gui.jComboBox6.getSelectedIndex()==0)
			Gui.jList3.setListData(ot.toArray());
		else {
			Object [] ot2 = new Object[ot.size()];
			for(int u=0;u<ot.size();u++)
				ot2[u] = ot.get(u).toString().split("\\:",2)[1];
			Gui.jList3.setListData(ot2);
		}
		Gui.jDialog1.repaint();
	}
	/**
	 * Works like createItemList for attribute fields, except that with "All Attribute" the raw
	 * cell values are listed without a field prefix, merged across fields.
	 */
	public void createAttributeList(){
		if (Gui.jComboBox6.getSelectedItem()==null)
			return;
		ArrayList ot = new ArrayList();
		
		if(Gui.jComboBox6.getSelectedIndex()==0){
		try{
			
				for(int y=0;y<jList.size();y++) {
					for(int k=0;k<((Type.Table)jList.get(y)).Attribute.size();k++)
						for(int k2=0;k2<((Type.TableInfo)cacheTableInfo.get(((Type.Table)jList.get(y)).Title)).Columns.length;k2++)
							if(((Type.TableInfo)cacheTableInfo.get(((Type.Table)jList.get(y)).Title)).Columns[k2].toString().compareTo(((Type.Table)jList.get(y)).Attribute.get(k).toString())==0)
								for(int k3=0;k3<((Type.TableInfo)cacheTableInfo.get(((Type.Table)jList.get(y)).Title)).Data.length;k3++){
									Object vO = ((Type.TableInfo)cacheTableInfo.get(((Type.Table)jList.get(y)).Title)).Data[k3][k2];
									 
									if (ot.contains(vO)==false)
										ot.add(vO);
								}
				}
			} catch(Exception ddd){
				ddd.printStackTrace();
			}
		}
		else {
			try{
			
				for(int y=0;y<jList.size();y++) {
					for(int k=0;k<((Type.Table)jList.get(y)).Attribute.size();k++)
						if(((Type.Table)jList.get(y)).Title.compareTo(Gui.jComboBox6.getSelectedItem().toString().split("\\.",2)[0])==0 && ((Type.Table)jList.get(y)).Attribute.get(k).toString().compareTo(Gui.jComboBox6.getSelectedItem().toString().split("\\.",2)[1])==0)
						for(int k2=0;k2<((Type.TableInfo)cacheTableInfo.get(((Type.Table)jList.get(y)).Title)).Columns.length;k2++)
							if(((Type.TableInfo)cacheTableInfo.get(((Type.Table)jList.get(y)).Title)).Columns[k2].toString().compareTo(Gui.jComboBox6.getSelectedItem().toString().split("\\.",2)[1])==0)
								for(int k3=0;k3<((Type.TableInfo)cacheTableInfo.get(((Type.Table)jList.get(y)).Title)).Data.length;k3++){
									String lks = ((Type.Table)jList.get(y)).Title+"."+((Type.Table)jList.get(y)).Attribute.get(k)+":"+((Type.TableInfo)cacheTableInfo.get(((Type.Table)jList.get(y)).Title)).Data[k3][k2];
									if (ot.contains(lks)==false)
										ot.add(lks);
								}
				}
			}catch(Exception dde){dde.printStackTrace();}
		}
		if(Gui.jComboBox6.getSelectedIndex()==0){
			Gui.jList3.setListData(ot.toArray());
		} else {
			Object [] ot2 = new Object[ot.size()];
			for(int u=0;u<ot.size();u++)
				ot2[u] = ot.get(u).toString().split("\\:",2)[1];
				Gui.jList3.setListData(ot2);
			}
		Gui.jDialog1.repaint();
	}
   
   	/**
   	 * Runs RULE.exe on the current result file with minConf, waits for it, and shows the rules in
   	 * a new frame. Each rule shows its body, head, support and confidence, with item codes
   	 * replaced by labels. The output file name adds "C" and the hash of minConf, so each
   	 * confidence has its own file. Lines containing "Inf" are skipped.
   	 */
   	public void generateRules(double minConf){
		currentRulesMaxLenght = 0;
		String confHash =(new Integer(new Double(minConf).hashCode())).toString();
		pr = new Exec();
		pr.command = "RULE.exe "+cSPQL.NameResult+".result"+" "+minConf+" "+cSPQL.NameResult+"C"+confHash+".rules";
		pr.start();
		
		while(pr.isAlive()){}
		
		BufferedReader inf=null;
		FileReader din=null;
		ArrayList Data=new ArrayList(0);
		
		try{
			din = new FileReader(cSPQL.NameResult+"C"+confHash+".rules");
			inf = new BufferedReader(din);
		} catch (Exception e){e.printStackTrace();}
		
		String str="";
		try {
			do {
	   		str = inf.readLine();
	    			if(str!=null)
					Data.add(str);
	      		}
	      	while (str != null);
			din.close(); 
	    }catch (Exception a) { 
	    	a.printStackTrace();
	    }
	    int from = 0;
	    for(int u=0;u<Data.size();u++){
	    	if (((String)Data.get(u)).contains("Inf")==false)
	    		from++;
	    }
		
	    // One row per line without "Inf". Rows are filled in order, so a line that fails to parse
	    // leaves the last row empty.
	    Object [][] RulesF = new Object[from][5];
	    Object [] MapDI = new Object[5];
	    MapDI[0]="Id";
		MapDI[1]=("Body");
	    MapDI[2]=("Head");
	    MapDI[3]=("Support");
	    MapDI[4]=("Confidence");
		int OProg=0;
	    for(int u=0;u<Data.size();u++){
	    	
	    	String prov = ((String)Data.get(u));
	    	if (prov.contains("Inf")==false){
	    		try{
			    	// A line "3 5 => 7 (10, 0.8)" splits at "(" into the rule and "10, 0.8)". The
			    	// rule splits at "=>" into body "3 5 " and head " 7 ", and the last character
			    	// of the confidence is cut off.
			    	String [] body_head = prov.trim().replace("\n","").split("\\(");
					String [] bh  = body_head[0].split("=>");
					String [] b  = bh[0].split(" ");
					String [] h  = bh[1].split(" ");
					String [] cd  = body_head[1].split(", ");
					cd[1]=cd[1].substring(0,cd[1].length()-1);
					
					RulesF[OProg][0]=new Integer(OProg);
					String pt="";
					for (int k2=0;k2<b.length;k2++) {
						pt+=cSPQL.MapItem.get(Integer.valueOf(b[k2]).intValue()).toString().replaceAll(Marker,"");
						if (k2!=b.length-1)
							pt+=", ";
					}
					RulesF[OProg][1]=pt;
				
					if(currentRulesMaxLenght<pt.length())
						currentRulesMaxLenght=pt.length();
					
					pt="";
					// Splitting " 7 " on spaces leaves an empty first element, so the head starts
					// at index 1.
					for (int k2=1;k2<h.length;k2++) {
						pt+=(cSPQL.MapItem.get(Integer.valueOf(h[k2]).intValue()).toString().replaceAll(Marker,""))+" ";
						if (k2!=h.length-1)
							pt+=", ";
					}
					
					RulesF[OProg][2]= pt;
					
					if(currentRulesMaxLenght<pt.length())
						currentRulesMaxLenght=pt.length();
					RulesF[OProg][3]= new Integer(cd[0]);
					RulesF[OProg][4]= new Double(cd[1]);
				
					OProg++;
	    			}catch(Exception ff){
	    				ff.printStackTrace();
	    			}
	    	}
	    }
	    Gui.getRules();
	    Gui.jFrame.setVisible(true);
	    Gui.jLabel26.setText("Minimum Confidence: "+minConf);
	    Gui.jScrollPane17.setViewportView(Gui.getJTable5(RulesF,MapDI));
	    Gui.jScrollPane17.repaint();
   	}
   	
   	/**
   	 * Copies the titles in jList into jList4, in the same order.
   	 */
   	public void updateTableList(){
   		Object[] o3 = new Object[jList.size()];
   		for(int g=0;g<jList.size();g++)
   			 o3[g] = ((Type.Table)jList.get(g)).Title;
   		Gui.jList4.setListData(o3);
   		Gui.jList4.repaint();
   	}
   	//   Main
	public static void main(String[] args){
	    // Initialization Gui
	    new Conquest_2();	
	}
		
	/**
	 * Creates the interface and passes it this object as its controller.
	 */
	public Conquest_2(){
      Gui = new Interface();
      Gui.initialize(this);
  }
}
