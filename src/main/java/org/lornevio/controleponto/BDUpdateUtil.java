/*
 * Migrates stored time records to the version 4 layout, where each record keeps its own schedule
 * fields. If no configuration is saved yet, it builds one Configuracoes from the old settings
 * getters (the ...ANT methods), using Monday for weekdays plus Saturday and Sunday. It sets that
 * configuration globally and inserts it. It then walks the records that have no history and fills
 * the days missing between consecutive records with generated records for days that have a fixed
 * schedule. It also rewrites each existing record's tolerance, schedule and break fields,
 * recalculates its bank time, saves it and finally flags the monthly list for reload.
 */
package org.lornevio.controleponto;

import android.content.Context;
import android.util.Log;

import java.util.Calendar;
import java.util.List;

public class BDUpdateUtil {
	/**
	 * Needs GenericActivity.controlePontoDataSource to be open; when it is null nothing runs, not
	 * even the reload flag.
	 */
	public static void AtualizarHistoricoV4(Context cx) {
		// caso tenha que fazer a atualiozação da base para a versão 4
		// vai correr todo historico da base e ajustar para que os novos
		// campos fiquem de acordo com o que o usuario tem nas configurações
		if (GenericActivity.controlePontoDataSource != null) {
			// The configuration is built only when none exists, but the record pass below runs in
			// either case.
			if (!GenericActivity.controlePontoDataSource.existeConfiguracoes()) {
				// Monday's old settings stand for every working weekday.
				Calendar 
				// UTEIS
				inicioJornadaUteis = GenericActivity
						.getHoraInicioANT(Calendar.MONDAY, cx), finalJornadaUteis = GenericActivity
						.getHoraFinalANT(Calendar.MONDAY, cx),
				// SABADO
				inicioJornadaSabado = GenericActivity
						.getHoraInicioANT(Calendar.SATURDAY, cx), finalJornadaSabado = GenericActivity
						.getHoraFinalANT(Calendar.SATURDAY, cx),
				// DOMINGO
				inicioJornadaDomingo = GenericActivity
						.getHoraInicioANT(Calendar.SUNDAY, cx), finalJornadaDomingo = GenericActivity
						.getHoraFinalANT(Calendar.SUNDAY, cx),

				// UTEIS
				inicioIntervaloUteis, finalIntervaloUteis,
				// SABADO
				inicioIntervaloSabado, finalIntervaloSabado,
				// DOMINGO
				inicioIntervaloDomingo, finalIntervaloDomingo;
				boolean intervaloAutomaticoUteis, intervaloAutomaticoSabado, intervaloAutomaticoDomingo;
				// All three day types get the same tolerance, read from the single old setting.
				int tempouteis = 0, tempoSabado = 0, tempoDomingo = 0;

				// UTEIS
				intervaloAutomaticoUteis = GenericActivity
						.isTemIntervaloANT(Calendar.MONDAY, cx);
				inicioIntervaloUteis = GenericActivity.getInicioIntervaloANT(Calendar.MONDAY, cx);
				finalIntervaloUteis = GenericActivity.getFinalIntervaloANT(Calendar.MONDAY, cx);

				// SABADO
				intervaloAutomaticoSabado = GenericActivity
						.isTemIntervaloANT(Calendar.SATURDAY, cx);
				inicioIntervaloSabado = GenericActivity.getInicioIntervaloANT(Calendar.SATURDAY, cx);
				finalIntervaloSabado = GenericActivity.getFinalIntervaloANT(Calendar.SATURDAY, cx);

				// DOMINGO
				intervaloAutomaticoDomingo = GenericActivity
						.isTemIntervaloANT(Calendar.SUNDAY, cx);
				inicioIntervaloDomingo = GenericActivity.getInicioIntervaloANT(Calendar.SUNDAY, cx);
				finalIntervaloDomingo = GenericActivity.getFinalIntervaloANT(Calendar.SUNDAY, cx);

				// demais configuracoes
				tempouteis = GenericActivity.getTempoToleranciaANT(cx);
				tempoSabado = GenericActivity.getTempoToleranciaANT(cx);
				tempoDomingo = GenericActivity.getTempoToleranciaANT(cx);
				int diferenca = GenericActivity.getDiferencaHoraANT(cx);
				// Each time is turned into minutes since midnight, e.g. 08:30 gives 8*60+30 = 510.
				// A day's fixed-schedule flag is true only when its start and end timestamps
				// differ, so equal values mean that day has no fixed schedule.
				Configuracoes conf = new Configuracoes(
						GenericActivity.getDataInicioControleANT(cx), diferenca,

						// HORARIOS UTEIS
						(inicioJornadaUteis.getTimeInMillis() != finalJornadaUteis
								.getTimeInMillis()), tempouteis, 0,
						(inicioJornadaUteis.get(Calendar.HOUR_OF_DAY) * 60)
								+ inicioJornadaUteis.get(Calendar.MINUTE),
						(finalJornadaUteis.get(Calendar.HOUR_OF_DAY) * 60)
								+ finalJornadaUteis.get(Calendar.MINUTE),
						// INTERVALO
						intervaloAutomaticoUteis,
						(inicioIntervaloUteis.get(Calendar.HOUR_OF_DAY) * 60)
								+ inicioIntervaloUteis.get(Calendar.MINUTE),
						(finalIntervaloUteis.get(Calendar.HOUR_OF_DAY) * 60)
								+ finalIntervaloUteis.get(Calendar.MINUTE),

						// HORARIOS SABADO
						(inicioJornadaSabado.getTimeInMillis() != finalJornadaSabado
								.getTimeInMillis()), tempoSabado, 0,
						(inicioJornadaSabado.get(Calendar.HOUR_OF_DAY) * 60)
								+ inicioJornadaSabado.get(Calendar.MINUTE),
						(finalJornadaSabado.get(Calendar.HOUR_OF_DAY) * 60)
								+ finalJornadaSabado.get(Calendar.MINUTE),
						// INTERVALO
						intervaloAutomaticoSabado,
						(inicioIntervaloSabado.get(Calendar.HOUR_OF_DAY) * 60)
								+ inicioIntervaloSabado.get(Calendar.MINUTE),
						(finalIntervaloSabado.get(Calendar.HOUR_OF_DAY) * 60)
								+ finalIntervaloSabado.get(Calendar.MINUTE),

						// HORARIOS DOMINGO
						(inicioJornadaDomingo.getTimeInMillis() != finalJornadaDomingo
								.getTimeInMillis()), tempoDomingo, 0,
						(inicioJornadaDomingo.get(Calendar.HOUR_OF_DAY) * 60)
								+ inicioJornadaDomingo.get(Calendar.MINUTE),
						(finalJornadaDomingo.get(Calendar.HOUR_OF_DAY) * 60)
								+ finalJornadaDomingo.get(Calendar.MINUTE),
						// INTERVALO
						intervaloAutomaticoDomingo,
						(inicioIntervaloDomingo.get(Calendar.HOUR_OF_DAY) * 60)
								+ inicioIntervaloDomingo.get(Calendar.MINUTE),
						(finalIntervaloDomingo.get(Calendar.HOUR_OF_DAY) * 60)
								+ finalIntervaloDomingo.get(Calendar.MINUTE),
						// compensacao
						false, 1);
				// Assigned before the insert, so the in-memory configuration is set even if the
				// insert fails; registrarCompleto below reads it.
				GenericActivity.configuracoesGerias = conf;
				// An insert failure is only logged, and the record migration still runs.
				try {
					GenericActivity.controlePontoDataSource.IncluirConfiguracoes(conf);
				} catch (Exception ex) {
					Log.e("AtualizarHistoricoV4_1", ex.getMessage(), ex);
				}
			}
			// Holds the day of the previously processed record; it is null for the first record,
			// so no days are generated before it.
			Calendar diaUltimoPonto = null;
			// Gaps are only filled when a record's day comes after the previous one in list order,
			// so the result depends on the order getRegistrosSemHistorico returns.
			List<Registro> lstTemp = GenericActivity.controlePontoDataSource
					.getRegistrosSemHistorico();
			for (Registro regAtual : lstTemp) {
				if (diaUltimoPonto != null) {
					// Truncates the clone saved at the end of the last pass to midnight; the
					// record's own entry date is left untouched.
					diaUltimoPonto.set(Calendar.HOUR_OF_DAY, 0);
					diaUltimoPonto.set(Calendar.MINUTE, 0);
					diaUltimoPonto.set(Calendar.SECOND, 0);
					diaUltimoPonto.set(Calendar.MILLISECOND, 0);
					// Starts one day after the previous record. With the previous record on the
					// 10th and the current one on the 13th, the loop visits the 11th and the 12th.
					Calendar diaVerificar = (Calendar) diaUltimoPonto.clone();
					diaVerificar.add(Calendar.DATE, 1);
					Calendar diaAtual = (Calendar) regAtual.getDataEntrada()
							.clone();
					diaAtual.set(Calendar.HOUR_OF_DAY, 0);
					diaAtual.set(Calendar.MINUTE, 0);
					diaAtual.set(Calendar.SECOND, 0);
					diaAtual.set(Calendar.MILLISECOND, 0);
					// Stops before the current record's own day, which already has a record.
					while (diaVerificar.getTimeInMillis() < diaAtual
							.getTimeInMillis()) {
						// The weekday of the missing day picks which old schedule applies; the
						// same getter is called once for the hour and once for the minute.
						long inicio = GenericActivity.getHoraInicioANT(
								diaVerificar.get(Calendar.DAY_OF_WEEK), cx)
								.get(Calendar.HOUR_OF_DAY)
								* 60
								+ GenericActivity.getHoraInicioANT(
										diaVerificar.get(Calendar.DAY_OF_WEEK),
										cx).get(Calendar.MINUTE);
						long fim = GenericActivity.getHoraFinalANT(
								diaVerificar.get(Calendar.DAY_OF_WEEK), cx)
								.get(Calendar.HOUR_OF_DAY)
								* 60
								+ GenericActivity.getHoraFinalANT(
										diaVerificar.get(Calendar.DAY_OF_WEEK),
										cx).get(Calendar.MINUTE);

						// Only days with a fixed schedule get a generated record, e.g. a Sunday
						// whose start equals its end is skipped.
						if (inicio != fim) {
							inicio = GenericActivity.getHoraInicioANT(
									diaVerificar.get(Calendar.DAY_OF_WEEK), cx)
									.get(Calendar.HOUR_OF_DAY)
									* 60
									+ GenericActivity.getHoraInicioANT(
											diaVerificar
													.get(Calendar.DAY_OF_WEEK),
											cx).get(Calendar.MINUTE);
							fim = GenericActivity.getHoraFinalANT(
									diaVerificar.get(Calendar.DAY_OF_WEEK), cx)
									.get(Calendar.HOUR_OF_DAY)
									* 60
									+ GenericActivity.getHoraFinalANT(
											diaVerificar
													.get(Calendar.DAY_OF_WEEK),
											cx).get(Calendar.MINUTE);
							long inicioAutIntervalo = GenericActivity
									.getInicioIntervaloANT(
											diaVerificar.get(Calendar.DAY_OF_WEEK),
											cx).get(Calendar.HOUR_OF_DAY)
									* 60
									+ GenericActivity
											.getInicioIntervaloANT(
													diaVerificar
															.get(Calendar.DAY_OF_WEEK),
													cx).get(Calendar.MINUTE);
							long fimAutIntervalo = GenericActivity
									.getFinalIntervaloANT(
											diaVerificar.get(Calendar.DAY_OF_WEEK),
											cx).get(Calendar.HOUR_OF_DAY)
									* 60
									+ GenericActivity
											.getFinalIntervaloANT(
													diaVerificar
															.get(Calendar.DAY_OF_WEEK),
													cx).get(Calendar.MINUTE);
							// All four timestamps are the midnight of the missing day, so the
							// entry and exit times are equal; the fixed-schedule argument is
							// always true inside this branch.
							Registro regIncluir = new Registro(
									0, 
									// data de entrada
									diaVerificar,
									// data de saida
									diaVerificar,
									// data de entrada intervalo
									diaVerificar,
									// data de saida intervalo
									diaVerificar,
									// já gozou férias
									false,
									// é véspera de férias
									false,
									// observação
									"",
									// ponto de compensação
									false,
									// folga sábado
									false,
									// meio periodo
									false,
									// quantidade de horas
									0, 
									// horário início
									0, 
									// horário fim
									0, 
									// está na base de dados ?
									true,
									// tempoToleranciaDia
									GenericActivity
											.getTempoToleranciaANT(cx),
									// horario fixo
									(inicio != fim),
									// quantidades horas para trabalhar por dia
									0, 
									// horario de inicio caso seja horário fixo
									inicio, 
									// horario de fim caso seja horário fixo
									fim, 
									// intervalo Automatico Fixo
									(inicioAutIntervalo != fimAutIntervalo),
									// horario de inicio do intervalo caso seja horário fixo
									inicioAutIntervalo, 
									// horario de fim do intervalo caso seja horário fixo
									fimAutIntervalo, null);
							// força o calculo da base de horas
							GenericActivity.calcularTempoBanco(regIncluir, cx);
							// If saving a generated day fails, a warning is logged and the loop
							// moves on to the next day.
							try {
								// chama metodo de gravar sem forcar atualizacao do relatorio
								GenericActivity.controlePontoDataSource.registrarCompleto(regIncluir, false,
										GenericActivity.configuracoesGerias);
							} catch (Exception ex) {
								Log.w("AtualizarHistoricoV4_2", ex.getMessage(), ex);
							}
						}
						diaVerificar.add(Calendar.DATE, 1);
					}
				}
				// Every existing record, the first one included, takes its schedule from its entry
				// date's weekday in the old settings.
				regAtual.setTempoTolerancia(GenericActivity
						.getTempoToleranciaANT(cx));
				long inicio = GenericActivity.getHoraInicioANT(
						regAtual.getDataEntrada().get(Calendar.DAY_OF_WEEK), cx)
						.get(Calendar.HOUR_OF_DAY)
						* 60
						+ GenericActivity.getHoraInicioANT(
								regAtual.getDataEntrada().get(
										Calendar.DAY_OF_WEEK), cx).get(
								Calendar.MINUTE);
				long fim = GenericActivity.getHoraFinalANT(
						regAtual.getDataEntrada().get(Calendar.DAY_OF_WEEK), cx)
						.get(Calendar.HOUR_OF_DAY)
						* 60
						+ GenericActivity.getHoraFinalANT(
								regAtual.getDataEntrada().get(
										Calendar.DAY_OF_WEEK), cx).get(
								Calendar.MINUTE);

				// Fixed schedule means the start and end minutes differ, e.g. 480 and 1020 give
				// true, while 0 and 0 give false.
				regAtual.setHorarioFixo((inicio != fim));
				regAtual.setQuantidadeHorasTrabalhar(0);
				regAtual.setHorarioInicio(inicio);
				regAtual.setHorarioFinal(fim);
				long inicioAutIntervalo = GenericActivity
						.getInicioIntervaloANT(
								regAtual.getDataEntrada().get(
										Calendar.DAY_OF_WEEK), cx).get(
								Calendar.HOUR_OF_DAY)
						* 60
						+ GenericActivity
								.getInicioIntervaloANT(
										regAtual.getDataEntrada().get(
												Calendar.DAY_OF_WEEK), cx).get(
										Calendar.MINUTE);
				long fimAutIntervalo = GenericActivity
						.getFinalIntervaloANT(
								regAtual.getDataEntrada().get(
										Calendar.DAY_OF_WEEK), cx).get(
								Calendar.HOUR_OF_DAY)
						* 60
						+ GenericActivity
								.getFinalIntervaloANT(
										regAtual.getDataEntrada().get(
												Calendar.DAY_OF_WEEK), cx).get(
										Calendar.MINUTE);
				// The automatic break is set only when the break start and end minutes differ.
				regAtual.setIntervaloAutomaricoFixo((inicioAutIntervalo != fimAutIntervalo));
				regAtual.setQuantidadeHorasTrabalhar(0);
				regAtual.setHorarioInicioIntervalo(inicioAutIntervalo);
				regAtual.setHorarioFinalIntervalo(fimAutIntervalo);

				// força o calculo da base de horas
				GenericActivity.calcularTempoBanco(regAtual, cx);
				// chama metodo de gravar sem forcar atualizacao do relatorio
				try {
					// A failed update is logged, and diaUltimoPonto is still advanced below.
					GenericActivity.controlePontoDataSource.atualizarCompleto(regAtual, false);
				} catch (Exception ex) {
					Log.w("AtualizarHistoricoV4_3", ex.getMessage(), ex);
				}

				// A clone is stored so that the midnight truncation on the next pass does not
				// change this record's entry date.
				diaUltimoPonto = (Calendar) regAtual.getDataEntrada().clone();
			}
			// seta para executar o load da view
			ControlePontoAPP.setRecarregaListViewPontosMensal(true);
		}

	}
}
