package org.lornevio.controleponto;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import java.util.Calendar;

/**
 * Tela para incluir um novo intervalo de descanço astravés de interface gráfica, onde o usuário pode definir o início e o final do intervalo
 *
 */
public class NovoIntervalo extends Activity {

	/**
	 * These are dialog ids passed to showDialog and matched in onCreateDialog; they must stay
	 * distinct.
	 */
	static final int INICIO_DATE_DIALOG_ID = 0;
	static final int FINAL_DATE_DIALOG_ID = 1;
	static final int INICIO_TIME_DIALOG_ID = 2;
	static final int FINAL_TIME_DIALOG_ID = 3;
	
	
	/** Botão cancelar*/
	private Button btnCancelar;

	/** Botão incluir*/
	private Button btnIncluir;

	/** Label com a data de inicio do intervalo */
	private TextView txtNovoIntervaloDataInicio;
	
	/** Label com a hora de inicio do intervalo */
	private TextView txtNovoIntervaloHoraInicio;
	
	/** Label com a data de final do intervalo*/
	private TextView txtNovoIntervaloDataFinal;
	
	/** Label com a hora de final do intervalo*/
	private TextView txtNovoIntervaloHoraFinal;
	
	/** Novo intervalo a ser incluido */
	private Intervalo novoIntervalo;	
	
	/** Hora padrão de inicio do novo intervalo */
	private int horaInicial = 0;
	
	/** Minuto padrão de inicio do novo intervalo */
	private int minutoInicial = 0;
	
	 /**
     * Método executado quando a Activity for carregada.
     * @param savedInstanceState Informações de estado anterior da Activity.
     */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.novo_intervalo);
		
		btnCancelar = (Button) findViewById(R.id.btnNovoIntervalorCancelar);
		btnCancelar.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
        });
		
		
		btnIncluir = (Button) findViewById(R.id.btnNovoIntervalorIncluir);
		btnIncluir.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				incluir();
			}
        });
		
		txtNovoIntervaloDataInicio = (TextView) findViewById(R.id.txtNovoIntervaloDataInicio);
		txtNovoIntervaloHoraInicio = (TextView) findViewById(R.id.txtNovoIntervaloHoraInicio);
		txtNovoIntervaloDataFinal = (TextView) findViewById(R.id.txtNovoIntervaloDataFinal);
		txtNovoIntervaloHoraFinal = (TextView) findViewById(R.id.txtNovoIntervaloHoraFinal);
		
		// This stays 0 when no record is being edited.
		long idRegistro = 0;
		
		//inicializa a data com a data atual
		Calendar data = Calendar.getInstance(); 
		//Se estiver editando o registro utiliza ele como padrão
		if (ControlePontoAPP.getListaRegistroEditar().getRegistro() != null){
			// The entry time is cloned so setting hour and minute below leaves the record's own
			// entry unchanged.
			data = (Calendar)ControlePontoAPP.getListaRegistroEditar().getRegistro().getDataEntrada().clone();
			idRegistro = ControlePontoAPP.getListaRegistroEditar().getRegistro().getId();
		}
		
		// Both bounds default to 00:00 of that day. Seconds and milliseconds are kept from the
		// source Calendar, which matters to the millisecond comparisons in incluir().
		data.set(Calendar.HOUR_OF_DAY, horaInicial);
		data.set(Calendar.MINUTE, minutoInicial);
        
		// The same Calendar is given as start and end. The listeners always replace a bound with a
		// new Calendar instead of mutating it, so changing one bound never moves the other.
		novoIntervalo = new Intervalo(0, data, data, idRegistro);
		
		txtNovoIntervaloDataInicio.setText(Util.formatarData(novoIntervalo.getDataInicio(), getApplicationContext()));
		txtNovoIntervaloHoraInicio.setText(Util.formatarHora(novoIntervalo.getDataInicio(), getApplicationContext()));
		txtNovoIntervaloDataFinal.setText(Util.formatarData(novoIntervalo.getDataFinal(), getApplicationContext()));
		txtNovoIntervaloHoraFinal.setText(Util.formatarHora(novoIntervalo.getDataFinal(), getApplicationContext()));
		
		txtNovoIntervaloDataInicio.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showDialog(INICIO_DATE_DIALOG_ID);
			}
        });
		
		txtNovoIntervaloHoraInicio.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showDialog(INICIO_TIME_DIALOG_ID);
			}
        });
		
		txtNovoIntervaloDataFinal.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showDialog(FINAL_DATE_DIALOG_ID);
			}
        });
		
		txtNovoIntervaloHoraFinal.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showDialog(FINAL_TIME_DIALOG_ID);
			}
        });
		
	}
	
    /**
     * Listener utilizado para a seleção de data
     */
    private DatePickerDialog.OnDateSetListener txtNovoIntervaloDataInicioDateSetListener =
    new DatePickerDialog.OnDateSetListener() {
        @Override
        public void onDateSet(DatePicker view, int year, int monthOfYear,
                int dayOfMonth) {
        	Calendar c = Util.getCalendar();
			// Only the date changes; the current start hour and minute are carried over.
			c.set(year, monthOfYear, dayOfMonth, novoIntervalo.getDataInicio().get(Calendar.HOUR_OF_DAY), novoIntervalo.getDataInicio().get(Calendar.MINUTE));
			
            txtNovoIntervaloDataInicio.setText(Util.formatarData(c, getApplicationContext()));
            novoIntervalo.setDataInicio(c);
        }
    };
    
    /**
     * Listener utilizado para a seleção de hora
     */
    private TimePickerDialog.OnTimeSetListener txtNovoIntervaloHoraInicioTimeSetListener =
    new TimePickerDialog.OnTimeSetListener() {
    	@Override
    	public void onTimeSet(TimePicker view,int hourOfDay, int minute) {
    		
    		Calendar c = Util.getCalendar();
			// Only the time changes; the current start year, month and day are carried over.
			c.set(novoIntervalo.getDataInicio().get(Calendar.YEAR), novoIntervalo.getDataInicio().get(Calendar.MONTH), novoIntervalo.getDataInicio().get(Calendar.DAY_OF_MONTH), hourOfDay, minute);
			
			txtNovoIntervaloHoraInicio.setText(Util.formatarHora(c, getApplicationContext()));
			novoIntervalo.setDataInicio(c);
    	}
	};
	
	/**
     * Listener utilizado para a seleção de data
     */
	private DatePickerDialog.OnDateSetListener txtNovoIntervaloDataFinalDateSetListener =
    new DatePickerDialog.OnDateSetListener() {
        @Override
        public void onDateSet(DatePicker view, int year, int monthOfYear,
                int dayOfMonth) {
        	Calendar c = Util.getCalendar();
			// Only the date changes; the current end hour and minute are carried over.
			c.set(year, monthOfYear, dayOfMonth, novoIntervalo.getDataFinal().get(Calendar.HOUR_OF_DAY), novoIntervalo.getDataFinal().get(Calendar.MINUTE));
            txtNovoIntervaloDataFinal.setText(Util.formatarData(c, getApplicationContext()));
            novoIntervalo.setDataFinal(c);
        }
    };
    
    /**
     * Listener utilizado para a seleção de hora
     */
    private TimePickerDialog.OnTimeSetListener txtNovoIntervaloHoraFinalTimeSetListener =
    new TimePickerDialog.OnTimeSetListener() {
    	@Override
    	public void onTimeSet(TimePicker view,int hourOfDay, int minute) {
    		Calendar c = Util.getCalendar();
			// Only the time changes; the current end year, month and day are carried over.
			c.set(novoIntervalo.getDataFinal().get(Calendar.YEAR), novoIntervalo.getDataFinal().get(Calendar.MONTH), novoIntervalo.getDataFinal().get(Calendar.DAY_OF_MONTH), hourOfDay, minute);
			
			txtNovoIntervaloHoraFinal.setText(Util.formatarHora(c, getApplicationContext()));
			novoIntervalo.setDataFinal(c);
    	}
	};
 
	
    /**
     * The Activity creates a managed dialog once per id and reuses it afterwards. The picker's
     * starting values therefore come from the interval as it was when that dialog was first
     * opened. The last argument true selects the 24-hour clock.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
     
    	AlertDialog dialog = null;
     
    	switch (id) {
        	case INICIO_DATE_DIALOG_ID:
        		dialog = new DatePickerDialog(this, txtNovoIntervaloDataInicioDateSetListener, novoIntervalo.getDataInicio().get(Calendar.YEAR), novoIntervalo.getDataInicio().get(Calendar.MONTH), novoIntervalo.getDataInicio().get(Calendar.DAY_OF_MONTH));
        	break;
        	case INICIO_TIME_DIALOG_ID:
        		dialog = new TimePickerDialog(this, txtNovoIntervaloHoraInicioTimeSetListener, novoIntervalo.getDataInicio().get(Calendar.HOUR_OF_DAY), novoIntervalo.getDataInicio().get(Calendar.MINUTE), true);
        	break;
        	case FINAL_DATE_DIALOG_ID:
        		dialog = new DatePickerDialog(this, txtNovoIntervaloDataFinalDateSetListener, novoIntervalo.getDataFinal().get(Calendar.YEAR), novoIntervalo.getDataFinal().get(Calendar.MONTH), novoIntervalo.getDataFinal().get(Calendar.DAY_OF_MONTH));
        	break;
        	case FINAL_TIME_DIALOG_ID:
        		dialog = new TimePickerDialog(this, txtNovoIntervaloHoraFinalTimeSetListener, novoIntervalo.getDataFinal().get(Calendar.HOUR_OF_DAY), novoIntervalo.getDataFinal().get(Calendar.MINUTE), true);
        	break;
    	}
     
    // An unknown id returns null.
    return dialog;
    }
	
	
    /**
     * Verificar e inserir o novo intervalo
     */
    private void incluir(){
    	//Verifica se estamos editando um registro
    	if (ControlePontoAPP.getListaRegistroEditar().getRegistro() != null){
    		
    		//Verifica se o início do intervalo é maior que o horário de entrada
    		if (novoIntervalo.getDataInicio().getTimeInMillis() <= ControlePontoAPP.getListaRegistroEditar().getRegistro().getDataEntrada().getTimeInMillis()){
    			// Each failed check shows a message and returns, leaving the screen open with the
    			// values as entered. The bounds are strict: a start equal to the entry time is
    			// rejected.
    			Toast t =  Toast.makeText(getApplicationContext(), getText(R.string.mensagem_erro_intervalo_data_inicio_menor_igual_entrada_ponto),Toast.LENGTH_LONG);
    			t.show();
    			return;
    		}
    		
    		//Verifica se o final do intervalo é maior que o horário de entrada
    		if (novoIntervalo.getDataFinal().getTimeInMillis() <= ControlePontoAPP.getListaRegistroEditar().getRegistro().getDataEntrada().getTimeInMillis()){
    			Toast t =  Toast.makeText(getApplicationContext(), getText(R.string.mensagem_erro_intervalo_data_final_menor_igual_entrada_ponto),Toast.LENGTH_LONG);
    			t.show();
    			return;
    		}
    		
    		//Verifica se o ponto já foi finalizado
    		if (ControlePontoAPP.getListaRegistroEditar().getRegistro().getDataSaida() != null){
    			//Verifica se a data de início do intervalo é menor que a data de saída
    			if (novoIntervalo.getDataInicio().getTimeInMillis() >= ControlePontoAPP.getListaRegistroEditar().getRegistro().getDataSaida().getTimeInMillis()){
    				// The exit bound applies only once the record has an exit. A start equal to
    				// the exit time is also rejected.
    				Toast t =  Toast.makeText(getApplicationContext(), getText(R.string.mensagem_erro_intervalo_data_inicio_maior_igual_saida_ponto),Toast.LENGTH_LONG);
        			t.show();
        			return;
    			}
    			
    			//Verifica se a data final do intervalo é menor que a data de saída
    			if (novoIntervalo.getDataFinal().getTimeInMillis() >= ControlePontoAPP.getListaRegistroEditar().getRegistro().getDataSaida().getTimeInMillis()){
    				Toast t =  Toast.makeText(getApplicationContext(), getText(R.string.mensagem_erro_intervalo_data_final_maior_igual_saida_ponto),Toast.LENGTH_LONG);
        			t.show();
    				return;
    			}
    		}
    	}
    	
    	//Verifica se a data inicial é igual ao horário final
    	if (novoIntervalo.getDataInicio().getTimeInMillis() == novoIntervalo.getDataFinal().getTimeInMillis()){
    		Toast.makeText(getApplicationContext(), getResources().getText(R.string.mensagem_erro_intervalo_data_inicial_igual_final), Toast.LENGTH_LONG).show();
    		return;
    	}
    	
    	//Verifica se a data final é menor que a data de início
    	if (novoIntervalo.getDataFinal().getTimeInMillis() < novoIntervalo.getDataInicio().getTimeInMillis()){
    		Toast.makeText(getApplicationContext(), getResources().getText(R.string.mensagem_erro_intervalo_data_final_menor_inical), Toast.LENGTH_LONG).show();
    		return;
    	}
    	
    	// This is the overlap test against the record's existing intervals. Nothing is added when
    	// it reports a clash.
    	boolean existeintervaloIntercadado = Util.existeIntervaloIntervalado(ControlePontoAPP.getListaRegistroEditar().getRegistro().getIntervalos(), novoIntervalo);
    	
    	//Verifica se o novo intervalo intercepta algum existente
    	if (existeintervaloIntercadado){
    		Toast.makeText(getApplicationContext(), getResources().getText(R.string.erro_existe_intervalo_intercalado_total), Toast.LENGTH_LONG).show();
    	}else{
			// The interval is added to the record's list in place, then the list is re-sorted so
			// it stays ordered after the insert.
			ControlePontoAPP.getListaRegistroEditar().getRegistro().getIntervalos().add(novoIntervalo);
			Util.ordernarIntervalos(ControlePontoAPP.getListaRegistroEditar().getRegistro().getIntervalos());
			
			// The change is flagged before finishing so the edit is known to have altered the
			// intervals.
			ControlePontoAPP.setAlterouIntervalo(true);
			finish();
    	}
    }
	
}
