/*
 * Runs the Drive backup screen end to end under Robolectric. Before each test, ServidorDrive is
 * started and emptied, the Google account CONTA is added to the shadow AccountManager, and a main
 * screen is built that holds today's 08:00 to 17:00 punch. abrir reaches the screen through the
 * settings menu, and escolherConta answers the account picker. esperarMensagem then drives the
 * main looper until the status text and an enabled backup button show how the work ended. The
 * tests check the titles the server holds, the saved preference, and the database file and Mensal
 * tab after a restore.
 */
package org.lornevio.controleponto;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import com.sun.net.httpserver.HttpContext;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.Arrays;

import drive.ServidorDrive;

/** Backup and restore of the database through the real Drive client, against the Drive stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "pt-rBR")
public class BackupGoogleDriveTest {

	static final String CONTA = "ana@example.com";

	private ActivityInicial a;

	@Before
	public void iniciar() throws Exception {
		ServidorDrive.iniciar();
		// Emptied before every test, because later checks compare ServidorDrive.titulos() with
		// exact lists and must see only what this test stored.
		ServidorDrive.limpar();
		shadowOf(AccountManager.get(RuntimeEnvironment.getApplication())).addAccount(new Account(CONTA, "com.google"));
		// Kept in a field so a restore test can reopen the editor and read the Mensal tab of this
		// same main screen.
		a = EditarPontoTest.comRegistroDeHoje();
	}

	BackupGoogleDriveActivity abrir() {
		ConfiguracoesActivity c = ConfiguracoesTest.abrir(a);
		shadowOf(c).clickMenuItem(R.id.action_configuracao_backup_google_drive);
		return EditarPontoTest.abrir(BackupGoogleDriveActivity.class, shadowOf(c).getNextStartedActivity());
	}

	/** Answers the account picker the screen opened with the account given. */
	static void escolherConta(Activity b, String conta) {
		ShadowActivity.IntentForResult picker;
		// The screen may start other activities for result first, so the loop skips them until the
		// request code matches; if the picker was never started, picker ends up null and the loop
		// throws.
		do {
			picker = shadowOf(b).getNextStartedActivityForResult();
		} while (picker.requestCode != BackupGoogleDriveActivity.REQUEST_ACCOUNT_PICKER);
		// The reply carries only KEY_ACCOUNT_NAME, the extra the screen reads for the chosen
		// account.
		shadowOf(b).receiveResult(picker.intent, Activity.RESULT_OK,
				new Intent().putExtra(AccountManager.KEY_ACCOUNT_NAME, conta));
	}

	/** Waits for the background work until the message shows the text given. */
	static void esperarMensagem(Activity b, String esperada) {
		TextView mensagem = (TextView) b.findViewById(R.id.txtValorMensagem);
		long limite = System.currentTimeMillis() + 30000;
		// Both conditions must hold, so a matching text shown while btnBackup is still disabled
		// does not end the wait; the loop gives up after 30000 ms.
		while (!esperada.equals(mensagem.getText().toString()) || !b.findViewById(R.id.btnBackup).isEnabled()) {
			if (System.currentTimeMillis() > limite) {
				throw new AssertionError("expected <" + esperada + "> but was <" + mensagem.getText() + ">");
			}
			// Runs what the background work has posted to the main looper; the short sleep gives
			// the worker thread time between passes.
			shadowOf(Looper.getMainLooper()).idle();
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}

	String realizado(Activity b) {
		// The success text is the resource string, a space, the package name and "!", which
		// matches the screen's message only if the screen builds it the same way.
		return b.getString(R.string.mensagem_backup_realizado_diretorio) + " " + b.getPackageName() + "!";
	}

	@Test
	public void escolherAContaPeloTexto() {
		BackupGoogleDriveActivity b = abrir();
		b.findViewById(R.id.txtValorConta).performClick();
		escolherConta(b, CONTA);
		// The screen goes on with its pending action, a restore, and Drive has no backup yet.
		esperarMensagem(b, b.getString(R.string.mensagem_backup_nao_localizado));
		// The chosen account shows on the screen and is stored under ContaGoogleDrive, which is
		// what a later visit reads.
		assertEquals(CONTA, TelaPrincipalTest.texto(b.getWindow().getDecorView(), R.id.txtValorConta));
		assertEquals(CONTA, b.getSharedPreferences(GenericActivity.PREFS_NAME, Context.MODE_PRIVATE).getString("ContaGoogleDrive", ""));
	}

	/** Opens the screen and backs up, choosing the account the screen asks for. */
	BackupGoogleDriveActivity primeiroBackup() {
		BackupGoogleDriveActivity b = abrir();
		b.findViewById(R.id.btnBackup).performClick();
		escolherConta(b, CONTA);
		esperarMensagem(b, realizado(b));
		return b;
	}

	@Test
	public void backupCriaAPastaEDepoisAtualizaOArquivo() {
		BackupGoogleDriveActivity b = primeiroBackup();
		String arquivo = b.getPackageName() + "_datafile.bk";
		// The first backup leaves two titles on the server: a folder named after the package and
		// the file name built from it.
		assertEquals(Arrays.asList(b.getPackageName(), arquivo), ServidorDrive.titulos());
		assertFalse(TelaPrincipalTest.texto(b.getWindow().getDecorView(), R.id.txtValorDataUltimoBackup).isEmpty());

		((TextView) b.findViewById(R.id.txtValorMensagem)).setText("");
		b.findViewById(R.id.btnBackup).performClick();
		esperarMensagem(b, realizado(b));
		// The titles are unchanged, so the second backup updated the file instead of adding a
		// second folder or file.
		assertEquals(Arrays.asList(b.getPackageName(), arquivo), ServidorDrive.titulos());

		// The last backup date is kept for the next visit.
		b = abrir();
		assertFalse(TelaPrincipalTest.texto(b.getWindow().getDecorView(), R.id.txtValorDataUltimoBackup).isEmpty());
	}

	@Test
	public void outraContaDepoisDeUmBackup() {
		primeiroBackup();
		// The first account leaves the device and another is chosen on the next visit.
		AccountManager contas = AccountManager.get(RuntimeEnvironment.getApplication());
		// After the account is removed, the picker must be answered with the new one, and the
		// backup still reaches the success text.
		contas.removeAccountExplicitly(new Account(CONTA, "com.google"));
		shadowOf(contas).addAccount(new Account("bia@example.com", "com.google"));
		BackupGoogleDriveActivity b = abrir();
		b.findViewById(R.id.btnBackup).performClick();
		escolherConta(b, "bia@example.com");
		esperarMensagem(b, realizado(b));
	}

	static void confirmarRestauracao(BackupGoogleDriveActivity b) {
		// Restore asks first; pressing the positive button of the latest AlertDialog confirms.
		b.findViewById(R.id.btnRestore).performClick();
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Iniciar.esperar();
	}

	@Test
	public void restaurarDepoisDaConfirmacao() throws Exception {
		BackupGoogleDriveActivity b = primeiroBackup();

		// The punch is deleted in the editor after the backup, and the Mensal tab shows it gone.
		EditarPontoActivity e = EditarPontoTest.editarDia(a, EditarPontoTest.hoje());
		shadowOf(e).clickMenuItem(R.id.menu_edt_ponto_excluir);
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Iniciar.esperar();
		EditarPontoTest.voltar(a);
		assertEquals("-", TelaPrincipalTest.texto(TelaPrincipalTest.linhaDeHoje(a), R.id.txtTempoTrabalhado));

		// A download cut short leaves the database as it was.
		b = abrir();
		File banco = b.getDatabasePath(MySQLiteHelper.DATABASE_NAME);
		// A byte snapshot of the database file, compared after the failed download.
		byte[] antes = Files.readAllBytes(banco.toPath());
		HttpContext interrompido = downloadInterrompido();
		try {
			confirmarRestauracao(b);
			esperarMensagem(b, b.getString(R.string.mensagem_backup_restore_erro_salvar));
		} finally {
			// Removed in finally so the next restore reaches the server's normal handler, even
			// when the wait fails.
			interrompido.getServer().removeContext(interrompido);
		}
		assertArrayEquals(antes, Files.readAllBytes(banco.toPath()));

		// With the handler gone, the same restore succeeds and brings back the 09:00 day deleted
		// after the backup.
		confirmarRestauracao(b);
		esperarMensagem(b, b.getString(R.string.mensagem_backup_restore_sucesso));
		EditarPontoTest.voltar(a);
		assertEquals("09:00", TelaPrincipalTest.texto(TelaPrincipalTest.linhaDeHoje(a), R.id.txtTempoTrabalhado));
	}

	/** Makes the stand-in answer each download with the length promised and half the bytes. */
	static HttpContext downloadInterrompido() throws Exception {
		// The server is held in a private static field, so reflection reaches it.
		Field servidor = ServidorDrive.class.getDeclaredField("servidor");
		servidor.setAccessible(true);
		// HttpServer routes each request to the context with the longest matching path prefix, so
		// requests under this path reach this handler while it is registered.
		return ((HttpServer) servidor.get(null)).createContext("/drive/v2/files/", ex -> {
			// The headers promise 100000 bytes, but only 50000 zero bytes are written before the
			// exchange closes, so the client gets a short body.
			ex.sendResponseHeaders(200, 100000);
			ex.getResponseBody().write(new byte[50000]);
			ex.close();
		});
	}

	@Test
	public void restaurarSemBackupNaoMudaNada() {
		BackupGoogleDriveActivity b = abrir();
		// Here the confirmation comes before the account is chosen; with nothing on the server,
		// the single punch remains and no title is created.
		confirmarRestauracao(b);
		escolherConta(b, CONTA);
		esperarMensagem(b, b.getString(R.string.mensagem_backup_nao_localizado));
		assertEquals(1, GenericActivity.controlePontoDataSource.getAllRegistros().size());
		assertTrue(ServidorDrive.titulos().isEmpty());
	}
}
