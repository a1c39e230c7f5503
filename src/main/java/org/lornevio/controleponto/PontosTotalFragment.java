/*
 * Shows the bank totals returned by consultarBancoTotal as one list row per RelatorioTotal, and
 * sums their bank and worked hours into a header field and a list footer. The totals are
 * re-queried when the view is built and each time the page becomes visible; onResume does not
 * refresh. A long click on a row puts that row's year in ControlePontoAPP, raises the annual
 * reload flag and switches the action bar to the annual tab.
 */
package org.lornevio.controleponto;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.Point;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.ads.AdRequest;
import com.google.ads.AdSize;
import com.google.ads.AdView;

import java.util.Calendar;
import java.util.List;

public class PontosTotalFragment extends Fragment {

	private static final String MY_AD_UNIT_ID = "ca-app-pub-XXXXXXXXXXXXXXXX/YYYYYYYYYY";
	/**
	 * Banner ad, replaced each time the view is built and destroyed in onDestroy.
	 */
	AdView adView;
	TextView txtTotalHorasBanco;
	TextView txtTotalHorasBancoFooter;
	TextView txtTempoTrabalhadoFooter;
	int anoAtual;
	ListView listPontos;
	RelatorioTotalAdapter relatorioTotalAdapter;

	int textColor;

	static PontosTotalFragment newInstance(int num) {
		PontosTotalFragment f = new PontosTotalFragment();
		return f;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setHasOptionsMenu(true);
	}

	static final int DATE_MES_ANO_DIALOG_ID = 0;

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		// listPontos is null until onCreateView has run, and this hint can arrive before that.
		if (isVisibleToUser && listPontos != null) {
			getActivity()
					.getActionBar()
					.setSubtitle(
							getString(R.string.mensagem_click_longo_para_selecionar_ano));

			// Re-queries on every visit so records changed on other tabs are included.
			consultarPontos();
		}
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {

		default:
			break;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onDestroy() {
		if (adView != null)
			adView.destroy();
		super.onDestroy();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View v = inflater
				.inflate(R.layout.activity_pontos_total, container, false);

		// Clears any month and year request pending in ControlePontoAPP when this view is built.
		ControlePontoAPP.setAnoExibir(0);
		ControlePontoAPP.setMesExibir(0);

		// Get cor do texto
		int[] attrs = { android.R.attr.textColorPrimary };
		TypedArray ta = getActivity().obtainStyledAttributes(attrs);
		// Reads textColorPrimary from the activity theme, falling back to black, then releases the
		// TypedArray.
		textColor = ta.getColor(0, Color.BLACK);
		ta.recycle();

		LinearLayout layout = (LinearLayout) v.findViewById(R.id.layoutAD);
		// A view rebuilt while the fragment lives releases the ad view it had.
		if (adView != null) {
			adView.destroy();
		}
		adView = new AdView(getActivity(), AdSize.BANNER, MY_AD_UNIT_ID);
		layout.addView(adView);
		adView.loadAd(new AdRequest());

		listPontos = (ListView) v.findViewById(R.id.listPontosTotal);

		// Inserir footer para totalizar o tempo trabalhado na lista
		View footerView = View.inflate(getActivity(),
				R.layout.linha_pontos_total_footer, null);
		// Added before setAdapter, which consultarPontos calls below, and not selectable since it
		// holds totals, not a year.
		listPontos.addFooterView(footerView, null, false);

		txtTotalHorasBanco = (TextView) v
				.findViewById(R.id.txtTotalHorasBancoTotal);
		txtTotalHorasBancoFooter = (TextView) footerView
				.findViewById(R.id.txtFooterPontosTotalHorasBanco);
		txtTempoTrabalhadoFooter = (TextView) footerView
				.findViewById(R.id.txtFooterPontosTotalTempoTrabalhado);

		WindowManager wm = (WindowManager) container.getContext()
				.getSystemService(Context.WINDOW_SERVICE);
		Display display = wm.getDefaultDisplay();
		Point size = new Point();
		display.getSize(size);
		int width = size.x;
		// Both footer columns take 20% of the screen width with integer division, e.g. 720 px
		// gives 144 px each.
		txtTotalHorasBancoFooter.setWidth((width * 20) / 100);
		txtTempoTrabalhadoFooter.setWidth((width * 20) / 100);

		// Preenche o ano atual
		anoAtual = Calendar.getInstance().get(java.util.Calendar.YEAR);

		// Consulta os totais
		consultarPontos();

		// Long click on a year opens it in the annual view
		listPontos.setLongClickable(true);
		listPontos.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> adapterView,
					View view, int position, long id) {
				RelatorioTotal relat = relatorioTotalAdapter
						.getItem(position);

				// The null check guards against a position with no report.
				if (relat != null) {
					// The year is handed over through shared state; the flag makes the annual tab
					// reload for it once selected.
					ControlePontoAPP.setAnoExibir(relat.getAno());
					ControlePontoAPP.setRecarregaListViewPontosAnual(true);

					getActivity().getActionBar()
							.setSelectedNavigationItem(GenericActivity.TAB_PONTOS_ANUAL);
				}
				// Returning true consumes the long click, so no regular item click follows it.
				return true;
			}
		});

		return v;
	}

	private void consultarPontos() {
		List<RelatorioTotal> relatorioTotal = GenericActivity.controlePontoDataSource
				.consultarBancoTotal();

		// Preenche e Totaliza banco
		long totalHorasBanco = 0;
		long totalHorasTrabalhadas = 0;
		// An empty result leaves both totals at zero.
		for (RelatorioTotal relat : relatorioTotal) {
			totalHorasBanco += relat.getHorasBanco();
			totalHorasTrabalhadas += relat.getHorasTrabalhadas();
		}

		setHoraBanco(totalHorasBanco);

		// The adapter gets an array copy of the query result, built fresh on each call.
		relatorioTotalAdapter = new RelatorioTotalAdapter(this.getActivity(), R.layout.linha_pontos_total,
				relatorioTotal.toArray(new RelatorioTotal[relatorioTotal.size()]));
		listPontos.setAdapter(relatorioTotalAdapter);

		relatorioTotalAdapter.notifyDataSetChanged();

		// Set total tempo trabalhado
		txtTempoTrabalhadoFooter.setText(Util.formatarHumanTimeHHmm(
				totalHorasTrabalhadas, true, false, "-"));

	}

	private void setHoraBanco(long totalHorasbanco) {
		// The theme color is set first so a total that stops being negative loses its red.
		txtTotalHorasBancoFooter.setTextColor(textColor);
		txtTotalHorasBanco.setTextColor(textColor);
		if (totalHorasbanco < 0) {
			txtTotalHorasBancoFooter.setTextColor(Color.RED);
			txtTotalHorasBanco.setTextColor(Color.RED);
		}
		txtTotalHorasBancoFooter.setText(Util.formatarHumanTimeHHmm(
				totalHorasbanco, true, false, "-"));
		txtTotalHorasBanco.setText(Util.formatarHumanTimeHHmm(totalHorasbanco,
				true, false, "-"));
	}
}
