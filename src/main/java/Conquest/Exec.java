package Conquest;

/**
 * Questa classe dà la possibilità di eseguire un comando esterno. Per eseguire un comando prima bisogna impostarlo
 * scrivendolo nella variabile <b>command</b> ed eseguire il metodo <b>start()</b>, che avvia il processo con il metodo
 * Runtime.getRuntime().exec() e ne legge l'output e gli errori tramite due StreamGobbler. Su Windows XP, Windows NT e
 * Windows 95 il comando passa per la shell; su ogni altro sistema viene diviso sugli spazi ed eseguito senza shell.<br>
 * <br>
 * <b>Esempio:</b><br>
 * <br>
 * &nbsp; &nbsp; Exec ePool = new Exec();<br>
 * &nbsp; &nbsp; ePool.command = "C:/Programmi/Esempio/esempio.exe";<br>
 * &nbsp; &nbsp; ePool.start();
 * 
 * 
 */
class Exec {
	/**
	 * La stringa che specifica il comando
	 */
	public String command = null;

	/**
	 * Crea un nuovo oggetto Exec
	 */
	public Exec() {
	};

	/**
	 * Il processo non viene tracciato: restituisce sempre false
	 * 
	 * @return sempre false
	 */
	public boolean isAlive() {
		return false;

	}// ISALIVE

	/**
	 * Non fa nulla: il processo non viene tracciato
	 */
	public void kill() {
	}

	/**
	 * Esegue il comando e attende che termini; gli errori vengono ignorati
	 */
	public void start() {
		try {
			String osName = System.getProperty("os.name").toLowerCase();
			String[] cmd = new String[3];
			// os.name is lowercased and compared whole, so only these three exact names get a
			// shell, which runs the string after /C. Any other system runs the command split on
			// spaces, without a shell.
			if (osName.equals("windows xp")) {
				cmd[0] = "cmd.exe";
				cmd[1] = "/C";
				cmd[2] = command;
			} else if (osName.equals("windows nt")) {
				cmd[0] = "cmd.exe";
				cmd[1] = "/C";
				cmd[2] = command;
			} else if (osName.equals("windows 95")) {
				cmd[0] = "command.com";
				cmd[1] = "/C";
				cmd[2] = command;
			} else
				cmd = command.split(" ");

			Process proc = Runtime.getRuntime().exec(cmd);
			// Both streams are drained on their own threads, so the child cannot block on a full
			// pipe while waitFor waits.
			StreamGobbler errorGobbler = new StreamGobbler(proc.getErrorStream(), "ERROR");
			StreamGobbler outputGobbler = new StreamGobbler(proc.getInputStream(), "OUTPUT");
			errorGobbler.start();
			outputGobbler.start();
			// Blocks until the process exits; the exit code is discarded.
			proc.waitFor();
		} catch (Throwable t) {
		}
	}// START
}// CLASS
