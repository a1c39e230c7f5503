/*
 * A break inside a work record: a start, an end that stays null while the break is open, and the
 * id of the owning record. New breaks are built with id 0 before they are saved. The Context
 * overloads return "" for a missing date. clone uses Object.clone, so the copy shares the same
 * Calendar objects.
 */
package org.lornevio.controleponto;

import android.content.Context;

import java.util.Calendar;

public class Intervalo implements Cloneable{
	private int id=0; 
	private Calendar dataInicio;
	private Calendar dataFinal;
	private long idRegistro;
	
	public Intervalo(int id, Calendar dataInicio, Calendar dataFinal, long idRegistro) {
		this.id = id;
		this.dataInicio = dataInicio;
		this.dataFinal = dataFinal;
		this.idRegistro = idRegistro;
	}
	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}
	public Calendar getDataInicio() {
		return dataInicio;
	}
	public String getDataInicio(Context cx) {
		return dataInicio == null? "": Util.formatarDataHora(dataInicio, cx);
	}	
	public void setDataInicio(Calendar dataInicio) {
		this.dataInicio = dataInicio;
	}
	public Calendar getDataFinal() {
		return dataFinal;
	}
	public String getDataFinal(Context cx) {
		return dataFinal == null? "": Util.formatarDataHora(dataFinal, cx);
	}
	public void setDataFinal(Calendar dataFinal) {
		this.dataFinal = dataFinal;
	}
	public long getIdRegistro() {
		return idRegistro;
	}
	public void setIdRegistro(long idRegistro) {
		this.idRegistro = idRegistro;
	}
	@Override
	protected Object clone() throws CloneNotSupportedException {
		return super.clone();
	}
}
