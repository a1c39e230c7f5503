/*
 * Lets the user edit one time-clock record, or create one for a day that has none, and then save
 * or delete it. onCreate puts a clone of ControlePontoAPP's selected entry into the shared edit
 * slot. If the entry has no Registro, it builds a blank one from the weekday settings, then fills
 * the views and sets which rows are visible. The date and time pickers write each choice straight
 * into the Registro in the edit slot. salvar checks the view state, copies the checkbox values
 * into that Registro and recalculates its hour-bank time. It then inserts or updates the record
 * through controlePontoDataSource, puts the result back into the selected entry and closes the
 * screen. The click listeners must set dia/mes/ano/hora/minuto before calling showDialog, because
 * onCreateDialog reads those fields.
 */
package org.lornevio.controleponto;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.google.ads.AdRequest;
import com.google.ads.AdSize;
import com.google.ads.AdView;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;

/**
 * Relies on GenericActivity for calcularTempoBanco, which is called through super, and for the
 * static exibeIntervalo check used when no interval is recorded.
 */
public class EditarPontoActivity extends GenericActivity {
	/**
	 * These view references are bound once in onCreate; every later handler reads or writes them,
	 * so they cannot be used before setContentView and the findViewById calls have run.
	 */
	private TextView txtEditarPontoDataEntrada;
	private TextView txtEditarPontoDataSaida;
	private TextView txtEditarPontoHoraEntrada;
	private TextView txtEditarPontoHoraSaida;
	private EditText edtEditarPontoNota;
	private CheckBox chkEditarAbonarEntrada;
	private CheckBox chkEditarAbonarSaida;
	private CheckBox chkEditarPontosFeriado;
	private CheckBox chkEditarPontosSemIntervalo;
	private CheckBox chkEditarPontosIntervaloDiferenciado;
	private TextView txtValorTempoIntervaloDiferenciado;
	private CheckBox chkEditarPontosFalta;
	private TableRow tableRowIntervalos;
	private TextView txtEditarPontoIntervalos;
	private CheckBox chkHorarioFixo;
	private TextView txtValorQTDHoras;
	private TextView txtValorTempoTolerancia;
	private TextView txtValorHoraInicial;
	private TextView txtValorHoraFinal;
	private CheckBox chkHorarioIntervalorAutomatico;
	private TextView txtValorHoraInicialIntervalorAutomatico;
	private TextView txtValorHoraFinalIntervalorAutomatico;
	private CheckBox chkRecalcular;
	private TextView txtValorHorasTrabalhas;
	private TextView txtValorHorasBanco;
	/**
	 * True only when the screen opened with no Registro, that is, a new unsaved record.
	 * onCreateOptionsMenu reads it to disable the delete item.
	 */
	private boolean disabilitarExcluir = false;
	private final String formatoData = "dd/MM/yyyy";
	/**
	 * A 24-hour pattern used by the time listeners, so 9:05 PM is shown as "21:05".
	 */
	private final String formatoHora = "HH:mm";
	
	/**
	 * Ids passed to showDialog and matched in the switch of onCreateDialog; each value must stay
	 * distinct because the activity keeps one managed dialog per id.
	 */
	static final int ENTRADA_DATE_DIALOG_ID = 0;
	static final int SAIDA_DATE_DIALOG_ID = 1;
	static final int ENTRADA_TIME_DIALOG_ID = 2;
	static final int SAIDA_TIME_DIALOG_ID = 3;
	static final int TEMPO_INTERVALO_DIFERENCIAO = 4;
	
	/**
	 * Values for the pickers, set by the click listeners just before showDialog. mes is the
	 * zero-based Calendar month, which is also what DatePickerDialog expects, so no adjustment is
	 * needed.
	 */
	private int dia;
	private int mes;
	private int ano;
	private int hora;
	private int minuto;
	
	/**
	 * Built once at the end of onCreate and shown from the delete menu item; its Yes button runs
	 * excluir.
	 */
	private AlertDialog ConfirmacaoExclusao;
	
	// The AdView's ad unit id
	private static final String MY_AD_UNIT_ID = "ca-app-pub-0000000000000000/0000000000";
	// The AdView
	AdView adView;
	
	/**
	 * Builds the whole screen state from the shared edit slot. It loads the ad, clones the
	 * selected entry, and either reads the existing Registro or creates a blank one. Then it fills
	 * the views, applies the visibility rules and attaches the picker and interval listeners.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) 
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.editar_ponto);
        
        // Locks the screen to portrait.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        //Ativa aparecer o icone do APP na action bar
        getActionBar().setDisplayHomeAsUpEnabled(true);
        
      	// The banner is added to this container before the request is made, so it takes space only
      	// once an ad has loaded.
      	LinearLayout layout = (LinearLayout) findViewById(R.id.layoutAD);
	    
	    // Create the AdView
	    adView = new AdView(this, AdSize.BANNER, MY_AD_UNIT_ID);
	
	    // Add the AdView to the view hierarchy. The view will have no size
	    // until the ad is loaded.
	    layout.addView(adView);
	
	    // Create an ad request.
	    AdRequest adRequest = new AdRequest();
	
	    // Start loading the ad.
	    adView.loadAd(adRequest);
	    
        try
        {
        	// Every later read and write in this class goes through ListaRegistroEditar, which
        	// starts here as clone() of the selected entry; the selected entry is only written
        	// back in salvar and excluir.
        	ControlePontoAPP.setListaRegistroEditar(ControlePontoAPP.getListaRegistroSelecionado().clone());
        }
        catch(Exception ex)
        {
        	// On failure the rest of setup is skipped and the screen closes after the message.
        	Toast.makeText(EditarPontoActivity.this, getResources().getText(R.string.mensagem_erro_carregar_ponto) + " --> " + ex.getMessage(), Toast.LENGTH_SHORT).show();
        	finish();
			return;
        }
        
        // Clears the shared interval-changed flag at the start of each edit session.
        ControlePontoAPP.setAlterouIntervalo(false);

        txtEditarPontoDataEntrada = (TextView)findViewById(R.id.txtEditarPontoDataEntrada);
        txtEditarPontoHoraEntrada = (TextView)findViewById(R.id.txtEditarPontoHoraEntrada);
        txtEditarPontoDataSaida = (TextView)findViewById(R.id.txtEditarPontoDataSaida);
        txtEditarPontoHoraSaida = (TextView)findViewById(R.id.txtEditarPontoHoraSaida);
        edtEditarPontoNota = (EditText)findViewById(R.id.edtEditarPontoNota);
        chkEditarAbonarEntrada = (CheckBox)findViewById(R.id.chkEditarAbonarEntrada);
        chkEditarAbonarSaida = (CheckBox)findViewById(R.id.chkEditarAbonarSaida);
        chkEditarPontosFeriado = (CheckBox)findViewById(R.id.chkEditarPontosFeriado);
        chkEditarPontosSemIntervalo = (CheckBox)findViewById(R.id.chkEditarPontosSemIntervalo);
        chkEditarPontosIntervaloDiferenciado = (CheckBox)findViewById(R.id.chkEditarPontosIntervaloDiferenciado);
        txtValorTempoIntervaloDiferenciado = (TextView)findViewById(R.id.txtEditarPontosTempoIntervaloDiferenciado);
        // Keeps the minutes field visible exactly while the checkbox is checked. Because
        // setChecked also fires this listener when the state changes, the setChecked calls later
        // in onCreate hide or show the field as well.
        chkEditarPontosIntervaloDiferenciado.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener(){
			@Override
			public void onCheckedChanged(CompoundButton compoundButton, boolean validado) {
				if(validado == true)
				{
					txtValorTempoIntervaloDiferenciado.setVisibility(TextView.VISIBLE);
				}
				else
				{
					txtValorTempoIntervaloDiferenciado.setVisibility(TextView.GONE);
				}
			}
        });
        // Runs only on a user tap. When the tap checks the box, it opens the minutes dialog right
        // away; when the tap unchecks it, the change listener above hides the field.
        chkEditarPontosIntervaloDiferenciado.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                boolean isVisible = ((CheckBox) v).isChecked();
                
                if ( isVisible )
                {
                    showDialog(TEMPO_INTERVALO_DIFERENCIAO);
                }
            }
        });
        // Tapping the minutes value reopens the same dialog so the number can be changed.
        txtValorTempoIntervaloDiferenciado.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                showDialog(TEMPO_INTERVALO_DIFERENCIAO);
            }
        });
        chkEditarPontosFalta = (CheckBox)findViewById(R.id.chkEditarPontosFalta);
        chkRecalcular = (CheckBox)findViewById(R.id.chkRecalcular);
        tableRowIntervalos = (TableRow)findViewById(R.id.tableRowIntervalos);
        txtEditarPontoIntervalos = (TextView)findViewById(R.id.txtEditarPontoIntervalos);
        chkHorarioFixo = (CheckBox)findViewById(R.id.chkHorarioFixo);
        txtValorQTDHoras = (TextView)findViewById(R.id.txtValorQTDHoras);
        txtValorTempoTolerancia = (TextView)findViewById(R.id.txtValorTempoTolerancia);
        txtValorHoraInicial = (TextView)findViewById(R.id.txtValorHoraInicial);
        txtValorHoraFinal = (TextView)findViewById(R.id.txtValorHoraFinal);
        chkHorarioIntervalorAutomatico = (CheckBox)findViewById(R.id.chkHorarioIntervalorAutomatico);
        txtValorHoraInicialIntervalorAutomatico = (TextView)findViewById(R.id.txtValorHoraInicialIntervalorAutomatico);
        txtValorHoraFinalIntervalorAutomatico = (TextView)findViewById(R.id.txtValorHoraFinalIntervalorAutomatico);
        chkRecalcular = (CheckBox)findViewById(R.id.chkRecalcular);
        txtValorHorasBanco = (TextView)findViewById(R.id.txtValorHorasBanco);
        txtValorHorasTrabalhas = (TextView)findViewById(R.id.txtValorHorasTrabalhas);
        
        // Defaults for a day with no record: both dates show the entry's day in the device date
        // format, both hours show "00:00", and every flag is false.
        String dataEntrada = android.text.format.DateFormat.getDateFormat(getApplicationContext()).format(ControlePontoAPP.getListaRegistroEditar().getData().getTime());
	    String horaEntrada = "00:00";
	    String dataSaida = android.text.format.DateFormat.getDateFormat(getApplicationContext()).format(ControlePontoAPP.getListaRegistroEditar().getData().getTime());
	    String horaSaida = "00:00";
	    boolean abonarEntrada = false;
	    boolean abonarSaida = false;
	    String nota = "";
	    boolean feriado = false;
	    boolean trabalhadoSemIntervalo = false;
	    boolean intervaloDiferenciado = false;
	    long tempoIntervaloDiferenciado = 0;
	    boolean falta = false;
	    String horasTrabalhadas = "00:00";
	    String horasBanco = "00:00";

	    // An existing record replaces all the defaults with its own stored values.
	    if(ControlePontoAPP.getListaRegistroEditar().getRegistro() != null)
	    {
	        disabilitarExcluir = false;
	        
	        dataEntrada = ControlePontoAPP.getListaRegistroEditar().getRegistro().getDataEntrada(getApplicationContext());
	        horaEntrada = ControlePontoAPP.getListaRegistroEditar().getRegistro().getHoraEntrada(getApplicationContext());
	
	        dataSaida = ControlePontoAPP.getListaRegistroEditar().getRegistro().getDataSaida(getApplicationContext());
	        horaSaida = ControlePontoAPP.getListaRegistroEditar().getRegistro().getHoraSaida(getApplicationContext());
	
	        abonarEntrada = ControlePontoAPP.getListaRegistroEditar().getRegistro().isAbonarEntrada();
	        abonarSaida = ControlePontoAPP.getListaRegistroEditar().getRegistro().isAbonarSaida();
	        nota = ControlePontoAPP.getListaRegistroEditar().getRegistro().getNota();
	        feriado = ControlePontoAPP.getListaRegistroEditar().getRegistro().isFeriado();
	        trabalhadoSemIntervalo = ControlePontoAPP.getListaRegistroEditar().getRegistro().isTrabalhadoSemIntervalo();
	        intervaloDiferenciado = ControlePontoAPP.getListaRegistroEditar().getRegistro().isIntervaloDiferenciado();
	        tempoIntervaloDiferenciado = ControlePontoAPP.getListaRegistroEditar().getRegistro().getTempoMinutosIntervaloDiferenciado();
	        falta = ControlePontoAPP.getListaRegistroEditar().getRegistro().isFalta();
	        // "00:00" is passed as the text to use when there is no worked or bank time to format.
	        horasTrabalhadas = ControlePontoAPP.getListaRegistroEditar().getRegistro().getTempoTrabalhadoStringHHH("00:00");
	        horasBanco = ControlePontoAPP.getListaRegistroEditar().getRegistro().getTempoBancoStringHHH(false, "00:00");
	    }
	    else
	    {
	        // A new record cannot be deleted, so the delete menu item will be disabled.
	        disabilitarExcluir = true;
	
	        /* Prepara um registro vazio para ser usado na tela */

	        Calendar c = Util.getCalendar();
	        // Sets the calendar to midnight of the entry's day, using its year, month and day of
	        // month with hour and minute at 0.
	        c.set(ControlePontoAPP.getListaRegistroEditar().getData().get(Calendar.YEAR),ControlePontoAPP.getListaRegistroEditar().getData().get(Calendar.MONTH),ControlePontoAPP.getListaRegistroEditar().getData().get(Calendar.DAY_OF_MONTH),0,0);
	
	        // Creates an unsaved record with id 0; salvar and excluir use id 0 to tell a new
	        // record from a stored one. The entry and exit both start at the midnight built above,
	        // and each schedule setting is read for the weekday of the entry's day.
	        final Registro reg = new Registro(0,c,Calendar.getInstance(),c,Calendar.getInstance(),false,false,"",false,false,
	                false,0,0,0,false,configuracoesGerias.getTempoTolerancia(ControlePontoAPP.getListaRegistroEditar().getData().get(Calendar.DAY_OF_WEEK)),
	                configuracoesGerias.isHorarioFixo(ControlePontoAPP.getListaRegistroEditar().getData().get(Calendar.DAY_OF_WEEK)),
	                configuracoesGerias.getQuantidadeHorasTrabalhar(ControlePontoAPP.getListaRegistroEditar().getData().get(Calendar.DAY_OF_WEEK)),
	                configuracoesGerias.getHorarioInicioMinutos(ControlePontoAPP.getListaRegistroEditar().getData().get(Calendar.DAY_OF_WEEK)),
	                configuracoesGerias.getHorarioFinalMinutos(ControlePontoAPP.getListaRegistroEditar().getData().get(Calendar.DAY_OF_WEEK)),
	                configuracoesGerias.isIntervaloAutomaricoFixo(ControlePontoAPP.getListaRegistroEditar().getData().get(Calendar.DAY_OF_WEEK)),
	                configuracoesGerias.getHorarioInicioIntervaloMinutos(ControlePontoAPP.getListaRegistroEditar().getData().get(Calendar.DAY_OF_WEEK)),
	                configuracoesGerias.getHorarioFinalIntervaloMinutos(ControlePontoAPP.getListaRegistroEditar().getData().get(Calendar.DAY_OF_WEEK)),
	                null);
	        // Replaces the edit slot with a new entry that holds the blank record, so from here on
	        // getRegistro() returns a non-null value in both branches.
	        ControlePontoAPP.setListaRegistroEditar(new ListaRegistros(ControlePontoAPP.getListaRegistroEditar().getData(),reg,getApplicationContext()));
	    }

	    // Runs only after both branches have left a Registro in the edit slot, because
	    // exibirIntervalos reads its schedule flags.
	    exibirIntervalos(ControlePontoAPP.getListaRegistroEditar().getRegistro());
	
	    // Makes the menu be built again now that disabilitarExcluir is known.
	    invalidateOptionsMenu();
	    
	    txtValorHorasTrabalhas.setText(horasTrabalhadas);
	    txtValorHorasBanco.setText(horasBanco);
	    txtEditarPontoDataEntrada.setText(dataEntrada);
	    txtEditarPontoHoraEntrada.setText(horaEntrada);
	    txtEditarPontoDataSaida.setText(dataSaida);
	    txtEditarPontoHoraSaida.setText(horaSaida);
	    chkEditarAbonarEntrada.setChecked(abonarEntrada);
	    chkEditarAbonarSaida.setChecked(abonarSaida);
	    edtEditarPontoNota.setText(nota);
	    chkEditarPontosFeriado.setChecked(feriado);
	    chkEditarPontosSemIntervalo.setChecked(trabalhadoSemIntervalo);
	    chkEditarPontosIntervaloDiferenciado.setChecked(intervaloDiferenciado);
	    // The minutes value is shown only for a record flagged with a special interval; otherwise
	    // the field stays hidden.
	    if(intervaloDiferenciado == true)
	    {
	        txtValorTempoIntervaloDiferenciado.setText(String.valueOf(tempoIntervaloDiferenciado));
	        txtValorTempoIntervaloDiferenciado.setVisibility(TextView.VISIBLE);
	    }
	    else
	    {
	        txtValorTempoIntervaloDiferenciado.setVisibility(TextView.GONE);
	    }
	    chkEditarPontosFalta.setChecked(falta);
	    
	    // The schedule summary comes from the settings stored on the Registro itself, not from the
	    // current configuration; checking chkRecalcular in salvar is what replaces them.
	    chkHorarioFixo.setChecked(ControlePontoAPP.getListaRegistroEditar().getRegistro().isHorarioFixo());
	    txtValorQTDHoras.setText(String.valueOf(ControlePontoAPP.getListaRegistroEditar().getRegistro().getQuantidadeHorasTrabalharStringHHMM()));
	    txtValorTempoTolerancia.setText(String.valueOf(ControlePontoAPP.getListaRegistroEditar().getRegistro().getTempoTolerancia()));
	    txtValorHoraInicial.setText(ControlePontoAPP.getListaRegistroEditar().getRegistro().getHorarioInicioStringHHMM());
	    txtValorHoraFinal.setText(ControlePontoAPP.getListaRegistroEditar().getRegistro().getHorarioFinalStringHHMM());
	    chkHorarioIntervalorAutomatico.setChecked(ControlePontoAPP.getListaRegistroEditar().getRegistro().isIntervaloAutomaricoFixo());
	    txtValorHoraInicialIntervalorAutomatico.setText(ControlePontoAPP.getListaRegistroEditar().getRegistro().getHorarioInicioIntervaloStringHHMM());
	    txtValorHoraFinalIntervalorAutomatico.setText(ControlePontoAPP.getListaRegistroEditar().getRegistro().getHorarioFinalIntervaloStringHHMM());

	    TableRow tableRowAbonarEntrada = (TableRow)findViewById(R.id.tableRowAbonarEntrada);
	    TableRow tableRowAbonarSaida = (TableRow)findViewById(R.id.tableRowAbonarSaida);
	    TableRow tableRowPontosSemIntervalo = (TableRow)findViewById(R.id.tableRowPontosSemIntervalo);
	    TableRow tableRowPontosIntervaloDiferenciado = (TableRow)findViewById(R.id.tableRowPontosIntervaloDiferenciado);
	
	    // Paid-absence rows appear only on a fixed schedule. The no-interval and special-interval
	    // rows also need a fixed automatic interval. When a row is hidden, its checkbox is cleared
	    // so that salvar reads false from it.
	    if(ControlePontoAPP.getListaRegistroEditar().getRegistro().isHorarioFixo() == true)
	    {
	        tableRowAbonarEntrada.setVisibility(TableRow.VISIBLE);
	        tableRowAbonarSaida.setVisibility(TableRow.VISIBLE);
	
	        if(ControlePontoAPP.getListaRegistroEditar().getRegistro().isIntervaloAutomaricoFixo() == true)
	        {
	            tableRowPontosSemIntervalo.setVisibility(TableRow.VISIBLE);
	            tableRowPontosIntervaloDiferenciado.setVisibility(TableRow.VISIBLE);
	        }
	        else
	        {
	            tableRowPontosSemIntervalo.setVisibility(TableRow.GONE);
	            tableRowPontosIntervaloDiferenciado.setVisibility(TableRow.GONE);
	            chkEditarPontosSemIntervalo.setChecked(false);
	            chkEditarPontosIntervaloDiferenciado.setChecked(false);
	            txtValorTempoIntervaloDiferenciado.setVisibility(TextView.GONE);
	        }
	    }
	    else
	    {
	        tableRowAbonarEntrada.setVisibility(TableRow.GONE);
	        chkEditarAbonarEntrada.setChecked(false);

	        tableRowAbonarSaida.setVisibility(TableRow.GONE);
	        chkEditarAbonarSaida.setChecked(false);

	        tableRowPontosSemIntervalo.setVisibility(TableRow.GONE);
	        tableRowPontosIntervaloDiferenciado.setVisibility(TableRow.GONE);
	        chkEditarPontosSemIntervalo.setChecked(false);
	        chkEditarPontosIntervaloDiferenciado.setChecked(false);

	        txtValorTempoIntervaloDiferenciado.setVisibility(TextView.GONE);
	    }

	    final TableRow tableRowQTDHoras = (TableRow)findViewById(R.id.tableRowQTDHoras);
	    final TableRow tableRowTempoTolerancia = (TableRow)findViewById(R.id.tableRowTempoTolerancia);
	    final TableRow tableRowHoraInicial = (TableRow)findViewById(R.id.tableRowHoraInicial);
	    final TableRow tableRowHoraFinal = (TableRow)findViewById(R.id.tableRowHoraFinal);
	    final TableRow tableRowHorarioIntervalorAutomatico = (TableRow)findViewById(R.id.tableRowHorarioIntervalorAutomatico);
	    final TableRow tableRowHoraInicialIntervalorAutomatico = (TableRow)findViewById(R.id.tableRowHoraInicialIntervalorAutomatico);
	    final TableRow tableRowHoraFinalIntervalorAutomatico = (TableRow)findViewById(R.id.tableRowHoraFinalIntervalorAutomatico);
	
	    // Without a fixed schedule, only the hours-to-work row of the schedule summary stays
	    // visible.
	    if(chkHorarioFixo.isChecked() == false)
	    {
	        tableRowTempoTolerancia.setVisibility(TableRow.GONE);
	        tableRowHoraInicial.setVisibility(TableRow.GONE);
	        tableRowHoraFinal.setVisibility(TableRow.GONE);
	        tableRowHorarioIntervalorAutomatico.setVisibility(TableRow.GONE);
	        tableRowHoraInicialIntervalorAutomatico.setVisibility(TableRow.GONE);
	        tableRowHoraFinalIntervalorAutomatico.setVisibility(TableRow.GONE);
	    }
	    
	    // When the automatic interval is off, its start and end rows are hidden. When it is on,
	    // the hours-to-work row is hidden instead.
	    if(chkHorarioIntervalorAutomatico.isChecked() == false)
	    {
	        tableRowHoraInicialIntervalorAutomatico.setVisibility(TableRow.GONE);

	        tableRowHoraFinalIntervalorAutomatico.setVisibility(TableRow.GONE);
	    }
	    else
	    {
	        tableRowQTDHoras.setVisibility(TableRow.GONE);
	        tableRowQTDHoras.setVisibility(TableRow.GONE);
	    }
	    
	    // Prepara a confirmação de exclusão do ponto

	    AlertDialog.Builder builder = new AlertDialog.Builder(EditarPontoActivity.this);
		// The dialog cannot be dismissed with Back, so the user must answer Yes, which deletes the
		// record, or No, which closes the dialog.
		builder.setMessage(getResources().getText(R.string.mensagem_confirmar_exclusao))
		       .setCancelable(false)
		       .setPositiveButton(getResources().getString(R.string.yes), new DialogInterface.OnClickListener() {
		           public void onClick(DialogInterface dialog, int id) {
		    		   excluir();
		           }
		       })
		       .setNegativeButton(getResources().getText(R.string.no), new DialogInterface.OnClickListener() {
		           public void onClick(DialogInterface dialog, int id) {
		                dialog.cancel();
		           }
		       });
		
		ConfirmacaoExclusao = builder.create();

	    // Seeds the date picker with the entry's current day, month and year before opening it.
	    txtEditarPontoDataEntrada.setOnClickListener(new View.OnClickListener() {
	        public void onClick(View v) {
	            dia = ControlePontoAPP.getListaRegistroEditar().getRegistro().getDataEntrada().get(Calendar.DAY_OF_MONTH);
	            mes = ControlePontoAPP.getListaRegistroEditar().getRegistro().getDataEntrada().get(Calendar.MONTH);
	            ano = ControlePontoAPP.getListaRegistroEditar().getRegistro().getDataEntrada().get(Calendar.YEAR);
	            showDialog(ENTRADA_DATE_DIALOG_ID);
	        }
	    });
	
	    // Seeds the time picker with the entry's current hour and minute before opening it.
	    txtEditarPontoHoraEntrada.setOnClickListener(new View.OnClickListener() {
	        public void onClick(View v) {
	            hora = ControlePontoAPP.getListaRegistroEditar().getRegistro().getDataEntrada().get(Calendar.HOUR_OF_DAY);
	            minuto = ControlePontoAPP.getListaRegistroEditar().getRegistro().getDataEntrada().get(Calendar.MINUTE);
	            showDialog(ENTRADA_TIME_DIALOG_ID);
	        }
	    });

		// The exit fields respond to taps only when the record already has an exit date; otherwise
		// tapping them does nothing.
		if(ControlePontoAPP.getListaRegistroEditar().getRegistro().getDataSaida() != null)
		{
	        txtEditarPontoDataSaida.setOnClickListener(new View.OnClickListener() {
	            public void onClick(View v) {
	                dia = ControlePontoAPP.getListaRegistroEditar().getRegistro().getDataSaida().get(Calendar.DAY_OF_MONTH);
	                mes = ControlePontoAPP.getListaRegistroEditar().getRegistro().getDataSaida().get(Calendar.MONTH);
	                ano = ControlePontoAPP.getListaRegistroEditar().getRegistro().getDataSaida().get(Calendar.YEAR);
	
	                showDialog(SAIDA_DATE_DIALOG_ID);
	            }
	        });

	        txtEditarPontoHoraSaida.setOnClickListener(new View.OnClickListener() {
	            public void onClick(View v) {
	                hora = ControlePontoAPP.getListaRegistroEditar().getRegistro().getDataSaida().get(Calendar.HOUR_OF_DAY);
	                minuto = ControlePontoAPP.getListaRegistroEditar().getRegistro().getDataSaida().get(Calendar.MINUTE);
	                showDialog(SAIDA_TIME_DIALOG_ID);
	            }
	        });
	    }

	    // Opens the interval editor. onResume runs exibirIntervalos again when this screen comes
	    // back, so the count shown stays up to date.
	    txtEditarPontoIntervalos.setOnClickListener(new View.OnClickListener() {
	        public void onClick(View v) {

	            Intent it;
	
	            it = new Intent(EditarPontoActivity.this, EditarIntervalosActivity.class);
	            it.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
	            EditarPontoActivity.this.startActivity(it);
	        }
	    });
    }

	/**
	 * Shows how many intervals the record has, with a singular or plural label. For example, 1
	 * gives "1 " plus the singular text and 3 gives "3 " plus the plural text. Callers pass a
	 * non-null record.
	 */
	private void exibirIntervalos(Registro reg) 
	{
	    List<Intervalo> intervalos = null;

	    if(reg != null)
	    {
	        intervalos = reg.getIntervalos();
	    }
	    if(intervalos != null && intervalos.size() > 0)
	    {
	        tableRowIntervalos.setVisibility(TableRow.VISIBLE);
	        if(intervalos.size() == 1)
	        {
	            txtEditarPontoIntervalos.setText(intervalos.size() + " " + getResources().getString(R.string.nome_intervalo_registrado));
	        }
	        else
	        {
	            txtEditarPontoIntervalos.setText(intervalos.size() + " " + getResources().getString(R.string.nome_intervalos_registrados));
	        }
	    }
	    else
	    {
	        // With no intervals, GenericActivity.exibeIntervalo decides from the record's
	        // fixed-schedule and automatic-interval flags whether to show the no-interval text or
	        // hide the row completely.
	        if(GenericActivity.exibeIntervalo(reg.isHorarioFixo(),reg.isIntervaloAutomaricoFixo()))
	        {
	            txtEditarPontoIntervalos.setText(getResources().getString(R.string.nome_nenhum_intervalo_registrado));
	
	        }
	        else
	        {
	            tableRowIntervalos.setVisibility(TableRow.GONE);
	        }
	    }
	}
	
	/**
	 * Also runs right after onCreate and after returning from the interval editor. It refreshes
	 * the interval summary, or closes the screen with a message if the edit slot has been cleared.
	 */
	@Override
    public void onResume() 
    {
		super.onResume();

	    if(ControlePontoAPP.getListaRegistroEditar() != null)
	    {
	        if(ControlePontoAPP.getListaRegistroEditar().getRegistro() != null)
	        {
	
	            exibirIntervalos(ControlePontoAPP.getListaRegistroEditar().getRegistro());
	        }
	    }
	    else
	    {
	        Toast m = Toast.makeText(getApplicationContext(),
	                getText(R.string.mensagem_erro_recuperar_ponto_editado), Toast.LENGTH_LONG);
	        
            m.show(); 
            
	        finish();
	    }
    }
	
	/**
	 * Releases the banner before the activity goes away.
	 */
	@Override
    public void onDestroy() 
    {
		// Destroy the AdView.
		if (adView != null) {
		  adView.destroy();
		}
		super.onDestroy();
    }

    /**
     * Called by showDialog the first time an id is used; the activity keeps the returned dialog
     * and reuses it, so the seed fields affect a picker only when it is first created. An unknown
     * id gives null.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog;

        switch(id) {
        case ENTRADA_DATE_DIALOG_ID:
            dialog = new DatePickerDialog(this,
                        txtEditarPontoDataEntradaDateSetListener,
                        ano, mes, dia);
            break;
        case SAIDA_DATE_DIALOG_ID:
            dialog = new DatePickerDialog(this,
                    txtEditarPontoDataSaidaDateSetListener,
                    ano, mes, dia);
            break;
        case ENTRADA_TIME_DIALOG_ID:
            dialog = new TimePickerDialog(this,
                        txtEditarPontoHoraEntradaTimeSetListener,
                        hora, minuto, true);
            break;
        case SAIDA_TIME_DIALOG_ID:
            dialog = new TimePickerDialog(this,
                    txtEditarPontoHoraSaidaTimeSetListener,
                    hora, minuto, true);
            break;
        case TEMPO_INTERVALO_DIFERENCIAO:
            // Asks for a whole number of minutes, pre-filled with the text currently shown; the
            // set button goes to txtValorTempoIntervaloDiferenciadoListener.
            dialog = TextViewDialog(getText(R.string.nome_intervalo_diferenciado).toString(),
                    getText(R.string.solicitacao_nome_intervalo_diferenciado).toString(),
                    InputType.TYPE_CLASS_NUMBER,
                    txtValorTempoIntervaloDiferenciado.getText().toString(),
                    getText(R.string.set).toString(),
                    getText(R.string.cancel).toString(),
                    txtValorTempoIntervaloDiferenciadoListener,null);
            break;
        default:
            dialog = null;
        }

        return dialog;
    }

    /**
     * Keeps the entry's time of day and replaces its date. For example, an entry of 10/03 08:30
     * with 12/03 picked becomes 12/03 08:30. The new value goes straight into the edit slot.
     */
    private DatePickerDialog.OnDateSetListener txtEditarPontoDataEntradaDateSetListener =
            new DatePickerDialog.OnDateSetListener() {
                // onDateSet method
                public void onDateSet(DatePicker view, int year, int monthOfYear,
                                      int dayOfMonth) {

                    Calendar c = Util.getCalendar();

                    c.set(year,monthOfYear,dayOfMonth,ControlePontoAPP.getListaRegistroEditar().getRegistro().getDataEntrada().get(Calendar.HOUR_OF_DAY),ControlePontoAPP.getListaRegistroEditar().getRegistro().getDataEntrada().get(Calendar.MINUTE));

                    txtEditarPontoDataEntrada.setText(android.text.format.DateFormat.getDateFormat(getApplicationContext()).format(c.getTime()));
                    ControlePontoAPP.getListaRegistroEditar().setRegistroDataEntrada(c);
                }
            };

    /**
     * Same as the entry date listener, but for the exit date; it uses the exit's current hour and
     * minute.
     */
    private DatePickerDialog.OnDateSetListener txtEditarPontoDataSaidaDateSetListener =
            new DatePickerDialog.OnDateSetListener() {
                // onDateSet method
                public void onDateSet(DatePicker view, int year, int monthOfYear,
                                      int dayOfMonth) {

                    Calendar c = Util.getCalendar();

                    c.set(year,monthOfYear,dayOfMonth,ControlePontoAPP.getListaRegistroEditar().getRegistro().getDataSaida().get(Calendar.HOUR_OF_DAY),ControlePontoAPP.getListaRegistroEditar().getRegistro().getDataSaida().get(Calendar.MINUTE));

                    txtEditarPontoDataSaida.setText(android.text.format.DateFormat.getDateFormat(getApplicationContext()).format(c.getTime()));
                    ControlePontoAPP.getListaRegistroEditar().setRegistroDataSaida(c);
                }
            };

	/**
	 * Keeps the entry's date and replaces its hour and minute. The result is shown in formatoHora
	 * and stored in the edit slot right away.
	 */
	private TimePickerDialog.OnTimeSetListener txtEditarPontoHoraEntradaTimeSetListener =
	        new TimePickerDialog.OnTimeSetListener() {
	            // the callback received when the user "sets" the Time in the TimePickerDialog
	            public void onTimeSet(TimePicker view, int hourOfDay, int minute) {

                    Calendar c = Util.getCalendar();

                    c.set(ControlePontoAPP.getListaRegistroEditar().getRegistro().getDataEntrada().get(Calendar.YEAR),ControlePontoAPP.getListaRegistroEditar().getRegistro().getDataEntrada().get(Calendar.MONTH),ControlePontoAPP.getListaRegistroEditar().getRegistro().getDataEntrada().get(Calendar.DAY_OF_MONTH),hourOfDay,minute);

	                txtEditarPontoHoraEntrada.setText(new SimpleDateFormat(formatoHora.trim()).format(c.getTime()));
                    ControlePontoAPP.getListaRegistroEditar().setRegistroDataEntrada(c);
	            }
	        };

	/**
	 * Same as the entry time listener, but for the exit: it keeps the exit's date and stores the
	 * chosen hour and minute.
	 */
	private TimePickerDialog.OnTimeSetListener txtEditarPontoHoraSaidaTimeSetListener =
	        new TimePickerDialog.OnTimeSetListener() {
	            // the callback received when the user "sets" the Time in the TimePickerDialog
	            public void onTimeSet(TimePicker view, int hourOfDay, int minute) {

                    Calendar c = Util.getCalendar();

                    c.set(ControlePontoAPP.getListaRegistroEditar().getRegistro().getDataSaida().get(Calendar.YEAR),ControlePontoAPP.getListaRegistroEditar().getRegistro().getDataSaida().get(Calendar.MONTH),ControlePontoAPP.getListaRegistroEditar().getRegistro().getDataSaida().get(Calendar.DAY_OF_MONTH),hourOfDay,minute);

	                txtEditarPontoHoraSaida.setText(new SimpleDateFormat(formatoHora.trim()).format(c.getTime()));
                    ControlePontoAPP.getListaRegistroEditar().setRegistroDataSaida(c);
	            }
	        };

    /**
     * Accepts the typed text only if it parses as an int. For example, "45" is stored, while "4a5"
     * or an empty field shows a message. A positive value is enforced later by salvar.
     */
    private DialogInterface.OnClickListener txtValorTempoIntervaloDiferenciadoListener =
            new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialogInterface, int i) {
                Dialog f = (Dialog)dialogInterface;
                EditText edtextValor = (EditText)f.findViewById(R.id.idTextViewDialog);

                boolean erro = false;
                // Pega o valor digitado
                try
                {
                    Integer.parseInt(edtextValor.getText().toString().trim());
                }
                catch (NumberFormatException e)
                {
                    erro = true;
                }

                if(erro == true)
                {
                    Toast t = Toast.makeText(f.getOwnerActivity(),
                            getResources().getText(R.string.solicitacao_nome_intervalo_diferenciado_invalido_messagem),
                            Toast.LENGTH_SHORT);
                    t.show();
                    // Drops the managed dialog, so the next showDialog builds it again from the
                    // text currently shown instead of reusing this one.
                    removeDialog(TEMPO_INTERVALO_DIFERENCIAO);
                }
                else
                {
                    txtValorTempoIntervaloDiferenciado.setText(edtextValor.getText().toString().trim());
                }
                }
            };

	/**
	 * Deletes only stored records; a record with id 0 has nothing to delete. After a successful
	 * delete, it clears the selected entry's record and flags the monthly list for refresh. It
	 * then closes the screen and starts a backup. If something fails, it shows the error and the
	 * screen stays open.
	 */
	private void excluir()
	{
		if(ControlePontoAPP.getListaRegistroEditar().getRegistro().getId() != 0)
		{
			try
			{
				controlePontoDataSource.excluirRegistro(ControlePontoAPP.getListaRegistroEditar().getRegistro().getId());
				ControlePontoAPP.getListaRegistroSelecionado().setRegistro(null);
				ControlePontoAPP.setAtualizaListViewPontosMensal(true);

				Toast.makeText(getApplicationContext(), getResources().getText(R.string.editar_ponto_excluido_sucesso), Toast.LENGTH_SHORT).show();
				
	            EditarPontoActivity.this.finish();
	            
	        	RealizarBackup(getApplicationContext());
			}
			catch(Exception ex)
			{
	            Toast m = Toast.makeText(getApplicationContext(),
	                                 ex.getMessage(), Toast.LENGTH_LONG);
	            
	            m.show();
			}
		}
	}
	
	/**
	 * Runs the checks below in order; the first one that fails shows a message and nothing is
	 * saved. If all pass, it copies the view values into the edited Registro, optionally reloads
	 * the day's settings, and recalculates the bank time. Then it inserts or updates the record,
	 * publishes it and closes the screen. Any exception is shown as a message.
	 */
	private void salvar()
	{
		try
		{
            // These Calendars are read once from the edited record; the pickers have already
            // written every date and time choice into it, so no view text needs to be parsed here.
            Calendar dataEntrada = ControlePontoAPP.getListaRegistroEditar().getRegistro().getDataEntrada();
            Calendar dataSaida = ControlePontoAPP.getListaRegistroEditar().getRegistro().getDataSaida();
			// Verifica se a data de entrada foi informada
    		if(txtEditarPontoDataEntrada.getText().toString().trim().equals(""))
    		{
	            Toast m = Toast.makeText(getApplicationContext(),
	                                     getResources().getText(R.string.mensagem_data_registro_entrada_obrigatorio), Toast.LENGTH_LONG);
	            
	            m.show();
    		}
    		else
    		{
    			// Verifica se a hora de entrada foi informada
        		if(txtEditarPontoHoraEntrada.getText().toString().trim().equals(""))
        		{
		            Toast m = Toast.makeText(getApplicationContext(),
		                                     getResources().getText(R.string.mensagem_hora_registro_entrada_obrigatorio), Toast.LENGTH_LONG);
		            
		            m.show();
		            return;
	    		}    		
	    		
        		// An empty exit hour is allowed only for a stored record that is marked neither
        		// holiday nor absence.
        		if(txtEditarPontoHoraSaida.getText().toString().trim().equals(""))
        		{
		            // Se for registro novo exige a saida
		            if(ControlePontoAPP.getListaRegistroEditar().getRegistro().getId() == 0)
		            {
			            Toast m = Toast.makeText(getApplicationContext(),
			                                     getResources().getText(R.string.mensagem_data_registro_saida_obrigatorio), Toast.LENGTH_LONG);
	
			            m.show();
			            return;
		            }

		            // Se for feriado nao pode ficar sem registro de saida
		            if(chkEditarPontosFeriado.isChecked())
		            {
			            Toast m = Toast.makeText(getApplicationContext(),
			                                     getResources().getText(R.string.mensagem_data_entrada_e_feriado), Toast.LENGTH_LONG);
	
			            m.show();
			            return;
		            }

		            // Se for falta nao pode ficar sem registro de saida
		            if(chkEditarPontosFalta.isChecked())
		            {
			            Toast m = Toast.makeText(getApplicationContext(),
			                                     getResources().getText(R.string.mensagem_data_entrada_e_falta), Toast.LENGTH_LONG);
	
			            m.show();
			            return;
		            }	    		
        		}
        		
	    		// The exit date and exit hour must be both filled or both empty.
	    		if(!txtEditarPontoDataSaida.getText().toString().trim().equals("") && txtEditarPontoHoraSaida.getText().toString().trim().equals("") ||
	    		   txtEditarPontoDataSaida.getText().toString().trim().equals("") && !txtEditarPontoHoraSaida.getText().toString().trim().equals(""))
	    		{
		            Toast m = Toast.makeText(getApplicationContext(),
		                                     getResources().getText(R.string.mensagem_data_hora_registro_saida_obrigatorio_juntos), Toast.LENGTH_LONG);
		            
		            m.show();
	    		}
	            else if(chkEditarPontosFeriado.isChecked() && chkEditarPontosFalta.isChecked())
	            {
	                Toast m = Toast.makeText(getApplicationContext(),
	                                         getResources().getText(R.string.mensagem_feriado_e_falta), Toast.LENGTH_LONG);
	
	                m.show();
	            }
			    else
			    { 				
	    			// When an exit is given, an exit equal to the entry is rejected unless the
	    			// record is a holiday or absence, and an exit before the entry is always
	    			// rejected. For example, 08:00 to 08:00 is rejected on a normal day but
	    			// allowed on a holiday.
	    			if(!txtEditarPontoDataSaida.getText().toString().trim().equals("") && !txtEditarPontoHoraSaida.getText().toString().trim().equals(""))
	    			{
	                    // Verifica se a data e horario de entrada nao é igual ou maior que a saida
	
	                    if(chkEditarPontosFeriado.isChecked() == false && chkEditarPontosFalta.isChecked() == false && dataSaida.getTimeInMillis() == dataEntrada.getTimeInMillis())
	                    {
	                        Toast m = Toast.makeText(getApplicationContext(),
	                                getResources().getText(R.string.mensagem_data_registro_entrada_igual_saida), Toast.LENGTH_LONG);
	
	                        m.show();
	
	                        return;
	                    }
	
		            	if(dataSaida.getTimeInMillis() < dataEntrada.getTimeInMillis())
		                {
		                    Toast m = Toast.makeText(getApplicationContext(),
		                                         getResources().getText(R.string.mensagem_data_registro_entrada_menor_saida), Toast.LENGTH_LONG);
		
		                    m.show();
		
		                    return;
		                }
	    			}
	
	                // Verifica se a data de entrada nao é futura
	                Calendar hoje = Calendar.getInstance();
	                
	                // Compares the entry with the current moment, so an entry even one minute
	                // ahead of now is rejected.
	                if(dataEntrada.getTimeInMillis() > hoje.getTimeInMillis())
                    {
	                    Toast m = Toast.makeText(getApplicationContext(),
	    				            getResources().getText(R.string.mensagem_data_futura), Toast.LENGTH_LONG);
	                    m.show();
                    } 
	        	    else
	                {
	    	            // Faltas não podem ser registradas em datas futuras
	    	            if(chkEditarPontosFalta.isChecked() && dataEntrada.getTimeInMillis() > hoje.getTimeInMillis())
	    	            {
	    		            Toast m = Toast.makeText(getApplicationContext(),
	    		                                 getResources().getText(R.string.mensagem_falta_data_futura), Toast.LENGTH_LONG);
	    		
	    		            m.show();
	    	            }
	    	            else
	    	            {
			    	            // Verifica se um ponto esta como trabalhado sem intervalo e com intervalo diferenciado
			    	            if(chkEditarPontosSemIntervalo.getVisibility() == CheckBox.VISIBLE && chkEditarPontosSemIntervalo.isChecked() && chkEditarPontosIntervaloDiferenciado.isChecked())
			    	            {
			    		            Toast m = Toast.makeText(getApplicationContext(),
			    		                                 getResources().getText(R.string.mensagem_erro_sem_intervalo_e_diferenciado), Toast.LENGTH_LONG);
			
			    		            m.show();
			    	            }
			    	            else
			    	            {
				            		if(chkEditarPontosIntervaloDiferenciado.getVisibility() == CheckBox.VISIBLE)
			            		    {
						            	if(chkEditarPontosIntervaloDiferenciado.isChecked() == true)
						    	        {
				    	            		// The minutes must parse as a positive int. An empty
				    	            		// field fails the parse and sets erro, and "0" or "-5"
				    	            		// fails the value <= 0 check.
				    	            		boolean erro = txtValorTempoIntervaloDiferenciado.getText().toString().trim().equals("");
				    	            		// Verifica se o valor é um numero
				    	            		try
				    	            		{
				    	            			int valor = Integer.parseInt(txtValorTempoIntervaloDiferenciado.getText().toString().trim());
			
				    	            			if(valor <= 0)
				    	            			{
										            Toast m = Toast.makeText(getApplicationContext(),
						                            getResources().getText(R.string.solicitacao_nome_intervalo_diferenciado_invalido_messagem), Toast.LENGTH_LONG);
			
						    		                m.show();
				    	            			
				    	            				return;
				    	            			}
				    	            		}
				    	            		catch (NumberFormatException e)
				    	            		{
				    	            			erro = true;
				    	            		}
			
				    	            		if(erro == true)
				    	            		{
										        Toast m = Toast.makeText(getApplicationContext(),
					                            getResources().getText(R.string.solicitacao_nome_intervalo_diferenciado_invalido_messagem), Toast.LENGTH_LONG);
			
					    		                m.show();
			
				    	            			return;
				    	            		}
						    		    }
			    		    		}
					            	
	    	                        // Obtem as configurações da tela
	        	                    
						            if(chkEditarAbonarEntrada.getVisibility() == CheckBox.VISIBLE)
						            {
						            	ControlePontoAPP.getListaRegistroEditar().getRegistro().setAbonarEntrada(chkEditarAbonarEntrada.isChecked());
						            }
						            else
						            {
						            	ControlePontoAPP.getListaRegistroEditar().getRegistro().setAbonarEntrada(false);
						            }
			
						            if(chkEditarAbonarSaida.getVisibility() == CheckBox.VISIBLE)
						            {
						            	ControlePontoAPP.getListaRegistroEditar().getRegistro().setAbonarSaida(chkEditarAbonarSaida.isChecked());
						            }
						            else
						            {
						            	ControlePontoAPP.getListaRegistroEditar().getRegistro().setAbonarSaida(false);
						            }
			
						            ControlePontoAPP.getListaRegistroEditar().getRegistro().setNota(edtEditarPontoNota.getText().toString().trim());
						            ControlePontoAPP.getListaRegistroEditar().getRegistro().setFeriado(chkEditarPontosFeriado.isChecked());
			
						            if(chkEditarPontosSemIntervalo.getVisibility() == CheckBox.VISIBLE)
						            {
			    		            	ControlePontoAPP.getListaRegistroEditar().getRegistro().setTrabalhadoSemIntervalo(chkEditarPontosSemIntervalo.isChecked());
						            }
						            else
						            {
			    		            	ControlePontoAPP.getListaRegistroEditar().getRegistro().setTrabalhadoSemIntervalo(false);
						            }
			    		
						            if(chkEditarPontosIntervaloDiferenciado.getVisibility() == CheckBox.VISIBLE)
						            {
					            		ControlePontoAPP.getListaRegistroEditar().getRegistro().setIntervaloDiferenciado(chkEditarPontosIntervaloDiferenciado.isChecked());
						            	// The minutes field is visible only while the checkbox is
						            	// checked, which is the case validated above, so this
						            	// parse runs only on text that already passed the checks.
						            	if(txtValorTempoIntervaloDiferenciado.getVisibility() == TextView.VISIBLE)
						            	{
				    		    			ControlePontoAPP.getListaRegistroEditar().getRegistro().setTempoMinutosIntervaloDiferenciado(Integer.parseInt(txtValorTempoIntervaloDiferenciado.getText().toString().trim()));
						            	}
						            	else
						            	{
				    		    			ControlePontoAPP.getListaRegistroEditar().getRegistro().setTempoMinutosIntervaloDiferenciado(0);
						            	}
					            	}
					            	else
			    		            {
					            		ControlePontoAPP.getListaRegistroEditar().getRegistro().setIntervaloDiferenciado(false);
					            	}
					            	
					            	ControlePontoAPP.getListaRegistroEditar().getRegistro().setFalta(chkEditarPontosFalta.isChecked());

		    	            		// Verifica se deve recalcular as configurações do dia
		    	            		if(chkRecalcular.isChecked() == true)
		    	            		{
		    	            			ControlePontoAPP.getListaRegistroEditar().getRegistro().setTempoTolerancia(configuracoesGerias.getTempoTolerancia(ControlePontoAPP.getListaRegistroEditar().getRegistro().getDataEntrada().get(Calendar.DAY_OF_WEEK)));
		    	            			ControlePontoAPP.getListaRegistroEditar().getRegistro().setQuantidadeHorasTrabalhar(configuracoesGerias.getQuantidadeHorasTrabalhar(ControlePontoAPP.getListaRegistroEditar().getRegistro().getDataEntrada().get(Calendar.DAY_OF_WEEK)));
		    	            			ControlePontoAPP.getListaRegistroEditar().getRegistro().setHorarioFixo(configuracoesGerias.isHorarioFixo(ControlePontoAPP.getListaRegistroEditar().getRegistro().getDataEntrada().get(Calendar.DAY_OF_WEEK)));
		    	            			ControlePontoAPP.getListaRegistroEditar().getRegistro().setHorarioInicio(configuracoesGerias.getHorarioInicioMinutos(ControlePontoAPP.getListaRegistroEditar().getRegistro().getDataEntrada().get(Calendar.DAY_OF_WEEK)));
		    	            			ControlePontoAPP.getListaRegistroEditar().getRegistro().setHorarioFinal(configuracoesGerias.getHorarioFinalMinutos(ControlePontoAPP.getListaRegistroEditar().getRegistro().getDataEntrada().get(Calendar.DAY_OF_WEEK)));
		    	            			ControlePontoAPP.getListaRegistroEditar().getRegistro().setIntervaloAutomaricoFixo(configuracoesGerias.isIntervaloAutomaricoFixo(ControlePontoAPP.getListaRegistroEditar().getRegistro().getDataEntrada().get(Calendar.DAY_OF_WEEK)));
		    	            			ControlePontoAPP.getListaRegistroEditar().getRegistro().setHorarioInicioIntervalo(configuracoesGerias.getHorarioInicioIntervaloMinutos(ControlePontoAPP.getListaRegistroEditar().getRegistro().getDataEntrada().get(Calendar.DAY_OF_WEEK)));
		    	            			ControlePontoAPP.getListaRegistroEditar().getRegistro().setHorarioFinalIntervalo(configuracoesGerias.getHorarioFinalIntervaloMinutos(ControlePontoAPP.getListaRegistroEditar().getRegistro().getDataEntrada().get(Calendar.DAY_OF_WEEK)));
		    	            		} 		    	            			

			    	            	// Recalcula o tempo do banco de horas antes de salvar
			    	            	super.calcularTempoBanco(ControlePontoAPP.getListaRegistroEditar().getRegistro(),getApplicationContext());
			                        			            	
		    		            	// Faz a atualização dos dados no banco de forma completa
		    		            	Registro regIncluido = ControlePontoAPP.getListaRegistroEditar().getRegistro();

			    	            	// A record with id 0 is inserted, and regIncluido becomes the
			    	            	// record returned by registrarCompleto. A stored record is
			    	            	// updated in place and is published as it is.
			    	            	if(ControlePontoAPP.getListaRegistroEditar().getRegistro().getId() == 0)
			    	            	{
				    	            	regIncluido = controlePontoDataSource.registrarCompleto(ControlePontoAPP.getListaRegistroEditar().getRegistro(),true,configuracoesGerias);
			    	            	}
			    	            	else
			    	            	{
				    	            	controlePontoDataSource.atualizarCompleto(ControlePontoAPP.getListaRegistroEditar().getRegistro(),true);
			    	            	}
			    	            
		    		                // Publishes the saved record and its day back to the selected
		    		                // list and flags the monthly list for a reload, since the record
		    		                // may have moved to another day.
		    		                ControlePontoAPP.getListaRegistroSelecionado().setRegistro(regIncluido);
	                                // Copies the edit slot's day into the selected entry, so it
	                                // follows a record whose entry date was changed.
	                                ControlePontoAPP.getListaRegistroSelecionado().setDia(ControlePontoAPP.getListaRegistroEditar().getDia());
		    		                
		    		                ControlePontoAPP.setRecarregaListViewPontosMensal(true);
			    		        
				    	            Toast m = Toast.makeText(getApplicationContext(),
				    	                                 getResources().getText(R.string.editar_ponto_salvo_sucesso), Toast.LENGTH_SHORT);
				    	            
				    	            m.show();
						    		        
				    	            // finish() does not end this method, so the backup below still
				    	            // runs after the screen has been asked to close.
				    	            EditarPontoActivity.this.finish();
				    	            
				    	        	RealizarBackup(getApplicationContext());
			    	            }
	    	            }
	                }
                }
    		}
		}
		catch(Exception ex)
		{
            Toast m = Toast.makeText(getApplicationContext(),
                                 ex.getMessage(), Toast.LENGTH_LONG);
            
            m.show();
		}		
	}

	/**
	 * For a new record, disabilitarExcluir leaves the delete item disabled.
	 */
	@Override
    public boolean onCreateOptionsMenu(Menu menu) 
    {
    	getMenuInflater().inflate(R.menu.menu_editar_ponto, menu);
        
        if(disabilitarExcluir == true)
        {
        	menu.findItem(R.id.menu_edt_ponto_excluir).setEnabled(false);
        }
        
    	return true;
    }
	
	/**
	 * The app icon acts as Back, save runs salvar, and delete asks for confirmation before calling
	 * excluir.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) 
	{
		// Handle item selection
		switch (item.getItemId()) 
		{
			case android.R.id.home:
				onBackPressed();
			    break;
			case R.id.menu_edt_ponto_salvar:
				salvar();
				break;
			case R.id.menu_edt_ponto_excluir:
				ConfirmacaoExclusao.show();
			    break;
			default:
				return super.onOptionsItemSelected(item);
		}
		
		return true;
	}
	
	/**
	 * Builds an input dialog with an EditText from the textviewdialog layout. The title and
	 * initial value are applied only when they are non-null. Without a cancel listener, the
	 * negative button gets a listener that does nothing, so Cancel just closes the dialog.
	 */
	private Dialog TextViewDialog(String titulo,String mensagem, int inputType, String valorInicial, String ok, String Cancel,DialogInterface.OnClickListener OKListener, DialogInterface.OnClickListener cancelListener)
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(EditarPontoActivity.this);

        if (titulo != null && titulo.trim() != "")
            builder.setTitle(titulo.trim());

        builder.setMessage(mensagem);

        LayoutInflater factory = LayoutInflater.from(EditarPontoActivity.this);
        View dialogView = factory.inflate(R.layout.textviewdialog, null);
        // The set button's listener finds the field by this same id, idTextViewDialog, through the
        // dialog, so the layout must keep it.
        EditText editText = (EditText) dialogView.findViewById(R.id.idTextViewDialog);
        // Define o tipo de conteudo permitido neste textView
        editText.setInputType(inputType);

        if (valorInicial != null && valorInicial.trim() != "")
            editText.setText(valorInicial.trim());

        builder.setView(dialogView);

        builder.setPositiveButton(ok, OKListener);

        if (cancelListener != null)
            builder.setNegativeButton(Cancel, cancelListener);
        else
            builder.setNegativeButton(Cancel,new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    // Do nothing.
                }

            });

        return builder.create();
    }
}
