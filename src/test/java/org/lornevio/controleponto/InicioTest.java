/*
 * Starts the app in Robolectric with Brazilian Portuguese resources and checks the state it
 * reaches after its first-start history update. The first test checks the tabs, the Home button,
 * the closed progress dialog, the saved preference flag and the application context. The second
 * test writes a database file at version 3 before launch and checks that the app still reads its
 * one record and a start day of 1 from the configuration.
 */
package org.lornevio.controleponto;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.ActionBar;
import android.app.ProgressDialog;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.widget.Button;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "pt-rBR")
public class InicioTest {

	@Test
	public void abreAsQuatroAbasDepoisDaAtualizacaoDoHistorico() {
		// Iniciar.iniciar clears the app's static fields, launches the MAIN/LAUNCHER activity and
		// returns only once no progress dialog is showing.
		ActivityInicial a = Iniciar.iniciar();

		ActionBar bar = a.getActionBar();
		assertEquals(ActionBar.NAVIGATION_MODE_TABS, bar.getNavigationMode());
		String[] titulos = { "HOME", "MENSAL", "ANUAL", "TOTAL" };
		assertEquals(titulos.length, bar.getTabCount());
		for (int i = 0; i < titulos.length; i++) {
			// Each tab draws its title in a custom view, so the text is read from txtCustomTab
			// rather than from the tab itself.
			TextView titulo = (TextView) bar.getTabAt(i).getCustomView().findViewById(R.id.txtCustomTab);
			assertEquals(titulos[i], titulo.getText().toString());
		}
		Button registrar = (Button) a.findViewById(R.id.btnHomeRegistrar);
		assertTrue(registrar.isShown());
		assertEquals("Entrar", registrar.getText().toString());

		// Iniciar.esperar also returns when no progress dialog exists at all, so checking the
		// dialog's type here shows that one was really opened and then closed.
		assertTrue(ShadowDialog.getLatestDialog() instanceof ProgressDialog);
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		assertTrue(a.getSharedPreferences(GenericActivity.PREFS_NAME, Context.MODE_PRIVATE)
				.getBoolean("atualizouHistorico", false));
		// The application context is held statically, and limparEstado does not reset it, so this
		// checks that the app set it again for this test's application.
		assertSame(a.getApplication(), ControlePontoAPP.getContext());
	}

	@Test
	public void iniciaComUmBancoDaVersao3() {
		File arquivo = RuntimeEnvironment.getApplication().getDatabasePath(MySQLiteHelper.DATABASE_NAME);
		// The databases folder of a new Robolectric application may not exist yet, and opening the
		// file fails without it.
		arquivo.getParentFile().mkdirs();
		SQLiteDatabase v3 = SQLiteDatabase.openOrCreateDatabase(arquivo, null);
		v3.execSQL("CREATE TABLE REGISTROS (_id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, data_entrada TEXT NOT NULL,"
				+ " data_saida TEXT, data_registro_entrada TEXT NOT NULL, data_registro_saida TEXT, nota TEXT,"
				+ " justificada INTEGER NOT NULL DEFAULT (0), feriado INTEGER NOT NULL DEFAULT (0),"
				+ " abonar_entrada INTEGER NOT NULL DEFAULT (0), abonar_saida INTEGER NOT NULL DEFAULT (0), sem_intervalo INTEGER)");
		v3.execSQL("INSERT INTO REGISTROS (data_entrada, data_saida, data_registro_entrada, data_registro_saida)"
				+ " VALUES ('2026-12-01T08:00:00', '2026-12-01T17:00:00', '2026-12-01T08:00:00', '2026-12-01T17:00:00')");
		// This writes 3 as the file's user_version, so the app opens a database that reports
		// version 3 and holds only this REGISTROS table.
		v3.setVersion(3);
		v3.close();

		Iniciar.iniciar();
		assertEquals(1, GenericActivity.controlePontoDataSource.getAllRegistros().size());
		assertEquals(1, GenericActivity.controlePontoDataSource.getConfiguracoes().getDiaInicioPonto());
	}
}
