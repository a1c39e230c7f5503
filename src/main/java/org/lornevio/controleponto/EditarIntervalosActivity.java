package org.lornevio.controleponto;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.List;

/**
 * Lists the intervals of the punch being edited (the edit copy, changed in place). "Incluir" opens
 * NovoIntervalo, and the selected rows can be deleted. Nothing is written here: the editor's
 * Salvar stores the intervals.
 */
public class EditarIntervalosActivity extends GenericActivity {

	private ListView listIntervalos;
	private ArrayAdapter<Intervalo> intervalosAdapter;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_intervalos);
		actionBar.setDisplayHomeAsUpEnabled(true);

		final List<Intervalo> intervalos = ControlePontoAPP.getListaRegistroEditar().getRegistro().getIntervalos();
		intervalosAdapter = new ArrayAdapter<Intervalo>(this, R.layout.linha_intervalo, intervalos) {
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				if (convertView == null) {
					convertView = ((LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE))
							.inflate(R.layout.linha_intervalo, parent, false);
				}
				Intervalo intervalo = getItem(position);
				((TextView) convertView.findViewById(R.id.DataInicio)).setText(intervalo.getDataInicio(getContext()));
				((TextView) convertView.findViewById(R.id.DataFim)).setText(intervalo.getDataFinal(getContext()));
				// An open interval has no length yet.
				((TextView) convertView.findViewById(R.id.TotalHoras)).setText(intervalo.getDataFinal() == null ? ""
						: Util.formatarHumanTimeHHmm(intervalo.getDataFinal().getTimeInMillis()
								- intervalo.getDataInicio().getTimeInMillis(), false, false, ""));
				return convertView;
			}
		};

		listIntervalos = (ListView) findViewById(R.id.listIntervalos);
		listIntervalos.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
		listIntervalos.setAdapter(intervalosAdapter);
		listIntervalos.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				exibirSelecionados();
			}
		});
		exibirSelecionados();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Shows an interval that NovoIntervalo has just added. The list is sorted again, so the marks,
		// kept by position, would stand on other intervals.
		listIntervalos.clearChoices();
		intervalosAdapter.notifyDataSetChanged();
		exibirSelecionados();
	}

	/**
	 * Shows in the action bar how many intervals are selected.
	 */
	private void exibirSelecionados() {
		int selecionados = listIntervalos.getCheckedItemCount();
		if (selecionados == 0) {
			actionBar.setSubtitle(R.string.mensagem_selecione_itens);
		} else if (selecionados == 1) {
			actionBar.setSubtitle(R.string.mensagem_um_item_selecionado);
		} else {
			actionBar.setSubtitle(selecionados + " " + getString(R.string.mensagem_itens_selecionado));
		}
	}

	/**
	 * Removes the selected intervals from the edit copy, from the last position to the first.
	 */
	private void excluirSelecionados() {
		SparseBooleanArray selecionados = listIntervalos.getCheckedItemPositions();
		if (listIntervalos.getCheckedItemCount() == 0) {
			Toast.makeText(getApplicationContext(), getText(R.string.mensagem_editar_intervalo_nada_selecionado_excluir),
					Toast.LENGTH_SHORT).show();
			return;
		}
		List<Intervalo> intervalos = ControlePontoAPP.getListaRegistroEditar().getRegistro().getIntervalos();
		for (int i = intervalos.size() - 1; i >= 0; i--) {
			if (selecionados.get(i)) {
				intervalos.remove(i);
			}
		}
		ControlePontoAPP.setAlterouIntervalo(true);
		listIntervalos.clearChoices();
		intervalosAdapter.notifyDataSetChanged();
		exibirSelecionados();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.menu_editar_intervalo, menu);
		getMenuInflater().inflate(R.menu.menu_editar_intervalo_selecionado, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case android.R.id.home:
				onBackPressed();
				break;
			case R.id.menu_edt_intervalo_novo:
				startActivity(new Intent(this, NovoIntervalo.class));
				break;
			case R.id.menu_edt_intervalo_excluir_selecionado:
				excluirSelecionados();
				break;
			default:
				return super.onOptionsItemSelected(item);
		}
		return true;
	}
}
