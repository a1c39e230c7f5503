package org.lornevio.controleponto;

import android.content.Context;
import android.os.Environment;

import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.TimeZone;

/**
 * Static helpers for formatting times, checking intervals and looking up reports.
 */
public class Util {

	/**
	 * Formata um valor em milisegundos como dias ('Nd ') seguidos da hora
	 * 
	 * @param horaMilisegundos Hora em milisegundos
	 * @param incluiSinal Se true inclui sinal ('+' ou '-')
	 * @return String formatada
	 */
	public static String formatarHoraDiaHora(Context cx, long horaMilisegundos, boolean incluiSinal, boolean incluiSinalEntreAspas){
		
		String horasString = "";

		long diasCalc;
		long horasBancoTMP = horaMilisegundos;
		
		// Dias
		diasCalc = (horaMilisegundos/1000)/3600/24;
		if(diasCalc != 0) {
			horasString += diasCalc+"d ";
			horasBancoTMP -= diasCalc*24*3600*1000;
		}
		
		//Horas
		// The remainder is a duration, not an instant, so it is formatted in UTC, where the
		// epoch reads 00:00.
		java.text.DateFormat formatoHora = android.text.format.DateFormat.getTimeFormat(cx);
		formatoHora.setTimeZone(TimeZone.getTimeZone("UTC"));
		String sinal = "";
		if(horaMilisegundos < 0) {
			// The remainder is negated so the calendar gets a non-negative offset. The sign is
			// shown only through sinal.
			horasString += formatoHora.format(getCalendar(-1*horasBancoTMP).getTime());
			if(incluiSinal) sinal = (incluiSinalEntreAspas) ? "(-)" : "-";			
		}
		else {			
			horasString += formatoHora.format(getCalendar(horasBancoTMP).getTime());
			if(incluiSinal) sinal = (incluiSinalEntreAspas) ? "(+)" : "+";
		}
		
		return sinal + horasString; 		
	}

	/**
	 * Obtem um calendário global
	 * 
	 * @return Calendar com a data e hora informadas
	 */
	public static Calendar getCalendar(long dataHoraMilisegundos){
		Calendar c1 = getCalendar();
		c1.setTimeInMillis(dataHoraMilisegundos);
		return c1;
	}
	
	/**
	 * Obtem um calendário global sem data e sem hora
	 * 
	 * @return Calendar zerado
	 */
	public static Calendar getCalendar() {
		// clear() resets every field, so the calendar starts at the epoch rather than at the
		// current time.
		Calendar c1 = GregorianCalendar.getInstance();
		c1.clear();
		return c1;		 
	}
	
	/**
	 * Formata a hora de acordo com os formatos de hora do android
	 *
	 * @param c1
	 * @return String formatada
	 */
	public static String formatarHora(Calendar c1, Context cx){		
		return android.text.format.DateFormat.getTimeFormat(cx).format(c1.getTime());
	}
	
	/**
	 * Formata data para string de acordo com os formatos de data do android
	 *
	 * @param c1
	 * @return String formatada
	 */
	public static String formatarData(Calendar c1, Context cx){		
		return android.text.format.DateFormat.getDateFormat(cx).format(c1.getTime());
	}
	
	/**
	 * Formata data para string de acordo com os formatos de data do android
	 *
	 * @param c1
	 * @return String formatada
	 */
	public static String formatarDataHora(Calendar c1, Context cx){		
		return android.text.format.DateFormat.getDateFormat(cx).format(c1.getTime()) + " " + android.text.format.DateFormat.getTimeFormat(cx).format(c1.getTime());
	}

	
	/**
	 * Hours do not wrap at 24 because days are folded back into the hour count. For example,
	 * 90,060,000 ms (1 day, 1 h, 1 min) gives "25:01".
	 */
	public static String formatarHumanTimeHHmm(long horaMilisegundos, boolean sinal, boolean sinalEntreParentes, String valorQuandoZerado){			
			
		// Only an exact zero returns valorQuandoZerado. A nonzero value under one minute still
		// gives "00:00", with a sign if one was requested.
		if(horaMilisegundos != 0){
			long horaMilisegundosCopy = horaMilisegundos;
			// The arithmetic below uses the magnitude; the sign comes only from strSinal.
			if(horaMilisegundosCopy < 0) horaMilisegundosCopy *= -1;
	
	        long diasCalc;
	        long horasBancoTMP = horaMilisegundosCopy;
	
	        // Calculo dos dias
	        diasCalc = (horaMilisegundosCopy/1000)/3600/24;
	        long horasSomar = 0;
	        if(diasCalc != 0){
	            horasBancoTMP -= ((diasCalc*24)*3600)*1000;
	            horasSomar = diasCalc*24;
	        }
	        long horasBancoLong = (horasBancoTMP/1000)/3600;
	        long minutosBancoLong = (horasBancoTMP - ((horasBancoLong*3600)*1000))/1000/60;
			horasBancoLong += horasSomar;
	
			String strSinal = "";
			if(horaMilisegundos < 0) {
				if(sinal) {
					strSinal = (sinalEntreParentes) ? "(-)" : "-";
				}
			}
			else {
				if(sinal) {
					strSinal = (sinalEntreParentes) ? "(+)" : "+";				
				}
			}
	
			return  strSinal + String.format("%02d", horasBancoLong)+":"+String.format("%02d", minutosBancoLong);
		}
		else {
			return valorQuandoZerado;
		}	
	}
	
	/**
	 * Extrai em horas o tempo em minutos informado.<p>
	 * EX: Com uma entrada de 63 minutos a funcao retorna 1.
	 *
	 * @param minutos - Tempo em minutos para converter.
	 * @return Horas inteiras de acordo com a entrada
	 */
	public static int horasDeTempoEmMinutos(long minutos){
		// The cast truncates toward zero, so -63 gives -1. Likewise, -63 % 60 gives -3.
		return (int) (minutos / 60);
	}

	/**
	 * Extrai em minutos o tempo em minutos informado.<p>
	 * EX: Com uma entrada de 63 minutos a funcao retorna 3.
	 * 
	 * @param minutos Tempo em minutos para converter.
	 * @return Minutos restantes de acordo com a entrada
	 */
	public static int minutosDeTempoEmMinutos(long minutos){
		return (int) (minutos % 60);
	}
		
	/**
	 * Verifica se existe (dentro da lista de intervalos fornecida) algum
	 * intervalo que "atrapalhe" (se intercale) com o novo intervalo fornecido 
	 * 
	 * @param intervalos  Lista de intervalos para verificar se algum intervalo se intercala
	 * @param novoIntervalo   Novo intervalo
	 * @return Verdadeiro se existe intervalo intercalado, falso se não
	 */
	public static boolean existeIntervaloIntervalado(List<Intervalo> intervalos,	Intervalo novoIntervalo) {
		
		// Endpoints are inclusive, so touching intervals count as overlapping. The third test
		// catches a new interval that fully contains an existing one. An empty list returns false.
		boolean retorno=false;

		for (Intervalo interv : intervalos) {			

			//
			//             VVVVVVVVVVVVV               - Novo Intervalo
			// PPPPPPPPPPPPPPPP                        - Intervalo Passado
			//     xxxxxxxxxxxxxxxxxxxxxxxxx           - Intervalo Atual
			//
			// PPPPPPPPPPPPPPPPPPP                     - Intervalo Passado
			//     xxxxxxxxxxxxxxxxxxxxxxxxx           - Intervalo Atual
			//
			//          PPPPPPPPPPPPPPPPPPPPPPP        - Intervalo Passado
			//     xxxxxxxxxxxxxxxxxxxxxxxxx           - Intervalo Atual
			//
			//                 VVVVVVVVVVVVVVVV        - Novo Intervalo
			//     xxxxxxxxxxxxxxxxxxxxxxxxx           - Intervalo Passado
			//
			//                PPPPPPPPPPPPPPPPP        - Intervalo Passado
			//     xxxxxxxxxxxxxxxxxxxxxxxxx           - Intervalo Atual
			//
			if(
					((novoIntervalo.getDataInicio().getTimeInMillis() >= interv.getDataInicio().getTimeInMillis())		
						&& (novoIntervalo.getDataInicio().getTimeInMillis() <= interv.getDataFinal().getTimeInMillis()))		
					|| 
					((novoIntervalo.getDataFinal().getTimeInMillis() >= interv.getDataInicio().getTimeInMillis())		
							&& (novoIntervalo.getDataFinal().getTimeInMillis() <= interv.getDataFinal().getTimeInMillis()))
					|| 
					((interv.getDataInicio().getTimeInMillis() >= novoIntervalo.getDataInicio().getTimeInMillis())		
							&& (interv.getDataInicio().getTimeInMillis() <= novoIntervalo.getDataFinal().getTimeInMillis()))
			){
				retorno = true;
				break;				
			}
		}
		return retorno;
	}
	
	/**
	 * Deixa a primeira letra em maiusculo de uma string. 
	 * 
	 * @param valor String 
	 * @return String formatada
	 */
	public static String PrimeiraLetraMaiuscula(String valor) {
		
		// The text is trimmed and lowercased first, so " ABC" becomes "Abc". A blank input returns
		// an empty string.
		String palavra = valor.trim().toLowerCase();
		
		if(palavra.length()==1)
		{
			palavra = palavra.substring(0, 1).toUpperCase();
		}
		else if (palavra.length()>1)
		{
			palavra = palavra.substring(0, 1).toUpperCase() + palavra.substring(1);
		}
		
		return palavra;
		
	}
	
	
	/**
	 * Returns the first report whose month matches, or null when none does.
	 */
	public static RelatorioAnual localizarRelatorioAnual(
			List<RelatorioAnual> relatorioAnual, int mes) {
		
		RelatorioAnual relatEncontrado = null;
		
		for (RelatorioAnual relat : relatorioAnual) {
			if(relat.getMes()==mes){
				relatEncontrado = relat;
				break;
			}
		}		
		
		return relatEncontrado;
		
	}



    private static final Comparator<Intervalo> sDataInicioComparator = new Comparator<Intervalo>() {
        public int compare(Intervalo interv1, Intervalo interv2) {
            // Comparing directly, rather than returning a long difference cast to int, avoids
            // overflow. Equal start times return 0, and since Collections.sort is stable such
            // entries keep their order.
            return (interv1.getDataInicio().getTimeInMillis() < interv2.getDataInicio().getTimeInMillis()) ? -1 : (interv1.getDataInicio().getTimeInMillis() > interv2.getDataInicio().getTimeInMillis()) ? 1 : 0;
        }
    };

	/**
	 * Ordena os intervalos por data incial
	 *
	 * @param intervalos
	 */
    public static void ordernarIntervalos(List<Intervalo> intervalos) {
        // Sorts the given list in place, ascending by start time.
        Collections.sort(intervalos, sDataInicioComparator);
    }	

    
	/*
	 * Checks if external storage is available for read and write 
	 */
	public boolean isExternalStorageWritable()
	{
	    String state = Environment.getExternalStorageState();
	    // Only a read-write mount counts; a read-only mount returns false.
	    if (Environment.MEDIA_MOUNTED.equals(state)) {
	        return true;
	    }
	    return false;
	}
	
	
	
}
