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
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.ads.AdRequest;
import com.google.ads.AdSize;
import com.google.ads.AdView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * Fragmento que exibe o relatório anual com as horas trabalhadas e o banco de horas de cada mês do ano
 *
 */
public class PontosAnualFragment extends Fragment  {

	AdView adView;
	private final static String MY_AD_UNIT_ID = "ca-app-pub-0000000000000000/0000000000";
	
	int anoAtual;
	
	TextView txtPontosNome;
	ListView listPontos;
	
	TextView txtTotalHorasBanco;
	
	TextView txtTotalHorasBancoFooter;
	TextView txtTempoTrabalhadoFooter;
	
	/** Flag que indica qual a cor padrão para o texto */
	int textColor;
    
	RelatorioAnualAdapter relatorioAnualAdapter;
	
	
	static final int DATE_MES_ANO_DIALOG_ID = 0;
	
	
	/**
	 * Utilizado para criar uma instancia do fragmento
	 */
    static PontosAnualFragment newInstance(int num) {
    	
    	
    	PontosAnualFragment f = new PontosAnualFragment();

        return f;
    }
    
    
    @Override
 	public void onCreate(Bundle savedInstanceState) {
 		// Without setHasOptionsMenu the fragment's menu items are not shown.
 		super.onCreate(savedInstanceState);
 		
 		//Informa que o fragmente tem menu para exibição
        setHasOptionsMenu(true);
 	}

    
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
      super.setUserVisibleHint(isVisibleToUser);
      // The visibility hint can arrive before onCreateView. The null check on listPontos skips the
      // refresh until the views exist.
      if (isVisibleToUser == true && listPontos != null){
   	  	getActivity().getActionBar().setSubtitle(getString(R.string.mensagem_click_longo_para_selecionar_mes));
          verificarAtualizacao();
      }
    }
    
    @Override
 	public void onResume() {
    	super.onResume();	  
    	
    	verificarAtualizacao();
  	  
    }
    
    
    /**
     * Verificar a necessidade de atualizar os dados de tela do relatório anual, como calculo de horas, total de horas anuais e banco de horas
     */
    private void verificarAtualizacao(){
    	
    	// A year requested elsewhere replaces the shown one only when it is non-zero, since 0
    	// means no request. Both values are then reset so the request applies once. Without a
    	// request the same year is still re-queried.
    	if (ControlePontoAPP.isRecarregaListViewPontosAnual()) {
			if (ControlePontoAPP.getAnoExibir() != 0) {
				anoAtual = ControlePontoAPP.getAnoExibir();
			}

			ControlePontoAPP.setAnoExibir(0);
			consultarPontos(anoAtual);

			ControlePontoAPP.setRecarregaListViewPontosAnual(false);

		} else {
			consultarPontos(anoAtual);
		}
    } 
    
    @Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.controle_ponto_menu, menu);
    }
	
	@Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean consumed = false;
     
        // Handle item selection
        switch (item.getItemId()) {
            case R.id.itemMenuEnviarEmail:
                ExportarCSV exp = new ExportarCSV();
                
                String email =  "";
                
                exp.enviarEmailCSV(email, anoAtual, 0, getActivity().getApplicationContext());
                
                consumed = true;
            break;
            default:
                consumed = super.onOptionsItemSelected(item);
            break;
        }
        
        return consumed;
    }
    
    
    @Override
    public void onDestroy() {
    	
    	if (adView != null){
    		adView.destroy();
    	}
    	
    	super.onDestroy();
    }
    
    
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		View v = inflater.inflate(R.layout.activity_pontos_anual, container, false);
	
		
		// Clears leftover year and month requests so a stale one is not applied when the view is
		// rebuilt.
		ControlePontoAPP.setAnoExibir(0);
		ControlePontoAPP.setMesExibir(0);
		
		
		int[] attrs = new int[] { android.R.attr.textColorPrimary };
		TypedArray typedArray = getActivity().obtainStyledAttributes(attrs);
		// This is the theme's primary text colour, with black as the fallback. It is kept so
		// setHoraBanco can restore it after showing red.
		textColor = typedArray.getColor(0, Color.BLACK);
		// A TypedArray must be recycled after use.
		typedArray.recycle();
		
		LinearLayout layout = (LinearLayout)v.findViewById(R.id.layoutAD);

		// A view rebuilt while the fragment lives releases the ad view it had.
		if (adView != null) {
			adView.destroy();
		}
		adView = new AdView(getActivity(), AdSize.BANNER , MY_AD_UNIT_ID);
		
		layout.addView(adView);
		adView.loadAd(new AdRequest());
    	
    	//Busca o componentes visuais da interface gráfica
    	listPontos = (ListView) v.findViewById(R.id.listPontosAnual);
    	
    	// The footer is added before any adapter is set, since older platform versions reject
    	// addFooterView after setAdapter.
    	View footerView = View.inflate(getActivity(), R.layout.linha_pontos_anual_footer, null);
    	listPontos.addFooterView(footerView, null, false);
    	txtPontosNome = (TextView) v.findViewById(R.id.txtPontosNomeAnual);
    	
    	txtTotalHorasBanco = (TextView) v.findViewById(R.id.txtTotalHorasBancoAnual);
    	
    	txtTotalHorasBancoFooter = (TextView) footerView.findViewById(R.id.txtFooterPontosAnualHorasBanco);
    	txtTempoTrabalhadoFooter = (TextView) footerView.findViewById(R.id.txtFooterPontosAnualTempoTrabalhado);
    	
    	
    	WindowManager wm = (WindowManager) container.getContext().getSystemService(Context.WINDOW_SERVICE);
	    
	    Display display = wm.getDefaultDisplay();
	    Point size = new Point();
	    display.getSize(size);
	    int width = size.x;
	    
	    
    	// Each footer column gets 20% of the screen width in integer pixels. For example, 1080 px
    	// gives 216 px.
    	txtTotalHorasBancoFooter.setWidth(width * 20 / 100);
    	txtTempoTrabalhadoFooter.setWidth(width * 20 / 100);
    	
    	
    	//Busca os botões da tela
    	ImageButton btnPontosProximo = (ImageButton) v.findViewById(R.id.btnPontosProximoAnual);
    	ImageButton btnPontosAnterior = (ImageButton) v.findViewById(R.id.btnPontosAnteriorAnual);
    	
    	//Inicializas o ano atual
    	Calendar cal = Calendar.getInstance(); 
    	// This overwrites any year kept from earlier, so a rebuilt view always starts on the
    	// current year.
    	anoAtual = cal.get(Calendar.YEAR);
    	
    	consultarPontos(anoAtual);
    	
    	//Adiciona evento de click nos botões
    	btnPontosProximo.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				alterarAno(1);
			}
		});
    	
        
    	btnPontosAnterior.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				alterarAno(-1);
			}
		});
    	
    	
        listPontos.setLongClickable(true);
        listPontos.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
        	 
   		   @Override
   		   public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
   			
   			// The year and month are stored before switching to the monthly tab, so they can be
   			// read after the switch.
   			RelatorioAnual relat = relatorioAnualAdapter.getItem(position);
   			
   			if (relat != null){
   				ControlePontoAPP.setAnoExibir(relat.getAno());
   				ControlePontoAPP.setMesExibir(relat.getMes());
   				ControlePontoAPP.setRecarregaListViewPontosMensal(true);
   				
   				//Utiliza a ActionBar para trocar de aba
   				getActivity().getActionBar().setSelectedNavigationItem(GenericActivity.TAB_PONTOS_MENSAL);
   			}
   			
   		     return true;
   		   }
   		 });
    	
    	
		return v;
	}
	
	
	/**
	 * Altera o ano atual para exibição no caso para qualquer ano informado é somado ou subtraido então este mesmo ano, 
	 * por exemplo para voltar um ano deve-se passar o valor -1
	 * @param somarAno ano a ser moficado que pode ser utilizado como 1,-1
	 */
	private void alterarAno(int somarAno){

		// The year has no bound; each press moves it by exactly one.
		anoAtual += somarAno;
		
		consultarPontos(anoAtual);
	}
	
	
	/**
	 * Consulta e carrega a ListView com os registros de acorde com o ano informado
	 * @param ano ano a ser consultado
	 */
	private void consultarPontos(int ano){
		
		txtPontosNome.setText(String.valueOf(ano));
		
		List<RelatorioAnual> relatorioAnual = GenericActivity.controlePontoDataSource.consultarBancoAnual(ano);
		
		long totalHorasBanco = 0;
		long totalHorasTrabalhadas = 0;
		
		// Totals are summed from the query rows only. The zero rows added below leave them
		// unchanged.
		for (RelatorioAnual relat : relatorioAnual){
			totalHorasBanco += relat.getHorasBanco();
			totalHorasTrabalhadas += relat.getHorasTrabalhadas();
		}
		
		
    	List<RelatorioAnual> relatorioAnualCompleto = new ArrayList<RelatorioAnual>();
    	
    	//Se tiver menos que 12 meses então inicializa os meses antes de exibir para garantir que serão exibidos 
    	//todos os 12 meses de exibição
    	if (relatorioAnual.size() < 12){
    		for (int mesAtual = 1;mesAtual <= 12; mesAtual++){ 
    		
    			RelatorioAnual relatEncontrado = Util.localizarRelatorioAnual(relatorioAnual, mesAtual);    			
    			
    			if (relatEncontrado == null){
    				// Filler rows use anoAtual, which equals ano in every call here.
    				relatEncontrado = new RelatorioAnual(anoAtual, mesAtual, 0L, 0L);
    			}
    			
    			relatorioAnualCompleto.add(relatEncontrado);
    		}
    	}else{
    		relatorioAnualCompleto = relatorioAnual;//Se já estiver completo utiliza esta mesma lista
    	}
		
		setHoraBanco(totalHorasBanco);
		
		relatorioAnualAdapter = new RelatorioAnualAdapter(getActivity(), R.layout.linha_pontos_anual,
				relatorioAnualCompleto.toArray(new RelatorioAnual[relatorioAnualCompleto.size()]));
		
		listPontos.setAdapter(relatorioAnualAdapter);
		
		relatorioAnualAdapter.notifyDataSetChanged();
		
		// Only the worked-hours total is shown here; the balance is set in both header and footer
		// by setHoraBanco.
		txtTempoTrabalhadoFooter.setText(Util.formatarHumanTimeHHmm(totalHorasTrabalhadas, true, false, "-"));
	}
	
		
	
	/**
	 * Exibe o total de horas do banco no cabeçalho e no rodapé, em vermelho quando o saldo for negativo
	 * @param totalHorasbanco Total de horas extras
	 */
	private void setHoraBanco(long totalHorasbanco) {
		
		//Limpa a cor para o padrão do tema
		txtTotalHorasBancoFooter.setTextColor(textColor);
		// The colour is reset first so a positive balance shown after a negative one does not stay
		// red.
		txtTotalHorasBanco.setTextColor(textColor);
		
		//Se houve débito então formatar em vermelho
		if (totalHorasbanco < 0){
			txtTotalHorasBancoFooter.setTextColor(Color.RED);
			txtTotalHorasBanco.setTextColor(Color.RED);
		}
		
		txtTotalHorasBancoFooter.setText(Util.formatarHumanTimeHHmm(totalHorasbanco, true, false, "-"));
		txtTotalHorasBanco.setText(Util.formatarHumanTimeHHmm(totalHorasbanco, true, false, "-"));
	}


}
