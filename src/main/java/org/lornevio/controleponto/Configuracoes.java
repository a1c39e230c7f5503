/*
 * Holds the time-clock settings for each day of the week, kept in three groups: Monday to Friday,
 * Saturday and Sunday. Each group has the same eight settings: a fixed-schedule flag, a tolerance,
 * an hours-to-work amount, a start and an end, an automatic fixed break flag, and a break start
 * and end. A control start date, a point difference value, an absence flag and a start day sit
 * beside the groups. Plain getters and setters expose each field, and the HHMM getters render
 * stored times as zero-padded text through the Util hour and minute helpers. The methods that take
 * a Calendar day-of-week constant pick the matching group, so callers do not branch on the day
 * themselves, and the Calendar-returning ones build a new time-only Calendar on each call.
 */
package org.lornevio.controleponto;

import java.util.Calendar;

public class Configuracoes implements Cloneable {
	/**
	 * These initializers never survive construction, because the only constructor assigns every
	 * field. They matter only to a maintainer who adds another constructor.
	 */
	private int						diferencaPonto					= 0;
	
	/**
	 * The weekday group is read by every day-dispatch method below for Calendar.MONDAY through
	 * Calendar.FRIDAY, so all five weekdays always share these values.
	 */
	private boolean					horarioFixoDiasUteis			= false;
	private int						tempoToleranciaDiasUteis		= 0;
	/**
	 * The hours-to-work and time fields in every group are longs that Util.horasDeTempoEmMinutos
	 * and Util.minutosDeTempoEmMinutos split into an hour part and a minute part. Any value stored
	 * here must use the encoding those helpers expect, since the HHMM getters and the Calendar
	 * builders decode all of them the same way.
	 */
	private long					quantidadeHorasTrabalharDiasUteis = 0;
	private long					horarioInicioDiasUteis		= 0;
	private long					horarioFinalDiasUteis			= 0;
	private boolean					intervaloAutomaricoFixoDiasUteis = false;
	private long					horarioInicioIntervaloDiasUteis	= 0;
	private long					horarioFinalIntervaloDiasUteis	= 0;

	/**
	 * The Saturday group is chosen only when the day constant is Calendar.SATURDAY.
	 */
	private boolean					horarioFixoSabado				= false;
	private int						tempoToleranciaSabado			= 0;
	private long					quantidadeHorasTrabalharSabado	= 0;
	private long					horarioInicioSabado				= 0;
	private long					horarioFinalSabado				= 0;
	private boolean					intervaloAutomaricoFixoSabado	= false;
	private long					horarioInicioIntervaloSabado	= 0;
	private long					horarioFinalIntervaloSabado		= 0;

	/**
	 * The Sunday group is chosen only when the day constant is Calendar.SUNDAY.
	 */
	private boolean					horarioFixoDomingo				= false;
	private int						tempoToleranciaDomingo			= 0;
	private long					quantidadeHorasTrabalharDomingo	= 0;
	private long					horarioInicioDomingo			= 0;
	private long					horarioFinalDomingo				= 0;
	private boolean					intervaloAutomaricoFixoDomingo	= false;
	private long					horarioInicioIntervaloDomingo	= 0;
	private long					horarioFinalIntervaloDomingo	= 0;
	
	/**
	 * This flag is stored and exposed, but equals never reads it, so two settings that differ only
	 * here compare equal.
	 */
	private boolean					faltaDiasAnteriores				= false;
	
	/**
	 * No range check is made here, in the constructor or in setDiaInicioPonto, so any int is
	 * accepted.
	 */
	private int						diaInicioPonto					= 1;
	/**
	 * This field may be null. The null case is handled in equals, and nothing else in this class
	 * dereferences it.
	 */
	private Calendar				dataInicioControle;
	
	/** ---------------------------------------------------------------------------------**
	 ** Nome...................: Configuracoes
	 ** Descrição..............: Construtor - igualando variaveis locais com o que foi passado por parâmetro.
	 ** ---------------------------------------------------------------------------------**/
	public Configuracoes(
			Calendar dataInicioControle,
			int diferencaPonto,
			boolean horarioFixoDiasUteis,
			int tempoToleranciaDiasUteis,
			long quantidadeHorasTrabalharDiasUteis,
			long horarioInicioDiasUteis,
			long horarioFinalDiasUteis,
			boolean intervaloAutomaricoFixoDiasUteis,
			long horarioInicioIntervaloDiasUteis,
			long horarioFinalIntervaloDiasUteis,
			boolean horarioFixoSabado,
			int tempoToleranciaSabado,
			long quantidadeHorasTrabalharSabado,
			long horarioInicioSabado,
			long horarioFinalSabado,
			boolean intervaloAutomaricoFixoSabado,
			long horarioInicioIntervaloSabado,
			long horarioFinalIntervaloSabado,
			boolean horarioFixoDomingo,
			int tempoToleranciaDomingo,
			long quantidadeHorasTrabalharDomingo,
			long horarioInicioDomingo,
			long horarioFinalDomingo,
			boolean intervaloAutomaricoFixoDomingo,
			long horarioInicioIntervaloDomingo,
			long horarioFinalIntervaloDomingo,
			boolean faltaDiasAnteriores,
			int diaInicioPonto) {
		// The caller's Calendar is kept by reference, not copied, so later in-place changes the
		// caller makes to it also change this setting and what equals compares.
		this.dataInicioControle 				= dataInicioControle;
		
		this.diferencaPonto						= diferencaPonto;
		
		// SEGUNDA À SEXTA
		this.horarioFixoDiasUteis				= horarioFixoDiasUteis;
		this.tempoToleranciaDiasUteis			= tempoToleranciaDiasUteis;
		this.quantidadeHorasTrabalharDiasUteis	= quantidadeHorasTrabalharDiasUteis;
		this.horarioInicioDiasUteis				= horarioInicioDiasUteis;
		this.horarioFinalDiasUteis				= horarioFinalDiasUteis;
		this.intervaloAutomaricoFixoDiasUteis	= intervaloAutomaricoFixoDiasUteis;
		this.horarioInicioIntervaloDiasUteis	= horarioInicioIntervaloDiasUteis;
		this.horarioFinalIntervaloDiasUteis		= horarioFinalIntervaloDiasUteis;
		
		// SABADO
		
		this.horarioFixoSabado					= horarioFixoSabado;
		this.tempoToleranciaSabado				= tempoToleranciaSabado;
		this.quantidadeHorasTrabalharSabado		= quantidadeHorasTrabalharSabado;
		this.horarioInicioSabado				= horarioInicioSabado;
		this.horarioFinalSabado					= horarioFinalSabado;
		this.intervaloAutomaricoFixoSabado		= intervaloAutomaricoFixoSabado;
		this.horarioInicioIntervaloSabado		= horarioInicioIntervaloSabado;
		this.horarioFinalIntervaloSabado		= horarioFinalIntervaloSabado;
		
		// DOMINGO
		
		this.horarioFixoDomingo					= horarioFixoDomingo;
		this.tempoToleranciaDomingo				= tempoToleranciaDomingo;
		this.quantidadeHorasTrabalharDomingo	= quantidadeHorasTrabalharDomingo;
		this.horarioInicioDomingo				= horarioInicioDomingo;
		this.horarioFinalDomingo				= horarioFinalDomingo;
		this.intervaloAutomaricoFixoDomingo		= intervaloAutomaricoFixoDomingo;
		this.horarioInicioIntervaloDomingo		= horarioInicioIntervaloDomingo;
		this.horarioFinalIntervaloDomingo		= horarioFinalIntervaloDomingo;
		
		// FALTA DIAS ANTERIORES
		
		this.faltaDiasAnteriores				= faltaDiasAnteriores;
		
		this.diaInicioPonto						= diaInicioPonto;

	}
	
	/**
	 * Object.clone copies each field one by one. The primitive fields of the copy are independent,
	 * but the copy and the original share the same dataInicioControle Calendar, so changing that
	 * Calendar in place affects both. The class implements Cloneable, so super.clone does not
	 * throw here.
	 */
	@Override
	protected Object clone() throws CloneNotSupportedException {
		return super.clone();
	}
	
	/**
	 * @return the dataInicioControle
	 */
	public Calendar getDataInicioControle() {
		// This returns the stored reference itself, so a caller that modifies the returned
		// Calendar changes this configuration.
		return dataInicioControle;
	}
	
	/**
	 * @param dataInicioControle O parâmetro dataInicioControle para definir.
	 */
	public void setDataInicioControle(Calendar dataInicioControle) {
		// Null is accepted, and equals then matches only another configuration whose date is also
		// null.
		this.dataInicioControle = dataInicioControle;
	}

	/**
	 * @return the diferencaPonto
	 */
	public int getDiferencaPonto() {
		return diferencaPonto;
	}

	/**
	 * @param diferencaPonto the diferencaPonto to set
	 */
	public void setDiferencaPonto(int diferencaPonto) {
		this.diferencaPonto = diferencaPonto;
	}
	/**
	 * @return the horarioFixoDiasUteis
	 */
	public boolean isHorarioFixoDiasUteis() {
		return horarioFixoDiasUteis;
	}

	/**
	 * @return the tempoToleranciaDiasUteis
	 */
	public int getTempoToleranciaDiasUteis() {
		return tempoToleranciaDiasUteis;
	}
	
	/**
	 * @param tempoToleranciaDiasUteis the tempoToleranciaDiasUteis to set
	 */
	public void setTempoToleranciaDiasUteis(int tempoToleranciaDiasUteis) {
		this.tempoToleranciaDiasUteis = tempoToleranciaDiasUteis;
	}

	/**
	 * @param horarioFixoDiasUteis the horarioFixoDiasUteis to set
	 */
	public void setHorarioFixoDiasUteis(boolean horarioFixoDiasUteis) {
		this.horarioFixoDiasUteis = horarioFixoDiasUteis;
	}

	/**
	 * @return the quantidadeHorasTrabalharDiasUteis
	 */
	public long getQuantidadeHorasTrabalharDiasUteis() {
		return quantidadeHorasTrabalharDiasUteis;
	}
	/**
	 * @return the quantidadeHorasTrabalharDiasUteisHHMM
	 */
	public String getQuantidadeHorasTrabalharDiasUteisHHMM() {
		// The hour and minute parts of the stored value are each formatted with "%02d" and joined
		// by a colon. For example, helper results 8 and 5 give "08:05". The padding only widens,
		// so an hour part of 100 stays whole as "100:00".
		return String.format("%02d",Util.horasDeTempoEmMinutos(quantidadeHorasTrabalharDiasUteis)) + ":" + String.format("%02d",Util.minutosDeTempoEmMinutos(quantidadeHorasTrabalharDiasUteis));
	}
	/**
	 * @param quantidadeHorasTrabalharDiasUteis the quantidadeHorasTrabalharDiasUteis to set
	 */
	public void setQuantidadeHorasTrabalharDiasUteis(long quantidadeHorasTrabalharDiasUteis) {
		this.quantidadeHorasTrabalharDiasUteis = quantidadeHorasTrabalharDiasUteis;
	}
	/**
	 * @return the horarioInicioDiasUteis
	 */
	public long getHorarioInicioDiasUteis() {
		return horarioInicioDiasUteis;
	}
	/**
	 * @param horarioInicioDiasUteis the horarioInicioDiasUteis to set
	 */
	public void setHorarioInicioDiasUteis(long horarioInicioDiasUteis) {
		this.horarioInicioDiasUteis = horarioInicioDiasUteis;
	}
	/**
	 * @return the horarioInicioDiasUteisHHMM
	 */
	public String getHorarioInicioDiasUteisHHMM() {
		// This uses the same two-part formatting as getQuantidadeHorasTrabalharDiasUteisHHMM,
		// applied to the weekday start value.
		return String.format("%02d",Util.horasDeTempoEmMinutos(horarioInicioDiasUteis)) + ":"
				+ String.format("%02d",Util.minutosDeTempoEmMinutos(horarioInicioDiasUteis));
	}
	/**
	 * @return the horarioFinalDiasUteis
	 */
	public long getHorarioFinalDiasUteis() {
		return horarioFinalDiasUteis;
	}
	/**
	 * @param horarioFinalDiasUteis the horarioFinalDiasUteis to set
	 */
	public void setHorarioFinalDiasUteis(long horarioFinalDiasUteis) {
		this.horarioFinalDiasUteis = horarioFinalDiasUteis;
	}
	/**
	 * @return the horarioFinalDiasUteisHHMM
	 */
	public String getHorarioFinalDiasUteisHHMM() {
		return String.format("%02d",Util.horasDeTempoEmMinutos(horarioFinalDiasUteis)) + ":"
				+ String.format("%02d",Util.minutosDeTempoEmMinutos(horarioFinalDiasUteis));
	}
	/**
	 * @return the intervaloAutomaricoFixoDiasUteis
	 */
	public boolean isIntervaloAutomaricoFixoDiasUteis() {
		return intervaloAutomaricoFixoDiasUteis;
	}
	/**
	 * @param intervaloAutomaricoFixoDiasUteis the intervaloAutomaricoFixoDiasUteis to set
	 */
	public void setIntervaloAutomaricoFixoDiasUteis(
			boolean intervaloAutomaricoFixoDiasUteis) {
		this.intervaloAutomaricoFixoDiasUteis = intervaloAutomaricoFixoDiasUteis;
	}
	/**
	 * @return the horarioInicioIntervaloDiasUteis
	 */
	public long getHorarioInicioIntervaloDiasUteis() {
		return horarioInicioIntervaloDiasUteis;
	}
	/**
	 * @param horarioInicioIntervaloDiasUteis the horarioInicioIntervaloDiasUteis to set
	 */
	public void setHorarioInicioIntervaloDiasUteis(long horarioInicioIntervaloDiasUteis) {
		this.horarioInicioIntervaloDiasUteis = horarioInicioIntervaloDiasUteis;
	}
	/**
	 * @return the horarioInicioIntervaloDiasUteisHHMM
	 */
	public String getHorarioInicioIntervaloDiasUteisHHMM() {
		// This uses the same hour-and-minute formatting for the weekday break start, so "%02d"
		// turns a minute part of 0 into "00".
		return String.format("%02d",Util.horasDeTempoEmMinutos(horarioInicioIntervaloDiasUteis)) + ":"
				+ String.format("%02d",Util.minutosDeTempoEmMinutos(horarioInicioIntervaloDiasUteis));
	}
	/**
	 * @return the horarioFinalIntervaloDiasUteis
	 */
	public long getHorarioFinalIntervaloDiasUteis() {
		return horarioFinalIntervaloDiasUteis;
	}
	/**
	 * @param horarioFinalIntervaloDiasUteis the horarioFinalIntervaloDiasUteis to set
	 */
	public void setHorarioFinalIntervaloDiasUteis(long horarioFinalIntervaloDiasUteis) {
		this.horarioFinalIntervaloDiasUteis = horarioFinalIntervaloDiasUteis;
	}
	/**
	 * @return the horarioFinalIntervaloDiasUteisHHMM
	 */
	public String getHorarioFinalIntervaloDiasUteisHHMM() {
		return String.format("%02d",Util.horasDeTempoEmMinutos(horarioFinalIntervaloDiasUteis)) + ":"
				+ String.format("%02d",Util.minutosDeTempoEmMinutos(horarioFinalIntervaloDiasUteis));
	}

	/**
	 * @return the horarioFixoSabado
	 */
	public boolean isHorarioFixoSabado() {
		return horarioFixoSabado;
	}

	/**
	 * @param horarioFixoSabado the horarioFixoSabado to set
	 */
	public void setHorarioFixoSabado(boolean horarioFixoSabado) {
		this.horarioFixoSabado = horarioFixoSabado;
	}
	/**
	 * @return the tempoToleranciaSabado
	 */
	public int getTempoToleranciaSabado() {
		return tempoToleranciaSabado;
	}
	/**
	 * @param tempoToleranciaSabado the tempoToleranciaSabado to set
	 */
	public void setTempoToleranciaSabado(int tempoToleranciaSabado) {
		this.tempoToleranciaSabado = tempoToleranciaSabado;
	}
	/**
	 * @return the quantidadeHorasTrabalharSabado
	 */
	public long getQuantidadeHorasTrabalharSabado() {
		return quantidadeHorasTrabalharSabado;
	}
	/**
	 * @return the quantidadeHorasTrabalharSabadoHHMM
	 */
	public String getQuantidadeHorasTrabalharSabadoHHMM() {
		// This uses the Saturday hours-to-work value with the same "%02d" hour and minute
		// formatting as the weekday version.
		return String.format("%02d",Util.horasDeTempoEmMinutos(quantidadeHorasTrabalharSabado)) + ":"
				+ String.format("%02d",Util.minutosDeTempoEmMinutos(quantidadeHorasTrabalharSabado));
	}
	/**
	 * @param quantidadeHorasTrabalharSabado the quantidadeHorasTrabalharSabado to set
	 */
	public void setQuantidadeHorasTrabalharSabado(long quantidadeHorasTrabalharSabado) {
		this.quantidadeHorasTrabalharSabado = quantidadeHorasTrabalharSabado;
	}
	/**
	 * @return the horarioInicioSabado
	 */
	public long getHorarioInicioSabado() {
		return horarioInicioSabado;
	}
	/**
	 * @param horarioInicioSabado the horarioInicioSabado to set
	 */
	public void setHorarioInicioSabado(long horarioInicioSabado) {
		this.horarioInicioSabado = horarioInicioSabado;
	}
	/**
	 * @return the horarioInicioSabadoHHMM
	 */
	public String getHorarioInicioSabadoHHMM() {
		return String.format("%02d",Util.horasDeTempoEmMinutos(horarioInicioSabado)) + ":"
				+ String.format("%02d",Util.minutosDeTempoEmMinutos(horarioInicioSabado));
	}
	/**
	 * @return the horarioFinalSabado
	 */
	public long getHorarioFinalSabado() {
		return horarioFinalSabado;
	}
	/**
	 * @param horarioFinalSabado the horarioFinalSabado to set
	 */
	public void setHorarioFinalSabado(long horarioFinalSabado) {
		this.horarioFinalSabado = horarioFinalSabado;
	}
	/**
	 * @return the horarioFinalSabadoHHMM
	 */
	public String getHorarioFinalSabadoHHMM() {
		return String.format("%02d",Util.horasDeTempoEmMinutos(horarioFinalSabado)) + ":"
				+ String.format("%02d",Util.minutosDeTempoEmMinutos(horarioFinalSabado));
	}
	/**
	 * @return the intervaloAutomaricoFixoSabado
	 */
	public boolean isIntervaloAutomaricoFixoSabado() {
		return intervaloAutomaricoFixoSabado;
	}
	/**
	 * @param intervaloAutomaricoFixoSabado the intervaloAutomaricoFixoSabado to set
	 */
	public void setIntervaloAutomaricoFixoSabado(
			boolean intervaloAutomaricoFixoSabado) {
		this.intervaloAutomaricoFixoSabado = intervaloAutomaricoFixoSabado;
	}
	/**
	 * @return the horarioInicioIntervaloSabado
	 */
	public long getHorarioInicioIntervaloSabado() {
		return horarioInicioIntervaloSabado;
	}
	/**
	 * @param horarioInicioIntervaloSabado the horarioInicioIntervaloSabado to set
	 */
	public void setHorarioInicioIntervaloSabado(long horarioInicioIntervaloSabado) {
		this.horarioInicioIntervaloSabado = horarioInicioIntervaloSabado;
	}
	/**
	 * @return the horarioInicioIntervaloSabadoHHMM
	 */
	public String getHorarioInicioIntervaloSabadoHHMM() {
		return String.format("%02d",Util.horasDeTempoEmMinutos(horarioInicioIntervaloSabado)) + ":"
				+ String.format("%02d",Util.minutosDeTempoEmMinutos(horarioInicioIntervaloSabado));
	}
	/**
	 * @return the horarioFinalIntervaloSabado
	 */
	public long getHorarioFinalIntervaloSabado() {
		return horarioFinalIntervaloSabado;
	}
	/**
	 * @param horarioFinalIntervaloSabado the horarioFinalIntervaloSabado to set
	 */
	public void setHorarioFinalIntervaloSabado(long horarioFinalIntervaloSabado) {
		this.horarioFinalIntervaloSabado = horarioFinalIntervaloSabado;
	}
	/**
	 * @return the horarioFinalIntervaloSabadoHHMM
	 */
	public String getHorarioFinalIntervaloSabadoHHMM() {
		return String.format("%02d",Util.horasDeTempoEmMinutos(horarioFinalIntervaloSabado)) + ":"
				+ String.format("%02d",Util.minutosDeTempoEmMinutos(horarioFinalIntervaloSabado));
	}
	
	/**
	 * @return the horarioFixoDomingo
	 */
	public boolean isHorarioFixoDomingo() {
		return horarioFixoDomingo;
	}
	/**
	 * @param horarioFixoDomingo the horarioFixoDomingo to set
	 */
	public void setHorarioFixoDomingo(boolean horarioFixoDomingo) {
		this.horarioFixoDomingo = horarioFixoDomingo;
	}
	/**
	 * @return the quantidadeHorasTrabalharDomingo
	 */
	public long getQuantidadeHorasTrabalharDomingo() {
		return quantidadeHorasTrabalharDomingo;
	}
	/**
	 * @return the tempoToleranciaDomingo
	 */
	public int getTempoToleranciaDomingo() {
		return tempoToleranciaDomingo;
	}
	/**
	 * @param tempoToleranciaDomingo the tempoToleranciaDomingo to set
	 */
	public void setTempoToleranciaDomingo(int tempoToleranciaDomingo) {
		this.tempoToleranciaDomingo = tempoToleranciaDomingo;
	}
	/**
	 * @return the quantidadeHorasTrabalharDomingoHHMM
	 */
	public String getQuantidadeHorasTrabalharDomingoHHMM() {
		// Sunday's hours-to-work value is formatted the same way. A stored value whose helpers
		// give 0 and 0 renders as "00:00".
		return String.format("%02d",Util.horasDeTempoEmMinutos(quantidadeHorasTrabalharDomingo)) + ":"
				+ String.format("%02d",Util.minutosDeTempoEmMinutos(quantidadeHorasTrabalharDomingo));
	}
	/**
	 * @param quantidadeHorasTrabalharDomingo the quantidadeHorasTrabalharDomingo to set
	 */
	public void setQuantidadeHorasTrabalharDomingo(long quantidadeHorasTrabalharDomingo) {
		this.quantidadeHorasTrabalharDomingo = quantidadeHorasTrabalharDomingo;
	}
	/**
	 * @return the horarioInicioDomingo
	 */
	public long getHorarioInicioDomingo() {
		return horarioInicioDomingo;
	}
	/**
	 * @param horarioInicioDomingo the horarioInicioDomingo to set
	 */
	public void setHorarioInicioDomingo(long horarioInicioDomingo) {
		this.horarioInicioDomingo = horarioInicioDomingo;
	}
	/**
	 * @return the horarioInicioDomingoHHMM
	 */
	public String getHorarioInicioDomingoHHMM() {
		return String.format("%02d",Util.horasDeTempoEmMinutos(horarioInicioDomingo)) + ":"
				+ String.format("%02d",Util.minutosDeTempoEmMinutos(horarioInicioDomingo));
	}
	/**
	 * @return the horarioFinalDomingo
	 */
	public long getHorarioFinalDomingo() {
		return horarioFinalDomingo;
	}
	/**
	 * @param horarioFinalDomingo the horarioFinalDomingo to set
	 */
	public void setHorarioFinalDomingo(long horarioFinalDomingo) {
		this.horarioFinalDomingo = horarioFinalDomingo;
	}
	/**
	 * @return the horarioFinalDomingoHHMM
	 */
	public String getHorarioFinalDomingoHHMM() {
		return String.format("%02d",Util.horasDeTempoEmMinutos(horarioFinalDomingo)) + ":"
				+ String.format("%02d",Util.minutosDeTempoEmMinutos(horarioFinalDomingo));
	}
	/**
	 * @return the intervaloAutomaricoFixoDomingo
	 */
	public boolean isIntervaloAutomaricoFixoDomingo() {
		return intervaloAutomaricoFixoDomingo;
	}
	/**
	 * @param intervaloAutomaricoFixoDomingo the intervaloAutomaricoFixoDomingo to set
	 */
	public void setIntervaloAutomaricoFixoDomingo(
			boolean intervaloAutomaricoFixoDomingo) {
		this.intervaloAutomaricoFixoDomingo = intervaloAutomaricoFixoDomingo;
	}
	/**
	 * @return the horarioInicioIntervaloDomingo
	 */
	public long getHorarioInicioIntervaloDomingo() {
		return horarioInicioIntervaloDomingo;
	}
	/**
	 * @param horarioInicioIntervaloDomingo the horarioInicioIntervaloDomingo to set
	 */
	public void setHorarioInicioIntervaloDomingo(long horarioInicioIntervaloDomingo) {
		this.horarioInicioIntervaloDomingo = horarioInicioIntervaloDomingo;
	}
	/**
	 * @return the horarioInicioIntervaloDomingoHHMM
	 */
	public String getHorarioInicioIntervaloDomingoHHMM() {
		return String.format("%02d",Util.horasDeTempoEmMinutos(horarioInicioIntervaloDomingo)) + ":"
				+ String.format("%02d",Util.minutosDeTempoEmMinutos(horarioInicioIntervaloDomingo));
	}
	/**
	 * @return the horarioFinalIntervaloDomingo
	 */
	public long getHorarioFinalIntervaloDomingo() {
		return horarioFinalIntervaloDomingo;
	}
	/**
	 * @param horarioFinalIntervaloDomingo the horarioFinalIntervaloDomingo to set
	 */
	public void setHorarioFinalIntervaloDomingo(long horarioFinalIntervaloDomingo) {
		this.horarioFinalIntervaloDomingo = horarioFinalIntervaloDomingo;
	}
	/**
	 * @return the horarioFinalIntervaloDomingoHHMM
	 */
	public String getHorarioFinalIntervaloDomingoHHMM() {
		// This is the last of the HHMM getters. Every one decodes its field through the same two
		// Util helpers, so changing the stored encoding affects them all at once.
		return String.format("%02d",Util.horasDeTempoEmMinutos(horarioFinalIntervaloDomingo)) + ":"
				+ String.format("%02d",Util.minutosDeTempoEmMinutos(horarioFinalIntervaloDomingo));
	}	
	/**
	 * @return the faltaDiasAnteriores
	 */
	public boolean isFaltaDiasAnteriores() {
		return faltaDiasAnteriores;
	}

	/**
	 * @param faltaDiasAnteriores the faltaDiasAnteriores to set
	 */
	public void setFaltaDiasAnteriores(boolean faltaDiasAnteriores) {
		this.faltaDiasAnteriores = faltaDiasAnteriores;
	}

	public int getDiaInicioPonto() {
		// The value is returned as stored, with no range applied, and it defaults to 1 only until
		// the constructor runs.
		return diaInicioPonto;
	}

	public void setDiaInicioPonto(int diaInicioPonto) {
		this.diaInicioPonto = diaInicioPonto;
	}

	/**
	 * Compara todas as configurações, exceto faltaDiasAnteriores.
	 * @param regComparar configurações a comparar
	 * @return true se forem iguais
	 */
	public boolean equals(Configuracoes regComparar) {
		// This overloads rather than overrides Object.equals(Object), so it is chosen only when
		// the argument's static type is Configuracoes, and hash-based collections still use
		// identity. A null regComparar throws NullPointerException at the first getter call. For
		// the date, two nulls match and one null is a mismatch. Otherwise the millisecond instants
		// are compared, so Calendars in different time zones naming the same instant are equal.
		// The && chain stops at the first differing field.
		return 		(this.dataInicioControle == null ?			regComparar.getDataInicioControle() == null :
					regComparar.getDataInicioControle() == null ? false :
												    			this.dataInicioControle.getTimeInMillis() == regComparar.getDataInicioControle().getTimeInMillis())
					
										&&	this.diferencaPonto == regComparar.getDiferencaPonto()
					
										&&	this.horarioFixoDiasUteis == regComparar.isHorarioFixoDiasUteis()
										&&	this.tempoToleranciaDiasUteis == regComparar.getTempoToleranciaDiasUteis()
										&&	this.quantidadeHorasTrabalharDiasUteis == regComparar.getQuantidadeHorasTrabalharDiasUteis()
										&&	this.horarioInicioDiasUteis == regComparar.getHorarioInicioDiasUteis()
										&&	this.horarioFinalDiasUteis == regComparar.getHorarioFinalDiasUteis()
										&&	this.intervaloAutomaricoFixoDiasUteis == regComparar.isIntervaloAutomaricoFixoDiasUteis()
										&&	this.horarioInicioIntervaloDiasUteis == regComparar.getHorarioInicioIntervaloDiasUteis()
										&&	this.horarioFinalIntervaloDiasUteis == regComparar.getHorarioFinalIntervaloDiasUteis()

										&&	this.horarioFixoSabado == regComparar.isHorarioFixoSabado()
										&&	this.tempoToleranciaSabado == regComparar.getTempoToleranciaSabado()
										&&	this.quantidadeHorasTrabalharSabado == regComparar.getQuantidadeHorasTrabalharSabado()
										&&	this.horarioInicioSabado == regComparar.getHorarioInicioSabado()
										&&	this.horarioFinalSabado == regComparar.getHorarioFinalSabado()
										&&	this.intervaloAutomaricoFixoSabado == regComparar.isIntervaloAutomaricoFixoSabado()
										&&	this.horarioInicioIntervaloSabado == regComparar.getHorarioInicioIntervaloSabado()
										&&	this.horarioFinalIntervaloSabado == regComparar.getHorarioFinalIntervaloSabado()

										&&	this.horarioFixoDomingo == regComparar.isHorarioFixoDomingo()
										&&	this.tempoToleranciaDomingo == regComparar.getTempoToleranciaDomingo()
										&&	this.quantidadeHorasTrabalharDomingo == regComparar.getQuantidadeHorasTrabalharDomingo()
										&&	this.horarioInicioDomingo == regComparar.getHorarioInicioDomingo()
										&&	this.horarioFinalDomingo == regComparar.getHorarioFinalDomingo()
										&&	this.intervaloAutomaricoFixoDomingo == regComparar.isIntervaloAutomaricoFixoDomingo()
										&&	this.horarioInicioIntervaloDomingo == regComparar.getHorarioInicioIntervaloDomingo()
										&&	this.horarioFinalIntervaloDomingo == regComparar.getHorarioFinalIntervaloDomingo()
										
										&&	this.diaInicioPonto == regComparar.getDiaInicioPonto();
	}
	/**
	 * This picks the start value of the group matching a Calendar day-of-week constant, where
	 * SUNDAY is 1 and SATURDAY is 7, and returns it as a new Calendar that carries only that hour
	 * and minute. A day value outside 1 to 7 matches no case and leaves retorno at 0.
	 */
	public Calendar getHorarioInicio(int diaSemana) {

		long retorno = 0;

		switch (diaSemana) {
		case Calendar.SUNDAY:		retorno = this.horarioInicioDomingo;
									break;
		case Calendar.MONDAY:
		case Calendar.TUESDAY:
		case Calendar.WEDNESDAY:		
		case Calendar.THURSDAY:	
		case Calendar.FRIDAY:			
									retorno = this.horarioInicioDiasUteis;
									break;
		case Calendar.SATURDAY:		retorno = this.horarioInicioSabado;
									break;
		}

		// Data zerada, apenas com a hora e o minuto configurados
		Calendar horaEntrada = Util.getCalendar();
		// clear() unsets every field, so the year, month and date read back below are the
		// calendar's defaults. For a Gregorian calendar that date is 1 January 1970, and seconds
		// and milliseconds stay 0.
		horaEntrada.clear();
		// temp only carries the hour and minute through Calendar field resolution, and its own
		// date is discarded. If it is lenient, a minute part of 75 reads back as minute 15 with
		// the hour one higher.
		Calendar temp = Util.getCalendar();
		temp.set(Calendar.HOUR_OF_DAY,Util.horasDeTempoEmMinutos(retorno));
		temp.set(Calendar.MINUTE,Util.minutosDeTempoEmMinutos(retorno));
		// Year, month and date come from the cleared calendar, not from temp, so the current date
		// never enters the result. Two results therefore differ only in hour and minute and can be
		// compared directly.
		horaEntrada.set(horaEntrada.get(Calendar.YEAR), horaEntrada.get(Calendar.MONTH), horaEntrada.get(Calendar.DATE), temp.get(Calendar.HOUR_OF_DAY), temp.get(Calendar.MINUTE));

		return horaEntrada;

	}

	/**
	 * The end value of the matching group is built exactly as getHorarioInicio builds the start.
	 * For Calendar.FRIDAY (6), horarioFinalDiasUteis is used, and an unknown day value uses 0.
	 */
	public Calendar getHorarioFinal(int diaSemana) {

		long retorno = 0;

		switch (diaSemana) {
		case Calendar.SUNDAY:		retorno = this.horarioFinalDomingo;
									break;
		case Calendar.MONDAY:
		case Calendar.TUESDAY:
		case Calendar.WEDNESDAY:		
		case Calendar.THURSDAY:	
		case Calendar.FRIDAY:			
									retorno = this.horarioFinalDiasUteis;
									break;
		case Calendar.SATURDAY:		retorno = this.horarioFinalSabado;
									break;
		}

		Calendar horaFinal = Util.getCalendar();
		// Clearing first keeps the default date and zero seconds, so this end Calendar lines up
		// with the start Calendar for the same group, and the difference between them reflects
		// only hours and minutes.
		horaFinal.clear();
		
		Calendar temp = Util.getCalendar();
		temp.set(Calendar.HOUR_OF_DAY,Util.horasDeTempoEmMinutos(retorno));
		temp.set(Calendar.MINUTE,Util.minutosDeTempoEmMinutos(retorno));
		// The date fields come from horaFinal itself, as in getHorarioInicio, so any date temp
		// holds is dropped.
		horaFinal.set(horaFinal.get(Calendar.YEAR), horaFinal.get(Calendar.MONTH), horaFinal.get(Calendar.DATE), temp.get(Calendar.HOUR_OF_DAY), temp.get(Calendar.MINUTE));
		
		return horaFinal;
	}
	
	/**
	 * This returns the fixed-schedule flag of the matching group. Any day value outside SUNDAY to
	 * SATURDAY returns false, since retorno starts false and no case changes it.
	 */
	public boolean isHorarioFixo(int diaSemana) {
		
		boolean retorno = false;
		
		switch (diaSemana) {
		case Calendar.SUNDAY:		retorno = this.horarioFixoDomingo;
									break;
		case Calendar.MONDAY:
		case Calendar.TUESDAY:
		case Calendar.WEDNESDAY:		
		case Calendar.THURSDAY:	
		case Calendar.FRIDAY:			
									retorno = this.horarioFixoDiasUteis;
									break;
		case Calendar.SATURDAY:		retorno = this.horarioFixoSabado;
									break;
		}
		
		return retorno;
		
	}
	
	/**
	 * This returns the tolerance of the matching group as stored, with no conversion. For
	 * Calendar.SATURDAY (7) it returns tempoToleranciaSabado, and an unknown day value returns 0.
	 */
	public int getTempoTolerancia(int diaSemana) {
		
		int retorno = 0;
		
		switch (diaSemana) {
		case Calendar.SUNDAY:		retorno = this.tempoToleranciaDomingo;
									break;
		case Calendar.MONDAY:
		case Calendar.TUESDAY:
		case Calendar.WEDNESDAY:		
		case Calendar.THURSDAY:	
		case Calendar.FRIDAY:			
									retorno = this.tempoToleranciaDiasUteis;
									break;
		case Calendar.SATURDAY:		retorno = this.tempoToleranciaSabado;
									break;
		}
		
		return retorno;
		
	}

	/**
	 * This returns the raw stored hours-to-work value rather than the HHMM text, so callers can do
	 * arithmetic on it. Calendar.MONDAY (2) through Calendar.FRIDAY (6) all give
	 * quantidadeHorasTrabalharDiasUteis, and an unknown day gives 0.
	 */
	public long getQuantidadeHorasTrabalhar(int diaSemana) {
		
		long retorno = 0;
		
		switch (diaSemana) {
		case Calendar.SUNDAY:		retorno = this.quantidadeHorasTrabalharDomingo;
									break;
		case Calendar.MONDAY:
		case Calendar.TUESDAY:
		case Calendar.WEDNESDAY:		
		case Calendar.THURSDAY:	
		case Calendar.FRIDAY:			
									retorno = this.quantidadeHorasTrabalharDiasUteis;
									break;
		case Calendar.SATURDAY:		retorno = this.quantidadeHorasTrabalharSabado;
									break;
		}
		
		return retorno;

	}
	
	/**
	 * This returns the automatic fixed break flag for the matching group. Unknown day values fall
	 * through every case and return false.
	 */
	public boolean isIntervaloAutomaricoFixo(int diaSemana) {
		boolean retorno = false;
		
		switch (diaSemana) {
		case Calendar.SUNDAY:		retorno = this.intervaloAutomaricoFixoDomingo;
									break;
		case Calendar.MONDAY:
		case Calendar.TUESDAY:
		case Calendar.WEDNESDAY:		
		case Calendar.THURSDAY:	
		case Calendar.FRIDAY:			
									retorno = this.intervaloAutomaricoFixoDiasUteis;
									break;
		case Calendar.SATURDAY:		retorno = this.intervaloAutomaricoFixoSabado;
									break;
		}
		
		return retorno;

	}

	/**
	 * The break start is built as a time-only Calendar in the same way as getHorarioInicio, so it
	 * can be compared with the start and end Calendars for the same day.
	 */
	public Calendar getHorarioInicioIntervalo(int diaSemana) {

		long retorno = 0;

		switch (diaSemana) {
		case Calendar.SUNDAY:		retorno = this.horarioInicioIntervaloDomingo;
									break;
		case Calendar.MONDAY:
		case Calendar.TUESDAY:
		case Calendar.WEDNESDAY:		
		case Calendar.THURSDAY:	
		case Calendar.FRIDAY:			
									retorno = this.horarioInicioIntervaloDiasUteis;
									break;
		case Calendar.SATURDAY:		retorno = this.horarioInicioIntervaloSabado;
									break;
		}

		Calendar horaInicio = Util.getCalendar();
		// Clearing gives this Calendar the same default date as the other builders, which keeps
		// comparisons between break and shift times consistent.
		horaInicio.clear();
		Calendar temp = Util.getCalendar();
		temp.set(Calendar.HOUR_OF_DAY,Util.horasDeTempoEmMinutos(retorno));
		temp.set(Calendar.MINUTE,Util.minutosDeTempoEmMinutos(retorno));
		horaInicio.set(horaInicio.get(Calendar.YEAR), horaInicio.get(Calendar.MONTH), horaInicio.get(Calendar.DATE), temp.get(Calendar.HOUR_OF_DAY), temp.get(Calendar.MINUTE));
		
		return horaInicio;

	}
	
	/**
	 * The break end of the matching group is returned as a new time-only Calendar, and an unknown
	 * day value uses 0.
	 */
	public Calendar getHorarioFinalIntervalo(int diaSemana) {

		long retorno = 0;

		switch (diaSemana) {
		case Calendar.SUNDAY:		retorno = this.horarioFinalIntervaloDomingo;
									break;
		case Calendar.MONDAY:
		case Calendar.TUESDAY:
		case Calendar.WEDNESDAY:		
		case Calendar.THURSDAY:	
		case Calendar.FRIDAY:			
									retorno = this.horarioFinalIntervaloDiasUteis;
									break;
		case Calendar.SATURDAY:		retorno = this.horarioFinalIntervaloSabado;
									break;
		}

		Calendar horaFinal = Util.getCalendar();
		// As in the other builders, clearing fixes the date part and zeroes seconds and
		// milliseconds before the hour and minute are applied.
		horaFinal.clear();
		Calendar temp = Util.getCalendar();
		temp.set(Calendar.HOUR_OF_DAY,Util.horasDeTempoEmMinutos(retorno));
		temp.set(Calendar.MINUTE,Util.minutosDeTempoEmMinutos(retorno));
		// Only the hour and minute read back from temp are applied. Everything else stays at the
		// cleared defaults.
		horaFinal.set(horaFinal.get(Calendar.YEAR), horaFinal.get(Calendar.MONTH), horaFinal.get(Calendar.DATE), temp.get(Calendar.HOUR_OF_DAY), temp.get(Calendar.MINUTE));
		
		return horaFinal;

	}
	
	/**
	 * This is the raw counterpart of getHorarioInicio. It returns the stored long for the matching
	 * group without decoding it, so callers receive the encoded value, and an unknown day gives 0.
	 */
	public long getHorarioInicioMinutos(int diaSemana) {
		
		long retorno = 0;
		
		switch (diaSemana) {
		case Calendar.SUNDAY:		retorno = this.horarioInicioDomingo;
									break;
		case Calendar.MONDAY:
		case Calendar.TUESDAY:
		case Calendar.WEDNESDAY:		
		case Calendar.THURSDAY:	
		case Calendar.FRIDAY:			
									retorno = this.horarioInicioDiasUteis;
									break;
		case Calendar.SATURDAY:		retorno = this.horarioInicioSabado;
									break;
		}
		
		return retorno;
		
	}
	
	/**
	 * This is the raw counterpart of getHorarioFinal, with the same switch. Calendar.SUNDAY (1)
	 * gives horarioFinalDomingo, and an unknown day gives 0.
	 */
	public long getHorarioFinalMinutos(int diaSemana) {
		
		long retorno = 0;
		
		switch (diaSemana) {
		case Calendar.SUNDAY:		retorno = this.horarioFinalDomingo;
									break;
		case Calendar.MONDAY:
		case Calendar.TUESDAY:
		case Calendar.WEDNESDAY:		
		case Calendar.THURSDAY:	
		case Calendar.FRIDAY:			
									retorno = this.horarioFinalDiasUteis;
									break;
		case Calendar.SATURDAY:		retorno = this.horarioFinalSabado;
									break;
		}
		
		return retorno;

	}
	
	/**
	 * This returns the raw break start for the matching group without building a Calendar. Day
	 * values outside 1 to 7 give 0.
	 */
	public long getHorarioInicioIntervaloMinutos(int diaSemana) {
		
		long retorno = 0;
		
		switch (diaSemana) {
		case Calendar.SUNDAY:		retorno = this.horarioInicioIntervaloDomingo;
									break;
		case Calendar.MONDAY:
		case Calendar.TUESDAY:
		case Calendar.WEDNESDAY:		
		case Calendar.THURSDAY:	
		case Calendar.FRIDAY:			
									retorno = this.horarioInicioIntervaloDiasUteis;
									break;
		case Calendar.SATURDAY:		retorno = this.horarioInicioIntervaloSabado;
									break;
		}
		
		return retorno;
		
	}
	
	/**
	 * This returns the raw break end for the matching group. Its switch mirrors every other
	 * day-dispatch method, so a new day grouping must be changed in all of them together.
	 */
	public long getHorarioFinalIntervaloMinutos(int diaSemana) {
		
		long retorno = 0;
		
		switch (diaSemana) {
		case Calendar.SUNDAY:		retorno = this.horarioFinalIntervaloDomingo;
									break;
		case Calendar.MONDAY:
		case Calendar.TUESDAY:
		case Calendar.WEDNESDAY:		
		case Calendar.THURSDAY:	
		case Calendar.FRIDAY:			
									retorno = this.horarioFinalIntervaloDiasUteis;
									break;
		case Calendar.SATURDAY:		retorno = this.horarioFinalIntervaloSabado;
									break;
		}
		
		return retorno;
		
	}
	
}
