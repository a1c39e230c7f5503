/*
 * Builds a semicolon-separated report of time-clock records and writes it to a file in a
 * "RegistrosPonto" folder on external storage, optionally attaching it to an email through a
 * chooser. The value mes == 0 selects annual mode everywhere: it picks the file name, the
 * generator (one row per month) and the email body, while any other value produces a monthly
 * report with one row per day. exportarCSV returns the written File or null, and enviarEmailCSV
 * relies on that null to stop before building an intent. Records, configuration and period bounds
 * come from static members of GenericActivity, so its data source must be ready before either
 * public method is called.
 */
package org.lornevio.controleponto;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * Holds no state of its own; every method works only from its arguments and GenericActivity's
 * static data.
 */
public class ExportarCSV {

     /**
     * 
     * @param c Context
     * @return arquivo gerado, ou null se não for possível escrever no armazenamento externo
     */
    public File exportarCSV(int ano, int mes, Context c) {
    	
    	// The name comes from a fixed string resource, so each export of the same kind overwrites
    	// the previous file, since FileOutputStream without append truncates it.
    	String nomeArquivo = "";
    	if (mes == 0){
    	     nomeArquivo = c.getResources().getText(R.string.email_nome_arquivo_anual).toString();
    	}else{
    		 nomeArquivo = c.getResources().getText(R.string.email_nome_arquivo_mensal).toString();
    	}
    	
   	    File file = null;
    	File root = Environment.getExternalStorageDirectory();
        // An unwritable storage root, or a file that can't be opened or written, yields null
        // after a toast.
        if (root.canWrite()){
            File dir = new File(root.getAbsolutePath() + "/RegistrosPonto");
            // The result of mkdirs is ignored; if the folder can't be created, the failure
            // surfaces as the FileOutputStream exception below.
            dir.mkdirs();
            file = new File(dir, nomeArquivo);
            FileOutputStream out = null;
            try {
                // Opening is kept apart from writing so an open failure can return before the
                // second try, when no stream exists to close.
                out = new FileOutputStream(file);
            } catch (Exception e) {
                e.printStackTrace();
                Toast.makeText(c, c.getResources().getText(R.string.mensagem_erro_escrever_arquivo), Toast.LENGTH_SHORT).show();
                return null;
            }
            try {
            	String csv = null;
            	if (mes == 0){
       				csv = gerarCSVAnual(ano, ";", c);
       			}else{
       				csv = gerarCSVMensal(ano, mes , ";", c);
       			}
                // The text is encoded as ISO-8859-1, which holds the Portuguese accents;
                // characters outside that charset are replaced during encoding.
                out.write(csv.getBytes("ISO-8859-1"));
            } catch (IOException e) {
                e.printStackTrace();
                Toast.makeText(c, c.getResources().getText(R.string.mensagem_erro_escrever_arquivo), Toast.LENGTH_SHORT).show();
                // Clearing the reference makes a failed write look the same to callers as an
                // unwritable storage root.
                file = null;
            } finally {
                // The close runs whether or not writing succeeded; a close failure is only logged
                // and does not change the returned file.
                if (out != null) {
                    try {
                    	out.close();
                    } catch (IOException e1) {
                        e1.printStackTrace();
                    }
                }
            }
        }else{
        	Toast.makeText(c, c.getResources().getText(R.string.mensagem_erro_escrever_arquivo), Toast.LENGTH_SHORT).show();
        }
        
        return file;
    }

    /**
     * Exportar Arquivo CSV via email
     */
    public void enviarEmailCSV(String email, int ano, int mes, Context c){
			
    	// A null here means exportarCSV has already shown its error toast, so nothing more is
    	// done.
    	File file = exportarCSV(ano, mes, c);
    	
    	 if (file != null){
			 Uri uri = Uri.fromFile(file);

		     //Disparar o intent
		     Intent emailIntent = new Intent(Intent.ACTION_SEND);
		     emailIntent.setType("plain/text");
		     // A blank address adds no EXTRA_EMAIL at all, rather than an empty recipient.
		     if(!email.trim().equals("")){
		            emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL,new String[] { email });
		     }
		     emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, c.getResources().getText(R.string.email_assunto));
			 emailIntent.putExtra(Intent.EXTRA_STREAM, uri);

			 if (mes == 0){
			    emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, c.getResources().getText(R.string.email_corpo_anual) + " " + ano);
		     }else{
		    	// The month is zero-padded, so mes 3 appends " 03/" followed by the year to the
		    	// body text.
		    	emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, c.getResources().getText(R.string.email_corpo_mensal) + " " + String.format("%02d", mes) + "/" + ano);
		     }
		    
			 Intent emailChooser = Intent.createChooser(emailIntent, c.getResources().getText(R.string.mensagem_email));
		
			 // Abrir o seletor em uma nova tarefa
			 emailChooser.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		
			 try{
			      c.startActivity(emailChooser);
			 }catch(ActivityNotFoundException e){
				  Toast.makeText(c, c.getResources().getText(R.string.mensagem_sem_cliente_email_instalado), Toast.LENGTH_SHORT).show();
			 }
    	 }
   }
    
     /**
     * Gera o conteúdo CSV mensal
     * 
     * @param delimitador separador das colunas
     * @return texto CSV
     */
    private String gerarCSVMensal(int ano, int mes, String delimitador, Context c){
    	    // Builds a header row, one row per day of the period and a totals row. Every field,
    	    // including the last, is followed by the delimiter, so each row ends with a trailing
    	    // separator.
    	    String retorno = "";
    	
    	    
    	    Calendar DiaInicial = GenericActivity.getDataInicioPontoMensal(ano, mes);
	    	Calendar DiaFinal = GenericActivity.getDataFinalPontoMensal(ano, mes);
	    	
		    long totalHorasbanco = 0;
	        long totalTrabalhado = 0;
	     
	        // Records are fetched once for the whole month and then matched to each day by
	        // localizarRegistro.
	        List<Registro> registros = GenericActivity.controlePontoDataSource.getRegistrosMes(ano, mes);
	        
	        // The header defines fourteen columns. Each day row must emit the same number, which
	        // is why the branches below pad missing values with empty fields or "-".
	        String cabecalho = c.getResources().getText(R.string.email_cabecalho_dia) + delimitador;
	        cabecalho = cabecalho + c.getResources().getText(R.string.email_cabecalho_data_entrada) + delimitador;
	        cabecalho = cabecalho + c.getResources().getText(R.string.email_cabecalho_hora_entrada) + delimitador;
	        cabecalho = cabecalho + c.getResources().getText(R.string.email_cabecalho_data_saida) + delimitador;
	        cabecalho = cabecalho + c.getResources().getText(R.string.email_cabecalho_hora_saida) + delimitador;	
	        cabecalho = cabecalho + c.getResources().getText(R.string.email_cabecalho_inicio_intervalo) + delimitador;
	        cabecalho = cabecalho + c.getResources().getText(R.string.email_cabecalho_fim_intervalo) + delimitador;
	        cabecalho = cabecalho + c.getResources().getText(R.string.email_cabecalho_tempo_intervalo) + delimitador;	
	        cabecalho = cabecalho + c.getResources().getText(R.string.email_cabecalho_tempo_trabalhado) + delimitador;
	        cabecalho = cabecalho + c.getResources().getText(R.string.email_cabecalho_tempo_banco) + delimitador;		
	        cabecalho = cabecalho + c.getResources().getText(R.string.email_cabecalho_abonar_entrada) + delimitador;
	        cabecalho = cabecalho + c.getResources().getText(R.string.email_cabecalho_abonar_saida) + delimitador;
	        cabecalho = cabecalho + c.getResources().getText(R.string.email_cabecalho_feriado) + delimitador;
	        cabecalho = cabecalho + c.getResources().getText(R.string.email_cabecalho_nota) + delimitador;
       
	        
	        retorno = retorno + cabecalho + "\n";
	        
	        //Fazer um loop com todos os dias do mes selecionado 
	        Calendar dt = (Calendar) DiaInicial.clone();
	        String linha;
		    while (dt.getTimeInMillis() < DiaFinal.getTimeInMillis()) {
		    	linha = "";
			    
		    	//Vamos verificar se tem o registro na lista de pontos
		    	Registro reg = null;
		    	// With no records the lookup is skipped and every day becomes an empty row.
		    	if (!registros.isEmpty()){
		    		reg = GenericActivity.localizarRegistro(registros, dt);
		        }
		    	
		    	// The label is the day of month, plus "/MM" when the configured start day is above
		    	// 1, then the weekday abbreviation in the default locale. Day 5 of March therefore
		    	// gives "05/03(" + weekday + ")" in that case, or "05(" + weekday + ")" otherwise.
		    	linha = linha + String.format("%02d", (dt.get(Calendar.DATE)));
		    	if (GenericActivity.configuracoesGerias.getDiaInicioPonto() > 1){
		           linha = linha + "/" + String.format("%02d", (dt.get(Calendar.MONTH) + 1));
		    	}
		    	linha = linha + "(" + new SimpleDateFormat("E").format(dt.getTime()) + ")" + delimitador;	
		    	
		    	// These are four columns: entry date, entry hour, exit date and exit hour. A
		    	// missing record, or a missing entry or exit, leaves its pair empty so that later
		    	// columns stay aligned.
		    	if (reg != null){
		    		//Data de entrada e de saida
		        	if (reg.getDataEntrada() != null){
		        	  linha = linha + Util.formatarData(reg.getDataEntrada(), c) + delimitador;	
		        	  linha = linha + Util.formatarHora(reg.getDataEntrada(), c) + delimitador;
		        	}else{
		        	  linha = linha + delimitador + delimitador;
		        	}
		        	if (reg.getDataSaida() != null){
			          linha = linha + Util.formatarData(reg.getDataSaida(), c) + delimitador;
			          linha = linha + Util.formatarHora(reg.getDataSaida(), c) + delimitador;
			        }else{
		        	  linha = linha + delimitador + delimitador;
		        	}
		    	}else{
		    	  linha = linha + delimitador + delimitador + delimitador + delimitador;
		    	}
		    	
		    	//Intervalo de Jornada
		    	long tempoIntervaloMilisegundos = 0;
		    	if (reg != null){
		    	    // With a fixed automatic interval, a single start and end pair comes from the
		    	    // record. Otherwise every interval that has an end is listed, and open
		    	    // intervals are left out of both the text and the summed time.
		    	    if (reg.isIntervaloAutomaricoFixo()){
			
		    	        linha = linha + Util.formatarHora(reg.getHorarioInicioIntervaloCalendar(), c) + delimitador;
		    	        linha = linha + Util.formatarHora(reg.getHorarioFinalIntervaloCalendar(), c) + delimitador;
		    	        
		    	        tempoIntervaloMilisegundos = reg.getHorarioFinalIntervaloCalendar().getTimeInMillis() - reg.getHorarioInicioIntervaloCalendar().getTimeInMillis();
		    	        
		    	    }else{
		    	   		String intervalosEntrada= "";
		    	   		String intervalosdSaida= "";
		    	   		List<Intervalo> intervalos = reg.getIntervalos();
		    	   		if (intervalos != null && intervalos.size() > 0){
		    	   		    for (Intervalo interv : intervalos){
		    	   			    if (interv != null && interv.getDataFinal() != null){
		    	   				    // The first closed interval opens a quoted cell, and later
		    	   				    // ones are preceded by the line separator. Two intervals
		    	   				    // lasting 60 and 15 minutes therefore give two lines inside
		    	   				    // one quoted start cell and one quoted end cell, with 75
		    	   				    // minutes added to tempoIntervaloMilisegundos.
		    	   				    if (intervalosEntrada != ""){
		    	   				     	intervalosEntrada = intervalosEntrada + System.getProperty("line.separator");
		    	   				        intervalosdSaida = intervalosdSaida + System.getProperty("line.separator");
		    	   				    }else{
		    	   					    intervalosEntrada = intervalosEntrada + "\"";
		    	   					    intervalosdSaida = intervalosdSaida + "\"";
		    	   				    }
		    	   				    intervalosEntrada += Util.formatarHora(interv.getDataInicio(), c);  
		    	   			        intervalosdSaida += Util.formatarHora(interv.getDataFinal(), c);
		    	   			        tempoIntervaloMilisegundos += interv.getDataFinal().getTimeInMillis() - interv.getDataInicio().getTimeInMillis();
		    	   			    }	
		    	   		    }
		    	   		    if (intervalosEntrada != ""){
		    	   			   linha = linha + intervalosEntrada + "\"" + delimitador;
		    	   			   linha = linha + intervalosdSaida + "\"" + delimitador;
		    	   		    }else{
		    	   		       // When a record has intervals but none of them is closed, the
		    	   		       // result is "-" in both columns, the same as having no intervals.
		    	   		       linha = linha + "-" + delimitador;
		    	   			   linha = linha + "-" + delimitador;
		    	   		    }
		    	   		}else{
		    	   			linha = linha + "-" + delimitador;
		    	   			linha = linha + "-" + delimitador;
		    	   	    }
		    	    }
		    	}else{
		    	    linha = linha + "-" + delimitador;
		    	    linha = linha + "-" + delimitador;
		    	}
		    	
		    	//Tempo de Intervalo
		    	linha = linha + Util.formatarHumanTimeHHmm(tempoIntervaloMilisegundos, false, false, "-") + delimitador;	
		    
		    	//Tempo Trabalhado
		    	if (reg != null && reg.getDataSaida() != null){
		    	   linha = linha + "\"" + reg.getTempoTrabalhadoStringHHH("-") + "\"" + delimitador;
		    	}else{
					linha = linha + "-" + delimitador;
				}
		    	
		    	//Tempo do Banco
		    	if (reg != null){
		    	   linha = linha + "\"" + reg.getTempoBancoStringHHH(true,"-") + "\"" + delimitador;	
		    	   linha = linha + (reg.isAbonarEntrada()?"S":"N") + delimitador ;
		    	   linha = linha + (reg.isAbonarSaida()?"S":"N") + delimitador ;
		    	   linha = linha + (reg.isFeriado()?"S":"N") + delimitador ;
		    	   if (reg.getNota() != null){
		    	    	// Embedded quotes are doubled, as the CSV convention requires, so a note
		    	    	// that contains quotes remains a single field.
		    	    	linha = linha + "\"" + reg.getNota().replace("\"", "\"\"") + "\"" + delimitador ;
		    	   }
		    	}else{
		    		// Days without a record get empty fields for the bank, the three S/N flags and
		    		// the note.
		    		linha = linha + delimitador + delimitador + delimitador + delimitador + delimitador + delimitador;
		    	}

		    	linha = linha + "\n";
		    	
		    	if(reg != null){	
		           // Totals include every day that has a record, even one without an exit, using
		           // the record's own tempo values.
		           totalHorasbanco = totalHorasbanco + reg.getTempoBanco();
		    	   totalTrabalhado = totalTrabalhado + reg.getTempoTrabalhado();
		    	}

		    	retorno = retorno +  linha;
		    	dt.add(Calendar.DATE, 1);
		    }
		    
		    linha = "";
		    linha = linha + "\n";
		    // The label sits in the first column, and the seven extra delimiters on the next line
		    // leave columns two to eight empty. This places the worked and bank totals under
		    // headers nine and ten.
		    linha = linha + c.getResources().getText(R.string.email_total_nome) + delimitador;

	    	
	    	//Colunas vazias ate os totais
	    	linha = linha + delimitador + delimitador + delimitador + delimitador + delimitador + delimitador + delimitador;
	    	linha = linha + Util.formatarHumanTimeHHmm(totalTrabalhado, true, true, "00:00") + delimitador;	
	    	linha = linha + Util.formatarHumanTimeHHmm(totalHorasbanco, true, true, "00:00") + delimitador;
	    	
	    	linha = linha + delimitador + delimitador;
	    	
		    linha = linha + "\n";
		    retorno = retorno +  linha;
		    
		    return retorno;
    }
    
    /**
     * Builds a header row, one row per month and a totals row, all with the same three columns.
     */
    private String gerarCSVAnual(int ano, String delimitador, Context c){
    	String retorno = "";
    	
	    long totalHorasBanco = 0;
        long totalHorasTrabalhadas = 0;
       
	    
	    String cabecalho = c.getResources().getText(R.string.email_cabecalho_mes) + delimitador;
	    cabecalho = cabecalho + c.getResources().getText(R.string.email_cabecalho_tempo_trabalhado) + delimitador;
	    cabecalho = cabecalho + c.getResources().getText(R.string.email_cabecalho_tempo_banco) + delimitador;
	    	
	    retorno = retorno + cabecalho + "\n"; 
	    
	    String linha = "";
	    
		//Buscar os dados no banco SQLite 
	    List<RelatorioAnual> relatorioAnual  = GenericActivity.controlePontoDataSource.consultarBancoAnual(ano);
	    List<RelatorioAnual> relatorioAnualCompleto  = new ArrayList<RelatorioAnual>();
	    
	    //Verificar se o banco SQLite possui todos os meses
	    if (relatorioAnual.size() < 12){
	    	
	    	// When fewer than 12 months come back, the list is rebuilt in order from 1 to 12 with
	    	// zero-hour entries for the gaps. If only March and July are stored, this gives 12
	    	// rows, ten of them zero. A list of 12 or more is used as returned.
	    	for (int mesAtual = 1 ; mesAtual <= 12 ; mesAtual++){
	    		RelatorioAnual relatEncontrado = Util.localizarRelatorioAnual(relatorioAnual, mesAtual);
	    		if (relatEncontrado  == null){
	    			//Popular lista com os meses faltantes
	    			relatEncontrado = new RelatorioAnual(ano, mesAtual, 0L, 0L);
	    		}
	    		relatorioAnualCompleto.add(relatEncontrado);
	    	}
	    	
	    }else{
	    	relatorioAnualCompleto = relatorioAnual;
	    }
	    
	    //Percorrer todos os meses do ano
		for (int i = 0; i < relatorioAnualCompleto.size(); i++) {
			RelatorioAnual relat = relatorioAnualCompleto.get(i);
    		
			
			linha = linha + Util.PrimeiraLetraMaiuscula(relat.getNomeMesCompleto()) + delimitador;
			linha = linha + Util.formatarHumanTimeHHmm(relat.getHorasTrabalhadas(), false, false, "-") + delimitador;
			linha = linha + Util.formatarHumanTimeHHmm(relat.getHorasBanco(), true, true, "-") + delimitador;
		
			linha = linha + "\n"; 
		  
			// The totals sum the raw values from every row, and filled-in months add zero.
			totalHorasBanco = totalHorasBanco + relat.getHorasBanco();
	    	totalHorasTrabalhadas = totalHorasTrabalhadas + relat.getHorasTrabalhadas(); 	
    	}
		
		linha = linha + "\n";
		linha = linha + c.getResources().getText(R.string.email_total_nome) + delimitador;	
		linha = linha + Util.formatarHumanTimeHHmm(totalHorasTrabalhadas, true, true, "00:00") + delimitador;	
		linha = linha + Util.formatarHumanTimeHHmm(totalHorasBanco, true, true, "00:00") + delimitador;	
		
		linha = linha + "\n";
		
		retorno = retorno + linha; 
    	
    	return retorno;
    }
}
