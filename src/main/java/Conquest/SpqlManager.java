package Conquest;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.FileReader;
import java.io.FileWriter;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.Statement;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Hashtable;

/**
 * Turns an extended SQL text with TRANSACTION, ITEM and ATTRIBUTE sections into item and attribute
 * map files (.imap, .amap, .att) and one line of item indexes per transaction, written to .txt and
 * to resultDataset.
 */
public class SpqlManager{

	// variabili per la query
    public boolean FILTRO = false;
	private boolean verbose = false;                    // se true stampa a video le operazioni del ConquestParser
    private ArrayList Attrtype = new ArrayList(0);
    private String DB_URL = null;                       // url del server
    private String DB_DRIVER = null;                    // driver del server Database
    private String DB_PASSWORD = null;                  // password e nome utente per l'autenticazione al Database
    private String DB_UTENTE = null;

    // strutture dati per attributi e file
    public ArrayList resultDataset = new ArrayList(0);  // Memorizza il dataset dei risultati della query
    public ArrayList resultAttribute = null;
	public Hashtable resultMapAttribute = null;
    public ArrayList resultMapItem = new ArrayList(0);
    // riferimento attributi associati all'item
    public ArrayList resolveAttribute = new ArrayList(0);// su cui svolgere le operazioni
    private ArrayList Select = null;
    // valori da associare alle sottoquery generate dalla suddivisione (null se non previsti)
    private ArrayList subqueryValue = new ArrayList(0);

	// controllo per la progressbar
	public int Mfactor=1;
	int index = 0;
	public int Pvalue = 0;
	public int Pmax = 0;

	// inizio tempo - debug settings
	double Tstart = 0;

	// nome del file da generare
    private String nomefile = null;
	private String attname = null;

    // costante per la definizione di una transazione per ogni riga
    public static final String allDistinct = "(All Distinct Transaction)";

	private boolean OnlyAttribute=false;
	
	public SpqlManager(){
	}
	
	public SpqlManager(String serverUrl, String classForName, String dbUsername, String dbPassword){
		this.DB_URL = serverUrl;
		this.DB_DRIVER = classForName;
		this.DB_UTENTE = dbUsername;
		this.DB_PASSWORD = dbPassword;
	}
	
	/**
	 * Resets the per-run switches and the partition column index. Counters such as Pvalue and the
	 * result lists are left as they are.
	 */
	public void clear(){
		this.index=0;
		this.FILTRO = false;
		this.OnlyAttribute = false;
		this.resolveAttribute.clear();
	}
	
	/**
	 * Keeps the caller's list itself, so clear() later empties that same list. Entry k is the
	 * operation code for the k-th ATTRIBUTE column.
	 */
	public void resolveAttributeMethod(ArrayList attResolve){
		this.resolveAttribute = attResolve;
	}
	
	public void doOnlyAttribute(){
		this.OnlyAttribute=true;
	}
	
	public void enableSuddivision(){
		this.FILTRO = true;
	}
	
	/**
	 * args holds the query (a file path when src is true, otherwise the text), the output base
	 * name and the attribute name used in map file names. A limit above 0 appends a LIMIT clause.
	 * Reruns itself after an OutOfMemoryError, first with partitioning on, then on the next
	 * transaction column.
	 */
	public boolean execute(String[] args, boolean src, boolean v, int limit){
		verbose = v;
    	this.Tstart=System.currentTimeMillis();
		if(verbose) System.out.println("Tempo: "+(System.currentTimeMillis()-Tstart)/1000);
    	
    	// inizializzo le strutture dati
    	Attrtype.clear();
        resultDataset.clear();
        resultMapItem.clear();
		
		// controllo il numero di argomenti
        if(args.length != 3){
        	if(verbose) System.out.println("Errore: Parametri non sufficenti per eseguire la query");
            return false;
        }
		this.nomefile=args[1];
		this.attname = args[2];
        
        // inizializzo le strutture dati per l'accesso al database
        Connection conn = null;
        Statement stmt = null;
        ResultSet rs = null;
        
        // leggo il contenuto del file della query
        String queryFile;
        if(src) queryFile = leggiQuery(args[0]);
        else queryFile = args[0];
        // leggiQuery returns this same literal on any open or read failure.
        if(queryFile == "ERRORE"){
        	if(verbose) System.out.println("Errore: File Query Inesistente");
            return false;
        }
        // eseguo parserizzazione della query
        String[] queryesp = takeSqlE(queryFile);
        if(queryesp == null){
        	if(verbose) System.out.println("Errore: Query incompleta");
            return false;
        }

		if(verbose) System.out.println("Tempo: "+(System.currentTimeMillis()-Tstart)/1000);
        
        // esplodo le varie parti della query
        ArrayList colTransaction = extCampi(queryesp[1]);
        ArrayList colItem = extCampi(queryesp[2]);
        ArrayList colAttribute = extCampi(queryesp[3]);
		// memorizzo i nomi originali e gli alias dei campi della SELECT
		ArrayList spqlColumn = setOriginal(extCampi(queryesp[4]));
		// Select keeps the aliases (setRename) and spqlColumn keeps the original names
		// (setOriginal). Each comes from its own extCampi call because both methods edit their
		// list in place. Example: "prezzo AS p cliente" gives Select [p, cliente] and spqlColumn
		// [prezzo, cliente].
		this.Select = setRename(extCampi(queryesp[4]));
        
        // mi collego al database
        try{
            Class.forName(DB_DRIVER);
            conn = DriverManager.getConnection(DB_URL, DB_UTENTE, DB_PASSWORD);
            stmt = conn.createStatement ();
        }
        catch(Exception ex){
        	if(verbose) System.out.println( "Errore durante la connessione al database"+ex);
            return false;
        }

        ArrayList sottoquery = new ArrayList(0);
        // genero le sottoquery per gli attributi
		if(colAttribute.size()!=0){
			// genero le singole sottoquery per ogni singolo attributo
			for(int i=0; i<colAttribute.size(); i++){
				// genero una nuova query
				String tmpQuerySub;
				
				// A missing or non-Integer code becomes 0 and falls to the plain column query.
				int valOpp=0;
				try{
					valOpp = ((Integer)this.resolveAttribute.get(i)).intValue();
				}
				catch(Exception exf){ valOpp=0; }
				
				// Builds one query per attribute and item, attribute-major: with 2 attributes and
				// 3 items, query 4 is attribute 1 with item 1. genAttribute reads them back in
				// that order. The aggregate cases need an ORDER BY in the query, since the FROM
				// part is cut right before it.
				switch(valOpp){
					case 5: // avg
						for(int j=0; j<colItem.size(); j++ ){
    	                    tmpQuerySub = "SELECT "+colItem.get(j)+", AVG("+colAttribute.get(i)+")\n"+queryesp[0].substring(queryesp[0].indexOf("FROM"), queryesp[0].indexOf("ORDER BY"))+"\nGROUP BY "+colItem.get(j);
							sottoquery.add(tmpQuerySub);
						}
						break;
					case 2: // count
						for(int j=0; j<colItem.size(); j++ ){
    	                    tmpQuerySub = "SELECT "+colItem.get(j)+", COUNT("+colAttribute.get(i)+")\n"+queryesp[0].substring(queryesp[0].indexOf("FROM"), queryesp[0].indexOf("ORDER BY"))+"\nGROUP BY "+colItem.get(j);
							sottoquery.add(tmpQuerySub);
						}
						break;
					case 3: // max
						for(int j=0; j<colItem.size(); j++ ){
    	                    tmpQuerySub = "SELECT "+colItem.get(j)+", MAX("+colAttribute.get(i)+")\n"+queryesp[0].substring(queryesp[0].indexOf("FROM"), queryesp[0].indexOf("ORDER BY"))+"\nGROUP BY "+colItem.get(j);
							sottoquery.add(tmpQuerySub);
						}
						break;
					case 4: // min
						for(int j=0; j<colItem.size(); j++ ){
    	                    tmpQuerySub = "SELECT "+colItem.get(j)+", MIN("+colAttribute.get(i)+")\n"+queryesp[0].substring(queryesp[0].indexOf("FROM"), queryesp[0].indexOf("ORDER BY"))+"\nGROUP BY "+colItem.get(j);
							sottoquery.add(tmpQuerySub);
						}
						break;
					case 6: // sum
						for(int j=0; j<colItem.size(); j++ ){
    	                    tmpQuerySub = "SELECT "+colItem.get(j)+", SUM("+colAttribute.get(i)+")\n"+queryesp[0].substring(queryesp[0].indexOf("FROM"), queryesp[0].indexOf("ORDER BY"))+"\nGROUP BY "+colItem.get(j);
							sottoquery.add(tmpQuerySub);
						}
						break;
					default:
						for(int j=0; j<colItem.size(); j++ ){
							try{
    	       					// Without ORDER BY the substring call throws and the text up to
    	       					// the end is used instead.
    	       					tmpQuerySub = "SELECT "+colItem.get(j)+", "+colAttribute.get(i)+"\n"+queryesp[0].substring(queryesp[0].indexOf("FROM"), queryesp[0].indexOf("ORDER BY"));
							}catch(Exception ee){
    	       					tmpQuerySub = "SELECT "+colItem.get(j)+", "+colAttribute.get(i)+"\n"+queryesp[0].substring(queryesp[0].indexOf("FROM"), queryesp[0].length());
							}
							sottoquery.add(tmpQuerySub);
						}
						break;
				}
			}        

			// inizializzio le strutture di memoria per il dataset
			resultMapItem = new ArrayList(0);
			resultMapAttribute = new Hashtable(0);
			resultAttribute = new ArrayList(0);
        
			// preparo l'utilizzo delle sottoquery e verifico l'ordine di utilizzo
			if( !validation(colTransaction,this.Select) ){
				if(verbose) System.out.println("EXTEND non valida (TRANSACTION)");
				return chiudi(conn, false);
			}
			if( !validation(colItem,this.Select) ){
				if(verbose) System.out.println("EXTEND non valida (ITEM)");
				return chiudi(conn, false);
			}
			if( !validation(colAttribute,this.Select) ){
				if(verbose) System.out.println("EXTEND non valida (ATTRIBUTE)");
				return chiudi(conn, false);
			}
			
			// generazione dei soli attributi
			genAttribute(sottoquery, stmt, colItem, colAttribute);
			colAttribute.clear(); // pulisco la lista
			// si interrompe l'esecuzione
			if(this.OnlyAttribute) return chiudi(conn, true);
		}
		else{// generazione dei soli item
			// genero le singole queries
			for( int j=0; j<colItem.size(); j++ ){
				try{
					sottoquery.add( "SELECT "+colItem.get(j)+"\n"+queryesp[0].substring(queryesp[0].indexOf("FROM"), queryesp[0].indexOf("ORDER BY")));
				}catch(Exception exx){
					sottoquery.add( "SELECT "+colItem.get(j)+"\n"+queryesp[0].substring(queryesp[0].indexOf("FROM"), queryesp[0].length()));
				}
			}
			
			// preparo l'utilizzo delle sottoquery e verifico l'ordine di utilizzo
			if( !validation(colTransaction,this.Select) ){
				if(verbose) System.out.println("EXTEND non valida (TRANSACTION)");
				return chiudi(conn, false);
			}
			if( !validation(colItem,this.Select) ){
				if(verbose) System.out.println("EXTEND non valida (ITEM)");
				return chiudi(conn, false);
			}
			if( !validation(colAttribute,this.Select) ){
				if(verbose) System.out.println("EXTEND non valida (ATTRIBUTE)");
				return chiudi(conn, false);
			}
			
			// inizializzio le strutture di memoria per il dataset
			resultMapItem = new ArrayList(0);
			resultMapAttribute = new Hashtable(0);
			resultAttribute = new ArrayList(0);
			
			genOnlyItem(sottoquery, stmt, colItem);
			// si interrompe l'esecuzione
			if(this.OnlyAttribute) return chiudi(conn, true);
		}
		
        
        // stampo il tempo necessario per la preparazione delle varie parti della query
		if(verbose) System.out.println("Tempo: "+(System.currentTimeMillis()-Tstart)/1000);
		if(verbose) System.out.println("Using: \n"+queryFile);
		
		// si prepara alla generazione del dataset
		ArrayList subquery = new ArrayList(0);
		subqueryValue.clear();
		try{
			// Partitioning splits the query into one subquery per distinct value of the
			// transaction column at position index, using its original name.
			if(FILTRO){
				// lancio il generatore della query per la suddivisione in pacchetti del dataset
				divideQuery(queryesp[0], ((String)spqlColumn.get(((Integer)colTransaction.get(index)).intValue()-1) ), subquery, stmt);
			}
			else{// non eseguo alcuna operazione di filtro ma accodo soltanto la sottoquery
				subquery.add(queryesp[0]);        	
			}
        
			// stampo il tempo trascorso dall'inizio delle generazioni delle query
			if(verbose) System.out.println("Tempo: "+(System.currentTimeMillis()-Tstart)/1000);
        
			// inizio la generazione del dataset vero e proprio
			stmt = conn.createStatement ();
			rs = null;
			
			// lancio il garbage collector
			System.gc();
			
			this.Pvalue = 0;
			// Three steps per subquery: run, start of generation, end. Example: 4 subqueries give
			// Pmax 12.
			this.Pmax = subquery.size() * 3; // ho tre operazioni software da eseguire quanti sono le subquery
			for( int k=0; k<subquery.size(); k++ ){
				this.Pvalue++;
				if(verbose) System.out.println("\nProcessing: ("+(k+1)+"/"+subquery.size()+")\n"+ subquery.get(k) );
				// The prepared statement of the previous subquery is done with its rows.
				if(rs != null && rs.getStatement() instanceof PreparedStatement) rs.getStatement().close();
				rs = null;
				try{
					// If the query with LIMIT throws, the catch runs it once more without LIMIT.
					if( limit > 0 ){
						rs = runSubquery(conn, stmt, k, ((String)subquery.get(k)).trim() +"\nLIMIT "+ limit);
					}
					else{
						rs = runSubquery(conn, stmt, k, ((String)subquery.get(k)).trim() );
					}
				}
				catch( Exception ex){
					rs = runSubquery(conn, stmt, k, ((String)subquery.get(k)).trim() );
				}
				// se la query funziona stampo un messaggio
				if(verbose) System.out.println("Tempo: "+(System.currentTimeMillis()-Tstart)/1000);
				if(verbose) System.out.println("Generazione Dataset e Attributi in corso... ");
				this.Pvalue++;
				genDataset(colTransaction,colItem,rs);
				this.Pvalue++;
				if(verbose) System.out.println("Tempo: "+(System.currentTimeMillis()-Tstart)/1000);
			}
    	
	    	// finisco l'esplorazione del database e chiudo la connessione
	    	if (conn != null) conn.close();
    	}
        catch( OutOfMemoryError ee ){
        	// A retry goes through the whole execute again, on a new connection, and this call
        	// returns what the retry returns.
        	System.out.println("outOfMemory"+ee);
        	chiudi(conn, false);
        	if(!FILTRO){// provo a rilanciare con la suddivisione attiva
        		if(verbose) System.out.println("\n\nSuddivisione della query attivata\n\n");
        		FILTRO = true;
				return this.execute(args, src, this.verbose, limit);
        	}
        	else{// se l'errore si ripresenta cambio raggruppamento di suddivisione
        		// Moves the partition on to the next transaction column, while there is one.
        		if( this.index < colTransaction.size()-1 ){
        			if(verbose) System.out.println("\n\nRiavvio con modifica suddivisione\n\n");
        			this.index++;
					return this.execute(args, src, this.verbose, limit);
        		}
        		else{
        			if(verbose) System.out.println("Memoria insufficiente per eseguire l'operazione richiesta");
        			return false;
        		}
        	}
        }
        catch( Exception e ){
        	e.printStackTrace();
        	if(verbose) System.out.println("Errore eseguendo la Query o chiudendo la connessione" + e);
			return chiudi(conn, false);
        }
        // se tutto va a buon fine ritorno vero
        return true;
	}
    
    /**
     * Closes the connection of a run that ends early, with its statements, and gives back esito.
     */
    private boolean chiudi(Connection conn, boolean esito){
    	try{
    		if(conn != null) conn.close();
    	}catch(Exception ex){
    		if(verbose) System.out.println("Errore chiudendo la connessione" + ex);
    	}
    	return esito;
    }
    
    /**
     * subqueryValue runs parallel to the subquery list. A non-null entry k is bound as the single
     * ? parameter of subquery k, and null means the value is already in the text. Without
     * partitioning the list is empty and every query runs as plain text.
     */
    private ResultSet runSubquery(Connection conn, Statement stmt, int k, String sql) throws Exception{
    	Object value = (k < subqueryValue.size()) ? subqueryValue.get(k) : null;
    	if(value == null) return stmt.executeQuery(sql);
    	PreparedStatement ps = conn.prepareStatement(sql);
    	ps.setString(1, value.toString());
    	return ps.executeQuery();
    }
    
    private String leggiQuery(String f){
    	// inizializzo le strutture dati
        String testo ="";
        FileReader openFile = null;
        BufferedReader readFile = null;
        
        // se non riesco ad aprire il file restituisco un errore
        try{
            openFile = new FileReader(f);
            // riporto il contenuto in un bufferedReader
            readFile = new BufferedReader(openFile);
        }catch(Exception ex){
        	if(verbose) System.out.println( "Errore aprendo il file della Query"+ex );
            return "ERRORE";
        }
        try{
            String prox = "";
            // leggo il contenuto del buffer
            do{
                // eseguo la lettura sulla prossima riga
                prox = readFile.readLine();
                // se la riga è valide la memorizzo
                if(prox != null){
                    // Lines keep their line breaks, which takeSqlE looks for before each keyword.
                    testo += prox+"\n"; // vado a capo per dividere le righe
                }
            }while(prox != null);
            openFile.close();
        }catch(Exception ex){
        	if(verbose) System.out.println( "Errore leggendo il file della Query"+ex );
            return "ERRORE";
        }
        // restituisco il valore letto
        return testo.trim();
    }
    
	/**
	 * Splits the extended query at the first TRANSACTION. Each offset skips the keyword it
	 * follows: 5 for "\nITEM", 10 for "\nATTRIBUTE", 7 for "\nSELECT", 6 for "SUPP>=", 15 for
	 * "\nCONSTRAINED BY". Commas become spaces so extCampi can split on spaces. Any missing
	 * keyword makes the whole result null.
	 */
	public String[] takeSqlE(String s){        
        String[] es = new String[7];
        String[] coppia;
        
        try{
            coppia = s.split("TRANSACTION",2);
            es[0] = coppia[0].substring( coppia[0].indexOf("\nSELECT") , coppia[0].length() ).trim(); 				// prendo la query SQL
            es[1] = coppia[1].substring( 0, coppia[1].indexOf("\nITEM") ).replace(',',' ').trim(); 					// prendo la TRANSACTION
            es[2] = coppia[1].substring( coppia[1].indexOf("\nITEM")+5, coppia[1].indexOf("ATTRIBUTE") ).replace(',',' ').trim(); 		// prendo l'ITEM
            es[3] = coppia[1].substring( coppia[1].indexOf("\nATTRIBUTE")+10, coppia[1].indexOf("CONSTRAINED") ).replace(',',' ').trim(); 	// prendo l'ATTRIBUTE
            es[4] = coppia[0].substring( coppia[0].indexOf("\nSELECT")+7, coppia[0].indexOf("FROM")  ).replace(',',' ').trim(); 	// prendo i campi della SELECT
            es[5] = coppia[0].substring( coppia[0].indexOf("SUPP>=")+6, coppia[0].indexOf("IN",5) ).trim(); 				// prendo il SUPP
            es[6] =  (coppia[1].substring( coppia[1].indexOf("\nCONSTRAINED BY")+15, coppia[1].length() ).replace(',',' ').trim()); // prendo il CONSTRAINED BY
        }catch(Exception r){
            // ritorno null a causa di un errore nell'analisi della query pervenuta al programma
            es = null;
        }
        return es;
    }
    
    /**
     * Splits on spaces, and repeated spaces are dropped by the trim of the tail. A blank string
     * gives an empty list, and "a  b c" gives [a, b, c].
     */
    public ArrayList extCampi(String campi){
    	// inizializzo le strutture dati
        ArrayList inserito = new ArrayList(0);
        
        // elimino gli spazi iniziali e finali
        String cam = campi.trim();
        
        String[] coppia2;   // lista spezzata in head and tail
        String tmp;           // temporaneo variabile di esplorazione
        String head,tail;                   // estremi della lista spezzata
        tmp = cam.trim();
        
        // controllo se la lista è vuota per evitare l'inserimento di un campo nullo
        if( ( tmp.compareTo(" ") != 0 ) && ( tmp.compareTo("") != 0 ) ){
            while( tmp.indexOf(" ") != -1){
                coppia2 = tmp.split(" ",2);
                tail = coppia2[1].trim();
                head = coppia2[0];
                tmp = tail;
                inserito.add( head );
            }
            tmp = tmp.trim();
            inserito.add( tmp );
        }
        // restituisco la lista dei campi
        return inserito;
    }
    
    /**
     * Edits verify in place: each name becomes an Integer with its 1-based position in select,
     * allDistinct becomes -1, and empty strings stay. Returns false at the first name not in
     * select, leaving earlier entries already converted.
     */
    public boolean validation(ArrayList verify, ArrayList select){
        // controllo se i parametri nel ArrayList verify sono tutti compresi nel ArrayList select
        // e sostituisco ogni nome con la sua posizione (da 1) nella select
        for( int i=0; i<verify.size(); i++ ){
            // controllo se c'è strategia all distinct
            if( ((verify.get(i)).toString()).compareTo(allDistinct) == 0 ){
            	// se si applico -1
				verify.add(i,new Integer(-1));
				verify.remove(i+1);
            }
            else{
				// se non trovo il campo nella select termino validation con risultato false
				if( ((verify.get(i)).toString()).compareTo("") != 0 ){
					if(!select.contains(verify.get(i))){
						return false;
					}            
					int er = select.indexOf(verify.get(i));
					verify.add(i,new Integer(er+1));
					verify.remove(i+1);
				}        
            }
        }
		// tutti i campi sono validi
        return true;
    }

	/**
	 * Needs rows grouped by transaction. A line is written only when the joined transaction value
	 * changes, so rows of one transaction that are split apart produce several lines.
	 */
	private void genDataset(ArrayList crTransaction, ArrayList crItem, ResultSet ris){
        // inizializzo le strutture dati
		FileWriter file = null;
		BufferedWriter br = null;  
        // inizializzo il file da scrivere: la prima sottoquery lo riscrive, le successive lo allungano
        try{
            file = new FileWriter( this.nomefile+".txt", !this.resultDataset.isEmpty());
            br = new BufferedWriter(file);          
        }catch(Exception ex){ ex.printStackTrace(); } 

        try{
            int numero, i;
            ResultSetMetaData metaMe = ris.getMetaData();
            numero = metaMe.getColumnCount();

            String tran = "";
            String tranpre = null;
            
            // definisco per ogni transazione il suo lista di item come una lista di numeri la definisco un itemArray
            ArrayList newRow = new ArrayList(0);
            ArrayList newRowItem = null;
            // valore del campo corrente
            String item = "";
            String rowDatatset = "";
        
            // inizio nell'analisi dei valori ritornati dalla query
            while (ris.next()){
            	// inizializzo la nuova tupla transazione
                tran = "";
                // costruisco una tupla di valori permessi
                newRowItem = new ArrayList(0);
                
                // preparo la nuova riga
                rowDatatset = "";
             
                // ciclo su tutti i campi della tupla per costruire transazione e item
                for( i=1; i<=numero; i++ ){
                    item = ris.getString(i);
                    
                    // controllo se sia un elemento della transazione
                    if(crTransaction.contains(new Integer(i))){
                        // Several transaction columns are joined with "_", e.g. 12 and A give
                        // "12_A".
                        if( tran != "") tran += "_";
                        tran += item;
                    }
                    
                    // controllo se sia un elemento dell'item
                    if( crItem.contains(new Integer(i)) ){
                        // The column's name and position go with the value, so it matches the item
                        // keys built in genAttribute and genOnlyItem, e.g. "prodotto:latte(_2_)".
                        newRowItem.add( this.Select.get(i-1)+":"+item+"(_"+i+"_)");
                    }
                }
                // prendo un particolre pre per controllare che si cambi transazione
                if(tranpre == null)tranpre=tran;
                // se la vecchia e nuova transazione sono differenti allora collegamento della linea su file
                if( tranpre.compareTo(tran) != 0 ){
                    String j = "";
                    // collegammento dei vari pezzi nel file
                    for( i = 0; i < newRow.size(); i++ ){
                        
                        // scrivo su file il singolo elemento di una transazione
                        if(i != newRow.size()-1){
                            br.write( newRow.get(i).toString()+" " );
                            j+= newRow.get(i).toString()+" ";
                        }
                        else{
                            br.write( newRow.get(i).toString() );
                            j+= newRow.get(i).toString();
                        }
                    }
                    this.resultDataset.add(j);
                    br.newLine(); // scrivo la fine di riga
                    
                    // azzero gli item precedenti
                    newRow.clear();
                    
                    // cambio la transizione
                    tranpre = tran;
                }
                
                // ciclo sull'array di item letti
                for( i = 0; i < newRowItem.size(); i++ ){
                    // riferimento al nome dell'item nella mappa degli item
                    Integer itemIndex = new Integer(
                        this.resultMapItem.indexOf(
                            newRowItem.get(i)
                        )
                    );
                    // se item non è gia presente lo aggiungo a fine lista
                    if(!( newRow.contains( itemIndex ) )){
                        // A key missing from resultMapItem gives index -1. Each index is kept once
                        // per transaction, in order of first appearance.
                        newRow.add( itemIndex );
                    }
                }
            }
            
            // un ultima linea per valutare quelle che sono le linee non trasferite nel file
            for( int p = 0; p < newRow.size(); p++ ){
                    
                // scrivo su file il singolo elemento di una transazione
                if(p != newRow.size()-1){
                    br.write( newRow.get(p).toString()+" " );
                    rowDatatset+= newRow.get(p).toString()+" ";
                }
                else{
                    br.write( newRow.get(p).toString() );
                    rowDatatset+= newRow.get(p).toString();
                }
            }
            // The last transaction is flushed here. With an empty result set this adds an empty
            // line and an empty string.
            this.resultDataset.add(rowDatatset);
            br.newLine(); // scrivo la fine di riga
            // azzero lo item precedente
            newRow.clear();
            
            br.close();          
            file.close();
        }
        catch( Exception e ){
        	e.printStackTrace();
        	// il file viene chiuso e l'errore passa a execute, che restituisce false
        	try{ br.close(); }catch(Exception ec){;}
        	throw new RuntimeException(e);
        }
	}

	/**
	 * Adds to where one query per distinct value of partiC, each ending in ";", and a matching
	 * entry to subqueryValue.
	 */
	private void divideQuery(String partiQ, String partiC, ArrayList where, Statement stmt){
		try{
			String selA, selB, sel;
			selA = "";
			selB = "";
        
			// genero la query sulle transazioni
			sel = "SELECT DISTINCT "+ partiC +" "+ partiQ.substring(partiQ.indexOf("FROM"), partiQ.length()) + ";" ;
			if(verbose) System.out.println("Processing: \n"+sel);
			ResultSet transazioni = stmt.executeQuery( sel );
			// i valori numerici non vanno racchiusi tra apici
			String sA = "'";
			// Values of these numeric types are written into the SQL text, and any other type is
			// bound as a string parameter.
			if( ( transazioni.getMetaData().getColumnType(1) == Types.INTEGER ) || ( transazioni.getMetaData().getColumnType(1) == Types.SMALLINT )|| ( transazioni.getMetaData().getColumnType(1) == Types.TINYINT ) ){ sA = ""; };
			if( ( transazioni.getMetaData().getColumnType(1) == Types.BIGINT ) || ( transazioni.getMetaData().getColumnType(1) == Types.DECIMAL ) || ( transazioni.getMetaData().getColumnType(1) == Types.DOUBLE ) || ( transazioni.getMetaData().getColumnType(1) == Types.FLOAT ) || ( transazioni.getMetaData().getColumnType(1) == Types.NUMERIC ) ){ sA = ""; };
        
			if( partiQ.indexOf("WHERE") == -1 ){
				// la WHERE aggiunta va prima di un eventuale ORDER BY
				int fine = ( partiQ.indexOf("ORDER BY") == -1 ) ? partiQ.length() : partiQ.indexOf("ORDER BY");
				while( transazioni.next() ){
					// se la query non ha una clausola WHERE la aggiungo
					String valore = transazioni.getString(1);
					if( sA.length() > 0 ){
						where.add( partiQ.substring(0, fine) +" WHERE "+partiC+"=? "+partiQ.substring(fine)+";" );
						subqueryValue.add( String.valueOf(valore) );
					}
					else{
						where.add( partiQ.substring(0, fine) +" WHERE "+partiC+"="+valore+" "+partiQ.substring(fine)+";" );
						subqueryValue.add( null );
					}
				}
			}
			else{
				// altrimenti inserisco la condizione in testa alla WHERE esistente
				selA = partiQ.substring( partiQ.indexOf("SELECT"), partiQ.indexOf("WHERE") +5 );
				// selA ends with WHERE and selB holds the old condition, giving "... WHERE col=?
				// AND <old condition>;".
				selB = partiQ.substring( partiQ.indexOf("WHERE")+5, partiQ.length() );
                
				while( transazioni.next() ){
					String valore = transazioni.getString(1);
					if( sA.length() > 0 ){
						where.add( selA+" "+partiC+"=? AND"+selB+";" );
						subqueryValue.add( String.valueOf(valore) );
					}
					else{
						where.add( selA+" "+partiC+"="+valore+" AND"+selB+";" );
						subqueryValue.add( null );
					}
				}
			}
		}catch( Exception re ){
			if(verbose) System.out.println("Errore generando la lista di Query "+re);
			// execute restituisce false invece di un dataset vuoto o parziale
			throw new RuntimeException(re);
		}
	}
	
	/**
	 * AS must stand between two names. It is removed together with the name before it.
	 */
	public ArrayList setRename( ArrayList resolveAttribute){
		// elimino il nome originale e la parola AS mantenendo l'alias
		int in=0;
		while(resolveAttribute.indexOf("AS") >= 0){
			in = resolveAttribute.indexOf("AS");
			resolveAttribute.remove(in);
			resolveAttribute.remove(in-1);
		}
		return resolveAttribute;
	}
	
	/**
	 * AS is removed together with the alias after it.
	 */
	public ArrayList setOriginal( ArrayList resolveAttribute){
		// elimino la parola AS e l'alias mantenendo il nome originale
		int in=0;
		while(resolveAttribute.indexOf("AS") >= 0){
			in = resolveAttribute.indexOf("AS");
			resolveAttribute.remove(in+1);
			resolveAttribute.remove(in);
		}
		return resolveAttribute;
	}
	
	/**
	 * Writes one line of .att per attribute, with one entry per distinct item in resultMapItem
	 * order. Each new item value gets one line in .imap and each new attribute value one line in
	 * .amap.
	 */
	public void genAttribute(ArrayList where, Statement stmt, ArrayList itemC, ArrayList attributeC){
		// apro i file delle mappe degli item, degli attributi e dei valori
		FileWriter tmpFileMapI = null;
		BufferedWriter tmpBwMi = null;
		FileWriter tmpFileMapA = null;
		BufferedWriter tmpBwMa = null;
		FileWriter tmpFileAL = null;
		BufferedWriter tmpBwL = null;
		try{
			tmpFileMapI = new FileWriter( this.nomefile+".imap" );
			tmpBwMi = new BufferedWriter(tmpFileMapI);
			tmpFileMapA = new FileWriter( this.nomefile+"_"+this.attname+".amap" );
			tmpBwMa = new BufferedWriter(tmpFileMapA);
			tmpFileAL = new FileWriter( this.nomefile+"_"+this.attname+".att" );
			tmpBwL = new BufferedWriter(tmpFileAL);
		}catch(Exception ex){ ex.printStackTrace(); }
		
		// inizializzo altre variabili
		String item = null;
		String attribute = null;
		ResultSet rs = null;
		int indexI = 0; // indice della tabella degli item
		boolean isNumber = true; // controllo se sia un numero
		
		// controllo per la progressbar
		this.Pmax = where.size();

        Hashtable itemV = new Hashtable(0); // associa ad ogni valore di attributo il suo indice
        int contA = 0; // contatore di valori di attributi salvati
		try{
			int w = 0;
			int i = 0;
			int chk = 0;
			ArrayList tmpRow = null; // valori degli attributi degli item
			ArrayList firstMap = null; // la mappa degli item del primo attributo

			// where.get(w) follows the attribute-major order built in execute, so w must grow by
			// one per item query.
			for( int k = 0; k<attributeC.size(); k++ ){
				tmpRow = new ArrayList(0);
				this.resultMapItem.clear(); // azzero la mappa degli item
				isNumber = true; // ogni attributo verifica i propri valori
				int startA = contA; // primo id dei valori di questo attributo
				for( i = 0; i<itemC.size(); i++ ){
					rs = null;
					this.Pvalue++;
					if(verbose) System.out.println("Eseguo query "+w+" Tempo: "+(System.currentTimeMillis()-Tstart)/1000);
					rs = stmt.executeQuery( ((String)where.get(w)).trim() );
					while( rs.next() ){
						item = rs.getString(1);
						// The key is alias, value and column position, e.g. "prodotto:latte(_2_)".
						String tmpKey = (this.Select.get(Integer.valueOf(itemC.get(i).toString()).intValue()-1)+":"+item+"(_"+itemC.get(i)+"_)").trim();
						if(!(this.resultMapItem.contains(tmpKey))){
							// inserisco il nuovo item
							this.resultMapItem.add(tmpKey);
							// The .imap is written once, from the first attribute's items.
							if(k == 0){
								// aggiungo riga dell'hash map
								tmpBwMi.write((indexI)+" "+tmpKey);
								tmpBwMi.newLine();
								// aumento l'indice
								indexI++;
							}

							// aggiungo al mapA il nuovo valore dell'attribute
							attribute = null;
							// se non riesco a leggere un attribute uso il valore nil
							try{
								// A null value or a missing second column gives "nil".
								attribute = rs.getString(2).trim();
							}catch(Exception e){
								attribute = "nil";
							}
							
							// cerco in ordine prima dico se sia già presente altrimenti inserisco
							chk = 0;
							// Hashtable.contains tests values, not keys. The keys are the ids as
							// strings and the values are the attribute text.
							if(!(this.resultMapAttribute.contains(attribute))){
								// se non è presente ok lo aggingo
								chk = contA;
								// controllo se è numerico utilizzando un try and catch senza riportare l'eccezione
								if(isNumber){
									// isNumber starts true for each attribute, so a text
									// attribute keeps ids and a numeric one its values.
									try{
										Double.valueOf(attribute);
									}
									catch(Exception ss){
										// non è un numero quindi azzero la variabile isNumber
										isNumber = false;
									}
								}
								
								// se no attrubute viene inserito... in modo da creare una associazione sicura di index/name
								this.resultMapAttribute.put(""+contA, attribute);
								itemV.put(attribute,new Integer(contA));
								
								// inserisco l'attributo nella hash table per memorizzare l'id di come è stato trascritto
								tmpBwMa.write(contA+" "+attribute);
								tmpBwMa.newLine();
								contA++;
							}
							else{
								// altrimenti recupero l'id di riferimento per quel valore
								chk =(((Integer)itemV.get(attribute)).intValue());
							}
							// inserisco il riferimento all'attributo
							tmpRow.add((chk)+"");
						}
						else{
							// se l'operazione è sui valori di riga sostituisco il valore dell'item con quello corrente
							// A missing code is 0, as in execute.
							int chkk = (k < this.resolveAttribute.size()) ? Integer.valueOf(this.resolveAttribute.get(k).toString()).intValue() : 0;
							// Code 1 replaces the item's entry with the id of the latest row's value,
							// which gets the next id when it is new, as on the item's first row.
							if(chkk == 1){
								try{ attribute = rs.getString(2).trim(); }catch(Exception e){ attribute = "nil"; }
								if(!(this.resultMapAttribute.contains(attribute))){
									try{ Double.valueOf(attribute); }catch(Exception ss){ isNumber = false; }
									this.resultMapAttribute.put(""+contA, attribute);
									itemV.put(attribute,new Integer(contA));
									tmpBwMa.write(contA+" "+attribute);
									tmpBwMa.newLine();
									contA++;
								}
								tmpRow.add(this.resultMapItem.indexOf(tmpKey),itemV.get(attribute)+"");
								tmpRow.remove((this.resultMapItem.indexOf(tmpKey)+1));
							}
						}
					}
					w++;
				}
				// se si ha un attributo campo di tipo numero riduco la tmpRow in un array list di numeri e non hash
				if(isNumber){
					// Numeric attributes store the values themselves instead of ids, e.g. ids
					// ["0","1"] mapped to "3.5" and "7" become [3.5, 7.0].
					ArrayList tmpval = new ArrayList(0);
					for(int kk=0; kk<tmpRow.size(); kk++){
						tmpval.add(Double.valueOf((this.resultMapAttribute.get(tmpRow.get(kk).toString()).toString())));
					}
					// only this attribute's ids are dropped: an earlier text attribute keeps its own
					for(int a=startA; a<contA; a++) this.resultMapAttribute.remove(""+a);
					tmpRow = tmpval;
				}
				// Each attribute's queries may list the items in another order, so its values
				// are put in the first attribute's item order, which the .imap and the dataset use.
				if(k == 0) firstMap = new ArrayList(this.resultMapItem);
				else{
					ArrayList ordered = new ArrayList(0);
					for(int kk=0; kk<firstMap.size(); kk++)
						ordered.add(tmpRow.get(this.resultMapItem.indexOf(firstMap.get(kk))));
					tmpRow = ordered;
					this.resultMapItem.clear();
					this.resultMapItem.addAll(firstMap);
				}
				this.resultAttribute.add(tmpRow);
				
				// memorizzo il testo sul file
				for(int kkk=0; kkk<tmpRow.size(); kkk++)	tmpBwL.write(tmpRow.get(kkk).toString()+" ");
				tmpBwL.newLine();
			}

			tmpBwL.close();
			tmpBwMa.close();
			tmpBwMi.close();
            
			tmpFileAL.close();
			tmpFileMapA.close();
			tmpFileMapI.close();
		}catch(Exception eR){ eR.printStackTrace(); }
		return;
	}

	/**
	 * Writes only .imap. The .amap and .att files are opened, which empties them, and closed
	 * without content.
	 */
	public void genOnlyItem(ArrayList where, Statement stmt, ArrayList itemC){
		// apro i file delle mappe degli item, degli attributi e dei valori
		FileWriter tmpFileMapI = null;
		BufferedWriter tmpBwMi = null;
		FileWriter tmpFileMapA = null;
		BufferedWriter tmpBwMa = null;
		FileWriter tmpFileAL = null;
		BufferedWriter tmpBwL = null;
		try{
			tmpFileMapI = new FileWriter( this.nomefile+".imap" );
			tmpBwMi = new BufferedWriter(tmpFileMapI);
			tmpFileMapA = new FileWriter( this.nomefile+"_"+this.attname+".amap" );
			tmpBwMa = new BufferedWriter(tmpFileMapA);
			tmpFileAL = new FileWriter( this.nomefile+"_"+this.attname+".att" );
			tmpBwL = new BufferedWriter(tmpFileAL);
		}catch(Exception ex){ ex.printStackTrace(); }
		
		// inizializzo altre variabili
		String item = null;
		ResultSet rs = null;
		int indexI = 0; // indice della tabella degli item
		
		// controllo per la progressbar
		this.Pmax = where.size();
        
		try{
			// azzero la mappa degli item
			this.resultMapItem.clear(); 
			for( int i = 0; i<itemC.size(); i++ ){
				rs = null;
				this.Pvalue++;
				if(verbose) System.out.println("Eseguo query "+i+" Tempo: "+(System.currentTimeMillis()-Tstart)/1000);
				rs = stmt.executeQuery( ((String)where.get(i)).trim() );
				while( rs.next() ){
					// leggo l'item della riga corrente
					item = rs.getString(1);
					String tmpKey = (this.Select.get(Integer.valueOf(itemC.get(i).toString()).intValue()-1)+":"+item+"(_"+itemC.get(i)+"_)").trim();
					if(!(this.resultMapItem.contains(tmpKey))){
						// inserisco il nuovo item
						this.resultMapItem.add(tmpKey);
						// aggiungo riga dell'hash map
						tmpBwMi.write((indexI)+" "+tmpKey);
						tmpBwMi.newLine();
						// aumento l'indice
						indexI++;
					}
				}
			}
			tmpBwL.close();
			tmpBwMa.close();
			tmpBwMi.close();            
			tmpFileAL.close();
			tmpFileMapA.close();
			tmpFileMapI.close();
			
		}catch(Exception eR){ eR.printStackTrace(); }
		return;
	}
}
