/*
 * Checked exception for a failure while saving settings. It carries the message plus the
 * Configuracoes object involved, which a handler can read or replace through its accessors.
 */
package org.lornevio.controleponto.excecoes;

import org.lornevio.controleponto.Configuracoes;

public class ExcecaoSalvandoConfiguracoes extends Exception {

	private static final long serialVersionUID = 1L;
	private Configuracoes configuracoes;
	
	public ExcecaoSalvandoConfiguracoes(String mensagem, Configuracoes conf) {
		super(mensagem);
		this.configuracoes = conf;
	}

	public Configuracoes getConfiguracoes() {
		return configuracoes;
	}

	public void setConfiguracoes(Configuracoes configuracoes) {
		this.configuracoes = configuracoes;
	}	
	
}
