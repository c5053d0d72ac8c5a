package br.com.jalvalor.icpm.mobile.platform;

/**
 * Fabrica para os logs do sistema nos diversos dispositivos.
 */
public interface LogFactory {
	
	/**
	 * Metodo que imprime a mensagem de erro no log.
	 * 
	 * @param className Nome da classe que esta logando.
	 * @param message Mensagem de erro.
	 * @param throwable Excecao lancada pelo erro.
	 */
	void printErrorMessage(String className, String message, Throwable throwable);
	
	/**
	 * Metodo que imprime a mensagem de aviso no log.
	 * 
	 * @param className Nome da classe que esta logando.
	 * @param message Mensagem de aviso.
	 * @param throwable Excecao lancada pelo aviso.
	 */
	void printWarnMessage(String className, String message, Throwable throwable);
	
	/**
	 * Metodo que imprime a mensagem de info no log.
	 * 
	 * @param className Nome da classe que esta logando.
	 * @param message Mensagem de info.
	 * @param throwable Excecao lancada pela info.
	 */
	void printInfoMessage(String className, String message, Throwable throwable);
	
	/**
	 * Metodo que imprime a mensagem de debug no log.
	 * 
	 * @param className Nome da classe que esta logando.
	 * @param message Mensagem de debug.
	 * @param throwable Excecao associada a mensagem.
	 */
	void printDebugMessage(String className, String message, Throwable throwable);
	
	/**
	 * Metodo que imprime a mensagem de trace no log.
	 * 
	 * @param className Nome da classe que esta logando.
	 * @param message Mensagem de trace.
	 * @param throwable Excecao associada a mensagem.
	 */
	void printTraceMessage(String className, String message, Throwable throwable);
	
}
