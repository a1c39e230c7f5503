/*
 * Defines the SQLite schema for the REGISTROS, CONFIGURACOES and INTERVALO tables and their
 * indexes, and builds or migrates the database to version 6. Public column-name constants let
 * other code build queries against the same names. SQLiteOpenHelper calls onCreate on a database
 * with no version, and it runs the DATABASE_CREATE statements in order. For an older database it
 * calls onUpgrade, which starts at the stored version and falls through each later migration step.
 * The Context kept by the constructor is used only by the version-3 step, which also resets a
 * shared-preference flag.
 */
package org.lornevio.controleponto;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class MySQLiteHelper extends SQLiteOpenHelper {
	public static final String DATABASE_NAME = "ControlePonto.db";
	/**
	 * SQLiteOpenHelper compares this number with the version stored in the database file and calls
	 * onUpgrade when this one is higher. Raising it needs a matching case in onUpgrade and a
	 * schema change in the create statements, so new and upgraded databases end up with the same
	 * columns.
	 */
	private static final int DATABASE_VERSION = 6;
	public static final String TABLE_REGISTROS = "REGISTROS";
	public static final String TABLE_CONFIGURACOES = "CONFIGURACOES";
	public static final String TABLE_INTERVALO = "INTERVALO";
	/**
	 * The "_id" name is the key column name that Android's CursorAdapter expects in a cursor.
	 */
	public static final String COLUMN_REGISTROS_ID = "_id";
	public static final String COLUMN_REGISTROS_DATA_ENTRADA = "data_entrada";
	public static final String COLUMN_REGISTROS_DATA_SAIDA = "data_saida";
	public static final String COLUMN_REGISTROS_DATA_REGISTRO_ENTRADA = "data_registro_entrada";
	public static final String COLUMN_REGISTROS_DATA_REGISTRO_SAIDA = "data_registro_saida";
	public static final String COLUMN_REGISTROS_NOTA = "nota"; 
	public static final String COLUMN_REGISTROS_ABONAR_ENTRADA = "abonar_entrada";	
	public static final String COLUMN_REGISTROS_ABONAR_SAIDA = "abonar_saida";	
	public static final String COLUMN_REGISTROS_FERIADO = "feriado";
	public static final String COLUMN_REGISTROS_SEM_INTERVALO = "sem_intervalo";	
	public static final String COLUMN_REGISTROS_INTERVALO_DIFERENCIADO = "intervalo_diferenciado";
	public static final String COLUMN_REGISTROS_TEMPO_INTERVALO_DIFERENCIADO = "tempo_intervalo_diferenciado";			
	public static final String COLUMN_REGISTROS_TEMPO_TRABALHADO = "TEMPO_TRABALHADO";
	public static final String COLUMN_REGISTROS_TEMPO_BANCO = "TEMPO_BANCO";
	public static final String COLUMN_REGISTROS_FALTA = "FALTA";
	public static final String COLUMN_REGISTROS_TEMPO_TOLERANCIA = "TEMPO_TOLERANCIA";
	/**
	 * Holds the same string as COLUMN_CONFIGURACOES_DIFERENCA_PONTO, so the column name is the
	 * same in both tables.
	 */
	public static final String COLUMN_REGISTROS_DIFERENCA_PONTO = "DIFERENCA_PONTO";
	public static final String COLUMN_REGISTROS_HORARIO_FIXO = "HORARIO_FIXO";
	public static final String COLUMN_REGISTROS_QTD_HORAS_TRABALHAR = "QTD_HORAS_TRABALHAR";
	public static final String COLUMN_REGISTROS_HORARIO_INICIO = "HORARIO_INICIO";
	public static final String COLUMN_REGISTROS_HORARIO_FINAL = "HORARIO_FINAL";
	public static final String COLUMN_REGISTROS_INTERVALO_AUTOMATICO = "INTERVALO_AUTOMATICO";
	public static final String COLUMN_REGISTROS_HORARIO_INICIO_INTERVALO = "HORARIO_INICIO_INTERVALO";
	public static final String COLUMN_REGISTROS_HORARIO_FINAL_INTERVALO = "HORARIO_FINAL_INTERVALO";	
	public static final String COLUMN_INTERVALO_ID = "ID_INTERVALO";
	public static final String COLUMN_INTERVALO_DATA_INICIO = "DATA_INICIO";
	public static final String COLUMN_INTERVALO_DATA_FINAL = "DATA_FINAL";
	public static final String COLUMN_INTERVALO_ATIVO = "ATIVO";
	/**
	 * Holds the REGISTROS._id of the record the interval belongs to, as declared by the FOREIGN
	 * KEY clause in CREATE_TABLE_INTERVALOS.
	 */
	public static final String COLUMN_INTERVALO_ID_REGISTRO = "ID_REGISTRO";
	/**
	 * Declared TEXT NOT NULL with no default, so every insert into CONFIGURACOES must supply a
	 * value or SQLite rejects the row.
	 */
	public static final String COLUMN_CONFIGURACOES_DATA_INICIO_CONTROLE = "DATA_INICIO_CONTROLE";
	public static final String COLUMN_CONFIGURACOES_DIFERENCA_PONTO = "DIFERENCA_PONTO";
	public static final String COLUMN_CONFIGURACOES_HORARIO_FIXO_DIAS_UTEIS = "HORARIO_FIXO_DIAS_UTEIS";
	public static final String COLUMN_CONFIGURACOES_TEMPO_TOLERANCIA_DIAS_UTEIS = "TEMPO_TOLERANCIA_DIAS_UTEIS";
	public static final String COLUMN_CONFIGURACOES_QTD_HORAS_TRABALHAR_DIAS_UTEIS = "QTD_HORAS_TRABALHAR_DIAS_UTEIS";
	public static final String COLUMN_CONFIGURACOES_HORARIO_INICIO_DIAS_UTEIS = "HORARIO_INICIO_DIAS_UTEIS";
	public static final String COLUMN_CONFIGURACOES_HORARIO_FINAL_DIAS_UTEIS = "HORARIO_FINAL_DIAS_UTEIS";
	public static final String COLUMN_CONFIGURACOES_INTERVALO_AUTOMATICO_DIAS_UTEIS = "INTERVALO_AUTOMATICO_DIAS_UTEIS";
	public static final String COLUMN_CONFIGURACOES_HORARIO_INICIO_INTERVALO_DIAS_UTEIS = "HORARIO_INICIO_INTERVALO_DIAS_UTEIS";
	public static final String COLUMN_CONFIGURACOES_HORARIO_FINAL_INTERVALO_DIAS_UTEIS = "HORARIO_FINAL_INTERVALO_DIAS_UTEIS";
	public static final String COLUMN_CONFIGURACOES_HORARIO_FIXO_SABADO = "HORARIO_FIXO_SABADO";
	public static final String COLUMN_CONFIGURACOES_TEMPO_TOLERANCIA_SABADO = "TEMPO_TOLERANCIA_SABADO";
	public static final String COLUMN_CONFIGURACOES_QTD_HORAS_TRABALHAR_SABADO = "QTD_HORAS_TRABALHAR_SABADO";
	public static final String COLUMN_CONFIGURACOES_HORARIO_INICIO_SABADO = "HORARIO_INICIO_SABADO";	
	public static final String COLUMN_CONFIGURACOES_HORARIO_FINAL_SABADO = "HORARIO_FINAL_SABADO";
	public static final String COLUMN_CONFIGURACOES_INTERVALO_AUTOMATICO_SABADO = "INTERVALO_AUTOMATICO_SABADO";	
	public static final String COLUMN_CONFIGURACOES_HORARIO_INICIO_INTERVALO_SABADO = "HORARIO_INICIO_INTERVALO_SABADO";
	public static final String COLUMN_CONFIGURACOES_HORARIO_FINAL_INTERVALO_SABADO = "HORARIO_FINAL_INTERVALO_SABADO";
	public static final String COLUMN_CONFIGURACOES_HORARIO_FIXO_DOMINGO = "HORARIO_FIXO_DOMINGO";
	public static final String COLUMN_CONFIGURACOES_TEMPO_TOLERANCIA_DOMINGO = "TEMPO_TOLERANCIA_DOMINGO";
	public static final String COLUMN_CONFIGURACOES_QTD_HORAS_TRABALHAR_DOMINGO = "QTD_HORAS_TRABALHAR_DOMINGO";
	public static final String COLUMN_CONFIGURACOES_HORARIO_INICIO_DOMINGO = "HORARIO_INICIO_DOMINGO";
	public static final String COLUMN_CONFIGURACOES_HORARIO_FINAL_DOMINGO = "HORARIO_FINAL_DOMINGO";
	public static final String COLUMN_CONFIGURACOES_INTERVALO_AUTOMATICO_DOMINGO = "INTERVALO_AUTOMATICO_DOMINGO";
	public static final String COLUMN_CONFIGURACOES_HORARIO_INICIO_INTERVALO_DOMINGO = "HORARIO_INICIO_INTERVALO_DOMINGO";
	public static final String COLUMN_CONFIGURACOES_HORARIO_FINAL_INTERVALO_DOMINGO = "HORARIO_FINAL_INTERVALO_DOMINGO";
	public static final String COLUMN_CONFIGURACOES_FALTA_DIAS_ANTERIORES = "FALTA_DIAS_ANTERIORES";
	/**
	 * Defaults to 1 both here in CREATE_TABLE_CONFIGURACOES and in UpdateV4toVAtual. If one
	 * default changes, the other must match, or new and upgraded databases will differ.
	 */
	public static final String COLUMN_CONFIGURACOES_DIA_INICIO_PONTO_MES = "DIA_INICIO_PONTO_MES";	
	
	/**
	 * Kept only so onUpgrade can open SharedPreferences during the version-3 step.
	 */
	private Context context;
	
	/**
	 * This statement has no IF NOT EXISTS, unlike the other two tables. It runs only from
	 * onCreate, and running it on a database that already has REGISTROS throws. Only the entry
	 * dates are NOT NULL, so a row can exist with its exit columns still null. The flag and time
	 * columns all default to 0, so inserts may leave them out.
	 */
	private static final String CREATE_TABLE_REGISTROS =
			"CREATE TABLE " + TABLE_REGISTROS +
			"(" +
				COLUMN_REGISTROS_ID + " INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, " +
				
				COLUMN_REGISTROS_DATA_ENTRADA + " TEXT NOT NULL, " +
				COLUMN_REGISTROS_DATA_SAIDA + " TEXT, " +
				COLUMN_REGISTROS_DATA_REGISTRO_ENTRADA + " TEXT NOT NULL, " +
				COLUMN_REGISTROS_DATA_REGISTRO_SAIDA + " TEXT, " +
				COLUMN_REGISTROS_NOTA + " TEXT, " +
				COLUMN_REGISTROS_ABONAR_ENTRADA + " INTEGER NOT NULL DEFAULT (0),  "  +
				COLUMN_REGISTROS_ABONAR_SAIDA + " INTEGER NOT NULL DEFAULT (0),"  +
				COLUMN_REGISTROS_FERIADO + " INTEGER NOT NULL DEFAULT (0),"  +
				COLUMN_REGISTROS_SEM_INTERVALO + " INTEGER NOT NULL DEFAULT (0), "  +				
				COLUMN_REGISTROS_INTERVALO_DIFERENCIADO  + " INTEGER NOT NULL DEFAULT (0), " +
				COLUMN_REGISTROS_TEMPO_INTERVALO_DIFERENCIADO + " INTEGER NOT NULL DEFAULT (0), " +
				
				COLUMN_REGISTROS_TEMPO_TRABALHADO + " INTEGER NOT NULL DEFAULT(0), " +
				COLUMN_REGISTROS_TEMPO_BANCO + " INTEGER NOT NULL DEFAULT(0), " +
				COLUMN_REGISTROS_FALTA + " INTEGER NOT NULL DEFAULT(0),  " +
				
				COLUMN_REGISTROS_TEMPO_TOLERANCIA + " INTEGER NOT NULL DEFAULT(0), " +
				COLUMN_REGISTROS_DIFERENCA_PONTO + " INTEGER NOT NULL DEFAULT(0), " +
				COLUMN_REGISTROS_HORARIO_FIXO + " INTEGER NOT NULL DEFAULT(0), " +
				COLUMN_REGISTROS_QTD_HORAS_TRABALHAR + " INTEGER NOT NULL DEFAULT(0), " +
				COLUMN_REGISTROS_HORARIO_INICIO + " INTEGER NOT NULL DEFAULT(0), " +
				COLUMN_REGISTROS_HORARIO_FINAL + " INTEGER NOT NULL DEFAULT(0), " +
				COLUMN_REGISTROS_INTERVALO_AUTOMATICO + " INTEGER NOT NULL DEFAULT(0), " +
				COLUMN_REGISTROS_HORARIO_INICIO_INTERVALO + " INTEGER NOT NULL DEFAULT(0), " +
				COLUMN_REGISTROS_HORARIO_FINAL_INTERVALO + " INTEGER NOT NULL DEFAULT(0)" + 
			"  " +			
				");";
	
	/**
	 * IF NOT EXISTS lets the same statement serve both onCreate and the version-3 migration. ATIVO
	 * defaults to 1, so a new interval row counts as active unless a value is given.
	 */
	private static final String CREATE_TABLE_INTERVALOS = 
			" CREATE TABLE IF NOT EXISTS " + TABLE_INTERVALO + " (" 
			+ COLUMN_INTERVALO_ID + " INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, " 
			+ COLUMN_INTERVALO_DATA_INICIO + " TEXT NOT NULL, " 
			+ COLUMN_INTERVALO_DATA_FINAL + " TEXT, "
			+ COLUMN_INTERVALO_ID_REGISTRO + " INTEGER NOT NULL, "
			+ COLUMN_INTERVALO_ATIVO + " INTEGER DEFAULT(1), "
	        + "FOREIGN KEY(" + COLUMN_INTERVALO_ID_REGISTRO + ") REFERENCES " + TABLE_REGISTROS + "(" + COLUMN_REGISTROS_ID + ")); ";			
	
	/**
	 * Also used by UpdateV3toVAtual. It already includes DIA_INICIO_PONTO_MES, which is why
	 * onUpgrade runs the version-4 step only for databases that were exactly at version 4.
	 */
	private static final String CREATE_TABLE_CONFIGURACOES = 
			 " CREATE TABLE IF NOT EXISTS " + TABLE_CONFIGURACOES + "("
				+ COLUMN_CONFIGURACOES_DATA_INICIO_CONTROLE + " TEXT NOT NULL, "
				+ COLUMN_CONFIGURACOES_DIFERENCA_PONTO + " INTEGER NOT NULL DEFAULT(0), "
				+ COLUMN_CONFIGURACOES_HORARIO_FIXO_DIAS_UTEIS + " INTEGER NOT NULL DEFAULT(0), "
				+ COLUMN_CONFIGURACOES_TEMPO_TOLERANCIA_DIAS_UTEIS + " INTEGER NOT NULL DEFAULT(0), "
				+ COLUMN_CONFIGURACOES_QTD_HORAS_TRABALHAR_DIAS_UTEIS + " INTEGER NOT NULL DEFAULT(0), "
				+ COLUMN_CONFIGURACOES_HORARIO_INICIO_DIAS_UTEIS + " INTEGER NOT NULL DEFAULT(0), "
				+ COLUMN_CONFIGURACOES_HORARIO_FINAL_DIAS_UTEIS + " INTEGER NOT NULL DEFAULT(0), "
				+ COLUMN_CONFIGURACOES_INTERVALO_AUTOMATICO_DIAS_UTEIS + " INTEGER NOT NULL DEFAULT(0), "
				+ COLUMN_CONFIGURACOES_HORARIO_INICIO_INTERVALO_DIAS_UTEIS + " INTEGER NOT NULL DEFAULT(0), "
				+ COLUMN_CONFIGURACOES_HORARIO_FINAL_INTERVALO_DIAS_UTEIS + " INTEGER NOT NULL DEFAULT(0), "
				+ COLUMN_CONFIGURACOES_HORARIO_FIXO_SABADO + " INTEGER NOT NULL DEFAULT(0), "
				+ COLUMN_CONFIGURACOES_TEMPO_TOLERANCIA_SABADO + " INTEGER NOT NULL DEFAULT(0), "
				+ COLUMN_CONFIGURACOES_QTD_HORAS_TRABALHAR_SABADO + " INTEGER NOT NULL DEFAULT(0), "
				+ COLUMN_CONFIGURACOES_HORARIO_INICIO_SABADO + " INTEGER NOT NULL DEFAULT(0), "
				+ COLUMN_CONFIGURACOES_HORARIO_FINAL_SABADO + " INTEGER NOT NULL DEFAULT(0), "
				+ COLUMN_CONFIGURACOES_INTERVALO_AUTOMATICO_SABADO + " INTEGER NOT NULL DEFAULT(0), "
				+ COLUMN_CONFIGURACOES_HORARIO_INICIO_INTERVALO_SABADO + " INTEGER NOT NULL DEFAULT(0), "
				+ COLUMN_CONFIGURACOES_HORARIO_FINAL_INTERVALO_SABADO + " INTEGER NOT NULL DEFAULT(0), "
				+ COLUMN_CONFIGURACOES_HORARIO_FIXO_DOMINGO + " INTEGER NOT NULL DEFAULT(0), "
				+ COLUMN_CONFIGURACOES_TEMPO_TOLERANCIA_DOMINGO + " INTEGER NOT NULL DEFAULT(0), "
				+ COLUMN_CONFIGURACOES_QTD_HORAS_TRABALHAR_DOMINGO + " INTEGER NOT NULL DEFAULT(0), "
				+ COLUMN_CONFIGURACOES_HORARIO_INICIO_DOMINGO + " INTEGER NOT NULL DEFAULT(0), "
				+ COLUMN_CONFIGURACOES_HORARIO_FINAL_DOMINGO + " INTEGER NOT NULL DEFAULT(0), "
				+ COLUMN_CONFIGURACOES_INTERVALO_AUTOMATICO_DOMINGO + " INTEGER NOT NULL DEFAULT(0), "
				+ COLUMN_CONFIGURACOES_HORARIO_INICIO_INTERVALO_DOMINGO + " INTEGER NOT NULL DEFAULT(0), "
				+ COLUMN_CONFIGURACOES_HORARIO_FINAL_INTERVALO_DOMINGO + " INTEGER NOT NULL DEFAULT(0), "			
				+ COLUMN_CONFIGURACOES_FALTA_DIAS_ANTERIORES + " INTEGER NOT NULL DEFAULT(0), "
				+ COLUMN_CONFIGURACOES_DIA_INICIO_PONTO_MES + " INTEGER NOT NULL DEFAULT(1) "			
				+ "); ";
	
	// Ínidices
	private static final String INDEX_INTERVALO_ID = 
			 	" CREATE INDEX  \"ix_intervalo_id\" on "
			 	+ TABLE_INTERVALO
			 	+ "(" + COLUMN_INTERVALO_ID + " ASC); ";			 
	/**
	 * None of the index statements says IF NOT EXISTS, so each one must run only once per
	 * database. Running any of them a second time throws.
	 */
	private static final String INDEX_INTERVALO_REGISTRO = 
			 	" CREATE INDEX  \"ix_intervalo_registro\" on "
			 	+ TABLE_INTERVALO
			 	+ "(" + COLUMN_INTERVALO_ID_REGISTRO + " ASC); ";
	/**
	 * This composite index covers lookups by record and then by interval start. It also serves
	 * queries on ID_REGISTRO alone through its leading column.
	 */
	private static final String INDEX_INTERVALO_REGISTRO_INICIO = 
		 	" CREATE INDEX  \"ix_intervalo_registro_inicio\" on "
		 	+ TABLE_INTERVALO
		 	+ "(" + COLUMN_INTERVALO_ID_REGISTRO + " ASC, " + COLUMN_INTERVALO_DATA_INICIO  + " asc); ";
	
	/**
	 * A unique index on the primary-key column. Creating it fails if duplicate _id values exist.
	 */
	private static final String INDEX_REGISTROS_ID = 
		 	" CREATE UNIQUE INDEX  \"ix_registros_id\" on "
		 	+ TABLE_REGISTROS
		 	+ "(" + COLUMN_REGISTROS_ID + " ASC);";
	
	/**
	 * Speeds up lookups and ordering of records by their entry date.
	 */
	private static final String INDEX_REGISTROS_DATA_ENTRADA = 
			" CREATE INDEX \"ix_data_entrada\" on "
			+ TABLE_REGISTROS
			+ " (" + COLUMN_REGISTROS_DATA_ENTRADA + " ASC);";
	
	
	/**
	 * Statements run in array order. Each index must follow the CREATE TABLE of the table it is
	 * built on, or execSQL throws because the table does not exist yet.
	 */
	private static final String[] DATABASE_CREATE = new String[] { 
					CREATE_TABLE_REGISTROS,
					INDEX_REGISTROS_DATA_ENTRADA,
					CREATE_TABLE_CONFIGURACOES,
					CREATE_TABLE_INTERVALOS,
					INDEX_INTERVALO_REGISTRO,
					INDEX_INTERVALO_REGISTRO_INICIO,
					INDEX_INTERVALO_ID,
					INDEX_REGISTROS_ID};
	
	// sem_intervalo is added by UpdateV2toVAtual, which always runs after this
	private static final String[] UpdateV1toVAtual = new String[] { 
		"alter table " + TABLE_REGISTROS + " add column abonar_entrada integer not null default 0;",
		"alter table " + TABLE_REGISTROS + " add column abonar_saida integer not null default 0;",
		"update " + TABLE_REGISTROS + " set abonar_entrada = justificada, abonar_saida = justificada;"};
	
	/**
	 * The column is added as a nullable integer with no default. On upgraded databases, existing
	 * rows hold NULL here, while freshly created databases declare it NOT NULL DEFAULT 0.
	 */
	private static final String[] UpdateV2toVAtual = new String[] { 
		"alter table " + TABLE_REGISTROS + " add column sem_intervalo integer;"};
	
	// intervalo_diferenciado columns are added by UpdateV5toVAtual, which always runs after this
	private static final String[] UpdateV3toVAtual = new String[] { 
			"alter table " + TABLE_REGISTROS + " add column "
					+ COLUMN_REGISTROS_TEMPO_TRABALHADO
					+ " integer NOT NULL DEFAULT(0);",
			"alter table " + TABLE_REGISTROS + " add column "
					+ COLUMN_REGISTROS_TEMPO_BANCO
					+ " integer NOT NULL DEFAULT(0);",
			"alter table " + TABLE_REGISTROS + " add column "
					+ COLUMN_REGISTROS_FALTA
					+ " integer NOT NULL DEFAULT(0);",
			"alter table " + TABLE_REGISTROS + " add column "
					+ COLUMN_REGISTROS_TEMPO_TOLERANCIA				
					+ " INTEGER NOT NULL DEFAULT(0); ",
			"alter table " + TABLE_REGISTROS + " add column "
					+ COLUMN_REGISTROS_DIFERENCA_PONTO
					+ " INTEGER NOT NULL DEFAULT(0); ",
			"alter table " + TABLE_REGISTROS + " add column "
					+ COLUMN_REGISTROS_HORARIO_FIXO
					+ " INTEGER NOT NULL DEFAULT(0); ",
			"alter table " + TABLE_REGISTROS + " add column "
					+ COLUMN_REGISTROS_QTD_HORAS_TRABALHAR
					+ " INTEGER NOT NULL DEFAULT(0); ",
			"alter table " + TABLE_REGISTROS + " add column "
					+ COLUMN_REGISTROS_HORARIO_INICIO
					+ " INTEGER NOT NULL DEFAULT(0); ",
			"alter table " + TABLE_REGISTROS + " add column "
					+ COLUMN_REGISTROS_HORARIO_FINAL
					+ " INTEGER NOT NULL DEFAULT(0); ",
			"alter table " + TABLE_REGISTROS + " add column "
					+ COLUMN_REGISTROS_INTERVALO_AUTOMATICO
					+ " INTEGER NOT NULL DEFAULT(0); ",
			"alter table " + TABLE_REGISTROS + " add column "
					+ COLUMN_REGISTROS_HORARIO_INICIO_INTERVALO
					+ " INTEGER NOT NULL DEFAULT(0); ",
			"alter table " + TABLE_REGISTROS + " add column "
					+ COLUMN_REGISTROS_HORARIO_FINAL_INTERVALO
					+ " INTEGER NOT NULL DEFAULT(0); ",
			CREATE_TABLE_CONFIGURACOES,
			CREATE_TABLE_INTERVALOS,
			INDEX_INTERVALO_REGISTRO,
			INDEX_INTERVALO_REGISTRO_INICIO,
			INDEX_INTERVALO_ID,
			INDEX_REGISTROS_ID,
			INDEX_REGISTROS_DATA_ENTRADA};
	
	/**
	 * Run only when onUpgrade starts at exactly version 4. For older databases,
	 * CREATE_TABLE_CONFIGURACOES in the version-3 step already adds this column, and adding it
	 * again would throw.
	 */
	private static final String[] UpdateV4toVAtual = new String[] {
		"alter table " + TABLE_CONFIGURACOES + " add column "
				+ COLUMN_CONFIGURACOES_DIA_INICIO_PONTO_MES
				+ " INTEGER NOT NULL DEFAULT(1);"};
	
	/**
	 * Both columns are added with default 0, the same default as in CREATE_TABLE_REGISTROS, so old
	 * rows read as 0 here.
	 */
	private static final String[] UpdateV5toVAtual = new String[] { 
		"alter table " + TABLE_REGISTROS + " add column "
				+ COLUMN_REGISTROS_INTERVALO_DIFERENCIADO  
				+ " integer not null default 0;",
		"alter table " + TABLE_REGISTROS + " add column "
				+ COLUMN_REGISTROS_TEMPO_INTERVALO_DIFERENCIADO
			    + " integer not null default 0;"};
	
	/**
	 * The null factory argument makes SQLiteOpenHelper use its default cursor factory. The
	 * database is opened lazily, so onCreate or onUpgrade runs on the first getReadableDatabase or
	 * getWritableDatabase call, not here.
	 */
	public MySQLiteHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
		this.context = context;
	}

	@Override
	public void onCreate(SQLiteDatabase database) {
		// Runs each schema statement in the order set by DATABASE_CREATE. Any failure throws, and
		// SQLiteOpenHelper's transaction around onCreate rolls back what had been created.
		for(String sql : DATABASE_CREATE) {
			database.execSQL(sql);	
		}
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {		
		// SQLiteOpenHelper sends downgrades to onDowngrade, so this only returns early if the
		// method is called directly with versions that do not rise.
		if(newVersion <= oldVersion)
			return;
		
		// Each case falls through so every later update is applied too
		switch(oldVersion) {
		// The V1 step copies the old justificada value into both abonar columns, so it relies on a
		// version-1 REGISTROS table that has that column. For example, oldVersion 2 runs the V2,
		// V3 and V5 steps, skips V4 and then breaks. oldVersion 5 runs only V5. A version with no
		// case here, such as 0, changes nothing.
		case 1:	
			for(String sql : UpdateV1toVAtual) {
				db.execSQL(sql);
			}
		case 2:
			for(String sql : UpdateV2toVAtual) {
				db.execSQL(sql);
			}
		case 3:
			// Uses the same preferences file as GenericActivity, so code reading that file there
			// sees the value written below.
			final SharedPreferences prefs = context.getSharedPreferences(GenericActivity.PREFS_NAME, Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = prefs.edit();
			// Sets atualizouHistorico to false for databases coming from version 3 or earlier.
			editor.putBoolean("atualizouHistorico", false);
			// commit writes synchronously before the SQL below runs. This write is outside the
			// database transaction SQLiteOpenHelper wraps around onUpgrade, so it stays saved even
			// if a later statement throws and the schema changes roll back.
			editor.commit();
			
			// Adds the per-record time and schedule columns to REGISTROS, then creates the
			// CONFIGURACOES and INTERVALO tables and every index. Databases at version 3 or below
			// therefore get their indexes only here.
			for(String sql : UpdateV3toVAtual) {
				db.execSQL(sql);
			}
		case 4:
			// Below version 4, CONFIGURACOES was just created above, already with this column.
			if(oldVersion == 4) {
				for(String sql : UpdateV4toVAtual) {
					db.execSQL(sql);
				}
			}
		case 5:
			for(String sql : UpdateV5toVAtual) {
				db.execSQL(sql);
			}
			// This break ends the chain. A step for a later version placed after case 6 would not
			// be reached from older versions unless the break moves with it.
			break;
		// The current version. It has nothing to apply, and it is reached only when onUpgrade runs
		// with newVersion above 6.
		case 6:
			break;
		}
	}
}
