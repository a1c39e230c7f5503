/*
 * Feeds a ListView from a list of ListaRegistros, one four-column row each: day, punch times, time
 * worked and bank balance. Column widths are set on every bind as fixed shares of the screen
 * width. The bank column uses the theme's primary text color, or red when the balance is negative.
 */
package org.lornevio.controleponto;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.Point;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

/**
 * Adapter class for populating ListView.
 * 
 */
public class ListaPontosAdapter extends BaseAdapter {

	long MILLSECS_PER_DAY = 24 * 60 * 60 * 1000;

	private Context context;

	private List<ListaRegistros> registrosList;

	int resource;
	
	int textColor;

	/**
	 * Initializes a new adapter with the given context, layout resource and items.
	 * 
	 * @param context
	 * @param resource
	 * @param items
	 */
	public ListaPontosAdapter(Context context, int resource,
			List<ListaRegistros> items) {
		this.context = context;
		this.registrosList = items;
		this.resource = resource;
        
		// Resolves the theme's primary text color once, falling back to black, so getView can
		// restore it on recycled rows.
		int[] attrs = new int[] { android.R.attr.textColorPrimary };
		TypedArray ta = context.obtainStyledAttributes(attrs);
		textColor = ta.getColor(0, Color.BLACK);
        ta.recycle();
        
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public int getCount() {
		return registrosList.size();
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public ListaRegistros getItem(int position) {
		return registrosList.get(position);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public long getItemId(int position) {
		// Positions serve as ids, so ids are stable only while the list does not change.
		return position;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		 ListaRegistros listaRegistro = getItem(position);
		 LinearLayout linhaView;
		 

        // New rows wrap the inflated layout inside a fresh LinearLayout, and recycled rows are
        // reused as they are. getView assumes convertView is always one of these LinearLayouts.
        if (convertView == null) {
            linhaView = new LinearLayout(context);
            LayoutInflater vi;
            vi = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            vi.inflate(resource, linhaView, true);
        } else {
            linhaView = (LinearLayout) convertView;
        }

        
        // Widths are integer shares of the display width: 1080 px gives 216, 432, 194 and 194,
        // which leaves about 2% unassigned.
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        int width = size.x;

        TextView txtDia = (TextView)linhaView.findViewById(R.id.txtDia);
        txtDia.setWidth(width*20/100);
        
        TextView txtPonto = (TextView)linhaView.findViewById(R.id.txtPonto);
        txtPonto.setWidth(width*40/100);
        txtPonto.setGravity(Gravity.LEFT);
        
        TextView txtTempoTrabalhado = (TextView)linhaView.findViewById(R.id.txtTempoTrabalhado);
        txtTempoTrabalhado.setWidth(width*18/100);
        txtTempoTrabalhado.setGravity(Gravity.RIGHT);
        
        TextView txtHorasBanco = (TextView)linhaView.findViewById(R.id.txtHorasBanco);
        txtHorasBanco.setWidth(width*18/100);
        txtHorasBanco.setGravity(Gravity.RIGHT);
        
        txtDia.setText(listaRegistro.getDia());
        txtPonto.setText(listaRegistro.getHorasRegistro());
        
        if(listaRegistro.getRegistro()!=null){
        	txtTempoTrabalhado.setText(listaRegistro.getRegistro().getTempoTrabalhadoStringHHH("-"));
        }else{
        	txtTempoTrabalhado.setText("-");
        }

        // The color is reset on each bind because a recycled row may still be red from an earlier
        // negative balance.
        txtHorasBanco.setTextColor(textColor);
        // A missing record or a zero balance shows "-"; only a nonzero balance is formatted, and a
        // negative one turns red.
        if(listaRegistro.getRegistro()!=null && listaRegistro.getRegistro().getTempoBanco()!=0){        	
        	if(listaRegistro.getRegistro().getTempoBanco() < 0)
        	txtHorasBanco.setTextColor(Color.RED);

            txtHorasBanco.setText(listaRegistro.getRegistro().getTempoBancoStringHHH(false,"-"));	
        }else{
        	txtHorasBanco.setText("-");
        }
        
		return linhaView;

	}

 
}
