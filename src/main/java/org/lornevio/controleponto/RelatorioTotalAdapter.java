/*
 * Fills list rows with one RelatorioTotal per row: the year, the worked time and the bank hours.
 * The constructor reads the theme's primary text color once. Each getView call then reuses or
 * builds the row, formats the three values through Util, and turns the bank-hours text red when
 * the value is negative. It also sets the column widths from the current display width.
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

public class RelatorioTotalAdapter  extends ArrayAdapter<RelatorioTotal> {

	Context context;
	RelatorioTotal data[] = null;
	int layoutResourceId;
	int textColor;
	
    public RelatorioTotalAdapter(Context context, int layoutResourceId,
            RelatorioTotal[] data) {
        super(context, layoutResourceId, data);
        	
        this.layoutResourceId = layoutResourceId;
        this.context = context;
        this.data = data;

		//get text color for layout
		int[] attrs = new int[] { android.R.attr.textColorPrimary };
		TypedArray ta = context.obtainStyledAttributes(attrs);
		// Black is the fallback when the theme has no textColorPrimary. The TypedArray must be
		// recycled once it has been read.
		textColor = ta.getColor(0, Color.BLACK);
		ta.recycle();

    }
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        RelatorioTotal relatorioTotal = getItem(position);

        if (convertView == null) {
            // A new row is a LinearLayout that the layout is inflated into, with attach set to
            // true. The findViewById calls below search through this wrapper.
            LinearLayout linhaView = new LinearLayout(context);
            LayoutInflater vi;
            vi = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            vi.inflate(layoutResourceId, linhaView, true);
            convertView = linhaView;
        }

        TextView txtPontosAnualAno = (TextView) convertView.findViewById(R.id.txtPontosAnualAno);
        TextView txtPontosAnualTempoTrabalhado = (TextView) convertView.findViewById(R.id.txtPontosAnualTempoTrabalhado);
        TextView txtPontosAnualHorasBanco = (TextView) convertView.findViewById(R.id.txtPontosAnualHorasBanco);

		// set default text color
		txtPontosAnualHorasBanco.setTextColor(textColor);
		if(relatorioTotal.getHorasBanco() < 0) {
			txtPontosAnualHorasBanco.setTextColor(Color.RED);		
		}

        txtPontosAnualAno.setText(Util.PrimeiraLetraMaiuscula(relatorioTotal.getAno()+""));
        txtPontosAnualTempoTrabalhado.setText(Util.formatarHumanTimeHHmm(relatorioTotal.getHorasTrabalhadas(), false, false,"-" ));
        // Zero prints "-". Bank hours carry a sign: -5400000 ms becomes "-01:30".
        txtPontosAnualHorasBanco.setText(Util.formatarHumanTimeHHmm(relatorioTotal.getHorasBanco(), true, false, "-"));


        WindowManager wm = (WindowManager) parent.getContext().getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
       	Point size = new Point();
        display.getSize(size);
        int width = size.x;
        
        // Widths are percentages of the display width, which is measured on each call. A 1080 px
        // display gives 216, 216 and 864 px.
        txtPontosAnualHorasBanco.setWidth(width*20/100);
        txtPontosAnualTempoTrabalhado.setWidth(width*20/100);
        txtPontosAnualAno.setWidth(width*80/100);

        return convertView;
    }
}
