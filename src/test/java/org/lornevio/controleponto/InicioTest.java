package org.lornevio.controleponto;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.ActionBar;
import android.app.ProgressDialog;
import android.content.Context;
import android.widget.Button;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "pt-rBR")
public class InicioTest {

	@Test
	public void abreAsQuatroAbasDepoisDaAtualizacaoDoHistorico() {
		ActivityInicial a = Iniciar.iniciar();

		ActionBar bar = a.getActionBar();
		assertEquals(ActionBar.NAVIGATION_MODE_TABS, bar.getNavigationMode());
		String[] titulos = { "HOME", "MENSAL", "ANUAL", "TOTAL" };
		assertEquals(titulos.length, bar.getTabCount());
		for (int i = 0; i < titulos.length; i++) {
			TextView titulo = (TextView) bar.getTabAt(i).getCustomView().findViewById(R.id.txtCustomTab);
			assertEquals(titulos[i], titulo.getText().toString());
		}
		Button registrar = (Button) a.findViewById(R.id.btnHomeRegistrar);
		assertTrue(registrar.isShown());
		assertEquals("Entrar", registrar.getText().toString());

		assertTrue(ShadowDialog.getLatestDialog() instanceof ProgressDialog);
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		assertTrue(a.getSharedPreferences(GenericActivity.PREFS_NAME, Context.MODE_PRIVATE)
				.getBoolean("atualizouHistorico", false));
	}
}
