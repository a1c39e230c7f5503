/*
 * Checked exception for a failure while saving an interval. It carries the message and the
 * Intervalo concerned, which can be read or replaced through getIntervalo and setIntervalo.
 */
package org.lornevio.controleponto.excecoes;

import org.lornevio.controleponto.Intervalo;

public class ExcecaoSalvandoIntervalo extends Exception {

	private static final long serialVersionUID = 1L;
	private Intervalo intervalo;
	
	public ExcecaoSalvandoIntervalo(String mensagem, Intervalo intervalo) {
		super(mensagem);
		this.intervalo = intervalo;
	}

	public Intervalo getIntervalo() {
		return intervalo;
	}

	public void setIntervalo(Intervalo intervalo) {
		this.intervalo = intervalo;
	}
	
}
