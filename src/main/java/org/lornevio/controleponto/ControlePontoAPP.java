package org.lornevio.controleponto;

import android.app.Application;
import android.content.Context;

/**
 * Static state shared between screens for the life of the process. Flags start false, year and
 * month 0, lists null. All of it resets when the process is recreated.
 */
public class ControlePontoAPP extends Application   {

	// Variável controle se é para realmente atualizar a listView de pontos do mês.
	private static boolean atualizaListViewPontosMensal = false;

	private static boolean recarregaListViewPontosMensal = false;
	private static boolean recarregaListViewPontosAnual = false;
	
	private static boolean alterouIntervalo = false;
	
	// Valor do mes a ser exibido na lista de pontos mensais
	private static int anoExibir = 0;
	private static int mesExibir = 0;
		
	// Variáveis a serem utilizadas na edição.
	private static ListaRegistros listaRegistroEditar;
	
	// Variável que contem o lista de registro do mes que é selecionado na lista anual
	private static ListaRegistros listaRegistroSelecionado;
	
	// Contexto da aplicação, guardado ao iniciar o processo.
	private static Context context;
	
    @Override
    public void onCreate() {
        super.onCreate();
        context = this;
    }
	    
	
    public static void setAnoExibir(int ano) {
		anoExibir = ano;
	}

	public static void setMesExibir(int mes) {
		mesExibir = mes;
	}

	public static int getAnoExibir() {
		return anoExibir;
	}

	public static int getMesExibir() {
		return mesExibir;
	}


	public static ListaRegistros getListaRegistroEditar() {
		return listaRegistroEditar;
	}


	public static void setListaRegistroEditar(ListaRegistros listaRegistroEditar) {
		ControlePontoAPP.listaRegistroEditar = listaRegistroEditar;
	}


	public static ListaRegistros getListaRegistroSelecionado() {
		return listaRegistroSelecionado;
	}


	public static void setListaRegistroSelecionado(ListaRegistros _listaRegistroSelecionado) {
		listaRegistroSelecionado = _listaRegistroSelecionado;
	}


	/**
	 * Reads the same flag that setAtualizaListViewPontosMensal writes.
	 */
	public static boolean isAtualizaListView() {
		return atualizaListViewPontosMensal;
	}


	public static void setAtualizaListViewPontosMensal(boolean _atualizaListViewPontosMensal) {
		ControlePontoAPP.atualizaListViewPontosMensal = _atualizaListViewPontosMensal;
	}


	public static Context getContext() {
		return context;
	}


	public static boolean isRecarregaListViewPontosMensal() {
		return recarregaListViewPontosMensal;
	}


	public static void setRecarregaListViewPontosMensal(boolean _recarregaListViewPontosMensal) {
		ControlePontoAPP.recarregaListViewPontosMensal = _recarregaListViewPontosMensal;
	}


	public static boolean isRecarregaListViewPontosAnual() {
		return recarregaListViewPontosAnual;
	}


	public static void setRecarregaListViewPontosAnual(
			boolean _recarregaListViewPontosAnual) {
		ControlePontoAPP.recarregaListViewPontosAnual = _recarregaListViewPontosAnual;
	}


	public static boolean isAlterouIntervalo() {
		return alterouIntervalo;
	}


	public static void setAlterouIntervalo(boolean alterouIntervalo) {
		ControlePontoAPP.alterouIntervalo = alterouIntervalo;
	}

	
}
