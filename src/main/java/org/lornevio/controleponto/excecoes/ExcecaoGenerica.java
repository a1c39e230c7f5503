/*
 * Checked exception that carries only a message, with no attached data.
 */
package org.lornevio.controleponto.excecoes;

public class ExcecaoGenerica extends Exception {

	private static final long serialVersionUID = 1L;

	public ExcecaoGenerica(String mensagem) {
		super(mensagem);
	}

}
