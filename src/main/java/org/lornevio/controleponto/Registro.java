package org.lornevio.controleponto;

import android.content.Context;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * One clock-in/clock-out record with its schedule settings and break list. The serialVersionUID is
 * fixed, so serialized forms only stay readable while field changes are compatible.
 */
public class Registro implements Serializable, Cloneable {

    private static final long serialVersionUID = -8437073929812141636L;

    private long id;

    private Calendar dataEntrada;

    private Calendar dataRegistroEntrada;

    private Calendar dataSaida;

    private Calendar dataRegistroSaida;

    private boolean abonarEntrada = false;

    private boolean abonarSaida = false;

    private boolean feriado = false;

    private boolean trabalhadoSemIntervalo = false;

    private boolean intervaloDiferenciado = false;

    private int tempoMinutosIntervaloDiferenciado = 0;

    private String nota = "";

    private long tempoTrabalhado;

    private long tempoBanco;
    
    private boolean falta = false;
    
    private int tempoTolerancia = 0;
    
    private boolean horarioFixo = false;
    
	/**
	 * Stored in minutes, as the setter's comment says. getDataPrevisaoSaida and
	 * getQuantidadeHorasTrabalharStringHHMM multiply it by 60*1000 to get milliseconds.
	 */
	private long quantidadeHorasTrabalhar = 0;

	/**
	 * Minutes from 0h. For example, 510 becomes 30,600,000 ms before it is formatted.
	 */
	private long horarioInicio = 0;	

	private long horarioFinal = 0;	
	
	private boolean intervaloAutomaricoFixo = false;

	/**
	 * Minutes from 0h, like horarioInicio. Per its accessor comment it only matters when
	 * horarioFixo is true.
	 */
	private long horarioInicioIntervalo = 0;
	
	private long horarioFinalIntervalo = 0;
	
	/* lista de intervalos */
	private List<Intervalo> intervalos = new ArrayList<Intervalo>();
		
	/**
	 * super.clone() is shallow, so every Calendar field stays shared with the original. Only the
	 * break list gets a new ArrayList, holding a clone of each Intervalo.
	 */
	protected Object clone() throws CloneNotSupportedException {
        
		Registro regClone = (Registro) super.clone();
        
        List<Intervalo> intervalosClone = null;
        if (regClone.getIntervalos() != null)
        {
            intervalosClone = new ArrayList<Intervalo>();
        	for (Intervalo interv: regClone.getIntervalos())
        	{
        		intervalosClone.add((Intervalo)interv.clone());
        	}
        }
        // A null list reaches setIntervalos, which turns it into an empty list, so the clone never
        // has null intervalos.
        regClone.setIntervalos(intervalosClone);

        return regClone;
    }
	
	/**
	 * The given list is stored as-is, not copied, so the caller's later changes show through. Null
	 * becomes an empty list.
	 */
	public Registro(long id, Calendar dataEntrada, Calendar dataRegistroEntrada, Calendar dataSaida,
			Calendar dataRegistroSaida, boolean abonarEntrada, boolean abonarSaida, String nota, boolean feriado,
			boolean trabalhadoSemIntervalo, boolean intervaloDiferenciado, int tempoMinutosIntervaloDiferenciado,
			long tempoTrabalhado, long tempoBanco, boolean falta, int tempoTolerancia, boolean horarioFixo,
			long quantidadeHorasTrabalhar, long horarioInicio, long horarioFinal,
			boolean intervaloAutomaricoFixo, long horarioInicioIntervalo,
			long horarioFinalIntervalo, List<Intervalo> intervalos) {
		
	    this.id = id;

		this.dataEntrada = dataEntrada;
		this.dataRegistroEntrada = dataRegistroEntrada;

		this.dataSaida = dataSaida;
		this.dataRegistroSaida = dataRegistroSaida;

		this.abonarEntrada = abonarEntrada;
		this.abonarSaida = abonarSaida;

		this.nota = nota;

		this.feriado = feriado;
		this.trabalhadoSemIntervalo = trabalhadoSemIntervalo;

		this.intervaloDiferenciado = intervaloDiferenciado;
		this.tempoMinutosIntervaloDiferenciado = tempoMinutosIntervaloDiferenciado;

		this.tempoTrabalhado = tempoTrabalhado;
		this.tempoBanco = tempoBanco;
		
		this.falta = falta;
		
		this.tempoTolerancia = tempoTolerancia;
		
		this.horarioFixo = horarioFixo;
    	this.quantidadeHorasTrabalhar = quantidadeHorasTrabalhar;
    	this.horarioInicio = horarioInicio;
    	this.horarioFinal = horarioFinal;
		this.intervaloAutomaricoFixo = intervaloAutomaricoFixo;
		this.horarioInicioIntervalo = horarioInicioIntervalo;
		this.horarioFinalIntervalo = horarioFinalIntervalo;
		
		if (intervalos == null)
		{
			this.intervalos =  new ArrayList<Intervalo>();
		}
		else
		{
			this.intervalos = intervalos;
		}
		
	}

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public Calendar getDataEntrada() {
		return dataEntrada;
	}

	public void setDataEntrada(Calendar data) {
		dataEntrada = data;
	}
	
	public Calendar getDataSaida() {
		return dataSaida;
	}
	
    /**
     * Retorna a data da previsão de saida
     * 
     * @return data da previsão de saida
     */
	public Calendar getDataPrevisaoSaida() {
		// Returns null when horarioFixo is true, when quantidadeHorasTrabalhar <= 0, or when there
		// is no entry time.
		Calendar retorno = null;
		
		if (!horarioFixo && quantidadeHorasTrabalhar > 0 &&  dataEntrada != null)
		{
			long qtdHorasIntervaloMilisegundos = getQTDHorasIntervaloMilisegundos();
			
			// Only the millisecond value is taken from dataEntrada. Time zone and locale come from
			// the default Calendar. Example: entry 08:00, 480 minutes to work and 60 minutes of
			// closed breaks gives 17:00.
			retorno = Calendar.getInstance();
			
			/* previsão = inicio + totalTrabalhar + totalIntervalos */
			retorno.setTimeInMillis(dataEntrada.getTimeInMillis() + quantidadeHorasTrabalhar*60*1000 + qtdHorasIntervaloMilisegundos);			
		}
		
		return retorno;
	}

	/**
     * 
     * Define a data de Saida
     *
     */
	public void setDataSaida(Calendar data) {
		dataSaida = data;
	}

	public Calendar getDataRegistroEntrada() {
		return dataRegistroEntrada;
	}

	public String getDataEntrada(Context cx) {
		return (dataEntrada == null) ? "" : Util.formatarData(dataEntrada, cx);
	}

	public String getHoraEntrada(Context cx) {
		return (dataEntrada == null) ? "" : Util.formatarHora(dataEntrada, cx);
	}

	public String getDataHoraEntrada(String formato) {
		// A null formato throws here. A blank or whitespace-only formato falls back to "dd/MM/yyyy
		// HH:mm", and a bad pattern makes SimpleDateFormat throw.
		if (formato.trim().equals(""))
		{
			formato = "dd/MM/yyyy HH:mm";
		}
		return (dataEntrada == null) ? "" : new SimpleDateFormat(formato.trim()).format(new Date(dataEntrada
				.getTimeInMillis()));
	}

	public String getDataSaida(Context cx) {
		return (dataSaida == null) ? "" : Util.formatarData(dataSaida, cx);
	}

	public String getHoraSaida(Context cx) {
		return (dataSaida == null) ? "" : Util.formatarHora(dataSaida, cx);
	}
	
	public String getDataHoraSaida(String formato) {
		// Same rules as getDataHoraEntrada: blank falls back to the default pattern, and null
		// throws.
		if (formato.trim().equals(""))
		{
			formato = "dd/MM/yyyy HH:mm";
		}
		return (dataSaida == null) ? "" : new SimpleDateFormat(formato.trim()).format(new Date(dataSaida.getTimeInMillis()));
	}

	public void setDataRegistroEntrada(Calendar dataRegistro) {
		this.dataRegistroEntrada = dataRegistro;
	}

	public Calendar getDataRegistroSaida() {
		return dataRegistroSaida;
	}

	public void setDataRegistroSaida(Calendar dataRegistro) {
		this.dataRegistroSaida = dataRegistro;
	}

	public String toString() {
		

		// String.valueOf prints "null" for a missing date instead of throwing.
		return String.valueOf(dataEntrada) + " - " + String.valueOf(dataSaida);

	}

	public boolean isAbonarEntrada() {
		return abonarEntrada;
	}

	public void setAbonarEntrada(boolean abonarEntrada) {
		this.abonarEntrada = abonarEntrada;
	}

	public boolean isAbonarSaida() {
		return abonarSaida;
	}

	public void setAbonarSaida(boolean abonarSaida) {
		this.abonarSaida = abonarSaida;
	}

	public boolean isFeriado() {
		return feriado;
	}

	public void setFeriado(boolean feriado) {
		this.feriado = feriado;
	}

	public boolean isTrabalhadoSemIntervalo() {
		return trabalhadoSemIntervalo;
	}

	public void setTrabalhadoSemIntervalo(boolean trabalhadoSemIntervalo) {
		this.trabalhadoSemIntervalo = trabalhadoSemIntervalo;
	}

	public boolean isIntervaloDiferenciado() {
		return intervaloDiferenciado;
	}

	public void setIntervaloDiferenciado(boolean intervaloDiferenciado) {
		this.intervaloDiferenciado = intervaloDiferenciado;
	}

	public int getTempoMinutosIntervaloDiferenciado() {
		return tempoMinutosIntervaloDiferenciado;
	}

	public void setTempoMinutosIntervaloDiferenciado(int tempoMinutosIntervaloDiferenciado) {
		this.tempoMinutosIntervaloDiferenciado = tempoMinutosIntervaloDiferenciado;
	}

	public String getNota() {
		return nota;
	}

	public void setNota(String nota) {
		this.nota = nota;
	}

	public long getTempoTrabalhado() {
		return tempoTrabalhado;
	}

	public void setTempoTrabalhado(long tempoTrabalhado) {
		this.tempoTrabalhado = tempoTrabalhado;
	}

	public String getTempoTrabalhadoStringHHH(String valorQuandoZerado) {

		return Util.formatarHumanTimeHHmm(tempoTrabalhado, false, false, valorQuandoZerado);
	}

	public long getTempoBanco() {
		return tempoBanco;
	}

	public void setTempoBanco(long tempoBanco) {
		this.tempoBanco = tempoBanco;
	}

	public String getTempoBancoStringHHH(boolean exportar, String valorQuandoZerado) {

		return Util.formatarHumanTimeHHmm(tempoBanco, true, exportar, valorQuandoZerado);
	}

	
	/**
     * faltou
     * 
     * @return
     *
     */
	public boolean isFalta() {
		return falta;
	}

	/**
     * Define se faltou ou n„o
     * 
     * @param falta
     *
     */
	public void setFalta(boolean falta) {
		this.falta = falta;
	}

	/**
     * Retorna a quantidade de tolerância para essa entrada
     * 
     * @return quantidade de tempo em minutos
     */
	public int getTempoTolerancia() {
		return tempoTolerancia;
	}


	/**
     * DEfine a quantidade de tolerância
     * 
     * @param tempoTolerancia
     *
     */
	public void setTempoTolerancia(int tempoTolerancia) {
		this.tempoTolerancia = tempoTolerancia;
	}

	/**
     * horario fixo (true = fixo)
     * 
     * @return
     *
     */
	public boolean isHorarioFixo() {
		return horarioFixo;
	}

	/**
     * Define o horario fixo (true = fixo)
     * 
     * @param horarioFixo
     *
     */
	public void setHorarioFixo(boolean horarioFixo) {
		this.horarioFixo = horarioFixo;
	}

	/**
     * Retorna a quantidade de horas a trabalhar
     * 
     * @return
     *
     */
	public long getQuantidadeHorasTrabalhar() {
		return quantidadeHorasTrabalhar;
	}

	/**
     * Retorna a quantidade de horas a trabalhar String formato (hh:mm)
     * 
     * @return
     *
     */
	public String getQuantidadeHorasTrabalharStringHHMM() {
		// Minutes are converted to milliseconds first, e.g. 480 becomes 28,800,000. "00:00" is
		// passed as the value-when-zeroed argument.
		return  Util.formatarHumanTimeHHmm(quantidadeHorasTrabalhar * 60* 1000, false, false, "00:00");		
	}
	
	/**
     * Define a quantidade de horas a trabalhar deverá ser em minutos
     * 
     * @param quantidadeHorasTrabalhar
     *
     */
	public void setQuantidadeHorasTrabalhar(long quantidadeHorasTrabalhar) {
		this.quantidadeHorasTrabalhar = quantidadeHorasTrabalhar;
	}

	/**
     * Retorna a hora de inicio
     * 
     * @return
     *
     */
	public long getHorarioInicio() {
		return horarioInicio;
	}

	/**
     * Retorna a hora de inicio String formato (hh:mm)
     * 
     * @return
     *
     */
	public String getHorarioInicioStringHHMM() {
		return Util.formatarHumanTimeHHmm(horarioInicio * 60* 1000, false, false, "00:00");		
	}

	/**
     * Retorna um calendario com o horario inicio.
     * O ano, mes e dia são zerados.
     * 
     * @return calendario
     *
     */
	public Calendar getHorarioInicioCalendar() {
		Calendar horaInicio = Util.getCalendar();
		// clear() resets every field, so the YEAR, MONTH and DAY_OF_MONTH read back are the
		// cleared epoch values, not today. Compare only the time of day of the result.
		horaInicio.clear();

		Calendar temp = Util.getCalendar();
		// The hour and minute pass through temp before being copied onto the cleared calendar.
		temp.set(Calendar.HOUR_OF_DAY, Util.horasDeTempoEmMinutos(horarioInicio));
		temp.set(Calendar.MINUTE, Util.minutosDeTempoEmMinutos(horarioInicio));
		horaInicio.set(horaInicio.get(java.util.Calendar.YEAR), horaInicio.get(java.util.Calendar.MONTH),
				horaInicio.get(java.util.Calendar.DAY_OF_MONTH), temp.get(Calendar.HOUR_OF_DAY), temp.get(Calendar.MINUTE));

		return horaInicio;
	}
	
	
	/**
     * Define a hora de inicio
     * 
     * @param horarioInicio
     *
     */
	public void setHorarioInicio(long horarioInicio) {
		this.horarioInicio = horarioInicio;
	}

	/**
     * Retorna a hora de final
     * 
     * @return
     *
     */
	public long getHorarioFinal() {
		return horarioFinal;
	}

	/**
     * Retorna a hora de final String formato (hh:mm)
     * 
     * @return
     *
     */
	public String getHorarioFinalStringHHMM() {
		return  Util.formatarHumanTimeHHmm(horarioFinal * 60 * 1000, false, false, "00:00");		
	}
	
	/**
     * Retorna um calendario com o horario final.
     * O ano, mes e dia são zerados.
     * 
     * @return calendario
     *
     */
	public Calendar getHorarioFinalCalendar() {
		// Same construction as getHorarioInicioCalendar, using horarioFinal.
		Calendar horaFinal = Util.getCalendar();
		horaFinal.clear();

		Calendar temp = Util.getCalendar();
		temp.set(Calendar.HOUR_OF_DAY, Util.horasDeTempoEmMinutos(horarioFinal));
		temp.set(Calendar.MINUTE, Util.minutosDeTempoEmMinutos(horarioFinal));
		horaFinal.set(horaFinal.get(java.util.Calendar.YEAR), horaFinal.get(java.util.Calendar.MONTH),
				horaFinal.get(java.util.Calendar.DAY_OF_MONTH), temp.get(Calendar.HOUR_OF_DAY), temp.get(Calendar.MINUTE));

		return horaFinal;
	}
	
	
	/**
     * Define a hora de final
     * 
     * @param horarioFinal
     *
     */
	public void setHorarioFinal(long horarioFinal) {
		this.horarioFinal = horarioFinal;
	}

	
	/**
     * Retorna se existe um horario fixo de inicio e final do intervalo
     * automatico. Esse atributo so é valido quando o registro é definido
     * como horario fixo.
     * 
     * @return true = fixo
     *
     */
	public boolean isIntervaloAutomaricoFixo() {
		return intervaloAutomaricoFixo;
	}

	/**
     * Define se possui um horario de inicio e final do intervalo automatico fixo
     * Esse atributo so é valido quando o registro é definido como horario fixo.
     * 
     * @param intervaloAutomaricoFixo
     *
     */
	public void setIntervaloAutomaricoFixo(boolean intervaloAutomaricoFixo) {
		this.intervaloAutomaricoFixo = intervaloAutomaricoFixo;
	}


	/**
     * Retorna a hora de inicio do intervalo automatico
     * guarda em minutos em relação a 0h
     * 
     * @return
     *
     */
	public long getHorarioInicioIntervalo() {
		return horarioInicioIntervalo;
	}

	/**
     * Retorna a hora de Inicio do intervalo automatico String formato (hh:mm)
     * 
     * @return
     *
     */
	public String getHorarioInicioIntervaloStringHHMM() {
		return Util.formatarHumanTimeHHmm(horarioInicioIntervalo * 60* 1000, false, false, "00:00");		
	}

	
	/**
     * Retorna um calendario com o horario de inicio do intervalo automatico.
     * O ano, mes e dia são zerados.
     * 
     * @return calendario
     *
     */
	public Calendar getHorarioInicioIntervaloCalendar() {
		// Same construction as getHorarioInicioCalendar, using horarioInicioIntervalo.
		Calendar horaInicioIntervalo = Util.getCalendar();
		horaInicioIntervalo.clear();

		Calendar temp = Util.getCalendar();
		temp.set(Calendar.HOUR_OF_DAY, Util.horasDeTempoEmMinutos(horarioInicioIntervalo));
		temp.set(Calendar.MINUTE, Util.minutosDeTempoEmMinutos(horarioInicioIntervalo));
		horaInicioIntervalo.set(horaInicioIntervalo.get(java.util.Calendar.YEAR), horaInicioIntervalo.get(java.util.Calendar.MONTH),
				horaInicioIntervalo.get(java.util.Calendar.DAY_OF_MONTH), temp.get(Calendar.HOUR_OF_DAY), temp.get(Calendar.MINUTE));

		return horaInicioIntervalo;
	}

	
	/**
     * Define a hora de inicio do intervalo automatico o valor deve ser em minutos em relacao a 0h
     * 
     * @param horarioInicioIntervalo
     *
     */
	public void setHorarioInicioIntervalo(long horarioInicioIntervalo) {
		this.horarioInicioIntervalo = horarioInicioIntervalo;
	}

	/**
     * Retorna a hora de final do intervalo automatico
     * 
     * @return
     *
     */
	public long getHorarioFinalIntervalo() {
		return horarioFinalIntervalo;
	}

	/**
     * Retorna a hora de final do intervalo automatico String formato (hh:mm)
     * 
     * @return
     *
     */
	public String getHorarioFinalIntervaloStringHHMM() {
		return Util.formatarHumanTimeHHmm(horarioFinalIntervalo  * 60* 1000, false, false, "00:00");		
	}

	
	/**
     * Retorna um calendario com o horario de final do intervalo automatico.
     * O ano, mes e dia são zerados.
     * 
     * @return calendario
     *
     */
	public Calendar getHorarioFinalIntervaloCalendar() {
		// Same construction as getHorarioInicioCalendar, using horarioFinalIntervalo.
		Calendar horaFinalIntervalo = Util.getCalendar();
		horaFinalIntervalo.clear();

		Calendar temp = Util.getCalendar();
		temp.set(Calendar.HOUR_OF_DAY, Util.horasDeTempoEmMinutos(horarioFinalIntervalo));
		temp.set(Calendar.MINUTE, Util.minutosDeTempoEmMinutos(horarioFinalIntervalo));
		horaFinalIntervalo.set(horaFinalIntervalo.get(java.util.Calendar.YEAR), horaFinalIntervalo.get(java.util.Calendar.MONTH),
				horaFinalIntervalo.get(java.util.Calendar.DAY_OF_MONTH), temp.get(Calendar.HOUR_OF_DAY), temp.get(Calendar.MINUTE));

		return horaFinalIntervalo;
	}

	
	/**
     * Define a hora de final do intervalo automatico. 
     * O valor deve estar em minutos em relação a 0h.
     * 
     * 
     * @param horarioFinalIntervalo
     *
     */
	public void setHorarioFinalIntervalo(long horarioFinalIntervalo) {
		this.horarioFinalIntervalo = horarioFinalIntervalo;
	}

    /**
     * Returns the live list, so changes made through it alter this record.
     */
    public List<Intervalo> getIntervalos() {
		return intervalos;
	}

    /**
     * Only breaks with both start and end count, so an open break adds nothing. A break whose end
     * is before its start lowers the total.
     */
    public long getQTDHorasIntervaloMilisegundos()
    {
        /* recalcula a qtd..intervalos */
        long qtdHorasIntervaloMilisegundos = 0;
        if (intervalos != null && intervalos.size() > 0)
        {
        	for (Intervalo intervalo: intervalos)
        	{ 
        		if (intervalo.getDataFinal() != null && intervalo.getDataInicio() != null)
        		{
        			qtdHorasIntervaloMilisegundos += intervalo.getDataFinal().getTimeInMillis() - intervalo.getDataInicio().getTimeInMillis();
        		}
        	}        	
        }
        return qtdHorasIntervaloMilisegundos;
    }

	public void setIntervalos(List<Intervalo> intervalos) {
		if (intervalos == null)
		{
			this.intervalos =  new ArrayList<Intervalo>();
		}
		else
		{
			this.intervalos = intervalos;
		}
	}

	/**
	 * Calendars are compared by millisecond value only, and nota is compared null-safely. The
	 * break list is not compared.
	 */
	public boolean equals(Registro regComparar ) {
	    
	    if (regComparar != null && id == regComparar.getId() &&
	        (dataEntrada == null ? regComparar.getDataEntrada() == null : (regComparar.getDataEntrada() != null && dataEntrada.getTimeInMillis() == regComparar.getDataEntrada().getTimeInMillis())) &&
	        (dataSaida == null ? regComparar.getDataSaida() == null : (regComparar.getDataSaida() != null && dataSaida.getTimeInMillis() == regComparar.getDataSaida().getTimeInMillis())) &&
	        (dataRegistroEntrada == null ? regComparar.getDataRegistroEntrada() == null : (regComparar.getDataRegistroEntrada() != null && dataRegistroEntrada.getTimeInMillis() == regComparar.getDataRegistroEntrada().getTimeInMillis())) &&
	        (dataRegistroSaida == null ? regComparar.getDataRegistroSaida() == null : (regComparar.getDataRegistroSaida() != null && dataRegistroSaida.getTimeInMillis() == regComparar.getDataRegistroSaida().getTimeInMillis())) &&
	        abonarEntrada == regComparar.isAbonarEntrada() && abonarSaida == regComparar.isAbonarSaida() && feriado == regComparar.isFeriado() && falta == regComparar.isFalta() &&
	        (nota == null ? regComparar.getNota() == null : (regComparar.getNota() != null && nota.equals(regComparar.getNota()))) &&
	        trabalhadoSemIntervalo == regComparar.isTrabalhadoSemIntervalo() && intervaloDiferenciado == regComparar.isIntervaloDiferenciado() && 
	        tempoMinutosIntervaloDiferenciado == regComparar.getTempoMinutosIntervaloDiferenciado() && tempoBanco == regComparar.getTempoBanco() &&
	        tempoTrabalhado == regComparar.getTempoTrabalhado() && tempoTolerancia == regComparar.getTempoTolerancia() && horarioFixo == regComparar.isHorarioFixo() && 
	        quantidadeHorasTrabalhar == regComparar.getQuantidadeHorasTrabalhar() && horarioInicio == regComparar.getHorarioInicio() && 
	        horarioFinal == regComparar.getHorarioFinal() && intervaloAutomaricoFixo == regComparar.isIntervaloAutomaricoFixo() && 
	        horarioInicioIntervalo == regComparar.getHorarioInicioIntervalo() && horarioFinalIntervalo == regComparar.getHorarioFinalIntervalo())
	    {
	        return true;
	    }
	    
	    return false;
	}

}
