package Conquest;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;

/**
 * Legge uno stream di un processo esterno fino alla fine, riga per riga, e stampa ogni riga dopo il suo tipo
 * ("ERROR>", "OUTPUT>"), cosi' il processo non si blocca con una pipe piena.
 */
class StreamGobbler extends Thread {
	/**
	 * Lo stream da leggere
	 */
	InputStream is;
	/**
	 * Il tipo stampato prima di ogni riga
	 */
	String type;

	StreamGobbler(InputStream is, String type) {
		this.is = is;
		this.type = type;
	}

	public void run() {
		try {
			BufferedReader br = new BufferedReader(new InputStreamReader(is));
			String line = null;
			while ((line = br.readLine()) != null)
				System.out.println(type + ">" + line);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}// RUN
}// CLASS
