/*
 * Builds one list row per RelatorioAnual for a ListView. Each row shows the capitalized month
 * name, worked time and bank time, with bank time in red when negative. The primary text color is
 * read from the theme once, in the constructor. getView then reuses or inflates the row, fills its
 * three TextViews and sizes them from the screen width on every call.
 */
package org.lornevio.controleponto;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.Point;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Adapta os dados de Relatorio Anual em um plano da Listview
 *
 */
public class RelatorioAnualAdapter extends ArrayAdapter<RelatorioAnual> {

	Context context;
	int layoutResourceId;
	RelatorioAnual data[] = null;
	int textColor;
	
	public RelatorioAnualAdapter(Context context, int layoutResourceId,	RelatorioAnual[] data) {
		super(context, layoutResourceId, data);
		this.layoutResourceId = layoutResourceId;
		this.context = context;
		this.data = data;
		
		 // define a cor do texto baseado no tema escuro ou claro atual.
        int[] attrs = {android.R.attr.textColorPrimary};
        // Asks the current theme for textColorPrimary and falls back to black if it is not
        // defined. The TypedArray is recycled once the value has been copied into textColor.
        TypedArray typedArray = context.obtainStyledAttributes(attrs);
        textColor = typedArray.getColor(0, Color.BLACK);
        typedArray.recycle();
		
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		View linearReturn = null;

		RelatorioAnual relatorioAnual = getItem(position);

		// Without a recycled view, a new LinearLayout is created and the row layout is inflated
		// into it as a child. Otherwise convertView is cast back to LinearLayout.
		if (convertView == null) {
			
			linearReturn = new LinearLayout(context);
			LayoutInflater vi = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			vi.inflate(layoutResourceId, (LinearLayout) linearReturn, true);
		} else {
			linearReturn = (LinearLayout) convertView;
		}

		TextView txtPontosAnualMes =  (TextView) linearReturn .findViewById(R.id.txtPontosAnualMes);
		TextView txtPontosAnualTempoTrabalhado = (TextView) linearReturn.findViewById(R.id.txtPontosAnualTempoTrabalhado);
		TextView txtPontosAnualHorasBanco = (TextView) linearReturn.findViewById(R.id.txtPontosAnualHorasBanco);

		// The color is reset on every call because a recycled row may still be red from an earlier
		// item with negative bank hours.
		txtPontosAnualHorasBanco.setTextColor(textColor);
		if (relatorioAnual.getHorasBanco() < 0)
		{
			txtPontosAnualHorasBanco.setTextColor(Color.RED);
		}
		
		txtPontosAnualMes.setText(Util.PrimeiraLetraMaiuscula(relatorioAnual.getNomeMesCompleto()));
		// A zero value shows "-". Only the bank column passes true as the second formatting flag.
		txtPontosAnualTempoTrabalhado.setText(Util.formatarHumanTimeHHmm(relatorioAnual.getHorasTrabalhadas(), false, false, "-"));
		txtPontosAnualHorasBanco.setText(Util.formatarHumanTimeHHmm(relatorioAnual.getHorasBanco(), true, false, "-"));

		
		
		/* define o tamanho da textview baseado no tamanho doo device */
		WindowManager wm = (WindowManager) parent.getContext().getSystemService(Context.WINDOW_SERVICE);
		Display display = wm.getDefaultDisplay();
	    Point size = new Point();
		display.getSize(size);
		int width = size.x;

		
		// Widths are percentages of the display width. On a 1080 px wide screen this gives 216,
		// 216 and 864 px.
		txtPontosAnualHorasBanco.setWidth(width * 20 / 100);
		txtPontosAnualTempoTrabalhado.setWidth(width * 20 / 100);
		txtPontosAnualMes.setWidth(width * 80 / 100);

		return linearReturn;
	}

	
	
}
