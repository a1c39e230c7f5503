/*
 * Shows the time-clock records of one month as one list row per day, with bank-hour and
 * worked-time totals in a header field and a list footer. The displayed month lives in mesAtual
 * and anoAtual. onCreateView takes it from the month and year shared through ControlePontoAPP when
 * that year is non-zero, otherwise from today, and then clears the shared values. consultarPontos
 * queries the records, rebuilds every row, installs a new adapter and writes the totals, while
 * atualizaHoraBancoTotal only re-sums the rows already built. Refresh flags in ControlePontoAPP
 * are checked on resume and whenever the page becomes visible. A row click hands that day to
 * EditarPontoActivity through ControlePontoAPP.
 */
package org.lornevio.controleponto;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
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
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.ads.AdRequest;
import com.google.ads.AdSize;
import com.google.ads.AdView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class PontosMensalFragment extends Fragment {

	private static final String MY_AD_UNIT_ID = "ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX";

	/**
	 * Banner ad, replaced each time the view is built and destroyed in onDestroy.
	 */
	AdView adView;

	TextView txtPontosNome;
	/**
	 * Month on display as 1 to 12 (Calendar.MONTH plus one), paired with anoAtual and moved by
	 * alterarMes and verificarAtualizacao.
	 */
	int mesAtual;
	int anoAtual;
	ListView listPontos;
	ListaPontosAdapter listaPontoAdapter;
	Activity controlePontoActivity;
	TextView txtTotalHorasBanco;
	TextView txtTotalHorasBancoFooter;
	TextView txtTempoTrabalhadoFooter;
	/**
	 * One entry per day of the queried range, rebuilt by consultarPontos and re-summed by
	 * atualizaHoraBancoTotal.
	 */
	List<ListaRegistros> listaRegistros;
	/**
	 * Theme primary text color, restored on the bank totals before a negative total turns them
	 * red.
	 */
	int textColor;

	static PontosMensalFragment newInstance(int num) {
		PontosMensalFragment f = new PontosMensalFragment();
		return f;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Without this the fragment's menu callbacks are not called and the export item is not
		// added.
		this.setHasOptionsMenu(true);
	}

	static final int DATE_MES_ANO_DIALOG_ID = 0;

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		// listPontos is null until onCreateView has run, and this hint can arrive before that, so
		// the views are touched only once they exist.
		if (isVisibleToUser && listPontos != null) {

			getActivity().getActionBar().setSubtitle(
					getString(R.string.mensagem_click_para_editar_dia));

			// Paging to a tab that is already created does not resume it, so the refresh check
			// runs here as well as in onResume.
			verificarAtualizacao();
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Runs the same check on every resume, such as a return from the edit screen that a row
		// click opens.
		verificarAtualizacao();
	}

	/**
	 * The reload flag wins and re-queries the month; otherwise only the rows and totals are
	 * redrawn from the records already loaded.
	 */
	private void verificarAtualizacao() {
		// Recarrega a lista de pontos
		if (ControlePontoAPP.isRecarregaListViewPontosMensal()) {
			// A non-zero shared year means another screen asked for a specific month; zero keeps
			// the month already shown.
			if (ControlePontoAPP.getAnoExibir() != 0) {
				mesAtual = ControlePontoAPP.getMesExibir();
				anoAtual = ControlePontoAPP.getAnoExibir();
			}
			// Cleared so the requested month is applied only once.
			ControlePontoAPP.setAnoExibir(0);
			ControlePontoAPP.setMesExibir(0);
			consultarPontos(anoAtual, mesAtual);
			listaPontoAdapter.notifyDataSetChanged();
			atualizaHoraBancoTotal();
		} else if (ControlePontoAPP.isAtualizaListView()) {
			// Atualiza a lista de pontos
			listaPontoAdapter.notifyDataSetChanged();
			atualizaHoraBancoTotal();
			ControlePontoAPP.setAtualizaListViewPontosMensal(false);
		}
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		inflater.inflate(R.menu.controle_ponto_menu, menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {

		// Exports the month on display through ExportarCSV, passing an empty address and the
		// application context.
		case R.id.itemMenuEnviarEmail:
			ExportarCSV exp = new ExportarCSV();
			String email = "";
			exp.enviarEmailCSV(email, anoAtual, mesAtual,
					controlePontoActivity.getApplicationContext());
			break;

		default:
			break;
		}
		// The superclass result is returned even after the export has run, so the item is not
		// reported as handled here.
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onDestroy() {
		if (adView != null)
			adView.destroy();
		if (listaPontoAdapter != null)
			listaPontoAdapter = null;
		super.onDestroy();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		// attachToRoot is false because the fragment machinery adds the returned view to the
		// container itself.
		View v = inflater.inflate(R.layout.activity_pontos, container, false);

		controlePontoActivity = getActivity();

		// Get cor do texto
		int[] attrs = { android.R.attr.textColorPrimary };
		// Reads textColorPrimary from the activity theme, falling back to black; recycle releases
		// the TypedArray.
		TypedArray ta = getActivity().obtainStyledAttributes(attrs);
		textColor = ta.getColor(0, Color.BLACK);
		ta.recycle();

		LinearLayout layout = (LinearLayout) v.findViewById(R.id.layoutAD);
		// A view rebuilt while the fragment lives releases the ad view it had.
		if (adView != null) {
			adView.destroy();
		}
		// The banner is built with the activity as its context and loaded with a default request.
		adView = new AdView(controlePontoActivity, AdSize.BANNER,
				MY_AD_UNIT_ID);
		layout.addView(adView);
		adView.loadAd(new AdRequest());

		listPontos = (ListView) v.findViewById(R.id.listPontos);

		// Inserir footer para totalizar o tempo trabalhado na lista
		View footerView = View.inflate(getActivity(),
				R.layout.linha_pontos_footer, null);
		// On older platform versions a footer must be added before setAdapter, which
		// consultarPontos calls below. It is not a day, so it is not selectable.
		listPontos.addFooterView(footerView, null, false);

		txtPontosNome = (TextView) v.findViewById(R.id.txtPontosNome);
		txtTotalHorasBanco = (TextView) v.findViewById(R.id.txtTotalHorasBanco);
		txtTotalHorasBancoFooter = (TextView) footerView
				.findViewById(R.id.txtHorasBancoFooter);
		txtTempoTrabalhadoFooter = (TextView) footerView
				.findViewById(R.id.txtTempoTrabalhadoFooter);

		WindowManager wm = (WindowManager) container.getContext()
				.getSystemService(Context.WINDOW_SERVICE);
		Display display = wm.getDefaultDisplay();
		Point size = new Point();
		display.getSize(size);
		int width = size.x;
		// The footer bank column takes 16% of the screen width with integer division, e.g. 720 px
		// gives 11520 / 100 = 115 px.
		txtTotalHorasBancoFooter.setWidth((width * 16) / 100);

		ImageButton btnPontosProximo = (ImageButton) v
				.findViewById(R.id.btnPontosProximo);
		ImageButton btnPontosAnterior = (ImageButton) v
				.findViewById(R.id.btnPontosAnterior);

		// Preenche e exibe a data atual
		if (ControlePontoAPP.getAnoExibir() == 0) {
			mesAtual = Calendar.getInstance().get(java.util.Calendar.MONTH) + 1;
			anoAtual = Calendar.getInstance().get(java.util.Calendar.YEAR);
		} else {
			mesAtual = ControlePontoAPP.getMesExibir();
			anoAtual = ControlePontoAPP.getAnoExibir();
		}
		ControlePontoAPP.setAnoExibir(0);
		ControlePontoAPP.setMesExibir(0);

		// Consulta os pontos do mes atual
		consultarPontos(anoAtual, mesAtual);

		btnPontosProximo.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				alterarMes(1);
			}
		});

		btnPontosAnterior.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				alterarMes(-1);
			}
		});

		listPontos.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			// Click on edit point
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				// The footer was added as not selectable, so positions reaching this listener are
				// day rows.
				ListaRegistros lr = listaPontoAdapter.getItem(position);
				// The chosen row travels to the edit screen through ControlePontoAPP, not through
				// the Intent.
				ControlePontoAPP.setListaRegistroSelecionado(lr);

				Intent newActivity = new Intent(controlePontoActivity
						.getApplicationContext(), EditarPontoActivity.class);

				startActivity(newActivity);
			}
		});

		return v;
	}

	@SuppressWarnings("deprecation")
	private void alterarMes(int somarMes) {
		Calendar c = Calendar.getInstance();
		// Pinning the day to 1 before adding months keeps a late day from rolling past the target
		// month; Calendar then carries the year, e.g. mesAtual 12 plus 1 becomes month 1 of
		// anoAtual plus one.
		c.set(anoAtual, mesAtual - 1, 1);
		c.set(Calendar.DAY_OF_MONTH, 1);
		c.add(Calendar.MONTH, somarMes);

		mesAtual = c.get(Calendar.MONTH) + 1;
		anoAtual = c.get(Calendar.YEAR);
		consultarPontos(anoAtual, mesAtual);
	}

	private void consultarPontos(int ano, int mes) {
		// Both refresh flags are cleared first, so any pending refresh request is used up by this
		// reload.
		ControlePontoAPP.setRecarregaListViewPontosMensal(false);
		ControlePontoAPP.setAtualizaListViewPontosMensal(false);

		Calendar calendarMesExibicao = Calendar.getInstance();
		// Used only to format the month name in the header.
		calendarMesExibicao.set(ano, mes - 1, 1);

		@SuppressWarnings("deprecation")
		Calendar DiaInicial = GenericActivity.getDataInicioPontoMensal(ano, mes);
		@SuppressWarnings("deprecation")
		Calendar DiaFinal = GenericActivity.getDataFinalPontoMensal(ano, mes);

		// Insert o mes/ano no textview header da lista
		String mesExibicao = new SimpleDateFormat("MMMM")
				.format(calendarMesExibicao.getTime()).toUpperCase()
				+ " / "
				+ anoAtual;
		txtPontosNome.setText(mesExibicao);

		// Consulta pontos data inicial e data final
		List<Registro> registros = GenericActivity.controlePontoDataSource
				.getRegistrosMes(ano, mes);

		// Preenche toda a lista de dia/mes de acordo com o posicionamento dos
		// registros dentro da lista
		listaRegistros = new ArrayList<ListaRegistros>();
		long totalHorasbanco = 0;
		long totalHorasTrabalhadas = 0;

		Registro reg;
		// Percorre datas do mes (1 mês)
		for (Calendar dt = (Calendar) DiaInicial.clone(); dt.getTimeInMillis() < DiaFinal
				.getTimeInMillis(); dt.add(Calendar.DATE, 1)) {
			reg = null;
			// Se tem algum registro
			if (!registros.isEmpty()) {
				// A day with no matching record keeps reg null and still gets an empty row.
				reg = GenericActivity.localizarRegistro(registros, dt);
			}

			// dt keeps changing in the loop, so each row needs its own copy of the date.
			ListaRegistros lista = new ListaRegistros((Calendar) dt.clone(),
					reg, controlePontoActivity.getApplicationContext());
			listaRegistros.add(lista);

			// Totaliza as horas
			if (lista.getRegistro() != null) {
				totalHorasTrabalhadas += lista.getRegistro()
						.getTempoTrabalhado();
				totalHorasbanco += lista.getRegistro().getTempoBanco();
			}
		}

		// Set total horas
		setHoraBanco(totalHorasbanco);

		// Each query installs a new adapter over the new list instead of updating the old one.
		listaPontoAdapter = new ListaPontosAdapter(this.getActivity(),
				R.layout.linha_pontos, listaRegistros);
		listPontos.setAdapter(listaPontoAdapter);

		listaPontoAdapter.notifyDataSetChanged();

		// Set total tempo trabalhado
		txtTempoTrabalhadoFooter.setText(Util.formatarHumanTimeHHmm(
				totalHorasTrabalhadas, true, false, "-"));

	}

	/**
	 * Re-sums bank and worked time over the rows already loaded without querying again.
	 */
	private void atualizaHoraBancoTotal() {
		long horasBancoTotal = 0;
		long tempoTrabalhadoTotal = 0;
		for (ListaRegistros lista : listaRegistros) {
			if (lista.getRegistro() != null) {
				horasBancoTotal += lista.getRegistro().getTempoBanco();
				tempoTrabalhadoTotal += lista.getRegistro().getTempoTrabalhado();
			}
		}

		setHoraBanco(horasBancoTotal);
		txtTempoTrabalhadoFooter.setText(Util.formatarHumanTimeHHmm(
				tempoTrabalhadoTotal, true, false, "-"));
	}

	private void setHoraBanco(long totalHorasbanco) {
		// The theme color is set first so a total that stops being negative loses its red, e.g.
		// minus 30 minutes shows red, then plus 15 minutes shows the theme color.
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
