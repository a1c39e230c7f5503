/*
 * Holds one month's row of the yearly report: year, month, worked time and bank time. It turns the
 * month number into a localized name through a Calendar and a SimpleDateFormat.
 */
package org.lornevio.controleponto;

import java.text.SimpleDateFormat;
import java.util.Calendar;

/**
 * valores do relatório anual
 * 
 */
public class RelatorioAnual {
	
	private int ano;
	
	private int mes;
	
	private long horasTrabalhadas;
	
	private long horasBanco;
	
	/**
	 * mes is 1-based, since the month-name methods subtract 1.
	 */
	public RelatorioAnual(int ano, int mes, long horasTrabalhadas, long horasBanco) {
		this.ano = ano;
		
		this.mes = mes;
		
		this.horasTrabalhadas = horasTrabalhadas;
		
		this.horasBanco = horasBanco;
	}

	public void setAno(int ano) {
		this.ano = ano;
	}


	public void setMes(int mes) {
		this.mes = mes;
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


	public int getMes() {
		return mes;
	}

	public String getNomeMesCompleto()
	{
		Calendar c=Calendar.getInstance();
		// The day is set to 1 before the month so the date never rolls over. On the 31st, setting
		// month 2 (index 1) would otherwise land in March.
		c.set(Calendar.DAY_OF_MONTH, 1);
		c.set(Calendar.MONTH, mes-1);
		
		// The "LLLL" pattern gives the standalone full month name in the default locale, while
		// "LLL" gives the abbreviated form.
		return new SimpleDateFormat("LLLL").format(c.getTime());
	}

	public String getNomeMesAbreviado()
	{
		Calendar c=Calendar.getInstance();
		c.set(Calendar.DAY_OF_MONTH, 1);
		c.set(Calendar.MONTH, mes-1);
		
		return new SimpleDateFormat("LLL").format(c.getTime());
	}
	

	public long getHorasTrabalhadas() {
		return horasTrabalhadas;
	}


	public long getHorasBanco() {
		return horasBanco;
	}

	
	
}
