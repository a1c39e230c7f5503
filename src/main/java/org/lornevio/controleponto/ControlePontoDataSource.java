/*
 * Stores time-clock records (REGISTROS), their breaks (INTERVALO) and a settings row
 * (CONFIGURACOES) in SQLite, and maps rows back into Registro, Intervalo and Configuracoes
 * objects. Callers must call open() first, because every method works through the one database
 * handle it sets. The record write paths run their checks first: same-day, open-record and overlap
 * tests, built by comparing ISO8601 text. Inserts then run inside a transaction that may first add
 * absence records for skipped days, through verificarFaltas and registrarCompleto. Reads rebuild
 * each record with its active breaks. The report queries sum stored worked and bank time per month
 * or year, and shift the periods when the global pay-period start day is above 1.
 */
package org.lornevio.controleponto;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;

import org.lornevio.controleponto.excecoes.ExcecaoSalvandoConfiguracoes;
import org.lornevio.controleponto.excecoes.ExcecaoSalvandoIntervalo;
import org.lornevio.controleponto.excecoes.ExcecaoSalvandoRegistroPonto;

/**
 * Holds one helper and one database handle. The handle stays null until open() runs, so every
 * other method needs a prior open().
 */
public class ControlePontoDataSource {

	// Database fields
	private SQLiteDatabase database;
	private MySQLiteHelper dbHelper;
	/**
	 * Projection for the query() reads. cursorToRegistro looks columns up by name, so it also
	 * works with the SELECT * raw queries, and any column it reads must be listed here as well.
	 */
	private String[] allColumnsRegistros = { "_id",
			"data_entrada", "data_registro_entrada",
			"data_saida", "data_registro_saida", "nota",
			"abonar_entrada", "abonar_saida", "feriado",
			"sem_intervalo", "intervalo_diferenciado", "tempo_intervalo_diferenciado",
			"TEMPO_BANCO", "TEMPO_TRABALHADO", "FALTA",
			"TEMPO_TOLERANCIA", "DIFERENCA_PONTO", "HORARIO_FIXO", "QTD_HORAS_TRABALHAR",
			"HORARIO_INICIO", "HORARIO_FINAL",
			"INTERVALO_AUTOMATICO", "HORARIO_INICIO_INTERVALO",
			"HORARIO_FINAL_INTERVALO"
	};
	/**
	 * Projection for reading a break back by rowid. ATIVO is left out because cursorToIntervalor
	 * never reads it.
	 */
	private String[] allColumnsIntervalo = { "ID_INTERVALO",
			"DATA_INICIO", "DATA_FINAL",
			"ID_REGISTRO"
	};
	/**
	 * Kept for the resource strings used as exception messages, and passed to
	 * GenericActivity.calcularTempoBanco.
	 */
	private Context mContext;
	/**
	 * Only builds the helper; no database is opened until open() is called.
	 */
	public ControlePontoDataSource(Context context) {
		dbHelper = new MySQLiteHelper(context);
		mContext = context;
	}

	public void open() throws SQLException {
		database = dbHelper.getWritableDatabase();
		if(!database.isReadOnly()){database.execSQL("PRAGMA foreign_keys=ON;");}
	}
	

	/**
	 * Closes through the helper. The database field is not cleared, so open() must run again
	 * before any further use.
	 */
	public void close() {
		dbHelper.close();
	}
	
	public void reOpen(){
		if(database.isOpen()){
			close();
		}
		
		open();
	};

	/**
	 * Adds absence records for scheduled days between the last stored record and the day being
	 * registered. This happens only when the global configuracoesGerias enables it. The schedule
	 * values for each day come from the configuracoes argument, not from the global settings.
	 */
	private void verificarFaltas(Calendar dataRegistro, Configuracoes configuracoes) throws ExcecaoSalvandoRegistroPonto, ExcecaoSalvandoIntervalo{
		if(GenericActivity.configuracoesGerias.isFaltaDiasAnteriores()){
			Registro regUltimo = this.getUltimoRegistroAntesData(dataRegistro);
			// With no earlier record, the scan starts at the configured control start date.
			// Cloning keeps the day-by-day add below from moving the stored setting.
			Calendar dataInicial = (Calendar) configuracoes.getDataInicioControle().clone();
			if(regUltimo!=null){
				// The scan resumes the day after the previous record's exit, or after its entry
				// when that record is still open. The result is cut to midnight so the loop
				// compares whole days; for example, an exit late on day 9 gives a start of day 10
				// at 00:00.
				Calendar dataInicialTemp = regUltimo.getDataEntrada();
				if(regUltimo.getDataSaida()!=null){
					dataInicialTemp = regUltimo.getDataSaida();
				}
				dataInicialTemp.add(Calendar.DATE, 1);
				dataInicial = new GregorianCalendar(dataInicialTemp.get(Calendar.YEAR), dataInicialTemp.get(Calendar.MONTH), dataInicialTemp.get(Calendar.DAY_OF_MONTH));
			}
		
			// Midnight of the new record's day. The strict > in the loop keeps that day out of the
			// fill, because the caller is about to store it.
			Calendar dataFinal = new GregorianCalendar(dataRegistro.get(Calendar.YEAR), dataRegistro.get(Calendar.MONTH), dataRegistro.get(Calendar.DAY_OF_MONTH)); 
			
			// Days after the current moment are never filled, even when the record being saved is
			// dated later.
			Calendar hoje = Calendar.getInstance();
		
			// Example: previous exit on day 9 and new entry on day 12. Days 10 and 11 are
			// examined; day 12 is not.
			while((dataFinal.getTimeInMillis() > dataInicial.getTimeInMillis()) && (dataInicial.getTimeInMillis() <= hoje.getTimeInMillis() ) ){
				// Only days with a fixed schedule or a non-zero hour quota can produce an absence.
				if(configuracoes.isHorarioFixo(dataInicial.get(Calendar.DAY_OF_WEEK)) || configuracoes.getQuantidadeHorasTrabalhar(dataInicial.get(Calendar.DAY_OF_WEEK)) != 0){
					
					// Builds the absence record. Entry and exit are both the scanned midnight, as
					// one shared Calendar object; FALTA is true; worked and bank time start at 0.
					// The day's schedule is copied from the settings by day of week.
					Registro regIncluir = new Registro(0, dataInicial, Calendar.getInstance(), dataInicial,
							Calendar.getInstance(), false,false, "", false, 
							false, false, 0, 0, 0, true, configuracoes.getTempoTolerancia(dataInicial.get(Calendar.DAY_OF_WEEK)), 
							configuracoes.isHorarioFixo(dataInicial.get(Calendar.DAY_OF_WEEK)), configuracoes.getQuantidadeHorasTrabalhar(dataInicial.get(Calendar.DAY_OF_WEEK)), 
							configuracoes.getHorarioInicioMinutos(dataInicial.get(Calendar.DAY_OF_WEEK)), configuracoes.getHorarioFinalMinutos(dataInicial.get(Calendar.DAY_OF_WEEK)),
							configuracoes.isIntervaloAutomaricoFixo(dataInicial.get(Calendar.DAY_OF_WEEK)), configuracoes.getHorarioInicioIntervaloMinutos(dataInicial.get(Calendar.DAY_OF_WEEK)), 
							configuracoes.getHorarioFinalIntervaloMinutos(dataInicial.get(Calendar.DAY_OF_WEEK)), null);
					
					// Computes worked and bank time for the built day before deciding whether to
					// store it.
					GenericActivity.calcularTempoBanco(regIncluir, mContext);
					if(regIncluir.getTempoTrabalhado() > 0 || regIncluir.getTempoBanco() != 0) { //incluir somente se houver valor	
						// Stored without breaks, inside the caller's transaction.
						// registrarCompleto runs its own checks and may throw, which aborts the
						// caller's whole save. regIncluir shares the dataInicial object, so this
						// insert has to finish before the add below moves the day.
						registrarCompleto(regIncluir, false, configuracoes);
						// Marks the monthly list for reload because new rows now exist.
						ControlePontoAPP.setRecarregaListViewPontosMensal(true);
					}
										
				}
				
				dataInicial.add(Calendar.DATE, 1);
			}
		
		}
	}
	/**
	 * Creates a record that has only an entry time. The order of the checks decides which error
	 * the user sees: missing entry; a record already on that day, with the holiday message when
	 * that record is a holiday; another record still open; and last, an entry that falls inside a
	 * closed record.
	 */
	public Registro registarEntrada(Registro reg, Configuracoes configuracoesAtuais) throws ExcecaoSalvandoRegistroPonto, ExcecaoSalvandoIntervalo{
		
		
		if(reg.getDataEntrada() == null){
			throw new ExcecaoSalvandoRegistroPonto(mContext.getResources().getText(R.string.erro_data_entrada_obrigatorio).toString(), null);
		}
		
		
		// A missing registration time defaults to now.
		if(reg.getDataRegistroEntrada() == null){
			reg.setDataRegistroEntrada(Calendar.getInstance());
		}
		
		// Long.MIN_VALUE makes verificarDia skip the id exclusion, so any record on the same
		// calendar day counts.
		Registro registroConsulta = verificarDia(Long.MIN_VALUE, reg.getDataEntrada());
		if(registroConsulta != null){
			if(registroConsulta.isFeriado()){
				throw new ExcecaoSalvandoRegistroPonto(mContext.getResources().getText(R.string.erro_existe_registro_dia_feriado).toString(), null);
			}else{
				throw new ExcecaoSalvandoRegistroPonto(mContext.getResources().getText(R.string.erro_existe_registro_dia).toString(), null);
			}
				
		}
			
		
		if(verificarRegistroAberto()){
			throw new ExcecaoSalvandoRegistroPonto(mContext.getResources().getText(R.string.erro_existe_registro_aberto).toString(), null);
		}
		if (verificarIntercalado(reg.getDataEntrada()) != null) {
			throw new ExcecaoSalvandoRegistroPonto(mContext.getResources().getText(R.string.erro_existe_registro_intercalado_total).toString(), null);
		}

		long insertId = 0;
		// The absence fill and the insert share one transaction, so a failure in either leaves no
		// partial rows. endTransaction in finally rolls back unless setTransactionSuccessful was
		// reached.
		this.database.beginTransaction();
		try {
			this.verificarFaltas(reg.getDataEntrada(), configuracoesAtuais);
			ContentValues values = new ContentValues();
			values.put("data_entrada", ISO8601.fromCalendar(reg.getDataEntrada()));
			values.put("data_registro_entrada", ISO8601.fromCalendar(reg.getDataRegistroEntrada()));
			// A new entry is never an absence. Exit, totals and flags stay unset until
			// registarSaida or a full rewrite fills them.
			values.put("FALTA", false);
			
			// Stores on the row a snapshot of the schedule for the entry's day of week. Later
			// edits to the settings reach this row only when it is written again.
			values.put("TEMPO_TOLERANCIA", configuracoesAtuais.getTempoTolerancia(reg.getDataEntrada().get(Calendar.DAY_OF_WEEK)));
			values.put("HORARIO_FIXO", configuracoesAtuais.isHorarioFixo(reg.getDataEntrada().get(Calendar.DAY_OF_WEEK)));
			values.put("QTD_HORAS_TRABALHAR", configuracoesAtuais.getQuantidadeHorasTrabalhar(reg.getDataEntrada().get(Calendar.DAY_OF_WEEK)));
			values.put("HORARIO_INICIO", configuracoesAtuais.getHorarioInicioMinutos(reg.getDataEntrada().get(Calendar.DAY_OF_WEEK)));
			values.put("HORARIO_FINAL", configuracoesAtuais.getHorarioFinalMinutos(reg.getDataEntrada().get(Calendar.DAY_OF_WEEK)));
			values.put("INTERVALO_AUTOMATICO", configuracoesAtuais.isIntervaloAutomaricoFixo(reg.getDataEntrada().get(Calendar.DAY_OF_WEEK)));
			values.put("HORARIO_INICIO_INTERVALO", configuracoesAtuais.getHorarioInicioIntervaloMinutos(reg.getDataEntrada().get(Calendar.DAY_OF_WEEK)));
			values.put("HORARIO_FINAL_INTERVALO", configuracoesAtuais.getHorarioFinalIntervaloMinutos(reg.getDataEntrada().get(Calendar.DAY_OF_WEEK)));
			
			insertId = database.insert("REGISTROS", null,
					values);
			this.database.setTransactionSuccessful();
		}finally{
			this.database.endTransaction();
		}
		// Reads the row back by rowid after the commit, so the caller gets it as stored, including
		// the generated _id. If the insert returned -1, no row is found, and the mapping fails and
		// yields null.
		Cursor cursor = database.query("REGISTROS",
				allColumnsRegistros, "rowid = " + insertId, null, null, null, null);
		cursor.moveToFirst();
		Registro newRegistro = cursorToRegistro(cursor);
		cursor.close();
		return newRegistro;
	}

	

	/**
	 * Inserts a fully filled record; it is used both for user entries and for built absences. The
	 * row's schedule snapshot is taken from reg itself, and conf is used only for the absence
	 * fill.
	 */
	public Registro registrarCompleto(Registro reg, boolean salvarIntervalos, Configuracoes conf)
			throws ExcecaoSalvandoRegistroPonto, ExcecaoSalvandoIntervalo{

		// Rejects a record whose entry or exit falls inside another record, or one that encloses
		// another record's entry.
		if (verificarIntercaladoTotalRegistro(reg) != null) {
			throw new ExcecaoSalvandoRegistroPonto(mContext.getResources().getText(R.string.erro_existe_registro_intercalado_total).toString(), reg);
		}
		// reg.getId() is normally 0 for a new record, and verificarDia excludes only ids above
		// zero, so any record on the same day blocks the insert.
		Registro registroConsulta = this.verificarDia(reg.getId(), reg.getDataEntrada());
		
		if(registroConsulta != null){
			if(registroConsulta.isFeriado()){
				throw new ExcecaoSalvandoRegistroPonto(mContext.getResources().getText(R.string.erro_existe_registro_dia_feriado).toString(), null);
			}else{
				throw new ExcecaoSalvandoRegistroPonto(mContext.getResources().getText(R.string.erro_existe_registro_dia).toString(), null);
			}
				
		}
		
		long insertId = 0;
		this.database.beginTransaction();
		try {
			// The fill runs before the insert and covers only days before this record's entry.
			this.verificarFaltas(reg.getDataEntrada(), conf);
			ContentValues values = new ContentValues();
			values.put("data_entrada", ISO8601.fromCalendar(reg.getDataEntrada()));
			// Unlike atualizarCompleto, both exit fields are written here without a null check.
			values.put("data_saida", ISO8601.fromCalendar(reg.getDataSaida()));
			values.put("data_registro_entrada", ISO8601.fromCalendar(reg.getDataRegistroEntrada()));
			values.put("data_registro_saida", ISO8601.fromCalendar(reg.getDataRegistroSaida()));
			values.put("abonar_entrada", reg.isAbonarEntrada());
			values.put("abonar_saida", reg.isAbonarSaida());
			values.put("nota", reg.getNota());
			values.put("feriado", reg.isFeriado());
			values.put("sem_intervalo", reg.isTrabalhadoSemIntervalo());
			values.put("intervalo_diferenciado", reg.isIntervaloDiferenciado());
			values.put("tempo_intervalo_diferenciado", reg.getTempoMinutosIntervaloDiferenciado());
			values.put("TEMPO_BANCO", reg.getTempoBanco());
			values.put("TEMPO_TRABALHADO", reg.getTempoTrabalhado());
			values.put("FALTA", reg.isFalta());
			
			values.put("TEMPO_TOLERANCIA", reg.getTempoTolerancia());
			values.put("HORARIO_FIXO", reg.isHorarioFixo());
			values.put("QTD_HORAS_TRABALHAR", reg.getQuantidadeHorasTrabalhar());
			values.put("HORARIO_INICIO", reg.getHorarioInicio());
			values.put("HORARIO_FINAL", reg.getHorarioFinal());
			values.put("INTERVALO_AUTOMATICO", reg.isIntervaloAutomaricoFixo());
			values.put("HORARIO_INICIO_INTERVALO", reg.getHorarioInicioIntervalo());
			values.put("HORARIO_FINAL_INTERVALO", reg.getHorarioFinalIntervalo());

			insertId = database.insert("REGISTROS", null,
					values);
			// The new id is set on reg before the breaks are saved, because new breaks take their
			// ID_REGISTRO from it.
			reg.setId(insertId);

			// A break validation error thrown here leaves the transaction unmarked, so the record
			// insert and any added absences roll back too.
			if (salvarIntervalos) {
				alterarIntervalos(reg.getId(),reg.getIntervalos());
			}
			
			this.database.setTransactionSuccessful();
		}finally{
			this.database.endTransaction();
		}

		Cursor cursor = database.query("REGISTROS",
				allColumnsRegistros, "rowid = " + insertId, null, null, null, null);
		cursor.moveToFirst();
		Registro newRegistro = cursorToRegistro(cursor);
		cursor.close();
		return newRegistro;

	}
	
	/**
	 * Runs inside the caller's transaction when registrarCompleto or atualizarCompleto call it.
	 * Validation only sees ATIVO = 1 rows. So each break is checked only against the breaks
	 * earlier in the list that are already active again or newly inserted, not against later ones.
	 */
	public void alterarIntervalos(long idRegistro, List<Intervalo> intervalos) throws ExcecaoSalvandoIntervalo{
		// marca todos como inativos; os que continuarem na lista são reativados e o restante é excluído
		ContentValues values = new ContentValues();
		values.put("ATIVO", false);
		database.update("INTERVALO",
				values, "ID_REGISTRO = " + String.valueOf(idRegistro) , null);
		
		if(intervalos != null ){
			for (Intervalo interv : intervalos) {
				// Id 0 marks a break that is not stored yet. Any other id is updated in place,
				// which also sets ATIVO back to 1.
				if(interv.getId() != 0){
					this.salvarIntervalo(interv);
				}else{
					interv.setIdRegistro(idRegistro);
					this.IncluirIntervalo(interv);
				}
			}
		}
		
		// Rows still inactive were dropped from the list. With a null list, every break of the
		// record is removed.
		database.delete("INTERVALO",
				"ATIVO = 0 and ID_REGISTRO = " + String.valueOf(idRegistro), null);
		
	}
	
	/**
	 * Rewrites an existing record's columns by _id, with the same overlap and same-day checks as
	 * registrarCompleto but no absence fill. verificarDia excludes reg's own id, so saving a
	 * record again on its own day passes. A same-day conflict always gets the generic message,
	 * even when the other record is a holiday.
	 */
	public void atualizarCompleto(Registro reg, boolean salvarIntervalos)
			throws ExcecaoSalvandoRegistroPonto, ExcecaoSalvandoIntervalo{
		if (verificarIntercaladoTotalRegistro(reg) != null) {
			throw new ExcecaoSalvandoRegistroPonto(mContext.getResources().getText(R.string.erro_existe_registro_intercalado_total).toString(), reg);
		}
		if(verificarDia(reg.getId(), reg.getDataEntrada()) != null){
			throw new ExcecaoSalvandoRegistroPonto(mContext.getResources().getText(R.string.erro_existe_registro_dia).toString(), reg);
		}
		
		ContentValues values = new ContentValues();
		values.put("data_entrada", ISO8601.fromCalendar(reg.getDataEntrada()));
		// A null exit field is left out of the update, so the stored value is kept rather than
		// cleared.
		if(reg.getDataSaida() != null){
			values.put("data_saida", ISO8601.fromCalendar(reg.getDataSaida()));
		}
		values.put("data_registro_entrada", ISO8601.fromCalendar(reg.getDataRegistroEntrada()));
		if(reg.getDataRegistroSaida() != null){
			values.put("data_registro_saida", ISO8601.fromCalendar(reg.getDataRegistroSaida()));
		}
		values.put("abonar_entrada", reg.isAbonarEntrada());
		values.put("abonar_saida", reg.isAbonarSaida());
		values.put("nota", reg.getNota());
		values.put("feriado", reg.isFeriado());
		values.put("sem_intervalo", reg.isTrabalhadoSemIntervalo());
		values.put("intervalo_diferenciado", reg.isIntervaloDiferenciado());
		values.put("tempo_intervalo_diferenciado", reg.getTempoMinutosIntervaloDiferenciado());
		values.put("TEMPO_BANCO", reg.getTempoBanco());
		values.put("TEMPO_TRABALHADO", reg.getTempoTrabalhado());
		values.put("FALTA", reg.isFalta());
		values.put("TEMPO_TOLERANCIA", reg.getTempoTolerancia());
		values.put("HORARIO_FIXO", reg.isHorarioFixo());
		values.put("QTD_HORAS_TRABALHAR", reg.getQuantidadeHorasTrabalhar());
		values.put("HORARIO_INICIO", reg.getHorarioInicio());
		values.put("HORARIO_FINAL", reg.getHorarioFinal());
		values.put("INTERVALO_AUTOMATICO", reg.isIntervaloAutomaricoFixo());
		values.put("HORARIO_INICIO_INTERVALO", reg.getHorarioInicioIntervalo());
		values.put("HORARIO_FINAL_INTERVALO", reg.getHorarioFinalIntervalo());
		
		// The record update and the break rewrite commit together or not at all.
		this.database.beginTransaction();
		try {
			database.update("REGISTROS", values, "_id = "+reg.getId(), null);
			if(salvarIntervalos){
				alterarIntervalos(reg.getId(),reg.getIntervalos());
			}
			
			this.database.setTransactionSuccessful();
		}finally{
			this.database.endTransaction();
		}
	}
	
	/**
	 * True when CONFIGURACOES holds at least one row.
	 */
	public boolean existeConfiguracoes(){
		boolean retorno  = false;
		Cursor cursor = database.rawQuery("SELECT * FROM CONFIGURACOES DESC LIMIT 1", null);
		cursor.moveToFirst();
		if(!cursor.isAfterLast()){
			retorno = true;
		}
		cursor.close();
		return retorno;
	}
	
	/**
	 * Reads one row of CONFIGURACOES. When there is none, or it fails to map, it returns unsaved
	 * defaults instead of null.
	 */
	public Configuracoes getConfiguracoes(){
		Configuracoes configuracoes = null;
		Cursor cursor = database.rawQuery("SELECT * FROM CONFIGURACOES DESC LIMIT 1", null);
		cursor.moveToFirst();
		if(!cursor.isAfterLast()){
			configuracoes = cursorToConfiguracoes(cursor);
		}
		
		if(configuracoes == null){
			// Default control start: the first day of the current month at 00:00:00.000.
			Calendar dataInicioControle = Calendar.getInstance();
			dataInicioControle.set(Calendar.DAY_OF_MONTH, 1);
			dataInicioControle.set(Calendar.HOUR_OF_DAY, 0);
			dataInicioControle.set(Calendar.MINUTE, 0);
			dataInicioControle.set(Calendar.SECOND, 0);
			dataInicioControle.set(Calendar.MILLISECOND, 0);
			// Defaults: every schedule value is 0 and every flag false for weekdays, Saturday and
			// Sunday. The absence fill is off, and the pay period starts on day 1; that last
			// argument matches DIA_INICIO_PONTO_MES in cursorToConfiguracoes.
			configuracoes = new Configuracoes(dataInicioControle, 0, false, 0, 0, 0, 0, false, 
					0, 0, false, 0, 0,0, 0, false, 0, 0, false, 
					0, 0,0, 0, false, 0, 0, false,1);
		}
		
		
		cursor.close();
		return configuracoes;
	}

	/**
	 * The checks run in order and the first failure throws. First, overlap with another active
	 * break of the same record. For a closed break, an end equal to or before the start is then
	 * rejected. An open break is instead rejected when any other active break of the record starts
	 * or ends at or after its start.
	 */
	public void validarIntervalo(Intervalo intervalo) throws ExcecaoSalvandoIntervalo {
		if(this.verificarIntercaladoTotalIntervalo(intervalo) != null){
			throw new ExcecaoSalvandoIntervalo(mContext.getResources().getText(R.string.erro_existe_intervalo_intercalado_total).toString(), intervalo);	
		}else if(intervalo.getDataFinal() != null){
			if(intervalo.getDataFinal().getTimeInMillis() == intervalo.getDataInicio().getTimeInMillis()){
				
				throw new ExcecaoSalvandoIntervalo(mContext.getResources().getText(R.string.mensagem_erro_intervalo_data_inicial_igual_final).toString(), intervalo);	
			}else if(intervalo.getDataFinal().getTimeInMillis() < intervalo.getDataInicio().getTimeInMillis()){
				throw new ExcecaoSalvandoIntervalo(mContext.getResources().getText(R.string.mensagem_erro_intervalo_data_final_menor_inical).toString(), intervalo);	
			}
		}else{
			Intervalo intervRetorno = this.verificarIntervaloMaior(intervalo); 
			if(intervRetorno != null){
				throw new ExcecaoSalvandoIntervalo(mContext.getResources().getText(R.string.erro_existe_intervalo_maior).toString(), intervalo);	
		
			}
		}
	}

	
	/**
	 * Updates an existing break by id after validation. ID_REGISTRO is not rewritten, and a null
	 * end leaves the stored DATA_FINAL unchanged. Setting ATIVO to true keeps the row safe from
	 * the final delete in alterarIntervalos.
	 */
	public void salvarIntervalo(Intervalo intervalo) throws ExcecaoSalvandoIntervalo {
		this.validarIntervalo(intervalo);
		
		ContentValues values = new ContentValues();
		values.put("DATA_INICIO",
				ISO8601.fromCalendar(intervalo.getDataInicio()));
		values.put("ATIVO",
				true);
		if(intervalo.getDataFinal() != null){
			values.put("DATA_FINAL",
					ISO8601.fromCalendar(intervalo.getDataFinal()));
		}
		database.update("INTERVALO",
				values, "ID_INTERVALO = " + intervalo.getId(), null);
		
		
	}
		
	
	/**
	 * Inserts a new active break. getIdRegistro must already be set, because the validation
	 * queries and the row's link to its record both use it.
	 */
	public void IncluirIntervalo(Intervalo intervalo) throws ExcecaoSalvandoIntervalo {
		
		this.validarIntervalo(intervalo);
		
		ContentValues values = new ContentValues();
		values.put("DATA_INICIO",
				ISO8601.fromCalendar(intervalo.getDataInicio()));
		values.put("ATIVO",
				true);
		if(intervalo.getDataFinal() != null){
			values.put("DATA_FINAL",
					ISO8601.fromCalendar(intervalo.getDataFinal()));
		}
		values.put("ID_REGISTRO",
				intervalo.getIdRegistro());
		long insertId = database.insert("INTERVALO",
				null, values);
		Cursor cursor = database.query("INTERVALO",
				allColumnsIntervalo, "rowid = " + insertId, null,
				null, null, null);
		cursor.moveToFirst();
		cursorToIntervalor(cursor);
		cursor.close();
		
		
	}
	
	/**
	 * An update with no where clause writes every row, so the table is treated as holding a single
	 * settings row. When no row was updated, the settings are inserted instead.
	 */
	public void salvarConfiguracoes(Configuracoes conf) throws ExcecaoSalvandoConfiguracoes{
		ContentValues values = new ContentValues();
		values.put("DATA_INICIO_CONTROLE",
				ISO8601.fromCalendar(conf.getDataInicioControle()));
		values.put("DIFERENCA_PONTO",
				conf.getDiferencaPonto());
		
		values.put("TEMPO_TOLERANCIA_DIAS_UTEIS",
				conf.getTempoToleranciaDiasUteis());
		values.put("HORARIO_FIXO_DIAS_UTEIS",
				conf.isHorarioFixoDiasUteis());
		values.put("QTD_HORAS_TRABALHAR_DIAS_UTEIS",
				conf.getQuantidadeHorasTrabalharDiasUteis());
		values.put("HORARIO_INICIO_DIAS_UTEIS",
				conf.getHorarioInicioDiasUteis());
		values.put("HORARIO_FINAL_DIAS_UTEIS",
				conf.getHorarioFinalDiasUteis());
		values.put("INTERVALO_AUTOMATICO_DIAS_UTEIS",
				conf.isIntervaloAutomaricoFixoDiasUteis());
		values.put("HORARIO_INICIO_INTERVALO_DIAS_UTEIS",
				conf.getHorarioInicioIntervaloDiasUteis());
		values.put("HORARIO_FINAL_INTERVALO_DIAS_UTEIS",
				conf.getHorarioFinalIntervaloDiasUteis());
		
		values.put("HORARIO_FIXO_SABADO",
				conf.isHorarioFixoSabado());
		values.put("TEMPO_TOLERANCIA_SABADO",
				conf.getTempoToleranciaSabado());
		values.put("QTD_HORAS_TRABALHAR_SABADO",
				conf.getQuantidadeHorasTrabalharSabado());
		values.put("HORARIO_INICIO_SABADO",
				conf.getHorarioInicioSabado());
		values.put("HORARIO_FINAL_SABADO",
				conf.getHorarioFinalSabado());
		values.put("INTERVALO_AUTOMATICO_SABADO",
				conf.isIntervaloAutomaricoFixoSabado());
		values.put("HORARIO_INICIO_INTERVALO_SABADO",
				conf.getHorarioInicioIntervaloSabado());
		values.put("HORARIO_FINAL_INTERVALO_SABADO",
				conf.getHorarioFinalIntervaloSabado());
		
		values.put("HORARIO_FIXO_DOMINGO",
				conf.isHorarioFixoDomingo());
		values.put("TEMPO_TOLERANCIA_DOMINGO",
				conf.getTempoToleranciaDomingo());
		values.put("QTD_HORAS_TRABALHAR_DOMINGO",
				conf.getQuantidadeHorasTrabalharDomingo());
		values.put("HORARIO_INICIO_DOMINGO",
				conf.getHorarioInicioDomingo());
		values.put("HORARIO_FINAL_DOMINGO",
				conf.getHorarioFinalDomingo());
		values.put("INTERVALO_AUTOMATICO_DOMINGO",
				conf.isIntervaloAutomaricoFixoDomingo());
		values.put("HORARIO_INICIO_INTERVALO_DOMINGO",
				conf.getHorarioInicioIntervaloDomingo());
		values.put("HORARIO_FINAL_INTERVALO_DOMINGO",
				conf.getHorarioFinalIntervaloDomingo());
		values.put("FALTA_DIAS_ANTERIORES",
				conf.isFaltaDiasAnteriores());
		values.put("DIA_INICIO_PONTO_MES",
				conf.getDiaInicioPonto());
		
		
		int linhasAtualizadas = database.update("CONFIGURACOES",
				values, null, null); 
		if(linhasAtualizadas == 0){
			IncluirConfiguracoes(conf);
		} 
	}
	
	/**
	 * Inserts a settings row with the same columns that salvarConfiguracoes writes. Called
	 * directly, it adds a row even when one already exists.
	 */
	public void IncluirConfiguracoes(Configuracoes conf) throws ExcecaoSalvandoConfiguracoes{
		ContentValues values = new ContentValues();
		values.put("DATA_INICIO_CONTROLE",
				ISO8601.fromCalendar(conf.getDataInicioControle()));
		values.put("DIFERENCA_PONTO",
				conf.getDiferencaPonto());
		values.put("HORARIO_FIXO_DIAS_UTEIS",
				conf.isHorarioFixoDiasUteis());
		values.put("TEMPO_TOLERANCIA_DIAS_UTEIS",
				conf.getTempoToleranciaDiasUteis());
		values.put("QTD_HORAS_TRABALHAR_DIAS_UTEIS",
				conf.getQuantidadeHorasTrabalharDiasUteis());
		values.put("HORARIO_INICIO_DIAS_UTEIS",
				conf.getHorarioInicioDiasUteis());
		values.put("HORARIO_FINAL_DIAS_UTEIS",
				conf.getHorarioFinalDiasUteis());
		values.put("INTERVALO_AUTOMATICO_DIAS_UTEIS",
				conf.isIntervaloAutomaricoFixoDiasUteis());
		values.put("HORARIO_INICIO_INTERVALO_DIAS_UTEIS",
				conf.getHorarioInicioIntervaloDiasUteis());
		values.put("HORARIO_FINAL_INTERVALO_DIAS_UTEIS",
				conf.getHorarioFinalIntervaloDiasUteis());
		
		values.put("HORARIO_FIXO_SABADO",
				conf.isHorarioFixoSabado());
		values.put("TEMPO_TOLERANCIA_SABADO",
				conf.getTempoToleranciaSabado());
		values.put("QTD_HORAS_TRABALHAR_SABADO",
				conf.getQuantidadeHorasTrabalharSabado());
		values.put("HORARIO_INICIO_SABADO",
				conf.getHorarioInicioSabado());
		values.put("HORARIO_FINAL_SABADO",
				conf.getHorarioFinalSabado());
		values.put("INTERVALO_AUTOMATICO_SABADO",
				conf.isIntervaloAutomaricoFixoSabado());
		values.put("HORARIO_INICIO_INTERVALO_SABADO",
				conf.getHorarioInicioIntervaloSabado());
		values.put("HORARIO_FINAL_INTERVALO_SABADO",
				conf.getHorarioFinalIntervaloSabado());
		
		values.put("HORARIO_FIXO_DOMINGO",
				conf.isHorarioFixoDomingo());
		values.put("TEMPO_TOLERANCIA_DOMINGO",
				conf.getTempoToleranciaDomingo());
		values.put("QTD_HORAS_TRABALHAR_DOMINGO",
				conf.getQuantidadeHorasTrabalharDomingo());
		values.put("HORARIO_INICIO_DOMINGO",
				conf.getHorarioInicioDomingo());
		values.put("HORARIO_FINAL_DOMINGO",
				conf.getHorarioFinalDomingo());
		values.put("INTERVALO_AUTOMATICO_DOMINGO",
				conf.isIntervaloAutomaricoFixoDomingo());
		values.put("HORARIO_INICIO_INTERVALO_DOMINGO",
				conf.getHorarioInicioIntervaloDomingo());
		values.put("HORARIO_FINAL_INTERVALO_DOMINGO",
				conf.getHorarioFinalIntervaloDomingo());
		values.put("FALTA_DIAS_ANTERIORES",
				conf.isFaltaDiasAnteriores());
		values.put("DIA_INICIO_PONTO_MES",
				conf.getDiaInicioPonto());
		
		database.insert("CONFIGURACOES",
				null, values);
	
	}
	
	
	

	/**
	 * Deletes the record's breaks and then the record, in one transaction, so both go or neither
	 * does. Removing the child rows first also keeps any INTERVALO foreign key to REGISTROS
	 * satisfied while foreign_keys is on.
	 */
	public void excluirRegistro(long id) {		
		this.database.beginTransaction();
		try {
			database.delete("INTERVALO",
					"ID_REGISTRO = " + id, null);
			
			database.delete("REGISTROS",
					"_id = " + id, null);
			this.database.setTransactionSuccessful();
		}finally{
			this.database.endTransaction();
		}
		
	}

	
	/**
	 * Closes an open record. It writes the exit, totals and absence flag, and refreshes the
	 * schedule snapshot from the current settings for the entry's day of week. The breaks in
	 * registro are checked here but not saved. Returns the number of updated rows, which is 0 when
	 * the id no longer exists.
	 */
	public int registarSaida(Registro registro, Configuracoes configuracoesAtuais) throws ExcecaoSalvandoRegistroPonto {
		ContentValues values = new ContentValues();
		if (verificarIntercaladoTotalRegistro(registro) != null) {
			throw new ExcecaoSalvandoRegistroPonto(mContext.getResources().getText(R.string.erro_existe_registro_intercalado_total).toString(), registro);
		} 
		
		// Only the last break in the list is checked, so the list is taken to be in start order,
		// as consultarIntervalos returns it. That break must be closed, and the exit must come
		// strictly after its end. registro.getDataSaida() must be non-null here.
		List<Intervalo> intervalos = registro.getIntervalos();
		if(intervalos != null && intervalos.size() > 0){
			
			Intervalo ultimoIntervalo = intervalos.get(intervalos.size()-1);
			if(ultimoIntervalo != null){
				if(ultimoIntervalo.getDataFinal() == null){
					throw new ExcecaoSalvandoRegistroPonto(mContext.getResources().getText(R.string.erro_existe_registro_intervalo_sem_final).toString(), registro);
				}else{
					if(registro.getDataSaida().getTimeInMillis() <= ultimoIntervalo.getDataFinal().getTimeInMillis()){
						throw new ExcecaoSalvandoRegistroPonto(mContext.getResources().getText(R.string.erro_registro_data_saida_menor_final_ultimo_intervalo).toString(), registro);
					} 
				}
			}
			
		}
		
		values.put("data_saida",
				ISO8601.fromCalendar(registro.getDataSaida()));
		values.put("data_registro_saida", ISO8601.fromCalendar(registro.getDataRegistroSaida()));
		values.put("TEMPO_BANCO", registro.getTempoBanco());
		values.put("TEMPO_TRABALHADO", registro.getTempoTrabalhado());
		values.put("FALTA", registro.isFalta());
		
		values.put("TEMPO_TOLERANCIA", configuracoesAtuais.getTempoTolerancia(registro.getDataEntrada().get(Calendar.DAY_OF_WEEK)));
		values.put("HORARIO_FIXO", configuracoesAtuais.isHorarioFixo(registro.getDataEntrada().get(Calendar.DAY_OF_WEEK)));
		values.put("QTD_HORAS_TRABALHAR", configuracoesAtuais.getQuantidadeHorasTrabalhar(registro.getDataEntrada().get(Calendar.DAY_OF_WEEK)));
		values.put("HORARIO_INICIO", configuracoesAtuais.getHorarioInicioMinutos(registro.getDataEntrada().get(Calendar.DAY_OF_WEEK)));
		values.put("HORARIO_FINAL", configuracoesAtuais.getHorarioFinalMinutos(registro.getDataEntrada().get(Calendar.DAY_OF_WEEK)));
		values.put("INTERVALO_AUTOMATICO", configuracoesAtuais.isIntervaloAutomaricoFixo(registro.getDataEntrada().get(Calendar.DAY_OF_WEEK)));
		values.put("HORARIO_INICIO_INTERVALO", configuracoesAtuais.getHorarioInicioIntervaloMinutos(registro.getDataEntrada().get(Calendar.DAY_OF_WEEK)));
		values.put("HORARIO_FINAL_INTERVALO", configuracoesAtuais.getHorarioFinalIntervaloMinutos(registro.getDataEntrada().get(Calendar.DAY_OF_WEEK)));
		
		// The id is passed as a bound argument and matched against _id.
		int atualizados = database.update("REGISTROS",
				values, "_id = ?",
			new String[] { Long.toString(registro.getId()) });
		
		return atualizados;

	}

	
	/**
	 * Finds a record whose entry falls on the same calendar day as dataRegistro, comparing
	 * strftime('%Y-%m-%d') of both sides. The id is excluded only when it is above zero, so 0 and
	 * Long.MIN_VALUE exclude nothing. Returns the first match or null.
	 */
	public Registro verificarDia(long id, Calendar dataRegistro) {
		Registro registro = null;
		
		String query = "select * from REGISTROS where strftime('%Y-%m-%d',data_entrada"
				+ ")  = strftime('%Y-%m-%d','" + ISO8601.fromCalendar(dataRegistro) + "') ";
		
		if(id > 0  && id != Long.MIN_VALUE){
			query = query+ " and _id <> "+id;
		}
		
		Cursor cursor = database.rawQuery(query, null);
		cursor.moveToFirst();
		if (!cursor.isAfterLast()) {
			registro = cursorToRegistro(cursor);
		}
		cursor.close();
		return registro;
	}

	/**
	 * Returns a closed record whose entry-to-exit span contains the given instant, bounds
	 * included. Open records never match, because a comparison with a null data_saida is never
	 * true. This relies on ISO8601.fromCalendar text sorting in time order.
	 */
	public Registro verificarIntercalado(Calendar dataRegistro) {
		Registro registro = null;
		Cursor cursor = database.rawQuery("SELECT * FROM REGISTROS where '"
				+ ISO8601.fromCalendar(dataRegistro) + "' >= data_entrada and '"
				+ ISO8601.fromCalendar(dataRegistro) + "' <= data_saida", null);
		cursor.moveToFirst();
		if (!cursor.isAfterLast()) {
			registro = cursorToRegistro(cursor);
		}
		cursor.close();
		return registro;
	}
	
	/**
	 * True when any record has no exit yet.
	 */
	public boolean verificarRegistroAberto() {
		
		Cursor cursor = database.rawQuery("SELECT * FROM REGISTROS where data_saida is null", null);
		try {
		    return cursor.getCount() > 0;
		} finally {
		    cursor.close();
		}
	}

	/**
	 * Finds another record, by _id, that the given one collides with. It matches when the new
	 * entry lies inside an existing closed record, or, if there is an exit, the new exit lies
	 * inside one, or an existing entry lies between the new entry and exit. Example: existing
	 * 08:00-12:00 and new 07:00-13:00 match only through the third test. All bounds are inclusive.
	 */
	public Registro verificarIntercaladoTotalRegistro(Registro reg) {
		Registro registro = null;
		String query = "SELECT * FROM REGISTROS where " + 
					"(('"+ISO8601.fromCalendar(reg.getDataEntrada())+
					"' >= data_entrada and '"+ISO8601.fromCalendar(reg.getDataEntrada())+
					"' <= data_saida)  ";
	
				if(reg.getDataSaida() != null){
					query += " or ('" + ISO8601.fromCalendar( reg.getDataSaida() )+ "' >= data_entrada and '"+ISO8601.fromCalendar(reg.getDataSaida())+
							"' <= data_saida"+
							") or (data_entrada >= '"+ISO8601.fromCalendar(reg.getDataEntrada())+
							"' and data_entrada <= '"+ISO8601.fromCalendar(reg.getDataSaida())+"'"+")";
				}
				
				query += ") and _id <> "+reg.getId();
		Cursor cursor = database.rawQuery(query, null);
		cursor.moveToFirst();
		if (!cursor.isAfterLast()) {
			registro = cursorToRegistro(cursor);
		}
		cursor.close();
		return registro;
	}
	

	/**
	 * Runs the same three collision tests for breaks. It is limited to active breaks of the same
	 * record and excludes the break's own id.
	 */
	public Intervalo verificarIntercaladoTotalIntervalo(Intervalo interv) {
		Intervalo intervalo = null;
		String query = "SELECT * FROM INTERVALO where " + 
					"(('"+ISO8601.fromCalendar(interv.getDataInicio())+
					"' >= DATA_INICIO and '"+ISO8601.fromCalendar(interv.getDataInicio())+
					"' <= DATA_FINAL)  ";
	
				if(interv.getDataFinal() != null){
					query += " or ('" + ISO8601.fromCalendar( interv.getDataFinal() )+ "' >= DATA_INICIO and '"+ISO8601.fromCalendar(interv.getDataFinal())+
							"' <= DATA_FINAL"+
							") or (DATA_INICIO >= '"+ISO8601.fromCalendar(interv.getDataInicio())+
							"' and DATA_INICIO <= '"+ISO8601.fromCalendar(interv.getDataFinal())+"'"+")";
				}
				
				query += ") and ID_INTERVALO <> "+interv.getId()+" and ID_REGISTRO = "+interv.getIdRegistro();

				query += " and ATIVO = 1 ";
		
		Cursor cursor = database.rawQuery(query, null);
		cursor.moveToFirst();
		if (!cursor.isAfterLast()) {
			intervalo = cursorToIntervalor(cursor);
		}
		cursor.close();
		return intervalo;
	}
	
	/**
	 * Used for open breaks. Matches any other active break of the same record that starts at or
	 * after, or ends at or after, the given start.
	 */
	public Intervalo verificarIntervaloMaior(Intervalo interv) {
		Intervalo intervalo = null;
		String query = "SELECT * FROM INTERVALO where " + 
					"((DATA_INICIO >= '"+ISO8601.fromCalendar(interv.getDataInicio())+"') "+
					"or (DATA_FINAL >= '"+ISO8601.fromCalendar(interv.getDataInicio())+"' )) ";

				query += " and ID_INTERVALO <> "+interv.getId()+" and ID_REGISTRO = "+interv.getIdRegistro();

				query += " and ATIVO = 1 ";
		
		Cursor cursor = database.rawQuery(query, null);
		cursor.moveToFirst();
		if (!cursor.isAfterLast()) {
			intervalo = cursorToIntervalor(cursor);
		}
		cursor.close();
		return intervalo;
	}

	/**
	 * Deletes only the REGISTROS row. excluirRegistro also removes the record's breaks, inside a
	 * transaction.
	 */
	public void deleteRegistro(Registro registro) {
		long id = registro.getId();
		System.out.println("Comment deleted with id: " + id);
		database.delete("REGISTROS",
				"_id = " + id, null);
	}

	/**
	 * Loads every record, with its active breaks. A row that fails to map is added as null.
	 */
	public List<Registro> getAllRegistros() {
		List<Registro> registros = new ArrayList<Registro>();

		Cursor cursor = database.query("REGISTROS",
				allColumnsRegistros, null, null, null, null, null);

		cursor.moveToFirst();
		while (!cursor.isAfterLast()) {
			Registro registro = cursorToRegistro(cursor);
			registros.add(registro);
			cursor.moveToNext();
		}
		// make sure to close the cursor
		cursor.close();
		return registros;
	}
	
	
	/**
	 * The bounds come from GenericActivity for the pay period of ano and mes, and are formatted as
	 * yyyy-MM-dd only. Compared as text with full ISO timestamps, a bare date sorts before every
	 * time on that day. So the start day is fully included and the end day fully excluded. Results
	 * are ordered by entry.
	 */
	public List<Registro>  getRegistrosMes(int ano, int mes) {
		List<Registro> registros = new ArrayList<Registro>();
		
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		Calendar c = GenericActivity.getDataInicioPontoMensal(ano, mes);
		Calendar cProximoMes = GenericActivity.getDataFinalPontoMensal(ano, mes);
		
		String query =
				"SELECT * FROM REGISTROS WHERE data_entrada >= '"+sdf.format(c.getTime()) +"'"+ 
				" AND data_entrada < '"+sdf.format(cProximoMes.getTime()) +"'"+ 
				" order by data_entrada";
		
		
		
		Cursor cursor = database.rawQuery(query, null);
		cursor.moveToFirst();
		while (!cursor.isAfterLast()) {
			Registro registro = cursorToRegistro(cursor);
			registros.add(registro);
			cursor.moveToNext();
		}
		// make sure to close the cursor
		cursor.close();
		return registros;
	}

	/**
	 * Latest record by entry, holidays excluded; null if there is none.
	 */
	public Registro getUltimoRegistro() {
		Registro registro = null;
		Cursor cursor = database.rawQuery("SELECT * FROM REGISTROS where feriado = 0 order by data_entrada"
				+ " DESC LIMIT 1", null);
		cursor.moveToFirst();
		if (!cursor.isAfterLast()) {
			registro = cursorToRegistro(cursor);
		}
		cursor.close();
		return registro;
	}
	
	/**
	 * Latest record whose entry is strictly before data, holidays included. verificarFaltas uses
	 * it to find where the absence fill resumes.
	 */
	public Registro getUltimoRegistroAntesData(Calendar data) {
		Registro registro = null;
		String sql = "SELECT * FROM REGISTROS where data_entrada"
				+ " < '"+ISO8601.fromCalendar(data) +"' order by data_entrada"
				+ " DESC LIMIT 1";
		
		Cursor cursor = database.rawQuery(sql, null);
		cursor.moveToFirst();
		if (!cursor.isAfterLast()) {
			registro = cursorToRegistro(cursor);
		}
		cursor.close();
		return registro;
	}

	/**
	 * Sums worked and bank time per month of ano. With a pay-period start day of 1, it groups by
	 * calendar month.
	 */
	public ArrayList<RelatorioAnual> consultarBancoAnual(int ano){
		String sql = "select  strftime('%Y', data_entrada) || strftime('%m', data_entrada) as anomes, "+
						"strftime('%Y', data_entrada) as ano, "+
						"strftime('%m', data_entrada) as mes ,"+ 
				 			"sum(TEMPO_TRABALHADO) as total_tempo_trabalhado, "+
			                "sum(TEMPO_BANCO) as total_tempo_banco "+
				 	"from REGISTROS where strftime('%Y', data_entrada) = '" + ano  +
				 	"' group by strftime('%Y', data_entrada), strftime('%m', data_entrada) "+
				 	"order by strftime('%Y', data_entrada), strftime('%m', data_entrada)";
		// With start day D above 1, an entry on or after day D counts toward the next month, and
		// late December days count toward month 1 of the next year. Example with D = 5: day 7 of
		// month 3 goes to month 4, day 3 of month 3 stays in month 3, and day 10 of month 12 of
		// ano-1 becomes month 1 of ano. Entries are taken from day D of December of the previous
		// year up to, but not including, day D of December of ano.
		if(GenericActivity.configuracoesGerias.getDiaInicioPonto() > 1){
			// dia com dois dígitos para comparar com as datas gravadas em texto
			String diaInicio = (GenericActivity.configuracoesGerias.getDiaInicioPonto() < 10 ? "0" : "")
					+ GenericActivity.configuracoesGerias.getDiaInicioPonto();
			// The inner select gives each row its period year and month, and the outer select sums
			// per period. Adding 1 to the strftime year text is a numeric addition in SQLite.
			sql = "select  ano, mes, sum(total_tempo_trabalhado) "+ 
				 			" as total_tempo_trabalhado, "+
			                "sum(total_tempo_banco) as total_tempo_banco "+
				 	"from  ("+
				 			"select case    "+
				 					"when cast(strftime('%d', data_entrada)  as integer) >= "+ GenericActivity.configuracoesGerias.getDiaInicioPonto() +" "+
							 		" and cast(strftime('%m', data_entrada)  as integer) = 12  "+
				 					" then (strftime('%Y', data_entrada) +1)   "+
				 					" when cast(strftime('%d', data_entrada)  as integer) >= "+ GenericActivity.configuracoesGerias.getDiaInicioPonto() +" and cast(strftime('%m', data_entrada)  as integer)  <> 12 then cast(strftime('%Y', data_entrada) as integer)   "+
				 				"   else  cast(strftime('%Y', data_entrada) as integer)    "+
				 								" end as ano,"+

				 				"case    "+
				 					"when cast(strftime('%d', data_entrada)  as integer) >= "+ GenericActivity.configuracoesGerias.getDiaInicioPonto() +" "+
							 		" and cast(strftime('%m', data_entrada)  as integer) = 12  "+
				 					" then 1   "+
				 					" when cast(strftime('%d', data_entrada)  as integer) >= "+ GenericActivity.configuracoesGerias.getDiaInicioPonto() +" and cast(strftime('%m', data_entrada)  as integer)  <> 12 then  cast(strftime('%m', datetime(data_entrada,'start of month','+1 month')) as interger)   "+
				 				"   else  cast(strftime('%m', data_entrada) as interger)    "+
				 								" end as mes, "+
				 				"TEMPO_TRABALHADO as total_tempo_trabalhado, "+
			                	"TEMPO_BANCO as total_tempo_banco "+
			                
				 	"from REGISTROS"+
				 					" where  data_entrada"+
				 					" >= '"+String.valueOf(ano-1)+"-12-"+ diaInicio+"'"+
				 					" and data_entrada"+
				 					" < '"+String.valueOf(ano)+"-12-"+ diaInicio+"' "+
				 	") as dados "+
				 	"group by ano, mes "; 
		}
	
	 	// ano and mes are read as text and parsed, which handles both the zero-padded strings of
	 	// the calendar query and the integers of the shifted one.
	 	ArrayList<RelatorioAnual> list = new ArrayList<RelatorioAnual>();
		RelatorioAnual relat;

		Cursor cursor = database.rawQuery(sql, null); 
		cursor.moveToFirst(); 
		while(!cursor.isAfterLast()){
			relat = new RelatorioAnual (
						Integer.parseInt(cursor.getString(cursor.getColumnIndex("ano"))),
						Integer.parseInt(cursor.getString(cursor.getColumnIndex("mes"))),
						cursor.getLong(cursor.getColumnIndex("total_tempo_trabalhado")),
						cursor.getLong(cursor.getColumnIndex("total_tempo_banco"))
					);
			list.add(relat);
			cursor.moveToNext();
			
		}
		
		cursor.close();

		return list;
	}
	
/**
 * Sums worked and bank time per year over all records. It groups by calendar year, or, when the
 * pay-period start day is above 1, by period year, where only December entries on or after that
 * day move to the next year.
 */
public ArrayList<RelatorioTotal> consultarBancoTotal(){
		String sql = "select  strftime('%Y', data_entrada) as ano ,"+ 
			 				"sum(TEMPO_TRABALHADO) as total_tempo_trabalhado, "+
		                	"sum(TEMPO_BANCO) as total_tempo_banco "+ 
			 	"from REGISTROS  group by strftime('%Y',data_entrada) "+
			 	"order by strftime('%Y',data_entrada)";
		
		if(GenericActivity.configuracoesGerias.getDiaInicioPonto() > 1){
			sql = "select   ano, "+
		 			" sum(total_tempo_trabalhado)"+ 
		 			"  as total_tempo_trabalhado, "+
					"sum(total_tempo_banco)"+ 
		   			" as total_tempo_banco "+
		   	"from  ("+
		   			"select case    "+
		   					"when cast(strftime('%d', data_entrada)  as integer) >= "+ GenericActivity.configuracoesGerias.getDiaInicioPonto() +" "+
					 		" and cast(strftime('%m', data_entrada)  as integer) = 12  "+
		   					" then (strftime('%Y', data_entrada) +1)   "+
		   					" when cast(strftime('%d', data_entrada)  as integer) >= "+ GenericActivity.configuracoesGerias.getDiaInicioPonto() +" and cast(strftime('%m', data_entrada)  as integer)  <> 12 then cast(strftime('%Y', data_entrada) as integer)   "+
		    				"   else  cast(strftime('%Y', data_entrada) as interger)    "+
													"end as ano,"+

		    				"TEMPO_TRABALHADO as total_tempo_trabalhado, "+
			                	"TEMPO_BANCO as total_tempo_banco "+
		   	"from REGISTROS"+
		   			") as dados "+
		   	"group by ano "+ 
	   		"order by ano"; 
		}
	
	 	ArrayList<RelatorioTotal> list = new ArrayList<RelatorioTotal>();
		RelatorioTotal relat;

		Cursor cursor = database.rawQuery(sql, null); 
		cursor.moveToFirst(); 
		while(!cursor.isAfterLast()){
			relat = new RelatorioTotal (
						cursor.getInt(cursor.getColumnIndex("ano")),
						cursor.getLong(cursor.getColumnIndex("total_tempo_trabalhado")),
						cursor.getLong(cursor.getColumnIndex("total_tempo_banco"))
				);
			list.add(relat);
			cursor.moveToNext();
			
		}
		
		cursor.close();

		return list;
	}

	/**
	 * Builds a Registro from the current row by column name. Integer columns equal to 1 become
	 * true, a null note becomes an empty string, and the record's active breaks are loaded with
	 * one extra query per row. Any exception is logged and null is returned instead of thrown.
	 */
	private Registro cursorToRegistro(Cursor cursor) {
		Registro registro = null;
		
		
		try {
			String nota = cursor.getString(cursor.getColumnIndex("nota"));
			if(nota == null){
				nota = "";
			}
			
			
			registro = new Registro(
					cursor.getLong(cursor.getColumnIndex("_id")),
					ISO8601.toCalendar(cursor.getString(cursor.getColumnIndex("data_entrada"))),
					ISO8601.toCalendar(cursor.getString(cursor.getColumnIndex("data_registro_entrada"))),
					ISO8601.toCalendar(cursor.getString(cursor.getColumnIndex("data_saida"))),
					ISO8601.toCalendar(cursor.getString(cursor.getColumnIndex("data_registro_saida"))),
					cursor.getInt(cursor.getColumnIndex("abonar_entrada")) == 1,
					cursor.getInt(cursor.getColumnIndex("abonar_saida")) == 1,
					nota, 
					cursor.getInt(cursor.getColumnIndex("feriado")) == 1,
					cursor.getInt(cursor.getColumnIndex("sem_intervalo")) == 1,
					cursor.getInt(cursor.getColumnIndex("intervalo_diferenciado")) == 1,
					cursor.getInt(cursor.getColumnIndex("tempo_intervalo_diferenciado")),
					cursor.getInt(cursor.getColumnIndex("TEMPO_TRABALHADO")),
					cursor.getInt(cursor.getColumnIndex("TEMPO_BANCO")),
					cursor.getInt(cursor.getColumnIndex("FALTA")) == 1,
					cursor.getInt(cursor.getColumnIndex("TEMPO_TOLERANCIA")),
					cursor.getInt(cursor.getColumnIndex("HORARIO_FIXO")) == 1,
					cursor.getInt(cursor.getColumnIndex("QTD_HORAS_TRABALHAR")),
					cursor.getInt(cursor.getColumnIndex("HORARIO_INICIO")),
					cursor.getInt(cursor.getColumnIndex("HORARIO_FINAL")),
					cursor.getInt(cursor.getColumnIndex("INTERVALO_AUTOMATICO")) == 1,
					cursor.getInt(cursor.getColumnIndex("HORARIO_INICIO_INTERVALO")),
					cursor.getInt(cursor.getColumnIndex("HORARIO_FINAL_INTERVALO")),
					consultarIntervalos(cursor.getInt(cursor.getColumnIndex("_id")))
				);
		}catch (Exception ex) {
			Log.e("cursorToRegistro", ex.getMessage(),ex);
		}
		
		
		return registro;
	}
	
	/**
	 * Active breaks of a record, ordered by start. A mapping error stops the loop and is logged,
	 * and the breaks read so far are returned.
	 */
	private List<Intervalo> consultarIntervalos(long idRegistro){
		String sql = "SELECT * FROM INTERVALO where ID_REGISTRO = "+idRegistro +
				" and ATIVO = 1 order by DATA_INICIO";
		Cursor cursorIntervalos = database.rawQuery(
				sql, null);
		ArrayList<Intervalo> intervalos = new ArrayList<Intervalo>();
		try{
			cursorIntervalos.moveToFirst();
			while(!cursorIntervalos.isAfterLast()){
				Intervalo interv = this.cursorToIntervalor(cursorIntervalos);
				intervalos.add(interv);
				cursorIntervalos.moveToNext();
			}
		}catch(Exception e){
			Log.i("consultarIntervalos", e.getMessage());
		}
		cursorIntervalos.close();
		return intervalos;
	}

	/**
	 * Maps one INTERVALO row by column name. Any exception is logged and yields null.
	 */
	private Intervalo cursorToIntervalor(Cursor cursor) {
		Intervalo intervalo = null;
		 
		try{
			intervalo = new Intervalo(
					cursor.getInt(cursor.getColumnIndex("ID_INTERVALO")),
					ISO8601.toCalendar(cursor.getString(cursor.getColumnIndex("DATA_INICIO"))),
					ISO8601.toCalendar(cursor.getString(cursor.getColumnIndex("DATA_FINAL"))),
					cursor.getInt(cursor.getColumnIndex("ID_REGISTRO")));
		}catch(Exception e){
			Log.i("cursorToIntervalor", e.getMessage());
		}
		
		
		
		return intervalo;
		
	}
	
	/**
	 * The argument order follows the Configuracoes constructor: start date, then time-clock
	 * difference, then eight values each for weekdays, Saturday and Sunday, then the absence-fill
	 * flag and the pay-period start day. Errors are logged and yield null, which getConfiguracoes
	 * replaces with defaults.
	 */
	private Configuracoes cursorToConfiguracoes(Cursor cursor) {
		Configuracoes configuracoes = null;
		 
		try{
			configuracoes = new Configuracoes (
					ISO8601.toCalendar(cursor.getString(cursor.getColumnIndex("DATA_INICIO_CONTROLE"))),
					cursor.getInt(cursor.getColumnIndex("DIFERENCA_PONTO")),
					
					cursor.getInt(cursor.getColumnIndex("HORARIO_FIXO_DIAS_UTEIS")) == 1,
					cursor.getInt(cursor.getColumnIndex("TEMPO_TOLERANCIA_DIAS_UTEIS")),
					cursor.getInt(cursor.getColumnIndex("QTD_HORAS_TRABALHAR_DIAS_UTEIS")),
					cursor.getInt(cursor.getColumnIndex("HORARIO_INICIO_DIAS_UTEIS")),
					cursor.getInt(cursor.getColumnIndex("HORARIO_FINAL_DIAS_UTEIS")),
					cursor.getInt(cursor.getColumnIndex("INTERVALO_AUTOMATICO_DIAS_UTEIS")) == 1,
					cursor.getInt(cursor.getColumnIndex("HORARIO_INICIO_INTERVALO_DIAS_UTEIS")),
					cursor.getInt(cursor.getColumnIndex("HORARIO_FINAL_INTERVALO_DIAS_UTEIS")),
					
					cursor.getInt(cursor.getColumnIndex("HORARIO_FIXO_SABADO")) == 1,
					cursor.getInt(cursor.getColumnIndex("TEMPO_TOLERANCIA_SABADO")),
					cursor.getInt(cursor.getColumnIndex("QTD_HORAS_TRABALHAR_SABADO")),
					cursor.getInt(cursor.getColumnIndex("HORARIO_INICIO_SABADO")),
					cursor.getInt(cursor.getColumnIndex("HORARIO_FINAL_SABADO")),
					cursor.getInt(cursor.getColumnIndex("INTERVALO_AUTOMATICO_SABADO")) == 1,
					cursor.getInt(cursor.getColumnIndex("HORARIO_INICIO_INTERVALO_SABADO")),
					cursor.getInt(cursor.getColumnIndex("HORARIO_FINAL_INTERVALO_SABADO")),
					
					cursor.getInt(cursor.getColumnIndex("HORARIO_FIXO_DOMINGO")) == 1,
					cursor.getInt(cursor.getColumnIndex("TEMPO_TOLERANCIA_DOMINGO")),
					cursor.getInt(cursor.getColumnIndex("QTD_HORAS_TRABALHAR_DOMINGO")),
					cursor.getInt(cursor.getColumnIndex("HORARIO_INICIO_DOMINGO")),
					cursor.getInt(cursor.getColumnIndex("HORARIO_FINAL_DOMINGO")),
					cursor.getInt(cursor.getColumnIndex("INTERVALO_AUTOMATICO_DOMINGO")) == 1,
					cursor.getInt(cursor.getColumnIndex("HORARIO_INICIO_INTERVALO_DOMINGO")),
					cursor.getInt(cursor.getColumnIndex("HORARIO_FINAL_INTERVALO_DOMINGO")),
					cursor.getInt(cursor.getColumnIndex("FALTA_DIAS_ANTERIORES")) == 1,
					cursor.getInt(cursor.getColumnIndex("DIA_INICIO_PONTO_MES")));
		
		}catch(Exception ex){
			Log.e("cursorToConfiguracoes", ex.getMessage(),ex);
		}
		
		
		
		return configuracoes;
		
	}
	
	/**
	 * Closed, non-holiday records whose stored worked time is 0, ordered by entry.
	 */
	public List<Registro> getRegistrosSemHistorico() {
		List<Registro> registros = new ArrayList<Registro>();
		String query =
				"SELECT * FROM REGISTROS WHERE "+
				"data_saida is not null "+
				 " AND TEMPO_TRABALHADO = 0"+
				  " AND feriado = 0" + 
				" order by data_entrada";
		Cursor cursor = database.rawQuery(query, null);
		cursor.moveToFirst();
		while (!cursor.isAfterLast()) {
			Registro registro = cursorToRegistro(cursor);
			registros.add(registro);
			cursor.moveToNext();
		}
		// make sure to close the cursor
		cursor.close();
		return registros;
	}
	
	/**
	 * Closed records whose entry is at or after dataInicio, compared as ISO text. No ORDER BY is
	 * given, so the order is whatever SQLite returns.
	 */
	public List<Registro>  getRegistrosApartir(Calendar dataInicio) {
		List<Registro> registros = new ArrayList<Registro>();
		
		String query =
				"SELECT * FROM REGISTROS WHERE "+
						"data_entrada >=  '"+ISO8601.fromCalendar(dataInicio) +"'"+ 
						"  and data_saida is not null ";
		
		Cursor cursor = database.rawQuery(query, null);
		cursor.moveToFirst();
		while (!cursor.isAfterLast()) {
			Registro registro = cursorToRegistro(cursor);
			registros.add(registro);
			cursor.moveToNext();
		}
		// make sure to close the cursor
		cursor.close();
		return registros;
	}
	
	

}
