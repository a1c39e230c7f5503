/*
 * Drives the home screen where the user clocks in, clocks out and starts or ends breaks, all at
 * the hour and minute shown in a 24-hour TimePicker on today's date. onCreateView binds the views,
 * adds a banner ad and wires the two buttons to realizarRegistro and realizarIntervalo. Each
 * action reads the latest Registro from the shared GenericActivity.controlePontoDataSource and
 * checks its state, saves through it, and then refreshes the screen with setUltimoRegistro. After
 * a successful save it also flags the monthly list for reload and runs a backup. setHoraAtual and
 * setUltimoRegistro touch the bound views, so they only work after onCreateView has run.
 */
package org.lornevio.controleponto;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.google.ads.AdRequest;
import com.google.ads.AdSize;
import com.google.ads.AdView;

import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.lornevio.controleponto.excecoes.ExcecaoSalvandoIntervalo;
import org.lornevio.controleponto.excecoes.ExcecaoSalvandoRegistroPonto;

public class HomeFragment extends Fragment {
	
	TextView txtValorHomeEntrada;
	TextView txtValorHomeSaida;
	TextView txtValorHomeIntervalos;
	TextView txtLabelHomeIntervalos;
	/**
	 * Set by verificarExibirIntervalo on each refresh and read by setUltimoRegistro in the same
	 * pass to decide how the break controls look.
	 */
	boolean exibeIntervalo = false;
	TextView txtValorPrevisaoSaida;
	/**
	 * Captured in onCreateView and used only as the Context for date and time formatting.
	 */
	Activity controlePontoActivity;
	AdView adView;
	Button btnRegistrar;
	Button btnIntervalo;
    TimePicker mTimePicker;


	// This is your AdMob Unit ID

	private static final String MY_AD_UNIT_ID = "ca-app-pub-0000000000000000/0000000000";

	static HomeFragment newInstance(int num) {
		HomeFragment f = new HomeFragment();
		return f;
	}
	
	/**
	 * The framework recreates fragments through a public no-argument constructor, so this must
	 * stay public and empty of required arguments.
	 */
	public HomeFragment(){
		
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	
	/**
	 * The pager can report visibility before onCreateView has run, and mTimePicker stays null
	 * until then; the null check keeps the refresh from touching views that do not exist yet.
	 */
	@Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        Log.i("HomeFragment", "Visible: " + Boolean.toString(isVisibleToUser));
        if(isVisibleToUser){
        	if(mTimePicker!=null){
        		getActivity().getActionBar().setSubtitle("");
        		setHoraAtual();
    	        setUltimoRegistro(null);
        	}
        }
    }
	
	@Override
	public void onResume() {
		super.onResume();
		Log.i("HomeFragment", "onResume ");
		// Re-reads the picker time and the latest record so the screen reflects changes made
		// elsewhere while the fragment was paused.
		setHoraAtual();
        setUltimoRegistro(null);
	}
	
	@Override
	public void onDestroy() {
		// Releases the banner created in onCreateView.
		if (adView != null) {
			adView.destroy();
		}
		super.onDestroy();
	}
	
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.activity_home, container, false);
        Log.i("HomeFragment", "onCreateView ");
        
		controlePontoActivity = getActivity();
		
		// ****************************************
		// Adiciona o AD

		// Create the adView
		// A view rebuilt while the fragment lives releases the ad view it had.
		if (adView != null) {
			adView.destroy();
		}
		// The banner is added into the layoutAD container of the inflated layout and asked to load
		// immediately.
		adView = new AdView(controlePontoActivity, AdSize.BANNER,
				MY_AD_UNIT_ID);

		LinearLayout layout = (LinearLayout) v.findViewById(R.id.layoutAD);
		// Add the adView to it
		layout.addView(adView);
		// Initiate a generic request to load it with an ad
		adView.loadAd(new AdRequest());
		

		btnRegistrar = (Button) v.findViewById(R.id.btnHomeRegistrar);
		btnIntervalo = (Button) v.findViewById(R.id.btnHomeIntervalo);
		txtValorHomeEntrada = (TextView) v
				.findViewById(R.id.txtValorHomeEntrada);
		txtValorHomeSaida = (TextView) v.findViewById(R.id.txtValorHomeSaida);
		txtLabelHomeIntervalos = (TextView) v
				.findViewById(R.id.txtLabelHomeIntervalos);
		txtValorHomeIntervalos = (TextView) v
				.findViewById(R.id.txtValorHomeIntervalos);
		txtValorPrevisaoSaida = (TextView) v.findViewById(R.id.txtValorPrevisaoSaida);
		mTimePicker = (TimePicker) v.findViewById(R.id.TimePicker1);
        mTimePicker.setIs24HourView(true);
		
		btnRegistrar.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				realizarRegistro();
			}
		});

		btnIntervalo.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				realizarIntervalo();
			}
		});
		
        // Fills the picker and the labels once the views are bound; both methods dereference the
        // fields set just above.
        setHoraAtual();
        setUltimoRegistro(null);

        return v;
    }
    
    /**
     * Toggles a break on the open record: it ends the last break if that break has no end yet, or
     * else starts a new one. It needs an open record, and the break time must come after its
     * entry.
     */
    private void realizarIntervalo(){
		try {
			Registro reg = GenericActivity.controlePontoDataSource
					.getUltimoRegistro();
			// Builds today's date with the picker's hour and minute and zeroes seconds and
			// milliseconds; picker 12:30 gives today 12:30:00.000, so comparisons work to the
			// minute.
			Calendar data = Calendar.getInstance();
            data.set(Calendar.HOUR_OF_DAY, mTimePicker.getCurrentHour());
            data.set(Calendar.MINUTE, mTimePicker.getCurrentMinute());
			data.set(Calendar.SECOND, 0);
			data.set(Calendar.MILLISECOND, 0);
			// With no record, or a record whose exit is already set, there is no open shift to
			// take a break in.
			if (reg == null || reg.getDataSaida() != null) {
				Toast t = Toast
						.makeText(
								getActivity().getApplicationContext(),
								getText(R.string.mensagem_erro_registrar_intervalo),
								Toast.LENGTH_LONG);
				t.show();
			} else {
				// A break at or before the entry is rejected; with entry 08:00, a picker at 08:00
				// fails because the check uses less-or-equal.
				if (data.getTimeInMillis() <= reg.getDataEntrada()
						.getTimeInMillis()) {
					Toast t = Toast
							.makeText(
									getActivity().getApplicationContext(),
									getText(R.string.mensagem_erro_intervalo_data_menor_igual_entrada_ponto),
									Toast.LENGTH_LONG);
					t.show();
				} else {
					boolean inicioIntervalor = true;
					List<Intervalo> intervalos = reg.getIntervalos();
					Intervalo intervaloIncluir = null;
					// With no breaks yet, or when the last break is closed, a new Intervalo is
					// made with id 0, start data and no end. When the last break is still open,
					// that break is closed with data instead.
					if (intervalos != null && intervalos.size() > 0) {
						Intervalo ultimoIntervalo = intervalos.get(intervalos
								.size() - 1);
						if (ultimoIntervalo != null) {
							if (ultimoIntervalo.getDataFinal() == null) {
								inicioIntervalor = false;
								intervaloIncluir = ultimoIntervalo;
								intervaloIncluir.setDataFinal(data);

							} else {
								// Nova data inicial
								inicioIntervalor = true;
								intervaloIncluir = new Intervalo(0, data, null,
										reg.getId());

							}

						} else {
							Toast t = Toast
									.makeText(
											getActivity()
													.getApplicationContext(),
											getText(R.string.mensagem_erro_lendo_ultimo_intervalo),
											Toast.LENGTH_LONG);
							t.show();
						}
					} else {
						inicioIntervalor = true;
						intervaloIncluir = new Intervalo(0, data, null,
								reg.getId());
					}

					// New breaks are inserted and closed ones updated, and the in-memory list on
					// reg is changed to match. That lets setUltimoRegistro(reg) show the result
					// without reading the record again.
					if (inicioIntervalor) {
						GenericActivity.controlePontoDataSource
								.IncluirIntervalo(intervaloIncluir);
						reg.getIntervalos().add(intervaloIncluir);
					} else {
						GenericActivity.controlePontoDataSource
								.salvarIntervalo(intervaloIncluir);
						reg.getIntervalos().set(reg.getIntervalos().size() - 1,
								intervaloIncluir);
					}
					setUltimoRegistro(reg);
					ControlePontoAPP.setRecarregaListViewPontosMensal(true);
					// Realiza o backup
					GenericActivity.RealizarBackup(getActivity()
							.getApplicationContext());

				}
			}
		} catch (ExcecaoSalvandoIntervalo ex) {
			// Save errors show their own message; any other failure shows the generic break error
			// with the exception text appended.
			Toast t = Toast
					.makeText(getActivity().getApplicationContext(),
							ex.getMessage(), Toast.LENGTH_LONG);
			t.show();
		} catch (Exception ex) {
			Toast t = Toast
					.makeText(
							getActivity().getApplicationContext(),
							getText(R.string.mensagem_erro_registrar_intervalo)+ " --> " + ex.getMessage(),
							Toast.LENGTH_LONG);
			t.show();
		}    	
    }


	/**
	 * Clocks in when there is no open record, or clocks out the open one. A new record has its
	 * work settings copied from configuracoesGerias for the weekday of the picked date. A closing
	 * record takes them again for the weekday of its entry date.
	 */
	private void realizarRegistro(){
			Registro reg = GenericActivity.controlePontoDataSource.getUltimoRegistro();
			Calendar data = Calendar.getInstance();
            data.set(Calendar.HOUR_OF_DAY, mTimePicker.getCurrentHour());
            data.set(Calendar.MINUTE, mTimePicker.getCurrentMinute());
			data.set(Calendar.SECOND, 0);
			data.set(Calendar.MILLISECOND, 0);
			if (reg == null || reg.getDataSaida() != null) {

				try {
					// The entry is stamped twice: with the picked time, and with
					// Calendar.getInstance() as the moment it was recorded. registarEntrada
					// returns the record that is then shown.
					reg = new Registro(0, data, Calendar.getInstance(), null, null,
							false, false, "", false, false, false, 0, 0, 0, false,
							GenericActivity.configuracoesGerias
									.getTempoTolerancia(data.get(Calendar.DAY_OF_WEEK)),
							GenericActivity.configuracoesGerias
									.isHorarioFixo(data.get(Calendar.DAY_OF_WEEK)),
							GenericActivity.configuracoesGerias
									.getQuantidadeHorasTrabalhar(data.get(Calendar.DAY_OF_WEEK)),
							GenericActivity.configuracoesGerias
									.getHorarioInicioMinutos(data.get(Calendar.DAY_OF_WEEK)),
							GenericActivity.configuracoesGerias
									.getHorarioFinalMinutos(data.get(Calendar.DAY_OF_WEEK)),
							GenericActivity.configuracoesGerias
									.isIntervaloAutomaricoFixo(data.get(Calendar.DAY_OF_WEEK)),
							GenericActivity.configuracoesGerias
									.getHorarioInicioIntervaloMinutos(data.get(Calendar.DAY_OF_WEEK)),
							GenericActivity.configuracoesGerias
									.getHorarioFinalIntervaloMinutos(data.get(Calendar.DAY_OF_WEEK)), null);

					reg = GenericActivity.controlePontoDataSource
							.registarEntrada(reg,GenericActivity.configuracoesGerias);
				} catch (ExcecaoSalvandoRegistroPonto e) {
					Toast t = Toast.makeText(
							getActivity().getApplicationContext(),
							e.getMessage(), Toast.LENGTH_LONG);
					t.show();
					return;
				}catch (ExcecaoSalvandoIntervalo e) {
					Toast t = Toast.makeText(
							getActivity().getApplicationContext(),
							e.getMessage(), Toast.LENGTH_LONG);
					t.show();
					return;
				}

			} else {

				// Data Saida
				if (reg != null && reg.getDataSaida() != null) {
					Toast t = Toast.makeText(
							getActivity().getApplicationContext(),
							getResources().getText(
									R.string.erro_saida_ja_registrada),
							Toast.LENGTH_SHORT);
					t.show();
					return;
				}

				reg.setDataSaida(data);

				reg.setDataRegistroSaida(Calendar.getInstance());

				// Settings are keyed by the entry's weekday, not the exit's; a shift entered
				// Monday 22:00 and closed Tuesday 02:00 uses Monday's tolerance, hours and
				// intervals.
				reg.setTempoTolerancia(GenericActivity.configuracoesGerias.getTempoTolerancia(reg.getDataEntrada().get(
						Calendar.DAY_OF_WEEK)));
				reg.setQuantidadeHorasTrabalhar(GenericActivity.configuracoesGerias
						.getQuantidadeHorasTrabalhar(reg.getDataEntrada().get(
								Calendar.DAY_OF_WEEK)));

				reg.setHorarioFixo(GenericActivity.configuracoesGerias.isHorarioFixo(reg.getDataEntrada().get(
						Calendar.DAY_OF_WEEK)));
				
				reg.setHorarioInicio(GenericActivity.configuracoesGerias.getHorarioInicioMinutos(reg.getDataEntrada().get(
						Calendar.DAY_OF_WEEK)));
				reg.setHorarioFinal(GenericActivity.configuracoesGerias.getHorarioFinalMinutos(reg.getDataEntrada().get(
						Calendar.DAY_OF_WEEK)));	

				reg.setIntervaloAutomaricoFixo(GenericActivity.configuracoesGerias
						.isIntervaloAutomaricoFixo(reg.getDataEntrada().get(
								Calendar.DAY_OF_WEEK)));				
				reg.setHorarioInicioIntervalo(GenericActivity.configuracoesGerias
						.getHorarioInicioIntervaloMinutos(reg.getDataEntrada().get(
								Calendar.DAY_OF_WEEK)));				
				reg.setHorarioFinalIntervalo(GenericActivity.configuracoesGerias
						.getHorarioFinalIntervaloMinutos(reg.getDataEntrada().get(
								Calendar.DAY_OF_WEEK)));
				
				// Runs after all settings are copied onto reg and before registarSaida, so
				// whatever it sets on reg is saved with the exit.
				GenericActivity.calcularTempoBanco(reg, getActivity()
						.getApplicationContext());

				int registradosSaida = 0;
				try{
					registradosSaida = GenericActivity.controlePontoDataSource
						.registarSaida(reg,GenericActivity.configuracoesGerias);
				}catch(ExcecaoSalvandoRegistroPonto e){
					// On failure the exit fields are cleared again, so reg in memory stays open
					// like the stored row; returning here skips the refresh, reload flag and
					// backup.
					reg.setDataSaida(null);
					reg.setDataRegistroSaida(null);
					Toast t = Toast.makeText(
							getActivity().getApplicationContext(),
							e.getMessage(), Toast.LENGTH_LONG);
					t.show();
					return;	
				}
				// A zero count from registarSaida means nothing was updated, and it is handled
				// like a failed save.
				if (registradosSaida == 0) {
					reg.setDataSaida(null);
					reg.setDataRegistroSaida(null);
					Toast t = Toast.makeText(
							getActivity().getApplicationContext(),
							getResources().getText(
									R.string.erro_saida_nao_atualizada),
							Toast.LENGTH_SHORT);
					t.show();

					return;
				}
			}
			setUltimoRegistro(reg);
			ControlePontoAPP.setRecarregaListViewPontosMensal(true);
			GenericActivity.RealizarBackup(getActivity().getApplicationContext());
	}
	    
	/**
	 * Shows or hides the break controls according to GenericActivity.exibeIntervalo, which is
	 * given today's fixed-hours and automatic-break settings.
	 */
	private void verificarExibirIntervalo(){
		exibeIntervalo = GenericActivity.exibeIntervalo(GenericActivity.configuracoesGerias
				.isHorarioFixo(Calendar.getInstance().get(Calendar.DAY_OF_WEEK)),
				GenericActivity.configuracoesGerias
						.isIntervaloAutomaricoFixo(Calendar.getInstance().get(
								Calendar.DAY_OF_WEEK)));
		// Exibe ou esconde a opção de intervalo

		if (exibeIntervalo) {
			btnIntervalo.setVisibility(View.VISIBLE);
			txtLabelHomeIntervalos.setVisibility(View.VISIBLE);
			txtValorHomeIntervalos.setVisibility(View.VISIBLE);
		} else {
			btnIntervalo.setVisibility(View.GONE);
			// This runs before setUltimoRegistro clears the fields, so the text checked here is
			// whatever the previous refresh left. With breaks hidden, the list stays visible only
			// if it held text.
			if (txtValorHomeIntervalos.getText().toString().trim()
					.equals("")) {
				txtLabelHomeIntervalos.setVisibility(View.GONE);
				txtValorHomeIntervalos.setVisibility(View.GONE);
			} else {
				txtLabelHomeIntervalos.setVisibility(View.VISIBLE);
				txtValorHomeIntervalos.setVisibility(View.VISIBLE);
			}
		}	
	}
	
	/**
	 * Redraws the screen from reg, or from the latest stored record when reg is null; callers that
	 * just saved pass their own reg. It also sets GenericActivity.flagEntrar, which is true when
	 * the next action is a clock-in.
	 */
	private void setUltimoRegistro(Registro reg) {

		if (reg == null) {
			reg = GenericActivity.controlePontoDataSource.getUltimoRegistro();
		}

		verificarExibirIntervalo();

		// All values are cleared first, so nothing from a previous record remains when a field has
		// no new value.
		txtValorHomeEntrada.setText("");
		txtValorHomeSaida.setText("");
		txtValorPrevisaoSaida.setText("");
		txtValorHomeIntervalos.setText("");		
		
		if (reg != null) {
			List<Intervalo> intervalos = reg.getIntervalos();
			txtValorHomeEntrada.setText(Util.formatarData(
					reg.getDataEntrada(),
					controlePontoActivity.getApplicationContext()) + " "
					+ Util.formatarHora(
							reg.getDataEntrada(),
							controlePontoActivity.getApplicationContext()));

			if (reg.getDataSaida() != null) {
				txtValorHomeSaida.setText(Util.formatarData(
						reg.getDataSaida(),
						controlePontoActivity.getApplicationContext())
						+ " "
						+ Util.formatarHora(
								reg.getDataSaida(),
								controlePontoActivity
										.getApplicationContext()));
				// A closed record means the next action is a new entry, and breaks cannot be
				// started until then.
				GenericActivity.flagEntrar = true;
				btnRegistrar.setText(getResources().getText(R.string.home_entrar));
				btnIntervalo.setText(getResources().getText(R.string.home_intervalo_iniciar));
				btnIntervalo.setEnabled(false);
			} else {
				if(reg.getDataPrevisaoSaida()!=null){
					String result = String.format(getResources().getText(R.string.home_previsao_saida).toString(), Util.formatarDataHora( reg.getDataPrevisaoSaida(),controlePontoActivity.getApplicationContext()));
					txtValorPrevisaoSaida.setText( result );
				}
				btnRegistrar.setText(getResources().getText(R.string.home_sair));
				GenericActivity.flagEntrar = false;
				// While a break is open, clocking out is disabled, so a shift cannot close with a
				// break still running; ending the break enables it again.
				if(exibeIntervalo){
					if (intervalos != null && intervalos.size() > 0) {
						Intervalo ultimoIntervalo = intervalos.get(intervalos.size() - 1);
						if (ultimoIntervalo != null) {
							if (ultimoIntervalo.getDataFinal() == null) {
								btnIntervalo.setText(getResources().getText(R.string.home_intervalo_finalizar));
								btnIntervalo.setEnabled(true);
								btnRegistrar.setEnabled(false);
							}else{
								btnIntervalo.setText( getResources().getText(R.string.home_intervalo_iniciar));
								btnIntervalo.setEnabled(true);
								btnRegistrar.setEnabled(true);
							}
						}else {
							
							Toast t = Toast
									.makeText(
											getActivity()
													.getApplicationContext(),
											getText(R.string.mensagem_erro_lendo_ultimo_intervalo),
											Toast.LENGTH_LONG);
							t.show();
						}				
					} else {
						btnIntervalo.setText(getResources().getText(R.string.home_intervalo_iniciar));
						btnIntervalo.setEnabled(true);
						btnRegistrar.setEnabled(true);
						txtValorHomeIntervalos.setText(""); 
					}	
				}
				else{
					txtLabelHomeIntervalos.setVisibility(View.GONE);
					txtValorHomeIntervalos.setVisibility(View.GONE);
				}		
			}
			// Each break is listed on its own line as "start - end"; an open break has an empty
			// end because getDataFinal(Context) returns "" for a null end.
			if (intervalos != null && intervalos.size() > 0) {
				String intervalosString = "";
				for (Intervalo interv : intervalos) {
					if (interv != null) {
						if (!intervalosString.equals("")) {
							intervalosString += System
									.getProperty("line.separator");
						}
						String datai = interv
								.getDataInicio(controlePontoActivity
										.getApplicationContext());
						String dataf = interv.getDataFinal(controlePontoActivity
								.getApplicationContext());

						if (datai.trim().length() == 18 || datai.trim().length() == 15) {
							dataf = " " + dataf.trim();
						}

						intervalosString += datai + " - " + dataf;

					}
				}
				txtValorHomeIntervalos.setText(intervalosString);
			}

		} else {
			// With no record at all the only possible action is clocking in, so the break button
			// is disabled.
			if(exibeIntervalo){
				btnIntervalo.setEnabled(false);
				txtValorHomeIntervalos.setText("");
			}
			btnRegistrar.setText(getResources().getText(R.string.home_entrar));			
		}
	}
	
	/**
	 * Presets the picker to now plus getDiferencaPonto minutes; Calendar.add carries into the hour
	 * and day, so 23:50 with 15 minutes shows 00:05. Only hour and minute reach the picker.
	 */
	private void setHoraAtual(){
		int minutos = GenericActivity.configuracoesGerias.getDiferencaPonto();
		Calendar cal = Calendar.getInstance();
		cal.setTime(new Date());
		cal.add(Calendar.MINUTE, minutos);
        mTimePicker.setCurrentHour(cal.get(Calendar.HOUR_OF_DAY));
        mTimePicker.setCurrentMinute(cal.get(Calendar.MINUTE));

	}
}
