/*
 * Holds one year's total worked time and bank time, set through the constructor or the setters. It
 * computes nothing itself.
 */
package org.lornevio.controleponto;

/**
 * Yearly totals with no month, otherwise shaped like RelatorioAnual.
 */
public class RelatorioTotal {
	
	private int ano;
	
	private long horasTrabalhadas;
	
	private long horasBanco;
	
	public RelatorioTotal(int ano, long horasTrabalhadas, long horasBanco) {
		this.ano = ano;
		
		this.horasTrabalhadas = horasTrabalhadas;
		
		this.horasBanco = horasBanco;
	}

	public void setAno(int ano) {
		this.ano = ano;
	}


	public void setHorasTrabalhadas(long horasTrabalhadas) {
		this.horasTrabalhadas = horasTrabalhadas;
	}


	public void setHorasBanco(long horasBanco) {
		this.horasBanco = horasBanco;
	}


	public int getAno() {
		return ano;
	}


	public long getHorasTrabalhadas() {
		return horasTrabalhadas;
	}


	public long getHorasBanco() {
		return horasBanco;
	}

	
	
}
