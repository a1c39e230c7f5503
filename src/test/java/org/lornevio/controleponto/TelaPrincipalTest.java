/*
 * Drives the main screen through Robolectric in Brazilian Portuguese. Each test starts the app
 * with Iniciar.iniciar, sets times on TimePicker1 and clicks the Home buttons, switches tabs
 * through the action bar, and reads texts from the views or from rows built by the list adapters.
 * After each action, Iniciar.esperar runs the main looper until no progress dialog is showing, so
 * the asserts see finished work. Eight hours are set for every day so the balances do not depend
 * on the weekday. The e-mail test reads back the CSV file attached to the chooser intent.
 */
package org.lornevio.controleponto;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.TimePicker;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Calendar;

/** The main screen's jobs: Home registering and breaks, the Mensal, Anual and Total tabs, CSV by e-mail. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "pt-rBR")
public class TelaPrincipalTest {

	/**
	 * The Home tab registers whatever time the picker shows, so every registration first sets the
	 * hour and minute here.
	 */
	static void picker(ActivityInicial a, int hora, int minuto) {
		TimePicker tp = (TimePicker) a.findViewById(R.id.TimePicker1);
		tp.setCurrentHour(hora);
		tp.setCurrentMinute(minuto);
	}

	static void registrar(ActivityInicial a, int hora, int minuto) {
		picker(a, hora, minuto);
		a.findViewById(R.id.btnHomeRegistrar).performClick();
		// The click's work may show a progress dialog, and waiting lets it close before the caller
		// asserts.
		Iniciar.esperar();
	}

	static void intervalo(ActivityInicial a, int hora, int minuto) {
		picker(a, hora, minuto);
		a.findViewById(R.id.btnHomeIntervalo).performClick();
		Iniciar.esperar();
	}

	static String texto(View raiz, int id) {
		return ((TextView) raiz.findViewById(id)).getText().toString();
	}

	static void aba(ActivityInicial a, int posicao) {
		a.getActionBar().setSelectedNavigationItem(posicao);
		Iniciar.esperar();
	}

	/** The row view the list's adapter gives for a position. */
	static View linha(ListView lista, int posicao) {
		// Passing a null convertView makes the adapter build a fresh row, so any position can be
		// read even when the ListView has not laid it out on screen.
		return lista.getAdapter().getView(posicao, null, lista);
	}

	/**
	 * Touches the list's last row, the totals, as a finger does: down, held for the given
	 * milliseconds (a long press past the long-press timeout), up.
	 */
	static void tocarTotais(ListView lista, long milissegundos) {
		// Scrolling to the last position makes the totals row a laid-out child, and the assert
		// below confirms that the last child really is that position.
		lista.setSelection(lista.getCount() - 1);
		Iniciar.esperar();
		View totais = lista.getChildAt(lista.getChildCount() - 1);
		assertEquals(lista.getCount() - 1, lista.getPositionForView(totais));
		float x = totais.getWidth() / 2f;
		float y = totais.getTop() + totais.getHeight() / 2f;
		long t = SystemClock.uptimeMillis();
		lista.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		// Moving the looper's clock by the held time lets the list's long-press callback fire only
		// when the hold passes the timeout. 100 ms stays a tap, and 1000 ms is past Android's
		// long-press timeout.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(milissegundos));
		lista.dispatchTouchEvent(MotionEvent.obtain(t, t + milissegundos, MotionEvent.ACTION_UP, x, y, 0));
		Iniciar.esperar();
	}

	/** Eight hours to work on every day, so the balance does not depend on today's weekday. */
	static void oitoHorasPorDia(GenericActivity a) {
		Configuracoes conf = GenericActivity.configuracoesGerias;
		// 480 minutes is eight hours, set for weekdays, Saturday and Sunday alike.
		conf.setQuantidadeHorasTrabalharDiasUteis(480);
		conf.setQuantidadeHorasTrabalharSabado(480);
		conf.setQuantidadeHorasTrabalharDomingo(480);
		a.salvarConfiguracoesGerais(conf);
	}

	/** Today's row on the Mensal tab, whose period starts on day 1. */
	static View linhaDeHoje(ActivityInicial a) {
		// Because the period starts on day 1, position equals day minus one; for example, the 15th
		// is row 14.
		return linha((ListView) a.findViewById(R.id.listPontos), Calendar.getInstance().get(Calendar.DAY_OF_MONTH) - 1);
	}

	@Test
	public void registrarEntradaESaida() {
		ActivityInicial a = Iniciar.iniciar();
		oitoHorasPorDia(a);

		registrar(a, 8, 0);
		assertTrue(texto(a.getWindow().getDecorView(), R.id.txtValorHomeEntrada).endsWith("08:00"));
		// With an eight-hour day and no break, an entry at 08:00 gives a predicted exit of 08:00 +
		// 8 h = 16:00.
		assertTrue(texto(a.getWindow().getDecorView(), R.id.txtValorPrevisaoSaida).endsWith("16:00"));
		assertEquals("Sair", texto(a.getWindow().getDecorView(), R.id.btnHomeRegistrar));

		registrar(a, 17, 30);
		assertTrue(texto(a.getWindow().getDecorView(), R.id.txtValorHomeSaida).endsWith("17:30"));
		assertEquals("Entrar", texto(a.getWindow().getDecorView(), R.id.btnHomeRegistrar));

		aba(a, GenericActivity.TAB_PONTOS_MENSAL);
		View hoje = linhaDeHoje(a);
		// 08:00 to 17:30 is 9 h 30 min worked, and 9:30 − 8:00 gives the +01:30 balance shown on
		// the row, in the header and in the footer.
		assertEquals("09:30", texto(hoje, R.id.txtTempoTrabalhado));
		assertEquals("+01:30", texto(hoje, R.id.txtHorasBanco));
		assertEquals("+01:30", texto(a.getWindow().getDecorView(), R.id.txtTotalHorasBanco));
		assertEquals("+01:30", texto(a.getWindow().getDecorView(), R.id.txtHorasBancoFooter));
		assertEquals("+09:30", texto(a.getWindow().getDecorView(), R.id.txtTempoTrabalhadoFooter));
	}

	@Test
	public void intervaloIniciaEFinaliza() {
		ActivityInicial a = Iniciar.iniciar();
		// A break with no open entry is refused with the toast message.
		intervalo(a, 12, 0);
		assertEquals(a.getString(R.string.mensagem_erro_registrar_intervalo), ShadowToast.getTextOfLatestToast());

		registrar(a, 8, 0);
		// A break starting at the entry time itself is refused; it must come after the entry.
		intervalo(a, 8, 0);
		assertEquals(a.getString(R.string.mensagem_erro_intervalo_data_menor_igual_entrada_ponto), ShadowToast.getTextOfLatestToast());

		intervalo(a, 12, 0);
		// While a break is open, entry or exit can't be registered, and the break button switches
		// to finishing it.
		assertFalse(a.findViewById(R.id.btnHomeRegistrar).isEnabled());
		assertEquals(a.getString(R.string.home_intervalo_finalizar), texto(a.getWindow().getDecorView(), R.id.btnHomeIntervalo));

		intervalo(a, 13, 0);
		assertTrue(a.findViewById(R.id.btnHomeRegistrar).isEnabled());
		String intervalos = texto(a.getWindow().getDecorView(), R.id.txtValorHomeIntervalos);
		assertTrue(intervalos, intervalos.contains("12:00") && intervalos.contains("13:00"));

		registrar(a, 17, 0);
		aba(a, GenericActivity.TAB_PONTOS_MENSAL);
		// 08:00 to 17:00 is 9 h, and the 12:00–13:00 break takes off one hour, leaving 08:00.
		assertEquals("08:00", texto(linhaDeHoje(a), R.id.txtTempoTrabalhado));
	}

	@Test
	public void mensalListaOsDiasTrocaDeMesEAbreOEditor() {
		ActivityInicial a = Iniciar.iniciar();
		aba(a, GenericActivity.TAB_PONTOS_MENSAL);
		ListView lista = (ListView) a.findViewById(R.id.listPontos);
		Calendar hoje = Calendar.getInstance();
		// There is one row for each day of the month plus the totals row; for example, a 30-day
		// month gives 31.
		assertEquals(hoje.getActualMaximum(Calendar.DAY_OF_MONTH) + 1, lista.getAdapter().getCount());
		String mes = texto(a.getWindow().getDecorView(), R.id.txtPontosNome);

		a.findViewById(R.id.btnPontosAnterior).performClick();
		Calendar anterior = (Calendar) hoje.clone();
		// The calendar is moved to day 1 before the month is subtracted, so this is the previous
		// month, whose day count plus one the list must now hold.
		anterior.set(Calendar.DAY_OF_MONTH, 1);
		anterior.add(Calendar.MONTH, -1);
		assertEquals(anterior.getActualMaximum(Calendar.DAY_OF_MONTH) + 1, lista.getAdapter().getCount());
		assertFalse(mes.equals(texto(a.getWindow().getDecorView(), R.id.txtPontosNome)));
		a.findViewById(R.id.btnPontosProximo).performClick();
		assertEquals(mes, texto(a.getWindow().getDecorView(), R.id.txtPontosNome));

		// The totals row is not a day: a tap or a long press on it opens nothing.
		tocarTotais(lista, 100);
		// This call is a long press. Neither it nor the tap above may start an activity, and
		// getNextStartedActivity would return the first one started.
		tocarTotais(lista, 1000);
		assertNull(shadowOf(a).getNextStartedActivity());

		// Position 4 is day 5, as checked through the selected record below.
		lista.performItemClick(linha(lista, 4), 4, 4);
		Intent editor = shadowOf(a).getNextStartedActivity();
		assertEquals(EditarPontoActivity.class.getName(), editor.getComponent().getClassName());
		assertEquals(5, ControlePontoAPP.getListaRegistroSelecionado().getData().get(Calendar.DAY_OF_MONTH));
	}

	@Test
	public void anualMostraOsMesesEOCliqueLongoAbreOMes() {
		ActivityInicial a = EditarPontoTest.comRegistroDeHoje();
		aba(a, GenericActivity.TAB_PONTOS_ANUAL);
		ListView lista = (ListView) a.findViewById(R.id.listPontosAnual);
		// There are twelve month rows plus the totals row.
		assertEquals(13, lista.getAdapter().getCount());
		int ano = Calendar.getInstance().get(Calendar.YEAR);
		int mes = Calendar.getInstance().get(Calendar.MONTH);
		// The row position is Calendar.MONTH, which is zero-based (January is 0), so this reads
		// the current month's row.
		assertEquals("+01:00", texto(linha(lista, mes), R.id.txtPontosAnualHorasBanco));
		assertEquals("+01:00", texto(a.getWindow().getDecorView(), R.id.txtTotalHorasBancoAnual));

		a.findViewById(R.id.btnPontosAnteriorAnual).performClick();
		assertEquals(String.valueOf(ano - 1), texto(a.getWindow().getDecorView(), R.id.txtPontosNomeAnual));
		// The previous year has no records, and its total shows as a dash instead of a time.
		assertEquals("-", texto(a.getWindow().getDecorView(), R.id.txtTotalHorasBancoAnual));
		a.findViewById(R.id.btnPontosProximoAnual).performClick();
		assertEquals(String.valueOf(ano), texto(a.getWindow().getDecorView(), R.id.txtPontosNomeAnual));

		tocarTotais(lista, 1000);
		assertEquals(GenericActivity.TAB_PONTOS_ANUAL, a.getActionBar().getSelectedNavigationIndex());

		// Adding six and wrapping at twelve always gives another month of the same year; for
		// example, month 8 (September) gives 2 (March).
		int outroMes = (mes + 6) % 12;
		// The listener is called directly with a null view and the month as position, as a long
		// press on that row would call it.
		lista.getOnItemLongClickListener().onItemLongClick(lista, null, outroMes, outroMes);
		Iniciar.esperar();
		assertEquals(GenericActivity.TAB_PONTOS_MENSAL, a.getActionBar().getSelectedNavigationIndex());
		Calendar esperado = Calendar.getInstance();
		esperado.set(ano, outroMes, 1);
		String nome = new java.text.SimpleDateFormat("MMMM").format(esperado.getTime()).toUpperCase();
		// The Mensal header is expected as the uppercased month name, then " / ", then the year.
		assertEquals(nome + " / " + ano, texto(a.getWindow().getDecorView(), R.id.txtPontosNome));
	}

	@Test
	public void totalMostraOsAnosEOCliqueLongoAbreOAno() {
		ActivityInicial a = EditarPontoTest.comRegistroDeHoje();
		aba(a, GenericActivity.TAB_PONTOS_TOTAL);
		ListView lista = (ListView) a.findViewById(R.id.listPontosTotal);
		// There is one row for the only year with records, plus the totals row.
		assertEquals(2, lista.getAdapter().getCount());
		int ano = Calendar.getInstance().get(Calendar.YEAR);
		assertEquals(String.valueOf(ano), texto(linha(lista, 0), R.id.txtPontosAnualAno));
		assertEquals("09:00", texto(linha(lista, 0), R.id.txtPontosAnualTempoTrabalhado));
		assertEquals("+01:00", texto(a.getWindow().getDecorView(), R.id.txtTotalHorasBancoTotal));
		tocarTotais(lista, 1000);
		assertEquals(GenericActivity.TAB_PONTOS_TOTAL, a.getActionBar().getSelectedNavigationIndex());

		// Anual shows another year first, so the jump back is seen.
		aba(a, GenericActivity.TAB_PONTOS_ANUAL);
		a.findViewById(R.id.btnPontosAnteriorAnual).performClick();
		aba(a, GenericActivity.TAB_PONTOS_TOTAL);
		// Long-pressing this year's row must switch to Anual and move it back from the previous
		// year to this one.
		lista.getOnItemLongClickListener().onItemLongClick(lista, null, 0, 0);
		Iniciar.esperar();
		assertEquals(GenericActivity.TAB_PONTOS_ANUAL, a.getActionBar().getSelectedNavigationIndex());
		assertEquals(String.valueOf(ano), texto(a.getWindow().getDecorView(), R.id.txtPontosNomeAnual));
	}

	@Test
	public void enviarEmailMensalEAnualComOCsv() throws Exception {
		ActivityInicial a = Iniciar.iniciar();
		oitoHorasPorDia(a);
		registrar(a, 8, 0);
		registrar(a, 17, 30);
		aba(a, GenericActivity.TAB_PONTOS_MENSAL);
		shadowOf(a).clickMenuItem(R.id.itemMenuEnviarEmail);
		String mensal = csvEnviado(a);
		// Today's date in dd/MM/yyyy form finds its CSV line, and the last line that contains it
		// is kept.
		String hoje = new java.text.SimpleDateFormat("dd/MM/yyyy").format(Calendar.getInstance().getTime());
		String linhaHoje = null;
		for (String l : mensal.split("\n")) {
			if (l.contains(hoje)) {
				linhaHoje = l;
			}
		}
		assertNotNull(mensal, linhaHoje);
		// The line must carry the entry, the exit and the 09:30 worked.
		assertTrue(linhaHoje, linhaHoje.contains("08:00") && linhaHoje.contains("17:30") && linhaHoje.contains("09:30"));

		aba(a, GenericActivity.TAB_PONTOS_ANUAL);
		shadowOf(a).clickMenuItem(R.id.itemMenuEnviarEmail);
		String anual = csvEnviado(a);
		// The yearly CSV must carry the 09:30 worked, the 01:30 balance and the Mês header.
		assertTrue(anual, anual.contains("09:30") && anual.contains("01:30") && anual.contains("Mês"));

		// A file that can't be opened is reported, and no e-mail goes out.
		File arquivo = new File(new File(Environment.getExternalStorageDirectory(), "RegistrosPonto"),
				a.getString(R.string.email_nome_arquivo_mensal));
		// The asserts require that the monthly send left this file. Replacing it with a folder of
		// the same name makes the app's next write to it fail.
		assertTrue(arquivo.delete() && arquivo.mkdir());
		aba(a, GenericActivity.TAB_PONTOS_MENSAL);
		shadowOf(a).clickMenuItem(R.id.itemMenuEnviarEmail);
		assertEquals(a.getString(R.string.mensagem_erro_escrever_arquivo), ShadowToast.getTextOfLatestToast());
		// The chooser intents of the earlier sends were already taken by csvEnviado, so any intent
		// found here would come from the failed send.
		assertNull(shadowOf(a.getApplication()).getNextStartedActivity());
	}

	/** Reads the file attached to the e-mail chooser that the app opened. */
	private static String csvEnviado(ActivityInicial a) throws Exception {
		Intent chooser = shadowOf(a.getApplication()).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		// The chooser wraps the ACTION_SEND intent, whose EXTRA_STREAM URI path is read as a local
		// file path.
		Intent email = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, email.getAction());
		Uri anexo = email.getParcelableExtra(Intent.EXTRA_STREAM);
		// The bytes are decoded as ISO-8859-1, the encoding under which the caller's check for
		// "Mês" expects the app to have written the file.
		return new String(Files.readAllBytes(new File(anexo.getPath()).toPath()), "ISO-8859-1");
	}
}
