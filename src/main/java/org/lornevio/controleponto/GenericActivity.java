/*
 * Provides a base activity for the time-tracking screens: it locks portrait orientation, opens one
 * shared data source and caches the general settings in static fields that subclasses and the
 * static helpers read. New settings are normalized per day group (weekdays, Saturday, Sunday),
 * which zeroes the fields that don't apply to the chosen schedule, and are then persisted. Static
 * helpers read schedule preferences, find and remove a day's record in a list, compute monthly
 * period boundaries and compute a record's hour-bank balance and worked time. calcularTempoBanco
 * and the period helpers need the settings cache loaded first, which onCreate does.
 */
package org.lornevio.controleponto;

import android.app.ActionBar;
import android.app.ProgressDialog;
import android.app.backup.BackupManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.format.DateFormat;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.Toast;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;

public class GenericActivity extends FragmentActivity {

    public static final int TAB_HOME = 0;
    public static final int TAB_PONTOS_MENSAL = 1;
    public static final int TAB_PONTOS_ANUAL = 2;
    public static final int TAB_PONTOS_TOTAL = 3;
    public static final String PREFS_NAME = "controle_ponto_prefs";
    /**
     * Shared by every activity instance and by the static helpers; it is opened once on the
     * application context and then reused.
     */
    public static ControlePontoDataSource controlePontoDataSource;
    /**
     * Cached settings read by calcularTempoBanco and the monthly period helpers; null until
     * carregarConfiguracoesGerais runs, and replaced only after a successful save.
     */
    public static Configuracoes configuracoesGerias;
    public static boolean flagEntrar;
    protected ActionBar actionBar;
    /**
     * Kept as a field so the background task's onPostExecute can dismiss the same dialog that
     * verificarAtualizacaoHistorico showed.
     */
    private ProgressDialog progressDialog;

    static {
        flagEntrar = true;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        // The data source must be open before carregarConfiguracoesGerais below, which reads the
        // settings from it; later activities reuse the instance that is already open.
        if (controlePontoDataSource == null) {
            inicializarControlePontoDataSource();
        }
        actionBar = getActionBar();
        carregarConfiguracoesGerais(false);
    }

    /**
     * Uses the application context, so the shared static instance is tied to the application's
     * lifetime rather than to this activity.
     */
    private void inicializarControlePontoDataSource() {
        controlePontoDataSource = new ControlePontoDataSource(getApplicationContext());
        controlePontoDataSource.open();
    }

    protected void onResume() {
        // Opens the data source again whenever the shared field is null on resume, so subclasses
        // never resume with a null data source.
        if (controlePontoDataSource == null) {
            inicializarControlePontoDataSource();
        }
        super.onResume();

    }

    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    /**
     * Reads from the data source only when nothing is cached or recarregar is true; with false,
     * every call after the first is a no-op.
     */
    protected void carregarConfiguracoesGerais(boolean recarregar) {
        if (configuracoesGerias == null || recarregar) {
            configuracoesGerias = controlePontoDataSource.getConfiguracoes();
        }
    }

    /**
     * Normalizes and persists new settings; a null argument does nothing. The passed object itself
     * is modified before it is saved and cached.
     */
    public void salvarConfiguracoesGerais(Configuracoes configuracoesGeriasNova) {
        try {
            if (configuracoesGeriasNova != null) {
                // para dias diferentes de sabado e domingo
                if (configuracoesGeriasNova.isHorarioFixoDiasUteis()) {
                    // With a fixed weekday schedule but no automatic interval, the interval times
                    // have no meaning, so they are stored as 0.
                    if (!configuracoesGeriasNova.isIntervaloAutomaricoFixoDiasUteis()) {
                        configuracoesGeriasNova.setHorarioInicioIntervaloDiasUteis(0);
                        configuracoesGeriasNova.setHorarioFinalIntervaloDiasUteis(0);
                    } else {
                        // utilizado nos dias em que o horário de trabalho é
                        // fixo
                        // indica as horas que deve ser trabalhada, para
                        // utilizar
                        // a opção de
                        // indicar apenas o tempo a trabalhar
                        configuracoesGeriasNova.setQuantidadeHorasTrabalharDiasUteis(0);
                    }
                } else {
                    // Without a fixed schedule, every fixed-schedule field (tolerance, start, end,
                    // the automatic-interval flag and the interval times) is reset, so stale
                    // values can't leak into later calculations.
                    configuracoesGeriasNova.setTempoToleranciaDiasUteis(0);
                    configuracoesGeriasNova.setHorarioInicioDiasUteis(0);
                    configuracoesGeriasNova.setHorarioFinalDiasUteis(0);
                    configuracoesGeriasNova.setIntervaloAutomaricoFixoDiasUteis(false);
                    configuracoesGeriasNova.setHorarioInicioIntervaloDiasUteis(0);
                    configuracoesGeriasNova.setHorarioFinalIntervaloDiasUteis(0);
                }

                // para sabado
                if (configuracoesGeriasNova.isHorarioFixoSabado()) {
                    // Same rules as the weekday block, applied to the Saturday fields.
                    if (!configuracoesGeriasNova.isIntervaloAutomaricoFixoSabado()) {
                        configuracoesGeriasNova.setHorarioInicioIntervaloSabado(0);
                        configuracoesGeriasNova.setHorarioFinalIntervaloSabado(0);
                    } else {
                        // utilizado nos dias em que o horário de trabalho é
                        // fixo
                        // indica as horas que deve ser trabalhada, para
                        // utilizar
                        // a opção de
                        // indicar apenas o tempo a trabalhar
                        configuracoesGeriasNova.setQuantidadeHorasTrabalharSabado(0);
                    }
                } else {
                    configuracoesGeriasNova.setTempoToleranciaSabado(0);
                    configuracoesGeriasNova.setHorarioInicioSabado(0);
                    configuracoesGeriasNova.setHorarioFinalSabado(0);
                    configuracoesGeriasNova.setIntervaloAutomaricoFixoSabado(false);
                    configuracoesGeriasNova.setHorarioInicioIntervaloSabado(0);
                    configuracoesGeriasNova.setHorarioFinalIntervaloSabado(0);
                }

                // para domingo
                if (configuracoesGeriasNova.isHorarioFixoDomingo()) {
                    // Same rules again, applied to the Sunday fields.
                    if (!configuracoesGeriasNova.isIntervaloAutomaricoFixoDomingo()) {
                        configuracoesGeriasNova.setHorarioInicioIntervaloDomingo(0);
                        configuracoesGeriasNova.setHorarioFinalIntervaloDomingo(0);
                    } else {
                        // utilizado nos dias em que o horário de trabalho é
                        // fixo
                        // indica as horas que deve ser trabalhada, para
                        // utilizar
                        // a opção de
                        // indicar apenas o tempo a trabalhar
                        configuracoesGeriasNova.setQuantidadeHorasTrabalharDomingo(0);
                    }
                } else {
                    configuracoesGeriasNova.setTempoToleranciaDomingo(0);
                    configuracoesGeriasNova.setHorarioInicioDomingo(0);
                    configuracoesGeriasNova.setHorarioFinalDomingo(0);
                    configuracoesGeriasNova.setIntervaloAutomaricoFixoDomingo(false);
                    configuracoesGeriasNova.setHorarioInicioIntervaloDomingo(0);
                    configuracoesGeriasNova.setHorarioFinalIntervaloDomingo(0);
                }

                // The cache is replaced only after the save returns, so if salvarConfiguracoes
                // throws, configuracoesGerias keeps the previous settings and the user sees the
                // toast instead.
                controlePontoDataSource.salvarConfiguracoes(configuracoesGeriasNova);
                configuracoesGerias = configuracoesGeriasNova;

            }
        } catch (Exception ex) {

            // The exception message is appended after the localized text; a null message is
            // concatenated as the word null.
            Toast t = Toast.makeText(this, getResources().getText(R.string.mensagem_erro_salvar_configuracoes)
                    + " --> " + ex.getMessage(), Toast.LENGTH_SHORT);
            t.show();

        }
    }

    /**
     * diaSemana is a Calendar.DAY_OF_WEEK value; anything other than SUNDAY or SATURDAY, including
     * out-of-range values, falls to the weekday key.
     */
    public static Calendar getHoraInicioANT(int diaSemana, Context context) {

        SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        int prefName = R.string.preference_hora_inicio_key;
        long defaultvalue = 0;
        switch (diaSemana) {
            // domingo
            case Calendar.SUNDAY:
                prefName = R.string.preference_hora_inicio_domingo_key;
                defaultvalue = 0;
                break;

            // sabado
            case Calendar.SATURDAY:
                prefName = R.string.preference_hora_inicio_sabado_key;
                defaultvalue = 0;
                break;
            case Calendar.MONDAY:
            case Calendar.TUESDAY:
            case Calendar.WEDNESDAY:
            case Calendar.THURSDAY:
            case Calendar.FRIDAY:
            default:
                prefName = R.string.preference_hora_inicio_key;
                defaultvalue = 0;
                break;
        }
        // The preference holds milliseconds; a missing key yields 0.
        long pref = prefs.getLong(context.getString(prefName), defaultvalue);
        Calendar horaEntrada = Util.getCalendar();
        // After clear(), the year, month and day read back are the Calendar defaults, so the
        // result carries only the stored hour and minute on a fixed base date, with seconds and
        // milliseconds at 0, and can be compared with other time-of-day calendars built the same
        // way.
        horaEntrada.clear();
        Calendar temp = Util.getCalendar();
        temp.setTimeInMillis(pref);
        horaEntrada.set(horaEntrada.get(Calendar.YEAR), horaEntrada.get(Calendar.MONTH), horaEntrada.get(Calendar.DAY_OF_MONTH), temp.get(Calendar.HOUR_OF_DAY), temp.get(Calendar.MINUTE));
        return horaEntrada;
    }

    /**
     * Same key selection and time-of-day construction as getHoraInicioANT, for the end time.
     */
    public static Calendar getHoraFinalANT(int diaSemana, Context context) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        int prefName = R.string.preference_hora_final_key;
        long defaultvalue = 0;
        switch (diaSemana) {
            // domingo
            case Calendar.SUNDAY:
                prefName = R.string.preference_hora_final_domingo_key;
                defaultvalue = 0;
                break;

            // sabado
            case Calendar.SATURDAY:
                prefName = R.string.preference_hora_final_sabado_key;
                defaultvalue = 0;
                break;
            case Calendar.MONDAY:
            case Calendar.TUESDAY:
            case Calendar.WEDNESDAY:
            case Calendar.THURSDAY:
            case Calendar.FRIDAY:
            default:
                prefName = R.string.preference_hora_final_key;
                defaultvalue = 0;
                break;
        }
        long pref = prefs.getLong(context.getString(prefName), defaultvalue);
        Calendar horaSaida = Util.getCalendar();
        horaSaida.clear();
        Calendar temp = Util.getCalendar();
        temp.setTimeInMillis(pref);
        horaSaida.set(horaSaida.get(Calendar.YEAR), horaSaida.get(Calendar.MONTH), horaSaida.get(Calendar.DAY_OF_MONTH), temp.get(Calendar.HOUR_OF_DAY), temp.get(Calendar.MINUTE));
        return horaSaida;
    }

    /**
     * The tolerance is stored as a string; a missing key gives 0, and Integer.valueOf throws
     * NumberFormatException if the stored text is not an integer.
     */
    public static int getTempoToleranciaANT(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);

        return Integer.valueOf(prefs.getString(context.getString(R.string.preference_tempo_tolerancia_key), "0"));
    }

    /**
     * Read the same way as the tolerance: an integer parsed from a string preference, 0 when
     * missing.
     */
    public static int getDiferencaHoraANT(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);

        return Integer.valueOf(prefs.getString(context.getString(R.string.preference_diferenca_hora_key), "0"));
    }

    /**
     * Tells whether the day group of diaSemana has an interval enabled; a missing key reads as
     * false.
     */
    public static boolean isTemIntervaloANT(int diaSemana, Context context) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        int prefName = R.string.preference_intervalo_check_key;
        switch (diaSemana) {
            // domingo
            case Calendar.SUNDAY:
                prefName = R.string.preference_intervalo_domingo_check_key;
                break;

            // sabado
            case Calendar.SATURDAY:
                prefName = R.string.preference_intervalo_sabado_check_key;
                break;
            case Calendar.MONDAY:
            case Calendar.TUESDAY:
            case Calendar.WEDNESDAY:
            case Calendar.THURSDAY:
            case Calendar.FRIDAY:
            default:
                prefName = R.string.preference_intervalo_check_key;
                break;
        }

        return prefs.getBoolean(context.getString(prefName), false);
    }

    /**
     * Interval start as a time of day only, built like getHoraInicioANT; a missing key gives the
     * hour and minute of 0 ms in the calendar's time zone.
     */
    public static Calendar getInicioIntervaloANT(int diaSemana, Context context) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        int prefName = R.string.preference_intervalo_inicio_key;
        switch (diaSemana) {
            // domingo
            case Calendar.SUNDAY:
                prefName = R.string.preference_intervalo_inicio_domingo_key;
                break;

            // sabado
            case Calendar.SATURDAY:
                prefName = R.string.preference_intervalo_inicio_sabado_key;
                break;
            case Calendar.MONDAY:
            case Calendar.TUESDAY:
            case Calendar.WEDNESDAY:
            case Calendar.THURSDAY:
            case Calendar.FRIDAY:
            default:
                prefName = R.string.preference_intervalo_inicio_key;
                break;
        }
        long pref =  prefs.getLong(context.getString(prefName), 0);
        Calendar inicioIntervalo = Util.getCalendar();
        inicioIntervalo.clear();
        Calendar temp = Util.getCalendar();
        temp.setTimeInMillis(pref);
        inicioIntervalo.set(inicioIntervalo.get(Calendar.YEAR), inicioIntervalo.get(Calendar.MONTH), inicioIntervalo.get(Calendar.DAY_OF_MONTH), temp.get(Calendar.HOUR_OF_DAY), temp.get(Calendar.MINUTE));
        return inicioIntervalo;

    }

    /**
     * Interval end, built the same way as getInicioIntervaloANT.
     */
    public static Calendar getFinalIntervaloANT(int diaSemana, Context context) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        int prefName = R.string.preference_intervalo_final_key;
        switch (diaSemana) {
            // domingo
            case Calendar.SUNDAY:
                prefName = R.string.preference_intervalo_final_domingo_key;
                break;

            // sabado
            case Calendar.SATURDAY:
                prefName = R.string.preference_intervalo_final_sabado_key;
                break;
            case Calendar.MONDAY:
            case Calendar.TUESDAY:
            case Calendar.WEDNESDAY:
            case Calendar.THURSDAY:
            case Calendar.FRIDAY:
            default:
                prefName = R.string.preference_intervalo_final_key;
                break;
        }
        long pref = prefs.getLong(context.getString(prefName), 0);
        Calendar finalIntervalo = Util.getCalendar();
        finalIntervalo.clear();
        Calendar temp = Util.getCalendar();
        temp.setTimeInMillis(pref);
        finalIntervalo.set(finalIntervalo.get(Calendar.YEAR), finalIntervalo.get(Calendar.MONTH), finalIntervalo.get(Calendar.DAY_OF_MONTH), temp.get(Calendar.HOUR_OF_DAY), temp.get(Calendar.MINUTE));
        return finalIntervalo;
    }

    /**
     * The inverse of the time helpers: keeps the stored year, month and day and takes hour and
     * minute from the cleared calendar, which are 0, so the result is midnight of the control
     * start date.
     */
    public static Calendar getDataInicioControleANT(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        int prefName = R.string.preference_data_inicio_controle_key;
        long pref = prefs.getLong(context.getString(prefName), 0);
        Calendar dataInicioControle = Util.getCalendar();
        dataInicioControle.clear();
        Calendar temp = Util.getCalendar();
        temp.setTimeInMillis(pref);
        dataInicioControle.set(temp.get(Calendar.YEAR), temp.get(Calendar.MONTH), temp.get(Calendar.DAY_OF_MONTH), dataInicioControle.get(Calendar.HOUR_OF_DAY), dataInicioControle.get(Calendar.MINUTE));
        return dataInicioControle;
    }

    /**
     * Returns the first non-null record whose entry day of month equals dia and removes it from
     * registros, so repeated calls over one list consume its records; null when nothing matches.
     * Only the day of month is compared, so records of different months with the same day number
     * match alike. The loop breaks right after the removal, so the iterator never advances over
     * the changed list.
     */
    public static Registro localizarRegistro(List<Registro> registros, int dia) {
        Registro reg = null;
        for (Registro registro : registros) {
            if (null != registro && registro.getDataEntrada().get(Calendar.DAY_OF_MONTH) == dia) {
                reg = registro;
                registros.remove(registro);
                break;
            }
        }
        return reg;
    }

    /**
     * Like the int overload, but it matches day, month and year, so it works on lists that span
     * two months, as a period starting in the previous month does.
     */
    public static Registro localizarRegistro(List<Registro> registros, Calendar dia) {
        Registro reg = null;
        for (Registro registro : registros) {
            if (null != registro && registro.getDataEntrada().get(Calendar.DAY_OF_MONTH) == dia.get(Calendar.DAY_OF_MONTH)
                    && registro.getDataEntrada().get(Calendar.MONTH) == dia.get(Calendar.MONTH)
                    && registro.getDataEntrada().get(Calendar.YEAR) == dia.get(Calendar.YEAR)
                    ) {
                reg = registro;
                registros.remove(registro);
                break;
            }
        }
        return reg;
    }

    /**
     * Only tells the Android backup service that data changed; the system decides when the backup
     * actually runs.
     */
    public static void RealizarBackup(Context cx) {
        BackupManager bkp = new BackupManager(cx);
        bkp.dataChanged();
    }

    /**
     * Computes the record's hour-bank balance and worked time in milliseconds and stores both on
     * reg. The balance is the sum of the worked span of each calendar day, minus the interval time
     * to remove and minus the expected work time. Requires configuracoesGerias to be loaded.
     */
    public static void calcularTempoBanco(Registro reg, Context cx) {
        int minutosEmMilisegundos = 60 * 1000;
        long qtdHorasIntervaloMilisegundos;
        long horasTrabalhadas = 0;
        long horasBanco = 0;
        Calendar dataRegistroEntradaCalculo;
        Calendar dataRegistroSaidaCalculo;

        boolean temHorarioFixo = reg.isHorarioFixo();
        Calendar horaEntrada = reg.getHorarioInicioCalendar();
        Calendar horaSaida = reg.getHorarioFinalCalendar();
        boolean temIntervaloAutomatico = reg.isIntervaloAutomaricoFixo();
        // Tolerance minutes converted to milliseconds: 10 minutes gives 600,000.
        int tempoToleranciaEmMilisegundos = reg.getTempoTolerancia() * minutosEmMilisegundos;
        Calendar inicioIntervalo = reg.getHorarioInicioIntervaloCalendar();
        Calendar finalIntervalo = reg.getHorarioFinalIntervaloCalendar();

        // Without an automatic interval both interval ends become 00:00, a zero-length interval:
        // the schedule-derived work time below subtracts nothing, and every interval case in the
        // loop removes 0 ms.
        if (!temIntervaloAutomatico) {
            try {
                inicioIntervalo.setTime(new SimpleDateFormat("HH:mm").parse("00:00"));
                finalIntervalo.setTime(new SimpleDateFormat("HH:mm").parse("00:00"));
            } catch (Exception e) {
            }

        }
        // quantidade de tempo a trabalhar, em minutos, convertida para milisegundos
        long tempoTrabalhoNormal = reg.getQuantidadeHorasTrabalhar() * minutosEmMilisegundos;
        // With a fixed schedule and no hours to work set, the expected time comes from the
        // schedule: 08:00–17:00 with a 12:00–13:00 interval gives 9 h − 1 h = 8 h = 28,800,000 ms.
        if (temHorarioFixo && reg.getQuantidadeHorasTrabalhar() == 0) {
            tempoTrabalhoNormal = (horaSaida.getTimeInMillis() - horaEntrada.getTimeInMillis())
                    - (finalIntervalo.getTimeInMillis() - inicioIntervalo.getTimeInMillis());
        }

        // caso não tenha marcado ponto e não seja a data atual, então
        // desconta o tempo de trabalho
        if (horaEntrada != horaSaida
                && reg.getDataEntrada().getTimeInMillis() < (new GregorianCalendar(Calendar.getInstance().get(
                Calendar.YEAR), Calendar.getInstance().get(Calendar.MONTH), Calendar.getInstance().get(
                Calendar.DAY_OF_MONTH))).getTimeInMillis()
                && reg.getDataEntrada().getTimeInMillis() >= configuracoesGerias.getDataInicioControle()
                .getTimeInMillis()) {
            // A past day on or after the control start date starts with a debit of the full
            // expected time, and that debit stays the result when no exit is recorded; today,
            // future days and days before the control start are left at 0 here.
            horasBanco = -1 * tempoTrabalhoNormal;
        }

        if (reg != null && reg.getDataEntrada() != null) {
            // This amount is added once per record, before the per-day removals are summed.
            qtdHorasIntervaloMilisegundos = reg.getQTDHorasIntervaloMilisegundos();

            // auxilia no calculo do tempo a ser retirado
            long tempoRetirar = 0;
            long tempoRetirarDia = 0;

            // caso tenha marcado ponto de saida, então computa a hora, caso
            // contrário o
            // banco de horas fica zerado
            if (reg.getDataEntrada() != null && reg.getDataSaida() != null) {

                // A recorded exit drops the missed-day debit; the balance is rebuilt from the
                // worked spans.
                horasBanco = 0;
                tempoRetirar += qtdHorasIntervaloMilisegundos;

                // calcula a quantidade de dias entre entrada e saida
                Calendar centrada = (Calendar)reg.getDataEntrada().clone();
                centrada.set(Calendar.HOUR_OF_DAY,0);
                centrada.set(Calendar.MINUTE,0);
                centrada.set(Calendar.SECOND,0);
                centrada.set(Calendar.MILLISECOND, 0);
                Calendar csaida = (Calendar)reg.getDataSaida().clone();
                csaida.set(Calendar.HOUR_OF_DAY,0);
                csaida.set(Calendar.MINUTE,0);
                csaida.set(Calendar.SECOND,0);
                csaida.set(Calendar.MILLISECOND, 0);
                // This is the number of calendar days between the entry date and the exit date,
                // with both truncated to midnight. An entry on day 10 at 22:00 and an exit on day
                // 11 at 06:00 give deltaDays = 1, so the loop runs for two days.
                // Rounded, since a night when daylight saving time starts or ends lasts 23 or 25
                // hours.
                long deltaDays = Math.round((csaida.getTimeInMillis()-centrada.getTimeInMillis()) / (double) (1000*60*60*24));

                // These two hold only a time of day, so each loop pass measures one day's span;
                // the full-date clones below feed the worked-time total.
                Calendar horaRegistroEntrada = Util.getCalendar();
                Calendar horaRegistroSaida = Util.getCalendar();
                // Clones, so adjusting them for excusal or tolerance leaves the record's own entry
                // and exit untouched.
                dataRegistroEntradaCalculo = (Calendar) reg.getDataEntrada().clone();
                dataRegistroSaidaCalculo = (Calendar) reg.getDataSaida().clone();

                // Day 0 starts at the real entry, the last day ends at the real exit, and any day
                // in between counts from 00:00 to 24:00. When deltaDays is 0, both ends apply to
                // the same pass.
                for(int i=0;i<=deltaDays;i++){
                    try {
                        if(i==0){

                            // clear() drops the date, so only the entry's hour and minute are
                            // compared with the fixed schedule.
                            horaRegistroEntrada.clear();
                            horaRegistroEntrada.set(Calendar.HOUR_OF_DAY, reg.getDataEntrada().get(Calendar.HOUR_OF_DAY));
                            horaRegistroEntrada.set(Calendar.MINUTE,reg.getDataEntrada().get(Calendar.MINUTE));

                            // caso tenha abonado, então a hora de entrada
                            // fica a mesma do horario fixo
                            if (reg.isAbonarEntrada()) {
                                // An excused entry counts as the fixed start whatever time was
                                // punched; the full-date copy follows so horasTrabalhadas uses the
                                // same time.
                                horaRegistroEntrada = (Calendar) horaEntrada.clone();
                                dataRegistroEntradaCalculo.set(Calendar.HOUR_OF_DAY, horaRegistroEntrada.get(Calendar.HOUR_OF_DAY));
                                dataRegistroEntradaCalculo.set(Calendar.MINUTE, horaRegistroEntrada.get(Calendar.MINUTE));
                            } else {
                                // se está dentro da tolerancia o horario
                                // registrado é fixado com o horario_fixo
                                if (horaRegistroEntrada.getTimeInMillis() - horaEntrada.getTimeInMillis() <= tempoToleranciaEmMilisegundos
                                        && horaRegistroEntrada.getTimeInMillis() - horaEntrada.getTimeInMillis() >= -tempoToleranciaEmMilisegundos) {
                                    // Entry 08:07 against a fixed 08:00 with 10 minutes' tolerance
                                    // differs by 7 minutes, so it counts as 08:00, as does 07:55;
                                    // 08:15 differs by 15 and is kept.
                                    horaRegistroEntrada = (Calendar) horaEntrada.clone();
                                    dataRegistroEntradaCalculo.set(Calendar.HOUR_OF_DAY,
                                            horaRegistroEntrada.get(Calendar.HOUR_OF_DAY));
                                    dataRegistroEntradaCalculo.set(Calendar.MINUTE, horaRegistroEntrada.get(Calendar.MINUTE));

                                }

                            }
                        }
                        else{

                            // Every day after the first starts at 00:00.
                            horaRegistroEntrada.setTime(new SimpleDateFormat("HH:mm").parse("00:00"));

                        }
                        // On a single-day record this is true on the first pass as well, so that
                        // pass gets both the real entry and the real exit.
                        if (i==deltaDays) {

                            horaRegistroSaida.clear();
                            horaRegistroSaida.set(Calendar.HOUR_OF_DAY, reg.getDataSaida().get(Calendar.HOUR_OF_DAY));
                            horaRegistroSaida.set(Calendar.MINUTE,reg.getDataSaida().get(Calendar.MINUTE));

                            // caso tenha abonado, então a hora de saida é
                            // a mesma do horario fixo
                            if (reg.isAbonarSaida() ) {

                                // Only the hour and minute are copied, which keeps
                                // horaRegistroSaida on the cleared base date used for the entry.
                                horaRegistroSaida.set(Calendar.HOUR_OF_DAY, horaSaida.get(Calendar.HOUR_OF_DAY));
                                horaRegistroSaida.set(Calendar.MINUTE, horaSaida.get(Calendar.MINUTE));
                                dataRegistroSaidaCalculo.set(Calendar.HOUR_OF_DAY, horaRegistroSaida.get(Calendar.HOUR_OF_DAY));
                                dataRegistroSaidaCalculo.set(Calendar.MINUTE,
                                        horaRegistroSaida.get(Calendar.MINUTE));
                            } else {

                                // se está dentro da tolerancia o horario
                                // registrado é fixado com o horario_fixo
                                if (horaRegistroSaida.getTimeInMillis() - horaSaida.getTimeInMillis() <= tempoToleranciaEmMilisegundos
                                        && horaRegistroSaida.getTimeInMillis() - horaSaida.getTimeInMillis() >= -tempoToleranciaEmMilisegundos) {
                                    // Same ±tolerance snap as the entry, here against the fixed
                                    // end time.
                                    horaRegistroSaida.set(Calendar.HOUR_OF_DAY, horaSaida.get(Calendar.HOUR_OF_DAY));
                                    horaRegistroSaida.set(Calendar.MINUTE, horaSaida.get(Calendar.MINUTE));
                                    dataRegistroSaidaCalculo.set(Calendar.HOUR_OF_DAY,
                                            horaRegistroSaida.get(Calendar.HOUR_OF_DAY));
                                    dataRegistroSaidaCalculo.set(Calendar.MINUTE,
                                            horaRegistroSaida.get(Calendar.MINUTE));

                                }

                            }
                        }
                        else{

                            // SimpleDateFormat is lenient by default, so hour 24 rolls over to
                            // 00:00 of the next day: a full middle day lasts 86,400,000 ms, and an
                            // entry at 22:00 on the first of two days counts 2 h.
                            horaRegistroSaida.setTime(new SimpleDateFormat("HH:mm:ss").parse("24:00:00"));
                        }
                    }catch(Exception e){

                    }

                    // se não tiver intervalo remove o tempo que
                    // deveria ter tido o intervalo
                    if (!reg.isTrabalhadoSemIntervalo() && !reg.isIntervaloDiferenciado()) {

                        // Intervalo do meio do dia
                        // trabalhou durante o intervalo
                        if (horaRegistroEntrada.getTimeInMillis() > inicioIntervalo.getTimeInMillis()
                                && horaRegistroEntrada.getTimeInMillis() < finalIntervalo.getTimeInMillis()) {
                            // The entry falls inside the interval. If the exit is also inside it,
                            // the whole time from entry to exit is removed. Otherwise only the
                            // part from the entry to the end of the interval is removed.
                            if (horaRegistroSaida.getTimeInMillis() < finalIntervalo.getTimeInMillis()) {
                                // Entry 12:20 and exit 12:50 inside a 12:00–13:00 interval remove
                                // the 30 minutes worked.
                                tempoRetirarDia += horaRegistroSaida.getTimeInMillis() - horaRegistroEntrada.getTimeInMillis();
                            } else {
                                // Entry 12:30 and exit 17:00 remove the 30 minutes up to 13:00.
                                tempoRetirarDia += finalIntervalo.getTimeInMillis() - horaRegistroEntrada.getTimeInMillis();
                            }
                        }
                        // saiu durante o intervalo
                        else if (horaRegistroSaida.getTimeInMillis() > inicioIntervalo.getTimeInMillis()
                                && horaRegistroSaida.getTimeInMillis() < finalIntervalo.getTimeInMillis()) {
                            // Exit 12:20 after an 08:00 entry removes the 20 minutes since 12:00.
                            tempoRetirarDia += horaRegistroSaida.getTimeInMillis() - inicioIntervalo.getTimeInMillis();
                        }
                        // intervalo está dentro do horario trabalhado
                        else if (horaRegistroEntrada.getTimeInMillis() < inicioIntervalo.getTimeInMillis()
                                && horaRegistroEntrada.getTimeInMillis() < finalIntervalo.getTimeInMillis()
                                && horaRegistroSaida.getTimeInMillis() > inicioIntervalo.getTimeInMillis()
                                && horaRegistroSaida.getTimeInMillis() > finalIntervalo.getTimeInMillis()) {

                            // Entry 08:00 and exit 17:00 enclose the whole interval, so its full
                            // hour is removed. A middle day, 00:00–24:00, also encloses it, so the
                            // interval is removed once per full day; a first day of 22:00–24:00
                            // removes nothing.
                            tempoRetirarDia += finalIntervalo.getTimeInMillis() - inicioIntervalo.getTimeInMillis();
                        }

                    }

                    // A custom interval skips the schedule interval check above and is removed
                    // once for every day the loop covers.
                    if (reg.isIntervaloDiferenciado()) {
                        tempoRetirarDia += reg.getTempoMinutosIntervaloDiferenciado() * minutosEmMilisegundos;
                    }

                    // soma todas as horas trabalhadas
                    horasBanco += (horaRegistroSaida.getTimeInMillis() - horaRegistroEntrada.getTimeInMillis());

                    // soma o tempo a retirar
                    tempoRetirar += tempoRetirarDia;
                    // Reset so each day's removal is added to tempoRetirar only once.
                    tempoRetirarDia = 0l;

                }

                // calcula o banco de horas
                horasBanco = (-1 *(tempoRetirar + tempoTrabalhoNormal)) + horasBanco;
                // The balance just computed is spans − (removal + expected): 08:00–17:30 with a
                // 12:00–13:00 interval, 8 h expected, no excusal and no fixed interval amount
                // gives 9.5 h − 1 h − 8 h = +0.5 h = 1,800,000 ms. Worked time instead subtracts
                // only the removal from the full-date span, 8.5 h here.
                horasTrabalhadas = (dataRegistroSaidaCalculo.getTimeInMillis() - dataRegistroEntradaCalculo.getTimeInMillis()) - tempoRetirar;

                // On a holiday a deficit is cleared but a surplus is kept.
                if (reg.isFeriado() && horasBanco < 0){
                    horasBanco = 0;
                }

            }

            // Without an exit, the balance is 0 or the missed-day debit and the worked time stays
            // 0.
            reg.setTempoBanco(horasBanco);
            reg.setTempoTrabalhado(horasTrabalhadas);
        }
    }

    /**
     * Equivalent to !(horarioFixo && intervaloAutomatico): false only for a fixed schedule with an
     * automatic interval.
     */
    public static boolean exibeIntervalo(boolean horarioFixo, boolean intervaloAutomatico) {
        return (!horarioFixo) || (horarioFixo && !intervaloAutomatico);
    }

    public void verificarAtualizacaoHistorico() {
        // atualiza os registros sem histórico, somente uma vez,
        // para atualizar o banco de dados

        boolean atualizouHistorico = getApplicationContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).getBoolean(
                "atualizouHistorico", false);

        // caso ainda não tenha atualizado os históricos
        if (!atualizouHistorico) {
            // Indeterminate dialog shown on the UI thread before the task starts; onPostExecute
            // dismisses it.
            progressDialog = ProgressDialog.show(GenericActivity.this, getString(R.string.mensagem_processando_titulo_dialog),
                    getString(R.string.mensagem_atualizando_historico), true);
            new AsyncTask<Void, Void, Void>() {
                @Override
                protected Void doInBackground(Void... params) {
                    // Runs off the UI thread, so it must not touch views.
                    BDUpdateUtil.AtualizarHistoricoV4(getApplicationContext());
                    return null;
                }

                // Runs on the UI thread after the update. The flag turns true only when no records
                // without history remain, so an incomplete update runs again on the next call.
                protected void onPostExecute(Void result) {
                    SharedPreferences prefs = getApplicationContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
                    SharedPreferences.Editor editor = prefs.edit();
                    editor.putBoolean("atualizouHistorico", controlePontoDataSource.getRegistrosSemHistorico().isEmpty());
                    editor.commit();
                    progressDialog.dismiss();
                }
            }.execute();
        }
    }

    /**
     * Empty string when no account has been saved.
     */
    protected String getContaGoogleDrive() {
        return getApplicationContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).getString(
                "ContaGoogleDrive", "");
    }

    protected void setContaGoogleDrive(String accountName) {
        SharedPreferences prefs = getApplicationContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("ContaGoogleDrive", accountName);
        editor.commit();
    }

    protected void setDataUltimoBackup(Calendar data) {
        SharedPreferences prefs = getApplicationContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        // Stored as an ISO 8601 string so getDataUltimoBackup can parse it back into a Calendar.
        editor.putString("DataUltimoBackup", ISO8601.fromCalendar(data));
        editor.commit();
    }

    protected String getDataUltimoBackup() {
        String dataSalva = getApplicationContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).getString(
                "DataUltimoBackup", "");
        // A blank value is returned as is; otherwise the stored value is reformatted with the
        // device's date and time formats, and an unparsable value becomes an empty string.
        if (!dataSalva.trim().equals("")) {
            try {
                Calendar data = ISO8601.toCalendar(dataSalva);
                dataSalva = DateFormat.getDateFormat(getApplicationContext()).format(data.getTime()) + " " + DateFormat.getTimeFormat(getApplicationContext()).format(data.getTime());
            } catch (Exception e) {
                dataSalva = "";
            }

        }
        return dataSalva;
    }

    /**
     * Returns midnight of the first day of the period for month mes, which is 1-based while
     * Calendar months are 0-based. With diaInicioPonto 20 and mes 3, it starts on day 20 of month
     * 2; with 30, month 2 is too short, so it starts on day 1 of month 3. Calendar is lenient, so
     * mes 1 sets month −1, which rolls back to December of the previous year.
     */
    protected static Calendar getDataInicioPontoMensal(int ano, int mes) {
        Calendar c = Calendar.getInstance();
        // Time fields are zeroed first; the later set(year, month, day) calls leave them at
        // midnight.
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE,0);
        c.set(Calendar.SECOND,0);
        c.set(Calendar.MILLISECOND, 0);

        if(configuracoesGerias.getDiaInicioPonto() == 1) {
            // ponto comeca no dia 1 do mes
            c.set(ano,mes-1,configuracoesGerias.getDiaInicioPonto());
        } else {
            // ponto comeca em um dia especifico do mes anterior
            c.set(ano,mes-2,1);
            // The month length is read with day 1 set, since setting a day past the month's end
            // would roll the date forward.
            if(c.getActualMaximum(Calendar.DAY_OF_MONTH) < configuracoesGerias.getDiaInicioPonto()) {
                // dia nao existe no mes anterior, comeca no dia 1 do mes
                c.set(ano,mes-1,1);
            } else {
                // comeca no dia configurado do mes anterior
                c.set(ano,mes-2,configuracoesGerias.getDiaInicioPonto());
            }
        }

        return c;
    }


    /**
     * End boundary of the same period: the configured day of month mes, or day 1 of the next month
     * when the day is 1 or month mes is too short. It equals the start that
     * getDataInicioPontoMensal returns for mes+1; with 30 and mes 2, both give day 1 of month 3.
     */
    protected static Calendar getDataFinalPontoMensal(int ano, int mes) {
        Calendar c = Calendar.getInstance();
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE,0);
        c.set(Calendar.SECOND,0);
        c.set(Calendar.MILLISECOND, 0);

        if(configuracoesGerias.getDiaInicioPonto() == 1) {
            // ponto termina no dia 1 do mes seguinte
            c.set(ano,mes,1);
        } else {
            // ponto termina no dia especifico do mes
            c.set(ano,mes-1,1);
            if(c.getActualMaximum(Calendar.DAY_OF_MONTH) < configuracoesGerias.getDiaInicioPonto()) {
                // dia nao existe no mes, termina no dia 1 do mes seguinte
                c.set(ano,mes,1);
            } else {
                // termina no dia configurado do mes
                c.set(ano,mes-1,configuracoesGerias.getDiaInicioPonto());
            }
        }

        return c;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.mainmenu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_settings:
                // With FLAG_ACTIVITY_CLEAR_TOP, if the settings screen is already in the task, the
                // activities above it are closed instead of a second copy being stacked.
                Intent intent = new Intent(this, ConfiguracoesActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                return true;
            // Other items go to the superclass's handling.
            default:
                return super.onOptionsItemSelected(item);
        }
    }

}
