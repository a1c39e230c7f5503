/*
 * Lets the user edit the app's general time-clock settings on one screen and save them all at
 * once. onCreate binds every view and wires taps to numbered dialogs that onCreateDialog builds on
 * first use. carregarDados then clones the shared configuracoesGerias into
 * configuracoesGeriasNova; the edit listeners write to that clone and raise alteracoesEfetuadas.
 * Saving runs validarDados and validarUltimoRegistroIntervalo before storing the clone, and
 * leaving with unsaved edits asks for confirmation. A menu action reapplies the saved settings, on
 * a background task, to stored records from a chosen date onward. Times are handled as minutes
 * since midnight, so 08:30 becomes 510.
 */
package org.lornevio.controleponto;

import android.app.ActionBar;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.InputType;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import java.util.Calendar;
import java.util.List;

import org.lornevio.controleponto.excecoes.ExcecaoGenerica;

/**
 * State lives in three places: the widgets, the editable clone configuracoesGeriasNova, and the
 * saved configuracoesGerias from GenericActivity, which seeds both the displayed values and the
 * dialog pickers. The int constants below are the ids passed to showDialog and switched on in
 * onCreateDialog, so each must stay distinct.
 */
public class ConfiguracoesActivity extends GenericActivity
{
    protected ActionBar actionBar;
    /**
     * Static, so it outlives any one instance of the screen; onCreate resets it to false. When
     * true, onBackPressed exits without asking even if alteracoesEfetuadas is set. The Yes button
     * of the exit dialog and the Cancel menu action set it.
     */
    public static boolean confirmouSairSemSalvar = false;
    /**
     * Set to true only by the OK button of the history-date picker and to false by its Cancel
     * button. The history date listener ignores any onDateSet call while this is false, so only an
     * explicit OK starts the update.
     */
    private boolean definiuDataAtualizacaoHistorico = false;
    /**
     * Dirty flag raised by each edit listener and checkbox listener. It is cleared at the end of
     * carregarDados and after a successful store. It decides whether back asks for confirmation
     * and whether the history-update menu action is refused.
     */
    private boolean alteracoesEfetuadas = false;

    /**
     * Dialog ids for showDialog and onCreateDialog, values 0 through 21, each unique;
     * onCreateDialog returns null for any other id.
     */
    static final int DATA_INICIO_CONTROLE_ID = 0;
    static final int DIFERENCA_HORA_PONTO_ID = 1;
    static final int TEMPO_TOLERANCIA_DIAS_UTEIS_ID = 2;
    static final int TEMPO_TOLERANCIA_SABADO_ID = 3;
    static final int TEMPO_TOLERANCIA_DOMINGO_ID = 4;
    static final int QTD_HORAS_DIAS_UTEIS_ID = 5;
    static final int QTD_HORAS_SABADO_ID = 6;
    static final int QTD_HORAS_DOMINGO_ID = 7;
    static final int HORA_FIXO_INICIO_DIAS_UTEIS = 8;
    static final int HORA_FIXO_FINAL_DIAS_UTEIS = 9;
    static final int HORA_FIXO_INICIO_SABADO = 10;
    static final int HORA_FIXO_FINAL_SABADO = 11;
    static final int HORA_FIXO_INICIO_DOMINGO = 12;
    static final int HORA_FIXO_FINAL_DOMINGO = 13;
    static final int HORA_INICIO_INTERVALO_DIAS_UTEIS = 14;
    static final int HORA_FINAL_INTERVALO_DIAS_UTEIS = 15;
    static final int HORA_INICIO_INTERVALO_SABADO = 16;
    static final int HORA_FINAL_INTERVALO_SABADO = 17;
    static final int HORA_INICIO_INTERVALO_DOMINGO = 18;
    static final int HORA_FINAL_INTERVALO_DOMNINGO = 19;
    static final int DATA_INICIO_ATUALIZACAO_HISTORICO = 20;
    static final int DIA_INICIO_PONTO_ID = 21;

    /**
     * Fixed-schedule and automatic-interval toggles, one of each per day type. Their listeners
     * push the new state into configuracoesGeriasNova and show, hide or enable the related views.
     */
    CheckBox chkHorarioFixoDiasUteis;
    CheckBox chkHorarioFixoSabado;
    CheckBox chkHorarioFixoDomingo;
    CheckBox chkIntervaloAutomaticoDiasUteis;
    CheckBox chkIntervaloAutomaticoSabado;
    CheckBox chkIntervaloAutomaticoDomingo;

    TextView txtLabelDataInicioControle;
    TextView txtValorDataInicioControle;
    TextView txtLabelDiaInicioPonto;
    TextView txtLabelMensagemDiaInicioPonto;
    TextView txtValorDiaInicioPonto;

    TextView txtLabelDiferencaHoraPonto;
    TextView txtLabelMensagemDiferencaHoraPonto;
    TextView txtValorDiferencaHoraPonto;

    TextView txtLabelTempoToleranciaDiasUteis;
    TextView txtLabelMensTempoToleranciaDiasUteis;
    TextView txtValorTempoToleranciaDiasUteis;

    TextView txtLabelTempoToleranciaSabado;
    TextView txtLabelMensTempoToleranciaSabado;
    TextView txtValorTempoToleranciaSabado;

    TextView txtLabelTempoToleranciaDomingo;
    TextView txtLabelMensTempoToleranciaDomingo;
    TextView txtValorTempoToleranciaDomingo;

    TextView txtlabelQTDHorasDiasUteis;
    TextView txtValorQTDHorasDiasUteis;

    TextView txtlabelQTDHorasSabado;
    TextView txtValorQTDHorasSabado;

    TextView txtlabelQTDHorasDomingo;
    TextView txtValorQTDHorasDomingo;

    TextView txtLabelHorarioInicioDiasUteis;
    TextView txtValorHorarioInicioDiasUteis;

    TextView txtLabelHorarioFinalDiasUteis;
    TextView txtValorHorarioFinalDiasUteis;

    TextView txtLabelHorarioInicioSabado;
    TextView txtValorHorarioInicioSabado;

    TextView txtLabelHorarioFinalSabado;
    TextView txtValorHorarioFinalSabado;

    TextView txtLabelHorarioInicioDomingo;
    TextView txtValorHorarioInicioDomingo;

    TextView txtLabelHorarioFinalDomingo;
    TextView txtValorHorarioFinalDomingo;

    TextView  txtLabelHorarioInicioIntervaloDiasUteis;
    TextView  txtValorHorarioIntervaloInicioDiasUteis;
    TextView txtLabelHorarioIntervaloFinalDiasUteis;
    TextView txtValorHorarioIntervaloFinalDiasUteis;

    TextView  txtLabelHorarioInicioIntervaloSabado;
    TextView  txtValorHorarioIntervaloInicioSabado;
    TextView txtLabelHorarioIntervaloFinalSabado;
    TextView txtValorHorarioIntervaloFinalSabado;

    TextView  txtLabelHorarioInicioIntervaloDomingo;
    TextView  txtValorHorarioIntervaloInicioDomingo;
    TextView txtLabelHorarioIntervaloFinalDomingo;
    TextView txtValorHorarioIntervaloFinalDomingo;

    /**
     * Has no change listener; salvar copies its checked state into configuracoesGeriasNova just
     * before storing.
     */
    CheckBox chkFaltaDiasAnteriores;

    /**
     * Containers switched with checarVisibilidade. The layoutHorarioFixo ones hold the fixed start
     * and end times, and the layoutQTDHoras ones hold the hours-to-work field.
     */
    LinearLayout layoutHorarioFixoDiasUteis;
    LinearLayout layoutHorarioFixoSabado;
    LinearLayout layoutHorarioFixoDomingo;
    LinearLayout layoutQTDHorasDiasUteis;
    LinearLayout layoutQTDHorasSabado;
    LinearLayout layoutQTDHorasDomingo;

    /**
     * Working copy cloned from configuracoesGerias in carregarDados; all edits land here and
     * salvar stores it. It must be assigned before any checkbox setChecked call, because those
     * calls fire listeners that write into it.
     */
    private Configuracoes configuracoesGeriasNova;
    /**
     * Start date for the history update. The history date listener sets it and onPostExecute
     * clears it, so each run needs a fresh pick.
     */
    private Calendar dataInicialAtualizacaoHistorico;
    /**
     * Indeterminate progress dialog shown while the history update runs, and dismissed in
     * onPostExecute.
     */
    private ProgressDialog progressDialog;

    /**
     * Binds every view, attaches the tap and toggle listeners, then loads values. carregarDados
     * must come after all the findViewById calls: loading calls setChecked, which fires listeners
     * that touch views of other sections, and a view still unassigned at that point would be null.
     */
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // Enables the up arrow. Its taps reach onOptionsItemSelected as android.R.id.home and then
        // go through onBackPressed.
        android.app.ActionBar actionBar = getActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);

        // Must come before every findViewById below, since those ids are looked up inside this
        // layout.
        this.setContentView(R.layout.preferences);

        this.actionBar = getActionBar();

        // Resets the static flag so that a value left over from an earlier instance cannot skip
        // the exit confirmation.
        confirmouSairSemSalvar = false;
        alteracoesEfetuadas = false;

        this.txtLabelDataInicioControle = (TextView) findViewById(R.id.txtLabelDataInicioControle);
        this.txtValorDataInicioControle = (TextView) findViewById(R.id.txtValorDataInicioControle);

        // Both the label and the value open the date picker. For the numeric settings below, the
        // explanatory message line is tappable too. Each tap goes through showDialog, which builds
        // the dialog once per id and reuses it afterwards unless removeDialog drops it.
        this.txtLabelDataInicioControle.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                showDialog(DATA_INICIO_CONTROLE_ID);
            }
        });

        this.txtValorDataInicioControle.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                showDialog(DATA_INICIO_CONTROLE_ID);
            }
        });

        // The three day-start views all open the same text dialog, whose handler enforces the 0 to
        // 31 range.
        this.txtLabelDiaInicioPonto = (TextView) findViewById(R.id.txtLabelDiaInicioPonto);
        this.txtLabelMensagemDiaInicioPonto = (TextView) findViewById(R.id.txtLabelMensagemDiaInicioPonto);
        this.txtValorDiaInicioPonto = (TextView) findViewById(R.id.txtValorDiaInicioPonto);


        this.txtLabelDiaInicioPonto.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                showDialog(DIA_INICIO_PONTO_ID);
            }
        });

        this.txtLabelMensagemDiaInicioPonto.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                showDialog(DIA_INICIO_PONTO_ID);
            }
        });

        this.txtValorDiaInicioPonto.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                showDialog(DIA_INICIO_PONTO_ID);
            }
        });

        // Clock-difference views; the dialog they open is the only one that accepts a signed
        // number.
        this.txtLabelDiferencaHoraPonto = (TextView) findViewById(R.id.txtLabelDiferencaHoraPonto);
        this.txtLabelMensagemDiferencaHoraPonto = (TextView) findViewById(R.id.txtLabelMensagemDiferencaHoraPonto);
        this.txtValorDiferencaHoraPonto = (TextView) findViewById(R.id.txtValorDiferencaHoraPonto);


        this.txtLabelDiferencaHoraPonto.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                showDialog(DIFERENCA_HORA_PONTO_ID);
            }
        });

        this.txtLabelMensagemDiferencaHoraPonto.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                showDialog(DIFERENCA_HORA_PONTO_ID);
            }
        });

        this.txtValorDiferencaHoraPonto.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                showDialog(DIFERENCA_HORA_PONTO_ID);
            }
        });

        // Weekday tolerance views, each opening the same text dialog; the Saturday and Sunday
        // groups below repeat the pattern with their own ids.
        this.txtLabelTempoToleranciaDiasUteis = (TextView) findViewById(R.id.txtLabelTempoToleranciaDiasUteis);
        this.txtLabelMensTempoToleranciaDiasUteis = (TextView) findViewById(R.id.txtLabelMensTempoToleranciaDiasUteis);
        this.txtValorTempoToleranciaDiasUteis = (TextView) findViewById(R.id.txtValorTempoToleranciaDiasUteis);


        this.txtLabelTempoToleranciaDiasUteis.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                showDialog(TEMPO_TOLERANCIA_DIAS_UTEIS_ID);
            }
        });

        this.txtLabelMensTempoToleranciaDiasUteis.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                showDialog(TEMPO_TOLERANCIA_DIAS_UTEIS_ID);
            }
        });


        this.txtValorTempoToleranciaDiasUteis.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                showDialog(TEMPO_TOLERANCIA_DIAS_UTEIS_ID);
            }
        });

        this.txtLabelTempoToleranciaSabado = (TextView) findViewById(R.id.txtLabelTempoToleranciaSabado);
        this.txtLabelMensTempoToleranciaSabado = (TextView) findViewById(R.id.txtLabelMensTempoToleranciaSabado);
        this.txtValorTempoToleranciaSabado = (TextView) findViewById(R.id.txtValorTempoToleranciaSabado);

        this.txtLabelTempoToleranciaSabado.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                showDialog(TEMPO_TOLERANCIA_SABADO_ID);
            }
        });

        this.txtLabelMensTempoToleranciaSabado.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                showDialog(TEMPO_TOLERANCIA_SABADO_ID);
            }
        });


        this.txtValorTempoToleranciaSabado.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                showDialog(TEMPO_TOLERANCIA_SABADO_ID);
            }
        });

        this.txtLabelTempoToleranciaDomingo = (TextView) findViewById(R.id.txtLabelTempoToleranciaDomingo);
        this.txtLabelMensTempoToleranciaDomingo = (TextView) findViewById(R.id.txtLabelMensTempoToleranciaDomingo);
        this.txtValorTempoToleranciaDomingo = (TextView) findViewById(R.id.txtValorTempoToleranciaDomingo);

        this.txtLabelTempoToleranciaDomingo.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                showDialog(TEMPO_TOLERANCIA_DOMINGO_ID);
            }
        });

        this.txtLabelMensTempoToleranciaDomingo.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                showDialog(TEMPO_TOLERANCIA_DOMINGO_ID);
            }
        });


        this.txtValorTempoToleranciaDomingo.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                showDialog(TEMPO_TOLERANCIA_DOMINGO_ID);
            }
        });

        this.chkFaltaDiasAnteriores = (CheckBox) findViewById(R.id.chkFaltaDiasAnteriores);

        this.chkHorarioFixoDiasUteis = (CheckBox) findViewById(R.id.chkHorarioFixoDiasUteis);
        this.layoutHorarioFixoDiasUteis = (LinearLayout) findViewById(R.id.layoutHorarioFixoDiasUteis);
        this.layoutQTDHorasDiasUteis =  (LinearLayout) findViewById(R.id.layoutQTDHorasDiasUteis);

        // Fixed schedule for weekdays. When checked, it shows the start/end layout, and the
        // hours-to-work layout is then shown only if the automatic interval is off. When
        // unchecked, it hides start/end and always shows hours-to-work. Example: fixed on and
        // interval on leaves start/end visible and hours-to-work gone.
        this.chkHorarioFixoDiasUteis.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
        {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
            {
                // This also runs when carregarDados calls setChecked with a state different from
                // the current one. That is why configuracoesGeriasNova must already exist at that
                // point, and why carregarDados clears alteracoesEfetuadas afterwards.
                configuracoesGeriasNova.setHorarioFixoDiasUteis(isChecked);
                alteracoesEfetuadas = true;
                layoutHorarioFixoDiasUteis.setVisibility(checarVisibilidade(isChecked));

                if(isChecked)
                    layoutQTDHorasDiasUteis.setVisibility(checarVisibilidade(!chkIntervaloAutomaticoDiasUteis.isChecked()));
                else
                    layoutQTDHorasDiasUteis.setVisibility(checarVisibilidade(true));

                // Copying the label's ColorStateList onto the values clears any red mark left by
                // validarDados and keeps the label's disabled-state shade.
                txtValorHorarioInicioDiasUteis.setTextColor(txtLabelHorarioInicioDiasUteis.getTextColors());
                txtValorHorarioFinalDiasUteis.setTextColor(txtLabelHorarioFinalDiasUteis.getTextColors());

            }
        });

        this.chkHorarioFixoSabado = (CheckBox) findViewById(R.id.chkHorarioFixoSabado);
        this.layoutHorarioFixoSabado = (LinearLayout) findViewById(R.id.layoutHorarioFixoSabado);
        this.layoutQTDHorasSabado =  (LinearLayout) findViewById(R.id.layoutQTDHorasSabado);

        // Same rules as the weekday toggle, applied to the Saturday layouts, fields and interval
        // box.
        this.chkHorarioFixoSabado.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
        {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
            {
                configuracoesGeriasNova.setHorarioFixoSabado(isChecked);
                alteracoesEfetuadas = true;

                layoutHorarioFixoSabado.setVisibility(checarVisibilidade(isChecked));

                if(isChecked)
                    layoutQTDHorasSabado.setVisibility(checarVisibilidade(!chkIntervaloAutomaticoSabado.isChecked()));
                else
                    layoutQTDHorasSabado.setVisibility(checarVisibilidade(true));

                txtValorHorarioInicioSabado.setTextColor(txtLabelHorarioInicioSabado.getTextColors());
                txtValorHorarioFinalSabado.setTextColor(txtLabelHorarioFinalSabado.getTextColors());
            }
        });

        this.chkHorarioFixoDomingo = (CheckBox) findViewById(R.id.chkHorarioFixoDomingo);
        this.layoutHorarioFixoDomingo = (LinearLayout) findViewById(R.id.layoutHorarioFixoDomingo);
        this.layoutQTDHorasDomingo =  (LinearLayout) findViewById(R.id.layoutQTDHorasDomingo);

        // Sunday counterpart of the two fixed-schedule toggles above.
        this.chkHorarioFixoDomingo.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
        {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
            {
                configuracoesGeriasNova.setHorarioFixoDomingo(isChecked);
                alteracoesEfetuadas = true;

                layoutHorarioFixoDomingo.setVisibility(checarVisibilidade(isChecked));

                if(isChecked)
                    layoutQTDHorasDomingo.setVisibility(checarVisibilidade(!chkIntervaloAutomaticoDomingo.isChecked()));
                else
                    layoutQTDHorasDomingo.setVisibility(checarVisibilidade(true));

                txtValorHorarioInicioDomingo.setTextColor(txtLabelHorarioInicioDomingo.getTextColors());
                txtValorHorarioFinalDomingo.setTextColor(txtLabelHorarioFinalDomingo.getTextColors());
            }
        });

        // Interval start/end views for weekdays. Only the value views get click listeners further
        // down, and all four are disabled while the automatic interval is off.
        this.chkIntervaloAutomaticoDiasUteis = (CheckBox) findViewById(R.id.chkIntervaloAutomaticoDiasUteis);
        this.txtLabelHorarioInicioIntervaloDiasUteis = (TextView) findViewById(R.id.txtLabelHorarioInicioIntervaloDiasUteis);
        this.txtValorHorarioIntervaloInicioDiasUteis = (TextView) findViewById(R.id.txtValorHorarioIntervaloInicioDiasUteis);
        this.txtLabelHorarioIntervaloFinalDiasUteis = (TextView) findViewById(R.id.txtLabelHorarioIntervaloFinalDiasUteis);
        this.txtValorHorarioIntervaloFinalDiasUteis = (TextView) findViewById(R.id.txtValorHorarioIntervaloFinalDiasUteis);

        // Automatic interval for weekdays. Enabling or disabling the four interval views also
        // gates their time pickers, because a disabled TextView does not deliver clicks.
        // Hours-to-work is shown only while this box is unchecked, whatever the fixed-schedule box
        // says.
        this.chkIntervaloAutomaticoDiasUteis.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
        {
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
            {
                configuracoesGeriasNova.setIntervaloAutomaricoFixoDiasUteis(isChecked);
                alteracoesEfetuadas = true;
                txtLabelHorarioInicioIntervaloDiasUteis.setEnabled(isChecked);
                txtValorHorarioIntervaloInicioDiasUteis.setEnabled(isChecked);
                txtLabelHorarioIntervaloFinalDiasUteis.setEnabled(isChecked);
                txtValorHorarioIntervaloFinalDiasUteis.setEnabled(isChecked);

                layoutQTDHorasDiasUteis.setVisibility(checarVisibilidade(!isChecked));

                // Re-reads the labels' colors after setEnabled, so each value follows its label's
                // enabled or disabled shade and loses any red error mark.
                txtValorHorarioIntervaloInicioDiasUteis.setTextColor(txtLabelHorarioInicioIntervaloDiasUteis.getTextColors());
                txtValorHorarioIntervaloFinalDiasUteis.setTextColor(txtLabelHorarioIntervaloFinalDiasUteis.getTextColors());
            }
        });

        this.chkIntervaloAutomaticoSabado = (CheckBox) findViewById(R.id.chkIntervaloAutomaticoSabado);
        this.txtLabelHorarioInicioIntervaloSabado = (TextView) findViewById(R.id.txtLabelHorarioInicioIntervaloSabado);
        this.txtValorHorarioIntervaloInicioSabado = (TextView) findViewById(R.id.txtValorHorarioIntervaloInicioSabado);
        this.txtLabelHorarioIntervaloFinalSabado = (TextView) findViewById(R.id.txtLabelHorarioIntervaloFinalSabado);
        this.txtValorHorarioIntervaloFinalSabado = (TextView) findViewById(R.id.txtValorHorarioIntervaloFinalSabado);

        // Saturday version of the weekday interval toggle, with the same enabling and visibility
        // rules.
        this.chkIntervaloAutomaticoSabado.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
        {
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
            {
                configuracoesGeriasNova.setIntervaloAutomaricoFixoSabado(isChecked);
                alteracoesEfetuadas = true;
                txtLabelHorarioInicioIntervaloSabado.setEnabled(isChecked);
                txtValorHorarioIntervaloInicioSabado.setEnabled(isChecked);
                txtLabelHorarioIntervaloFinalSabado.setEnabled(isChecked);
                txtValorHorarioIntervaloFinalSabado.setEnabled(isChecked);

                layoutQTDHorasSabado.setVisibility(checarVisibilidade(!isChecked));

                txtValorHorarioIntervaloInicioSabado.setTextColor(txtLabelHorarioInicioIntervaloSabado.getTextColors());
                txtValorHorarioIntervaloFinalSabado.setTextColor(txtLabelHorarioIntervaloFinalSabado.getTextColors());
            }
        });

        this.chkIntervaloAutomaticoDomingo = (CheckBox) findViewById(R.id.chkIntervaloAutomaticoDomingo);
        this.txtLabelHorarioInicioIntervaloDomingo = (TextView) findViewById(R.id.txtLabelHorarioInicioIntervaloDomingo);
        this.txtValorHorarioIntervaloInicioDomingo = (TextView) findViewById(R.id.txtValorHorarioIntervaloInicioDomingo);
        this.txtLabelHorarioIntervaloFinalDomingo = (TextView) findViewById(R.id.txtLabelHorarioIntervaloFinalDomingo);
        this.txtValorHorarioIntervaloFinalDomingo = (TextView) findViewById(R.id.txtValorHorarioIntervaloFinalDomingo);

        // Sunday version of the interval toggle, with the same enabling and visibility rules.
        this.chkIntervaloAutomaticoDomingo.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
        {
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
            {
                configuracoesGeriasNova.setIntervaloAutomaricoFixoDomingo(isChecked);
                alteracoesEfetuadas = true;
                txtLabelHorarioInicioIntervaloDomingo.setEnabled(isChecked);
                txtValorHorarioIntervaloInicioDomingo.setEnabled(isChecked);
                txtLabelHorarioIntervaloFinalDomingo.setEnabled(isChecked);
                txtValorHorarioIntervaloFinalDomingo.setEnabled(isChecked);

                layoutQTDHorasDomingo.setVisibility(checarVisibilidade(!isChecked));

                txtValorHorarioIntervaloInicioDomingo.setTextColor(txtLabelHorarioInicioIntervaloDomingo.getTextColors());
                txtValorHorarioIntervaloFinalDomingo.setTextColor(txtLabelHorarioIntervaloFinalDomingo.getTextColors());
            }
        });

        // Both the label and the value open the weekday hours-to-work time picker.
        this.txtlabelQTDHorasDiasUteis = (TextView) findViewById(R.id.txtlabelQTDHorasDiasUteis);
        this.txtValorQTDHorasDiasUteis = (TextView) findViewById(R.id.txtValorQTDHorasDiasUteis);

        this.txtlabelQTDHorasDiasUteis.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                showDialog(QTD_HORAS_DIAS_UTEIS_ID);
            }
        });

        this.txtValorQTDHorasDiasUteis.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                showDialog(QTD_HORAS_DIAS_UTEIS_ID);
            }
        });

        this.txtLabelHorarioInicioDiasUteis = (TextView)  findViewById(R.id.txtLabelHorarioInicioDiasUteis);
        this.txtValorHorarioInicioDiasUteis = (TextView) findViewById(R.id.txtValorHorarioInicioDiasUteis);
        this.txtLabelHorarioFinalDiasUteis = (TextView) findViewById(R.id.txtLabelHorarioFinalDiasUteis);
        this.txtValorHorarioFinalDiasUteis = (TextView) findViewById(R.id.txtValorHorarioFinalDiasUteis);

        // Fixed start and end for weekdays: the label and the value each open their own time
        // picker.
        this.txtLabelHorarioInicioDiasUteis.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showDialog(HORA_FIXO_INICIO_DIAS_UTEIS);
            }
        });

        this.txtValorHorarioInicioDiasUteis.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showDialog(HORA_FIXO_INICIO_DIAS_UTEIS);
            }
        });

        this.txtLabelHorarioFinalDiasUteis.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showDialog(HORA_FIXO_FINAL_DIAS_UTEIS);
            }
        });

        this.txtValorHorarioFinalDiasUteis.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showDialog(HORA_FIXO_FINAL_DIAS_UTEIS);
            }
        });

        // Interval pickers open only from the value views, and only while those views are enabled
        // by the automatic-interval box.
        this.txtValorHorarioIntervaloInicioDiasUteis.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showDialog(HORA_INICIO_INTERVALO_DIAS_UTEIS);
            }
        });

        this.txtValorHorarioIntervaloFinalDiasUteis.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showDialog(HORA_FINAL_INTERVALO_DIAS_UTEIS);
            }
        });

        this.txtlabelQTDHorasSabado = (TextView) findViewById(R.id.txtlabelQTDHorasSabado);
        this.txtValorQTDHorasSabado = (TextView) findViewById(R.id.txtValorQTDHorasSabado);

        this.txtlabelQTDHorasSabado.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                showDialog(QTD_HORAS_SABADO_ID);
            }
        });

        this.txtValorQTDHorasSabado.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                showDialog(QTD_HORAS_SABADO_ID);
            }
        });


        this.txtLabelHorarioInicioSabado = (TextView)  findViewById(R.id.txtLabelHorarioInicioSabado);
        this.txtValorHorarioInicioSabado = (TextView) findViewById(R.id.txtValorHorarioInicioSabado);
        this.txtLabelHorarioFinalSabado = (TextView) findViewById(R.id.txtLabelHorarioFinalSabado);
        this.txtValorHorarioFinalSabado = (TextView) findViewById(R.id.txtValorHorarioFinalSabado);

        this.txtLabelHorarioInicioSabado.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showDialog(HORA_FIXO_INICIO_SABADO);
            }
        });

        this.txtValorHorarioInicioSabado.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showDialog(HORA_FIXO_INICIO_SABADO);
            }
        });

        this.txtLabelHorarioFinalSabado.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showDialog(HORA_FIXO_FINAL_SABADO);
            }
        });

        this.txtValorHorarioFinalSabado.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showDialog(HORA_FIXO_FINAL_SABADO);
            }
        });

        // Saturday interval pickers, reachable under the same enabled-state rule as the weekday
        // ones.
        this.txtValorHorarioIntervaloInicioSabado.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showDialog(HORA_INICIO_INTERVALO_SABADO);
            }
        });

        this.txtValorHorarioIntervaloFinalSabado.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showDialog(HORA_FINAL_INTERVALO_SABADO);
            }
        });

        this.txtlabelQTDHorasDomingo = (TextView) findViewById(R.id.txtlabelQTDHorasDomingo);
        this.txtValorQTDHorasDomingo = (TextView) findViewById(R.id.txtValorQTDHorasDomingo);

        this.txtlabelQTDHorasDomingo.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view) {
                showDialog(QTD_HORAS_DOMINGO_ID);
            }
        });

        this.txtValorQTDHorasDomingo.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view) {
                showDialog(QTD_HORAS_DOMINGO_ID);
            }
        });


        this.txtLabelHorarioInicioDomingo = (TextView)  findViewById(R.id.txtLabelHorarioInicioDomingo);
        this.txtValorHorarioInicioDomingo = (TextView) findViewById(R.id.txtValorHorarioInicioDomingo);
        this.txtLabelHorarioFinalDomingo = (TextView) findViewById(R.id.txtLabelHorarioFinalDomingo);
        this.txtValorHorarioFinalDomingo = (TextView) findViewById(R.id.txtValorHorarioFinalDomingo);

        this.txtLabelHorarioInicioDomingo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showDialog(HORA_FIXO_INICIO_DOMINGO);
            }
        });

        this.txtValorHorarioInicioDomingo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showDialog(HORA_FIXO_INICIO_DOMINGO);
            }
        });

        this.txtLabelHorarioFinalDomingo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showDialog(HORA_FIXO_FINAL_DOMINGO);
            }
        });

        this.txtValorHorarioFinalDomingo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showDialog(HORA_FIXO_FINAL_DOMINGO);
            }
        });

        // Sunday interval pickers, under the same enabled-state rule.
        this.txtValorHorarioIntervaloInicioDomingo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showDialog(HORA_INICIO_INTERVALO_DOMINGO);
            }
        });

        this.txtValorHorarioIntervaloFinalDomingo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // HORA_FINAL_INTERVALO_DOMNINGO is matched by the same constant in onCreateDialog,
                // which opens the Sunday interval-end picker.
                showDialog(HORA_FINAL_INTERVALO_DOMNINGO);
            }
        });

        // Fills the widgets and creates the clone. Its setChecked calls fire the toggle listeners
        // above, so it must run after all views and listeners are bound.
        carregarDados();

        // Visibility is recomputed from the final checkbox states. During loading each
        // fixed-schedule box is set before its interval box, so the fixed listener saw the
        // interval box's default state. Here hours-to-work follows only the interval box, as in
        // the interval listener.
        layoutHorarioFixoDiasUteis.setVisibility(checarVisibilidade(this.chkHorarioFixoDiasUteis.isChecked()));
        layoutQTDHorasDiasUteis.setVisibility(checarVisibilidade(!this.chkIntervaloAutomaticoDiasUteis.isChecked()));

        layoutHorarioFixoSabado.setVisibility(checarVisibilidade(this.chkHorarioFixoSabado.isChecked()));
        layoutQTDHorasSabado.setVisibility(checarVisibilidade(!this.chkIntervaloAutomaticoSabado.isChecked()));

        layoutHorarioFixoDomingo.setVisibility(checarVisibilidade(this.chkHorarioFixoDomingo.isChecked()));
        layoutQTDHorasDomingo.setVisibility(checarVisibilidade(!this.chkIntervaloAutomaticoDomingo.isChecked()));

        // This matches the enabled state of each day type's interval fields to the loaded
        // checkbox, for the same reason.
        this.txtLabelHorarioInicioIntervaloDiasUteis.setEnabled(chkIntervaloAutomaticoDiasUteis.isChecked());
        this.txtValorHorarioIntervaloInicioDiasUteis.setEnabled(chkIntervaloAutomaticoDiasUteis.isChecked());
        this.txtLabelHorarioIntervaloFinalDiasUteis.setEnabled(chkIntervaloAutomaticoDiasUteis.isChecked());
        this.txtValorHorarioIntervaloFinalDiasUteis.setEnabled(chkIntervaloAutomaticoDiasUteis.isChecked());
        this.txtLabelHorarioInicioIntervaloSabado.setEnabled(chkIntervaloAutomaticoSabado.isChecked());
        this.txtValorHorarioIntervaloInicioSabado.setEnabled(chkIntervaloAutomaticoSabado.isChecked());
        this.txtLabelHorarioIntervaloFinalSabado.setEnabled(chkIntervaloAutomaticoSabado.isChecked());
        this.txtValorHorarioIntervaloFinalSabado.setEnabled(chkIntervaloAutomaticoSabado.isChecked());
        this.txtLabelHorarioInicioIntervaloDomingo.setEnabled(chkIntervaloAutomaticoDomingo.isChecked());
        this.txtValorHorarioIntervaloInicioDomingo.setEnabled(chkIntervaloAutomaticoDomingo.isChecked());
        this.txtLabelHorarioIntervaloFinalDomingo.setEnabled(chkIntervaloAutomaticoDomingo.isChecked());
        this.txtValorHorarioIntervaloFinalDomingo.setEnabled(chkIntervaloAutomaticoDomingo.isChecked());
    }

    /**
     * Exit works in two passes. With unsaved edits and no confirmation, this only opens the
     * confirmation dialog. Yes there sets confirmouSairSemSalvar and calls this again, which
     * reaches the else branch and finishes. Save, the up arrow and the Cancel menu action all end
     * up here.
     */
    @Override
    public void onBackPressed()
    {
        if(!confirmouSairSemSalvar && alteracoesEfetuadas )
        {
            confirmarSairSemSalvar();
        }
        else
        {
            // Clears both flags before leaving, so the static confirmation flag does not carry
            // over into the next instance.
            confirmouSairSemSalvar = false;
            alteracoesEfetuadas = false;

            super.onBackPressed();
        }
    }

    /**
     * Asks whether to discard the edits. It shows the dialog only when alteracoesEfetuadas is set
     * and does nothing otherwise.
     */
    private void confirmarSairSemSalvar()
    {
        if( alteracoesEfetuadas )
        {
            AlertDialog dialog = new AlertDialog.Builder(this).create();
            dialog.setTitle(R.string.titulo_confirmar_sair_sem_salvar_configuracoes);
            dialog.setMessage(getString(R.string.mensagem_confirmar_sair_sem_salvar_configuracoes));
            // Not cancelable, so the dialog ends only through Yes or No.
            dialog.setCancelable(false);
            dialog.setButton(DialogInterface.BUTTON_POSITIVE, getString(R.string.yes),
                    new DialogInterface.OnClickListener()
                    {
                        @Override
                        public void onClick(DialogInterface dialog, int buttonId)
                        {
                            // Re-enters onBackPressed with the confirmation flag set; that pass
                            // skips the dialog and finishes the activity.
                            confirmouSairSemSalvar = true;
                            onBackPressed();
                        }
                    });
            dialog.setButton(DialogInterface.BUTTON_NEGATIVE, getString(R.string.no),
                    new DialogInterface.OnClickListener()
                    {
                        @Override
                        public void onClick(DialogInterface dialog, int buttonId)
                        {
                            // No leaves the user on the screen with the edits intact, and the next
                            // back press asks again.
                            confirmouSairSemSalvar = false;
                        }
                    });
            dialog.show();
        }
    }


    /**
     * Copies the saved settings into the widgets and creates the editable clone. Any exception,
     * including one from clone, is shown in a toast with its message appended, and the screen
     * stays open.
     */
    private void carregarDados()
    {
        try
        {
            // The clone comes first because each setChecked below may fire a listener that writes
            // into configuracoesGeriasNova.
            this.configuracoesGeriasNova = (Configuracoes) configuracoesGerias.clone();

            // Uses the device's short date format, the same formatter the start-date listener
            // uses, so the text looks the same before and after an edit.
            this.txtValorDataInicioControle.setText(DateFormat.getDateFormat(this).format(this.configuracoesGerias.getDataInicioControle().getTime()));
            this.txtValorDiaInicioPonto.setText(Integer.toString(this.configuracoesGerias.getDiaInicioPonto()));
            this.txtValorDiferencaHoraPonto.setText(Integer.toString(this.configuracoesGerias.getDiferencaPonto()));

            chkHorarioFixoDiasUteis.setChecked(this.configuracoesGerias.isHorarioFixoDiasUteis());
            this.txtValorTempoToleranciaDiasUteis.setText(Integer.toString(this.configuracoesGerias.getTempoToleranciaDiasUteis()));
            // Hours-to-work and the fixed and interval times arrive already formatted from the
            // HHMM getters of Configuracoes.
            this.txtValorQTDHorasDiasUteis.setText(this.configuracoesGerias.getQuantidadeHorasTrabalharDiasUteisHHMM());

            this.chkFaltaDiasAnteriores.setChecked(configuracoesGerias.isFaltaDiasAnteriores());

            // Set after the weekday fixed-schedule box, so that box's listener read this box's
            // previous state; onCreate fixes the visibility afterwards.
            this.chkIntervaloAutomaticoDiasUteis.setChecked(this.configuracoesGerias.isIntervaloAutomaricoFixoDiasUteis());

            chkHorarioFixoSabado.setChecked(this.configuracoesGerias.isHorarioFixoSabado());
            this.txtValorTempoToleranciaSabado.setText(Integer.toString(this.configuracoesGerias.getTempoToleranciaSabado()));
            this.txtValorQTDHorasSabado.setText(this.configuracoesGerias.getQuantidadeHorasTrabalharSabadoHHMM());

            this.chkIntervaloAutomaticoSabado.setChecked(this.configuracoesGerias.isIntervaloAutomaricoFixoSabado());

            chkHorarioFixoDomingo.setChecked(this.configuracoesGerias.isHorarioFixoDomingo());
            this.txtValorTempoToleranciaDomingo.setText(Integer.toString(this.configuracoesGerias.getTempoToleranciaDomingo()));
            this.txtValorQTDHorasDomingo.setText(this.configuracoesGerias.getQuantidadeHorasTrabalharDomingoHHMM());

            this.chkIntervaloAutomaticoDomingo.setChecked(this.configuracoesGerias.isIntervaloAutomaricoFixoDomingo());

            this.txtValorHorarioInicioDiasUteis.setText(this.configuracoesGerias.getHorarioInicioDiasUteisHHMM());
            this.txtValorHorarioFinalDiasUteis.setText(this.configuracoesGerias.getHorarioFinalDiasUteisHHMM());
            this.txtValorHorarioIntervaloInicioDiasUteis.setText(this.configuracoesGerias.getHorarioInicioIntervaloDiasUteisHHMM());
            this.txtValorHorarioIntervaloFinalDiasUteis.setText(this.configuracoesGerias.getHorarioFinalIntervaloDiasUteisHHMM());

            this.txtValorHorarioInicioSabado.setText(this.configuracoesGerias.getHorarioInicioSabadoHHMM());
            this.txtValorHorarioFinalSabado.setText(this.configuracoesGerias.getHorarioFinalSabadoHHMM());
            this.txtValorHorarioIntervaloInicioSabado.setText(this.configuracoesGerias.getHorarioInicioIntervaloSabadoHHMM());
            this.txtValorHorarioIntervaloFinalSabado.setText(this.configuracoesGerias.getHorarioFinalIntervaloSabadoHHMM());

            this.txtValorHorarioInicioDomingo.setText(this.configuracoesGerias.getHorarioInicioDomingoHHMM());
            this.txtValorHorarioFinalDomingo.setText(this.configuracoesGerias.getHorarioFinalDomingoHHMM());
            this.txtValorHorarioIntervaloInicioDomingo.setText(this.configuracoesGerias.getHorarioInicioIntervaloDomingoHHMM());
            this.txtValorHorarioIntervaloFinalDomingo.setText(this.configuracoesGerias.getHorarioFinalIntervaloDomingoHHMM());

            // The setChecked calls above fire listeners that raise the dirty flag. Clearing it
            // here keeps a freshly opened screen from counting as edited.
            this.alteracoesEfetuadas = false;
        }
        catch (Exception ex)
        {
            // Reports a load failure with the exception message appended after an arrow separator.
            Toast t = Toast.makeText(this, getResources().getText(R.string.mensagem_erro_carregar_configuracoes) + " --> " + ex.getMessage(), Toast.LENGTH_SHORT);
            t.show();
        }
    }

    /**
     * Checks run in order: the widget-level rules of validarDados, then the stored-record check,
     * then storing. A non-empty string from validarDados is shown and nothing is saved. After
     * storing, it backs up, flags both point lists for reload and leaves through onBackPressed,
     * which finishes directly because the dirty flag is clear.
     */
    private void salvar()
    {
        String mensagemErro = validarDados();

        if(!mensagemErro.equals(""))
        {
            Toast t = Toast.makeText(this, mensagemErro, Toast.LENGTH_SHORT);
            t.show();
        }
        else
        {
            try
            {
                // Throws ExcecaoGenerica when the new settings would automatically close an
                // interval that is still open on the latest record; the exception is caught below
                // and shown as a long toast.
                this.validarUltimoRegistroIntervalo();

                // The previous-day absence box has no listener, so its state reaches the clone
                // only here, right before storing.
                configuracoesGeriasNova.setFaltaDiasAnteriores(this.chkFaltaDiasAnteriores.isChecked());
                salvarConfiguracoesGerais(this.configuracoesGeriasNova);

                // Cleared before the backup and the exit so that onBackPressed finishes without
                // asking. If a later step throws, the settings are already stored and the flag
                // stays clear, but the screen stays open with a toast.
                this.alteracoesEfetuadas = false;

                RealizarBackup(getApplicationContext());
                ControlePontoAPP.setRecarregaListViewPontosAnual(true);
                ControlePontoAPP.setRecarregaListViewPontosMensal(true);

                onBackPressed();
            }
            catch(ExcecaoGenerica ex)
            {
                Toast t = Toast.makeText(this,ex.getMessage(), Toast.LENGTH_LONG);
                t.show();
            }
            catch (Exception ex)
            {
                // Any other failure shows the generic save message with the exception text
                // appended directly after it.
                Toast t = Toast.makeText(this, getResources().getString(R.string.mensagem_erro_configuracoes_salvar_generico)  + ex.getMessage(), Toast.LENGTH_SHORT);
                t.show();
            }
        }
    }

    /**
     * Blocks saving when the most recent record falls on a weekday whose new settings turn on both
     * a fixed schedule and an automatic interval, and that record's last interval has no end date.
     * No records, a null or empty interval list, or a null last element all pass without error.
     */
    private void validarUltimoRegistroIntervalo() throws ExcecaoGenerica
    {
        Registro reg =  controlePontoDataSource.getUltimoRegistro();

        if(reg != null)
        {
            // The Calendar.DAY_OF_WEEK of the entry date, where SUNDAY is 1 and SATURDAY is 7,
            // selects which day type's settings are checked.
            int diaRegistro = reg.getDataEntrada().get(Calendar.DAY_OF_WEEK);

            // Reads the unsaved clone, so the check reflects what is about to be stored.
            if(configuracoesGeriasNova.isHorarioFixo(diaRegistro) && configuracoesGeriasNova.isIntervaloAutomaricoFixo(diaRegistro))
            {
                List<Intervalo> intervalos = reg.getIntervalos();

                if(intervalos != null && intervalos.size() > 0)
                {
                    // Only the last interval in the list is examined.
                    Intervalo ultimoIntervalo = intervalos.get(intervalos.size() - 1);

                    if(ultimoIntervalo != null && ultimoIntervalo.getDataFinal() == null)
                    {
                        throw new ExcecaoGenerica( getResources().getString(R.string.mensagem_erro_salvar_configuracoes_ultimo_intervalo));
                    }
                }
            }
        }
    }

    /**
     * Returns the first error message found, or an empty string when every day type passes. It
     * first restores each time value to its label's color, then checks weekdays, Saturday and
     * Sunday in that order, painting only the offending pair red. The checks run on
     * configuracoesGeriasNova, whose times are minute counts since midnight.
     */
    private String validarDados()
    {
        this.txtValorHorarioInicioDiasUteis.setTextColor(txtLabelHorarioInicioDiasUteis.getTextColors());
        this.txtValorHorarioFinalDiasUteis.setTextColor(txtLabelHorarioFinalDiasUteis.getTextColors());
        this.txtValorHorarioIntervaloInicioDiasUteis.setTextColor(txtLabelHorarioInicioIntervaloDiasUteis.getTextColors());
        this.txtValorHorarioIntervaloFinalDiasUteis.setTextColor(txtLabelHorarioIntervaloFinalDiasUteis.getTextColors());

        this.txtValorHorarioInicioSabado.setTextColor(txtLabelHorarioInicioSabado.getTextColors());
        this.txtValorHorarioFinalSabado.setTextColor(txtLabelHorarioFinalSabado.getTextColors());
        this.txtValorHorarioIntervaloInicioSabado.setTextColor(txtLabelHorarioInicioIntervaloSabado.getTextColors());
        this.txtValorHorarioIntervaloFinalSabado.setTextColor(txtLabelHorarioIntervaloFinalSabado.getTextColors());

        this.txtValorHorarioInicioDomingo.setTextColor(txtLabelHorarioInicioDomingo.getTextColors());
        this.txtValorHorarioFinalDomingo.setTextColor(txtLabelHorarioFinalDomingo.getTextColors());
        this.txtValorHorarioIntervaloInicioDomingo.setTextColor(txtLabelHorarioInicioIntervaloDomingo.getTextColors());
        this.txtValorHorarioIntervaloFinalDomingo.setTextColor(txtLabelHorarioIntervaloFinalDomingo.getTextColors());


        // Only day types with a fixed schedule are validated, and the start must be strictly
        // before the end. 08:00–17:00 (480 < 1020) passes, while 17:00–08:00 and 08:00–08:00 fail.
        // The interval checks run only once the fixed range passes.
        if(configuracoesGeriasNova.isHorarioFixoDiasUteis())
        {
            if (configuracoesGeriasNova.getHorarioInicioDiasUteis() == configuracoesGeriasNova.getHorarioFinalDiasUteis())
            {
                this.txtValorHorarioInicioDiasUteis.setTextColor(Color.RED);
                this.txtValorHorarioFinalDiasUteis.setTextColor(Color.RED);
                return getResources().getString(R.string.mensagem_erro_horario_fixo_dias_uteis_iguais);
            }
            else if (configuracoesGeriasNova.getHorarioInicioDiasUteis() > configuracoesGeriasNova.getHorarioFinalDiasUteis())
            {
                this.txtValorHorarioInicioDiasUteis.setTextColor(Color.RED);
                this.txtValorHorarioFinalDiasUteis.setTextColor(Color.RED);
                return getResources().getString(R.string.mensagem_erro_horario_fixo_dias_uteis_inicial_maior);
            }
            else if (configuracoesGeriasNova.isIntervaloAutomaricoFixoDiasUteis())
            {
                // The interval must itself be non-empty and in order, and then lie strictly inside
                // the fixed range.
                if (configuracoesGeriasNova.getHorarioInicioIntervaloDiasUteis() == configuracoesGeriasNova.getHorarioFinalIntervaloDiasUteis())
                {
                    this.txtValorHorarioIntervaloInicioDiasUteis.setTextColor(Color.RED);
                    this.txtValorHorarioIntervaloFinalDiasUteis.setTextColor(Color.RED);
                    return getResources().getString(R.string.mensagem_erro_horario_interalo_dias_uteis_iguais);
                }
                else if (configuracoesGeriasNova.getHorarioInicioIntervaloDiasUteis() > configuracoesGeriasNova.getHorarioFinalIntervaloDiasUteis())
                {
                    this.txtValorHorarioIntervaloInicioDiasUteis.setTextColor(Color.RED);
                    this.txtValorHorarioIntervaloFinalDiasUteis.setTextColor(Color.RED);
                    return getResources().getString(R.string.mensagem_erro_horario_intervalo_dias_uteis_inicial_maior);
                }
                else if( configuracoesGeriasNova.getHorarioInicioIntervaloDiasUteis() <= configuracoesGeriasNova.getHorarioInicioDiasUteis() ||
                        configuracoesGeriasNova.getHorarioFinalIntervaloDiasUteis() >= configuracoesGeriasNova.getHorarioFinalDiasUteis())
                {
                    // Reached when the interval touches or crosses a fixed bound. With a fixed
                    // range of 480–1020, the interval 720–780 (12:00–13:00) passes. The interval
                    // 480–720 fails because its start, 480, is not greater than 480, and 720–1020
                    // fails because its end equals the fixed end.
                    this.txtValorHorarioIntervaloInicioDiasUteis.setTextColor(Color.RED);
                    this.txtValorHorarioIntervaloFinalDiasUteis.setTextColor(Color.RED);
                    return getResources().getString(R.string.mensagem_erro_horario_intervalo_fora_horario_fixo_dias_uteis);
                }

            }
        }


        // Saturday block, with the same rules and order as weekdays.
        if(configuracoesGeriasNova.isHorarioFixoSabado())
        {
            if (configuracoesGeriasNova.getHorarioInicioSabado() == configuracoesGeriasNova.getHorarioFinalSabado())
            {
                this.txtValorHorarioInicioSabado.setTextColor(Color.RED);
                this.txtValorHorarioFinalSabado.setTextColor(Color.RED);
                return getResources().getString(R.string.mensagem_erro_horario_fixo_sabado_iguais);
            }
            else if (configuracoesGeriasNova.getHorarioInicioSabado() > configuracoesGeriasNova.getHorarioFinalSabado())
            {
                this.txtValorHorarioInicioSabado.setTextColor(Color.RED);
                this.txtValorHorarioFinalSabado.setTextColor(Color.RED);
                return getResources().getString(R.string.mensagem_erro_horario_fixo_sabado_inicial_maior);
            }
            else if (configuracoesGeriasNova.isIntervaloAutomaricoFixoSabado())
            {
                if (configuracoesGeriasNova.getHorarioInicioIntervaloSabado() == configuracoesGeriasNova.getHorarioFinalIntervaloSabado())
                {
                    this.txtValorHorarioIntervaloInicioSabado.setTextColor(Color.RED);
                    this.txtValorHorarioIntervaloFinalSabado.setTextColor(Color.RED);
                    return getResources().getString(R.string.mensagem_erro_horario_interalo_sabado_iguais);
                }
                else if (configuracoesGeriasNova.getHorarioInicioIntervaloSabado() > configuracoesGeriasNova.getHorarioFinalIntervaloSabado())
                {
                    this.txtValorHorarioIntervaloInicioSabado.setTextColor(Color.RED);
                    this.txtValorHorarioIntervaloFinalSabado.setTextColor(Color.RED);
                    return getResources().getString(R.string.mensagem_erro_horario_intervalo_sabado_inicial_maior);
                }
                else if( configuracoesGeriasNova.getHorarioInicioIntervaloSabado() <= configuracoesGeriasNova.getHorarioInicioSabado() ||
                        configuracoesGeriasNova.getHorarioFinalIntervaloSabado() >= configuracoesGeriasNova.getHorarioFinalSabado())
                {
                    this.txtValorHorarioIntervaloInicioSabado.setTextColor(Color.RED);
                    this.txtValorHorarioIntervaloFinalSabado.setTextColor(Color.RED);
                    return getResources().getString(R.string.mensagem_erro_horario_intervalo_fora_horario_fixo_sabado);
                }

            }
        }

        // Sunday block, with the same rules; a failure in an earlier day type returns before this
        // point.
        if(configuracoesGeriasNova.isHorarioFixoDomingo())
        {
            if (configuracoesGeriasNova.getHorarioInicioDomingo() == configuracoesGeriasNova.getHorarioFinalDomingo())
            {
                this.txtValorHorarioInicioDomingo.setTextColor(Color.RED);
                this.txtValorHorarioFinalDomingo.setTextColor(Color.RED);
                return getResources().getString(R.string.mensagem_erro_horario_fixo_domingo_iguais);
            }
            else if (configuracoesGeriasNova.getHorarioInicioDomingo() > configuracoesGeriasNova.getHorarioFinalDomingo())
            {
                this.txtValorHorarioInicioDomingo.setTextColor(Color.RED);
                this.txtValorHorarioFinalDomingo.setTextColor(Color.RED);
                return getResources().getString(R.string.mensagem_erro_horario_fixo_domingo_inicial_maior);
            }
            else if (configuracoesGeriasNova.isIntervaloAutomaricoFixoDomingo())
            {
                if (configuracoesGeriasNova.getHorarioInicioIntervaloDomingo() == configuracoesGeriasNova.getHorarioFinalIntervaloDomingo())
                {
                    this.txtValorHorarioIntervaloInicioDomingo.setTextColor(Color.RED);
                    this.txtValorHorarioIntervaloFinalDomingo.setTextColor(Color.RED);
                    return getResources().getString(R.string.mensagem_erro_horario_interalo_domingo_iguais);
                }
                else if (configuracoesGeriasNova.getHorarioInicioIntervaloDomingo() > configuracoesGeriasNova.getHorarioFinalIntervaloDomingo())
                {
                    this.txtValorHorarioIntervaloInicioDomingo.setTextColor(Color.RED);
                    this.txtValorHorarioIntervaloFinalDomingo.setTextColor(Color.RED);
                    return getResources().getString(R.string.mensagem_erro_horario_intervalo_domingo_inicial_maior);
                }
                else if( configuracoesGeriasNova.getHorarioInicioIntervaloDomingo() <= configuracoesGeriasNova.getHorarioInicioDomingo() ||
                        configuracoesGeriasNova.getHorarioFinalIntervaloDomingo() >= configuracoesGeriasNova.getHorarioFinalDomingo())
                {
                    this.txtValorHorarioIntervaloInicioDomingo.setTextColor(Color.RED);
                    this.txtValorHorarioIntervaloFinalDomingo.setTextColor(Color.RED);
                    return getResources().getString(R.string.mensagem_erro_horario_intervalo_fora_horario_fixo_domingo);
                }

            }
        }

        // The empty string is the success signal that salvar tests with equals.
        return "";
    }

    /**
     * Positive-button handler of the day-start text dialog. It parses the trimmed text and accepts
     * 0 through 31 inclusive. For example, " 5 " stores 5, while "32", "-1" or "abc" shows a toast
     * and drops the dialog.
     */
    private DialogInterface.OnClickListener txtDiaInicioPontoListener = new DialogInterface.OnClickListener()
    {
        public void onClick(DialogInterface dialog, int which)
        {
            Dialog f = (Dialog) dialog;
            // The EditText comes from the textviewdialog layout inflated in TextViewDialog; every
            // text dialog here uses this same id.
            EditText edtextValor = (EditText) f.findViewById(R.id.idTextViewDialog);
            boolean erro = false;
            int valor = 0;

            try
            {
                valor = Integer.parseInt(edtextValor.getText().toString().trim());
            }
            catch (NumberFormatException ex)
            {
                erro = true;
            }

            // erro covers text that is empty, not an integer or too large for int; the range is
            // checked separately.
            if (erro || valor < 0 || valor > 31)
            {
                Toast t = Toast.makeText(f.getOwnerActivity(), getResources().getText(R.string.preference_dia_inicio_invalido_messagem), Toast.LENGTH_SHORT);
                t.show();

                // Removing the cached dialog makes the next showDialog rebuild it from the saved
                // value, so the rejected text is not shown again. On success the dialog stays
                // cached and reopens with the accepted text.
                removeDialog(DIA_INICIO_PONTO_ID);
            }
            else
            {
                // Stores the parsed int but displays the trimmed text, so "05" is stored as 5 and
                // shown as "05".
                configuracoesGeriasNova.setDiaInicioPonto(valor);
                alteracoesEfetuadas = true;
                txtValorDiaInicioPonto.setText(edtextValor.getText().toString().trim());
            }
        }
    };

    /**
     * Weekday tolerance handler. Any text that parses as an int is accepted with no range check;
     * only empty, non-numeric or overflowing text is rejected and drops the dialog.
     */
    private DialogInterface.OnClickListener txtValorTempoToleranciaDiasUteisListener = new DialogInterface.OnClickListener()
    {
        public void onClick(DialogInterface dialog, int which)
        {
            Dialog f = (Dialog) dialog;
            EditText edtextValor = (EditText) f.findViewById(R.id.idTextViewDialog);
            boolean erro = false;
            int valor = 0;

            try
            {
                valor = Integer.parseInt(edtextValor.getText().toString().trim());
            }
            catch (NumberFormatException ex)
            {
                erro = true;
            }

            if (erro)
            {
                Toast t = Toast.makeText(f.getOwnerActivity(), getResources().getText(R.string.preference_tempo_tolerancia_invalido_messagem), Toast.LENGTH_SHORT);
                t.show();

                removeDialog(TEMPO_TOLERANCIA_DIAS_UTEIS_ID);
            }
            else
            {
                configuracoesGeriasNova.setTempoToleranciaDiasUteis(valor);
                alteracoesEfetuadas = true;
                txtValorTempoToleranciaDiasUteis.setText(edtextValor.getText().toString().trim());
            }
        }
    };

    /**
     * Saturday tolerance handler, with the same parsing and rejection as weekdays.
     */
    private DialogInterface.OnClickListener txtValorTempoToleranciaSabadoListener = new DialogInterface.OnClickListener()
    {
        public void onClick(DialogInterface dialog, int which)
        {
            Dialog f = (Dialog) dialog;
            EditText edtextValor = (EditText) f.findViewById(R.id.idTextViewDialog);
            boolean erro = false;
            int valor = 0;

            try
            {
                valor = Integer.parseInt(edtextValor.getText().toString().trim());
            }
            catch (NumberFormatException ex)
            {
                erro = true;
            }

            if (erro)
            {
                Toast t = Toast.makeText(f.getOwnerActivity(), getResources().getText(R.string.preference_tempo_tolerancia_invalido_messagem), Toast.LENGTH_SHORT);
                t.show();

                removeDialog(TEMPO_TOLERANCIA_SABADO_ID);
            }
            else
            {
                configuracoesGeriasNova.setTempoToleranciaSabado(valor);
                alteracoesEfetuadas = true;
                txtValorTempoToleranciaSabado.setText(edtextValor.getText().toString().trim());
            }
        }
    };

    /**
     * Sunday tolerance handler; a rejection drops only the Sunday dialog.
     */
    private DialogInterface.OnClickListener txtValorTempoToleranciaDomingoListener = new DialogInterface.OnClickListener()
    {
        public void onClick(DialogInterface dialog, int which)
        {
            Dialog f = (Dialog) dialog;
            EditText edtextValor = (EditText) f.findViewById(R.id.idTextViewDialog);
            boolean erro = false;
            int valor = 0;

            try
            {
                valor = Integer.parseInt(edtextValor.getText().toString().trim());
            }
            catch (NumberFormatException ex)
            {
                erro = true;
            }

            if (erro)
            {
                Toast t = Toast.makeText(f.getOwnerActivity(), getResources().getText(R.string.preference_tempo_tolerancia_invalido_messagem), Toast.LENGTH_SHORT);
                t.show();

                removeDialog(TEMPO_TOLERANCIA_DOMINGO_ID);
            }
            else
            {
                configuracoesGeriasNova.setTempoToleranciaDomingo(valor);
                alteracoesEfetuadas = true;
                txtValorTempoToleranciaDomingo.setText(edtextValor.getText().toString().trim());
            }
        }
    };



    /**
     * Clock-difference handler. The dialog allows a sign, so "-3" parses to -3 and is stored, and
     * no range is enforced. Non-numeric text shows a toast, drops the dialog and returns before
     * anything is stored.
     */
    private DialogInterface.OnClickListener txtValorDiferencaHoraPontoListener = new DialogInterface.OnClickListener()
    {
        public void onClick(DialogInterface dialog, int which)
        {
            Dialog f = (Dialog) dialog;
            EditText edtextValor = (EditText) f.findViewById(R.id.idTextViewDialog);
            int valor;

            try
            {
                valor = Integer.parseInt(edtextValor.getText().toString().trim());
            }
            catch (NumberFormatException ex)
            {
                Toast t = Toast.makeText(f.getOwnerActivity(), getResources().getText(R.string.preference_diferenca_hora_invalido_messagem), Toast.LENGTH_SHORT);
                t.show();

                removeDialog(DIFERENCA_HORA_PONTO_ID);
                return;
            }

            configuracoesGeriasNova.setDiferencaPonto(valor);
            alteracoesEfetuadas = true;
            txtValorDiferencaHoraPonto.setText(edtextValor.getText().toString().trim());
        }
    };


    /**
     * Start-of-control date. DatePicker months are zero-based like Calendar.MONTH, so the values
     * pass straight through.
     */
    private DatePickerDialog.OnDateSetListener txtDataInicioControleSetListener = new DatePickerDialog.OnDateSetListener()
    {
        @Override
        public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth)
        {
            Calendar c = Util.getCalendar();

            // The three-argument set changes only year, month and day; the time-of-day fields stay
            // as Util.getCalendar returned them.
            c.set(year, monthOfYear, dayOfMonth);
            configuracoesGeriasNova.setDataInicioControle(c);
            alteracoesEfetuadas = true;
            txtValorDataInicioControle.setText(DateFormat.getDateFormat(getApplicationContext()).format(c.getTime()));
        }
    };

    /**
     * The hours-to-work listeners turn the picked time into a minute count, so 7:30 becomes 450.
     * The text is then rebuilt from the clone's HHMM getter, which means Configuracoes decides the
     * display format.
     */
    private TimePickerDialog.OnTimeSetListener txtValorQTDHorasDiasUteisSetListener =  new  TimePickerDialog.OnTimeSetListener()
    {
        @Override
        public void onTimeSet(TimePicker view, int hora, int minuto)
        {
            configuracoesGeriasNova.setQuantidadeHorasTrabalharDiasUteis((hora * 60) + minuto);
            alteracoesEfetuadas = true;
            txtValorQTDHorasDiasUteis.setText(configuracoesGeriasNova.getQuantidadeHorasTrabalharDiasUteisHHMM());
        }
    };

    /**
     * Saturday hours-to-work, using the same minute conversion.
     */
    private TimePickerDialog.OnTimeSetListener txtValorQTDHorasSabadoSetListener =  new  TimePickerDialog.OnTimeSetListener()
    {
        @Override
        public void onTimeSet(TimePicker view, int hora, int minuto)
        {
            configuracoesGeriasNova.setQuantidadeHorasTrabalharSabado((hora * 60) + minuto);
            alteracoesEfetuadas = true;
            txtValorQTDHorasSabado.setText(configuracoesGeriasNova.getQuantidadeHorasTrabalharSabadoHHMM());
        }
    };

    /**
     * Sunday hours-to-work, using the same minute conversion.
     */
    private TimePickerDialog.OnTimeSetListener txtValorQTDHorasDomingoSetListener =  new  TimePickerDialog.OnTimeSetListener()
    {
        @Override
        public void onTimeSet(TimePicker view, int hora, int minuto)
        {
            configuracoesGeriasNova.setQuantidadeHorasTrabalharDomingo((hora * 60) + minuto);
            alteracoesEfetuadas = true;
            txtValorQTDHorasDomingo.setText(configuracoesGeriasNova.getQuantidadeHorasTrabalharDomingoHHMM());
        }
    };

    /**
     * The fixed and interval time listeners share one pattern. Each stores hora*60+minuto (17:45
     * becomes 1065), raises the dirty flag and refreshes the text from the HHMM getter. It then
     * paints only that value black, which clears validarDados' red mark on this field but not on
     * its pair.
     */
    private TimePickerDialog.OnTimeSetListener txtValorHorarioInicioDiasUteisSetListener =  new  TimePickerDialog.OnTimeSetListener()
    {
        @Override
        public void onTimeSet(TimePicker view, int hora, int minuto)
        {
            configuracoesGeriasNova.setHorarioInicioDiasUteis((hora * 60) + minuto);
            alteracoesEfetuadas = true;
            txtValorHorarioInicioDiasUteis.setText(configuracoesGeriasNova.getHorarioInicioDiasUteisHHMM());
            txtValorHorarioInicioDiasUteis.setTextColor(Color.BLACK);
        }
    };

    private TimePickerDialog.OnTimeSetListener txtValorHorarioFinalDiasUteisSetListener =  new  TimePickerDialog.OnTimeSetListener()
    {
        @Override
        public void onTimeSet(TimePicker view, int hora, int minuto)
        {
            configuracoesGeriasNova.setHorarioFinalDiasUteis((hora * 60) + minuto);
            alteracoesEfetuadas = true;
            txtValorHorarioFinalDiasUteis.setText(configuracoesGeriasNova.getHorarioFinalDiasUteisHHMM());
            txtValorHorarioFinalDiasUteis.setTextColor(Color.BLACK);
        }
    };


    /**
     * Weekday interval start; validarDados requires it to be above the fixed start and below the
     * interval end.
     */
    private TimePickerDialog.OnTimeSetListener txtValorHorarioIntervaloInicioDiasUteisSetListener =  new  TimePickerDialog.OnTimeSetListener()
    {
        @Override
        public void onTimeSet(TimePicker view, int hora, int minuto)
        {
            configuracoesGeriasNova.setHorarioInicioIntervaloDiasUteis((hora * 60) + minuto);
            alteracoesEfetuadas = true;
            txtValorHorarioIntervaloInicioDiasUteis.setText(configuracoesGeriasNova.getHorarioInicioIntervaloDiasUteisHHMM());
            txtValorHorarioIntervaloInicioDiasUteis.setTextColor(Color.BLACK);
        }
    };

    /**
     * Weekday interval end; it must stay below the fixed end to pass validation.
     */
    private TimePickerDialog.OnTimeSetListener txtValorHorarioIntervaloFinalDiasUteisSetListener =  new  TimePickerDialog.OnTimeSetListener()
    {
        @Override
        public void onTimeSet(TimePicker view, int hora, int minuto)
        {
            configuracoesGeriasNova.setHorarioFinalIntervaloDiasUteis((hora * 60) + minuto);
            alteracoesEfetuadas = true;
            txtValorHorarioIntervaloFinalDiasUteis.setText(configuracoesGeriasNova.getHorarioFinalIntervaloDiasUteisHHMM());
            txtValorHorarioIntervaloFinalDiasUteis.setTextColor(Color.BLACK);
        }
    };


    /**
     * Saturday counterparts of the four weekday time listeners start here.
     */
    private TimePickerDialog.OnTimeSetListener txtValorHorarioInicioSabadoSetListener =  new  TimePickerDialog.OnTimeSetListener()
    {
        @Override
        public void onTimeSet(TimePicker view, int hora, int minuto)
        {
            configuracoesGeriasNova.setHorarioInicioSabado((hora * 60) + minuto);
            alteracoesEfetuadas = true;
            txtValorHorarioInicioSabado.setText(configuracoesGeriasNova.getHorarioInicioSabadoHHMM());
            txtValorHorarioInicioSabado.setTextColor(Color.BLACK);
        }
    };

    private TimePickerDialog.OnTimeSetListener txtValorHorarioFinalSabadoSetListener =  new  TimePickerDialog.OnTimeSetListener()
    {
        @Override
        public void onTimeSet(TimePicker view, int hora, int minuto)
        {
            configuracoesGeriasNova.setHorarioFinalSabado((hora * 60) + minuto);
            alteracoesEfetuadas = true;
            txtValorHorarioFinalSabado.setText(configuracoesGeriasNova.getHorarioFinalSabadoHHMM());
            txtValorHorarioFinalSabado.setTextColor(Color.BLACK);
        }
    };


    private TimePickerDialog.OnTimeSetListener txtValorHorarioIntervaloInicioSabadoSetListener =  new  TimePickerDialog.OnTimeSetListener()
    {
        @Override
        public void onTimeSet(TimePicker view, int hora, int minuto)
        {
            configuracoesGeriasNova.setHorarioInicioIntervaloSabado((hora * 60) + minuto);
            alteracoesEfetuadas = true;
            txtValorHorarioIntervaloInicioSabado.setText(configuracoesGeriasNova.getHorarioInicioIntervaloSabadoHHMM());
            txtValorHorarioIntervaloInicioSabado.setTextColor(Color.BLACK);
        }
    };

    private TimePickerDialog.OnTimeSetListener txtValorHorarioIntervaloFinalSabadoSetListener =  new  TimePickerDialog.OnTimeSetListener()
    {
        @Override
        public void onTimeSet(TimePicker view, int hora, int minuto)
        {
            configuracoesGeriasNova.setHorarioFinalIntervaloSabado((hora * 60) + minuto);
            alteracoesEfetuadas = true;
            txtValorHorarioIntervaloFinalSabado.setText(configuracoesGeriasNova.getHorarioFinalIntervaloSabadoHHMM());
            txtValorHorarioIntervaloFinalSabado.setTextColor(Color.BLACK);
        }
    };


    /**
     * Sunday counterparts of the four weekday time listeners start here.
     */
    private TimePickerDialog.OnTimeSetListener txtValorHorarioInicioDomingoSetListener =  new  TimePickerDialog.OnTimeSetListener()
    {
        @Override
        public void onTimeSet(TimePicker view, int hora, int minuto)
        {
            configuracoesGeriasNova.setHorarioInicioDomingo((hora * 60) + minuto);
            alteracoesEfetuadas = true;
            txtValorHorarioInicioDomingo.setText(configuracoesGeriasNova.getHorarioInicioDomingoHHMM());
            txtValorHorarioInicioDomingo.setTextColor(Color.BLACK);
        }
    };

    private TimePickerDialog.OnTimeSetListener txtValorHorarioFinalDomingoSetListener =  new  TimePickerDialog.OnTimeSetListener()
    {
        @Override
        public void onTimeSet(TimePicker view, int hora, int minuto)
        {
            configuracoesGeriasNova.setHorarioFinalDomingo((hora * 60) + minuto);
            alteracoesEfetuadas = true;
            txtValorHorarioFinalDomingo.setText(configuracoesGeriasNova.getHorarioFinalDomingoHHMM());
            txtValorHorarioFinalDomingo.setTextColor(Color.BLACK);
        }
    };


    private TimePickerDialog.OnTimeSetListener txtValorHorarioIntervaloInicioDomingoSetListener =  new  TimePickerDialog.OnTimeSetListener()
    {
        @Override
        public void onTimeSet(TimePicker view, int hora, int minuto)
        {
            configuracoesGeriasNova.setHorarioInicioIntervaloDomingo((hora * 60) + minuto);
            alteracoesEfetuadas = true;
            txtValorHorarioIntervaloInicioDomingo.setText(configuracoesGeriasNova.getHorarioInicioIntervaloDomingoHHMM());
            txtValorHorarioIntervaloInicioDomingo.setTextColor(Color.BLACK);
        }
    };

    private TimePickerDialog.OnTimeSetListener txtValorHorarioIntervaloFinalDomingoSetListener =  new  TimePickerDialog.OnTimeSetListener()
    {
        @Override
        public void onTimeSet(TimePicker view, int hora, int minuto)
        {
            configuracoesGeriasNova.setHorarioFinalIntervaloDomingo((hora * 60) + minuto);
            alteracoesEfetuadas = true;
            txtValorHorarioIntervaloFinalDomingo.setText(configuracoesGeriasNova.getHorarioFinalIntervaloDomingoHHMM());
            txtValorHorarioIntervaloFinalDomingo.setTextColor(Color.BLACK);
        }
    };

    /**
     * Start date for the history update. It acts only while definiuDataAtualizacaoHistorico is
     * true, which the dialog's OK button sets before calling this listener directly.
     */
    private DatePickerDialog.OnDateSetListener txtDataInicioAtualizacaoHistoricoControleSetListener = new DatePickerDialog.OnDateSetListener()
    {
        @Override
        public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth)
        {
            if(definiuDataAtualizacaoHistorico)
            {
                Calendar c = Util.getCalendar();

                // The six-argument set zeroes hour, minute and second but leaves the millisecond
                // field as Util.getCalendar produced it.
                c.set(year, monthOfYear, dayOfMonth, 0, 0, 0);
                dataInicialAtualizacaoHistorico = c;
                // Starts the background update using the date just stored.
                atualizarHistorico();
            }
        }
    };



    /**
     * Builds a dialog the first time showDialog is called for an id; the activity keeps and reuses
     * it until removeDialog drops it. Seeds come from the saved configuracoesGerias, not the
     * clone, so a rebuilt dialog shows the stored value. Unknown ids yield null.
     */
    @Override
    protected Dialog onCreateDialog(int id)
    {
        Dialog d;
        DatePickerDialog dialogData;

        switch (id)
        {
            case DATA_INICIO_CONTROLE_ID:
                // Opens on the saved start-of-control date.
                d = new DatePickerDialog(this, txtDataInicioControleSetListener,
                        this.configuracoesGerias.getDataInicioControle().get(Calendar.YEAR),
                        this.configuracoesGerias.getDataInicioControle().get(Calendar.MONTH),
                        this.configuracoesGerias.getDataInicioControle().get(Calendar.DAY_OF_MONTH));
                break;

            case DIA_INICIO_PONTO_ID:
                // Numeric keyboard without a sign key; the handler still enforces the range 0 to
                // 31.
                d = this.TextViewDialog(getText(R.string.preference_inicio_ponto).toString(),getText(R.string.preference_solicitacao_inicio_ponto).toString(), InputType.TYPE_CLASS_NUMBER, Integer.toString(this.configuracoesGerias.getDiaInicioPonto()),
                        getText(R.string.set).toString(), getText(R.string.cancel).toString(), txtDiaInicioPontoListener, null);
                break;

            case DIFERENCA_HORA_PONTO_ID:
                // Signed number input, the only text dialog that allows a minus sign.
                d = this.TextViewDialog(getText(R.string.preference_diferenca_hora).toString(),getText(R.string.preference_solicitacao_diferenca_hora).toString(), InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_SIGNED , Integer.toString(this.configuracoesGerias.getDiferencaPonto()),
                        getText(R.string.set).toString(), getText(R.string.cancel).toString(), txtValorDiferencaHoraPontoListener, null);
                break;

            case TEMPO_TOLERANCIA_DIAS_UTEIS_ID:
                d = this.TextViewDialog(getText(R.string.preference_tempo_tolerancia).toString(),getText(R.string.preference_solicitacao_tempo_tolerancia).toString(), InputType.TYPE_CLASS_NUMBER, Integer.toString(this.configuracoesGerias.getTempoToleranciaDiasUteis()),
                                getText(R.string.set).toString(), getText(R.string.cancel).toString(),txtValorTempoToleranciaDiasUteisListener, null);
                break;

            case TEMPO_TOLERANCIA_SABADO_ID:
                d = this.TextViewDialog(getText(R.string.preference_tempo_tolerancia).toString(),getText(R.string.preference_solicitacao_tempo_tolerancia).toString(), InputType.TYPE_CLASS_NUMBER, Integer.toString(this.configuracoesGerias.getTempoToleranciaSabado()),
                        getText(R.string.set).toString(), getText(R.string.cancel).toString(),txtValorTempoToleranciaSabadoListener, null);
                break;

            case TEMPO_TOLERANCIA_DOMINGO_ID:
                d = this.TextViewDialog(getText(R.string.preference_tempo_tolerancia).toString(),getText(R.string.preference_solicitacao_tempo_tolerancia).toString(), InputType.TYPE_CLASS_NUMBER, Integer.toString(this.configuracoesGerias.getTempoToleranciaDomingo()),
                        getText(R.string.set).toString(), getText(R.string.cancel).toString(),txtValorTempoToleranciaDomingoListener, null);
                break;


            case QTD_HORAS_DIAS_UTEIS_ID:
                // A 24-hour picker, seeded by splitting the stored minute count into hours and
                // minutes with Util helpers. Because the hour tops out at 23, hours-to-work cannot
                // exceed 23:59.
                d = new TimePickerDialog(this, txtValorQTDHorasDiasUteisSetListener,
                        Util.horasDeTempoEmMinutos(configuracoesGerias.getQuantidadeHorasTrabalharDiasUteis()),
                        Util.minutosDeTempoEmMinutos(configuracoesGerias.getQuantidadeHorasTrabalharDiasUteis()),
                        true);
                break;

            case QTD_HORAS_SABADO_ID:
                d = new TimePickerDialog(this, txtValorQTDHorasSabadoSetListener,
                        Util.horasDeTempoEmMinutos(configuracoesGerias.getQuantidadeHorasTrabalharSabado()),
                        Util.minutosDeTempoEmMinutos(configuracoesGerias.getQuantidadeHorasTrabalharSabado()),
                        true);
                break;

            case QTD_HORAS_DOMINGO_ID:
                d = new TimePickerDialog(this, txtValorQTDHorasDomingoSetListener,
                        Util.horasDeTempoEmMinutos(configuracoesGerias.getQuantidadeHorasTrabalharDomingo()),
                        Util.minutosDeTempoEmMinutos(configuracoesGerias.getQuantidadeHorasTrabalharDomingo()),
                        true);
                break;


            case HORA_FIXO_INICIO_DIAS_UTEIS:
                // The fixed-time pickers are seeded the same way, from the saved start or end
                // minute counts.
                d = new TimePickerDialog(this, txtValorHorarioInicioDiasUteisSetListener,
                        Util.horasDeTempoEmMinutos(configuracoesGerias.getHorarioInicioDiasUteis()),
                        Util.minutosDeTempoEmMinutos(configuracoesGerias.getHorarioInicioDiasUteis()),
                        true);
                break;

            case HORA_FIXO_FINAL_DIAS_UTEIS:
                d = new TimePickerDialog(this, txtValorHorarioFinalDiasUteisSetListener,
                        Util.horasDeTempoEmMinutos(configuracoesGerias.getHorarioFinalDiasUteis()),
                        Util.minutosDeTempoEmMinutos(configuracoesGerias.getHorarioFinalDiasUteis()),
                        true);
                break;

            case HORA_FIXO_INICIO_SABADO:
                d = new TimePickerDialog(this, txtValorHorarioInicioSabadoSetListener,
                        Util.horasDeTempoEmMinutos(configuracoesGerias.getHorarioInicioSabado()),
                        Util.minutosDeTempoEmMinutos(configuracoesGerias.getHorarioInicioSabado()),
                        true);
                break;

            case HORA_FIXO_FINAL_SABADO:
                d = new TimePickerDialog(this, txtValorHorarioFinalSabadoSetListener,
                        Util.horasDeTempoEmMinutos(configuracoesGerias.getHorarioFinalSabado()),
                        Util.minutosDeTempoEmMinutos(configuracoesGerias.getHorarioFinalSabado()),
                        true);
                break;

            case HORA_FIXO_INICIO_DOMINGO:
                d = new TimePickerDialog(this, txtValorHorarioInicioDomingoSetListener,
                        Util.horasDeTempoEmMinutos(configuracoesGerias.getHorarioInicioDomingo()),
                        Util.minutosDeTempoEmMinutos(configuracoesGerias.getHorarioInicioDomingo()),
                        true);
                break;

            case HORA_FIXO_FINAL_DOMINGO:
                d = new TimePickerDialog(this, txtValorHorarioFinalDomingoSetListener,
                        Util.horasDeTempoEmMinutos(configuracoesGerias.getHorarioFinalDomingo()),
                        Util.minutosDeTempoEmMinutos(configuracoesGerias.getHorarioFinalDomingo()),
                        true);
                break;


            case HORA_INICIO_INTERVALO_DIAS_UTEIS:
                // Interval pickers, one per day type and boundary, seeded from the saved interval
                // minute counts.
                d = new TimePickerDialog(this, txtValorHorarioIntervaloInicioDiasUteisSetListener,
                        Util.horasDeTempoEmMinutos(configuracoesGerias.getHorarioInicioIntervaloDiasUteis()),
                        Util.minutosDeTempoEmMinutos(configuracoesGerias.getHorarioInicioIntervaloDiasUteis()),
                        true);
                break;

            case HORA_FINAL_INTERVALO_DIAS_UTEIS:
                d = new TimePickerDialog(this, txtValorHorarioIntervaloFinalDiasUteisSetListener,
                        Util.horasDeTempoEmMinutos(configuracoesGerias.getHorarioFinalIntervaloDiasUteis()),
                        Util.minutosDeTempoEmMinutos(configuracoesGerias.getHorarioFinalIntervaloDiasUteis()),
                        true);
                break;

            case HORA_INICIO_INTERVALO_SABADO:
                d = new TimePickerDialog(this, txtValorHorarioIntervaloInicioSabadoSetListener,
                        Util.horasDeTempoEmMinutos(configuracoesGerias.getHorarioInicioIntervaloSabado()),
                        Util.minutosDeTempoEmMinutos(configuracoesGerias.getHorarioInicioIntervaloSabado()),
                        true);
                break;

            case HORA_FINAL_INTERVALO_SABADO:
                d = new TimePickerDialog(this, txtValorHorarioIntervaloFinalSabadoSetListener,
                        Util.horasDeTempoEmMinutos(configuracoesGerias.getHorarioFinalIntervaloSabado()),
                        Util.minutosDeTempoEmMinutos(configuracoesGerias.getHorarioFinalIntervaloSabado()),
                        true);
                break;

            case HORA_INICIO_INTERVALO_DOMINGO:
                d = new TimePickerDialog(this, txtValorHorarioIntervaloInicioDomingoSetListener,
                        Util.horasDeTempoEmMinutos(configuracoesGerias.getHorarioInicioIntervaloDomingo()),
                        Util.minutosDeTempoEmMinutos(configuracoesGerias.getHorarioInicioIntervaloDomingo()),
                        true);
                break;

            case HORA_FINAL_INTERVALO_DOMNINGO:
                d = new TimePickerDialog(this, txtValorHorarioIntervaloFinalDomingoSetListener,
                        Util.horasDeTempoEmMinutos(configuracoesGerias.getHorarioFinalIntervaloDomingo()),
                        Util.minutosDeTempoEmMinutos(configuracoesGerias.getHorarioFinalIntervaloDomingo()),
                        true);
                break;

            case DATA_INICIO_ATUALIZACAO_HISTORICO:
                // The history date picker opens on today's date from a fresh Calendar, unlike the
                // other dialogs, which use saved settings.
                dialogData = new DatePickerDialog(this,  txtDataInicioAtualizacaoHistoricoControleSetListener,
                        Calendar.getInstance().get(Calendar.YEAR),
                        Calendar.getInstance().get(Calendar.MONTH),
                        Calendar.getInstance().get(Calendar.DAY_OF_MONTH));

                d = dialogData;

                // Replaces the picker's own negative button and clears the flag, so a later
                // onDateSet call does nothing.
                dialogData.setButton(DialogInterface.BUTTON_NEGATIVE, getString(R.string.cancel),
                        new DialogInterface.OnClickListener()
                        {
                            @Override
                            public void onClick(DialogInterface dialog, int which)
                            {
                                definiuDataAtualizacaoHistorico = false;
                                dialog.dismiss();
                            }
                        });

                // OK sets the flag and hands the picked date to onDateSet, which starts the update.
                dialogData.setButton(DialogInterface.BUTTON_POSITIVE, getString(R.string.ok),
                        new DialogInterface.OnClickListener()
                        {
                            @Override
                            public void onClick(DialogInterface dialog, int which)
                            {
                                definiuDataAtualizacaoHistorico = true;
                                DatePicker picker = ((DatePickerDialog) dialog).getDatePicker();
                                txtDataInicioAtualizacaoHistoricoControleSetListener.onDateSet(picker, picker.getYear(), picker.getMonth(), picker.getDayOfMonth());
                                dialog.dismiss();
                            }
                        });

                dialogData.setMessage(getString(R.string.mensagem_informe_data_inicio_historico));
                dialogData.setTitle(R.string.menu_configuracao_atualizar_historico);
                break;

            default:
                d = null;
                break;
        }

        return d;
    }

    /**
     * Builds a text-input AlertDialog around the textviewdialog layout, whose EditText
     * (idTextViewDialog) the positive handlers read back. The title is set only when one is given,
     * and the initial value is trimmed. When no cancel listener is passed, a no-op one is attached
     * so the Cancel button still appears and simply dismisses.
     */
    private Dialog TextViewDialog(String titulo, String mensagem, int inputTyped, String valorInicial, String ok, String Cancel, DialogInterface.OnClickListener OKListener,
                                  DialogInterface.OnClickListener cancelListener)
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        if(titulo != null && titulo.trim() != "")
            builder.setTitle(titulo.trim());

        builder.setMessage(mensagem);

        LayoutInflater layoutInflater = LayoutInflater.from(this);
        View dialogView = layoutInflater.inflate(R.layout.textviewdialog, null);
        EditText editText = (EditText) dialogView.findViewById(R.id.idTextViewDialog);
        // The input type comes from the caller, for example a signed number for the clock
        // difference.
        editText.setInputType(inputTyped);
        if(valorInicial != null && valorInicial.trim() != "")
            editText.setText(valorInicial.trim());
        builder.setView(dialogView);

        // The AlertDialog dismisses itself after either button, so the handlers only need to store
        // or reject.
        builder.setPositiveButton(ok, OKListener);

        if(cancelListener != null)
            builder.setNegativeButton(Cancel, cancelListener);
        else
            builder.setNegativeButton(Cancel, new DialogInterface.OnClickListener()
            {
                public void onClick(DialogInterface dialog, int which) {}
            });

        return builder.create();
    }

    /**
     * Maps a flag to VISIBLE or GONE. GONE also frees the layout space, so hidden sections
     * collapse instead of leaving gaps.
     */
    private int checarVisibilidade(boolean visivel)
    {
        return visivel ? View.VISIBLE : View.GONE;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.preferencemenu, menu);
        return true;
    }

    /**
     * Routes the menu actions. Up and Cancel both go through onBackPressed, but Cancel first sets
     * the confirmation flag so it leaves without asking; Save runs salvar.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        boolean ok = true;

        switch (item.getItemId())
        {
            case android.R.id.home:
                onBackPressed();
                break;

            case R.id.action_configuracao_salvar:
                salvar();
                break;

            case R.id.action_configuracao_cancelar:
                confirmouSairSemSalvar = true;
                onBackPressed();
                break;

            // Refused while edits are unsaved, because the update reads the saved
            // configuracoesGerias rather than the clone, so pending changes would not be applied.
            case R.id.action_configuracao_atualizar_historico:
                if(alteracoesEfetuadas)
                {
                    Toast t = Toast.makeText(this, getResources().getText(R.string.mensagem_erro_salvar_antes_alterar_historico), Toast.LENGTH_SHORT);
                    t.show();
                }
                else
                {
                    showDialog(DATA_INICIO_ATUALIZACAO_HISTORICO);
                }
                break;

            // Opens the backup screen. This activity is not finished, so its unsaved edits remain
            // when the user returns.
            case R.id.action_configuracao_backup_google_drive:
                Intent intent = new Intent(this, BackupGoogleDriveActivity.class);
                startActivity(intent);
                break;

            default:
                // Items not handled here fall back to the framework's result.
                ok = super.onOptionsItemSelected(item);
                break;
        }

        return ok;
    }

    /**
     * Shows an indeterminate progress dialog and runs atualizarHistoricoRegistros on an AsyncTask
     * worker thread. onPostExecute, back on the UI thread, dismisses the dialog and clears the
     * date, so another run needs a new pick.
     */
    private void atualizarHistorico()
    {
        // The date comes from the history picker; null means it was never set or a previous run
        // has already cleared it.
        if(dataInicialAtualizacaoHistorico == null)
        {
            Toast t = Toast.makeText(this, getResources().getText(R.string.mensagem_erro_data_historico_nao_informada), Toast.LENGTH_SHORT);
            t.show();
        }
        else
        {
            this.progressDialog = ProgressDialog.show(this, this.getString(R.string.mensagem_processando_titulo_dialog), this.getString(R.string.mensagem_atualizando_historico_solicitado), true);
            new AsyncTask<Void, Void, Void>()
            {

                @Override
                protected Void doInBackground(Void... params)
                {
                    // Runs off the UI thread, where the records are read and written.
                    atualizarHistoricoRegistros();
                    return null;
                }

                @Override
                protected void onPostExecute(Void result)
                {
                    // progressDialog is the field set just before execute, so only one update's
                    // dialog is tracked at a time.
                    progressDialog.dismiss();
                    dataInicialAtualizacaoHistorico = null;
                }
            }.execute();
        }
    }

    /**
     * Reapplies the saved per-weekday settings to every record from
     * dataInicialAtualizacaoHistorico onward, recalculates each record's bank time and writes it
     * back. The weekday is the Calendar.DAY_OF_WEEK of the record's entry date. It is called from
     * doInBackground.
     */
    private void atualizarHistoricoRegistros()
    {
        if(dataInicialAtualizacaoHistorico == null)
        {
            Toast t = Toast.makeText(this, getResources().getText(R.string.mensagem_erro_data_historico_nao_informada), Toast.LENGTH_SHORT);
            t.show();
        }
        else
        {
            // Records from the chosen date onward, as the data source returns them.
            List<Registro> registros = controlePontoDataSource.getRegistrosApartir(dataInicialAtualizacaoHistorico);

            for (Registro registro :registros)
            {
                // Each setting is looked up by the entry date's weekday, so a Saturday record gets
                // Saturday's tolerance, times and flags.
                registro.setTempoTolerancia(GenericActivity.configuracoesGerias.getTempoTolerancia(registro.getDataEntrada().get(Calendar.DAY_OF_WEEK) ));

                // Settings times arrive as Calendars and are stored on the record as minutes since
                // midnight: 08:15 gives 8*60+15 = 495.
                long horarioInicial = (configuracoesGerias.getHorarioInicio(registro.getDataEntrada().get(Calendar.DAY_OF_WEEK)).get(Calendar.HOUR_OF_DAY) * 60) +
                        configuracoesGerias.getHorarioInicio(registro.getDataEntrada().get(Calendar.DAY_OF_WEEK)).get(Calendar.MINUTE);

                long horarioFinal = (configuracoesGerias.getHorarioFinal(registro.getDataEntrada().get(Calendar.DAY_OF_WEEK)).get(Calendar.HOUR_OF_DAY) * 60) +
                        configuracoesGerias.getHorarioFinal(registro.getDataEntrada().get(Calendar.DAY_OF_WEEK)).get(Calendar.MINUTE);

                // Fixed-schedule flag and hours-to-work are copied before the times, so the record
                // carries the full day-type setup.
                registro.setHorarioFixo(configuracoesGerias.isHorarioFixo(registro.getDataEntrada().get(Calendar.DAY_OF_WEEK)));
                registro.setQuantidadeHorasTrabalhar(configuracoesGerias.getQuantidadeHorasTrabalhar(registro.getDataEntrada().get(Calendar.DAY_OF_WEEK)));
                registro.setHorarioInicio(horarioInicial);
                registro.setHorarioFinal(horarioFinal);

                // Interval bounds are converted the same way, so 13:00 gives 780.
                long horarioInicialIntervalo = (configuracoesGerias.getHorarioInicioIntervalo(registro.getDataEntrada().get(Calendar.DAY_OF_WEEK)).get(Calendar.HOUR_OF_DAY) * 60) +
                        configuracoesGerias.getHorarioInicioIntervalo(registro.getDataEntrada().get(Calendar.DAY_OF_WEEK)).get(Calendar.MINUTE);

                long horarioFinalIntervalo = (configuracoesGerias.getHorarioFinalIntervalo(registro.getDataEntrada().get(Calendar.DAY_OF_WEEK)).get(Calendar.HOUR_OF_DAY) * 60) +
                        configuracoesGerias.getHorarioFinalIntervalo(registro.getDataEntrada().get(Calendar.DAY_OF_WEEK)).get(Calendar.MINUTE);

                registro.setIntervaloAutomaricoFixo(configuracoesGerias.isIntervaloAutomaricoFixo(registro.getDataEntrada().get(Calendar.DAY_OF_WEEK)));
                registro.setHorarioInicioIntervalo(horarioInicialIntervalo);
                registro.setHorarioFinalIntervalo(horarioFinalIntervalo);

                // Runs once the record carries every new setting, just before it is written.
                GenericActivity.calcularTempoBanco(registro, getApplicationContext());
                // A failed write is logged as a warning and the loop moves on, so one bad record
                // does not stop the rest.
                try
                {
                    controlePontoDataSource.atualizarCompleto(registro, false);
                }
                catch (Exception ex)
                {
                    Log.w("atualizarHistorico --> atualizarCompleto", ex.getMessage(), ex);
                }
            }

            // Both point lists are flagged for reloading here.
            ControlePontoAPP.setRecarregaListViewPontosMensal(true);
            ControlePontoAPP.setRecarregaListViewPontosAnual(true);
        }
    }
}
