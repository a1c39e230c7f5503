/*
 * Preference screen loaded from R.xml.preferences into the file named by
 * GenericActivity.PREFS_NAME. It rejects a value for the hour-difference setting that is not an
 * integer. onCreate names the preferences file before adding the resource, so the fields read and
 * write that file. The hour-difference field then sends each change to onPreferenceChange, which
 * can refuse it.
 */
package org.lornevio.controleponto;

import android.os.Bundle;
import android.preference.EditTextPreference;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.widget.Toast;

public class ConfiguracoesFragment extends PreferenceFragment implements Preference.OnPreferenceChangeListener{

	  EditTextPreference mPreferenceDiferencaHora;
	
	  /**
	   * Create a new instance of ConfiguracoesFragment, providing "num"
	   * as an argument.
	   */
	  static ConfiguracoesFragment newInstance(int num) {
		  ConfiguracoesFragment f = new ConfiguracoesFragment();

	      // Supply num input as an argument.
	      Bundle args = new Bundle();
	      args.putInt("num", num);
	      f.setArguments(args);

	      return f;
	  }

	@Override
	public void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	    getPreferenceManager().setSharedPreferencesName(GenericActivity.PREFS_NAME);
	    addPreferencesFromResource(R.xml.preferences);

	   
	    mPreferenceDiferencaHora = (EditTextPreference) findPreference(getResources().getText(R.string.preference_diferenca_hora_key));
	    mPreferenceDiferencaHora.setOnPreferenceChangeListener(this);
	    
	}

	@Override
	public boolean onPreferenceChange(Preference preference, Object newValue) 
	{
		boolean retorno = true;
		
		// Verificar se o campo de diferença de hora é apenas um numero.
		if (preference.getKey().equals(getResources().getText(R.string.preference_diferenca_hora_key)))
		{
			try {
				// parseInt accepts an optional sign, so "-3" and "+2" pass, while "1.5" or "abc"
				// show the toast and are not saved because false is returned.
				Integer.parseInt((String)newValue);
			}
			catch (NumberFormatException e)
			{
				Toast t = Toast.makeText(getActivity().getApplicationContext(), 
						getResources().getText(R.string.preference_diferenca_hora_invalido_messagem), 
						Toast.LENGTH_SHORT);
				t.show();
				retorno = false;
			}
				
		}
		
		return retorno;
	}
	
}
