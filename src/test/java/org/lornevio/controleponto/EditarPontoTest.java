/*
 * Holds shared helpers and the tests for the punch editor and the intervals editor. The helpers
 * set the TimePickerDialog or DatePickerDialog a field opens, open a Mensal day by its list
 * position (day minus one), and return to the main screen by pausing and resuming the controller
 * kept in Iniciar. Tests build a punch on the 10th of last month or today, then edit, move, mark,
 * delete and change breaks. They check the Mensal rows, the totals row and the stored Registro.
 * Breaks are changed on ControlePontoAPP's edit copy, so they reach the database only when the
 * punch editor saves.
 */
package org.lornevio.controleponto;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Calendar;

/** The punch editor and the intervals editor, opened from a day of the Mensal tab. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "pt-rBR")
public class EditarPontoTest {

	/** Taps a time field and sets the picker that opens. */
	static void hora(Activity a, int id, int hora, int minuto) {
		a.findViewById(id).performClick();
		TimePickerDialog d = (TimePickerDialog) ShadowDialog.getLatestDialog();
		// updateTime takes a 24-hour hour, so 17 means 17:00.
		d.updateTime(hora, minuto);
		d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Iniciar.esperar();
	}

	/** Taps a date field and sets the day of the month in the picker that opens. */
	static void dia(Activity a, int id, int dia) {
		a.findViewById(id).performClick();
		DatePickerDialog d = (DatePickerDialog) ShadowDialog.getLatestDialog();
		// Year and month stay as the picker shows them; only the day of the month changes.
		d.updateDate(d.getDatePicker().getYear(), d.getDatePicker().getMonth(), dia);
		d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Iniciar.esperar();
	}

	/** A total of the Mensal tab's totals row. */
	static String totalMensal(ActivityInicial a, int coluna) {
		ListView lista = (ListView) a.findViewById(R.id.listPontos);
		// The totals row is the last row of listPontos, at count minus one.
		return TelaPrincipalTest.texto(TelaPrincipalTest.linha(lista, lista.getCount() - 1), coluna);
	}

	static <T extends Activity> T abrir(Class<T> tela, Intent intent) {
		// A started intent for another screen fails here, before the wrong activity is built.
		assertEquals(tela.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(tela, intent).setup().get();
	}

	/** Opens the editor for a day of the Mensal tab (0 is the first day of the month shown). */
	static EditarPontoActivity editarDia(ActivityInicial a, int posicao) {
		TelaPrincipalTest.aba(a, GenericActivity.TAB_PONTOS_MENSAL);
		ListView lista = (ListView) a.findViewById(R.id.listPontos);
		// Positions count from 0, so the row of day 10 is position 9; the click starts the editor
		// through an intent.
		lista.performItemClick(TelaPrincipalTest.linha(lista, posicao), posicao, posicao);
		return abrir(EditarPontoActivity.class, shadowOf(a).getNextStartedActivity());
	}

	static int hoje() {
		// Today's row position in the Mensal tab, one less than the day of the month.
		return Calendar.getInstance().get(Calendar.DAY_OF_MONTH) - 1;
	}

	static void salvar(EditarPontoActivity e) {
		shadowOf(e).clickMenuItem(R.id.menu_edt_ponto_salvar);
		Iniciar.esperar();
	}

	/** Back on the main screen: it resumes and redraws the Mensal tab. */
	static void voltar(ActivityInicial a) {
		// Pausing and resuming runs onResume on the main screen, which is what redraws the tab.
		Iniciar.controlador.pause().resume();
		Iniciar.esperar();
	}

	static ActivityInicial comRegistroDeHoje() {
		ActivityInicial a = Iniciar.iniciar();
		// Eight hours to work each day, then 08:00 and 17:00 today, a 09:00 day.
		TelaPrincipalTest.oitoHorasPorDia(a);
		TelaPrincipalTest.registrar(a, 8, 0);
		TelaPrincipalTest.registrar(a, 17, 0);
		return a;
	}

	/**
	 * A punch of 08:00 to 17:00 on the 10th of last month, made in the editor, with eight hours to
	 * work a day. The editor refuses entries in the future, so the days edited lie in the past.
	 */
	static ActivityInicial comRegistroNoMesAnterior() {
		ActivityInicial a = Iniciar.iniciar();
		TelaPrincipalTest.oitoHorasPorDia(a);
		TelaPrincipalTest.aba(a, GenericActivity.TAB_PONTOS_MENSAL);
		// Goes back one month before tapping row 9, the 10th.
		a.findViewById(R.id.btnPontosAnterior).performClick();
		EditarPontoActivity e = editarDia(a, 9);
		hora(e, R.id.txtEditarPontoHoraEntrada, 8, 0);
		hora(e, R.id.txtEditarPontoHoraSaida, 17, 0);
		salvar(e);
		assertTrue(e.isFinishing());
		voltar(a);
		return a;
	}

	static String dia10(ActivityInicial a, int coluna) {
		return diaDoMes(a, 10, coluna);
	}

	static String diaDoMes(ActivityInicial a, int dia, int coluna) {
		ListView lista = (ListView) a.findViewById(R.id.listPontos);
		// Row dia minus one, matching editarDia's numbering.
		return TelaPrincipalTest.texto(TelaPrincipalTest.linha(lista, dia - 1), coluna);
	}

	@Test
	public void preencherUmDiaSemRegistroESalvar() {
		ActivityInicial a = comRegistroNoMesAnterior();
		assertEquals("09:00", dia10(a, R.id.txtTempoTrabalhado));
		// Nine hours worked against eight to work gives +01:00.
		assertEquals("+01:00", dia10(a, R.id.txtHorasBanco));
		Registro novo = GenericActivity.controlePontoDataSource.getUltimoRegistro();
		assertEquals(10, novo.getDataEntrada().get(Calendar.DAY_OF_MONTH));
	}

	@Test
	public void alterarUmDiaESalvar() {
		ActivityInicial a = comRegistroNoMesAnterior();
		EditarPontoActivity e = editarDia(a, 9);
		hora(e, R.id.txtEditarPontoHoraEntrada, 9, 0);
		hora(e, R.id.txtEditarPontoHoraSaida, 12, 0);
		dia(e, R.id.txtEditarPontoDataEntrada, 16);
		// Both dates move to the 16th; 09:00 to 12:00 gives the 03:00 checked below.
		dia(e, R.id.txtEditarPontoDataSaida, 16);
		((EditText) e.findViewById(R.id.edtEditarPontoNota)).setText("consulta");
		((CheckBox) e.findViewById(R.id.chkEditarPontosFeriado)).setChecked(true);
		salvar(e);
		assertEquals(e.getString(R.string.editar_ponto_salvo_sucesso), ShadowToast.getTextOfLatestToast());
		assertTrue(e.isFinishing());

		// Moved to the 16th, the day shows under its new date at once, and the totals follow.
		voltar(a);
		assertEquals("-", dia10(a, R.id.txtTempoTrabalhado));
		assertEquals("03:00", diaDoMes(a, 16, R.id.txtTempoTrabalhado));
		// A holiday drops the deficit of the short day.
		assertEquals("-", diaDoMes(a, 16, R.id.txtHorasBanco));
		assertEquals("+03:00", totalMensal(a, R.id.txtTempoTrabalhadoFooter));
		assertEquals("-", totalMensal(a, R.id.txtHorasBancoFooter));
		// This is the only punch, so index 0 is the one just saved.
		Registro salvo = GenericActivity.controlePontoDataSource.getAllRegistros().get(0);
		assertEquals("consulta", salvo.getNota());
		assertTrue(salvo.isFeriado());
	}

	@Test
	public void excluirComConfirmacao() {
		ActivityInicial a = Iniciar.iniciar();
		TelaPrincipalTest.registrar(a, 8, 0);
		// Two intervalo calls open and close a break from 12:00 to 13:00.
		TelaPrincipalTest.intervalo(a, 12, 0);
		TelaPrincipalTest.intervalo(a, 13, 0);
		TelaPrincipalTest.registrar(a, 17, 0);
		EditarPontoActivity e = editarDia(a, hoje());

		shadowOf(e).clickMenuItem(R.id.menu_edt_ponto_excluir);
		AlertDialog confirmacao = (AlertDialog) ShadowDialog.getLatestDialog();
		confirmacao.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Iniciar.esperar();
		assertEquals(e.getString(R.string.editar_ponto_excluido_sucesso), ShadowToast.getTextOfLatestToast());
		assertNull(GenericActivity.controlePontoDataSource.getUltimoRegistro());
		voltar(a);
		assertEquals("-", TelaPrincipalTest.texto(TelaPrincipalTest.linhaDeHoje(a), R.id.txtTempoTrabalhado));
		assertEquals("-", totalMensal(a, R.id.txtTempoTrabalhadoFooter));
		assertEquals("-", totalMensal(a, R.id.txtHorasBancoFooter));
		// A raw count of the INTERVALO table shows deleting the punch also removed its break rows.
		Cursor c = new MySQLiteHelper(e).getReadableDatabase().rawQuery("select count(*) from INTERVALO", null);
		c.moveToFirst();
		assertEquals(0, c.getInt(0));
		c.close();
	}

	/** Adds a break through the intervals editor and NovoIntervalo; returns the intervals editor. */
	static EditarIntervalosActivity intervaloNovo(EditarPontoActivity e, int h1, int m1, int h2, int m2) {
		// Tapping the intervals field starts EditarIntervalosActivity on the editor's edit copy.
		e.findViewById(R.id.txtEditarPontoIntervalos).performClick();
		EditarIntervalosActivity lista = abrir(EditarIntervalosActivity.class, shadowOf(e).getNextStartedActivity());
		NovoIntervalo novo = novoIntervalo(lista, h1, m1, h2, m2);
		// NovoIntervalo finishes only when it accepts the break.
		assertTrue(novo.isFinishing());
		return lista;
	}

	/**
	 * Returns NovoIntervalo so callers can check a refused break, which leaves it open.
	 */
	static NovoIntervalo novoIntervalo(EditarIntervalosActivity lista, int h1, int m1, int h2, int m2) {
		shadowOf(lista).clickMenuItem(R.id.menu_edt_intervalo_novo);
		NovoIntervalo novo = abrir(NovoIntervalo.class, shadowOf(lista).getNextStartedActivity());
		hora(novo, R.id.txtNovoIntervaloHoraInicio, h1, m1);
		hora(novo, R.id.txtNovoIntervaloHoraFinal, h2, m2);
		novo.findViewById(R.id.btnNovoIntervalorIncluir).performClick();
		return novo;
	}

	@Test
	public void editarIntervalos() {
		ActivityInicial a = comRegistroNoMesAnterior();
		EditarPontoActivity e = editarDia(a, 9);
		EditarIntervalosActivity intervalos = intervaloNovo(e, 12, 0, 13, 0);
		ListView lista = (ListView) intervalos.findViewById(R.id.listIntervalos);
		// One row, for 12:00 to 13:00, with a length of 01:00.
		assertEquals(1, lista.getAdapter().getCount());
		assertEquals("01:00", TelaPrincipalTest.texto(TelaPrincipalTest.linha(lista, 0), R.id.TotalHoras));

		// Before the entry, and over the break already there: NovoIntervalo refuses both.
		NovoIntervalo recusado = novoIntervalo(intervalos, 7, 0, 9, 0);
		// A break from 07:00 starts before the 08:00 entry.
		assertEquals(e.getString(R.string.mensagem_erro_intervalo_data_inicio_menor_igual_entrada_ponto), ShadowToast.getTextOfLatestToast());
		assertFalse(recusado.isFinishing());
		// A break from 12:30 to 14:00 overlaps the 12:00 to 13:00 break.
		recusado = novoIntervalo(intervalos, 12, 30, 14, 0);
		assertEquals(e.getString(R.string.erro_existe_intervalo_intercalado_total), ShadowToast.getTextOfLatestToast());
		assertFalse(recusado.isFinishing());

		novoIntervalo(intervalos, 15, 0, 15, 30);
		// The accepted break from 15:00 to 15:30 is in the edit copy, which now holds two breaks.
		assertEquals(2, ControlePontoAPP.getListaRegistroEditar().getRegistro().getIntervalos().size());

		// The afternoon break selected, then Incluir one before it: the list is sorted again, and
		// back on it no break is marked that the user did not mark.
		ActivityController<EditarIntervalosActivity> controle = Robolectric.buildActivity(EditarIntervalosActivity.class).setup();
		intervalos = controle.get();
		lista = (ListView) intervalos.findViewById(R.id.listIntervalos);
		// Row 1 of the sorted list is the 15:00 break.
		lista.performItemClick(TelaPrincipalTest.linha(lista, 1), 1, 1);
		novoIntervalo(intervalos, 10, 0, 10, 15);
		// Resuming clears the marks after the 10:00 break is sorted in, so deleting right after
		// finds nothing selected.
		controle.pause().resume();
		shadowOf(intervalos).clickMenuItem(R.id.menu_edt_intervalo_excluir_selecionado);
		assertEquals(e.getString(R.string.mensagem_editar_intervalo_nada_selecionado_excluir), ShadowToast.getTextOfLatestToast());
		assertEquals(3, lista.getAdapter().getCount());

		// Deleting the morning and the afternoon breaks.
		lista.performItemClick(TelaPrincipalTest.linha(lista, 0), 0, 0);
		// Sorted as 10:00, 12:00 and 15:00, rows 0 and 2 are the morning and afternoon breaks; the
		// one left lasts 01:00.
		lista.performItemClick(TelaPrincipalTest.linha(lista, 2), 2, 2);
		shadowOf(intervalos).clickMenuItem(R.id.menu_edt_intervalo_excluir_selecionado);
		assertEquals(1, lista.getAdapter().getCount());
		assertEquals("01:00", TelaPrincipalTest.texto(TelaPrincipalTest.linha(lista, 0), R.id.TotalHoras));
		assertTrue(ControlePontoAPP.isAlterouIntervalo());

		// Saving the punch editor stores the edit copy with its single break.
		salvar(e);
		voltar(a);
		// Nine hours with a one-hour break leaves 08:00 worked.
		assertEquals("08:00", dia10(a, R.id.txtTempoTrabalhado));
		assertEquals(1, GenericActivity.controlePontoDataSource.getUltimoRegistro().getIntervalos().size());
	}

	@Test
	public void errosDoEditorNaoSalvam() {
		ActivityInicial a = comRegistroDeHoje();
		EditarPontoActivity e = editarDia(a, hoje());
		// An exit at 07:00 comes before the 08:00 entry.
		hora(e, R.id.txtEditarPontoHoraSaida, 7, 0);
		salvar(e);
		assertEquals(e.getString(R.string.mensagem_data_registro_entrada_menor_saida), ShadowToast.getTextOfLatestToast());

		hora(e, R.id.txtEditarPontoHoraSaida, 17, 0);
		((CheckBox) e.findViewById(R.id.chkEditarPontosFeriado)).setChecked(true);
		((CheckBox) e.findViewById(R.id.chkEditarPontosFalta)).setChecked(true);
		salvar(e);
		assertEquals(e.getString(R.string.mensagem_feriado_e_falta), ShadowToast.getTextOfLatestToast());

		assertFalse(e.isFinishing());
		Registro salvo = GenericActivity.controlePontoDataSource.getUltimoRegistro();
		// Both refusals left the stored punch as it was: exit at 17:00 and no holiday.
		assertEquals(17, salvo.getDataSaida().get(Calendar.HOUR_OF_DAY));
		assertFalse(salvo.isFeriado());
	}
}
