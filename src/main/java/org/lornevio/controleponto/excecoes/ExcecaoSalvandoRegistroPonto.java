/*
 * Checked exception for a failed save of a Registro. It holds the message and that Registro, which
 * is exposed through a getter and a setter.
 */
package org.lornevio.controleponto.excecoes;

import org.lornevio.controleponto.Registro;

public class ExcecaoSalvandoRegistroPonto extends Exception {

	private static final long serialVersionUID = 1L;
	private Registro registro;
	
	public ExcecaoSalvandoRegistroPonto(String mensagem, Registro reg) {
		super(mensagem);
		this.registro = reg;
	}

	public Registro getRegistro() {
		return registro;
	}

	public void setRegistro(Registro registro) {
		this.registro = registro;
	}
	
}
