/*
 * Drives the settings screen through its views. The helpers tap a field, answer the AlertDialog,
 * DatePickerDialog or TimePickerDialog it opens, and save through the menu. The tests check that
 * values survive reopening and that validation errors keep the screen open without storing
 * anything. They also check that back asks before dropping edits, that the history update
 * recomputes a stored punch, and that the Drive backup item opens its screen. Each test starts
 * from Iniciar.iniciar, and results are read from GenericActivity.controlePontoDataSource or the
 * main screen's Mensal tab.
 */
package org.lornevio.controleponto;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Calendar;

/** The settings screen, opened from the main menu. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "pt-rBR")
public class ConfiguracoesTest {

	static ConfiguracoesActivity abrir(ActivityInicial a) {
		// EditarPontoTest.abrir checks that the started intent names ConfiguracoesActivity before
		// building it.
		shadowOf(a).clickMenuItem(R.id.action_settings);
		return EditarPontoTest.abrir(ConfiguracoesActivity.class, shadowOf(a).getNextStartedActivity());
	}

	static void texto(ConfiguracoesActivity c, int id, String valor) {
		// The tap opens a text dialog; the value is typed into its idTextViewDialog field and
		// confirmed with the positive button.
		c.findViewById(id).performClick();
		AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
		((EditText) d.findViewById(R.id.idTextViewDialog)).setText(valor);
		d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Iniciar.esperar();
	}

	static void data(ConfiguracoesActivity c, Calendar data) {
		// The picker must already be open, since only the latest dialog is read; callers tap the
		// field or the menu item first. Calendar and DatePicker both count months from 0, so the
		// month passes through unchanged.
		DatePickerDialog d = (DatePickerDialog) ShadowDialog.getLatestDialog();
		d.updateDate(data.get(Calendar.YEAR), data.get(Calendar.MONTH), data.get(Calendar.DAY_OF_MONTH));
		d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Iniciar.esperar();
	}

	static String valor(ConfiguracoesActivity c, int id) {
		// This reads the displayed text, so dates come back in the device's date format, not as
		// stored.
		return ((TextView) c.findViewById(id)).getText().toString();
	}

	static void marcar(ConfiguracoesActivity c, int id, boolean marcado) {
		((CheckBox) c.findViewById(id)).setChecked(marcado);
	}

	/** Fixed schedule 08:00 to 17:00; the automatic interval, when asked for, 12:00 to 13:00. */
	static void horarioFixo(ConfiguracoesActivity c, int chkFixo, int inicio, int fim, int chkIntervalo,
			boolean intervalo, int inicioIntervalo, int fimIntervalo) {
		marcar(c, chkFixo, true);
		EditarPontoTest.hora(c, inicio, 8, 0);
		EditarPontoTest.hora(c, fim, 17, 0);
		// When intervalo is false the interval fields are not touched, so callers pass 0 for their
		// ids.
		marcar(c, chkIntervalo, intervalo);
		if (intervalo) {
			EditarPontoTest.hora(c, inicioIntervalo, 12, 0);
			EditarPontoTest.hora(c, fimIntervalo, 13, 0);
		}
	}

	static void salvar(ConfiguracoesActivity c) {
		// Saving goes through the menu item; a valid save finishes the screen.
		shadowOf(c).clickMenuItem(R.id.action_configuracao_salvar);
		Iniciar.esperar();
	}

	@Test
	public void alterarCamposESalvar() {
		ActivityInicial a = Iniciar.iniciar();
		ConfiguracoesActivity c = abrir(a);
		Calendar ontem = Calendar.getInstance();
		ontem.add(Calendar.DATE, -1);
		c.findViewById(R.id.txtValorDataInicioControle).performClick();
		data(c, ontem);
		// Sets the day the punch month starts to 1.
		texto(c, R.id.txtValorDiaInicioPonto, "1");
		texto(c, R.id.txtValorDiferencaHoraPonto, "10");
		marcar(c, R.id.chkFaltaDiasAnteriores, true);
		EditarPontoTest.hora(c, R.id.txtValorQTDHorasDiasUteis, 6, 0);
		horarioFixo(c, R.id.chkHorarioFixoDiasUteis, R.id.txtValorHorarioInicioDiasUteis, R.id.txtValorHorarioFinalDiasUteis,
				R.id.chkIntervaloAutomaticoDiasUteis, true, R.id.txtValorHorarioIntervaloInicioDiasUteis, R.id.txtValorHorarioIntervaloFinalDiasUteis);
		texto(c, R.id.txtValorTempoToleranciaDiasUteis, "5");
		horarioFixo(c, R.id.chkHorarioFixoSabado, R.id.txtValorHorarioInicioSabado, R.id.txtValorHorarioFinalSabado,
				R.id.chkIntervaloAutomaticoSabado, true, R.id.txtValorHorarioIntervaloInicioSabado, R.id.txtValorHorarioIntervaloFinalSabado);
		texto(c, R.id.txtValorTempoToleranciaSabado, "5");
		// Sunday keeps its automatic interval off.
		horarioFixo(c, R.id.chkHorarioFixoDomingo, R.id.txtValorHorarioInicioDomingo, R.id.txtValorHorarioFinalDomingo,
				R.id.chkIntervaloAutomaticoDomingo, false, 0, 0);
		texto(c, R.id.txtValorTempoToleranciaDomingo, "5");
		salvar(c);
		// A finishing screen shows that every check passed and the settings were stored.
		assertTrue(c.isFinishing());

		// The static configuracoesGerias is cleared so the values read next do not rest on the
		// object the screen just held.
		GenericActivity.configuracoesGerias = null;
		c = abrir(a);
		// The expected date is built with the same short date format the screen uses for the
		// pt-rBR qualifier.
		assertEquals(android.text.format.DateFormat.getDateFormat(c).format(ontem.getTime()), valor(c, R.id.txtValorDataInicioControle));
		assertEquals("10", valor(c, R.id.txtValorDiferencaHoraPonto));
		assertTrue(((CheckBox) c.findViewById(R.id.chkFaltaDiasAnteriores)).isChecked());
		assertTrue(((CheckBox) c.findViewById(R.id.chkHorarioFixoDiasUteis)).isChecked());
		assertEquals("08:00", valor(c, R.id.txtValorHorarioInicioDiasUteis));
		assertEquals("13:00", valor(c, R.id.txtValorHorarioIntervaloFinalSabado));
		assertEquals("5", valor(c, R.id.txtValorTempoToleranciaDomingo));
		assertTrue(((CheckBox) c.findViewById(R.id.chkHorarioFixoDomingo)).isChecked());
		assertFalse(((CheckBox) c.findViewById(R.id.chkIntervaloAutomaticoDomingo)).isChecked());
		// Saturday kept its automatic interval while Sunday did not, so each kind of day is stored
		// separately.
		assertTrue(((CheckBox) c.findViewById(R.id.chkIntervaloAutomaticoSabado)).isChecked());

		// A day of 08:00 to 18:00 is one hour over the schedule, with or without the interval.
		TelaPrincipalTest.registrar(a, 8, 0);
		TelaPrincipalTest.registrar(a, 18, 0);
		// All three kinds of day got the 08:00 to 17:00 schedule, so the result does not depend on
		// the weekday the test runs.
		TelaPrincipalTest.aba(a, GenericActivity.TAB_PONTOS_MENSAL);
		assertEquals("+01:00", TelaPrincipalTest.texto(TelaPrincipalTest.linhaDeHoje(a), R.id.txtHorasBanco));
	}

	@Test
	public void faltaDiasAnterioresNaoMudaADataDeInicio() {
		ActivityInicial a = Iniciar.iniciar();
		TelaPrincipalTest.oitoHorasPorDia(a);
		ConfiguracoesActivity c = abrir(a);
		Calendar inicio = Calendar.getInstance();
		inicio.add(Calendar.DATE, -3);
		c.findViewById(R.id.txtValorDataInicioControle).performClick();
		data(c, inicio);
		// The start date is three days back, with missed earlier days to be counted as absences.
		marcar(c, R.id.chkFaltaDiasAnteriores, true);
		salvar(c);

		TelaPrincipalTest.registrar(a, 8, 0);
		// Four punches: the three days before today, plus today's entry.
		assertEquals(4, GenericActivity.controlePontoDataSource.getAllRegistros().size());
		c = abrir(a);
		// Counting those absences left the start date as it was set.
		assertEquals(android.text.format.DateFormat.getDateFormat(c).format(inicio.getTime()), valor(c, R.id.txtValorDataInicioControle));
	}

	@Test
	public void errosDeValidacaoNaoSalvam() {
		ActivityInicial a = Iniciar.iniciar();
		ConfiguracoesActivity c = abrir(a);
		// 32 is past any day of the month, so a toast explains it and the field keeps the 1 it
		// showed.
		texto(c, R.id.txtValorDiaInicioPonto, "32");
		assertEquals(c.getString(R.string.preference_dia_inicio_invalido_messagem), ShadowToast.getTextOfLatestToast());
		assertEquals("1", valor(c, R.id.txtValorDiaInicioPonto));

		marcar(c, R.id.chkHorarioFixoDiasUteis, true);
		EditarPontoTest.hora(c, R.id.txtValorHorarioInicioDiasUteis, 8, 0);
		// The same start and end, 08:00 to 08:00, is refused, and the end field turns red.
		EditarPontoTest.hora(c, R.id.txtValorHorarioFinalDiasUteis, 8, 0);
		salvar(c);
		assertEquals(c.getString(R.string.mensagem_erro_horario_fixo_dias_uteis_iguais), ShadowToast.getTextOfLatestToast());
		assertEquals(Color.RED, ((TextView) c.findViewById(R.id.txtValorHorarioFinalDiasUteis)).getCurrentTextColor());

		EditarPontoTest.hora(c, R.id.txtValorHorarioFinalDiasUteis, 17, 0);
		marcar(c, R.id.chkIntervaloAutomaticoDiasUteis, true);
		EditarPontoTest.hora(c, R.id.txtValorHorarioIntervaloInicioDiasUteis, 7, 0);
		// The interval 07:00 to 09:00 starts before the fixed 08:00 start, so it lies outside the
		// schedule.
		EditarPontoTest.hora(c, R.id.txtValorHorarioIntervaloFinalDiasUteis, 9, 0);
		salvar(c);
		assertEquals(c.getString(R.string.mensagem_erro_horario_intervalo_fora_horario_fixo_dias_uteis), ShadowToast.getTextOfLatestToast());

		marcar(c, R.id.chkHorarioFixoDiasUteis, false);
		marcar(c, R.id.chkHorarioFixoDomingo, true);
		EditarPontoTest.hora(c, R.id.txtValorHorarioInicioDomingo, 9, 0);
		// With the weekday schedule off, Sunday's equal times are the error reported next.
		EditarPontoTest.hora(c, R.id.txtValorHorarioFinalDomingo, 9, 0);
		salvar(c);
		assertEquals(c.getString(R.string.mensagem_erro_horario_fixo_domingo_iguais), ShadowToast.getTextOfLatestToast());

		assertFalse(c.isFinishing());
		// After three refused saves the screen is still open and nothing reached the database.
		assertFalse(GenericActivity.controlePontoDataSource.getConfiguracoes().isHorarioFixoDomingo());
	}

	@Test
	public void cancelarEVoltarComAlteracoes() {
		ActivityInicial a = Iniciar.iniciar();
		ConfiguracoesActivity c = abrir(a);
		texto(c, R.id.txtValorDiferencaHoraPonto, "15");
		c.onBackPressed();
		AlertDialog pergunta = (AlertDialog) ShadowDialog.getLatestDialog();
		assertTrue(pergunta.isShowing());
		// The negative answer keeps the screen and the edits.
		pergunta.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		Iniciar.esperar();
		assertFalse(c.isFinishing());

		// Cancel closes the screen without saving, so the difference stays at the stored 0.
		shadowOf(c).clickMenuItem(R.id.action_configuracao_cancelar);
		assertTrue(c.isFinishing());
		assertEquals(0, GenericActivity.controlePontoDataSource.getConfiguracoes().getDiferencaPonto());
	}

	@Test
	public void atualizarHistoricoAPartirDeUmaData() {
		ActivityInicial a = Iniciar.iniciar();
		TelaPrincipalTest.registrar(a, 8, 0);
		TelaPrincipalTest.registrar(a, 17, 0);
		ConfiguracoesActivity c = abrir(a);
		// Eight hours for each kind of day, so the test holds on any weekday.
		EditarPontoTest.hora(c, R.id.txtValorQTDHorasDiasUteis, 8, 0);
		EditarPontoTest.hora(c, R.id.txtValorQTDHorasSabado, 8, 0);
		EditarPontoTest.hora(c, R.id.txtValorQTDHorasDomingo, 8, 0);
		salvar(c);

		c = abrir(a);
		// The menu item opens a date picker; the history from yesterday on is recomputed with the
		// new settings.
		shadowOf(c).clickMenuItem(R.id.action_configuracao_atualizar_historico);
		Calendar inicio = Calendar.getInstance();
		inicio.add(Calendar.DATE, -1);
		data(c, inicio);
		Registro r = GenericActivity.controlePontoDataSource.getUltimoRegistro();
		// The punch was made before the settings changed, yet now holds 480 minutes to work. Its
		// bank, in milliseconds, is 9 hours worked minus 8, which is one hour.
		assertEquals(480, r.getQuantidadeHorasTrabalhar());
		assertEquals(60 * 60 * 1000, r.getTempoBanco());
	}

	@Test
	public void backupGoogleDriveAbreASuaTela() {
		ActivityInicial a = Iniciar.iniciar();
		ConfiguracoesActivity c = abrir(a);
		shadowOf(c).clickMenuItem(R.id.action_configuracao_backup_google_drive);
		// Only the class the started intent names is checked; the screen is not built.
		assertEquals(BackupGoogleDriveActivity.class.getName(), shadowOf(c).getNextStartedActivity().getComponent().getClassName());
	}
}
