package org.lornevio.controleponto;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Starts the app in Robolectric as the launcher would, with the Drive stand-in (stubs/drive) for
 * its backup screen, waits for the first-start history update, prints the texts on the screen and
 * writes target/inicio.png.
 * Run it with: mvn test -Dtest=Iniciar
 */
@RunWith(RobolectricTestRunner.class)
public class Iniciar {

	/** Clears the state the app keeps in static fields, which outlives each test's application. */
	public static void limparEstado() {
		GenericActivity.controlePontoDataSource = null;
		GenericActivity.configuracoesGerias = null;
		GenericActivity.flagEntrar = true;
		ControlePontoAPP.setAnoExibir(0);
		ControlePontoAPP.setMesExibir(0);
		ControlePontoAPP.setListaRegistroEditar(null);
		ControlePontoAPP.setListaRegistroSelecionado(null);
		ControlePontoAPP.setAtualizaListViewPontosMensal(false);
		ControlePontoAPP.setRecarregaListViewPontosMensal(false);
		ControlePontoAPP.setRecarregaListViewPontosAnual(false);
		ControlePontoAPP.setAlterouIntervalo(false);
	}

	/** The controller of the last started main screen, to pause and resume it. */
	public static ActivityController<? extends Activity> controlador;

	/** Launches the manifest's MAIN/LAUNCHER activity and lets the history update finish. */
	public static ActivityInicial iniciar() {
		limparEstado();
		Intent launcher = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
		controlador = Robolectric.buildActivity(launcherClass(launcher), launcher).setup();
		ActivityInicial activity = (ActivityInicial) controlador.get();
		esperar();
		return activity;
	}

	@SuppressWarnings("unchecked")
	private static Class<? extends Activity> launcherClass(Intent launcher) {
		try {
			return (Class<? extends Activity>) Class.forName(launcher.getComponent().getClassName());
		} catch (ClassNotFoundException e) {
			throw new AssertionError(e);
		}
	}

	/** Runs the main looper until background tasks are done and no progress dialog shows. */
	public static void esperar() {
		long limite = System.currentTimeMillis() + 20000;
		do {
			shadowOf(Looper.getMainLooper()).idle();
			Dialog d = ShadowDialog.getLatestDialog();
			if (!(d instanceof android.app.ProgressDialog) || !d.isShowing()) {
				return;
			}
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				return;
			}
		} while (System.currentTimeMillis() < limite);
		throw new AssertionError("progress dialog still open");
	}

	/** The texts of the visible views, in screen order. */
	public static String textos(View v) {
		StringBuilder sb = new StringBuilder();
		if (v.getVisibility() != View.VISIBLE) {
			return "";
		}
		if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
			sb.append(((TextView) v).getText()).append('\n');
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				sb.append(textos(((ViewGroup) v).getChildAt(i)));
			}
		}
		return sb.toString();
	}

	/** Draws the activity's window into a PNG file. */
	public static void salvarTela(Activity activity, File arquivo) throws Exception {
		View decor = activity.getWindow().getDecorView();
		Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
		decor.draw(new Canvas(bitmap));
		try (FileOutputStream out = new FileOutputStream(arquivo)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}

	@Test
	public void iniciarApp() throws Exception {
		drive.ServidorDrive.iniciar();
		ActivityInicial activity = iniciar();
		System.out.println(textos(activity.getWindow().getDecorView()));
		File png = new File("target/inicio.png");
		salvarTela(activity, png);
		System.out.println("Tela salva em " + png.getAbsolutePath());
	}
}
