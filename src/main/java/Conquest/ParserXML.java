package Conquest;

import java.io.BufferedWriter;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.util.Enumeration;
import java.util.Hashtable;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.ContentHandler;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.DefaultHandler;

/**
 * La classe per la gestione dei file XML: legge i dati di ogni tag e scrive una hashtable in un file XML.
 * 
 */
public class ParserXML {
	/**
	 * L'ultimo tag aperto
	 */
	private String cKey = "";
	/**
	 * la hastable che contiene i dati letti dal file
	 */
	private Hashtable<String, String> data = new Hashtable<String, String>(0);

	/**
	 * l'oggeto per leggere il file
	 * 
	 */
	final class Sink extends DefaultHandler implements ContentHandler {
		/*
		 * (non Javadoc)
		 * @see org.xml.sax.helpers.DefaultHandler#startElement (java.lang.String, java.lang.String, java.lang.String, org.xml.sax.Attributes)
		 */
		@Override
		final public void startElement(String nsURI, String lName, String qName, Attributes attrs) throws SAXException {
			// cKey is never cleared on a closing tag, so text that follows a nested child's end is
			// stored under the child's name.
			cKey = qName;
		}

		/*
		 * (non Javadoc)
		 * @see org.xml.sax.helpers.DefaultHandler#characters (char[], int, int)
		 */
		@Override
		final public void characters(char[] ch, int start, int length) {
			// Whitespace-only chunks are dropped; one text may arrive in several calls, and each
			// kept chunk is appended after a newline.
			String dati = new String(ch, start, length).trim();
			if (dati.length() > 0) {
				// The first chunk follows an empty text, so "abc" gives "\nabc".
				data.put(cKey, (data.containsKey(cKey) ? data.get(cKey) : "") + "\n" + dati);
			}
		}// characters (char[], int, int)
	}// Sink

	/**
	 * Ritorna i dati relativi al tag spezificato nel parametro key
	 * 
	 * @param key
	 *            tag di cui ricevere i dati
	 * @return i dati relativi al tag
	 */
	public String getData(String key) {
		String temp = data.get(key);
		// A missing tag yields the four-letter string "null", not a null reference.
		if (temp == null)
			return "null";
		else
			return temp.replaceAll("\\(_MAGGIORE_\\)", ">").
					replaceAll("\\(_MINORE_\\)", "<").
					replaceAll("\\(_QUADRACHIUSA_\\)", "]").
					replaceAll("\\(_QUADRAAPERTA_\\)", "[").
					replaceAll("\\(_ECOMMERCIALE_\\)", "&");
	}// getData(String key)

	static final class XML {
		public static final XMLReader makeXMLReader() throws Exception {
			SAXParserFactory factory = SAXParserFactory.newInstance();
			// nessuna entità esterna viene risolta
			factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			SAXParser parser = factory.newSAXParser();
			return parser.getXMLReader();
		}
	}// XML

	/**
	 * costruttore della classe ParserXML
	 */
	public ParserXML() {
	}// costruttore

	/**
	 * legge il file XML compattando i dati e organizzandoli nei tag giusti
	 * 
	 * @param file
	 *            il path del file da leggere
	 * @throws Exception
	 */
	final public void XMLRead(String file) throws Exception {
		XMLReader readerXML = XML.makeXMLReader();
		readerXML.setContentHandler(new Sink());
		readerXML.parse(new InputSource(file));
	}// XMLRead(string)

	/**
	 * scrive tutti i dati della hashtable in un file XML, un tag per ogni chiave
	 * 
	 * @param info
	 *            la hastable che contiene tutti i dati da salvare nel file XML
	 * @param file
	 *            il path del file
	 * @throws Exception
	 */
	public final void XMLWrite(Hashtable info, String file) throws Exception {
		Object data = null;
		Object key = null;
		// il file dichiara UTF-8 e viene scritto in UTF-8
		FileOutputStream xml = new FileOutputStream(file);
		BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(xml, "UTF-8"));
		try {
			// Hashtable enumeration order is unspecified, so tags are written in no fixed order.
			Enumeration lista = info.keys();
			// altrimenti non è standard
			writer.write("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n");
			// scrivo il main tag
			writer.write("<info>");
			while (lista.hasMoreElements()) {
				// Keys must be Strings or the cast throws; each key is used as the tag name as is.
				key = (String) lista.nextElement();
				// scrivo i dati
				data = info.get(key).toString().replaceAll("<", "(_MINORE_)").
						replaceAll(">", "(_MAGGIORE_)").
						replaceAll("\\]", "(_QUADRACHIUSA_)").
						replaceAll("\\[", "(_QUADRAAPERTA_)").
						replaceAll("&", "(_ECOMMERCIALE_)");
				writer.write("<" + key + ">" + data + "</" + key + ">\n");
			}// while
			// chiudo il tag principale
			writer.write("</info>");
		} finally {
			// Closing the BufferedWriter flushes whatever is still buffered, also after a failed write.
			writer.close();
			xml.close();
		}
	}// XMLWrite
}// ParserXML
