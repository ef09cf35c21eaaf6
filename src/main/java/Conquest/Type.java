package Conquest;

import java.awt.Point;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Hashtable;

import javax.swing.JList;

//Classe contenete tute le strutture dati possibili per
//rappresentare i diagrammi in SPQL. E' Serializable perche' TableInfo e FieldInfo,
//classi interne, vengono scritte con essa nella cache delle tabelle.
public class Type implements Serializable{
	private static final long serialVersionUID = 2837410560233127351L;

	/********************************************************************/
	/************************ STRUTTURE SPQL ****************************/
	/********************************************************************/

	//Struttura in cui sono conservate le informazioni sui vari campi 
	//di una tabella 	
	public class FieldInfo implements Serializable{
		/**
		 * Kept fixed so that stored instances stay readable after compatible changes to this
		 * class; changing it makes earlier serialized data unreadable.
		 */
		private static final long serialVersionUID = -1217408020359487042L;
		
		/**
		 * Statistics start at 0, so a field never computed cannot be told apart from one whose
		 * values are all zero.
		 */
		public double min = 0;
		public double max = 0;
		public double avg = 0;
		public boolean nr = false;
		/**
		 * Null until filled in, so readers must check it before use.
		 */
		public Hashtable InfoGraph = null;
		public float MaxGraph = 0;
		public ArrayList Discretization = null;
	}

	//Struttura in cui sono conservate le informazioni sull'esecuzione 
	//di una query SPQL	
	public class CurrentSPQLExecution{
		//Operazione da eseguire
		public String query = null;
		//Risultastto dell'esecuzione
		public ArrayList Result = null;
		
		//Tabella attributi sotto forma di stringa con la mappatura della tabella
		//IndexAttConstrain
		public ArrayList Attribute = null;
		//Tabella che mappa la stringa Attribute in una tabella di stringhe
		public Hashtable MapAttribute = null;
		//Tabella che mappa le stringhe nei vari valori discreti
		public ArrayList MapItem = null;
		//Struttura delle etichette
		public ArrayList Constraint = null; 
		//Tabella di mapping degli attributi
		public ArrayList IndexAttConstrain = null;
		//Vettore del nomi da associare al risultato
		public ArrayList AttributeLabel = null;
		
		//Nome da associare al risultato
		public String NameResult = null;
		//Numero di elementi del campo
		public int From = 0;
		//Numero di transazioni
		public int NTransacrion = 0;
		//Lunghezza massima delle sequenze
		public int MaxLenght = 0;
	}
	
	//Struttura in cui sono conservate le informazioni sui campi di una tabella 	
	public class TableInfo implements Serializable{
		/**
		 * Kept fixed for the same reason as in FieldInfo: changing it stops earlier serialized
		 * tables from being read.
		 */
		private static final long serialVersionUID = 7504019825878840479L;
		
		/**
		 * Created empty and never null, so lookups can run before any field is added.
		 */
		public Hashtable Field = new Hashtable(0);
		public int nelements = 0;
		public ArrayList nametype = new ArrayList(0);
		/**
		 * Data and Columns stay null until rows are loaded, so check both before reading.
		 */
		public Object[][] Data = null;
		public Object[] Columns = null;
		public boolean recalculate = false;
		public String listType = null;
	}

	//Proprietà delle tabelle
	public class Property{
		/**
		 * Null until the table is placed; a new table starts not rolled up and visible.
		 */
		public Point location = null; 
		public boolean rollup = false;
		public boolean visible = true;
	}

	//Struttura dati in SPQL per le tabelle
	public class Table extends JList{
		//Chiave primaria
		public ArrayList PrimaryKey = new ArrayList();
		//Chiave esterna
		public ArrayList ForeignKey = new ArrayList();
		//Tabella esterne associate alle chiavi
		public ArrayList ForeignTable = new ArrayList();
		//Chiavi primarie esterna
		public ArrayList ForeignPrimary = new ArrayList();
		//Chiave univoca
		public ArrayList UnivocKey = new ArrayList();
		//Titolo
		public String Title = "";
		
		//Campi utilizzati in SPQL

		//Numero della transazione
		public ArrayList Transaction = new ArrayList();
		//Numero dell'item
		public ArrayList Item = new ArrayList();
		//N-Upla di attributi separati da una coppia
		public ArrayList Attribute = new ArrayList();
		
		//Struttura ad elevazione
		public boolean rollup = false;		
		//Conflitto con altri diagrammi
		public boolean conflict = false;
		//Codici creati dall'ambiente
		public int created = 0;
	}
}
