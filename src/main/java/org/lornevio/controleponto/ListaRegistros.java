/*
 * Holds one row of a time-record list: a day label derived from a Calendar and a text summarising
 * the record's entry and exit times. Both texts are built in the constructor. The record setters
 * recompute the hours text so it stays in step with the record's dates. clone copies the Calendar
 * and record and rebuilds the row through the constructor.
 */
package org.lornevio.controleponto;

import android.content.Context;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Calendar;

/**
 * Classe auxiliar para armazenar o registro e a data do registro
 */
public class ListaRegistros implements Serializable {
	
	private static final long serialVersionUID = 374553372197994767L;
	
	private final Calendar data;
	
	private String dia;
	private String horasRegistro;
	
	private Registro registro = null;
	
	/**
	 * Length of one day in milliseconds (86,400,000), used to turn a midnight-to-midnight
	 * difference into a day count.
	 */
	private final long MILLSECS_PER_DAY  = 24 * 60 * 60 * 1000;
	
	Context cx;

	
	public ListaRegistros(Calendar data, Registro registro, Context cx) {
		super();
		this.data = data;
		this.cx = cx;
		
		if (data != null){
			this.dia = String.format("%02d", data.get(Calendar.DAY_OF_MONTH));
			// The month is shown only when the configured start day is after the 1st, giving
			// "05/03(...)" instead of "05(...)".
			if (GenericActivity.configuracoesGerias.getDiaInicioPonto() > 1) {
				this.dia +=  "/" + String.format("%02d", (data.get(Calendar.MONTH) + 1));
			}
			dia += "(" + new SimpleDateFormat("E").format(data.getTime()) + ")";
		}else{
			this.dia = "";
		}
		
		
		this.registro = registro;
		
		horasRegistro();
	}

	
	public Calendar getData() {
		return data;
	}

	
	public void setDia(String dia) {
		this.dia = dia;
	}


	public String getDia() {
		return dia;
	}
	
	
	public Registro getRegistro() {
		return registro;
	}
	
	public void setRegistro(Registro registro) {
		this.registro = registro;
		horasRegistro();
	}


	public String getHorasRegistro() {
		return horasRegistro;
	}


	/**
	 * Requires a non-null registro; the call on it fails otherwise.
	 */
	public void setRegistroDataEntrada(Calendar c){
		this.registro.setDataEntrada(c);
		horasRegistro();
	}
	
	public void setRegistroDataSaida(Calendar c){
		this.registro.setDataSaida(c);
		horasRegistro();
	}
	
	private void horasRegistro(){
	
		// "-" stays when there is no record; a holiday replaces it, and real times replace the
		// holiday text.
		horasRegistro = "-";
		
		if (registro != null && registro.isFeriado()){
			horasRegistro = "Feriado";
		}
		
		// An entry equal to the exit is treated as having no times.
		if (registro != null && registro.getDataEntrada() != null &&
				(registro.getDataSaida() == null || registro.getDataEntrada().getTimeInMillis() != registro.getDataSaida().getTimeInMillis())) {
			horasRegistro = Util.formatarHora(registro.getDataEntrada(), cx);
			if (registro.getDataSaida() != null) {
				horasRegistro += " - " + Util.formatarHora(registro.getDataSaida(), cx);

                // Both dates are truncated to midnight so the difference counts calendar days
                // crossed, not hours worked.
                Calendar centrada = (Calendar)registro.getDataEntrada().clone();
                centrada.set(Calendar.HOUR_OF_DAY, 0);
                centrada.set(Calendar.MINUTE, 0);
                centrada.set(Calendar.SECOND, 0);
                centrada.set(Calendar.MILLISECOND, 0);

                Calendar csaida = (Calendar)registro.getDataSaida().clone();
                csaida.set(Calendar.HOUR_OF_DAY, 0);
                csaida.set(Calendar.MINUTE, 0);
                csaida.set(Calendar.SECOND, 0);
                csaida.set(Calendar.MILLISECOND, 0);

                // Rounded, since a night when daylight saving time starts or ends lasts 23 or 25
                // hours.
                long deltaDays = Math.round((csaida.getTimeInMillis() - centrada.getTimeInMillis()) / (double) (MILLSECS_PER_DAY));

                // For example, entry 22:00 on day 1 and exit 06:00 on day 2 give a suffix of
                // "(1)".
                if (deltaDays > 0){
                    horasRegistro += "(" + deltaDays + ")";
                }
			}
		}
	}
	
	
	@Override
	protected ListaRegistros clone() throws CloneNotSupportedException {
		Registro reg = null;
		
		if (this.registro != null){
			reg = (Registro)this.registro.clone();
		}
				
		// Going through the constructor rebuilds dia, so a value given with setDia is not carried
		// into the copy.
		return new ListaRegistros(this.data == null ? null : (Calendar)this.data.clone(), reg, cx);
	}
	
	
	
}
